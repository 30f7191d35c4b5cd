/*
 * View contract for the forgot-password screen: an email error setter and one loading key.
 */
package vn.talnora.efsdk.mvc.view.password.forgot

import vn.talnora.efsdk.mvc.view.BaseView

interface IForgotPasswordFragment: BaseView {
    fun switchEmailValidateError(invalid: String)

    enum class LoadItem {
        FORGOT_PASSWORD
    }
}
