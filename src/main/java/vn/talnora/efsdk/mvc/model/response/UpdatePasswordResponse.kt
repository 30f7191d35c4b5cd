/*
 * Update-password reply whose data carries only the is_play_now flag.
 */
package vn.talnora.efsdk.mvc.model.response

data class UpdatePasswordResponse(
    val code: Int,
    val message: String,
    val data: Data
) {
    data class Data(val is_play_now: Int)
}
