/*
 * Stand-in (stubs/) for the called members of Google Play billing (the client library in the version
 * this code compiles against is not served). It is a billing-service stand-in: by default the user
 * does not pay, and every purchase flow ends as canceled. Only a test's own call to setPaying may make
 * it deliver purchases. Results arrive on the main looper, as the real service's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The state of the purchases the user makes; null: the user does not pay. */
    private static Integer payingState;
    /** Purchases delivered and not consumed, by purchase token. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For a test only: from now on the user pays, and each purchase arrives in this state (a Purchase.PurchaseState); null: unpaid again. */
    public static synchronized void setPaying(Integer purchaseState) {
        payingState = purchaseState;
    }

    /** The purchases the user owns: delivered and not consumed. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(OWNED.values());
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = ownedPurchases();
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /** Every product asked for exists; its details are built from its id. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                        .put("title", sku).put("price", "0").toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String packageName = activity.getPackageName();
        handler.post(() -> {
            Purchase purchase = pay(params.skuDetails.getSku(), packageName);
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The user canceled the purchase"), null);
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** Consumes a purchase the user owns; a token never delivered, or already consumed, is refused. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed;
        synchronized (BillingClient.class) {
            consumed = OWNED.remove(params.purchaseToken) != null;
        }
        BillingResult result = consumed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token");
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static synchronized Purchase pay(String productId, String packageName) {
        if (payingState == null) {
            return null;
        }
        try {
            Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", payingState.intValue())
                    .put("purchaseToken", UUID.randomUUID().toString().replace("-", ""))
                    .toString(), "");
            OWNED.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
