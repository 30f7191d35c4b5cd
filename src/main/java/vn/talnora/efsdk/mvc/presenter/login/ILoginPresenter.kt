/*
 * Contract for the login presenter: boolean checks of user name and password, a login taking a
 * nullable password and an Int play-now flag, a social login by id token, plus sending device info
 * and registering a play-now user.
 */
package vn.talnora.efsdk.mvc.presenter.login

import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface ILoginPresenter : Presenter {
    fun validateUsername(userName: String): Boolean
    fun validatePassword(password: String): Boolean
    fun requestLogin(
        currentUsername: String, currentPassword: String?, isPlayNow: Int,
        callback: (LoginResponse?, BaseAuthResponse?) -> Unit
    )
    fun requestSendDeviceInfo(deviceRequest: DeviceRequest)
    fun requestRegistPlayNow(userName: String)
    fun socialLogin(idToken: String, provider: String, callback: (SocialLoginResponse?, BaseAuthResponse?) -> Unit)
}
