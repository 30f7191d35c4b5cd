/*
 * Presents the registration form. Each validator gets a message from Util, pushes it to the view's
 * matching error setter, and returns true only when the message equals the Valid message.
 * requestRegister builds a RegisterRequest and sends it without an auth token. The response passes
 * through RegisterEnqueueCallback and RegisterSimplyCallback, both wired to the caller's single
 * callback.
 */
package vn.talnora.efsdk.mvc.presenter.register

import vn.talnora.efsdk.mvc.model.request.RegisterRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.Util

class RegisterPresenter(callback: IRegisterFragment) :
    PresenterAbs<IRegisterFragment>(callback), IRegisterPresenter {

    override fun validateUsername(currentUsername: String): Boolean {
        val msg = Util.validateUserName(currentUsername)
        // The message goes to the view even when the input is valid, so each call replaces
        // whatever that field's previous message was.
        getView().switchUsernameValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validatePassword(currentPassword: String): Boolean {
        val msg = Util.validatePassword(currentPassword)
        getView().switchPasswordValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validateRepeatPassword(
        currentPassword: String,
        currentRepeatPassword: String
    ): Boolean {
        // Util takes the repeated password first and the original second, the reverse of this
        // method's parameter order.
        val msg = Util.validateRepeatPassword(currentRepeatPassword, currentPassword)
        getView().switchRepeatPasswordValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validateFirstName(firstName: String): Boolean {
        // First and last names are only checked for blankness.
        val msg = Util.validateBlank(firstName)
        getView().switchFirstNameValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validateLastName(lastName: String): Boolean {
        val msg = Util.validateBlank(lastName)
        getView().switchLastNameValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validateEmail(email: String): Boolean {
        val msg = Util.validateEmail(email)
        getView().switchEmailValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    override fun validatePhoneNumber(phoneNumber: String): Boolean {
        val msg = Util.validatePhone(phoneNumber)
        getView().switchPhoneNumberValidateError(msg)
        return msg == Util.MessageValidate.Valid.message
    }

    /**
     * No validator is called here, so the request is sent whatever the field values are. Callers
     * must validate beforehand if they need to.
     */
    override fun requestRegister(
        firstName: String,
        lastName: String,
        userName: String,
        email: String,
        phoneNumber: String,
        currentPassword: String,
        currentRepeatPassword: String,
        callback: (response: BaseAuthResponse?, error: BaseAuthResponse?) -> Unit
    ) {
        val request =
            RegisterRequest(
                username = userName,
                first_name = firstName,
                last_name = lastName,
                email = email,
                password_confirmation = currentRepeatPassword,
                phone_number = phoneNumber,
                password = currentPassword
            )

        // One lambda serves as both success and error callback, so callers tell the two cases
        // apart by which argument is non-null.
        val registerSimplyCallback = RegisterSimplyCallback(
            callback = callback,
            errorCallback = callback
        )

        // The null token means the register call is built without a JWT.
        Network(ApiUtil.Endpoint.AUTH.baseUrl, null).create(AuthService::class.java)
            .register(request)
            .enqueue(
                RegisterEnqueueCallback(registerSimplyCallback, callback)
            )
    }
}
