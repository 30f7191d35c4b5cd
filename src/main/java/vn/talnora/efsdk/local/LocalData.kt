/*
 * Holds the persisted account list as a Gson-serializable model, with list edits on LocalData and
 * per-account changes on the nested Account. Tokens come in through tryInit or updateJwt, and both
 * store them with the "Bearer " prefix, so getJwt returns a value that is ready for a header. Only
 * updateJwt changes lastJwtUpdatedAt after construction.
 */
package vn.talnora.efsdk.local

import com.google.gson.annotations.SerializedName
import java.util.Date

class LocalData(
    @SerializedName("accountList")
    val accountList: MutableList<Account>
) {

    fun addAccount(account: Account): Boolean {
        return accountList.add(account)
    }

    /**
     * Removes every entry whose userName matches, so duplicates go too, and returns true only if
     * at least one entry was removed.
     */
    fun removeAccount(userName: String): Boolean {
        return accountList.removeAll { it.userName == userName }
    }

    fun removeAllAccounts() {
        accountList.clear()
    }

    /**
     * Wraps the same accountList instance in a new LocalData without copying or filtering it, so
     * later edits show through both objects.
     */
    fun filteredLoginFlowPassed(): LocalData {
        return LocalData(accountList)
    }

    data class Account(
        @SerializedName("userName")
        var userName: String,

        @SerializedName("jwt")
        private var jwt: String,

        @SerializedName("user_id")
        var userId: Int,

        @SerializedName("created_at")
        private val createdAt: String,

        @SerializedName("updated_at")
        private val updatedAt: String,

        @SerializedName("is_play_now")
        private var isPlayNow: Int
    ) {
        /**
         * Serialized along with the other fields; outside this class only updateJwt can change it.
         */
        @SerializedName("lastJwtUpdatedAt")
        var lastJwtUpdatedAt: Date = Date()
            private set

        companion object {
            private const val AUTHENTICATION_HEADER_REPLACE_TARGET = "Bearer "

            fun tryInit(
                userName: String,
                jwt: String?,
                userId: Int,
                createdAt: String,
                updatedAt: String,
                isPlayNow: Int
            ): Account? {
                // A missing token yields no Account at all; for example, tryInit("a", null, 1,
                // ...) returns null.
                jwt ?: return null
                return Account(userName, "$AUTHENTICATION_HEADER_REPLACE_TARGET$jwt", userId, createdAt, updatedAt, isPlayNow)
            }
        }

        fun updateJwt(jwt: String) {
            // The prefix is added again on each call, so callers must pass the bare token and not
            // a value taken from getJwt.
            this.jwt = "$AUTHENTICATION_HEADER_REPLACE_TARGET$jwt"
            this.lastJwtUpdatedAt = Date()
        }

        fun updateUserName(userName: String) {
            this.userName = userName
        }

        fun updateIsPlayNow(isPlayNow: Int) {
            this.isPlayNow = isPlayNow
        }

        fun getJwt(): String {
            return jwt
        }

        fun getIsPlayNow(): Int {
            return isPlayNow
        }
    }
}
