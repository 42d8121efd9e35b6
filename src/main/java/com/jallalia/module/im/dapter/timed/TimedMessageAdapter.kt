package com.jallalia.module.im.dapter.timed

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.MsgAt
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.bean.BeanTimedMessage
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.face.QDQQFaceView
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.group.timed_msg.AddTimedMsgActivity
import com.jallalia.module.im.ui.group.timed_msg.TimedMessageActivity
import com.jallalia.module.im.ui.group.timed_msg.TimedMessageDetailActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Binds BeanTimedMessage rows of group gid, loading each sender's avatar and message text and
 * handling a multi-select mode; fPos picks which screen a plain tap opens.
 */
class TimedMessageAdapter(val context : Context, val gid : Long, list:List<BeanTimedMessage>, val fPos : Int):
    CommonAdapter<BeanTimedMessage>(context,R.layout.item_timed_message,list){
    /**
     * Task ids of the rows the user has checked in select mode.
     */
    private var mSelect = mutableListOf<Long>()
    /**
     * Cache of sender info filled by the asynchronous lookup in convert; getFriendInfo reads it
     * first.
     */
    internal var mFriendMap: MutableMap<Long,IMBeanFriend> = mutableMapOf()
    /**
     * When true, every row shows its check box and taps toggle selection instead of opening a
     * screen.
     */
    var isSelectStatus = false

    override fun convert(holder: ViewHolder, t: BeanTimedMessage, position: Int) {
        val ivCheck = holder.getView<ImageView>(R.id.iv_check)
        val clItem = holder.getView<ConstraintLayout>(R.id.cl_item)
        val ivAvartar = holder.getView<QMUIRadiusImageView2>(R.id.iv_avartar)
        val tvContent = holder.getView<QDQQFaceView>(R.id.tv_content)
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        val senderId = t.sender_id
        tvDate.text = formatString(t.send_time)
        // The tag records which sender this view was last bound to, so a late avatar result is
        // drawn only if the reused view still shows that sender.
        ivAvartar.tag = senderId
        // Local info is used at once; if none is found, the member is fetched from the group
        // manager, cached in mFriendMap and loaded into the avatar.
        getFriendInfo(senderId, gid)?.also {
            ImageLoader.loadAvatar(it.avatar, ivAvartar)
        } ?: run {
            mMain.mLaunchJob {
                IMGroupManager.getInstance().getGroupMemberRemark2(gid, senderId).await()?.let {
                    mFriendMap[senderId] = it
                    if (ivAvartar.tag == senderId) {
                        ImageLoader.loadAvatar(it.avatar,ivAvartar)
                    }
                }
            }
        }
        // Cleared first so a reused view never keeps the previous row's text when parsing fails.
        tvContent.text = ""
        if (t.message.contentType == IMElemType.At.type) {
            // If msg is empty or fails to parse, tvContent stays empty.
            val at = getDataJson<MsgAt>(t.message.msg as String?)
            at?.let {
                tvContent.text = at.content
            }
        } else if (t.message.contentType == IMElemType.TextNew.type) {
            val text = getDataJson<MsgText>(t.message.msg as String?)
            text?.let {
                tvContent.text = it.content
            }
        } else {
            // Content types other than At and TextNew are not rendered and get a generic hint
            // string instead.
            tvContent.text =  StringUtils.getString(R.string.im_version_update_hint)
        }
        if(isSelectStatus) {
            ivCheck.visible()
            var enable = false
            // A row is selectable when the current user owns the group or sent that message; other
            // rows show a disabled check box.
            if (IMGroupManager.getInstance().isGroupOwner(gid, UserInfoUtils.getInstance().userId)) {
                enable = true
            } else {
                val userId = t.sender_id
                val currentUserId = UserInfoUtils.getInstance().userId
                if (currentUserId != null && userId == currentUserId) {
                    enable = true
                }
            }
            ivCheck.isEnabled = enable
            ivCheck.isSelected = mSelect.contains(t.task_id)
            // In select mode the end margin is removed, and it is restored to 16dp below when the
            // check box is hidden.
            val params = clItem.layoutParams
            if(params is ViewGroup.MarginLayoutParams) {
                params.setMarginEnd(0)
            }
            clItem.layoutParams = params
        } else {
            ivCheck.gone()
            val params = clItem.layoutParams
            if(params is ViewGroup.MarginLayoutParams) {
                params.setMarginEnd(DensityUtil.dp2px(context,16))
            }
            clItem.layoutParams = params
        }
        // A long press on any row enters select mode for the whole list, rebinds all rows and
        // tells the hosting TimedMessageActivity.
        clItem.setOnLongClickListener {
            isSelectStatus = true
            notifyDataSetChanged()
            if(context is TimedMessageActivity) context.selectTimedMessage()
            true
        }
        // Local to this bind and shared by the row and check box listeners; clicks at 1000 ms then
        // 1500 ms open once, and a click at 1900 ms opens again because 900 ms have passed since
        // 1000.
        var lastClickTime = 0L
        val onClick: (View) -> Unit = onClick@{
            if(isSelectStatus){
                // Rows the user may not select ignore taps entirely in select mode.
                if(!ivCheck.isEnabled){
                    return@onClick
                }
                if(mSelect.contains(t.task_id)){
                    mSelect.remove(t.task_id)
                    ivCheck.isSelected = false
                }else{
                    mSelect.add(t.task_id)
                    ivCheck.isSelected = true
                }
                // The host activity is sent the new count after each toggle.
                if(context is TimedMessageActivity) context.notifySelectItemCount(mSelect.size)
            }else{
                val time = System.currentTimeMillis()
                if(time - lastClickTime >= 800L) {
                    lastClickTime = time
                    // With fPos 1 every row opens read-only details; otherwise the owner or the
                    // sender opens the edit screen and anyone else the details.
                    if(fPos == 1){
                        TimedMessageDetailActivity.go(context,gid,JsonUtils.getJsonStr(t))
                    }else{
                        if (IMGroupManager.getInstance().isGroupOwner(gid, UserInfoUtils.getInstance().userId)) {
                            AddTimedMsgActivity.go(context,gid,JsonUtils.getJsonStr(t))
                        }else{
                            val userId = t.sender_id
                            val currentUserId = UserInfoUtils.getInstance().userId
                            if (currentUserId != null && userId == currentUserId) {
                                AddTimedMsgActivity.go(context,gid,JsonUtils.getJsonStr(t))
                            }else{
                                TimedMessageDetailActivity.go(context,gid,JsonUtils.getJsonStr(t))
                            }
                        }
                    }
                }
            }
        }
        // The same handler serves both views, so tapping the check box or the row behaves alike.
        clItem.setOnClickListener(onClick)
        ivCheck.setOnClickListener(onClick)
    }

    /**
     * Parses the JSON into T; null when the input is empty or cannot be parsed.
     */
    private inline fun <reified T> getDataJson(json: String?): T? {
        return if (!TextUtils.isEmpty(json)) {
            try {
                // The anonymous TypeToken keeps the reified T, so Gson builds the requested class
                // rather than a generic map.
                Gson().fromJson<T>(json, object : TypeToken<T>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }

    /**
     * Today gives the today string plus HH:mm; other dates this year use the no-year pattern;
     * older dates use the full pattern.
     */
    private fun formatString(timeMill:Long) : String {
        return if(TimeUtils.isToday(timeMill)){
            "${StringUtils.getString(R.string.utils_today)} ${TimeUtils.millis2String(timeMill,SimpleDateFormat("HH:mm",Locale.getDefault()))}"
        }else if(TimeUtils.isThisYear(timeMill)){
            TimeUtils.millis2String(timeMill, TimeUtils.LOCALE_FORMAT_CH_HM_NOYEAR)
        }else{
            TimeUtils.millis2String(timeMill, TimeUtils.LOCALE_FORMAT_CH_HM)
        }
    }



    /**
     * Empties the selected ids; rows show the new state only when they are bound again.
     */
    fun clearSelect(){
        mSelect.clear()
    }

    /**
     * 获取好友配置(备注名等)
     */
    fun getFriendInfo(friendId: Long, groupId: Long): IMBeanFriend? {
        // The cache is checked first; only lookups filled in by convert are stored there.
        var friend = mFriendMap[friendId]
        if (friend == null) {
            val userId = UserInfoUtils.getInstance().userId
            // For the current user, an entry is built from the local profile on every call and is
            // not cached.
            if (userId != null && friendId == userId) {
                val mineFriend = IMBeanFriend()
                val userInfo = UserInfoUtils.getInstance().getUserInfo()
                if (userInfo != null) {
                    userInfo.userIcon?.let {
                        mineFriend.usericon = it
                    }
                    userInfo.nickname?.let {
                        mineFriend.nickname = it
                    }
                    userInfo.id?.let {
                        mineFriend.friendId = it
                    }
                    mineFriend.vip = userInfo.vip
                    mineFriend.vipExpireTime = userInfo.vipExpireTime
                    mineFriend.pendantId = userInfo.pendantId
                    mineFriend.concealAccount = userInfo.concealAccount
                    return mineFriend
                }
            }
            // May return null, which makes convert fall back to the asynchronous member lookup.
            return IMGroupManager.getInstance().getGroupMemberInfo(groupId, friendId)
        }
        return friend
    }

    /**
     * Returns the same list the adapter keeps changing, so later toggles show through to callers.
     */
    fun getSelectMessage():List<Long>{
        return mSelect
    }
}
