/*
 * Stand-in (stubs/) for the called members of the fingerprint library (not served in a version this
 * code compiles against): a device id computed from the device's own identifiers, handed to the
 * callback.
 */
package com.fingerprintjs.android.fingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

class Configuration(val version: Int)

data class DeviceIdResult(val deviceId: String, val androidId: String)

class Fingerprinter internal constructor(private val context: Context, private val configuration: Configuration) {
    /**
     * The id is the SHA-256 of the android id, the hardware fields and the configuration version.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(listener: (DeviceIdResult) -> Unit) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val source = listOf(androidId, Build.MANUFACTURER, Build.MODEL, Build.BOARD, Build.HARDWARE, configuration.version.toString())
            .joinToString("|")
        val digest = MessageDigest.getInstance("SHA-256").digest(source.toByteArray(Charsets.UTF_8))
        listener(DeviceIdResult(digest.joinToString("") { "%02x".format(it) }, androidId))
    }
}

object FingerprinterFactory {
    @JvmStatic
    fun getInstance(context: Context, configuration: Configuration): Fingerprinter =
        Fingerprinter(context.applicationContext, configuration)
}
