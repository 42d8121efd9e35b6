package com.jallalia.entry.ui

import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.provider.IIMOutLogin

/**
 * On sign-out only the login screen stays.
 */
object IMOutLogin : IIMOutLogin {
    override fun finishOtherActivity() {
        AppManager.getInstance().finishOthersActivitys(LoginActivity::class.java)
    }
}
