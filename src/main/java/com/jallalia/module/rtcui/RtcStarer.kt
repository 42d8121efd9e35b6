package com.jallalia.module.rtcui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.PermissionHelper
import com.jallalia.module.gvoice.RtcVideoChat
import com.jallalia.module.gvoice.RtcVoiceChat
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.module.rtcui.listeners.IRtcMsgManager
import com.jallalia.module.rtcui.listeners.impl.RtcMsgManager
import com.jallalia.module.rtcui.service.RtcGroupVoiceService
import com.jallalia.module.rtcui.service.RtcService
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcMemberStatus
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.utils.RingtoneUtils
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts and holds the one call of the app: its data (chatStatus), its media (rtcChat), its
 * timers, and the sender of its signals (rtcMsgListener). A call starts with startRtc (this side
 * calls) or receiveRtc (an invite came in): both start RtcService (RtcGroupVoiceService for a group)
 * and open the call screen; finishRtc forgets it.
 */
object RtcStarer {

    /** Lets the call screen show hints instead of a toast. */
    interface IActivityToastDelegate {
        fun showToastStatusHint(hint: String)
    }

    // Fields read both as properties and through getX(): the getX() funs are below.
    @JvmField
    var chatStatus: RtcPeerConnection? = null

    @JvmField
    var rtcChat: AbstractRtcChat? = null

    @JvmField
    var rtcTimerManager: RtcTimerManager? = null

    @JvmField
    var calleeInfo: RtcMemberInfo? = null

    @JvmField
    var toastDelegate: IActivityToastDelegate? = null

    /** True while the call screen still has to be opened (it was not on top when the call began). */
    @JvmField
    var openActivity: Boolean = false

    @JvmField
    var rtcMsgListener: IRtcMsgManager? = RtcMsgManager()

    /** Set once the invite (or the ring) went out for the call: the screen then exports no status. */
    var callInvite: Boolean? = null

    /** Tokens of the calls that ended: late signals carrying one are dropped. */
    val finishedRtc: MutableSet<String> = java.util.Collections.synchronizedSet(linkedSetOf())

    /** The invite behind the call in progress, while it is not answered. */
    var lockCallData: BeanRtcMsg? = null
        private set

    /** True while a call service runs the call. */
    var isInRealRtc: Boolean = false
        private set

    var isInRoom: Boolean = false

    var isMeInitiativeFinishCall: Boolean = false

    /** Whether the sound goes to a headset. */
    var isHeadset: Boolean = false
        private set

    /** Server time of the last tap that started a call (taps within 2 s are dropped). */
    var mClickTime: Long = 0L

    private var mGroupMembers: MutableList<RtcMemberInfo>? = null
    private val mLifecycleCallbacks = CopyOnWriteArrayList<ICallProvider.RtcLifecycleCallback>()
    private const val SP_NAME = "rtc_ui"
    private const val SP_FLOAT_HINT = "voice_rtc_float_hint"

    fun getChatStatus(): RtcPeerConnection? = chatStatus

    fun getRtcChat(): AbstractRtcChat? = rtcChat

    fun getRtcTimerManager(): RtcTimerManager? = rtcTimerManager

    fun getCalleeInfo(): RtcMemberInfo? = calleeInfo

    val chatId: Long get() = chatStatus?.chatId ?: 0L

    val rtcId: String get() = chatStatus?.rtcId ?: ""

    val room: String get() = chatStatus?.room ?: ""

    val roomInfo: BeanRoomInfo? get() = chatStatus?.let { BeanRoomInfo(it.room, it.token) }

    val curStatus: RtcStatus get() = chatStatus?.curStatus ?: RtcStatus.UNKNOWN

    val curRtcType: RTCType
        @JvmName("curRtcType") get() = chatStatus?.rtcType ?: RTCType.NONE

    fun getCurRtcType(): RTCType = curRtcType

    val isCaller: Boolean
        @JvmName("isCallerValue") get() = chatStatus?.isCaller == true

    fun isCaller(): Boolean = isCaller

