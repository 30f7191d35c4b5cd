/*
 * View contract for account authorization: reads full name and identity number, shows per-field
 * validation errors, and maps each field to its string key.
 */
package vn.talnora.efsdk.mvc.view.authorize_account

import vn.talnora.efsdk.mvc.view.BaseView

interface IAuthorizeAccountFragment: BaseView {
    fun getFullName(): String
    fun getIdentifyNumber(): String

    fun switchFullNameValidateError(invalid: String?)
    fun switchIdentifyNumberValidateError(invalid: String?)

    enum class AuthorizeAccountField(val field: String) {
        Identity(field = "identity"),
        FullName(field = "full_name")
    }
}
