/*
 * Sets out the registration presenter: a Boolean validator for each form field, including the
 * password confirmation, and an asynchronous register request.
 */
package vn.talnora.efsdk.mvc.presenter.register

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IRegisterPresenter : Presenter {
    fun validateUsername(currentUsername: String): Boolean
    fun validatePassword(currentPassword: String): Boolean
    fun validateRepeatPassword(
        currentPassword: String,
        currentRepeatPassword: String
    ): Boolean

    fun validateFirstName(firstName: String): Boolean
    fun validateLastName(lastName: String): Boolean
    fun validateEmail(email: String): Boolean
    fun validatePhoneNumber(phoneNumber: String): Boolean
    /**
     * The callback gets the success response as its first argument or an error object as its
     * second.
     */
    fun requestRegister(
        firstName: String,
        lastName: String,
        userName: String,
        email: String,
        phoneNumber: String,
        currentPassword: String,
        currentRepeatPassword: String,
        callback: (response: BaseAuthResponse?, error: BaseAuthResponse?) -> Unit
    )
}
