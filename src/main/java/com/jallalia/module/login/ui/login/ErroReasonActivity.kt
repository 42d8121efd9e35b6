package com.jallalia.module.login.ui.login

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R

/**
 * Why an SMS code may not arrive.
 */
class ErroReasonActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_erro_reason

    override fun initEventAndData() {
    }
}
