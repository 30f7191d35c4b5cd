/*
 * Stores the device id from a fingerprint result into the shared EFSDK singleton's device_uid
 * field.
 */
package vn.talnora.efsdk

import com.fingerprintjs.android.fingerprint.DeviceIdResult

internal object DeviceIdCallback : (DeviceIdResult) -> Unit {
    override fun invoke(result: DeviceIdResult) {
        EFSDK.shared().device_uid = result.deviceId
    }
}
