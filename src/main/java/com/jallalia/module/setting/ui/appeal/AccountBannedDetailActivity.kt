package com.jallalia.module.setting.ui.appeal

import android.app.Activity
import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R
import org.jetbrains.anko.startActivity

/**
 * The ban of an account: which ban (extraId) and whether it keeps the user from signing in
 * (extraStatus).
 */
class AccountBannedDetailActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_account_banned_detail

    override fun initEventAndData() {
        val id = intent.getLongExtra("extraId", 0)
        findViewById<TextView>(R.id.tv_content).text = getString(R.string.setting_account_banned_detail, id.toString())
    }

    companion object {
        @JvmStatic
        fun go(activity: Activity, id: Long, isLogin: Boolean) {
            activity.startActivity<AccountBannedDetailActivity>("extraId" to id, "extraStatus" to isLogin)
        }
    }
}
