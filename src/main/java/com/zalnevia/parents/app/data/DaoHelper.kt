package com.zalnevia.parents.app.data

import android.content.Context
import com.zalnevia.parents.db.DaoMaster
import com.zalnevia.parents.db.DaoSession

/**
 * Holds the one greenDAO session over the app's database; init runs once, from the Application class.
 */
object DaoHelper {

    private const val DB_NAME = "parents.db"

    private lateinit var session: DaoSession

    fun init(context: Context) {
        val db = DaoMaster.DevOpenHelper(context, DB_NAME).writableDb
        session = DaoMaster(db).newSession()
    }

    fun getSession(): DaoSession = session
}
