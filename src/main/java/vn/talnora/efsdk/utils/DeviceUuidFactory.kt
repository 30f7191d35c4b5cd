/*
 * Reads the stored uuid or generates and saves one during each construction.
 */
package vn.talnora.efsdk.utils

import android.content.Context
import java.util.UUID

/**
 * One random uuid per install, kept in the app's preferences from the first call on.
 */
class DeviceUuidFactory(context: Context) {
    val deviceUuid: UUID

    init {
        // The class-wide lock makes concurrent first constructions see one uuid rather than each
        // storing its own; apply updates the in-memory preferences at once and writes to disk
        // later.
        synchronized(DeviceUuidFactory::class.java) {
            val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val stored = prefs.getString(PREFS_DEVICE_ID, null)
            deviceUuid = if (stored != null) {
                UUID.fromString(stored)
            } else {
                UUID.randomUUID().also { prefs.edit().putString(PREFS_DEVICE_ID, it.toString()).apply() }
            }
        }
    }

    companion object {
        private const val PREFS_FILE = "device_id.xml"
        private const val PREFS_DEVICE_ID = "device_id"
    }
}
