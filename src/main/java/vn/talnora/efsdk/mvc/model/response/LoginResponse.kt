/*
 * Login reply wrapping account data; access_token and username are the fields that may be null.
 */
package vn.talnora.efsdk.mvc.model.response

data class LoginResponse(
    val code: Int,
    val message: String,
    val data: DataLogin
) {
    data class DataLogin(
        val access_token: String?,
        val user_id: Int,
        val username: String?,
        val created_at: String,
        val updated_at: String,
        val is_play_now: Int
    )
}
