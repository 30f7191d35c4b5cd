/*
 * Runs the update-username dialog: it checks the entered fields, posts them with the stored
 * account's JWT, and on success updates local account data. Both methods read the current account
 * from LocalDataManager; with none, validate returns false and the request reports an error. One
 * response handler serves the first call and any retry after a session refresh, so success and
 * error handling stay the same either way. Callers get results only through the onSuccess and
 * onError lambdas, and the view hides the dialog only after success.
 */
package vn.talnora.efsdk.mvc.presenter.update_user_name

import java.net.HttpURLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.UpdateUsernameRequest
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.UpdateUsernameResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.dialog.IDialogUpdateUserName
import vn.talnora.efsdk.mvc.view.login.ILoginFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.RequestWithAuthCallback
import vn.talnora.efsdk.network.service.UserService
import vn.talnora.efsdk.utils.Util

class UpdateUserNamePresenter(callBack: IDialogUpdateUserName) : PresenterAbs<IDialogUpdateUserName>(callBack),
    IUpdateUserNamePresenter {

    /**
     * The username result reaches the view even when no account is stored. In non-Normal mode,
     * every field is checked and reported before the results are combined, so each field shows its
     * state at once. In Normal mode only the username decides the result.
     */
    override fun validate(userName: String, email: String, password: String, confirmPassword: String): Boolean {
        val accountData = LocalDataManager.getAccountFromList()
        val result = Util.validateBlank(userName)
        view.switchResultValidateUserName(result)
        if (accountData == null) return false
        return if (accountData.getIsPlayNow() == ILoginFragment.LoginMode.Normal.mode) {
            result == Util.MessageValidate.Valid.message
        } else {
            val resultValEmail = Util.validateEmail(email)
            view.switchResultValidateEmail(resultValEmail)
            val resultValPassword = Util.validatePassword(password)
            view.switchResultValidatePassword(resultValPassword)
            val resultConfirmPassword = Util.validateRepeatPassword(confirmPassword, password)
            view.switchResultValidateConfirmPassword(resultConfirmPassword)
            resultValEmail == Util.MessageValidate.Valid.message && result == Util.MessageValidate.Valid.message && resultValPassword == Util.MessageValidate.Valid.message && resultConfirmPassword == Util.MessageValidate.Valid.message
        }
    }

    override fun requestUpdateUserName(
        userName: String,
        email: String,
        password: String,
        onSuccess: (LoginResponse.DataLogin, String) -> Unit,
        onError: (String) -> Unit
    ) {
        // With no stored account, no request is sent and onError gets the common error message.
        LocalDataManager.getAccountFromList()?.let { account ->
            with(ApiUtil.Endpoint.AUTH) {
                // Kept as a value so the first call's non-401 responses and the retried call's
                // responses share one path.
                val onFinalResponse: (call: Call<UpdateUsernameResponse>, response: Response<UpdateUsernameResponse>) -> Unit =
                    { call: Call<UpdateUsernameResponse>, response: Response<UpdateUsernameResponse> ->
                        if (response.isSuccessful && response.code() == 200) {
                            // A null body makes the cast fail. The catch rethrows it as
                            // IllegalStateException, which leaves the callback and does not reach
                            // onError.
                            val dataResponse = try {
                                response.body() as UpdateUsernameResponse
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                                throw IllegalStateException("response isSuccessful but (response.Body() is null and T is NotNull)\"")
                            }

                            // The name returned by the server wins; the submitted name is used
                            // only when the response has none. The same value goes to analytics
                            // and storage.
                            EFSDK.shared().mFirebaseAnalytics?.setUserId(dataResponse.data.username ?: userName)

                            LocalDataManager.updateUserName(dataResponse.data.username ?: userName)
                            // Marking the account Normal means later validate calls check only the
                            // username.
                            LocalDataManager.updateIsPlayNow(ILoginFragment.LoginMode.Normal.mode)
                            // Stores the password submitted with this request.
                            LocalDataManager.saveCredential(password)

                            onSuccess(dataResponse.data, dataResponse.message)
                            // Called after onSuccess, so the caller's callback runs while the
                            // dialog is still shown.
                            view.hideDialog()
                        } else {
                            // The error message comes from parsing the error body returned by the
                            // server.
                            val error = ApiUtil.createErrorObj(response.errorBody())
                            onError(error.message)
                        }
                    }

                // The first attempt uses the stored JWT; a refreshed token is used only on the
                // retry below.
                Network.invoke(baseUrl, account.getJwt()).create(UserService::class.java).let {
                    it.updateUserName(UpdateUsernameRequest(userName, email, password))
                        .enqueue(object :
                            Callback<UpdateUsernameResponse> {
                            override fun onFailure(
                                call: Call<UpdateUsernameResponse>,
                                t: Throwable?
                            ) {
                                // Transport failures may carry no Throwable, so a null message is
                                // passed to the common error builder.
                                val error = ApiUtil.createCommonError(t?.message)
                                onError(error.message)
                            }

                            override fun onResponse(
                                call: Call<UpdateUsernameResponse>,
                                response: Response<UpdateUsernameResponse>
                            ) {
                                // On 401, refresh the session and retry the request with the new token
                                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    // The refreshed JWT rebuilds the service and resends the same
                                    // request. Failures of the retry call go straight to onError,
                                    // and a refresh failure is wrapped as a common error.
                                    ApiUtil.sessionRefreshCommon(account,
                                        { jwt: String ->
                                            Network.invoke(baseUrl, jwt).create(UserService::class.java).let {
                                                it.updateUserName(UpdateUsernameRequest(userName, email, password)).enqueue(
                                                    RequestWithAuthCallback({ error -> onError(error.message) }, onFinalResponse)
                                                )
                                            }
                                        }, { error ->
                                            val err = ApiUtil.createCommonError(error.message)
                                            onError(err.message)
                                        })
                                } else {
                                    // Every other response goes to the shared handler with the
                                    // original call.
                                    onFinalResponse.invoke(call, response)
                                }
                            }

                        })
                }
            }
        } ?: onError(ApiUtil.createCommonError(null).message)
    }

}
