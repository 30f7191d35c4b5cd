/*
 * Holds a status code, two messages, user data, product id and gold count.
 */
package vn.talnora.efsdk.mvc.model.response

data class IAPResponse(
    val status: Int,
    val message: String,
    val userdata: String,
    val product_id:String,
    val gold: Int,
    val addGoldMessage: String)