    /** A call exists (from its start until finishRtc). */
    val isNowInRtc: Boolean
        @JvmName("isNowInRtcValue") get() = chatStatus != null

    fun isNowInRtc(): Boolean = isNowInRtc

    val isVoiceRtc: Boolean get() = curRtcType != RTCType.VIDEO

    val isGroupRtc: Boolean get() = curRtcType == RTCType.VOICE_GROUP

    val isOpenActivity: Boolean get() = openActivity

    fun isCallInvite(): Boolean? = callInvite

    fun setOpenActivity(open: Boolean) {
        openActivity = open
    }

    fun setToastDelegate(delegate: IActivityToastDelegate) {
        toastDelegate = delegate
    }

    fun resetToastDelegate() {
        toastDelegate = null
    }

    fun showToastStatusHint(hint: String) {
        if (hint.isEmpty()) return
        toastDelegate?.showToastStatusHint(hint) ?: ToastUtil.showShort(hint)
    }

    /**
     * This side calls chatId: the room (and its token) came from the server. voiceLen limits the
     * call (seconds, -1 none); ids are a group call's members.
     */
    fun startRtc(
        context: Context,
        chatId: Long,
        room: String,
        voiceLen: Long,
        isGroup: Boolean,
        ids: List<Long>?,
        isVideo: Boolean = false,
        token: String? = null,
    ) {
        if (checkIsInRtc(true)) return
        val type = if (isGroup) RTCType.VOICE_GROUP else if (isVideo) RTCType.VIDEO else RTCType.VOICE
        val rtcId = UUID.randomUUID().toString()
        setUp(RtcPeerConnection(chatId, true, room, token ?: "", rtcId, type, voiceLen), ids)
        updateCurStatus(RtcStatus.CALLER_SEND_INVITE)
        startCall(context)
    }

    /**
     * An invite came in from chatId. While another call is on (or the phone is in a call), the
     * caller hears busy; otherwise the call rings on this side.
     */
    fun receiveRtc(
        context: Context,
        chatId: Long,
        room: String,
        rtcId: String,
        voiceLen: Long,
        isGroup: Boolean,
        ids: MutableList<Long>? = null,
        isVoice: Boolean = true,
        token: String = "",
        msg: BeanRtcMsg? = null,
    ) {
        val type = if (isGroup) RTCType.VOICE_GROUP else if (isVoice) RTCType.VOICE else RTCType.VIDEO
        if ((token.isNotEmpty() && finishedRtc.contains(token)) || rtcId == this.rtcId) return
        if (isNowInRtc || isTelephonyCalling(context, false)) {
            Mloger.d("Rtc busy: invite $rtcId from $chatId while in ${chatStatus}")
            rtcMsgListener?.onRtcBusyLine(chatId, false, rtcId, type.type)
            return
        }
        setUp(RtcPeerConnection(chatId, false, room, token, rtcId, type, voiceLen), ids)
        lockCallData = msg
        updateCurStatus(RtcStatus.CALLEE_RINGING)
        startCall(context)
    }

    private fun setUp(connection: RtcPeerConnection, ids: List<Long>?) {
        chatStatus = connection
        rtcChat = if (connection.rtcType == RTCType.VIDEO) RtcVideoChat() else RtcVoiceChat()
        rtcTimerManager = RtcTimerManager()
        callInvite = null
        isInRoom = false
        isMeInitiativeFinishCall = false
        rtcMsgListener?.update(connection.chatId, connection.room, connection.rtcId, connection.token)
        if (ids != null) rtcMsgListener?.updateMembers(ids.toMutableList())
        val friend = IMFriendsManager.getInstance().getFriendInfo(connection.chatId)
        calleeInfo = RtcMemberInfo(
            connection.chatId,
            friend?.let { it.remark.ifEmpty { it.nickname } } ?: connection.chatId.toString(),
            friend?.usericon ?: ""
        )
        mGroupMembers = ids?.map { RtcMemberInfo(it) }?.toMutableList()
    }

