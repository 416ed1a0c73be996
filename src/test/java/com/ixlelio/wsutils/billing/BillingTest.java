/*
 * Drives in-app billing through a minimal activity: each test opens the shop with a licence, waits
 * for the inventory, then asks WSBillingHelper about one product and records which of three
 * callbacks answered. The purchases reported as owned come from a private static list on
 * BillingService, which a test fills by reflection before the shop opens and which is emptied
 * after every test.
 */
package com.ixlelio.wsutils.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.ixlelio.wsutils.base.WSMainActivity;
import com.ixlelio.wsutils.objects.Content;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Gives the activity empty callbacks so it can be built and used as the billing host.
     */
    public static class Shop extends WSMainActivity {
        @Override
        public void onFragmentActionCallback(int actionCode, String fragmentName, Object data) {
        }

        @Override
        public void onLocalFragmentActionCallback(int actionCode, Object fragmentData) {
        }

        @Override
        public void onBillingSetupFinished(IabResult result) {
        }
    }

    /**
     * Names of the callbacks that fired during the current check, in call order. A result of
     * "locked" therefore means exactly one callback had run when it was read.
     */
    private final List<String> mAnswers = new ArrayList<>();
    private Shop mShop;

    /** The stand-in's owned purchases; only a test may fill them. */
    @SuppressWarnings("unchecked")
    private static List<String[]> owned() throws Exception {
        Field field = BillingService.class.getDeclaredField("sOwned");
        field.setAccessible(true);
        return (List<String[]>) field.get(null);
    }

    @After
    public void clearOwned() throws Exception {
        // The list is static, so without this an owned purchase added by one test would still be
        // reported in the next.
        owned().clear();
    }

    /**
     * Runs up to 500 rounds, each running pending main-looper tasks and then sleeping 10 ms. It
     * gives up after about 5 real seconds without failing, which leaves the caller's assertion to
     * report the outcome.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void openShop(String licence) throws InterruptedException {
        mShop = Robolectric.buildActivity(Shop.class).setup().get();
        mShop.createInAppBilling(licence);
        // Checks must not start before the inventory exists, so this waits until getInventory is
        // non-null.
        await(() -> mShop.getInventory() != null);
    }

    private String check(String productId) throws InterruptedException {
        mAnswers.clear();
        Content content = new Content();
        content.setGoogle_product_id(productId);
        WSBillingHelper.checkIfPurchased(mShop, content, false, new WSBillingHelper.PurchaseCallback() {
            @Override
            public void onPurchased() {
                mAnswers.add("purchased");
            }

            @Override
            public void onNotPurchased() {
                mAnswers.add("locked");
            }

            @Override
            public void onNotPurchaseAble() {
                mAnswers.add("free");
            }
        });
        // If no callback fires before await gives up, the joined string is empty and the test's
        // assertEquals fails on it.
        await(() -> !mAnswers.isEmpty());
        return String.join(",", mAnswers);
    }

    @Test
    public void unpaidItemsStayLockedAndItemsWithoutProductIdAreFree() throws Exception {
        openShop("YOUR_LICENSE_KEY");
        assertEquals("locked", check("song1"));
        assertEquals("free", check(""));
        assertEquals("free", check(null));
    }

    @Test
    public void anOwnedPurchaseStaysLockedWhenItsSignatureDoesNotMatchTheLicence() throws Exception {
        String json = "{\"productId\":\"song1\",\"developerPayload\":\"p1\"}";
        // The purchase is added before openShop so that the inventory built on opening includes
        // it. Its last string is plain text in Base64, not a value made with any key.
        owned().add(new String[]{"inapp", json, Base64.getEncoder().encodeToString("not signed".getBytes(StandardCharsets.UTF_8))});

        openShop("YOUR_LICENSE_KEY");
        assertEquals("locked", check("song1"));
    }
}
