/*
 * Declares what the register screen offers its presenter: one method per input field that takes a
 * validation message, which may be null, plus a toggle for the register button.
 */
package vn.talnora.efsdk.mvc.view.register

import vn.talnora.efsdk.mvc.view.BaseView

interface IRegisterFragment: BaseView {

    /**
     * REGISTER is the only value.
     */
    enum class LoadItem {
        REGISTER
    }

    /**
     * Each constant carries its snake_case key; for example, PasswordConfirmation maps to
     * password_confirmation.
     */
    enum class FieldName(val field: String) {
        UserName("username"),
        FirstName("first_name"),
        LastName("last_name"),
        Email("email"),
        Password("password"),
        PasswordConfirmation("password_confirmation"),
        PhoneNumber("phone_number")
    }

    fun switchUsernameValidateError(invalid: String?)

    fun switchEmailValidateError(invalid: String?)

    fun switchPasswordValidateError(invalid: String?)

    fun switchRepeatPasswordValidateError(invalid: String?)

    fun switchPhoneNumberValidateError(invalid: String?)

    fun setRegisterRequestButtonEnable(enable: Boolean)

    fun switchFirstNameValidateError(invalid: String?)

    fun switchLastNameValidateError(invalid: String?)
}
