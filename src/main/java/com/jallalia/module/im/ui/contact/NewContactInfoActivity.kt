package com.jallalia.module.im.ui.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.widgets.GreetAddFriendDialog
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.extend.EXTRA_TYPE
import com.jallalia.lib.extend.EXTRA_URL
import com.jallalia.lib.extend.EXTRA_VALUE
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.websocket.send.FriendsManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.utlis.ToastUtil

/**
 * A person's card, opened from a chat, a shared card, a group or a friend request: avatar, name,
 * account id and how they came here (extraValue). A friend gets "send message", which opens the
 * chat with them; a user found (type 4) who is not a friend gets "add", which asks them with a
 * greeting, the way they were found and the page's source.
 */
class NewContactInfoActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_new_contact_info

    override fun initEventAndData() {
        val friendId = intent.getLongExtra(EXTRA_ID, 0)
        val friend = IMFriendsManager.getInstance().getFriendInfo(friendId)
        val name = friend?.getFriendName() ?: intent.getStringExtra(KEY_NAME)
        ImageLoader.loadAvatar(intent.getStringExtra(EXTRA_URL), findViewById<ImageView>(R.id.iv_avatar))
        findViewById<TextView>(R.id.tv_name).text = name
        findViewById<TextView>(R.id.tv_account).text = getString(R.string.screens_account_id, friendId.toString())
        findViewById<TextView>(R.id.tv_way).text = intent.getStringExtra(EXTRA_VALUE)
        val send = findViewById<Button>(R.id.btn_send_msg)
        if (friend == null) {
            send.gone()
        } else {
            send.visible()
            send.setOnClickListener {
                startActivity(Intent(this, ChatActivity::class.java).apply {
                    setExtraId(friendId)
                    setExtraType(IMConversationType.Single)
                })
                finish()
            }
        }
        if (intent.getIntExtra(EXTRA_TYPE, 0) == 4 && friend?.relation != true) {
            val add = findViewById<Button>(R.id.btn_add_friend)
            add.visible()
            add.setOnClickListener {
                if (ProhibitionUtils.prohibition) return@setOnClickListener
                GreetAddFriendDialog().setOnConfirm { greet ->
                    FriendsManager(friendId, null, 10, intent.getStringExtra(EXTRA_VALUE), null, intent.getStringExtra("requestType"), greet)
                        .setIMDataCallBack(object : IMDataCallBack<Int> {
                            override fun onSuccess(obj: Int) {
                                ToastUtil.showShort(R.string.im_send_add_friend_request_succ)
                            }

                            override fun onError(errCode: Int, errMsg: String) {
                                ToastUtil.showShort(errMsg)
                            }
                        }).sendFriendsApply(this)
                }.show(this)
            }
        }
    }

    companion object {
        private const val KEY_NAME = "name"

        /**
         * Opens the card of friendId (name and icon as the caller knows them, way how they came
         * here). The rest tells where it was opened from: type (1 a friend request, 3 a single
         * chat, 4 elsewhere), groupId, requestType (the add-friend source, e.g. "fri_group"),
         * _isAdd, _operateMsg, _isOperate, _areaCode, source, isGroupAdd and daysCheck (the
         * request is older than three days).
         */
        @JvmStatic
        fun go(
            context: Context, type: Int, friendId: Long, name: String?, icon: String?, way: String?,
            groupId: Long? = null, requestType: String? = null, _isAdd: Boolean? = false,
            _operateMsg: String? = null, _isOperate: Boolean? = false, _areaCode: String? = null,
            source: String? = null, isGroupAdd: Boolean = false, daysCheck: Boolean? = null
        ) {
            val intent = Intent(context, NewContactInfoActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ID, friendId)
                .putExtra(KEY_NAME, name)
                .putExtra(EXTRA_URL, icon)
                .putExtra(EXTRA_VALUE, way)
                .putExtra("groupId", groupId)
                .putExtra("requestType", requestType)
                .putExtra("isAdd", _isAdd)
                .putExtra("operateMsg", _operateMsg)
                .putExtra("isOperate", _isOperate)
                .putExtra("areaCode", _areaCode)
                .putExtra("source", source)
                .putExtra("isGroupAdd", isGroupAdd)
                .putExtra("daysCheck", daysCheck)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
