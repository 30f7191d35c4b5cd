/*
 * Adapts a BaseAuthResponse error into the update-password callback. It wraps the error's message
 * with ApiUtil.createCommonError and passes the result as the second argument, with null as the
 * response.
 */
package vn.talnora.efsdk.mvc.presenter.password.update

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.network.ApiUtil

class UpdatePasswordErrorLambda(
    private val callback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit
) : (BaseAuthResponse) -> Unit {
    override fun invoke(error: BaseAuthResponse) {
        val response = ApiUtil.createCommonError(error.message)
        callback.invoke(null, response)
    }
}
