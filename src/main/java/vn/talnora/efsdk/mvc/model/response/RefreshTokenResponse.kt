/*
 * Token-refresh reply; data and its access_token may both be null.
 */
package vn.talnora.efsdk.mvc.model.response

data class RefreshTokenResponse(
    val code: Int,
    val message: String,
    val data: Data?
) {
    data class Data(val access_token: String?)
}
