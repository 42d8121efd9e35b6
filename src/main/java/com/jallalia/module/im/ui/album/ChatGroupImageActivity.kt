package com.jallalia.module.im.ui.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.module.im.R

/**
 * A group's photo album (extraId the group): the host of its navigation graph, the album
 * (ChatGroupImageFragment) and the upload of picked photos (ChatGroupImgUploadFragment).
 */
class ChatGroupImageActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_chat_group_image

    override fun initEventAndData() {
        val host = supportFragmentManager.findFragmentById(R.id.group_image_nav_host_fragment) as NavHostFragment
        host.navController.setGraph(R.navigation.chat_group_image_nav,
            ChatGroupImageFragmentArgs(intent.getLongExtra(EXTRA_ID, 0)).toBundle())
    }

    companion object {
        @JvmStatic
        fun go(context: Context, groupId: Long) {
            val intent = Intent(context, ChatGroupImageActivity::class.java).putExtra(EXTRA_ID, groupId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
