/*
 * Keeps one Gson-serialized T under valuePrefsKey, plus plain string entries under caller-chosen
 * keys, all in one EncryptedSharedPreferences file. The master key alias is fetched at
 * construction, but the preferences file opens lazily on first use. load() parses the stored JSON
 * and remembers it. saveIfNeeded then skips the write when the new JSON matches.
 */
package vn.talnora.efsdk.lib

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class CryptoPrefsKit<T> (
    private val context: Context,
    private val valuePrefsKey: String,
    private val gson: Gson = Gson(),
    private val clazz: Class<T>
) {
    private val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
    private val prefs: SharedPreferences by lazy {
        EncryptedSharedPreferences.create(
            "secret_shared_prefs",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private var cacheJsonString: String? = null

    fun load(): T? {
        val jsonValue = prefs.getString(valuePrefsKey, null)
        val value = try {
            // A missing entry gives null here, and malformed JSON gives null through the catch.
            gson.fromJson(jsonValue, clazz)
        } catch (e: JsonSyntaxException) {
            null
        }
        if (value != null) {
            cacheJsonString = jsonValue
        }
        return value
    }

    fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun load(key: String): String {
        // An absent key and a stored empty string both come back as "".
        return prefs.getString(key, null) ?: ""
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun saveIfNeeded(value: T) {
        val jsonString = gson.toJson(value)
        // Cache hit example: after load() read {"a":1}, saving an equal value writes nothing.
        if (jsonString == cacheJsonString) {
            return
        }
        cacheJsonString = jsonString
        prefs.edit().putString(valuePrefsKey, jsonString).apply()
    }
}
