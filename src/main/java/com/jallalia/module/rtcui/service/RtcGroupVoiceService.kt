/*
 * Runs a group voice call as a foreground service, linking the shared call state in RtcStarer, the
 * chat engine, the call timer, the audio device manager and phone-call broadcasts. RtcEvents
 * arriving on the main thread through EventBus are turned into RtcStatus values handed to the
 * chat's exportStatus. onStateChanged, registered as the chat's status listener, acts on each
 * status by ringing, connecting, showing hints, notifying rtcMsgListener or tearing down. onCreate
 * needs RtcStarer.chatStatus to be set or it stops at once. endRtc undoes the registrations made
 * in onCreate and stops the service after a delay.
 */
package com.jallalia.module.rtcui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.IBinder

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcPeerConnection
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcStatus
import com.jallalia.rtc.feature.receiver.PhoneCallReceiver
import com.jallalia.rtc.feature.receiver.PhoneCallStateListener
import com.jallalia.rtc.feature.utils.RTCAudioManager
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.delay

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as status listener, timer listener, phone-state listener and audio-event listener at once,
 * so callbacks from four sources all land on this one instance.
 */
class RtcGroupVoiceService : Service(), IRtcStatusListener, IRtcTimerListener, PhoneCallStateListener, RTCAudioManager.AudioManagerEvents {
    private var mRtcChat: AbstractRtcChat? = null
    private var mTimerManger: RtcTimerManager? = null
    /**
     * Set by the RTC_IN_ROOM status; together with mIsRemoteInRoom it decides when
     * tryNextToConnected exports RTC_CONNECTED.
     */
    private val mIsSelfInRoom = AtomicBoolean(false)
    /**
     * Set when ON_REMOTE_JOIN_ROOM arrives. Neither flag is reset in this class, so once both are
     * true every later tryNextToConnected call exports RTC_CONNECTED again.
     */
    private val mIsRemoteInRoom = AtomicBoolean(false)
    /**
     * Assigned only in onCreate after the null check; if onCreate returned early, reading it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mPeerConnection: RtcPeerConnection
    private var mRtcAudioManager: RTCAudioManager? = null


    override fun onBind(intent: Intent): IBinder? = null


    override fun onCreate() {
        super.onCreate()

        Mloger.d("onCreate")

        // Without a call state there is nothing to run, and the non-null assertion below would
        // throw.
        if (RtcStarer.chatStatus == null) {
            stopSelf()
            return
        }

        // The service is passed as the event target, which is how onAudioDeviceChanged and
        // onProximityChanged get called.
        mRtcAudioManager = RTCAudioManager.create(applicationContext)
        mRtcAudioManager?.start(this)

        DokitViewManager.getInstance().init(BaseApp.instance())
        
        //来电广播处理
        PhoneCallReceiver.addStateListener(this)


        //更新 实时状态
        RtcStarer.updateRealRtcStatus(true)

        // Captures the current object; if RtcStarer.chatStatus is later reassigned, this field
        // still points at the old one.
        mPeerConnection = RtcStarer.chatStatus!!

        //注册事件广播
        EventBusUtils.register(this)
        // Called after EventBus registration and before the chat and timer listeners are attached.
        initForegroundService()

        mRtcChat = RtcStarer.rtcChat
        // From here, status changes of the chat reach onStateChanged, and timer ticks reach
        // onConnectingCountDown.
        mRtcChat?.addRtcStatusListener(this)
        mTimerManger = RtcStarer.rtcTimerManager
        mTimerManger?.addListener(this)
        Mloger.d("初始化状态为 = ${mPeerConnection.curStatus} === mRtcChat = ${mRtcChat} mTimerManger = ${mTimerManger} ")

        //如果状态为 主叫还在响铃 需要弹toast 告诉他们 会加密
        if (mPeerConnection.curStatus == RtcStatus.CALLER_SEND_INVITE) {
            RtcStarer.showToastStatusHint(StringUtils.getString(com.jallalia.module.rtcui.R.string.rtc_ui_call_encrypted_hint))
        }
    }

    /**
     * Creates a minimum-importance channel keyed by the package name and promotes the service to
     * the foreground. It also runs on ON_RTC_START_FOREGROUND, which posts the same notification
     * id again.
     */
    private fun initForegroundService() {
        //build the notification, basic but important
        val ctx = this@RtcGroupVoiceService
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. Tapping the
        // notification opens the group call's screen.
        val pendingIntent = PendingIntent.getActivity(ctx, 0, Intent(ctx, RtcGroupVoiceActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val icon = R.mipmap.ic_launcher
        // Kotlin's toString on a nullable gives the text "null" when calleeInfo or friendName is
        // null, so the title then reads "null".
        val name = RtcStarer.calleeInfo?.friendName.toString()
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = packageName
        val channelName = getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_MIN
        val mChannel = NotificationChannel(channelId, channelName, importance).apply {
            enableLights(true)
            lightColor = Color.RED
            enableVibration(false)
            setShowBadge(false)
            vibrationPattern = longArrayOf(0)
        }
        mNotificationManager.createNotificationChannel(mChannel)
        val builder = Notification.Builder(ctx, channelId)
        builder
            .setSmallIcon(icon)
            .setContentTitle(name)
            .setContentText("语音通话中")
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        startForeground(Int.MAX_VALUE, builder.build())//id 为 不可能取到的数据

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Mloger.d("onStartCommand")
        // Service's default return value lets the system restart the service after killing it; a
        // restarted instance stops itself in onCreate if RtcStarer.chatStatus is null.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Mloger.d("onDestroy")
        // Only the audio manager is released here; the EventBus, phone and chat listeners are
        // released in endRtc.
        mRtcAudioManager?.stop()
        mRtcAudioManager = null

    }


    //监听 Rtc 相关消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtcEvent(event: RtcEvent) {
        Mloger.d("onRtcEvent $event")
        when (event.event) {

            RtcEventEnum.ON_RTC_START_FOREGROUND -> {
                initForegroundService()
            }

            // Any side resets the timer and marks the call canceled; only a callee also reports
            // the cancellation and the caller-cancel notification to rtcMsgListener.
            RtcEventEnum.ON_CALLER_CANCEL -> {
                Mloger.d("收到 Caller 取消通话")
                mTimerManger?.resetTimer()
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)

                if (!RtcStarer.isCaller) {
                    RtcStarer.rtcMsgListener?.cancelRtc(
                        mPeerConnection.chatId,
                        mPeerConnection.isCaller,
                        RtcStarer.rtcId,
                        RtcStarer.curRtcType.type
                    )

                    RtcStarer.rtcMsgListener?.notifyWhenCallerCancel(
                        RtcStarer.chatId,
                        RtcStarer.chatId,
                        RtcStarer.isVoiceRtc,
                        RtcStarer.isGroupRtc,
                    )
                }
            }
            //对方已经加入房间
            RtcEventEnum.ON_REMOTE_JOIN_ROOM -> {
                Mloger.d("收到 对方已经 加入房间" + isCallerStr())
                mIsRemoteInRoom.set(true)
                // Completes the connection only if this side has already reached RTC_IN_ROOM.
                tryNextToConnected()
            }
            RtcEventEnum.ON_CALLEE_ACCEPT -> {
                val msg = event.msg
                if (msg != null) {
                    Mloger.d("收到 群成员 ${msg.selfId} 接收邀请, 并且加入了房间")
                }
                // Exports RTC_CONNECTED whichever role is local; both role branches below are
                // empty.
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
                if (RtcStarer.isCaller) {
                    //todo 群语音
                } else {
                    //todo 群
                }
            }
            //忙线中
            RtcEventEnum.ON_CALLEE_BUSY_LINE -> {
                Mloger.d("收到 群成员 忙线中 （需要刷新UI）")
                mRtcChat?.exportStatus(RtcStatus.CALLEE_BUSY)
            }
            //来自 callee拒绝
            RtcEventEnum.ON_CALLEE_REFUSE -> {
                Mloger.d("收到 Callee 拒绝邀请")
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            //来自 挂断通话后 sdk  触发
            RtcEventEnum.ON_RTC_END -> {
                Mloger.d("收到 通话结束 ${isCallerStr()}")
                // Passes false where the HANGUP_RTC branch passes true, along with the timer's
                // current value.
                RtcStarer.rtcMsgListener?.onRtcEnd(
                    mPeerConnection.chatId, false, mPeerConnection.isCaller, mTimerManger!!.currentTimer
                )
                // If the chat is already gone, no status can be exported, so teardown runs
                // directly.
                if (mRtcChat != null) mRtcChat?.exportStatus(RtcStatus.RTC_END)
                else endRtc()
            }
            RtcEventEnum.ON_CALLEE_RING, RtcEventEnum.ON_CALLEE_SILENT -> {
                //群聊不响状态
                Mloger.d("收到 群聊本不该收到的状态")
            }

            //来自 外边的打断
            RtcEventEnum.ON_RTC_INTERRUPTED -> {
                Mloger.d("收到 通话被中断${isCallerStr()}")
                // A connected call is hung up. Before connection, a caller cancels and a callee
                // refuses, so the matching branch of onStateChanged does the reporting.
                if (mPeerConnection.curStatus == RtcStatus.RTC_CONNECTED) {
                    mRtcChat?.exportStatus(RtcStatus.HANGUP_RTC)
                } else {
                    if (mPeerConnection.isCaller) mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC) else mRtcChat?.exportStatus(
                        RtcStatus.REFUSE_RTC
                    )
                }
                RtcStarer.rtcMsgListener?.interruptByOtherApp(mPeerConnection.chatId, mPeerConnection.isVoiceRtc, mPeerConnection.isGroupRtc)
                // endRtc runs here as well as whatever the exported status triggers.
                if (mRtcChat != null) endRtc()
            }
            RtcEventEnum.ON_RTC_ERROR -> {
                mRtcChat?.exportStatus(RtcStatus.RTC_ERROR_TRIGGER)
            }
            else -> {}
        }
    }

