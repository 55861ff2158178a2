package com.zalnevia.parents.app

import android.app.Application
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.app.data.DaoHelper
import com.zalnevia.parents.network.manager.UserManager

class ParentsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SPHelper.init(this)
        // The server address is the setting parents.server, e.g. http://127.0.0.1:8080/ .
        RetrofitClient.init(System.getProperty("parents.server") ?: "http://203.0.113.10/")
        DaoHelper.init(this)
        // A user stored by an earlier login keeps his token for every request.
        RetrofitClient.setToken(UserManager.user?.token)
    }
}
