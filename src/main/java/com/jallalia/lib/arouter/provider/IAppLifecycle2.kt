package com.jallalia.lib.arouter.provider

import android.app.Application
import android.content.Context

/**
 * A module's hooks into the app's life: start, privacy consent, IM connection, account and screen lock.
 * A module overrides the hooks it needs; the others do nothing.
 */
interface IAppLifecycle2 {

    fun attachBaseContext(base: Context) {}

    fun onCreate(app: Application) {}

    fun init(context: Context) {}

    fun onAgreePolicy(app: Application) {}

    fun onIMSocketConnectSuss() {}

    fun onAccountLogin(userId: Long) {}

    fun onAccountOutLogin() {}

    fun onScreenPwdChange(isLock: Boolean) {}
}
