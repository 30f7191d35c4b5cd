package vn.talnora.efsdk

import vn.talnora.efsdk.iap.InAppPurchaseManager

/**
 * Hands a purchase's success and failure on to the caller's two lambdas.
 */
class BillingListener(
    private val completion: () -> Unit,
    private val failure: (Int, String?) -> Unit
) : InAppPurchaseManager.OnBillingListener {
    override fun onSuccess() {
        completion()
    }

    override fun onFailure(code: Int, message: String) {
        failure(code, message)
    }
}
