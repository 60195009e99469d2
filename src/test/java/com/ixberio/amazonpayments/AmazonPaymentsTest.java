/*
 * Exercises the Amazon payments bridge under Robolectric. A shadow replaces
 * AmazonPayments.onPurchase, so each message the bridge would pass to the game lands in the shared
 * purchases list. The first test runs the bridge's public start, resume and purchase calls and
 * drains the main looper after each step. The second test drives IxberioPurchasingObserver
 * directly with a successful response.
 */
package com.ixberio.amazonpayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmazonPaymentsTest.ShadowAmazonPayments.class)
public class AmazonPaymentsTest {
    /**
     * Static because Robolectric, not the test, creates the shadow instance. Each test clears the
     * list first so that messages from an earlier test do not leak in.
     */
    static final List<String> purchases = new ArrayList<String>();

    @Implements(AmazonPayments.class)
    public static class ShadowAmazonPayments {
        @Implementation
        protected void onPurchase(String message) {
            purchases.add(message);
        }
    }

    @Test
    public void purchaseIsAnsweredUnpaidToTheGame() {
        purchases.clear();
        // userId is static on the observer. Resetting it shows that Start sets it, not an earlier
        // test.
        IxberioPurchasingObserver.userId = null;
        AmazonPayments payments = new AmazonPayments();
        assertTrue(payments.AmazonPayments_Available());
        payments.AmazonPayments_Start();
        // The effects of Start are only visible once the queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("amazon-standin-user", IxberioPurchasingObserver.userId);

        payments.AmazonPayments_Resume();
        payments.AmazonPayments_RequestPurchase("com.ixberio.dst.coins100");
        shadowOf(Looper.getMainLooper()).idle();
        // A purchase that is not granted reaches onPurchase as the bare status FAILED, with no sku
        // after it.
        assertEquals("[FAILED]", purchases.toString());
    }

    @Test
    public void grantedPurchaseTellsTheGameItsSku() {
        purchases.clear();
        // Amazon granting the purchase: only a test can make it so
        new IxberioPurchasingObserver(new AmazonPayments()).onPurchaseResponse(new PurchaseResponse(
                PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt("com.ixberio.dst.coins100")));
        // A successful response is passed on as the status and the sku joined by a colon.
        assertEquals("[SUCCESSFUL:com.ixberio.dst.coins100]", purchases.toString());
    }
}
