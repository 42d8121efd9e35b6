/*
 * Renders the shared parts of one chat message row for a list adapter. A subclass supplies
 * showMessage and getSummary, and the base class wraps an IMBeanMessage. show() binds the time
 * label, avatar, sender name, group role tag and, for own messages, the send-status widgets. It
 * then empties the bubble and tip containers and hands the bubble to showMessage. Sender details
 * are cached in the private friend field, filled lazily by the friendInfo getter or by the async
 * group lookup. Self-destruct countdowns need initTimerClear to create mTimerClear first; until
 * then startTimerDown, showTimerDown, hideTimerDown and the status timers do nothing. setHasTime
 * should run before show so the time label is decided.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.StringUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.utils.ChatBubbleUtils
import com.jallalia.lib.utlis.CusAvatarView
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.chat.ChatRenewSend
import com.jallalia.module.im.ui.chat.utils.timerclear.ChatDestroyTimerClear
import com.jallalia.module.im.ui.chat.utils.timerclear.OnTimerClearListener
import com.jallalia.module.im.ui.group.GroupMsgReadUsersActivity
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.textColor

/**
 * Holds one message plus per-row view state. Subclasses draw the bubble content in showMessage and
 * provide the list summary text.
 */
abstract class BaseMessage {
    var multSel = false

    /**
     * When true, the time label is shown even if setHasTime decided to hide it.
     */
    var isLatest: Boolean = false

    @JvmField
    var message: IMBeanMessage? = null

    fun getMessage(): IMBeanMessage? = message

    fun setMessage(message: IMBeanMessage?) {
        this.message = message
    }

    var refreshTime: Long = 0

    companion object {
        /**
         * Snapshot of the privilege flag, taken when the companion is first initialized and shared
         * by every row. Only refreshPrivilegeStatus updates it, and showStatus gates the
         * read-status icons on it.
         */
        var isPrivilege = UserInfoUtils.getInstance().isPrivilege

        fun getGlobalPrivilege(): Boolean {
            // While the top activity is ChatActivity the cached snapshot is returned; elsewhere
            // the current value is read from UserInfoUtils.
            return if (ActivityUtils.getTopActivity() is ChatActivity) isPrivilege else UserInfoUtils.getInstance().isPrivilege
        }

        fun isPrivilegeAndInChat(): Boolean {
            return isPrivilege && ActivityUtils.getTopActivity() is ChatActivity
        }

        /**
         * 判断是否需要刷新特权状态
         */
        fun refreshPrivilegeStatus(): Boolean {
            // Adopts the live value only when it differs. Example: snapshot false, live true sets
            // the snapshot to true and returns true; a second call then returns false.
            if (isPrivilege != UserInfoUtils.getInstance().isPrivilege) {
                isPrivilege = UserInfoUtils.getInstance().isPrivilege
                return true
            }
            return false
        }
    }

    /**
     * Reads 0 without a message; the setter is ignored in that case instead of failing.
     */
    var dbId: Long
        get() = message?.dbId ?: 0
        set(id) {
            message?.apply {
                dbId = id
            }
        }

    var serverId: Long
        get() = message?.serverId ?: 0
        set(id) {
            message?.apply {
                serverId = id
            }
        }

    var isBreath = false

    private var audioStatusField:Int = 0
    var audioStatus:Int
        get() = audioStatusField
        set(value){audioStatusField = value}

    /**
     * 0 means the default bubble, for which setBubbleTextColor uses the fixed color_252527 instead
     * of the bubble's text color.
     */
    val bubbleId: Int
        get() = message?.bubbleId ?: 0

    fun setBubbleTextColor(text: TextView) {
        text.textColor = if (bubbleId == 0) {
            color(R.color.color_252527)
        } else {
            ChatBubbleUtils.getChatTextColor(bubbleId)
        }
    }

    /**
     * 统一处理显示
     *
     * @param viewHolder ViewHolder
     */
    fun show(viewHolder: ViewHolder) {
        // getBubbleView binds the header and status first. clearView then empties the bubble
        // before the subclass draws into it. A layout without rl_msg stops here, so showMessage is
        // not called.
        val bubbleView = getBubbleView(viewHolder)
        clearView(viewHolder)
        if (bubbleView == null) return
        val context = bubbleView.context
        showMessage(bubbleView, context, viewHolder)
    }

    /**
     * 相同时间不显示时间
     * 是否显示时间
     */
    private var hasTime = true

