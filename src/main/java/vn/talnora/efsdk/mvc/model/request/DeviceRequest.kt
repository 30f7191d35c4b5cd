/*
 * Device description request: os is numeric, while os_version and both timestamps are plain
 * strings.
 */
package vn.talnora.efsdk.mvc.model.request

/**
 * Only device_token may be null, and every field must be passed because none has a default.
 */
data class DeviceRequest (
        val device_uuid: String,
        val device_token: String?,
        val os: Int,
        val os_version: String,
        val device_name: String,
        val device_model: String,
        val mobile_carrier: String,
        val ip_address: String,
        val created_at: String,
        val updated_at: String
): BaseRequest()
