/*
 * Validates an email and sends the forgot-password request for its screen. validateEmail passes
 * Util's message to the view's switchEmailValidateError and returns true only for the Valid
 * message. The request goes to the AUTH base URL with no token, and every received response,
 * whatever its status, goes to ForgotPasswordSimplyCallback.
 */
package vn.talnora.efsdk.mvc.presenter.password.forgot

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.request.ForgotPasswordRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.password.forgot.IForgotPasswordFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.Util

class ForgotPasswordPresenter(callback: IForgotPasswordFragment) :
    PresenterAbs<IForgotPasswordFragment>(callback), IForgotPasswordPresenter {

    override fun validateEmail(email: String): Boolean {
        val msg = Util.validateEmail(email)
        view.switchEmailValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun requestForgotPassword(email: String, callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit) {
        // Reshapes the caller's callback: success arrives as (response, null), an error as (null,
        // its json cast to field data).
        val onFinalResponse = ForgotPasswordSimplyCallback(
            callback = { response, _ -> callback(response, null) },
            errorCallback = { _, json -> callback(null, json as BaseAuthResponse.Data?) }
        )
        Network(ApiUtil.Endpoint.AUTH.baseUrl, null).create(AuthService::class.java)
            .forgotPassword(ForgotPasswordRequest(email))
            .enqueue(object : Callback<BaseAuthResponse> {
                // A transport failure is shown like a server message.
                override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable?) {
                    // A null Throwable or message leaves createCommonError to use its default
                    // text.
                    callback(ApiUtil.createCommonError(t?.message), null)
                }

                override fun onResponse(call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) {
                    onFinalResponse(call, response)
                }
            })
    }
}
