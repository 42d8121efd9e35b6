/*
 * Shows a friend's name and two encryption options, one per line, in an order set by the launch
 * intent. go packs the friend id and whether the screenshot notice should come first.
 * initEventAndData reads both back. If the friend manager has no info for the id, the name falls
 * back to the numeric id.
 */
package com.jallalia.module.im.ui.friends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.module.im.R

/**
 * A friend's chat settings (extraId the friend), opened from the encryption row on the option the
 * row's button names: burn after reading or the screenshot notice, the asked one shown first.
 */
class FriendInfoActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_friend_info

    override fun initEventAndData() {
        // A missing extra gives id 0, which shows as the text 0 when no friend matches it.
        val friendId = intent.getLongExtra(EXTRA_ID, 0)
        findViewById<TextView>(R.id.tv_name).text =
            IMFriendsManager.getInstance().getFriendInfo(friendId)?.getFriendName() ?: friendId.toString()
        // Burn after reading comes first by default. Example: with extraScreen true the list is
        // reversed, so the screenshot notice shows above burn after reading.
        val options = listOf(R.string.im_encry_burn_after_reading, R.string.im_encry_screenshot_notice)
        findViewById<TextView>(R.id.tv_options).text =
            (if (intent.getBooleanExtra(EXTRA_SCREEN, false)) options.reversed() else options)
                .joinToString("\n") { getString(it) }
    }

    companion object {
        private const val EXTRA_SCREEN = "extraScreen"

        @JvmStatic
        fun go(context: Context, friendId: Long, burnAfterReading: Boolean, screenNotice: Boolean) {
            val intent = Intent(context, FriendInfoActivity::class.java)
                .putExtra(EXTRA_ID, friendId)
                .putExtra(EXTRA_SCREEN, screenNotice)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application context.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
