package vn.talnora.efsdk.mvc.presenter.password.forgot

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IForgotPasswordPresenter : Presenter {
    fun validateEmail(email: String): Boolean

    /**
     * The callback gets the server's answer on success, or the field errors on failure.
     */
    fun requestForgotPassword(email: String, callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit)
}
