package vn.talnora.efsdk

import vn.talnora.efsdk.local.LocalData

/**
 * Told of the logged-in account and whether RootBeer reports the device as rooted.
 */
interface LoginSuccessListener {
    fun onLoginSuccess(account: LocalData.Account, isRooted: Boolean)
}
