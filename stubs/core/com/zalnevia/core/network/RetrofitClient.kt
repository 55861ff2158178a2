// Stand-in for the maker's core library (com.zalnevia.core): RetrofitClient, the one Retrofit of the app.
package com.zalnevia.core.network

import android.os.Handler
import android.os.Looper
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit (Gson answers, OkHttp) aimed at the server given to [init]. Every request carries the header
 * `token` once [setToken] gave one; callbacks of enqueued calls run on the main thread. Enqueued calls run one at a
 * time in the order sent, so a call sent before another reaches the server first (the unbind before the logout).
 */
object RetrofitClient {

    @Volatile
    private var token: String? = null

    private var retrofit: Retrofit? = null

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dispatcher(Dispatcher().apply { maxRequests = 1 })
            .addInterceptor { chain ->
                val t = token
                val request = chain.request()
                chain.proceed(if (t.isNullOrEmpty()) request else request.newBuilder().header("token", t).build())
            }
            .build()
    }

    fun init(baseUrl: String) {
        val main = Handler(Looper.getMainLooper())
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { main.post(it) }
            .build()
    }

    fun setToken(token: String?) {
        this.token = token
    }

    fun <T> getApi(cls: Class<T>): T =
        (retrofit ?: throw IllegalStateException("RetrofitClient.init(baseUrl) was not called")).create(cls)
}
