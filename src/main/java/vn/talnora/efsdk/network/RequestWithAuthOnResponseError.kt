/*
 * Rewraps an auth error as a common error built only from its message, then passes it on.
 */
package vn.talnora.efsdk.network

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse

class RequestWithAuthOnResponseError(private val onError: (BaseAuthResponse) -> Unit)
    : (BaseAuthResponse) -> Unit {
    override fun invoke(error: BaseAuthResponse) {
        onError.invoke(
                ApiUtil.createCommonError(error.message)
        )
    }
}
