/*
 * Request body carrying a time string and a numeric app id.
 */
package vn.talnora.efsdk.mvc.model.request

/**
 * Data-class equality and toString ignore the inherited adnx_appid and platform fields.
 */
data class CreateTestTokenRequest(
        val time: String,
        val app_id: Int
): BaseRequest()
