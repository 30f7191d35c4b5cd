/*
 * Builds a fresh Retrofit client on each call. invoke assembles an OkHttpClient with 10-second
 * connect and write timeouts and an interceptor that copies each request, adding the Authorization
 * header when a JWT is given. It then wraps that client in Retrofit with a Gson converter for the
 * base URL. create uses the reified type to turn that Retrofit into a service instance.
 */
package vn.talnora.efsdk.network

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Network {

    private const val REQUEST_HEADER_AUTH_FIELD_NAME = "Authorization"

    private const val TIME_OUT = 10L

    operator fun invoke(baseUrl: String, jwt: String?): Retrofit {
        val okHttpClient = getClient(jwt)

        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()

        return retrofit
    }

    private fun getClient(jwt: String?): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Level NONE makes this interceptor log nothing.
        interceptor.level = HttpLoggingInterceptor.Level.NONE

        val builder =
            OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
        builder.addInterceptor { chain ->
            val original: Request = chain.request()
            val requestBuilder = original.newBuilder()
                .method(original.method(), original.body())
            if ( jwt != null ) {
                // The jwt is sent unchanged as the header value, with no scheme prefix added.
                requestBuilder.addHeader(REQUEST_HEADER_AUTH_FIELD_NAME, jwt)
            }
            val request = requestBuilder.build()
            chain.proceed(request)
        }.addInterceptor(
            interceptor
        )
        return builder.build()
    }

    inline fun <reified T> create(baseUrl: String, jwt: String? = null) :
            T = invoke(baseUrl, jwt).create(T::class.java)
}
