/*
 * Handles the Retrofit response of the update-password call. On HTTP 200 it reads the body, saves
 * its is_play_now flag through LocalDataManager, then passes the body to callback. Any other
 * status builds an error object from the error body and passes it to errorCallback. Each callback
 * is invoked with null in the argument slot that does not apply.
 */
package vn.talnora.efsdk.mvc.presenter.password.update

import retrofit2.Call
import retrofit2.Response
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.network.ApiUtil

/**
 *  Xử lý trả về của updatePassword
 */
class UpdatePasswordAuthCallback(
    /**
     * callback khi call api có kết quả success
     */
    private val callback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit,
    /**
     * callback khi call api có kết quả lỗi
     */
    private val errorCallback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit
) : (Call<UpdatePasswordResponse>, Response<UpdatePasswordResponse>) -> Unit {

    override operator fun invoke(
        call: Call<UpdatePasswordResponse>,
        response: Response<UpdatePasswordResponse>
    ) {
        // A 2xx status other than 200 goes to the error branch.
        if (response.isSuccessful && response.code() == 200) {
            // The !! turns a missing body into a NullPointerException, which is rethrown as an
            // IllegalStateException instead of reaching callback.
            val data = try {
                response.body()!!
            } catch (e: NullPointerException) {
                e.printStackTrace()
                throw IllegalStateException(
                    "response isSuccessful but (response.Body() is null and T is NotNull)\""
                )
            }
            // The flag is stored before callback runs, so code in the callback already sees the
            // new local value.
            LocalDataManager.updateIsPlayNow(data.data.is_play_now)
            callback.invoke(data, null)
        } else {
            val responseErr =
                ApiUtil.createErrorObj(response.errorBody())
            // Unlike the forgot-password handler, the whole error object is passed, not just its
            // data field.
            errorCallback.invoke(null, responseErr)
        }
    }
}
