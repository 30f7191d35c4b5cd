package vn.talnora.efsdk.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.ResponseBody
import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.network.service.AuthService

object ApiUtil {

    private const val COMMON_ERROR_CODE = -1
    private const val COMMON_ERROR_MESSAGE = "Đã có lỗi xảy ra..."

    /**
     * The SDK's servers. Each base URL is a setting, the system property named here, read at each
     * use; it must end in "/".
     */
    enum class Endpoint(private val setting: String) {
        AUTH("efsdk.auth.baseUrl");

        val baseUrl: String
            get() = System.getProperty(setting) ?: error("$setting is not set")
    }

    /**
     * Parses an error body into BaseAuthResponse; an empty or unreadable body gives a common
     * error.
     */
    fun createErrorObj(errorBody: ResponseBody?): BaseAuthResponse {
        val json = errorBody?.string() ?: return createCommonError(null)
        return try {
            Gson().fromJson(json, BaseAuthResponse::class.java) ?: createCommonError(null)
        } catch (e: JsonParseException) {
            createCommonError(null)
        }
    }

    fun createCommonError(message: String?): BaseAuthResponse {
        return BaseAuthResponse(COMMON_ERROR_CODE, message ?: COMMON_ERROR_MESSAGE, null)
    }

    /**
     * Asks for a new token with the account's current one; SessionRefreshCallback stores it and
     * hands it on.
     */
    fun sessionRefreshCommon(
        account: LocalData.Account,
        onRefreshSuccess: (String) -> Unit,
        onRefreshError: (BaseAuthResponse) -> Unit
    ) {
        Network(Endpoint.AUTH.baseUrl, account.getJwt()).create(AuthService::class.java)
            .refreshToken()
            .enqueue(SessionRefreshCallback(onRefreshSuccess, onRefreshError))
    }
}
