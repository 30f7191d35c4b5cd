/*
 * View contract for the username-update dialog: hide itself, show or clear validation results for
 * username, email, password and confirmation, and one loading key.
 */
package vn.talnora.efsdk.mvc.view.dialog

import vn.talnora.efsdk.mvc.view.BaseView

interface IDialogUpdateUserName: BaseView {
    fun hideDialog()
    fun switchResultValidateUserName(resultValidateUserName: String?)
    fun switchResultValidateEmail(resultValidateEmail: String?)
    fun switchResultValidatePassword(resultValidatePassword: String?)
    fun switchResultValidateConfirmPassword(resultValidateConfirmPassword: String?)

    enum class LoadItem {
        UPDATE_PROFILE
    }
}
