/*
 * Keeps one process-wide LocalData that is loaded lazily from a CryptoPrefsKit store, or created
 * empty if load returns null. Every change is written back through saveIfNeeded. The single stored
 * account stands for the logged-in user, and the update methods throw IllegalStateException when
 * there is none. A credential string is kept under its own key in the same store.
 */
package vn.talnora.efsdk.local

import com.google.gson.Gson
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.lib.CryptoPrefsKit

object LocalDataManager {
    /**
     * Read once on first use, so EFSDK's currentContext must already be non-null, or the !! below
     * throws.
     */
    private val context by lazy { EFSDK.shared().currentContext }

    private const val LOCAL_DATA_PREFS_KEY = "localdata_62816478212"
    private val localDataCryptoPrefsKit by lazy {
        CryptoPrefsKit(
            context!!,
            LOCAL_DATA_PREFS_KEY,
            Gson(),
            LocalData::class.java
        )
    }
    private val localData by lazy {
        localDataCryptoPrefsKit.load() ?: LocalData(
            accountList = mutableListOf<LocalData.Account>()
        )
    }

    fun updateJwt(jwt: String) {
        // The elvis fires only when getAccountFromList returns null, either because there is no
        // account or because several were found and the list was just cleared.
        getAccountFromList()?.updateJwt(jwt) ?: throw IllegalStateException("IllegalStateException")
        saveIfNeeded()
    }

    fun updateUserName(userName: String) {
        getAccountFromList()?.updateUserName(userName) ?: throw IllegalStateException("IllegalStateException")
        saveIfNeeded()
    }

    fun updateIsPlayNow(isPlayNow: Int) {
        getAccountFromList()?.updateIsPlayNow(isPlayNow) ?: throw IllegalStateException("IllegalStateException")
        saveIfNeeded()
    }


    fun removeAccount(userName: String) {
        localData.removeAccount(userName)
        saveIfNeeded()
    }

    /**
     * Reads the first entry directly instead of going through getAccountFromList, so having
     * several stored accounts does not trigger a reset here.
     */
    fun accountIsPlayNow(): Boolean {
        val firstAccount = localData.accountList.firstOrNull()
        if(firstAccount != null){
            return firstAccount.getIsPlayNow() != 0
        }
        return false
    }

    fun checkIsLogin(): Boolean {
        return getAccountFromList() != null
    }

    fun addAccountToList(newAccount: LocalData.Account) {
        // Dropping the same userName first makes re-adding a replacement: [alice] plus a new alice
        // gives [alice(new)], not two entries.
        localData.removeAccount(newAccount.userName)
        localData.addAccount(newAccount)

        saveIfNeeded()
    }

    fun getAccountFromList(): LocalData.Account? {
        val accountList = localData.accountList
        // Only one stored account is supported; more than one resets the list
        return if (accountList.size > 1) {
            localData.removeAllAccounts()
            // Persists the cleared list right away, so the reset survives a restart.
            saveIfNeeded()
            null
        } else {
            accountList.firstOrNull()
        }
    }

    private fun saveIfNeeded() {
        localDataCryptoPrefsKit.saveIfNeeded(localData.filteredLoginFlowPassed())
    }

    fun saveCredential(value: String) {
        // Stored under the fixed "user_credential" key, separate from the serialized LocalData.
        localDataCryptoPrefsKit.save("user_credential", value)
    }

    fun loadCredential(): String? {
        return localDataCryptoPrefsKit.load("user_credential")
    }

    fun removeCredential() {
        localDataCryptoPrefsKit.remove("user_credential")
    }

}
