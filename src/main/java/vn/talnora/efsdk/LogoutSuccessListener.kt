/*
 * No-argument callback interface for a completed logout.
 */
package vn.talnora.efsdk

interface LogoutSuccessListener {
    fun onLogoutSuccess()
}
