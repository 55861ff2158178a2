/*
 * Checks how KromiseCall turns answers into one of three outcomes, using the outcome helper to run
 * each call to its finally_. A success reaches then with its data. A failure reaches catch_ as a
 * code and message pair. The stale-token failure also posts an EventBus message. The Bus
 * subscriber records the what of every posted Message, so the test can assert which calls posted
 * one. Bus stays registered for the whole test and is unregistered in finally, even when an
 * assertion fails.
 */
package com.zalnevia.parents.network

import android.os.Message
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class KromiseCallTest : AppTestBase() {

    /**
     * Holds Message.what values in arrival order; an empty list means nothing was posted.
     */
    class Bus {
        val what = ArrayList<Int>()

        @Subscribe
        fun on(msg: Message) {
            what.add(msg.what)
        }
    }

    /** Runs [call] and returns its data, or the failure's code and message; finally_ must follow either. */
    private fun <T> outcome(call: Call<Response<T>>): Any? {
        var result: Any? = null
        var done = false
        // catch_ stores a Pair, so failures are compared as code to message, while a success
        // stores the raw data.
        KromiseCall(call).then { result = it }.catch_ { code, msg -> result = code to msg }.finally_ { done = true }
        idleUntil { done }
        return result
    }

    // 0000 gives the data, another code its message, 0002 also posts the logout message, no answer is 1000.
    @Test
    fun codesLeadToDataFailureOrLogout() {
        val bus = Bus().also { EventBus.getDefault().register(it) }
        try {
            val api = RetrofitClient.getApi(ParentsApi::class.java)
            assertNotNull(outcome(api.getCode(PHONE, "login")))
            assertTrue(server.lastCaptcha(PHONE) != null)
            assertEquals(1002 to "手机号格式不正确", outcome(api.getCode("123", "login")))
            // A format failure must not post anything to the bus.
            assertEquals(listOf<Int>(), bus.what)
            // A token the server rejects makes the next call fail with the token error and post
            // message 1.
            RetrofitClient.setToken("stale")
            assertEquals(2 to "Token校验失败", outcome(api.checkToken()))
            assertEquals(listOf(1), bus.what)
            // Nothing listens on port 1 of localhost, so the call fails before any server code
            // exists.
            val dead = Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create())
                    .build().create(ParentsApi::class.java)
            assertEquals(1000, (outcome(dead.checkToken()) as Pair<*, *>).first)
        } finally {
            EventBus.getDefault().unregister(bus)
        }
    }
}
