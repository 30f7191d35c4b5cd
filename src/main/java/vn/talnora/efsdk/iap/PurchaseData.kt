package vn.talnora.efsdk.iap

/**
 * The fields read from a purchase's original JSON.
 */
data class PurchaseData(
    val productId: String,
    val purchaseTime: String
)