    /**
     * Returns the rl_msg container and, as a side effect, binds the header for the current
     * message. With a null message only the lookup of rl_msg happens.
     */
    private fun getBubbleView(viewHolder: ViewHolder): RelativeLayout? {
        message?.let { message ->
            viewHolder.setVisible(R.id.tv_time, hasTime || isLatest)
            // A missing createTime is formatted as 0.
            viewHolder.setText(R.id.tv_time, TimeUtils.getNewChatTime(message.createTime ?: 0, true))
            val avatarView = viewHolder.getView<CusAvatarView>(R.id.head)
            avatarView?.let {
                // Own messages take avatar and pendant from the logged-in user's info and hide the
                // pb_pro progress bar.
                if (message.isSelf) {
                    //设置自己的头像
                    loadAvatar(
                        UserInfoUtils.getInstance().userInfo?.userIcon,
                        UserInfoUtils.getInstance().userInfo?.vipPendantId,
                        it
                    )
                    viewHolder.getView<QMUIProgressBar>(R.id.pb_pro)?.gone()
                } else {
                    // Name and manager tag are hidden first so a recycled row does not keep them;
                    // only the group branch shows the name again.
                    viewHolder.setVisible(R.id.tv_name, false)
                    viewHolder.setVisible(R.id.tv_manage_tag, false)
                    when (type) {
                        IMConversationType.Group -> {
                            viewHolder.setVisible(R.id.tv_name, true)
                            // Lookup order: cached friendInfo, then the group member cache, then
                            // the asynchronous remark lookup.
                            var mapFriend = friendInfo
                            if (mapFriend == null) {
                                mapFriend = IMGroupManager.getInstance()
                                    .getGroupMemberInfo(chatId, message.contactId)
                                if (mapFriend == null) {
                                    // The async result is dropped when the row was recycled
                                    // meanwhile for another message.
                                    viewHolder.itemView.setTag(R.id.tv_name, message)
                                    // Runs on the main dispatcher; await suspends until the remark
                                    // lookup completes, and a null result leaves the name and
                                    // avatar untouched.
                                    mLaunchJob(mMain) {
                                        IMGroupManager.getInstance()
                                            .getGroupMemberRemark2(chatId, message.contactId)
                                            .await()?.let { friend ->
                                                if (viewHolder.itemView.getTag(R.id.tv_name) !== message) return@let
                                                refreshGroupMemberLabel(viewHolder, message.chatId, friend)
                                                // Caching the member makes later binds of this
                                                // message take the first-branch path without any
                                                // lookup.
                                                setFriendInfo(friend)
                                                viewHolder.setText(R.id.tv_name, friend.friendOrGroupName)
                                                loadAvatar(friend.avatar, friend.vipPendantId, it)
                                            }
                                    }
                                } else {
                                    refreshGroupMemberLabel(viewHolder, message.chatId, mapFriend)
                                    setFriendInfo(mapFriend)
                                    viewHolder.setText(R.id.tv_name, mapFriend.friendOrGroupName)
                                    loadAvatar(mapFriend.avatar, mapFriend.vipPendantId, it)
                                }
                            } else {
                                refreshGroupMemberLabel(viewHolder, message.chatId, mapFriend)
                                viewHolder.setText(R.id.tv_name, mapFriend.friendOrGroupName)
                                loadAvatar(mapFriend.avatar, mapFriend.vipPendantId, it)
                            }
                        }
                        IMConversationType.CustomerSev -> {
                            val mapFriend: IMBeanFriend? = friendInfo
                            if (mapFriend == null) {
                                var sevFriend: IMBeanFriend? = null
                                // Looks up the service agent by contactId. If none is found,
                                // friendInfo is set to null, so the lookup repeats on the next
                                // bind. The name stays hidden in this branch because of the
                                // earlier setVisible(false).
                                IMManagerExt.getInstance().customerSevManager.getSevMan(this.message!!.contactId)
                                    ?.let {
                                        loadAvatar(it.icon, 0, avatarView)
                                        Mloger.e("--------------------2" + it.name)
                                        sevFriend = IMBeanFriend().apply {
                                            usericon = it.icon
                                            nickname = it.name
                                        }
                                    }
                                setFriendInfo(sevFriend)
                            } else {
                                mapFriend.nickname = ""
                                loadAvatar(mapFriend.avatar, 0, avatarView)
                                Mloger.e("--------------------1" + mapFriend.nickname)
                                viewHolder.setVisible(R.id.tv_name, !TextUtils.isEmpty(mapFriend.nickname))
                                viewHolder.setText(R.id.tv_name, mapFriend.nickname)
                            }
                        }
                        else -> {
                            // For Single and any other type only the avatar is set; the friendInfo
                            // getter resolves Single contacts through IMFriendsManager, and a null
                            // result leaves the avatar as it was.
                            val mapFriend = friendInfo
                            mapFriend?.run {
                                loadAvatar(avatar, vipPendantId, avatarView)
                            }
                        }
                    }
                }
            }
            // Status widgets exist only for own messages. Long text uses the separate rl_long_text
            // panel handled by showLongTextStatus.
            if (message.isSelf) {
                if (MessageTextManager.getInstance().checkMsgTextIsLength(this.message)) showLongTextStatus(viewHolder) else showStatus(
                    viewHolder
                )
            }
        }
        return viewHolder.getView<RelativeLayout>(R.id.rl_msg)
    }

