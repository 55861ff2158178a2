/*
 * Wraps a Retrofit call that returns a Response envelope as a chainable promise. then stores the
 * success handler and enqueues the call, while catch_ and finally_ only store handlers, which are
 * read when Retrofit calls back. Each callback runs the success or failure handler, then the final
 * handler.
 */
package com.zalnevia.parents.network

import com.zalnevia.core.network.Kromise
import com.zalnevia.core.utils.isNull
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.model.Response
import retrofit2.Call
import retrofit2.Callback

class KromiseCall<T>(private val call: Call<Response<T>>?) : Callback<Response<T>>, Kromise<T> {

    private var success: ((T) -> Unit)? = null
    private var failure: ((Int, String) -> Unit)? = null
    private var final_: (() -> Unit)? = null

    private val innerSuccess = { t: T ->
        success?.invoke(t)
        final_?.invoke()
    }

    private val innerFailure = { i: Int, s: String ->
        failure?.invoke(i, s)
        final_?.invoke()
    }

    override fun onFailure(call: Call<Response<T>>?, t: Throwable?) {
        // Transport errors report code 1000; a null throwable becomes the text "null" through
        // Kotlin's nullable toString.
        innerFailure(1000, t.toString())
    }

    override fun onResponse(call: Call<Response<T>>?, response: retrofit2.Response<Response<T>>?) {
        if (response!!.isSuccessful) {
            if (response.body().code == "0000") {
                innerSuccess(response.body().data)
            } else {
                val code = response.body().code
                val msg = response.body().msg
                if (code == "0002" || msg == "Token校验失败") {
                    MsgWhat.post(MsgWhat.MSG_LOGOUT)   //token check failed
                }
                // code.toInt() drops leading zeros, so "0002" reports 2; a non-numeric code throws
                // here instead of reaching the handlers.
                innerFailure(code.toInt(), if (response.body().msg.isNull()) "接口数据错误" else response.body().msg)
            }
        } else {
            // HTTP errors pass the status, such as 404, with its reason text.
            innerFailure(response.code(), response.message())
        }
    }

    override fun then(success: (T) -> Unit): Kromise<T> {
        this.success = success
        // With a null call nothing runs and no handler fires; calling then twice enqueues the same
        // Call again, which Retrofit rejects.
        call?.enqueue(this)
        return this
    }

    override fun catch_(failure: (Int, String) -> Unit): Kromise<T> {
        this.failure = failure
        return this
    }

    override fun finally_(f: () -> Unit) {
        this.final_ = f
    }

}
