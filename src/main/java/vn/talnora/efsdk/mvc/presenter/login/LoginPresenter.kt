/*
 * Runs the login screen's network work: field validation against Util's messages, password login,
 * social login, play-now registration and device registration. Each request builds a Retrofit
 * service from Network with the AUTH endpoint's base URL and enqueues a call. The response goes to
 * a local onFinalResponse lambda, which counts only a successful 200 as success. Login results go
 * to a caller-supplied callback, while play-now and device results go to the view held by
 * PresenterAbs. Successful logins store the account through LocalData.Account.tryInit and
 * LocalDataManager, and the device request later reads a stored account back for its JWT.
 */
package vn.talnora.efsdk.mvc.presenter.login

import android.os.Bundle
import android.util.Log

import com.appsflyer.AppsFlyerLib

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.request.LoginRequest
import vn.talnora.efsdk.mvc.model.request.RegisterRequest
import vn.talnora.efsdk.mvc.model.request.SocialLoginRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.DeviceResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.login.ILoginFragment
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.network.service.DeviceService
import vn.talnora.efsdk.utils.Util

/**
 * Presenter bound to a LoginFragment; `view` used throughout is the one PresenterAbs keeps for
 * this callback.
 */
class LoginPresenter(callback: LoginFragment) :
        PresenterAbs<LoginFragment>(callback), ILoginPresenter {

    /**
     * The message from Util is passed to the view on every call, valid or not, and true is
     * returned only when it equals the Valid message text.
     */
    override fun validateUsername(userName: String): Boolean {
        val validate = Util.validateUserName(userName)
        view.switchUsernameValidateError(validate)
        return validate == Util.MessageValidate.Valid.message
    }

    /**
     * Same flow as validateUsername, using Util's password rule and the view's password error
     * slot.
     */
    override fun validatePassword(password: String): Boolean {
        val validate = Util.validatePassword(password)
        view.switchPasswordValidateError(validate)
        return validate == Util.MessageValidate.Valid.message
    }

    /**
     * Sends a username and password login tagged with the SDK's device_uid; the callback receives
     * exactly one non-null argument, the response on success or an error object otherwise.
     */
    override fun requestLogin(
        currentUsername: String, currentPassword: String?, isPlayNow: Int,
        callback: (LoginResponse?, BaseAuthResponse?) -> Unit
    ) {
        //API Login
        val requestLoginStuff = LoginRequest(
                username = currentUsername,
                password = currentPassword,
                is_play_now = isPlayNow,
                device_uid = EFSDK.shared().device_uid
        )
        // Success needs both isSuccessful and code 200, so another 2xx such as 201 falls into the
        // error branch and is parsed from errorBody.
        val onFinalResponse:(Call<LoginResponse>,
                Response<LoginResponse>
        ) -> Unit = fun(call,
                         response){
            if (response.isSuccessful && response.code() == 200) {
                // The !! throws if the server answers 200 with an empty body.
                val loginResponse = response.body()!!
                //Check & Store
                LocalData.Account.tryInit(userName = currentUsername,
                        jwt = loginResponse.data.access_token,
                        userId = loginResponse.data.user_id,
                        createdAt = loginResponse.data.created_at,
                        updatedAt = loginResponse.data.updated_at,
                        isPlayNow = loginResponse.data.is_play_now)?.let {
                    // tryInit can return null, in which case nothing is stored but the callback
                    // below still gets the response; when it does return an account, it is stored
                    // before the callback runs.
                    LocalDataManager.addAccountToList(newAccount = it)
                }
                callback.invoke(loginResponse, null)
            }
            else {
                // Server-side errors become a BaseAuthResponse built from the raw error body.
                val errReponse = ApiUtil.createErrorObj(response.errorBody())
                callback.invoke(null, errReponse)
            }

        }

        // Login is called with a null token, since no account JWT exists yet.
        val endpoint = ApiUtil.Endpoint.AUTH
        val authService = Network
                .invoke(endpoint.baseUrl, null)
                .create(AuthService::class.java)
        val loginResponseCallback = object : Callback<LoginResponse> {
            // Transport failures such as no connection build a common error from the throwable's
            // message, which may itself be null.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable?) {
                callback.invoke(null, ApiUtil.createCommonError(t?.message))
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                onFinalResponse(call, response)
            }
        }
        // The call is asynchronous, so this method returns before either callback path runs.
        authService.login(requestLoginStuff).enqueue(loginResponseCallback)
    }

    /**
     * If no account is stored, no request is sent and the view is not notified at all.
     */
    override fun requestSendDeviceInfo(deviceRequest: DeviceRequest) {
        //API device
        //get the stored account
        LocalDataManager.getAccountFromList()?.let { currentAccount ->
            val onFinalResponse: (Call<DeviceResponse>,
                                  Response<DeviceResponse>
            ) -> Unit = fun(_: Call<DeviceResponse>,
                            _response: Response<DeviceResponse>) {
                // Both outcomes are only reported to the view and logged under DEVICE_INFO;
                // nothing is stored.
                if (_response.isSuccessful && _response.code() == 200) {
                    val response = _response.body()!!
                    view.requestDeviceInfoSuccess()
                    Log.i("DEVICE_INFO", response.toString())
                } else {
                    val errReponse = ApiUtil.createErrorObj(_response.errorBody())
                    view.requestDeviceInfoError()
                    Log.i("DEVICE_INFO", errReponse.toString())
                }
            }
            val endpoint = ApiUtil.Endpoint.AUTH
            val authService = Network
                    .invoke(endpoint.baseUrl, currentAccount.getJwt())
                    .create(DeviceService::class.java)
            // DeviceInfoCallback keeps the account, handler, endpoint and request so it can
            // rebuild the same call with a refreshed token.
            val callbackDeviceInfo = DeviceInfoCallback(
                    currentAccount, onFinalResponse,
                    endpoint, this@LoginPresenter, deviceRequest
            )
            authService.registerDevice(deviceRequest).enqueue(callbackDeviceInfo)
        }
    }

    /**
     * Registers the given username as a play-now account, using the PlayNow login mode value.
     */
    override fun requestRegistPlayNow(userName: String) {
        val requestRegister = RegisterRequest(username = userName, is_play_now = ILoginFragment.LoginMode.PlayNow.mode)

        val onFinalResponse: (Call<BaseAuthResponse>,
                                Response<BaseAuthResponse>
        ) -> Unit = fun(call,
                         response){
            if (response.isSuccessful && response.code() == 200) {
                val basicResponse = response.body()!!
                //Return
                view.registForPlayNowSuccess(basicResponse, userName)
            } else {
                val errReponse = ApiUtil.createErrorObj(response.errorBody())
                // A 422 is treated as success: the parsed error object itself is handed to
                // registForPlayNowSuccess together with the username.
                if(errReponse.code == 422){
                    //Special 422 case
                    view.registForPlayNowSuccess(errReponse, userName)
                }
                else{
                    // Any other server error is logged as sdk_playnow_failed with the HTTP code as
                    // reason; the safe call skips Firebase when its instance is null.
                    EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_playnow_failed", Bundle().apply {
                        putString("action", "register")
                        putString("reason", errReponse.code.toString())
                    })
                    // The same event and parameters are also sent to AppsFlyer with the SDK's
                    // current context.
                    AppsFlyerLib.getInstance().logEvent(EFSDK.shared().currentContext,
                        "sdk_playnow_failed", mutableMapOf<String, Any>(Pair("action","register"),Pair("reason",errReponse.code.toString())))
                    view.registForPlayNowError(errReponse)
                }
            }
        }

        val endpoint = ApiUtil.Endpoint.AUTH
        val authService = Network
                .invoke(endpoint.baseUrl, null)
                .create(AuthService::class.java)
        val callbackRegister = object : Callback<BaseAuthResponse> {
            override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable?) {
                // Transport failures go straight to the error view and, unlike server errors, log
                // no analytics events.
                view.registForPlayNowError(ApiUtil.createCommonError(t?.message))
            }

            override fun onResponse(call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) {
                onFinalResponse(call, response)
            }
        }
        authService.register(requestRegister).enqueue(callbackRegister)
    }

    /**
     * Exchanges a provider ID token for an SDK session; result delivery matches requestLogin, with
     * one non-null callback argument.
     */
    override fun socialLogin(
        idToken: String,
        provider: String,
        callback: (SocialLoginResponse?, BaseAuthResponse?) -> Unit
    ) {
        val requestLoginStuff = SocialLoginRequest(
                provider = provider,
                id_token = idToken
        )
        val onFinalResponse:(Call<SocialLoginResponse>,
                             Response<SocialLoginResponse>
        ) -> Unit = fun(call,
                         response){
            if (response.isSuccessful && response.code() == 200) {
                // A null username from the server is stored as an empty string, since tryInit is
                // given a non-null value here.
                val loginResponse = response.body()!!
                //Store
                LocalData.Account.tryInit(
                        userName = loginResponse.data.username ?: "",
                        jwt = loginResponse.data.access_token,
                        userId = loginResponse.data.user_id,
                        createdAt = loginResponse.data.created_at,
                        updatedAt = loginResponse.data.updated_at,
                        isPlayNow = loginResponse.data.is_play_now
                )?.let {
                    LocalDataManager.addAccountToList(newAccount = it)
                }
                callback.invoke(loginResponse, null)
            }
            else {
                val errReponse = ApiUtil.createErrorObj(response.errorBody())
                callback.invoke(null, errReponse)
            }

        }

        // As with password login, no JWT is attached to this request.
        val endpoint = ApiUtil.Endpoint.AUTH
        val authService = Network
            .invoke(endpoint.baseUrl, null)
            .create(AuthService::class.java)
        val socialLoginCallback = object : Callback<SocialLoginResponse> {
            override fun onFailure(call: Call<SocialLoginResponse>, t: Throwable?) {
                callback.invoke(null, ApiUtil.createCommonError(t?.message))
            }

            override fun onResponse(call: Call<SocialLoginResponse>, response: Response<SocialLoginResponse>) {
                onFinalResponse(call, response)
            }
        }
        authService.socialLogin(requestLoginStuff).enqueue(socialLoginCallback)
    }

    // Refreshes the session once on 401 and repeats the device request with the new token
    class DeviceInfoCallback(
            private val account: LocalData.Account,
            private val onFinalResponse:
                (Call<DeviceResponse>, Response<DeviceResponse>) -> Unit,
            private val endpoint: ApiUtil.Endpoint,
            private val presenter: LoginPresenter,
            private val deviceRequest: DeviceRequest
        ) : Callback<DeviceResponse> {


        /**
         * Transport failure on the first device call reports an error to the view and logs it; no
         * refresh is attempted.
         */
        override fun onFailure(call: Call<DeviceResponse>, t: Throwable?) {
            val errReponse = ApiUtil.createCommonError(t?.message)
            presenter.view.requestDeviceInfoError()
            Log.i("DEVICE_INFO", errReponse.toString())
        }

        override fun onResponse(call: Call<DeviceResponse>, response: Response<DeviceResponse>) {
            // Only a 401 triggers a session refresh; every other code, including other errors,
            // goes to the shared handler unchanged.
            if (response.code() == 401) {
                ApiUtil.sessionRefreshCommon(
                        account = account,
                        onRefreshSuccess = {newJwt ->
                            Network.invoke(endpoint.baseUrl, newJwt)
                                    .create(DeviceService::class.java)
                                    .registerDevice(deviceRequest)
                                    .enqueue(

                                            object : Callback<DeviceResponse> {
                                                // A failed resend is reported the same way as a
                                                // failed first attempt.
                                                override fun onFailure(call: Call<DeviceResponse>, t: Throwable?) {
                                                    val errReponse = ApiUtil.createCommonError(t?.message)
                                                    presenter.view.requestDeviceInfoError()
                                                    Log.i("DEVICE_INFO", errReponse.toString())
                                                }

                                                // The resend's response goes straight to
                                                // onFinalResponse, so a second 401 is reported as an
                                                // error instead of refreshing again.
                                                override fun onResponse(call: Call<DeviceResponse>, reResponse: Response<DeviceResponse>) {
                                                    onFinalResponse(call, reResponse)
                                                }
                                            }

                                    )

                        },
                        onRefreshError = {
                            val errReponse = ApiUtil.createCommonError(it.message)
                            presenter.view.requestDeviceInfoError()
                            Log.i("DEVICE_INFO", errReponse.toString())
                        })
            } else {
                // Non-401 responses skip refresh entirely.
                onFinalResponse(call, response)
            }
        }
    }

    /**
     * Each supported social provider maps to the lowercase string form held in `provider`.
     */
    enum class Provider(val  provider: String) {
        Google("google"),
        Facebook("facebook")
    }
}
