/*
 * Keeps the logged-in parent user in memory and in SPHelper storage as JSON, and hands its token
 * to RetrofitClient whenever a user is loaded or set. The other calls wrap ParentsApi requests in
 * KromiseCall and read or write that cached user. Saving a push id while logged in binds it, and
 * logout unbinds it first.
 */
package com.zalnevia.parents.network.manager

import android.text.TextUtils
import com.google.gson.Gson
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.core.utils.EncryptUtils
import com.zalnevia.parents.model.SystemClock
import com.zalnevia.parents.model.User
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi

object UserManager {
    private var loggedIn: Boolean = false

    var user: User? = null
        get() {
            // When no user is in memory, it is restored from storage, cached and its token
            // applied, so the first read after a restart still authenticates requests.
            var u = field
            if (u == null) {
                val obj = SPHelper.getString("login_user")
                var storedUser: User? = null
                if (!TextUtils.isEmpty(obj)) {
                    storedUser = Gson().fromJson(obj, User::class.java)
                }
                u = storedUser
                if (u != null) {
                    field = u
                    RetrofitClient.setToken(u.token)
                }
            }
            return u
        }
        set(user) {
            field = user
            SPHelper.putModel("login_user", user)
            // A cleared user is stored with an empty id string.
            SPHelper.putString("login_user_id", user?.userId ?: "")
            if (user != null) {
                // Setting null leaves the earlier token in RetrofitClient.
                RetrofitClient.setToken(user?.token)
            }
        }

    fun setLogin(isLogin: Boolean) {
        loggedIn = isLogin
    }

    /**
     * This depends only on a user being cached or restorable; the loggedIn flag is not consulted.
     */
    fun isLogin(): Boolean =
        user != null

    /**
     * 当前孩子
     */
    var currentStudentIndex: Int = 0

    fun saveAliCloudId(cloudId: String) {
        SPHelper.putString("ali_cloud_id", cloudId)
        if (isLogin()) {
            bundle()
        }

    }

    fun getAliCloudId(): String {
        return SPHelper.getString("ali_cloud_id")
    }

    fun login(tel: String, code: String): KromiseCall<User> {
        // The code goes out as the MD5 of the phone number and code joined together.
        val encrypted = EncryptUtils.encryptMD5ToString(tel + code)

        return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .login(tel, encrypted, "parents"))
    }

    fun logout(): KromiseCall<Any> {
        // The unbind request starts before the logout request and does not wait for it.
        bundle("unbind")

       return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .logout())
    }

    fun getCode(tel: String, type: String = "login"): KromiseCall<Any> {
        return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .getCode(tel, type))
    }

    fun currentStudent(): User {
        return studentByIndex(currentStudentIndex)
    }

    fun currentStudentId(): String {
        return currentStudent().userId
    }

    /**
     * 按序号获取孩子信息
     */
    fun studentByIndex(index: Int): User {
        // Throws if there is no user or parents, or if the index is out of range.
        return user!!.parents!!.students[index]
    }

    fun updateUSet(): KromiseCall<Any> {
        val set = user!!.set
        return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .set(set.attendance, set.task, set.message))
    }

    fun update(portrait: String, failure: (String) -> Unit) {
        CommonManager.uploadFile(portrait).then {
                // Runs after the upload and sends the returned key; either failure reports its
                // message.
                KromiseCall(RetrofitClient.getApi(ParentsApi::class.java).update(it.key))
                        .then {
                            user!!.portrait = it.portrait
                            updateLocal()
                        }.catch_ { code, message -> failure(message) }
        }.catch_ { code, message -> failure(message) }
    }

    fun updateLocal(){
        // Reassigning runs the setter, so the changed portrait is saved again and the token is
        // reapplied.
        user = user//刷新数据
    }

    fun sign(): KromiseCall<Any> {
        return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .sign())
    }

    fun switchChildren(studentId: String): KromiseCall<User> {
        return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .switchChildren(studentId))
    }

    fun checkToken(): KromiseCall<SystemClock> {
        return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .checkToken())
    }

    fun bundle(bind: String = "bind") {
        val client_id = getAliCloudId()
        // Binding needs a stored push id, but unbinding is sent even with an empty one.
        if (bind == "bind" && client_id == "") return

        // Success and failure are both ignored.
        KromiseCall(RetrofitClient.getApi(ParentsApi::class.java)
                .bindAccount(bind, "alipush", client_id)).then {

        }.catch_ { code, message ->

        }
    }

}
