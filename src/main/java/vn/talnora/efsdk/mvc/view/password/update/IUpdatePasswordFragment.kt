/*
 * Receives each update-password field's validation message from UpdatePasswordPresenter, one
 * method per field.
 */
package vn.talnora.efsdk.mvc.view.password.update

import vn.talnora.efsdk.mvc.view.BaseView

interface IUpdatePasswordFragment : BaseView {
    fun switchEmailValidateError(invalid: String?)
    fun switchPasswordValidateError(invalid: String?)
    fun switchRepeatPasswordValidateError(invalid: String?)
}
