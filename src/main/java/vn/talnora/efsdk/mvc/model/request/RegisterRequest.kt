/*
 * Registration request where only username is required and every other field defaults to null or
 * zero.
 */
package vn.talnora.efsdk.mvc.model.request

data class RegisterRequest(
        val username: String,
        val first_name: String? = null,
        val last_name: String? = null,
        val email: String? = null,
        val password: String? = null,
        val password_confirmation: String? = null,
        val phone_number: String? = null,
        val is_play_now: Int = 0
) : BaseRequest()
