/*
 * Sets out the update-password presenter: three validators that each return a Boolean, and an
 * asynchronous update request.
 */
package vn.talnora.efsdk.mvc.presenter.password.update

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IUpdatePasswordPresenter : Presenter {

    /**
     * Each entry pairs a title with a message text; UPDATE_PASSWORD is the only entry.
     */
    enum class LoadItem(val title: String, val msg: String) {
        UPDATE_PASSWORD("Cập nhật password", "Đang cập nhật password. Xin hãy đợi...");
    }

    /**
     * The callback's first argument carries a success response and its second an error object.
     */
    fun requestUpdatePassword(
        email: String,
        currentPassword: String,
        currentRepeatPassword: String,
        callback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit
    )

    fun validateEmail(email: String): Boolean
    fun validatePassword(currentPassword: String): Boolean
    fun validateRepeatPassword(
        currentPassword: String,
        currentRepeatPassword: String
    ): Boolean
}
