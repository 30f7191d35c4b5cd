/*
 * Sets a new password and its confirmation for an email, and all four fields are required.
 */
package vn.talnora.efsdk.mvc.model.request

data class UpdatePasswordRequest(
    val email : String,
    val new_password: String,
    val new_password_confirmation: String,
    val is_play_now: Int
): BaseRequest()
