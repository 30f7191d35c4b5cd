/*
 * Request body holding the single email for a forgot-password request.
 */
package vn.talnora.efsdk.mvc.model.request

data class ForgotPasswordRequest(val email: String) : BaseRequest()
