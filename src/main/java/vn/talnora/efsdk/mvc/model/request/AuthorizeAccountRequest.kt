package vn.talnora.efsdk.mvc.model.request

/**
 * Field names as IAuthorizeAccountFragment.AuthorizeAccountField names them.
 */
data class AuthorizeAccountRequest(val identity: String, val full_name: String) : BaseRequest()
