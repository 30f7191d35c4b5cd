/*
 * Social-login reply reusing LoginResponse.DataLogin for its account data.
 */
package vn.talnora.efsdk.mvc.model.response

data class SocialLoginResponse(
    val code: Int,
    val message: String,
    val data: LoginResponse.DataLogin
)
