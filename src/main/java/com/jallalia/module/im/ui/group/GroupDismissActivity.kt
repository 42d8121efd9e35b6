package com.jallalia.module.im.ui.group

import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.im.R

/**
 * Says that the group a QR code names was dismissed.
 */
class GroupDismissActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_group_dismiss

    override fun initEventAndData() {
    }
}
