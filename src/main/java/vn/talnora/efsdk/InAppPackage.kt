package vn.talnora.efsdk

/**
 * The products the game sells; packageId is the store's product id.
 */
enum class InAppPackage(val packageId: String) {
    product_8000("vn.talnora.efsdkapp.1")
}
