/*
 * Validates the update-password form and sends the change using the stored account. Each validate
 * method passes Util's message to the matching view method and returns true only for the Valid
 * message. The request object is built once from the form and the account's play-now flag, and the
 * same object is handed to UpdatePasswordWithJwtLambda for the resend after a 401.
 */
package vn.talnora.efsdk.mvc.presenter.password.update

import retrofit2.Call
import retrofit2.Response
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.UpdatePasswordRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.password.update.IUpdatePasswordFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.Util

class UpdatePasswordPresenter(mView: IUpdatePasswordFragment) :
    PresenterAbs<IUpdatePasswordFragment>(mView), IUpdatePasswordPresenter {

    /**
     * With no stored account, no request is sent and the callback gets a common error. A 401
     * refreshes the session once and resends the same request with the new token.
     */
    override fun requestUpdatePassword(
        email: String,
        currentPassword: String,
        currentRepeatPassword: String,
        callback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit
    ) {
        val account = LocalDataManager.getAccountFromList() ?: return callback(null, ApiUtil.createCommonError(null))
        val endpoint = ApiUtil.Endpoint.AUTH
        // The play-now flag comes from the stored account, not from the form.
        val request = UpdatePasswordRequest(email, currentPassword, currentRepeatPassword, account.getIsPlayNow())
        // The caller's callback fills both of UpdatePasswordAuthCallback's slots, and that same
        // handler also finishes the resent request.
        val onFinalResponse = UpdatePasswordAuthCallback(callback, callback)
        // Only status 401 triggers a refresh; any other status, success or error alike, goes
        // straight to onFinalResponse.
        val onResponse: (Call<UpdatePasswordResponse>, Response<UpdatePasswordResponse>) -> Unit = { call, response ->
            if (response.code() == 401) {
                ApiUtil.sessionRefreshCommon(
                    account,
                    UpdatePasswordWithJwtLambda(endpoint, onFinalResponse, request, callback),
                    UpdatePasswordErrorLambda(callback)
                )
            } else {
                onFinalResponse(call, response)
            }
        }
        // The first attempt uses the stored JWT; a transport failure reaches callback as (null,
        // common error) via UpdatePasswordEnqueueCallback.
        Network(endpoint.baseUrl, account.getJwt()).create(AuthService::class.java)
            .updatePassword(request)
            .enqueue(UpdatePasswordEnqueueCallback(onResponse, callback))
    }

    override fun validateEmail(email: String): Boolean {
        val msg = Util.validateEmail(email)
        view.switchEmailValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validatePassword(currentPassword: String): Boolean {
        val msg = Util.validatePassword(currentPassword)
        view.switchPasswordValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validateRepeatPassword(currentPassword: String, currentRepeatPassword: String): Boolean {
        // Util takes the repeat first and the original second, the reverse of this method's
        // parameters.
        val msg = Util.validateRepeatPassword(currentRepeatPassword, currentPassword)
        view.switchRepeatPasswordValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }
}
