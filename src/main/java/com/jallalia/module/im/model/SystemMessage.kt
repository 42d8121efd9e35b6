/*
 * Models one chat system message and draws it into a message bubble. The stored message text is
 * JSON holding a system type and a payload string. The systemInfo getter parses that JSON again on
 * every read, and typed getters such as systemNotice, versionInfo or redNormalInfo parse the
 * payload a second time for their own types. The IMBeanMessage constructor picks a per-type
 * delegate and keeps it in baseSystemMessage; getSummary and showMessage hand those types to the
 * delegate and draw the remaining types themselves, with inflated layouts or spans on the shared
 * tv_sys view. The other constructors build a local message by wrapping text or a red-packet
 * payload into the same JSON form.
 */
package com.jallalia.module.im.model

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanCustomerSevRsp
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.withId
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusTextItem
import com.jallalia.lib.widget.QMUIRadiusImageView2
import com.jallalia.module.im.R
import com.jallalia.module.im.model.system.ChangeSystemMessage
import com.jallalia.module.im.model.system.FundsSystemMessage
import com.jallalia.module.im.model.system.GroupAuthMessage
import com.jallalia.module.im.model.system.GroupAuthNewMessage
import com.jallalia.module.im.model.system.RenewSystemMessage
import com.jallalia.module.im.model.system.RtcInterruptedMessage
import com.jallalia.module.im.model.system.ScreenshotAskMessage
import com.jallalia.module.im.model.system.SysSingleTimerClearMessage
import com.jallalia.module.im.model.system.SystemGroupNameMessage
import com.jallalia.module.im.model.system.SystemInviteMessage
import com.jallalia.module.im.model.system.SystemRedMessage
import com.jallalia.module.im.model.system.SystemRevokeMessage
import com.jallalia.module.im.model.system.SystemSayHelloMessage
import com.jallalia.module.im.model.system.SystemSuperGroupMessage
import com.jallalia.module.im.ui.system.SystemNoticeActivity
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.module.setting.ui.version.VersionListActivity
import com.jallalia.module.setting.utils.VersionUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.IntentUtils
import com.jallalia.utlis.Utils

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class SystemMessage : SelectableMessage {
    /**
     * Text sizes read from theme attributes on the first showMessage call. A value of 0 means they
     * are not loaded yet. Only SSmallTextSize is tested as that flag, so both sizes are always
     * filled together.
     */
    private var NormalTextSize = 0
    private var SSmallTextSize = 0

    /**
     * Per-type handler for summary text and drawing. It is assigned only by the constructor that
     * takes an IMBeanMessage, and it is null for any type that constructor does not map.
     */
    var baseSystemMessage: BaseSystemMessage? = null

    /**
     * Returns the same text as getSummary, built fresh on each call.
     */
    override fun getSummaryFull(): String
        = summary
    override fun getSummary(): String
        {
            // Copied to a local because each read of systemInfo parses the JSON again. For a
            // message without a type, each read can also delete the stored row.
            val systemInfo = systemInfo
            return when (systemInfo.sysType) {
                // Version, Trans and Tutorial previews are fixed localized labels, and their
                // payload is ignored.
                IMSystemType.Version -> Utils.getContext().getString(R.string.im_version_update_prompt)
                IMSystemType.Trans -> Utils.getContext().getString(R.string.im_new_event_reminder)
                IMSystemType.Tutorial -> Utils.getContext().getString(R.string.im_tutorial)
                // Notice-family types show the parsed notice title. A missing or unparsable
                // payload gives an empty preview.
                IMSystemType.NoticeOld, IMSystemType.Notice, IMSystemType.NoticeImgOld, IMSystemType.NoticeImg, IMSystemType.Fulihao, IMSystemType.FulihaoOld ->
                    return systemNotice?.title?:""
                IMSystemType.LoginNotification -> return sysLoginNotification?.title?:""
                // Only the first title of a multi-image message is used. An empty list gives an
                // empty preview.
                IMSystemType.MultiImage, IMSystemType.MultiImageOld -> return multiImageNotice?.titles?.firstOrNull()?:""
                IMSystemType.NormalRed -> return redNormalInfo?.msg?:""
                // The format argument is the localized "you" or "they", chosen by isSelf.
                IMSystemType.WhisperScreenShot -> return Utils.getContext().getString(
                    R.string.im_you_screenshot_in_chat,
                    if (isSelf) Utils.getContext().getString(R.string.im_you) else Utils.getContext().getString(R.string.im_they)
                )
                IMSystemType.GroupIcon -> return Utils.getContext().getString(R.string.im_group_owner_change_group_icon)
                IMSystemType.KillNotice -> return Utils.getContext().getString(R.string.im_self_been_removed_from_group)
                // Every type that gets a delegate in the constructor is listed here or in the next
                // branch, so its preview comes from the delegate. When the delegate is null the
                // preview falls back to empty.
                IMSystemType.SuperGroupOwner, IMSystemType.SuperGroupRenew, IMSystemType.SuperGroupExpired, IMSystemType.LiangRenew, IMSystemType.LiangOutTime, IMSystemType.GroupName, IMSystemType.SayHello, IMSystemType.VipRenew, IMSystemType.Revoke, IMSystemType.TransferQRPay, IMSystemType.TransferQRReceipt, IMSystemType.TransferExpire, IMSystemType.PacketRedOutTime, IMSystemType.Withdraw, IMSystemType.Change, IMSystemType.YunRed, IMSystemType.NewRed, IMSystemType.PacketRed, IMSystemType.PacketRedNew, IMSystemType.JxRed, IMSystemType.AliPayRed, IMSystemType.GroupKeyAuth, IMSystemType.GroupAuth, IMSystemType.GroupAuthNew, IMSystemType.RtcCallInterrupted, IMSystemType.SingleTimerClear, IMSystemType.ScreenshotAsk ->
                    return baseSystemMessage?.summary?:""
                IMSystemType.TimerClearInvite ->{
                    return baseSystemMessage?.summary?:""
                }
                // Keeps the text up to and including the last closing curly quote. For example,
                // "Set “A”, ok" yields "Set “A”". With no such quote, lastIndexOf gives -1, so
                // substring(0, 0) returns empty text.
                IMSystemType.GroupTimerClear -> {
                    val sysMsg = systemInfo.sysMsg
                    return sysMsg.substring(0,sysMsg.lastIndexOf('”') + 1 )
                }
                // Removes only the first occurrence of the thumbnail marker from the preview;
                // showMessage draws an icon over that marker instead.
                IMSystemType.TimerClearTip -> {
                    val sysMsg = systemInfo.sysMsg

                    return sysMsg.replaceFirst(MessageImageManager.THUMBNAIL_CLEAR, "")
                }
                else -> {
                    // Two localized condition texts are swapped for their toast wording, by exact
                    // match on the whole payload. Any other text is shown as stored.
                    when (systemInfo.sysMsg) {
                        StringUtils.getString(R.string.im_condition_temp_group_auth_open) -> StringUtils.getString(R.string.toast_group_auth_open)
                        StringUtils.getString(R.string.im_condition_temp_group_auth_close) -> StringUtils.getString(R.string.toast_group_auth_close)
                        else -> systemInfo.sysMsg
                    }
                }
            }
        }

    /**
     * message must be assigned before anything else, because the systemInfo read below parses it.
     * Types that fall through to null are drawn directly by showMessage.
     */
    constructor(message: IMBeanMessage):super(){
        this.message = message
        baseSystemMessage =  when(systemInfo.sysType){
            IMSystemType.SuperGroupOwner ->{
                SystemSuperGroupMessage(message)
            }
            IMSystemType.SuperGroupRenew, IMSystemType.SuperGroupExpired, IMSystemType.LiangRenew, IMSystemType.LiangOutTime, IMSystemType.VipRenew ->{
                RenewSystemMessage(message)
            }
            IMSystemType.GroupName ->{
                SystemGroupNameMessage(message)
            }
            IMSystemType.SayHello ->{
                SystemSayHelloMessage(message)
            }
            IMSystemType.Revoke ->{
                SystemRevokeMessage(message)
            }
            IMSystemType.TransferQRPay, IMSystemType.TransferQRReceipt, IMSystemType.TransferExpire, IMSystemType.PacketRedOutTime, IMSystemType.Withdraw ->{
                FundsSystemMessage(message)
            }
            IMSystemType.Change ->{
                ChangeSystemMessage(message)
            }
            IMSystemType.YunRed, IMSystemType.NewRed, IMSystemType.PacketRed, IMSystemType.PacketRedNew, IMSystemType.JxRed, IMSystemType.AliPayRed ->{
                SystemRedMessage(message)
            }
            IMSystemType.GroupKeyAuth, IMSystemType.GroupAuth ->{
                GroupAuthMessage(message)
            }
            IMSystemType.GroupAuthNew ->{
                GroupAuthNewMessage(message)
            }
            IMSystemType.RtcCallInterrupted ->{
                RtcInterruptedMessage(message)
            }
            IMSystemType.SingleTimerClear ->{
                SysSingleTimerClearMessage(message)
            }
            IMSystemType.TimerClearInvite ->{
                SystemInviteMessage(message)
            }
            IMSystemType.ScreenshotAsk ->{
                ScreenshotAskMessage(message)
            }
            else -> null
        }

    }

    /**
     * Builds a locally created system line. The text is wrapped as systemInfo JSON, marked as self
     * and stamped with the given date, or with server time when no date is passed.
     */
    constructor(
        msg: String,
        msgType: IMSystemType = IMSystemType.Normal,
        date: Long? = null
    ) : super() {
        message = IMBeanMessage().also {
            // getSystem reads no instance state, so it can run before message is assigned.
            it.msg = getSystem(msg, msgType)
            it.contentType = IMElemType.System
            it.isSelf = true
            it.createTime = date ?: TimeUtils.getServerMillis()
        }
    }

    /**
     * Serializes the red-packet object to JSON and stores that JSON as the payload string, so the
     * stored text is JSON nested inside the systemInfo JSON. createTime is always the current
     * server time.
     */
    constructor(msg: SystemMsg.systemRed, type: IMSystemType = IMSystemType.NewRed): super() {
        message = IMBeanMessage().also {
            it.msg = getSystem(JsonUtils.getJsonStr(msg), type)
            it.contentType = IMElemType.System
            it.isSelf = true
            it.createTime = TimeUtils.getServerMillis()
        }
    }

    /**
     * Same as the constructor above, for a coin red packet; the type defaults to JxRed.
     */
    constructor(msg: SystemMsg.SystemRedCoin, type: IMSystemType = IMSystemType.JxRed): super() {
        message = IMBeanMessage().also {
            it.msg = getSystem(JsonUtils.getJsonStr(msg), type)
            it.contentType = IMElemType.System
            it.isSelf = true
            it.createTime = TimeUtils.getServerMillis()
        }
    }

    /**
     * Draws this message into the bubble. Branches that inflate their own layout add it to
     * bubbleView and mostly hide tv_sys. Other branches write plain text, spans or pieces into
     * tv_sys.
     */
    override fun showMessage(
        bubbleView: RelativeLayout,
        context: Context,
        holder: ViewHolder
    ) {
        val tv_sys = holder.getView<BabushkaText>(R.id.tv_sys)
        // tv_sys is reset to no compound drawables and fixed line spacing before each draw, so
        // nothing from an earlier bind stays on it.
        tv_sys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        tv_sys.setLineSpacing(9f, 1f)
        val systemInfo = systemInfo
        // The sizes come from theme attributes through getValueOfTextSizeAttr, and this instance
        // keeps them for later binds.
        if (SSmallTextSize == 0) {
            SSmallTextSize = getValueOfTextSizeAttr(context, R.attr.SSmallTextSize)
            NormalTextSize = getValueOfTextSizeAttr(context, R.attr.NormalTextSize)
        }
        when (systemInfo.sysType) {
            IMSystemType.KillNotice -> {
                // Inflated with a null parent, so the view has no layout params until it is added
                // to the bubble.
                val killview = LayoutInflater.from(context).inflate(R.layout.item_msg_system_kill, null)
                val killcontent = killview.findViewById<TextView>(R.id.tv_content)
                tv_sys.gone()
                killcontent.text = systemInfo.sysMsg
                bubbleView.addView(killview)
                val lp = killview.layoutParams
                // layoutParams is read only after addView, because the RelativeLayout assigns
                // params only when the view is added. Width is the screen width less 40dp; for
                // example, a 1080px screen at density 3 gives 1080 - 120 = 960px.
                lp.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
            }
            // These types draw the whole bubble through the delegate, which also receives the
            // holder.
            IMSystemType.SuperGroupRenew, IMSystemType.SuperGroupExpired, IMSystemType.LiangRenew, IMSystemType.LiangOutTime, IMSystemType.VipRenew, IMSystemType.TransferQRPay, IMSystemType.TransferQRReceipt, IMSystemType.TransferExpire, IMSystemType.PacketRedOutTime, IMSystemType.Withdraw, IMSystemType.Change, IMSystemType.SingleTimerClear -> {
                baseSystemMessage?.showMessage(bubbleView, holder, context)
            }
            // These types only fill tv_sys text through the delegate, so tv_sys is made visible
            // first.
            IMSystemType.SuperGroupOwner, IMSystemType.GroupName, IMSystemType.SayHello, IMSystemType.Revoke, IMSystemType.YunRed, IMSystemType.NewRed, IMSystemType.PacketRed, IMSystemType.PacketRedNew, IMSystemType.JxRed, IMSystemType.AliPayRed, IMSystemType.GroupKeyAuth, IMSystemType.GroupAuth, IMSystemType.GroupAuthNew, IMSystemType.RtcCallInterrupted, IMSystemType.TimerClearInvite, IMSystemType.ScreenshotAsk ->{
                tv_sys.visible()
                baseSystemMessage?.showMessageText(tv_sys,context)
            }
            IMSystemType.Version -> {
                tv_sys.gone()
                val versionInfo = versionInfo
                val versionview = LayoutInflater.from(context).inflate(R.layout.item_msg_version, null)
                val tv_content = versionview.findViewById<TextView>(R.id.tv_content)
                val tv_title = versionview.findViewById<TextView>(R.id.tv_title)

                // Type 1 announces an available version with its versionName. Any other value,
                // including a null versionInfo, shows the update notes for versionName.
                if (versionInfo?.type == 1) {
                    tv_title.text = context.getString(R.string.im_find_new_version)
                    tv_content.text = context.getString(
                        R.string.im_new_version_found,
                        versionInfo?.versionName
                    )
                } else {
                    tv_title.text = context.getString(R.string.im_update_introduction,
                            versionInfo?.versionName)
                    tv_content.text = context.getString(R.string.im_no_update_introduction)

                    // The default "no introduction" text set above stays when content is empty.
                    if (!TextUtils.isEmpty(versionInfo?.content)) {
                        var content = ""
                        // Splits on the two-character sequence backslash plus n found in the
                        // payload and rejoins the parts with real newlines. A payload "fix1",
                        // backslash-n, "fix2" shows as two lines, with no trailing newline after
                        // the last part.
                        val lines = versionInfo?.content?.split("\\n")
                        lines?.forEachIndexed { index, s ->
                            content += s
                            if (index != lines.size - 1) {
                                content += "\n"
                            }
                        }
                        tv_content.text = content
                    }
                }
                bubbleView.addView(versionview)
                // The handler uses the versionInfo captured at bind time to choose between a
                // version check and the history screen.
                bubbleView.setOnClickListener {
                    // 未到版本强制更新或更新弹框 直接检测新版本, 否则显示历史版本
                    if (versionInfo?.type == 1) {
                        // The view context of the holder is cast to Activity for the version
                        // check.
                        VersionUtils.instance
                            .checkVersion(
                                holder.convertView.context as Activity,
                                true,
                                false,
                                false,
                                true
                            )
                    } else {
                        context.startActivity<VersionListActivity>()
                    }
                }
                // Width is set after addView, for the same reason as in the kill notice branch.
                val lp = versionview.layoutParams
                lp.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
            }
            IMSystemType.Trans -> {
                // Reuses the version layout with fixed title and hint texts; the payload only
                // feeds the click.
                val versionview = LayoutInflater.from(context).inflate(R.layout.item_msg_version, null)
                val tv_content = versionview.findViewById<TextView>(R.id.tv_content)
                val tv_title = versionview.findViewById<TextView>(R.id.tv_title)
                tv_title.text = context.getString(R.string.im_record_event_reminder)
                tv_content.text = context.getString(R.string.im_new_event_hint)
                bubbleView.setOnClickListener {
                    // Reads systemInfo again at click time and parses sysMsg as an Int id for the
                    // route, so the payload must be plain decimal digits.
                    AroUtils.get("/news/looktrans").withId(this.systemInfo.sysMsg.toInt())
                        .navigation()
                }
                bubbleView.addView(versionview)
                val lp = versionview.layoutParams
                lp.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
            }
            IMSystemType.Tutorial -> {
                // Null when the payload is empty or is not a JSON list; it is passed to the
                // adapter as is.
                val tutorials = systemTutorial
                val tutorialview =
                    LayoutInflater.from(context).inflate(R.layout.item_msg_tutorial, null)
                val recyclerView = tutorialview.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(context)
                recyclerView.adapter = object : CommonAdapter<HelpProblem>(
                        context, R.layout.item_tutorial_child, tutorials) {
                    // Each row shows help_title. Rows with content open the detail screen with
                    // title and content; rows without content open the problem list for their
                    // class_id.
                    override fun convert(holder: ViewHolder, t: HelpProblem, position: Int) {
                        holder.setText(R.id.tv_tag, t.help_title.toString())
                        if (!TextUtils.isEmpty(t.content)) {
                            holder.itemView.setOnClickListener {
                                AroUtils.goProblemDetailActivity(t.help_title, t.content)
                            }
                        } else {
                            holder.itemView.setOnClickListener {
                                AroUtils.goProblemActivity(t.class_id, t.help_title)
                            }
                        }
                    }
                }
                bubbleView.addView(tutorialview)
                val lp = tutorialview.layoutParams
                lp.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
            }
            IMSystemType.NoticeImgOld, IMSystemType.NoticeImg -> {
                // Both image notice types share one builder; its click chooses between a browser
                // and the notice screen by the notice's t value.
                createImgNotice(systemNotice, bubbleView, context)
            }
            // 福利号及其老格式
            IMSystemType.Fulihao, IMSystemType.FulihaoOld -> {
                val info = systemNotice
                info?.let {
                    // t selects the layout: 0 gives a text notice, 1 and 2 an image notice, and
                    // any other value draws nothing. A payload that does not parse also draws
                    // nothing.
                    when (it.t) {
                        0 -> createTextNotice(info, bubbleView, context)
                        1, 2 -> {
                            createImgNotice(info, bubbleView, context)
                        }
                        else -> {
                            //ignore
                        }
                    }
                }
            }
            IMSystemType.NoticeOld, IMSystemType.Notice -> {
                createTextNotice(systemNotice, bubbleView, context)
            }
            IMSystemType.LoginNotification -> {
                createLoginNotice(sysLoginNotification, bubbleView, context)
            }
            IMSystemType.MultiImageOld, IMSystemType.MultiImage -> {
                // Drawn only when the payload parses.
                multiImageNotice?.let { createMultiImage(it, bubbleView, context) }
            }
            IMSystemType.NormalRed -> {
                val redNormalInfo = this.redNormalInfo
                LogUtil.e("----red-------------$redNormalInfo")
                if (redNormalInfo != null) {
                    // Pieces appended between reset() and display() make up the shown text, each
                    // with its own size and color.
                    tv_sys.reset()
                    if (!TextUtils.isEmpty(redNormalInfo.red)) {
                        // Splits msg around the red text. For msg "You got 5 coins now" and red "5
                        // coins", the pieces are "You got " and " now", drawn gray, red, gray. If
                        // red is absent from msg, the split gives the whole msg and the red text
                        // is drawn after it.
                        val msgs = redNormalInfo.msg.split(redNormalInfo.red!!)
                        tv_sys.setAutoBabushaText(msgs[0], SSmallTextSize, R.color.theme_sub_text_color)
                        tv_sys.setAutoBabushaText(redNormalInfo.red!!, SSmallTextSize, R.color.red_ff4f4f)
                        if (msgs.size > 1) tv_sys.setAutoBabushaText(msgs[1], SSmallTextSize, R.color.theme_sub_text_color)
                    } else {
                        tv_sys.setAutoBabushaText(redNormalInfo.msg, SSmallTextSize, R.color.theme_sub_text_color)
                    }
                    tv_sys.display()
                }
            }
            IMSystemType.GroupTimerClear -> {
                // The full text is shown here, while getSummary cuts it at the last closing quote.
                tv_sys.text = systemInfo.sysMsg
            }
            IMSystemType.TimerClearTip -> {
                val sysMsg = systemInfo.sysMsg
                // index finds the thumbnail marker. index2 finds the quoted label form built from
                // the localized clean label, used when the marker is absent.
                val index = sysMsg.indexOf(MessageImageManager.THUMBNAIL_CLEAR)
                val cleanLabel = StringUtils.getString(R.string.im_msg_clean_regularly)
                val index2 = sysMsg.indexOf("“" + cleanLabel + " 图”")
                // The icon span starts one character after the marker start and ends at the marker
                // end, which is exclusive. A marker at 10 with length 4 covers characters 11 to
                // 13. A marker at position 0 fails this test. On Q and later the icon is centered;
                // ALIGN_CENTER only exists from API 29, so older versions use baseline.
                if (index > 0) {
                    val spanString = SpannableString(sysMsg)
                    spanString.setSpan(
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                ImageSpan(context, R.drawable.icon_system_destroy_msg, DynamicDrawableSpan.ALIGN_CENTER)
                            else ImageSpan(context, R.drawable.icon_system_destroy_msg, DynamicDrawableSpan.ALIGN_BASELINE),
                            index + 1,
                            index + MessageImageManager.THUMBNAIL_CLEAR.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tv_sys.text = spanString
                } else if (index2 >= 0) {
                    val spanString = SpannableString(sysMsg)
                    val imgspan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        ImageSpan(context, R.drawable.icon_system_destroy_msg, DynamicDrawableSpan.ALIGN_CENTER)
                    else ImageSpan(context, R.drawable.icon_system_destroy_msg, DynamicDrawableSpan.ALIGN_BASELINE)
                    // The icon covers exactly one character, the image marker that follows the
                    // opening quote, the localized label and a space.
                    spanString.setSpan(imgspan, index2 + cleanLabel.length + 2, index2 + cleanLabel.length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_sys.text = spanString
                } else {
                    tv_sys.text = sysMsg
                }
                // Clears compound drawables again after the text is set, so only the inline icon
                // span shows.
                tv_sys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            IMSystemType.ReadTip -> {
                // The three-space argument fills a placeholder in each tip. The icon offsets count
                // across both tips in the order they are appended, so the second offset adds
                // tip1's length.
                val tip1 = StringUtils.getString(R.string.im_unread_low_version_desc1, "   ")
                val tip2 = StringUtils.getString(R.string.im_unread_low_version_desc2, "   ")
                tv_sys.reset()
                tv_sys.setAutoBabushaText(tip1,SSmallTextSize, R.color.theme_sub_text_color)
                tv_sys.setAutoBabushaText(tip2, SSmallTextSize,R.color.theme_sub_text_color)
                tv_sys.setBabushaTextIcon(R.drawable.icon_message_status_send_success, tip1.length -2)
                tv_sys.setBabushaTextIcon(R.drawable.icon_system_read_tip, tip1.length + tip2.length -2)
                tv_sys.setLineSpacing(9f, 1f)
                tv_sys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tv_sys.display()
            }
            IMSystemType.GroupProtectClose -> {
                // Both protect types show a fixed localized text, whatever the payload holds.
                tv_sys.text = StringUtils.getString(R.string.toast_group_protect_close)
                tv_sys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            IMSystemType.GroupProtectOpen -> {
                tv_sys.text = StringUtils.getString(R.string.toast_group_protect_open)
                tv_sys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            else -> {
                // Every other type, including Normal messages built locally, shows the getSummary
                // text.
                tv_sys.text = summary
                tv_sys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    /**
     * 富媒体多图片文本
     */
    private fun createMultiImage(info: SystemMsg.sysMultiImage, bubbleView: RelativeLayout?, context: Context) {
        // Corner radius of 1dp for the child row images; the header image gets 8dp below.
        val radius = context.dip(1)
        val width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)
        // Image height is 3/7 of the bubble width. A width of 984px gives 984 * 3 / 7 = 421px with
        // integer division.
        val imgHeight = width * 3 / 7

        val multiItemView = LayoutInflater.from(context).inflate(R.layout.item_msg_multi_imagetext, null)
        val parent = multiItemView as LinearLayout
        val first = multiItemView.findViewById<View>(R.id.fl_first)
        val first_title = multiItemView.findViewById<TextView>(R.id.tv_first_title)
        val first_radius_img = multiItemView.findViewById<QMUIRadiusImageView2>(R.id.qmiv_pic)

        (first_radius_img.layoutParams as FrameLayout.LayoutParams).height = imgHeight
        first_radius_img.setRadius(context.dip(8), 3)

        // The first title fills the header in the layout, and each later title inflates a child
        // row appended under it. When titles is empty, nothing is added to the bubble.
        if (info.titles.isNotEmpty()) {
            for (i in 0 until info.titles.size) {
                if (i == 0) {
                    first_title.text = info.titles[i]
                    // pics may be shorter than titles; rows past its end get no image.
                    if (info.pics.size > i) {
                        ImageLoader.with().url(info.pics[i]).zoomSize(400)
                                .into(first_radius_img)
                    }
                    // The header opens contents[0] in a browser only when ts[0] parses to 2; any
                    // other value does nothing on click.
                    first.setOnClickListener {
                        if (info.contents.isNotEmpty()
                            && info.ts.isNotEmpty()
                            && info.ts[0].toInt() == 2) {
                            val intent = IntentUtils.getBrowserIntent(info.contents[i])
                            context.startActivity(intent)
                        }
                    }
                } else {
                    // Inflated against parent with attachToRoot false, so the row gets
                    // LinearLayout params and is then added explicitly below.
                    val childView = LayoutInflater.from(context).inflate(R.layout.item_msg_multi_imagetext_child, parent, false)
                    val child_title = childView.findViewById<TextView>(R.id.tv_title)
                    val child_pic = childView.findViewById<QMUIRadiusImageView2>(R.id.qmiv_pic_child)
                    val divider = childView.findViewById<View>(R.id.divider)

                    child_pic.setRadius(radius)
                    child_title.text = info.titles[i]
                    if (info.pics.size > i) {
                        ImageLoader.with().url(info.pics[i]).zoomSize(400)
                                .into(child_pic)
                    }

                    // The divider is hidden on the item whose index equals the last index of
                    // titles.
                    if (i == info.titles.lastIndex) { divider.gone() } else { divider.visible() }

                    childView.setOnClickListener {
                        // Both lists are bounds-checked for this row before ts[i] is read. Only a
                        // ts value of 2 opens contents[i] in a browser.
                        if (info.contents.size > i && info.ts.size > i) {
                            if (info.ts[i].toInt() == 2) {
                                val intent = IntentUtils.getBrowserIntent(info.contents[i])
                                context.startActivity(intent)
                            }
                        }
                    }
                    parent.addView(childView)
                }
            }
            bubbleView?.addView(multiItemView)
        }
    }

    /**
     * Builds an image notice: a rounded image 3/7 as tall as the bubble width, over a title with
     * URL and phone auto-links.
     */
    private fun createImgNotice(info: SystemMsg.sysNotice?, bubbleView: RelativeLayout?, context: Context){
        val width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)
        val imgHeight = width * 3 / 7
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_msg_notice_img, null)
        val radius_img = itemView.findViewById<QMUIRadiusImageView2>(R.id.radius_img)
        val tv_title = itemView.findViewById<AutoLinkTextView>(R.id.tv_title)

        (radius_img.layoutParams as LinearLayout.LayoutParams).height = imgHeight
        radius_img.setRadius(context.dip(8),3)

        // The image URL is info?.pic, so a null info passes a null url to the loader.
        ImageLoader.with().url(info?.pic).zoomSize(400).into(radius_img)
        tv_title.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        tv_title.setIsJumpSystemBrowser(true)
        tv_title.text = info?.title
        // The link listener does nothing itself, and long click is turned off on the title.
        tv_title.setAutoLinkOnClickListener { autoLinkMode, url -> }
        tv_title.isLongClickable = false
        bubbleView?.addView(itemView)
        // Clicking the bubble with t equal to 2 opens content as a browser URL. Any other value,
        // including a null info, opens SystemNoticeActivity with the title, the content and the
        // message time.
        bubbleView?.setOnClickListener {
            LogUtil.e(message.toString())
            if (info?.t == 2) {
                val intent = IntentUtils.getBrowserIntent(info.content)
                context.startActivity(intent)
            } else {
                SystemNoticeActivity.go(
                    context,
                    info?.title,
                    info?.content,
                    message?.createTime
                )
            }
        }
        val lp = itemView.layoutParams
        // Set after addView, for the same layout-params reason as the other inflated bubbles.
        lp.width = width
    }

    /**
     * 文本系统消息
     */
    private fun createTextNotice(info: SystemMsg.sysNotice?, bubbleView: RelativeLayout?, context: Context){
        // Fills the shared notice layout with title, auto-linked content and a send time.
        val textview = LayoutInflater.from(context).inflate(R.layout.item_msg_notice, null)
        val tv_title = textview.findViewById<TextView>(R.id.tv_title)
        val tv_content = textview.findViewById<AutoLinkTextView>(R.id.tv_content)
        val tv_time = textview.findViewById<TextView>(R.id.tv_time)
        tv_title.text = info?.title
        // Turns literal backslash-n sequences from the payload into real line breaks.
        val content = info?.content?.replace("\\n", "\n")
        tv_content.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        tv_content.setIsJumpSystemBrowser(true)
        tv_content.text = content
        tv_content.setAutoLinkOnClickListener { autoLinkMode, url -> }
        tv_content.isLongClickable = false
        tv_time.visible()
        // Falls back to the message createTime when info is null or its sendTime is 0. For
        // example, sendTime 0 with createTime 1000 shows the formatted 1000.
        val sendTime = if (info == null || info.sendTime == 0L) {
            message?.createTime
        } else {
            info.sendTime
        }
        tv_time.text = TimeUtils.millis2String(sendTime!!)
        bubbleView?.addView(textview)

        val param = textview.layoutParams
        param.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)
    }

    /**
     * 登录通知
     */
    private fun createLoginNotice(info: SystemMsg.SysLoginNotification?, bubbleView: RelativeLayout?, context: Context){
        // Uses the same layout and link setup as createTextNotice, but the time row is hidden and
        // its text cleared.
        val textview = LayoutInflater.from(context).inflate(R.layout.item_msg_notice, null)
        val tv_title = textview.findViewById<TextView>(R.id.tv_title)
        val tv_content = textview.findViewById<AutoLinkTextView>(R.id.tv_content)
        val tv_time = textview.findViewById<TextView>(R.id.tv_time)
        tv_title.text = info?.title
        val content = info?.content?.replace("\\n", "\n")
        tv_content.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        tv_content.setIsJumpSystemBrowser(true)
        tv_content.text = content
        tv_content.setAutoLinkOnClickListener { autoLinkMode, url -> }
        tv_content.isLongClickable = false
        tv_time.gone()
        tv_time.text = ""
        bubbleView?.addView(textview)

        val param = textview.layoutParams
        param.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32)
    }

    private fun setContentData(lltContent: LinearLayout, map: MutableMap<String, String>) {
        // Rebuilds lltContent from scratch: one CusTextItem per map entry, in the map's iteration
        // order, with the key as field in gray and the entry value as value.
        lltContent.removeAllViews()
        for (key in map.entries) {
            val view = CusTextItem(lltContent.context)
            view.setFieldColor(R.color.gray_707a8e)
            view.setField(key.key)
            view.setValue(key.value)
            lltContent.addView(view)
        }
    }

    /**
     * Returns null when the type is not LoginNotification, when the payload is empty, or when Gson
     * throws. The exception's stack trace is printed and no other action is taken. The other typed
     * getters below follow this same pattern.
     */
    private val sysLoginNotification: SystemMsg.SysLoginNotification?
        get() {
            val systemInfo = systemInfo
            return if (systemInfo.sysType == IMSystemType.LoginNotification) {
                val json = systemInfo.sysMsg
                val info =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.getDefaultGson().fromJson(
                                json,
                                SystemMsg.SysLoginNotification::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                info
            } else null
        }

    /**
     * Parses message.msg as systemInfo JSON on every read. Empty or unparsable text becomes a
     * Normal message that carries the raw text as its payload.
     */
    val systemInfo: SystemMsg.systemInfo
        get() {
            var systemInfo = if (TextUtils.isEmpty(message?.msg)) null else try {
                JsonUtils.getDefaultGson().fromJson(message?.msg, SystemMsg.systemInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (systemInfo == null) {
                systemInfo = SystemMsg.systemInfo(
                    IMSystemType.Normal,
                    message?.msg!!
                )
            }
            // A parsed object without sysType is treated as unusable. If the message has a dbId,
            // the stored row is deleted with a localized note, and EventChatDelMsg is posted with
            // chatId, dbId and 1. An empty Normal info is then returned, and each read of such a
            // message repeats these steps.
            if (systemInfo?.sysType == null) {
                if (message?.dbId != null) {
                    IMManagerExt.instance.messageManager.delMsgByDbId(
                        message?.dbId!!,
                        Utils.getContext().getString(R.string.im_system_msg_deleted)
                    )
                    EventBusUtils.post(
                        EventChatDelMsg(
                            message?.chatId!!,
                            message?.dbId!!,
                            1
                        )
                    )
                }
                systemInfo = SystemMsg.systemInfo(
                    IMSystemType.Normal,
                    ""
                )
            }
            return systemInfo
        }

    /**
     * Wraps text and type into systemInfo JSON, the form that systemInfo parses back.
     */
    fun getSystem(msg: String, type: IMSystemType): String {
        return JsonUtils.getJsonStr(SystemMsg.systemInfo(type, msg))
    }

    val systemNotice: SystemMsg.sysNotice?
        get() {
            val systemInfo = systemInfo
            // Applies to all six notice types: the plain, image and Fulihao types, each in its old
            // and new form.
            return if (systemInfo.sysType == IMSystemType.Notice || systemInfo.sysType == IMSystemType.NoticeOld || systemInfo.sysType == IMSystemType.NoticeImg || systemInfo.sysType == IMSystemType.NoticeImgOld || systemInfo.sysType == IMSystemType.Fulihao || systemInfo.sysType == IMSystemType.FulihaoOld) {
                val json = systemInfo.sysMsg
                val info =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.getDefaultGson().fromJson(
                                json,
                                SystemMsg.sysNotice::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                info
            } else null
        }

    val multiImageNotice: SystemMsg.sysMultiImage?
        get() {
            val systemInfo = systemInfo
            // Only the two multi-image types parse the payload; every other type returns null.
            return if (systemInfo.sysType == IMSystemType.MultiImage
                || systemInfo.sysType == IMSystemType.MultiImageOld
            ) {
                val json = systemInfo.sysMsg
                val info =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.getDefaultGson().fromJson(
                                json,
                                SystemMsg.sysMultiImage::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                info
            } else null
        }

    val systemTutorial: MutableList<HelpProblem>?
        get() {
            val systemInfo = systemInfo
            return if (systemInfo.sysType == IMSystemType.Tutorial) {
                val json = systemInfo.sysMsg
                val info =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            // A TypeToken lets Gson build an ArrayList of HelpProblem elements
                            // instead of a list of untyped maps.
                            val type = object :
                                    TypeToken<java.util.ArrayList<HelpProblem>?>() {}.type
                            JsonUtils.getDefaultGson().fromJson<java.util.ArrayList<HelpProblem>?>(json, type)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                info
            } else null
        }

    val versionInfo: SystemMsg.MsgVersion?
        get() {
            val systemInfo = systemInfo
            // Parsed only for Version messages; showMessage reads type, versionName and content
            // from it.
            return if (systemInfo.sysType == IMSystemType.Version) {
                val json = systemInfo.sysMsg
                val info =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.getDefaultGson().fromJson(
                                json,
                                SystemMsg.MsgVersion::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                info
            } else null
        }

    val redNormalInfo: BeanCustomerSevRsp?
        get() {
            val systemInfo = systemInfo
            // Parsed only for NormalRed messages; its msg and red fields drive both the preview
            // and the colored pieces in showMessage.
            return if (systemInfo.sysType == IMSystemType.NormalRed) {
                val json = systemInfo.sysMsg
                val info =
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JsonUtils.getDefaultGson().fromJson(
                                json,
                                BeanCustomerSevRsp::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                info
            } else null
        }

    /**
     * Reads one dimension attribute from the context's theme. A fresh TypedValue has data 0, so no
     * extra style resource is applied. A missing attribute yields the 12f default in px, and the
     * result is converted from px to sp before returning.
     */
    fun getValueOfTextSizeAttr(context: Context, resid: Int): Int {
        val outValue =
            TypedValue()
        val attrBinder = intArrayOf(resid)
        val typedArray =
            context.obtainStyledAttributes(outValue.data, attrBinder)
        val sizeInPx = typedArray.getDimension(0, 12f)
        // The TypedArray is recycled right after the single read.
        typedArray.recycle()
        return DensityUtil.px2sp(context, sizeInPx)
    }

}
