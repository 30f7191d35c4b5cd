package vn.talnora.efsdk

/**
 * Told of the old and the new user name after the update-username dialog succeeds.
 */
interface UpdateProfileListener {
    fun onUpdateProfileSuccess(oldUserName: String, newUserName: String)
}
