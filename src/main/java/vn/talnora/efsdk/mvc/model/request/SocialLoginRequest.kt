/*
 * Request body pairing a login provider name with its id_token.
 */
package vn.talnora.efsdk.mvc.model.request

data class SocialLoginRequest(val provider: String, val id_token: String) : BaseRequest()
