/*
 * Username change request where email and password are nullable but still must be passed.
 */
package vn.talnora.efsdk.mvc.model.request

data class UpdateUsernameRequest(val username: String, val email: String?, val password: String?) : BaseRequest()
