/*
 * Models a reply whose non-null data holds a single token string.
 */
package vn.talnora.efsdk.mvc.model.response

data class CreateTestTokenResponse(
    val code: Int,
    val message: String,
    val data: DataCreateToken
) {
    data class DataCreateToken(
        val token: String
    )
}
