/*
 * Tests MainActivity's Purchase() from the billing flow to the result that Unity gets through
 * SDK_CallBack_PurchaseResult. BillingClient.setPaying chooses the state the flow yields; with no
 * state set, the flow ends as canceled. A purchased or pending token is sent to the server for
 * verification, which passes only when the server's app key matches the one set before each test.
 * Verified purchases are consumed, so their tokens leave the owned list, and reported with empty
 * text. Refused ones stay owned and are reported with the server's code and message.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.talnora.efsdk.EFSDK;

/** Purchase() through billing, the server's receipt check and consumption. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestBase {

    /**
     * JUnit runs AppTestBase.startApp before this, so the server and activity exist when the key
     * is set and the player logs in.
     */
    @Before
    public void logInAPlayer() {
        server.setAppKey("YOUR_EFSDK_APP_ID");
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");
    }

    @Test
    public void unpaidPurchaseReportsTheCanceledFlow() {
        activity.Purchase("product_8000", "order-1", 1, 2);

        waitUntil("the result", () -> !unityMessages("SDK_CallBack_PurchaseResult").isEmpty());
        // Without a paying state the flow ends as USER_CANCELED, reported as "errCode : " then the
        // code, two spaces and the text; nothing reaches the server.
        assertEquals(Collections.singletonList("errCode : " + BillingClient.BillingResponseCode.USER_CANCELED
                + "  The user canceled the purchase"), unityMessages("SDK_CallBack_PurchaseResult"));
        assertTrue(server.verifiedReceipts().isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() {
        BillingClient.setPaying(Purchase.PurchaseState.PURCHASED);
        activity.Purchase("product_8000", "order-1", 1, 2);

        waitUntil("the result", () -> !unityMessages("SDK_CallBack_PurchaseResult").isEmpty());
        // Empty text means success: one receipt was verified and its token is no longer owned, so
        // it was consumed.
        assertEquals(Collections.singletonList(""), unityMessages("SDK_CallBack_PurchaseResult"));
        assertEquals(1, server.verifiedReceipts().size());
        assertFalse(ownedTokens().contains(server.verifiedReceipts().get(0)));
        assertTrue(shownMessages().contains("Thanh toán thành công!"));
    }

    @Test
    public void refusedReceiptIsReportedAndNotConsumed() {
        int ownedBefore = ownedTokens().size();
        // A different app key makes the server refuse the receipt, which is reported with code 401
        // and its message, and also shown in an alert.
        server.setAppKey("another app's key");
        BillingClient.setPaying(Purchase.PurchaseState.PURCHASED);
        activity.Purchase("product_8000", "order-1", 1, 2);

        waitUntil("the result", () -> !unityMessages("SDK_CallBack_PurchaseResult").isEmpty());
        assertEquals(Collections.singletonList("errCode : 401  Chữ ký giao dịch không hợp lệ"),
                unityMessages("SDK_CallBack_PurchaseResult"));
        assertTrue(shownMessages().contains("Thanh toán thất bại!\nChữ ký giao dịch không hợp lệ"));
        // The refused purchase is not consumed, so one more token is owned than before.
        assertEquals(ownedBefore + 1, ownedTokens().size());
    }

    @Test
    public void queryPurchaseVerifiesOwnedPendingPurchases() {
        // A pending purchase is refused the same way and stays owned; the tokens new since the
        // start are its pending ones.
        List<String> ownedBefore = ownedTokens();
        server.setAppKey("another app's key");
        BillingClient.setPaying(Purchase.PurchaseState.PENDING);
        activity.Purchase("product_8000", "order-1", 1, 2);
        waitUntil("the refusal", () -> !unityMessages("SDK_CallBack_PurchaseResult").isEmpty());
        List<String> pending = ownedTokens();
        pending.removeAll(ownedBefore);
        UnityPlayer.clearSentMessages();
        // Restoring the key from logInAPlayer lets the server accept those tokens on the next
        // check.
        server.setAppKey("YOUR_EFSDK_APP_ID");

        // queryPurchase() sends the owned pending tokens for verification and consumes those that
        // pass, so the owned list returns to what it was before the purchase.
        EFSDK.queryPurchase();

        waitUntil("the result", () -> !unityMessages("SDK_CallBack_PurchaseResult").isEmpty());
        assertEquals(Collections.singletonList(""), unityMessages("SDK_CallBack_PurchaseResult"));
        assertEquals(pending, server.verifiedReceipts());
        assertEquals(ownedBefore, ownedTokens());
    }

    /** The purchase tokens that the billing stand-in holds as owned: bought and not consumed. */
    private static List<String> ownedTokens() {
        List<String> tokens = new ArrayList<>();
        for (Purchase purchase : BillingClient.ownedPurchases()) {
            tokens.add(purchase.getPurchaseToken());
        }
        return tokens;
    }
}
