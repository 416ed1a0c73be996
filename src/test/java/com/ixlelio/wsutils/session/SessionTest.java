/*
 * Tests Session's password login, registration and token refresh under Robolectric. Each test
 * starts from a fresh singleton and registers mCalls::add as the callback, so each finished
 * request appends either the Session or null. awaitCalls then waits for the expected number of
 * results while running the main looper. The assertions check callback order, whether the session
 * is active, the tokens, that the progress dialog was dismissed, and the username in the default
 * shared preferences.
 */
package com.ixlelio.wsutils.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.ixlelio.gntutils.GNTBaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import wsbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Holds callback results in arrival order: index 0 is the first finished request and index 1
     * the second.
     */
    private final List<Session> mCalls = new ArrayList<>();
    private Activity mActivity;
    private Session mSession;
    private ProgressDialog mDialog;

    /**
     * Clears the static mInstance field by reflection so the next getInstance call builds a new
     * Session rather than returning the one from an earlier test.
     */
    static void resetSession() throws Exception {
        Field instance = Session.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        resetSession();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mSession = Session.getInstance(mActivity, mCalls::add, "test-client", "test-secret");
        mDialog = ProgressDialog.show(mActivity, null, "working", true);
    }

    /**
     * Polls for up to 500 rounds of 20 ms, about ten seconds, and idles the main looper each round
     * so posted callbacks can run. It stops early once count results arrive, then asserts the
     * exact size, so a timeout or an extra callback fails the test.
     */
    private void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 500 && mCalls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, mCalls.size());
    }

    private SharedPreferences prefs() {
        return GNTBaseUtils.getDefaultSharedPreferences(mActivity);
    }

    @Test
    public void passwordLoginStoresTheTokensAndSurvivesARestart() throws Exception {
        assertTrue(mCalls.isEmpty());
        mSession.loginUser(mDialog, "demo@example.com", "demo1234");
        awaitCalls(1);
        assertSame(mSession, mCalls.get(0));
        assertTrue(mSession.isSessionActive());
        assertFalse(mDialog.isShowing());
        assertEquals("demo@example.com", prefs().getString("username", null));

        String token = mSession.getAccessToken();
        // Dropping the singleton and rebuilding it with a null callback shows the login state
        // outlives the instance, since the new Session is active with the same access token.
        resetSession();
        Session restarted = Session.getInstance(mActivity, null, "test-client", "test-secret");
        assertTrue(restarted.isSessionActive());
        assertEquals(token, restarted.getAccessToken());
    }

    @Test
    public void wrongPasswordReportsNullAndLeavesTheSessionInactive() throws Exception {
        mSession.loginUser(mDialog, "demo@example.com", "wrong");
        awaitCalls(1);
        assertNull(mCalls.get(0));
        assertFalse(mSession.isSessionActive());
        assertNull(mSession.getToken());
        assertFalse(mDialog.isShowing());
        assertFalse(prefs().contains("username"));
    }

    @Test
    public void registrationLogsTheNewUserInOnceOnly() throws Exception {
        ArrayMap<String, String> values = new ArrayMap<>();
        values.put("screenname", "Newbie");
        values.put("password", "secret123");
        // nanoTime makes the username unique on each run, so this first registration is for an
        // account not yet created.
        values.put("username", "new" + System.nanoTime() + "@example.com");
        mSession.registerUser(mDialog, values);
        awaitCalls(1);
        assertSame(mSession, mCalls.get(0));
        assertTrue(mSession.isSessionActive());
        assertFalse(mDialog.isShowing());

        // Registering the same values again, this time with no dialog, must deliver null as the
        // second result.
        mSession.registerUser(null, values);
        awaitCalls(2);
        assertNull(mCalls.get(1));
    }

    @Test
    public void refreshRenewsBothTokens() throws Exception {
        mSession.loginUser(mDialog, "demo@example.com", "demo1234");
        awaitCalls(1);
        String access = mSession.getAccessToken();
        String refresh = mSession.getToken();
        // Called with no dialog, it must deliver the session as the second result, with both the
        // access token and the refresh token replaced.
        mSession.refreshTokenRequest();
        awaitCalls(2);
        assertSame(mSession, mCalls.get(1));
        assertTrue(mSession.isSessionActive());
        assertNotEquals(access, mSession.getAccessToken());
        assertNotEquals(refresh, mSession.getToken());
    }
}
