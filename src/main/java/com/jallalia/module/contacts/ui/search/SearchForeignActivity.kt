/*
 * Sends the search over the socket tagged with a sequence id, and the answer comes back as an
 * EventBus event; only events carrying the current id are handled. The screen registers for events
 * when it sets up its data and unregisters in onDestroy.
 */
package com.jallalia.module.contacts.ui.search

import android.widget.EditText
import android.widget.TextView
import com.jallalia.im.basic.event.EventSearchFriend
import com.jallalia.im.basic.event.EventSearchFriendError
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.websocket.send.CommonSendManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.contacts.R
import com.jallalia.utlis.ToastUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Finds a user by a phone number abroad: the country code and the number are searched together
 * ("+44 7700900123" as "+447700900123"); a user found opens their page.
 */
class SearchForeignActivity : BaseActivity() {

    /**
     * Id of the latest search; an answer or error with any other id belongs to an earlier tap and
     * is dropped.
     */
    private var seq = 0L

    override fun getContentViewId(): Int = R.layout.activity_search_foreign

    override fun initEventAndData() {
        EventBusUtils.register(this)
    }

    override fun initViewClick() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // A leading plus is removed here and added back once when sending, so "+44" and "44"
            // give the same query.
            val code = findViewById<EditText>(R.id.et_code).text.toString().trim().removePrefix("+")
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().replace(" ", "")
            if (code.isEmpty() || phone.isEmpty()) {
                ToastUtil.showShort(R.string.login_input_phone_number_hint)
                return@setOnClickListener
            }
            seq = System.currentTimeMillis()
            CommonSendManager.searchFriend(seq, "+$code$phone")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventSearchFriend) {
        if (event.sequenceId != seq) return
        // A matching answer without a user means no one was found, so only a toast shows.
        val user = event.data ?: return ToastUtil.showShort(R.string.no_search_result)
        AroUtils.goContactActivity(4, user.friendId, user.getFriendName(), user.usericon, getString(R.string.add_friend_way_search), "fri_search", searchBy = user.searchBy)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventSearchFriendError) {
        if (event.seq == seq) ToastUtil.showShort(event.msg)
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        super.onDestroy()
    }
}
