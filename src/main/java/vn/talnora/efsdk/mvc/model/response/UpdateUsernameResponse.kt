/*
 * Holds the status code, message and login data returned by a username update.
 */
package vn.talnora.efsdk.mvc.model.response

data class UpdateUsernameResponse(
    val code: Int,
    val message: String,
    val data: LoginResponse.DataLogin
)
