/*
 * Login credentials where password may be null and callers may omit is_play_now and device_uid.
 */
package vn.talnora.efsdk.mvc.model.request

data class LoginRequest(
        val username: String,
        val password: String?,
        val is_play_now: Int = 0,
        val device_uid: String? = ""
) : BaseRequest()
