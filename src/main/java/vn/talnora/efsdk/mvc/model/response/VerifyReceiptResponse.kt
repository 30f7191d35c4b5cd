/*
 * Holds only a status code and message from a verification response.
 */
package vn.talnora.efsdk.mvc.model.response

data class VerifyReceiptResponse(
    val code: Int,
    val message: String
)