    /**
     * @param status RtcStatus
     */
    override fun onStateChanged(status: RtcStatus) {
        Mloger.d("Rtc onStateChanged nextStatus = $status")
        //已经加入的房间的 情况 不用再触发
        if (RtcStarer.isInRoom && status == RtcStatus.RTC_CONNECTED) return

        //更新当前的状态
        RtcStarer.updateCurStatus(status)
        // Logged after updateCurStatus, so the value reflects the status just stored.
        Mloger.d("lastStatus = ${RtcStarer.lastRtcStatus()}")
        when (status) {
            RtcStatus.CALLEE_RINGING -> {
                Mloger.d("Callee 接收到通话邀请")
                startRing()
            }
            RtcStatus.CALLEE_ACCEPT_INVITE -> {
                Mloger.d("Callee 接受 Rtc 邀请 并加入房间 ${mPeerConnection.room}")
                // Moves to connecting first, then joins the room named in the shared call state.
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTING)
                mRtcChat?.acceptCall(BeanRoomInfo(mPeerConnection.room))
            }
            RtcStatus.CALLER_SEND_INVITE -> {
                Mloger.d("Caller 发起通话邀请")
                startDialing()
            }
            RtcStatus.RTC_CONNECTING -> {
                Mloger.d("连接中" + isCallerStr())
                RtcStarer.showToastStatusHint(StringUtils.getString(com.jallalia.module.rtcui.R.string.rtc_ui_connecting))
                // The ring is stopped once connecting starts, for both caller and callee.
                RtcStarer.stopRing()
            }
            RtcStatus.RTC_CONNECTED -> {
                Mloger.d("已连接" + isCallerStr())
                RtcStarer.showToastStatusHint(StringUtils.getString(com.jallalia.module.rtcui.R.string.rtc_ui_connected))
                // Setting this flag makes the guard at the top of this method drop later
                // RTC_CONNECTED statuses.
                RtcStarer.isInRoom = true
                mTimerManger?.startRtcTiming()
            }
            //Callee 忙线中
            RtcStatus.CALLEE_BUSY -> {
                Mloger.d("Callee 忙线中")
                showToastAndKillSelf(StringUtils.getString(com.jallalia.module.rtcui.R.string.rtc_ui_busy_line))
            }
            //Caller 取消了 邀请
            RtcStatus.RTC_CANCELED -> {
                Mloger.d("Caller 已经取消了邀请" + isCallerStr())
                // The same RTC_CANCELED status gives a caller the canceled hint and a callee the
                // refused hint.
                val hint = StringUtils.getString(
                    if (mPeerConnection.isCaller) com.jallalia.module.rtcui.R.string.rtc_ui_call_canceled else com.jallalia.module.rtcui.R.string.rtc_ui_callee_refused
                )
                showToastAndKillSelf(hint)
            }
            RtcStatus.CALLER_INVITE_TIMEOUT -> {
                Mloger.d("Caller 邀请超时")
                val hint = StringUtils.getString(
                    if (mPeerConnection.isCaller) com.jallalia.module.rtcui.R.string.rtc_ui_callee_no_response else com.jallalia.module.rtcui.R.string.rtc_ui_callee_refused
                )
                showToastAndKillSelf(hint)
            }
            //拒绝
            RtcStatus.CALLEE_REFUSED -> {
                Mloger.d("通话已(被)拒绝" + isCallerStr())
                // Caller on a voice call gets the voice refusal hint, caller on a video call the
                // video one, and a callee always gets the generic refuse hint.
                val hint = if (mPeerConnection.isCaller) if (mPeerConnection.isVoiceRtc) string(com.jallalia.module.rtcui.R.string.rtc_ui_callee_refuse_voice_call_hint) else string(
                    com.jallalia.module.rtcui.R.string.rtc_ui_callee_refuse_video_call_hint
                ) else StringUtils.getString(com.jallalia.module.rtcui.R.string.rtc_ui_callee_refuse)
                showToastAndKillSelf(hint)
            }
            //挂断后 sdk 触发
            RtcStatus.RTC_END -> {
                Mloger.d("通话结束" + isCallerStr())
                mTimerManger?.resetTimer()
                // isMeInitiativeFinishCall is true only after this side hung up via HANGUP_RTC,
                // giving "call ended"; otherwise the refused hint is shown.
                val hint =
                    if (RtcStarer.isMeInitiativeFinishCall) StringUtils.getString(com.jallalia.module.rtcui.R.string.rtc_ui_call_ended) else StringUtils.getString(
                        com.jallalia.module.rtcui.R.string.rtc_ui_callee_refused
                    )
                RtcStarer.showToastStatusHint(hint)
                endRtc()
            }
            //处于通话状态中，本人选择挂断
            RtcStatus.HANGUP_RTC -> {
                Mloger.d("通话结束" + isCallerStr())
                // Set before RTC_END is exported so the RTC_END branch, which reads this flag,
                // picks the call-ended hint.
                RtcStarer.isMeInitiativeFinishCall = true
                RtcStarer.rtcMsgListener?.onRtcEnd(
                    mPeerConnection.chatId,
                    true,
                    mPeerConnection.isCaller,
                    mTimerManger!!.currentTimer
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_END)
            }
            //自己还没接起时 触发，作为 Caller 取消通话
            RtcStatus.CANCEL_RTC -> {
                Mloger.d("Caller 取消通话")
                mTimerManger?.resetTimer()
                // Reports the cancel to the messaging side first, then exports RTC_CANCELED, whose
                // branch shows the hint and ends the call.
                RtcStarer.rtcMsgListener?.cancelRtc(
                    mPeerConnection.chatId,
                    mPeerConnection.isCaller,
                    RtcStarer.rtcId,
                    RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)
            }
            //自己还没接起时 触发，作为 Callee 拒绝通话
            RtcStatus.REFUSE_RTC -> {
                Mloger.d("Callee 拒绝通话")
                mTimerManger?.resetTimer()
                // Reports the refusal first, then exports CALLEE_REFUSED, whose branch shows the
                // hint and ends the call.
                RtcStarer.rtcMsgListener?.refuseRtc(
                    mPeerConnection.chatId, RtcStarer.rtcId, RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            RtcStatus.CALLER_WAITING, RtcStatus.UNKNOWN -> {
                Mloger.e("No impl status $status")
            }
            RtcStatus.ERROR_TRIGGER -> {
                Mloger.d("通话出现了异常" + isCallerStr())
                // Reports the error with true and does not tear down; RTC_ERROR_TRIGGER below
                // reports false and ends the call.
                RtcStarer.rtcMsgListener?.onRtcError(mPeerConnection.chatId, mPeerConnection.rtcType, true)
            }
            RtcStatus.RTC_ERROR_TRIGGER -> {
                RtcStarer.showToastStatusHint(StringUtils.getString(com.jallalia.module.rtcui.R.string.rtc_ui_connect_time_out))
                RtcStarer.rtcMsgListener?.onRtcError(mPeerConnection.chatId, mPeerConnection.rtcType, false)
                endRtc()
            }
            RtcStatus.RTC_IN_ROOM -> {
                // Only a callee tells rtcMsgListener it accepted; the caller just records that it
                // is in the room.
                mIsSelfInRoom.set(true)
                if (!RtcStarer.isCaller) {
                    RtcStarer.rtcMsgListener?.onCalleeAcceptInvite(
                        mPeerConnection.chatId, mPeerConnection.rtcType
                    )
                }
                // Exports connected right away, and tryNextToConnected may export it again once
                // the remote side is also in.
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
                tryNextToConnected()
            }
            else -> {}
        }
    }

    /**
     * Synchronized on the service so the two-flag check and the export run as one step when called
     * from the event handler and the status listener.
     */
    @Synchronized
    private fun tryNextToConnected() {
        Mloger.d("是否双方都加入了房间 self - ${mIsSelfInRoom.get()} remote - ${mIsRemoteInRoom.get()}")
        if (mIsSelfInRoom.get() && mIsRemoteInRoom.get()) {
            mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
        }
    }

    /**
     * 主叫开始拨号
     */
    private fun startDialing() {
        //在 状态为 CALLER_SEND_INVITE 时 才开始（确认一下 防止提前 设置拨号状态）
        if (RtcStarer.chatStatus?.curStatus == RtcStatus.CALLER_SEND_INVITE) {
            // Sending the invite and starting the call happen only while the status is still
            // CALLER_SEND_INVITE. The invite type is always VOICE_GROUP.
            initRing()
            //群聊只有一种情况 多人语音
            RtcStarer.rtcMsgListener?.sendRtcInvite(RtcStarer.chatId, RtcStarer.roomInfo, RTCType.VOICE_GROUP.type)
            mRtcChat?.startCall(BeanRoomInfo(RtcStarer.room))
        }
    }

    private fun startRing() {
        // The Boolean from RtcStarer.startRing is forwarded to the sender as the inner-ring flag.
        val isInnerRing = initRing()
        RtcStarer.rtcMsgListener?.sendRingStatusMsg(RtcStarer.chatId, isInnerRing, RtcStarer.curRtcType)
    }

    private fun initRing(): Boolean {
        // Third-party music is paused before ringing and resumed in endRtc's delayed block.
        ThirdMusicService.stopThirdMusicPlayer(this)
        return RtcStarer.startRing()
    }

    override fun onWaitTimerCountDown(time: Long) {
        //群语音不需要
    }

    override fun onConnectingCountDown(time: Long) {
        // Reacts only on a tick reporting exactly 60; for example, ticks of 59 or 61 do nothing.
        if (time == 60L) {
            //响铃的 一分钟
            when (RtcStarer.chatStatus?.curStatus) {
                RtcStatus.CALLER_WAITING, RtcStatus.CALLER_SEND_INVITE -> {
                    // The caller side posts a caller-cancel event and also reports the cancel
                    // itself.
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLER_CANCEL))
                    RtcStarer.rtcMsgListener?.cancelRtc(
                        RtcStarer.chatId, RtcStarer.isCaller, RtcStarer.rtcId, RtcStarer.curRtcType.type
                    )
                }
                RtcStatus.CALLEE_RINGING -> {
                    // A still-ringing callee is treated as refusing: it posts the refuse event and
                    // sends the refusal.
                    EventBusUtils.post(RtcEvent(RtcEventEnum.ON_CALLEE_REFUSE))
                    RtcStarer.rtcMsgListener?.refuseRtc(RtcStarer.chatId, RtcStarer.rtcId, RtcStarer.curRtcType.type)
                }
                else -> {}
            }
        }
    }

    /**
     * Every caller in this class uses the default, so the two-second wait before stopping always
     * applies.
     */
    private fun endRtc(delay: Boolean = true) {
        // Hangs up before the chat is disposed below, since the reference is cleared right after
        // dispose.
        mRtcChat?.hangUp(BeanRoomInfo(mPeerConnection.room))
        mTimerManger?.resetTimer()
        // Unregistering first means no further RtcEvents reach this instance during the delayed
        // shutdown.
        EventBusUtils.unregister(this)
        PhoneCallReceiver.removeStateListener(this)
        RtcStarer.stopRing()
        RtcStarer.playInstantRing()

        mRtcChat?.dispose()
        mRtcChat = null
        // Cleared here so later status handling finds no timer; the timer object itself stays in
        // RtcStarer.
        mTimerManger = null
        // Undoes the updateRealRtcStatus(true) made in onCreate.
        RtcStarer.updateRealRtcStatus(false)
        // Runs on the main dispatcher: it waits, then resumes music, finishes the call state and
        // stops the service.
        mLaunch(mMain) {
            if (delay) {
                delay(2000L)
            }
            // 播放第三方音乐
            ThirdMusicService.resumeThirdMusicPlayer(this@RtcGroupVoiceService)
            RtcStarer.finishRtc()
            stopSelf()
        }
    }

    private fun showToastAndKillSelf(hint: String) {
        RtcStarer.showToastStatusHint(hint)
        endRtc()
    }

    //用于 状态的确认
    private fun isCallerStr(): String {
        return " isCaller - ${mPeerConnection.isCaller}"
    }

    //电话接入
    override fun onRing() {
        // An incoming phone call removes the call float; onIdle shows it again when the phone goes
        // idle.
        RtcFloatManager.removeCallFloat()
    }

    //电话结束
    override fun onIdle() {
        RtcFloatManager.showCallFloat()
    }

    //电话拨号
    override fun onDialing() {
        // Dialing out on the phone is posted as an interruption, which ends or cancels this call
        // through onRtcEvent.
        EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_INTERRUPTED))
    }

    //是否正在接近耳朵
    override fun onProximityChanged(nearEar: Boolean) {
        Mloger.v("是否靠近耳朵 $nearEar")
    }


    override fun onAudioDeviceChanged(
        selectedAudioDevice: RTCAudioManager.AudioDevice?,
        availableAudioDevices: MutableSet<RTCAudioManager.AudioDevice>
    ) {
        var str = "选中的音频输出设备为：$selectedAudioDevice"
        str += " 可用的设备为 $availableAudioDevices"
        Mloger.d(str)
        if (selectedAudioDevice != null) {
            // Passes true for Bluetooth or a wired headset and false for any other device; a null
            // selection changes nothing.
            RtcStarer.updateAudioDevice(
                selectedAudioDevice == RTCAudioManager.AudioDevice.BLUETOOTH || selectedAudioDevice == RTCAudioManager.AudioDevice.WIRED_HEADSET
            )
        }
    }

    override fun onRtcChat(time: Long) {
    }
}
