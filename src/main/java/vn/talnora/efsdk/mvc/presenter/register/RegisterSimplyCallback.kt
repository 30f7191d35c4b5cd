/*
 * Handles the Retrofit response of the register call. On HTTP 200 the body, which may be null,
 * goes to callback with a null second argument. Any other status builds an error object from the
 * error body through ApiUtil.createErrorObj. That object goes to errorCallback as the second
 * argument, with the first argument null.
 */
package vn.talnora.efsdk.mvc.presenter.register

import retrofit2.Call
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.network.ApiUtil

/**
 *  Xử lý trả về của register
 */
class RegisterSimplyCallback(
    /**
     * callback khi call api có kết quả success
     */
    private val callback: (response: BaseAuthResponse?, json: BaseAuthResponse?) -> Unit,
    /**
     * callback khi call api có kết quả lỗi
     */
    private val errorCallback: (response: BaseAuthResponse?, json: BaseAuthResponse?) -> Unit
) : (Call<BaseAuthResponse>, Response<BaseAuthResponse>) -> Unit {

    override operator fun invoke(
        call: Call<BaseAuthResponse>,
        response: Response<BaseAuthResponse>
    ) {
        // A 2xx status other than 200, such as 201, is treated as an error.
        if (response.isSuccessful && response.code() == 200) {
            val data = try {
                // The body is not null-checked, so a 200 with an empty body reaches callback as
                // (null, null).
                response.body()
            } catch (e: TypeCastException) {
                e.printStackTrace()
                throw IllegalStateException(
                    "response isSuccessful but (response.Body() is null and T is NotNull)\n" +
                            "Đặc tả kiểu chung cho CommonCallback phải là Nullable, nhưng nó có thể là Not Null trong code"
                )
            }
            callback.invoke(data, null)
        } else {
            val responseErr =
                ApiUtil
                    .createErrorObj(response.errorBody())
            // The full error object is passed, not only its data field as in the forgot-password
            // handler.
            errorCallback.invoke(null, responseErr)
        }
    }
}