    private fun startCall(context: Context) {
        val service = if (isGroupRtc) RtcGroupVoiceService::class.java else RtcService::class.java
        context.applicationContext.startService(Intent(context.applicationContext, service))
        openActivity = true
        goRtcVoiceChat()
    }

    /** Opens the screen of the call in progress. */
    fun goRtcVoiceChat() {
        val screen = when (curRtcType) {
            RTCType.VOICE -> RtcSingleVoiceActivity::class.java
            RTCType.VIDEO -> VideoCallActivity::class.java
            RTCType.VOICE_GROUP -> RtcGroupVoiceActivity::class.java
            RTCType.NONE -> return
        }
        val context = runCatching { AppManager.getInstance().topActivity() }.getOrNull() ?: BaseApp.instance()
        context.startActivity(Intent(context, screen).apply {
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }

    /** Opens the call screen, unless the app lock is up: then it opens once the lock is passed. */
    fun goRtcVoiceChatWithCheckScreenPwd() {
        if (rtcMsgListener?.isScreenPwd() == true) {
            openActivity = true
        } else {
            goRtcVoiceChat()
        }
    }

    /**
     * Ends the call from this side: the caller cancels an unanswered call, the callee refuses a
     * ringing one, and a call that was answered is hung up.
     */
    fun hangUp() {
        val chat = rtcChat
        when (curStatus) {
            RtcStatus.CALLER_SEND_INVITE, RtcStatus.CALLER_WAITING -> chat?.exportStatus(RtcStatus.CANCEL_RTC)
            RtcStatus.CALLEE_RINGING -> chat?.exportStatus(RtcStatus.REFUSE_RTC)
            RtcStatus.CALLEE_ACCEPT_INVITE, RtcStatus.RTC_CONNECTING, RtcStatus.RTC_IN_ROOM, RtcStatus.RTC_CONNECTED ->
                chat?.exportStatus(RtcStatus.HANGUP_RTC)
            RtcStatus.UNKNOWN -> if (isNowInRtc && !isInRealRtc) finishRtc()
            else -> {}
        }
    }

    /** Ends the call in progress, whatever its step; true when there was one. */
    fun forceEndRtc(): Boolean {
        if (!isNowInRtc) return false
        if (isInRealRtc) hangUp() else finishRtc()
        return true
    }

    /** The caller cancelled the call in progress before it was answered. */
    fun cancelPrivateRtc() {
        stopRing()
        lockCallData = null
        // Without a service running it, nothing else will end the call
        if (!isInRealRtc && !RtcService.hasStarted()) finishRtc()
    }

    /** Forgets the call in progress; its token is kept so late signals of it are dropped. */
    fun finishRtc() {
        chatStatus?.token?.takeIf { it.isNotEmpty() }?.let { finishedRtc.add(it) }
        stopRing()
        rtcTimerManager?.dispose()
        rtcTimerManager = null
        rtcChat = null
        chatStatus = null
        calleeInfo = null
        mGroupMembers = null
        lockCallData = null
        callInvite = null
        isInRoom = false
        openActivity = false
        rtcMsgListener?.reset()
        if (isInRealRtc) updateRealRtcStatus(false)
    }

    /**
     * Whether a call is on (of the kind isVoice, when given); with isToast the user is told.
     */
    fun checkIsInRtc(isToast: Boolean = true, isVoice: Boolean? = null): Boolean {
        val inRtc = isNowInRtc && (isVoice == null || isVoice == isVoiceRtc)
        if (inRtc && isToast) ToastUtil.showShort(com.jallalia.module.rtcui.R.string.rtc_ui_in_call_hint)
        return inRtc
    }

    /** Whether the phone is in a (non-app) call; the user is told when it is. */
    fun isTelephonyCalling(context: Context, isToast: Boolean = true): Boolean {
        val calling = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).callState != TelephonyManager.CALL_STATE_IDLE
        } catch (e: SecurityException) {
            false
        }
        if (calling && isToast) ToastUtil.showShort(com.jallalia.module.rtcui.R.string.rtc_ui_in_phone_call_hint)
        return calling
    }

