/*
 * Shows a group invitation and lets the user accept it. go serialises the MsgGroupInvite to JSON
 * along with the message's dbId and time. initEventAndData parses the JSON back, finishing if that
 * fails, then looks up the stored message to find the inviter and fills the views. The join button
 * calls groupInviteByInviteeAgree: success opens the group's chat and finishes, while failure
 * re-enables the button and shows the server's message. A request still pending is disposed in
 * onDestroy.
 */
package com.jallalia.module.im.ui.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.bean.MsgGroupInvite
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_TIME
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import io.reactivex.disposables.Disposable

/**
 * An invitation to a group (extraData the MsgGroupInvite as JSON, extraId the invitation
 * message's dbId, extraTime its time): the group, who invited and when, and "join", which accepts
 * it on the server and opens the group's chat.
 */
class GroupInviteDetailActivity : BaseActivity() {

    private var request: Disposable? = null

    override fun getContentViewId() = R.layout.activity_group_invite_detail

    override fun initEventAndData() {
        // Any parse exception becomes null, and Gson itself returns null for a null string, so
        // both a bad and a missing extra close the screen.
        val invite = try {
            JsonUtils.defaultGson.fromJson(intent.getStringExtra(EXTRA_DATA), MsgGroupInvite::class.java)
        } catch (e: Exception) {
            null
        }
        if (invite == null) {
            finish()
            return
        }
        val message = IMManagerExt.getInstance().messageManager.getMessage(intent.getLongExtra(EXTRA_ID, 0))
        // The inviter is the stored message's sender. Without that message the id is 0, and 0 is
        // what the join request then sends as the inviter.
        val inviterId = message?.contactId ?: 0L
        val inviter = IMFriendsManager.getInstance().getFriendInfo(inviterId)?.getFriendName() ?: inviterId.toString()
        // avatar may hold several comma-separated URLs, and only the first is loaded. Example:
        // "a,b" loads a; an empty avatar gives "" because split always returns at least one
        // element.
        ImageLoader.loadAvatar(invite.avatar.split(",").firstOrNull(), findViewById<ImageView>(R.id.iv_group_avatar))
        findViewById<TextView>(R.id.tv_group_name).text = invite.group_name
        findViewById<TextView>(R.id.tv_inviter).text = getString(R.string.screens_invited_by, inviter)
        findViewById<TextView>(R.id.tv_time).text = TimeUtils.millis2String(intent.getLongExtra(EXTRA_TIME, 0))
        val join = findViewById<Button>(R.id.btn_join)
        join.setOnClickListener {
            // Disabled during the request to block a second join call; only the failure path
            // enables it again, because success finishes the screen.
            join.isEnabled = false
            // The Disposable is kept so onDestroy can cancel a request still running when the
            // screen closes.
            request = IMApi.getInstance().groupInviteByInviteeAgree(invite.group_id, inviterId)
                .subscribeBase({ _, msg, _ ->
                    join.isEnabled = true
                    ToastUtil.showShort(msg)
                }) {
                    // ChatActivity receives the group id and the Group conversation type as the
                    // chat to open.
                    startActivity(Intent(this, ChatActivity::class.java).apply {
                        setExtraId(invite.group_id)
                        setExtraType(IMConversationType.Group)
                    })
                    finish()
                }
        }
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun go(context: Context, invite: MsgGroupInvite, dbId: Long, createTime: Long) {
            val intent = Intent(context, GroupInviteDetailActivity::class.java)
                .putExtra(EXTRA_DATA, JsonUtils.getJsonStr(invite))
                .putExtra(EXTRA_ID, dbId)
                .putExtra(EXTRA_TIME, createTime)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
