/*
 * End-to-end tests of login, registration, sign-in by token, session refresh, logout and buying
 * content, run under Robolectric with wsbackend.Backend. setUp resets the Session and
 * WorldShakingSDK singletons so each test starts with a fresh session and no callbacks left over
 * from earlier tests. The helpers open activities, fill in fields, wait by pumping the main looper
 * and read the last intent an activity started. Tests check the outcome through
 * Session.getInstance() and through those intents.
 */
package com.ixlelio.woldshaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ixlelio.gntutils.GNTBaseUtils;
import com.ixlelio.gntutils.GNTDefaultSettings;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSSettings;
import com.ixlelio.wsutils.WorldShakingSDK;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.billing.WSBillingHelper;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wsbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        // Reflection clears mInstance because Session.getInstance with a context creates a session
        // only while it is null; otherwise a test would reuse the previous session and its
        // registered callbacks.
        for (Class<?> singleton : new Class<?>[]{Session.class, WorldShakingSDK.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The default settings are set only when none exist yet.
        if (GNTDefaultSettings.getInstance() == null) {
            GNTDefaultSettings.setInstance(WSSettings.defaultSettings);
        }
    }

    /**
     * Pumps the main looper so replies posted to it get delivered, checking every 20 ms for up to
     * 500 rounds, about 10 s, and fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static LoginActivity openLogin(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Submits the login form for the demo user with the password and waits until the screen closes. */
    private static void submitLogin(LoginActivity login, String password) throws InterruptedException {
        type(login, R.id.login_email, "demo@example.com");
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
    }

    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        // Drains the queue of started intents and keeps the last one, so a later call sees only
        // newer starts; gives null when nothing was started.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * Idling after the click lets the dialog's handler run before the test goes on.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WorldShaking openApp() {
        return Robolectric.buildActivity(WorldShaking.class).setup().get();
    }

    @Test
    public void loginRemembersTheUserAndReopensTheScreenThatAsked() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The login screen is launched from a plain activity with an origin and a channel, and its
        // intent is read back from that activity.
        LoginActivity.launch(chat, false, "wsanongroupchat", new Channel(), 0);
        LoginActivity login = openLogin(lastStarted(chat));
        submitLogin(login, "demo1234");

        assertTrue(Session.getInstance().isSessionActive());
        // After logging in, the screen must reopen the screen that asked, with the channel passed
        // on.
        Intent reopened = lastStarted(login);
        assertEquals(WSFragmentActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.hasExtra("channel"));
        // A fresh login screen must show the e-mail that was used, which Session stored under
        // WSGlobals.KEY_USERNAME on success.
        LoginActivity again = openLogin(new Intent());
        assertEquals("demo@example.com",
                ((EditText) again.findViewById(R.id.login_email)).getText().toString());
    }

    @Test
    public void wrongPasswordRestartsTheLoginScreen() throws Exception {
        LoginActivity login = openLogin(new Intent());
        submitLogin(login, "wrong");

        // Session.requestToken dismisses the progress dialog on failure as well, and the login
        // screen starts itself again.
        assertFalse(Session.getInstance().isSessionActive());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LoginActivity.class.getName(), lastStarted(login).getComponent().getClassName());
    }

    @Test
    public void registerFormFlipsInAndRegistersTheUser() throws Exception {
        LoginActivity login = openLogin(new Intent());
        login.findViewById(R.id.register_link).performClick();
        // Idling for 2 s lets the flip to the register form finish before the visibilities are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, login.findViewById(R.id.register_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());

        type(login, R.id.register_screenname, "Flip");
        // nanoTime makes each e-mail unique, so registering never reuses an earlier user.
        type(login, R.id.register_email, "flip" + System.nanoTime() + "@example.com");
        type(login, R.id.register_password, "secret123");
        login.findViewById(R.id.register_button).performClick();
        await(login::isFinishing);
        assertTrue(Session.getInstance().isSessionActive());
    }

    @Test
    public void forgotPasswordOpensTheForgotPasswordPage() {
        LoginActivity login = openLogin(new Intent());
        login.findViewById(R.id.forgot_password_link).performClick();

        Intent page = lastStarted(login);
        assertEquals(WSFragmentActivity.class.getName(), page.getComponent().getClassName());
        // The content extra is a Content in JSON whose content is the forgot-password link, which
        // must point at the backend under test.
        String link = new Gson().fromJson(page.getStringExtra("content"), Content.class).getContent();
        assertEquals(WSSettings.defaultSettings.getForgot_link(), link);
        assertTrue(link.startsWith(System.getProperty("ws.backend.url")));
    }

    @Test
    public void facebookAndGoogleTokensLogIn() throws Exception {
        for (String service : new String[]{"facebook", "google"}) {
            LoginActivity login = openLogin(new Intent());
            // Each service name with a unique token must open a session; clearSession between
            // rounds makes the second round start logged out.
            login.onResultOK(service, service + "-token-" + System.nanoTime());
            await(login::isFinishing);
            assertTrue(Session.getInstance().isSessionActive());
            Session.getInstance().clearSession();
        }
    }

    @Test
    public void inactiveSessionWithATokenIsRefreshedAndLogoutClearsIt() throws Exception {
        ActivityController<WorldShaking> controller = Robolectric.buildActivity(WorldShaking.class).setup();
        WorldShaking app = controller.get();
        // A NOT_LOGGED_IN action asks for login in a dialog, and its positive button starts the
        // login screen.
        app.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsanongroupchat", new Channel());
        clickPositive();
        LoginActivity login = openLogin(lastStarted(app));
        submitLogin(login, "demo1234");
        // Drains whatever the login screen started after it logged in.
        lastStarted(login);
        // Back on the app, whose callback alone answers the session from now on.
        controller.pause().resume();
        Session session = Session.getInstance();
        String token = session.getAccessToken();
        // Let the access token expire; the refresh token stays.
        GNTBaseUtils.getDefaultSharedPreferences(app).edit().putLong("access_token_expires_at", 0).apply();

        // A new app screen finds an expired access token with a refresh token still stored, and
        // must renew the session itself.
        openApp();
        await(session::isSessionActive);
        assertNotEquals(token, session.getAccessToken());
        // The refresh must succeed without the app starting the login screen.
        assertNull(lastStarted(app));

        // Logout goes through the menu and a confirm dialog; clearSession must remove the refresh
        // token as well as the access token.
        shadowOf(app).clickMenuItem(R.id.action_logout);
        clickPositive();
        assertFalse(session.isSessionActive());
        assertNull(session.getToken());
        assertNull(lastStarted(app));
    }

    @Test
    public void anActionNeedingLoginAsksForIt() {
        WorldShaking app = openApp();
        app.onFragmentActionCallback(WSMainActivity.NOT_LOGGED_IN, "wsanongroupchat", new Channel());
        clickPositive();

        Intent login = lastStarted(app);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("wsanongroupchat", login.getStringExtra("origin"));
    }

    @Test
    public void buyingContentEndsUnpaidAndTheItemStaysLocked() throws Exception {
        WorldShaking app = openApp();
        // Purchases can only start once the app has loaded its billing inventory.
        await(() -> app.getInventory() != null);
        Content song = new Content();
        song.setTitle("Song");
        song.setContent("song stream");
        song.setGoogle_product_id("song1");
        // One-element arrays act as holders the lambdas and the anonymous callback can write to.
        boolean[] told = {false};
        // Confirming the purchase dialog must end with the item_not_synchronized toast, and the
        // purchase callback must never be told.
        song.createPurchaseDialog(app, (result, info) -> told[0] = true);
        clickPositive();
        String failure = app.getString(R.string.item_not_synchronized);
        await(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(told[0]);

        String[] answer = {null};
        WSBillingHelper.checkIfPurchased(app, song, false, new WSBillingHelper.PurchaseCallback() {
            @Override
            public void onPurchased() {
                answer[0] = "purchased";
            }

            @Override
            public void onNotPurchased() {
                answer[0] = "locked";
            }

            @Override
            public void onNotPurchaseAble() {
                answer[0] = "free";
            }
        });
        await(() -> answer[0] != null);
        // checkIfPurchased must then report the item as locked, not as bought or free.
        assertEquals("locked", answer[0]);
    }
}