    /**
     * Asks for the microphone (and the camera for a video call), then runs successRsp; failRsp when
     * refused. The call service goes to the foreground once they are granted.
     */
    fun checkPermission(
        activity: AppCompatActivity,
        successRsp: (() -> Unit)? = {},
        rationaleRsp: (() -> Unit)? = null,
        failRsp: (() -> Unit)? = null,
        isVoice: Boolean = isVoiceRtc,
    ) {
        val onGranted: () -> Unit = {
            if (isInRealRtc) EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_START_FOREGROUND))
            successRsp?.invoke()
        }
        val onDenied: () -> Unit = {
            rationaleRsp?.invoke()
            failRsp?.invoke()
        }
        Mloger.d("Rtc checkPermission in ${activity.javaClass.simpleName}")
        if (isVoice) PermissionHelper.requestRecordPermission(onGranted, onDenied)
        else PermissionHelper.requestCameraAudioPermission(onGranted, onDenied)
    }

    /** The permission tip goes away with the permission's answer (PermissionHelper). */
    fun dismissPermissionRequestDialog() {
        Mloger.d("Rtc dismissPermissionRequestDialog")
    }

    /**
     * Runs block when the network is up (isCheck false: always); otherwise the user is told.
     */
    fun checkNetWorkData(context: Context, isCheck: Boolean = true, block: () -> Unit) {
        if (isCheck && !NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showShort(context.getString(com.jallalia.module.rtcui.R.string.rtc_ui_network_error_hint))
            return
        }
        block()
    }

    fun updateCurStatus(status: RtcStatus) {
        chatStatus?.updateStatus(status)
    }

    fun lastRtcStatus(): RtcStatus? = chatStatus?.lastStatus

    /** A call service started (true) or ended (false) the call: the lifecycle callbacks hear it. */
    fun updateRealRtcStatus(isReal: Boolean) {
        if (isInRealRtc == isReal) return
        isInRealRtc = isReal
        mLifecycleCallbacks.forEach { if (isReal) it.onRtcStart() else it.onRtcEnd() }
    }

    fun updateAudioDevice(isHeadset: Boolean) {
        this.isHeadset = isHeadset
    }

    /**
     * Rings for the call in progress: the ring-back tone for the caller, the ringtone for the
     * callee. False when the phone is silent (or the app lock is up).
     */
    fun startRing(): Boolean {
        if (!isNowInRtc || rtcMsgListener?.isScreenPwd() == true) return false
        return RingtoneUtils.startRing(BaseApp.instance(), isCaller)
    }

    fun stopRing() = RingtoneUtils.stopRing()

    /** The short tone at the end of a call. */
    fun playInstantRing() = RingtoneUtils.playInstantRing(BaseApp.instance())

    fun addRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        if (!mLifecycleCallbacks.contains(callback)) mLifecycleCallbacks.add(callback)
    }

    fun removeRtcLifecycleCallback(callback: ICallProvider.RtcLifecycleCallback) {
        mLifecycleCallbacks.remove(callback)
    }

    /** Fills in the names and avatars of the group call's members from the contacts. */
    suspend fun refreshGroupMemberInfo() {
        val members = mGroupMembers ?: return
        mLaunch(mDefault) {
            members.forEach { member ->
                IMFriendsManager.getInstance().getFriendInfo(member.id)?.let {
                    member.friendName = it.remark.ifEmpty { it.nickname }
                    member.icon = it.usericon
                }
            }
        }.await()
    }

    fun getGroupMembers(): List<RtcMemberInfo>? = mGroupMembers

    /** Marks the group member as being in the call (CONNECTED) or gone. */
    fun updateGroupMemberStatus(id: Long, status: RtcMemberStatus) {
        mGroupMembers?.firstOrNull { it.id == id }?.rtcStatus = status
    }

    fun hasShowVoiceRtcFloatHint(): Boolean = SPUtils.get(SP_NAME, SP_FLOAT_HINT, false)

    fun updateVoiceRtcFloatHintStatus() = SPUtils.put(SP_NAME, SP_FLOAT_HINT, true)
}
