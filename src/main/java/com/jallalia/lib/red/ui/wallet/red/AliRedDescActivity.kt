/*
 * Shows a description screen whose body text comes from the remark of the Alipay red packet config
 * fetched by AppConfigSwitchManager; go() starts it without needing a caller context.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.red.R
import com.jallalia.module.login.utils.AppConfigSwitchManager

class AliRedDescActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_ali_red_desc
    }

    override fun initEventAndData() {
        AppConfigSwitchManager.getAliPayRedConfig() {
            // The text is set inside mLaunch(mMain) so the view update runs on the main dispatcher
            // whatever thread delivers the config.
            mLaunch(mMain) {
                findViewById<TextView>(R.id.tv_content).text = it.remark.extra
            }
        }
    }

    companion object {
        fun go() {
            ActivityUtils.startActivity(AliRedDescActivity::class.java)
        }
    }
}