    /**
     * Runs on the main dispatcher with both lookups moved to IO, and hides the tag before any
     * lookup. The group owner gets the green owner tag. Otherwise the manager id list, treated as
     * empty when null, is searched for the friend's id as a string, because the ids are stored as
     * strings. A member who is neither keeps the tag hidden.
     */
    private fun refreshGroupMemberLabel(viewHolder: ViewHolder, chatId: Long, friend: IMBeanFriend) {
        mLaunchJob(mMain) {
            viewHolder.setVisible(R.id.tv_manage_tag, false)
            val owner = withContext(Dispatchers.IO) {
                IMGroupManager.getInstance().getGroupOwner(chatId)
            }
            Mloger.d("refreshGroupMemberLabel chatId: $chatId friendId：${friend.friendId} ${owner?.nickname} ${owner?.friendId}")
            if (owner?.friendId == friend.friendId) {
                viewHolder.setVisible(R.id.tv_manage_tag, true)
                viewHolder.setText(R.id.tv_manage_tag, StringUtils.getString(R.string.im_group_owner))
                viewHolder.setBackgroundRes(R.id.tv_manage_tag, R.drawable.rect_green_4dp)
            } else {
                val manageIds =
                    withContext(Dispatchers.IO) { IMGroupManager.getInstance().getManagerIds(chatId) ?: emptyList() }
                Mloger.d("refreshGroupMemberLabel manageIds: $manageIds")
                if (manageIds.contains(friend.friendId.toString())) {
                    viewHolder.setVisible(R.id.tv_manage_tag, true)
                    viewHolder.setText(R.id.tv_manage_tag, StringUtils.getString(R.string.im_manager))
                    viewHolder.setBackgroundRes(R.id.tv_manage_tag, R.drawable.rect_77c8a7_round4)
                }
            }
        }
    }

    /**
     * Container for system-info views attached to the message; it may be absent from the layout,
     * hence nullable.
     */
    fun getTipView(viewHolder: ViewHolder): FrameLayout? {
        return viewHolder.getView(R.id.fl_tip)
    }

