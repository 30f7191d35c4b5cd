/*
 * View contract for the login screen: field validation errors, navigation to register and
 * forgot-password screens, login and play-now registration results, and device-info request
 * outcomes.
 */
package vn.talnora.efsdk.mvc.view.login

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.view.BaseView

interface ILoginFragment : BaseView {
    fun switchUsernameValidateError(invalid: String?)
    fun switchPasswordValidateError(invalid: String?)

    fun navigateToRegisterScreen()
    fun navigateToForgotPasswordScreen()
    fun handleLoginSuccess(loginResponse: LoginResponse.DataLogin, mode: Int)
    fun showModalError(error: BaseAuthResponse)
    fun registForPlayNowSuccess(response: BaseAuthResponse, userName: String)
    fun registForPlayNowError(error: BaseAuthResponse)
    fun requestDeviceInfoSuccess()
    fun requestDeviceInfoError()

    /**
     * Each loading key carries its own title and message text for the login wait.
     */
    enum class LoadItem(val title: String, val msg: String) {
        LOGIN(title = "Đăng nhập", msg = "Đang trong quá trình đăng nhập. Xin hãy đợi ...")
    }

    /**
     * Integer codes for normal login and play-now login.
     */
    enum class LoginMode(val mode: Int) {
        Normal(mode = 0),
        PlayNow(mode = 1)
    }
}
