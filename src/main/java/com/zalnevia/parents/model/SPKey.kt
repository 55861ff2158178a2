/*
 * Gathers the SharedPreferences key names as constants so each stored setting is named in one
 * place.
 */
package com.zalnevia.parents.model

/**
 *@功能：SharedPreferences键
 */
object SPKey {
    const val GUIDE_VERSION = "guide_version"
    /** 当前登录用户  */
    const val LOGIN_USER = "login_user"
    /** 最后一次登录的手机号  */
    const val LAST_LOGIN_PHONE = "last_login_phone"
    /** 登录用户ID  */
    const val LOGIN_USER_ID = "login_user_id"
    /** 文件存储位置  */
    const val SAVED_PATH = "save_path"
    /** 是否首次登录  */
    const val IS_FIRST_LOGIN = "is_first_login"

    /**
     * These three keys have no description; for CLOUD_ID the stored key text differs from the
     * constant name.
     */
    const val HAS_NEW_VERSION = "has_new_version"
    const val UPDATE_URL = "update_url"
    const val CLOUD_ID = "ali_cloud_id"
}
