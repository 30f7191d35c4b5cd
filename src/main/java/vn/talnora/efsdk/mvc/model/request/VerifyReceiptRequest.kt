/*
 * Holds a receipt verification call: string fields plus integer app, player and server ids,
 * extending BaseRequest.
 */
package vn.talnora.efsdk.mvc.model.request

data class VerifyReceiptRequest(
    val token: String,
    val time: String,
    val username: String,
    val receipt_data: String,
    val package_identifier: String,
    val app_id: Int,
    val product_identifier: String,
    val player_id: Int,
    val server_id: Int
): BaseRequest()
