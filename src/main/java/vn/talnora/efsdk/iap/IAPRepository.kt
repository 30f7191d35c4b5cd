/*
 * Starts the store's billing flow for one product id by delegating to InAppPurchaseManager.
 */
package vn.talnora.efsdk.iap

import android.app.Activity

class IAPRepository(private val inAppPurchaseManager: InAppPurchaseManager) {
    fun purchaseProduct(productId: String, activity: Activity) {
        inAppPurchaseManager.launchBillingFlow(productId, activity)
    }
}
