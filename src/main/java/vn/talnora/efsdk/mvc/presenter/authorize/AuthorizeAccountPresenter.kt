/*
 * Checks identity-number and full-name input, then sends an identity verification request using
 * the stored account's JWT. Results go to a view and to a callback. Each validator passes the Util
 * message to the view and returns whether it equals the Valid message. A 401 reply starts a
 * session refresh and one resend with the new JWT; any other reply goes through handleResponse,
 * which the resend also uses.
 */
package vn.talnora.efsdk.mvc.presenter.authorize

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.AuthorizeAccountRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.authorize_account.IAuthorizeAccountFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.RequestWithAuthCallback
import vn.talnora.efsdk.network.service.UserService
import vn.talnora.efsdk.utils.Util

class AuthorizeAccountPresenter(callBack: IAuthorizeAccountFragment) : PresenterAbs<IAuthorizeAccountFragment>(callBack), IAuthorizeAccountPresenter {

    /**
     * The view gets the message on every call, valid or not, and the result is true only when that
     * message equals the Valid message.
     */
    override fun validateIdentifyNumber(identifyNumber: String): Boolean {
        val message = Util.validateOnlyNumber(identifyNumber)
        view.switchIdentifyNumberValidateError(message)
        return message == Util.MessageValidate.Valid.message
    }

    /**
     * Follows the same pattern as the identify-number check, but uses Util.validateBlank instead.
     */
    override fun validateFullName(fullName: String): Boolean {
        val message = Util.validateBlank(fullName)
        view.switchFullNameValidateError(message)
        return message == Util.MessageValidate.Valid.message
    }

    override fun requestAuthorizeAccount(
        identifyNumber: String,
        fullName: String,
        callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit
    ) {
        // With no stored account, no request is sent and the callback gets neither a response nor
        // error data, as on a transport failure.
        var account = LocalDataManager.getAccountFromList()
        // The let block ends with enqueue, which returns Unit, so the elvis fallback at the end
        // runs only when account is null.
        account?.let {
            val endpoint = ApiUtil.Endpoint.AUTH

            // This is a local function so that the resend after a refresh can pass it as
            // ::handleResponse and map success and errors the same way.
            fun handleResponse(
                call: Call<BaseAuthResponse>,
                response: Response<BaseAuthResponse>
            ) {
                // Only status 200 counts as success, so another 2xx code such as 201 falls to the
                // else branch and is read from errorBody.
                if (response.isSuccessful && response.code() == 200) {
                    val authResp: BaseAuthResponse? = try {
                        response.body()
                    } catch (e: TypeCastException) {
                        e.printStackTrace()
                        throw IllegalStateException("response isSuccessful but (response.Body() is null and T is NotNull)\"")
                    }
                    callback.invoke(authResp, null)
                } else {
                    // When createErrorObj returns null, the callback receives null for both
                    // arguments.
                    val dataError = ApiUtil.createErrorObj(response.errorBody())
                    callback.invoke(null, dataError?.data)
                }
            }

            Network.invoke(endpoint.baseUrl, it.getJwt()).create(UserService::class.java)
                .identifyVerification(AuthorizeAccountRequest(identifyNumber, fullName))
                .enqueue(object : Callback<BaseAuthResponse> {
                    // Retrofit calls this for transport failures. Because t may be null, the
                    // common error may be built from a null message.
                    override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable?) {
                        val dataError =
                            ApiUtil.createCommonError(t?.message)
                        callback.invoke(null, dataError?.data)
                    }

                    override fun onResponse(
                        call: Call<BaseAuthResponse>,
                        response: Response<BaseAuthResponse>
                    ) {
                        // Session expired: refresh the token, then retry the request with the new one
                        if (response.code() == 401) {
                            // Only this first reply is checked for 401. The refresh uses the same
                            // account, and a refresh failure reaches the callback as a common
                            // error built from the exception message.
                            ApiUtil.sessionRefreshCommon(account = it,
                                onRefreshSuccess = { jwt ->
                                    Network.invoke(endpoint.baseUrl, jwt)
                                        .create(UserService::class.java)
                                        .identifyVerification(
                                            AuthorizeAccountRequest(
                                                identifyNumber,
                                                fullName
                                            )
                                        )
                                        .enqueue(RequestWithAuthCallback({ dataError ->
                                            callback.invoke(null, dataError.data)
                                        }, ::handleResponse))
                                },
                                onRefreshError = { ex ->
                                    val dataError =
                                        ApiUtil.createCommonError(ex.message)

                                    callback.invoke(null, dataError?.data)
                                })
                        } else {
                            // Replies other than 401, including other error codes, go straight to
                            // the shared mapping.
                            handleResponse(call, response)
                        }
                    }

                })
        } ?: callback.invoke(null, null)
    }

}