    /**
     * 显示消息内容
     *
     */
    abstract fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder)

    private fun loadAvatar(url: String?, pendantId: Int?, view: CusAvatarView) {
        view.loadAvatarUrl(url)
        view.loadPendant(pendantId)
    }

    /**
     * 判断是否需要定时清理
     *
     * @return true 需要
     */
    val isTimerClear: Boolean
        get() = message?.destroy != 0

    /**
     * Created lazily by initTimerClear and reused across binds. While it is null, every timer call
     * below is a no-op.
     */
    private var mTimerClear: ChatDestroyTimerClear? = null

    /**
     * 初始化定时清理
     *
     * @param viewHolder ViewHolder
     */
    protected open fun initTimerClear(viewHolder: ViewHolder) {
        // Equivalent to !isTimerClear. The countdown label is hidden and any existing mTimerClear
        // is left as it is.
        if (true != isTimerClear) {
            viewHolder.getView<View>(R.id.tv_timer_clear_info).gone()
            return
        }
        if (mTimerClear == null) mTimerClear = ChatDestroyTimerClear()
        //判断是否需要显示
        mTimerClear?.apply {
            // The listener is replaced on every bind so its callbacks use the current viewHolder
            // and reach the overridable hooks below.
            setMsgViewListener(object : OnTimerClearListener {
                override fun isMsgViewDefaultBg(): Boolean {
                    return onClearTimerViewBg(viewHolder)
                }

                override fun isStartTimerDown(): Boolean {
                    return onStartClearTimerDown(viewHolder)
                }
            })
        }
        // Whisper messages get the listener but are never initialised, so the timer's per-message
        // setup is skipped for them.
        if (message?.contentType != IMElemType.Whisper) {
            mTimerClear?.init(viewHolder, message)
        }
    }

    /**
     * 是否需要背景色
     *
     * @return true 需要 false 不需要
     */
    open fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        // Default asks for the background; subclasses override per message kind.
        return true
    }

    /**
     * 是否需要计时
     */
    open fun onStartClearTimerDown(viewHolder: ViewHolder): Boolean {
        // By default the countdown may only run once the message was sent successfully.
        return message?.sendStatus == SendStatus.sendSuss
    }

    /**
     * 开始计时
     */
    fun startTimerDown() {
        // Same condition as isTimerClear, so a null message still reaches the timer. Read marking
        // happens independently and only while the chat screen is open.
        if (message == null || message?.destroy != 0) {
            mTimerClear?.run { startTimer() }
        }
        if(ChatInfoUtils.isChatActivity() && isReadStatusMark()){
            markReadStatus()
        }
    }

    /**
     * 是否标记已读状态
     */
    open fun isReadStatusMark():Boolean{
        // Subclasses return false to keep startTimerDown from marking the message read.
        return true;
    }

    protected fun markReadStatus(){
        ChatMsgReadMarkManager.getInstance().markMsgReadStatus(message)
    }

    /**
     * 显示计时
     */
    fun showTimerDown() {
        mTimerClear?.run { showTimeClear() }
    }

    /**
     * 隐藏计时
     */
    fun hideTimerDown() {
        mTimerClear?.run { hideTimeClear() }
    }

    /**
     * 更新消息的查看时间并开始计时
     */
    open fun startUpDateTimeDown() {
        // Runs on the default dispatcher and acts only on the first view of a clear-time message
        // that was sent successfully. Example: lookTime 0 and sendSuss stamps the current server
        // time into memory and the database, then starts the countdown on the main thread. A later
        // call sees lookTime nonzero and does nothing, so the countdown start is not repeated.
        mLaunch(mDefault) {
            message?.let {
                if (it.isClearTime() && it.lookTime == 0L) {
                    if (message?.sendStatus == SendStatus.sendSuss) {
                        val serverTime = TimeUtils.getServerMillis()
                        it.lookTime = serverTime
                        IMManagerExt.getInstance().messageManager.updateMessageInfo(
                            it.dbId,
                            lookTime = serverTime
                        )
                        launch(mMain) {
                            startTimerDown()
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the read icon, then picks which of iv_error, tv_resend and pb_send is visible from
     * sendStatus. It returns early for layouts without iv_error. Statuses not listed leave the
     * widgets as they were.
     */
    fun showStatus(viewHolder: ViewHolder) {
        val ivRead = viewHolder.getView<ImageView>(R.id.iv_read_status)
        // Drops the click handler from a previous bind, since only the group branch sets one
        // again.
        ivRead?.setOnClickListener(null)
        if (message?.contentType != IMElemType.System) {
            viewHolder.setVisible(R.id.iv_read_status, false)
        }

        Mloger.d("[serverId]${message?.serverId} [msg]${message?.msg}")
        message?.let { message ->
            if (viewHolder.getView<View>(R.id.iv_error) == null) return
            when (message.sendStatus) {
                SendStatus.sendUpLoadIng, SendStatus.sendCompression -> {
                    viewHolder.setVisible(R.id.iv_error, false)
                    viewHolder.setVisible(R.id.tv_resend, false)
                    viewHolder.setVisible(R.id.pb_send, false)
                }
                SendStatus.sendIng, SendStatus.sendReIng -> {
                    //语音消息显示进度
                    if (this.message?.contentType == IMElemType.VoiceNew) {
                        viewHolder.setVisible(R.id.iv_error, false)
                        viewHolder.setVisible(R.id.tv_resend, false)
                        viewHolder.setVisible(R.id.pb_send, true)
                        return
                    }

                    val systemTime = TimeUtils.getServerMillis()
                    // Example: created at 1000 ms, now 1150 ms: 150 < 200 while connected, so
                    // everything is hidden and a check runs 200 ms later. If now were 1300 ms, the
                    // spinner shows immediately.
                    if ((systemTime - (this.message?.createTime ?: 0) < 200) && IMManager.getInstance().isConnect()) {
                        //200毫秒内且IM已连接，先隐藏进度，200毫秒后仍在发送再显示
                        viewHolder.setVisible(R.id.iv_error, false)
                        viewHolder.setVisible(R.id.tv_resend, false)
                        viewHolder.setVisible(R.id.pb_send, false)
                        val pbSend = viewHolder.getView<ProgressBar>(R.id.pb_send)
                        // The delayed check reads the message's status when it runs. Only sendIng,
                        // not sendReIng, brings the spinner up then.
                        pbSend.postDelayed({
                            if (this.message?.sendStatus == SendStatus.sendIng) {
                                viewHolder.setVisible(R.id.iv_error, false)
                                viewHolder.setVisible(R.id.tv_resend, false)
                                viewHolder.setVisible(R.id.pb_send, true)
                            }
                        }, 200)
                    } else {
                        Mloger.e("--------------------不延迟")
                        //Socket连接失败 和 200毫秒内没结果直接显示进度
                        viewHolder.setVisible(R.id.iv_error, false)
                        viewHolder.setVisible(R.id.tv_resend, false)
                        viewHolder.setVisible(R.id.pb_send, true)
                    }
                }
                // Sensitive-content failures show only the error icon, with no resend option.
                SendStatus.sendSensitiveFail -> {
                    viewHolder.setVisible(R.id.iv_error, true)
                    viewHolder.setVisible(R.id.tv_resend, false)
                    viewHolder.setVisible(R.id.pb_send, false)
                }
                SendStatus.sendFailData, SendStatus.sendFail -> {
                    viewHolder.setVisible(R.id.iv_error, false)
                    viewHolder.setVisible(R.id.tv_resend, true)
                    viewHolder.setVisible(R.id.pb_send, false)

                    // 显示重发内容
                    RxView.clicks(viewHolder.getView<View>(R.id.tv_resend)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                        ConfirmCancelDialog().setTitle(Utils.getContext().getString(R.string.im_resend_msg_hint))
                            .setConfirm(Utils.getContext().getString(R.string.im_send))
                            .setConfirmListener {
                                EventBusUtils.post(ChatRenewSend(this@BaseMessage.message!!))
                            }.show(viewHolder.convertView.context)
                    }
                }
                SendStatus.sendSuss -> {
                    viewHolder.setVisible(R.id.iv_error, false)
                    viewHolder.setVisible(R.id.tv_resend, false)
                    viewHolder.setVisible(R.id.pb_send, false)
                    if (message.contentType != IMElemType.System) {
                        when (message.type) {
                            IMConversationType.Single -> {
                                // 单聊需要显示已读状态
                                viewHolder.setVisible(R.id.iv_read_status, isPrivilege && ChatMsgReadMarkManager.isShowReadIcon(
                                        this.message
                                    )
                                )
                                viewHolder.setImageResource(
                                    R.id.iv_read_status,
                                    if (message.msgReadStatusMark.toBoolean()) R.drawable.icon_message_status_send_success else R.drawable.icon_message_read_status_pre
                                )
                            }
                            IMConversationType.Group -> {
                                // 群聊需要显示已读状态
                                val showGroupReadStatus = ChatMsgReadMarkManager.isShowGroupReadStatus(this.message)
                                Mloger.d("[showGroupReadStatus]$showGroupReadStatus [serverId]${message.serverId} [msg]${message.msg}")
                                viewHolder.setVisible(R.id.iv_read_status, isPrivilege && showGroupReadStatus)
                                viewHolder.setImageResource(
                                    R.id.iv_read_status,
                                    if (message.isGroupMsgBeenRead()) R.drawable.icon_message_read_status_pre else R.drawable.icon_message_status_send_success
                                )
                                // The touch area is widened by 8 dp on every side. A tap opens the
                                // list of members who read this message, keyed by chatId and
                                // serverId.
                                viewHolder.getView<ImageView>(R.id.iv_read_status)?.let {
                                    ClickUtils.expandClickArea(it, dpx(8), dpx(8), dpx(8), dpx(8))
                                    it.setOnDebouncedClickListener {
                                        GroupMsgReadUsersActivity.go(message.chatId, message.serverId)
                                    }
                                }
                            }
                            else -> {
                                viewHolder.setVisible(R.id.iv_read_status, false)
                            }
                        }
                    }

                    // 计时器
                    mTimerClear?.startTimer()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Long-text variant that puts failure and resend state into the rl_long_text panel. It always
     * hides tv_resend. Requires a message with a non-null sendStatus, otherwise the !! throws.
     */
    private fun showLongTextStatus(viewHolder: ViewHolder) {
        Mloger.e("-----------------------showLongTextStatus-------isResend==" + message?.sendStatus)
        if (viewHolder.getView<View>(R.id.iv_error) == null) return
        viewHolder.setVisible(R.id.tv_resend, false)
        when (message?.sendStatus!!) {
            SendStatus.sendUpLoadIng, SendStatus.sendCompression -> {
                Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendUpLoadIng")
                viewHolder.setVisible(R.id.iv_error, false)
                viewHolder.setVisible(R.id.pb_send, false)
                viewHolder.setVisible(R.id.rl_long_text, false)
            }
            SendStatus.sendIng -> {
                Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendIng")
                if (message?.sendStatus != SendStatus.sendReIng) {
                    viewHolder.setVisible(R.id.iv_error, false)
                    viewHolder.setVisible(R.id.pb_send, true)
                    viewHolder.setVisible(R.id.rl_long_text, false)
                }
            }
            // A resend in progress shows the panel with the resending text and its own spinner,
            // with the resend button hidden.
            SendStatus.sendReIng -> {
                Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendIng")
                viewHolder.setVisible(R.id.iv_error, false)
                viewHolder.setVisible(R.id.pb_send, false)
                viewHolder.setVisible(R.id.rl_long_text, true)
                viewHolder.setVisible(R.id.tv_send_failure, true)
                viewHolder.setText(R.id.tv_send_failure, Utils.getContext().getString(R.string.im_msg_resending))
                viewHolder.setVisible(R.id.pd_long_sendding, true)
                viewHolder.setVisible(R.id.tv_long_resend, false)
            }
            SendStatus.sendSuss -> {
                viewHolder.setVisible(R.id.iv_error, false)
                viewHolder.setVisible(R.id.pb_send, false)
                viewHolder.setVisible(R.id.rl_long_text, false)
                mTimerClear?.startTimer()
            }
            SendStatus.sendSensitiveFail -> {
                viewHolder.setVisible(R.id.iv_error, true)
                viewHolder.setVisible(R.id.pb_send, false)
                viewHolder.setVisible(R.id.rl_long_text, false)
            }
            // Unlike showStatus, a throttled tap on tv_long_resend posts ChatRenewSend directly,
            // without a confirmation dialog.
            SendStatus.sendFailData, SendStatus.sendFail -> {
                Mloger.e("-----------------------showLongTextStatus-------SendStatus.sendFail")
                viewHolder.setVisible(R.id.iv_error, false)
                viewHolder.setVisible(R.id.pb_send, false)
                viewHolder.setVisible(R.id.rl_long_text, true)
                viewHolder.setVisible(R.id.tv_send_failure, true)
                viewHolder.setText(R.id.tv_send_failure, Utils.getContext().getString(R.string.im_this_send_fail))
                viewHolder.setVisible(R.id.tv_long_resend, true)
                viewHolder.setVisible(R.id.pd_long_sendding, false)
                RxView.clicks(viewHolder.getView<View>(R.id.tv_long_resend)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    EventBusUtils.post(ChatRenewSend(message!!))
                }
            }
            else -> {
            }
        }
    }

    /**
     * Empties the bubble and tip containers and removes the bubble's click handler so the subclass
     * draws into a blank view. Getting the bubble through getBubbleView also binds the header
     * again.
     */
    protected fun clearView(viewHolder: ViewHolder) {
        //清楚气泡的View避免重影
        val bubble = getBubbleView(viewHolder)
        bubble?.removeAllViews()
        bubble?.setOnClickListener(null)
        //移除消息的系统信息
        getTipView(viewHolder)?.removeAllViews()
    }

    abstract fun getSummary(): String

    /** Property form of getSummary() for the callers that read it so. */
    val summary: String
        /**
         * The JvmName keeps this getter from clashing with the explicit getSummary() method on the
         * JVM.
         */
        @JvmName("summaryText") get() = getSummary()

    /**
     * Empty by default; subclasses may supply a tag shown with the summary.
     */
    open fun getSummaryTag(): String {
        return ""
    }

    open fun getSummaryFull(): String {
        return ""
    }

    /** Property form of getSummaryFull() for the callers that read it so. */
    val summaryFull: String
        @JvmName("summaryFullText") get() = getSummaryFull()

    val contentType: IMElemType?
        get() = message?.contentType

    /**
     * 获取聊天类别
     */
    val type: IMConversationType get() {
        // Falls back to Single without a message, which sends getBubbleView into its non-group
        // branch.
        return message?.type ?: IMConversationType.Single
    }

    /**
     * 判断是否是我发送的
     *
     * @return 是否是我发送的
     */
    fun isSelf(): Boolean {
        // Throws NullPointerException when no message is set.
        return message?.isSelf!!
    }

    /** Property form of isSelf() for the callers that read it so. */
    val isSelf: Boolean
        /**
         * Renamed on the JVM because a Boolean property named isSelf would otherwise clash with
         * isSelf().
         */
        @JvmName("isSelfValue") get() = isSelf()

    /**
     * 当前消息的发送着的ID
     * @return
     */
    val sender: Long get() {
        // Own messages report the logged-in user's id, others the contactId. The !! throws if that
        // value is null.
        return (if (isSelf()) UserInfoUtils.getInstance().userId else message?.contactId)!!
    }

    val chatId: Long get() {
        return message?.chatId ?: 0L
    }

    /**
     * 获取聊天消息的创建时间
     *
     * @return 发送时间
     */
    @JvmName("dbIdOf") fun getDbId(): Long = dbId

    /**
     * The JvmName avoids a JVM clash with the explicit getCreateTime() below.
     */
    val createTime: Long?
        @JvmName("createTimeOf") get() = getCreateTime()

    fun getCreateTime(): Long? {
        return message?.createTime
    }

    /**
     * 使用前对比前后的时间差，看看是否有时间显示
     *
     * @param lastTime
     */
    fun setHasTime(lastTime: Long?) {
        // Shows the time only when more than 60 000 ms passed since lastTime. Examples: 59 000
        // hides it, exactly 60 000 hides it, 61 000 shows it, and a null lastTime shows it.
        // Requires a message with createTime, otherwise the !! throws.
        hasTime = if (lastTime == null) {
            true
        } else {
            message!!.createTime!! - lastTime > 60_000L
        }
    }

    fun isHasTime(): Boolean {
        return hasTime
    }

    fun setHasTime(hasTime: Boolean) {
        this.hasTime = hasTime
    }

    //获取发送状态
    fun getSendStatus(): SendStatus? {
        return message?.sendStatus
    }

    /**
     * 聊天消息的发送者信息
     */
    private var friend: IMBeanFriend? = null


    /**
     * 获取消息发送者信息
     * @return
     */
    var friendInfo: IMBeanFriend?
        @JvmName("putFriendInfo") set(value) { friend = value }
        get() {
        Mloger.d("getFriendInfo :$message")
        // The cached value wins. Otherwise own messages get a bean built from the user info,
        // copying only non-null fields, and Single or CustomerSev contacts are looked up by
        // contactId. Group messages are not resolved here and stay null. A null result is not
        // remembered, so the lookup runs again on the next read.
        return friend ?: let {
            message?.let {
                if (it.isSelf) {
                    // The bean is created and cached even if no user info exists, in which case it
                    // stays empty.
                    friend = IMBeanFriend()
                    UserInfoUtils.getInstance().userInfo?.let { userInfo ->
                        userInfo.userIcon?.let {
                            friend?.usericon = it
                        }
                        userInfo.nickname?.let {
                            friend?.nickname = it
                        }
                        userInfo.id?.let {
                            friend?.friendId = it
                        }
                        friend?.vip = userInfo.vip
                        friend?.vipExpireTime = userInfo.vipExpireTime
                        friend?.pendantId = userInfo.pendantId
                        friend?.concealAccount = userInfo.concealAccount
                    }
                } else {
                    if (message!!.type == IMConversationType.Single) {
                        friend = IMFriendsManager.getInstance().getContactInfo(message!!.contactId)
                    } else if (message!!.type == IMConversationType.CustomerSev) {
                        friend = IMFriendsManager.getInstance().getContactInfo(message!!.contactId)
                    }
                }
                friend
            }
        }
    }

    /**
     * Passing null clears the cache, so the next friendInfo read resolves the sender again.
     */
    fun setFriendInfo(friend: IMBeanFriend?) {
        this.friend = friend
    }
}
