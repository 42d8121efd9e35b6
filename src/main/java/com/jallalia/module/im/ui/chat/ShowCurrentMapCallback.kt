/*
 * Once the requested permission is granted, the chat screen plays a bottom-in transition; a denial
 * does nothing.
 */
package com.jallalia.module.im.ui.chat

import com.blankj.utilcode.util.PermissionUtils
import com.jallalia.lib.extend.bottomInTransition

class ShowCurrentMapCallback(private val activity: ChatActivity) : PermissionUtils.SimpleCallback {

    override fun onGranted() {
        activity.bottomInTransition()
    }

    override fun onDenied() {
    }

}
