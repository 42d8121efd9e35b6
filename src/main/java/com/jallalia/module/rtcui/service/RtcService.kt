/*
 * Runs one call session as a foreground service. It takes the shared call state, chat engine and
 * timer from RtcStarer, then listens to EventBus call events, to engine status changes, to timer
 * ticks, and to phone-call and audio-device changes. Each input becomes either an exportStatus
 * call on the chat engine or a callback on RtcStarer.rtcMsgListener. Exported statuses come back
 * through onStateChanged, which updates RtcStarer's current status and then rings, connects or
 * tears down. The call is connected only after both the local and remote sides report joining the
 * room. endRtc releases every listener and resource, then finishes the call and stops the service,
 * by default after a 2 s delay.
 */
package com.jallalia.module.rtcui.service

import com.jallalia.entry.ui.BlankActivity
import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.IBinder

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.agora.http.AgoraSocketApi
import com.jallalia.module.rtcui.R
import com.jallalia.module.rtcui.RtcPeerConnection
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.RtcTimerManager
import com.jallalia.module.rtcui.ScreenWakeHelper
import com.jallalia.module.rtcui.event.RtcEvent
import com.jallalia.module.rtcui.event.RtcEventEnum
import com.jallalia.module.rtcui.listeners.IRtcTimerListener
import com.jallalia.module.rtcui.ui.RtcGroupVoiceActivity
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.rtcui.widget.RtcFloatManager
import com.jallalia.module.rtcui.widget.floatwindow.DokitViewManager
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.impl.AbstractRtcChat
import com.jallalia.rtc.core.status.RTCType
import com.jallalia.rtc.core.status.RtcMinStatus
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
 * One instance serves as the chat status listener, timer listener, phone-call state listener and
 * audio-device listener, so all of these callbacks share the fields below.
 */
class RtcService : Service(), IRtcStatusListener, IRtcTimerListener, PhoneCallStateListener,
    RTCAudioManager.AudioManagerEvents {

    companion object {
        /**
         * Becomes true in onCreate only after the chatStatus check passes, and false again in
         * onDestroy. hasStarted lets other code ask whether a session service is running.
         */
        private var mStart = false
        fun hasStarted() = mStart
    }

    /**
     * Returns null, so the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
    /**
     * Assigned in onCreate from RtcStarer.chatStatus. Every method that reads it relies on
     * onCreate having passed the null check first.
     */
    private lateinit var mPeerConnection: RtcPeerConnection

    private var mRtcAudioManager: RTCAudioManager? = null
    /**
     * The two flags gate RTC_CONNECTED in tryNextToConnected. Each is set true once per session,
     * and this class never sets them back to false.
     */
    private var mIsSelfInRoom = AtomicBoolean(false)
    private var mIsRemoteInRoom = AtomicBoolean(false)
    /**
     * Set to null in endRtc, so any later ?. call on it does nothing.
     */
    private var mRtcChat: AbstractRtcChat? = null
    /**
     * Shared timer from RtcStarer. Its ticks arrive in onWaitTimerCountDown, onConnectingCountDown
     * and onRtcChat. It is set to null in endRtc.
     */
    private var mTimerManger: RtcTimerManager? = null


    override fun onCreate() {
        super.onCreate()
        Mloger.d("onCreate")
        // With no chat status there is no call to serve, so the service stops before registering
        // anything, and mStart stays false.
        if (RtcStarer.chatStatus == null) {
            stopSelf()
            return
        }
        mStart = true
        mRtcAudioManager = RTCAudioManager.create(applicationContext)
        // Passing this as the events sink routes audio-device changes to onAudioDeviceChanged.
        mRtcAudioManager?.start(this)
        DokitViewManager.getInstance().init(BaseApp.instance())
        PhoneCallReceiver.addStateListener(this)
        // Marks the call as live. endRtc later passes false.
        RtcStarer.updateRealRtcStatus(true)
        // Must be assigned before initForegroundService, because that method reads
        // mPeerConnection.isVoiceRtc.
        mPeerConnection = RtcStarer.chatStatus!!
        // The EventBus registration is undone in endRtc, not in onDestroy.
        EventBusUtils.register(this)
        initForegroundService()
        mRtcChat = RtcStarer.rtcChat
        // Once registered, every exportStatus made by the engine comes back to onStateChanged.
        mRtcChat?.addRtcStatusListener(this)
        mTimerManger = RtcStarer.rtcTimerManager
        mTimerManger?.addListener(this@RtcService)
        Mloger.d("初始化状态为 = ${mPeerConnection.curStatus} === mRtcChat = $mRtcChat mTimerManger = $mTimerManger ")

    }

    /**
     * 初始化前台服务
     */
    private fun initForegroundService() {
        // Tapping the notification opens this deep-link intent. The extra type tells BlankActivity
        // that the source is a single call, and SINGLE_TOP reuses that activity if it is already
        // on top.
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("ymty://chat.com/blank")).apply {
                // 通话微件点击以后的邏辑
                setExtraType(BlankActivity.FROM_TYPE_SINGLE_RTC)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        // Uses request code 0 and FLAG_IMMUTABLE, so calling this method again produces a
        // PendingIntent for the same slot.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        val smallIcon = R.mipmap.ic_launcher
        // When calleeInfo or friendName is null, toString() yields the text "null" as the title.
        val title = RtcStarer.calleeInfo?.friendName.toString()
        val content =
            if (mPeerConnection.isVoiceRtc) string(R.string.rtc_ui_voice_call_connected_hint) else
                getString(R.string.rtc_ui_video_call_connected_hint)
        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel ID is the package name. Creating it again on ON_RTC_START_FOREGROUND keeps
        // the same channel, and Android leaves the importance of an existing channel unchanged.
        val channelId = packageName
        // IMPORTANCE_MIN together with disabled vibration keeps the ongoing-call notification
        // quiet.
        val ringChannel = NotificationChannel(
            channelId,
            getString(R.string.app_name),
            NotificationManager.IMPORTANCE_MIN
        )
        ringChannel.enableLights(true)
        ringChannel.lightColor = Color.RED
        ringChannel.enableVibration(false)
        ringChannel.setShowBadge(false)
        ringChannel.vibrationPattern = longArrayOf(0)
        manager.createNotificationChannel(ringChannel)
        val builder: Notification.Builder = Notification.Builder(this,channelId)
        builder
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent) // 设置待处理Intent.
        // On Android 11 and later, a foreground service type is required. The when has a single
        // branch: if RECORD_AUDIO (plus CAMERA for video, judged by RtcStarer.isVoiceRtc) is not
        // granted, startForeground is not called on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            when {
                if (RtcStarer.isVoiceRtc) {
                    PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)
                } else {
                    PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)
                            && PermissionUtils.isGranted(Manifest.permission.CAMERA)
                } -> {
                    // The notification id is always Int.MAX_VALUE, so a second call replaces the
                    // existing notification. The type flags follow mPeerConnection.isVoiceRtc:
                    // microphone only for voice, microphone plus camera for video.
                    startForeground(@Suppress("INACCESSIBLE_TYPE") Int.MAX_VALUE,
                        builder.build(),
                        if (mPeerConnection.isVoiceRtc) {
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                        } else {
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or
                                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                        })
                }
            }

        } else {
            // Before Android 11, startForeground runs unconditionally and has no type argument.
            startForeground(Int.MAX_VALUE, builder.build())
        }

    }

    /**
     * The intent is not read, because all session state comes from RtcStarer.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Mloger.d("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * Only clears the started flag. Listener removal and resource release happen in endRtc, which
     * schedules stopSelf.
     */
    override fun onDestroy() {
        super.onDestroy()
        mStart = false
        Mloger.d("onDestroy")
    }

    /***
     * 处理全局 Rtc 事件
     * ***/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtcEvent(event: RtcEvent) {
        Mloger.d("onRtcEvent $event")
        // EventBus delivers these on the main thread. Most branches forward a status through
        // exportStatus, which then goes to onStateChanged.
        when (event.event) {

            RtcEventEnum.ON_RTC_START_FOREGROUND -> {
                initForegroundService()
            }
            // Only the callee side forwards the cancel to the message listener. RTC_CANCELED then
            // shows a hint and tears the call down.
            RtcEventEnum.ON_CALLER_CANCEL -> {
                Mloger.d("收到 Caller 取消通话")
                mTimerManger?.resetTimer()
                if (!RtcStarer.isCaller) RtcStarer.rtcMsgListener?.cancelRtc(
                    mPeerConnection.chatId,
                    mPeerConnection.isCaller,
                    RtcStarer.rtcId,
                    mPeerConnection.token,
                    RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)
            }
            // The remote half of the join handshake. RTC_CONNECTED is exported only once the local
            // RTC_IN_ROOM flag is also set.
            RtcEventEnum.ON_REMOTE_JOIN_ROOM -> {
                Mloger.d("收到 对方已经 加入房间${isCallerStr()}")
                mIsRemoteInRoom.set(true)
                tryNextToConnected()
            }
            // Caller side: when the callee accepts, the ring stops and the caller joins using the
            // room and token held in mPeerConnection.
            RtcEventEnum.ON_CALLEE_ACCEPT -> {
                Mloger.d("收到 Callee 接收邀请")
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTING)
                RtcStarer.stopRing()
                mRtcChat?.startCall(BeanRoomInfo(mPeerConnection.room, mPeerConnection.token))
            }
            // Reports the busy line, then CALLEE_BUSY shows a hint and ends the call.
            RtcEventEnum.ON_CALLEE_BUSY_LINE -> {
                Mloger.d("收到 Callee 忙线中")
                RtcStarer.rtcMsgListener?.onRtcBusyLine(
                    RtcStarer.chatId, RtcStarer.isCaller, RtcStarer.rtcId, RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.CALLEE_BUSY)
                mTimerManger?.resetTimer()
            }
            RtcEventEnum.ON_CALLEE_REFUSE -> {
                Mloger.d("收到 Callee 拒绝邀请")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.onCalleeRefuseRtc(
                    RtcStarer.chatId, RtcStarer.rtcId, RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            RtcEventEnum.ON_RTC_END -> {
                Mloger.d("收到 通话结束 ${isCallerStr()}")
                // Reports a remote end with false for local initiative, plus the elapsed call
                // time. This needs mTimerManger to be set, since it uses !!.
                RtcStarer.rtcMsgListener?.onRtcEnd(
                    mPeerConnection.chatId,
                    false,
                    mPeerConnection.isCaller,
                    mTimerManger!!.getCurrentTimer(),
                    mPeerConnection.rtcType
                )
                // Without a chat engine, no status can come back through onStateChanged, so
                // teardown is called directly.
                if (mRtcChat != null) mRtcChat?.exportStatus(RtcStatus.RTC_END)
                else endRtc()
            }
            RtcEventEnum.ON_CALLEE_RING -> {
                Mloger.d("收到 Callee 为响铃")
                // Only the caller waits on the callee's ring. The hint is skipped for video calls.
                if (mPeerConnection.isCaller) {
                    // 发起方在等待
                    mRtcChat?.exportStatus(RtcStatus.CALLER_WAITING)
                    if (RtcStarer.curRtcType != RTCType.VIDEO) {
                        // 视频通话下不弹出通知
                        val notifyStr = StringUtils.getString(R.string.rtc_ui_callee_has_ringed)
                        RtcStarer.showToastStatusHint(notifyStr)
                    }
                }
            }

            // Unlike ON_CALLEE_RING, this branch does not check isCaller before exporting
            // CALLER_WAITING.
            RtcEventEnum.ON_CALLEE_SILENT -> {
                Mloger.d("收到 Callee 为静音")
                // 发起方在等待
                mRtcChat?.exportStatus(RtcStatus.CALLER_WAITING)
                if (RtcStarer.curRtcType != RTCType.VIDEO) {
                    // 视频通话下不弹出通知
                    val notifyStr = StringUtils.getString(R.string.rtc_ui_callee_has_muted)
                    RtcStarer.showToastStatusHint(notifyStr)

                }

            }
            RtcEventEnum.ON_RTC_INTERRUPTED -> {
                Mloger.d("收到 通话被中断${isCallerStr()}")
                RtcStarer.rtcMsgListener?.interruptByOtherApp(
                    mPeerConnection.chatId, mPeerConnection.isVoiceRtc, mPeerConnection.isGroupRtc
                )
                // A connected call turns into a hang-up. An unconnected one becomes a cancel on
                // the caller side or a refusal on the callee side. Each of these statuses later
                // reaches teardown.
                if (mPeerConnection.curStatus == RtcStatus.RTC_CONNECTED) { //被动挂断电话
                    mRtcChat?.exportStatus(RtcStatus.HANGUP_RTC)
                } else {
                    if (mPeerConnection.isCaller) mRtcChat?.exportStatus(RtcStatus.CANCEL_RTC)
                    else mRtcChat?.exportStatus(RtcStatus.REFUSE_RTC)

                }
                if (mRtcChat != null) endRtc()
            }
            // This goes to RTC_ERROR_TRIGGER, which reports the error with false as its last
            // argument.
            RtcEventEnum.ON_RTC_ERROR -> {
                mRtcChat?.exportStatus(RtcStatus.RTC_ERROR_TRIGGER)
            }
            else -> {}
        }
    }


    /***
     * 状态监听
     * ***/
    override fun onStateChanged(status: RtcStatus) {
        Mloger.d("Rtc onStateChanged nextStatus = $status   ${Thread.currentThread().name}")

        // Once the call is in the room, a repeated RTC_CONNECTED is dropped, so the call timer is
        // not reset and restarted.
        if (RtcStarer.isInRoom && status == RtcStatus.RTC_CONNECTED) return


        // Runs before the branches, so startDialing sees the new status and lastRtcStatus() logs
        // the one before it.
        RtcStarer.updateCurStatus(status)
        Mloger.d("lastStatus = ${RtcStarer.lastRtcStatus()}")
        when (status) {
            RtcStatus.UNKNOWN -> {
                Mloger.e("No impl status $status")
            }
            // Caller side: marks that an invite exists, then starts the ringback and sends the
            // invite.
            RtcStatus.CALLER_SEND_INVITE -> {
                RtcStarer.callInvite = true
                Mloger.d("Caller 发起通话邀请")
                startDialing()
            }
            // Callee side: rings and reports whether the ring started.
            RtcStatus.CALLEE_RINGING -> {
                RtcStarer.callInvite = true
                Mloger.d("Callee 接收到通话邀请")
                startRing()
            }
            RtcStatus.CALLER_WAITING -> {
                //等待
                Mloger.e("No impl status $status")
            }
            // 接受邀请
            RtcStatus.CALLEE_ACCEPT_INVITE -> {
                Mloger.d("Callee 接受 Rtc 邀请 并加入房间 room:${mPeerConnection.room} ")
                RtcStarer.rtcMsgListener?.onCalleeAcceptInvite(
                    mPeerConnection.chatId, mPeerConnection.rtcType
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTING)
                acceptCall()
            }
            // 连接中
            RtcStatus.RTC_CONNECTING -> {
                Mloger.d("连接中${isCallerStr()}")
                // Resets any waiting countdown, then starts the connecting countdown. If that
                // countdown reaches 15, onConnectingCountDown raises RTC_ERROR_TRIGGER.
                mTimerManger?.resetTimer()
                mTimerManger?.connectingDownTime()
                val notifyStr = StringUtils.getString(R.string.rtc_ui_connecting)
                RtcStarer.showToastStatusHint(notifyStr)
                RtcStarer.stopRing()
            }
            //成功 进入房间
            RtcStatus.RTC_IN_ROOM -> {
                mIsSelfInRoom.set(true)
                tryNextToConnected()
                RtcStarer.rtcMsgListener?.onJoinRoom(
                    mPeerConnection.chatId, mPeerConnection.isCaller, mPeerConnection.rtcType
                )
            }
            // Starts call timing, whose ticks reach onRtcChat. The screen is woken only when the
            // floating call window is not in the foreground.
            RtcStatus.RTC_CONNECTED -> {
                Mloger.d("已连接${isCallerStr()}")
                val notifyStr = StringUtils.getString(R.string.rtc_ui_connected)
                RtcStarer.showToastStatusHint(notifyStr)
                mTimerManger?.resetTimer()
                RtcStarer.isInRoom = true
                mTimerManger?.startRtcTiming()
                if (!RtcFloatManager.isForeground) {
                    ScreenWakeHelper.wakeLock()
                }
            }
            // This and the terminal statuses below show a hint and call endRtc.
            RtcStatus.CALLEE_BUSY -> {
                Mloger.d("Callee 忙线中")
                val notifyStr = StringUtils.getString(R.string.rtc_ui_busy_line)
                showToastAndKillSelf(notifyStr)
            }
            RtcStatus.RTC_CANCELED -> {
                Mloger.d("Caller 已经取消了邀请${isCallerStr()}")
                // The hint depends on the role. For example, the caller sees "call canceled" and
                // the callee sees the refused text.
                val notifyStr =
                    if (mPeerConnection.isCaller) StringUtils.getString(R.string.rtc_ui_call_canceled) else StringUtils.getString(
                        R.string.rtc_ui_callee_refused
                    )
                showToastAndKillSelf(notifyStr)
            }
            RtcStatus.CALLER_INVITE_TIMEOUT -> {
                Mloger.d("Caller 邀请超时")
                val notifyStr =
                    if (mPeerConnection.isCaller) StringUtils.getString(R.string.rtc_ui_callee_no_response) else StringUtils.getString(
                        R.string.rtc_ui_callee_refused
                    )
                showToastAndKillSelf(notifyStr)
            }

            RtcStatus.CALLEE_REFUSED -> {
                Mloger.d("通话已(被)拒绝${isCallerStr()}")
                // Refusal text: the caller gets a voice- or video-specific hint, chosen by
                // isVoiceRtc, and the callee gets the generic refuse text.
                val notifyStr =
                    if (mPeerConnection.isCaller) (if (mPeerConnection.isVoiceRtc) string(
                        R.string.rtc_ui_callee_refuse_voice_call_hint
                    ) else string(R.string.rtc_ui_callee_refuse_video_call_hint)) else StringUtils.getString(
                        R.string.rtc_ui_callee_refuse
                    )
                showToastAndKillSelf(notifyStr)
            }
            // The hint depends on isMeInitiativeFinishCall, which HANGUP_RTC sets to true before
            // exporting RTC_END.
            RtcStatus.RTC_END -> {
                Mloger.d("通话结束${isCallerStr()}")
                mTimerManger?.resetTimer()
                val notifyStr =
                    if (RtcStarer.isMeInitiativeFinishCall) StringUtils.getString(R.string.rtc_ui_call_ended) else StringUtils.getString(
                        R.string.rtc_ui_callee_refused
                    )
                RtcStarer.showToastStatusHint(notifyStr)
                endRtc()
            }
            // Local hang-up: reports the end with true and the elapsed time, then exports RTC_END,
            // whose branch tears the call down.
            RtcStatus.HANGUP_RTC -> {
                Mloger.d("通话结束${isCallerStr()}")
                RtcStarer.isMeInitiativeFinishCall = true
                RtcStarer.rtcMsgListener?.onRtcEnd(
                    mPeerConnection.chatId,
                    true,
                    mPeerConnection.isCaller,
                    mTimerManger!!.getCurrentTimer(),
                    mPeerConnection.rtcType
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_END)
            }
            // A local cancel is reported with the token, then turned into RTC_CANCELED for the
            // hint and teardown.
            RtcStatus.CANCEL_RTC -> {
                //发起方取消
                Mloger.d("Caller 取消通话 chatId:${mPeerConnection.chatId}")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.cancelRtc(
                    mPeerConnection.chatId, mPeerConnection.isCaller, RtcStarer.rtcId, mPeerConnection.token,RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.RTC_CANCELED)
            }
            // A local refusal is reported, then turned into CALLEE_REFUSED for the hint and
            // teardown.
            RtcStatus.REFUSE_RTC -> {
                //接收方主动拒绝
                Mloger.d("Callee 拒绝通话  ${RtcStarer.rtcMsgListener}   $mRtcChat")
                mTimerManger?.resetTimer()
                RtcStarer.rtcMsgListener?.refuseRtc(
                    mPeerConnection.chatId, RtcStarer.rtcId, RtcStarer.curRtcType.type
                )
                mRtcChat?.exportStatus(RtcStatus.CALLEE_REFUSED)
            }
            // Raised when the token request in acceptCall fails. It differs from RTC_ERROR_TRIGGER
            // only in its log line and in passing true to onRtcError.
            RtcStatus.ERROR_TRIGGER -> {
                Mloger.d("通话出现了异常${isCallerStr()}")
                val notifyStr = StringUtils.getString(R.string.rtc_ui_connect_time_out)
                RtcStarer.showToastStatusHint(notifyStr)
                RtcStarer.rtcMsgListener?.onRtcError(
                    mPeerConnection.chatId, mPeerConnection.rtcType, true
                )
                endRtc()
            }
            RtcStatus.RTC_ERROR_TRIGGER -> {
                val notifyStr = StringUtils.getString(R.string.rtc_ui_connect_time_out)
                RtcStarer.showToastStatusHint(notifyStr)
                RtcStarer.rtcMsgListener?.onRtcError(
                    mPeerConnection.chatId, mPeerConnection.rtcType, false
                )
                endRtc()
            }
            else -> {}
        }

    }

    /***
     * 接受邀请
     * ***/
    private fun acceptCall() {
        // Requests a token, with type 1 for voice and 2 for video. The callee then joins the
        // channel named in the response, not mPeerConnection.room. If the response data is null,
        // nothing happens and no status is exported.
        AgoraSocketApi.getAgoraToken(
            mPeerConnection.chatId, if (mPeerConnection.isVoiceRtc) 1 else 2
        ).setOnSuss { data, msg ->
            Mloger.d("getAgoraToken data = $data, msg = $msg ")
            data?.let {
                Mloger.i("mPeerConnection-> room:${mPeerConnection.room} token:${mPeerConnection}.token  data->${data}  userId:${UserInfoUtils.getInstance().userId}")
                mRtcChat?.acceptCall(BeanRoomInfo(data.channelName, data.token))
            }
        }.setOnFail { code, errMsg, errObj ->
            Mloger.d("Rtc code $code, errMsg = $errMsg, errObj = $errObj")
            // A failed request becomes ERROR_TRIGGER, which ends the call.
            mRtcChat?.exportStatus(RtcStatus.ERROR_TRIGGER)
        }
    }


    override fun onMinStateChanged(status: RtcMinStatus) {
        when (status) {
            // Poor network only shows a hint.
            RtcMinStatus.RTC_NET_BAD -> {
                RtcStarer.showToastStatusHint(string(R.string.rtc_ui_connection_quality_poor))
            }
            // Going offline is posted as ON_RTC_END, so it takes the same path as a remote end, on
            // the main thread.
            RtcMinStatus.FROM_OFFLINE -> {
                EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_END))
            }
            else -> {}
        }
    }


    /***
     * 尝试从 房间内连接
     * ***/
    @Synchronized
    private fun tryNextToConnected() {
        // Synchronized so that the two flag reads are not interleaved between callers. For
        // example, if self joins first (true, false) nothing happens; when remote joins (true,
        // true), RTC_CONNECTED is exported. A duplicate export is dropped by the isInRoom guard in
        // onStateChanged.
        Mloger.d("是否双方都加入了房间 self - ${mIsSelfInRoom.get()} remote - ${mIsRemoteInRoom.get()}   ${Thread.currentThread().name}")
        if (mIsSelfInRoom.get() && mIsRemoteInRoom.get()) {
            mRtcChat?.exportStatus(RtcStatus.RTC_CONNECTED)
        }
    }


    /***
     * 开启 拨打电话
     * ***/
    private fun startDialing() {
        // Sends the invite only while the current status is still CALLER_SEND_INVITE, which
        // onStateChanged has just set.
        if (RtcStarer.chatStatus?.curStatus == RtcStatus.CALLER_SEND_INVITE) {
            initRing()
            RtcStarer.rtcMsgListener?.sendRtcInvite(
                RtcStarer.chatId, RtcStarer.roomInfo, (if (RtcStarer.isVoiceRtc) RTCType.VOICE else RTCType.VIDEO).type
            )
        }

    }

    private fun startRing() {
        // The boolean returned by RtcStarer.startRing is sent to the caller as the ring status.
        val ret = initRing()
        RtcStarer.rtcMsgListener?.sendRingStatusMsg(RtcStarer.chatId, ret, RtcStarer.curRtcType)
    }

    /***
     * 开启响铃 并开始等待接听倒计时
     * ***/
    private fun initRing(): Boolean {
        // Pauses other apps' music before ringing, and arms the wait-for-answer countdown that
        // onWaitTimerCountDown watches.
        ThirdMusicService.stopThirdMusicPlayer(this)
        val ret = RtcStarer.startRing()
        mTimerManger?.waitConnectDownTime()
        return ret
    }

    /***
     * 等待接听倒计时 到点按超时处理
     * ***/
    override fun onWaitTimerCountDown(time: Long) {
        // Fires only when a tick equals exactly 60. It reports the timeout, exports
        // CALLER_INVITE_TIMEOUT for the hint and teardown, and resets the timer.
        if (time == 60L) {
            Mloger.d("等待接听超时 isCaller = ${mPeerConnection.isCaller}")
            RtcStarer.rtcMsgListener?.onRtcInviteTimeout(
                mPeerConnection.chatId, mPeerConnection.isCaller, mPeerConnection.rtcType
            )
            mRtcChat?.exportStatus(RtcStatus.CALLER_INVITE_TIMEOUT)
            mTimerManger?.resetTimer()
        }
    }

    override fun onRtcChat(time: Long) {
        // A voiceLen of -1 means no limit. Otherwise, with voiceLen 300, the tick at 300 triggers
        // the automatic hang-up.
        if (mPeerConnection.voiceLen == -1L) return
        if (time >= mPeerConnection.voiceLen) {
            //达到通话时长上限 自动挂断
            RtcStarer.hangUp()
        }
    }



    override fun checkPermission(
        context: Context, onGrantedCallback: (() -> Unit)?, onDenyCallback: (() -> Unit)?
    ) {
        Mloger.d("----setupLocalVideo    权限   $onGrantedCallback")
        // The context is cast to AppCompatActivity, which throws ClassCastException for any other
        // context. The permission set depends on RtcStarer.isVoiceRtc.
        RtcStarer.checkPermission(context as AppCompatActivity, { onGrantedCallback?.invoke() }, null, onDenyCallback, RtcStarer.isVoiceRtc)
    }

    override fun onConnectingCountDown(time: Long) {
        Mloger.d("onConnectingCountDown   $time")
        // Fires only when a tick equals exactly 15, raising RTC_ERROR_TRIGGER.
        if (time == 15L) mRtcChat?.exportStatus(RtcStatus.RTC_ERROR_TRIGGER)
    }

    /**
     * hangUp must run while the chat engine still exists, and the listener is removed before
     * dispose so no further status arrives. An exception aborts the remaining steps but is logged,
     * and the scheduled finish below still runs.
     */
    private fun endRtc(delay: Boolean = true) {
        try {
            mRtcChat?.hangUp(BeanRoomInfo(mPeerConnection.room, mPeerConnection.token))
            mTimerManger?.resetTimer()
            EventBusUtils.unregister(this@RtcService)
            PhoneCallReceiver.removeStateListener(this@RtcService)
            RtcStarer.stopRing()
            RtcStarer.playInstantRing()//播放通话结束的铃声
            mRtcChat?.removeRtcStatusListener(this@RtcService)
            mRtcChat?.dispose()
            mRtcChat = null
            mTimerManger = null
            RtcStarer.updateRealRtcStatus(false)
            mRtcAudioManager?.stop()
            mRtcAudioManager = null
        } catch (e: Exception) {
            Mloger.e("error on endRtc ", e)
        }
        // Runs on the main scope. With the default delay, the end tone from playInstantRing has
        // 2000 ms to play before other music resumes, the call finishes and the service stops.
        mMain.mLaunch {
            if (delay) delay(2000L)
            ThirdMusicService.resumeThirdMusicPlayer(this@RtcService)
            RtcStarer.finishRtc()
            this@RtcService.stopSelf()
        }
    }

    /**
     * Shared by the terminal statuses: shows the hint, then tears down with the default 2 s delay.
     */
    private fun showToastAndKillSelf(hint: String) {
        RtcStarer.showToastStatusHint(hint)
        endRtc()

    }

    /**
     * Suffix appended to log lines to show the local role.
     */
    private fun isCallerStr(): String {
        return " isCaller - ${mPeerConnection.isCaller}"
    }


    override fun onHeadsetStateChanged(connected: Boolean) {
        super.onHeadsetStateChanged(connected)

    }

    /**
     * Called when an incoming phone call rings; the floating call window is removed.
     */
    override fun onRing() {
        RtcFloatManager.removeCallFloat()

    }

    /**
     * When the phone returns to idle, the floating window comes back. It stays hidden if there is
     * no top activity, or if a call activity is on top and RtcFloatManager.isForeground is true,
     * since && binds tighter than ||.
     */
    override fun onIdle() {
        val topActivity = AppManager.getInstance().topActivity()
        if (topActivity == null || ((topActivity is VideoCallActivity) || (topActivity is RtcGroupVoiceActivity) || topActivity is RtcSingleVoiceActivity) && RtcFloatManager.isForeground
        ) {
            return
        }
        RtcFloatManager.showCallFloat()
    }

    override fun onDialing() {
        // An outgoing or active phone call ends the session through ON_RTC_INTERRUPTED.
        EventBusUtils.post(RtcEvent(RtcEventEnum.ON_RTC_INTERRUPTED))
    }

    override fun onProximityChanged(nearEar: Boolean) {
        Mloger.v("是否靠近耳朵 $nearEar")
    }
    private var audioDevice: RTCAudioManager.AudioDevice?=null
    override fun onAudioDeviceChanged(
        selectedAudioDevice: RTCAudioManager.AudioDevice?,
        availableAudioDevices: MutableSet<RTCAudioManager.AudioDevice>?
    ) {
        Mloger.d("选中的音频输出设备为：$selectedAudioDevice 可用的设备为 $availableAudioDevices")
        // A null selection is ignored. Bluetooth or wired headset counts as a headset, and that
        // boolean is passed both to RtcStarer and to changeEnableSpeaker.
        selectedAudioDevice?.let {
            val isHeadSet =
                it == RTCAudioManager.AudioDevice.BLUETOOTH || it == RTCAudioManager.AudioDevice.WIRED_HEADSET
            RtcStarer.updateAudioDevice(isHeadSet)
            mRtcChat?.changeEnableSpeaker(isHeadSet)
        }
    }

    fun changeToSpeaker(){
        Mloger.d("选中的音频输出设备为  外放")
        // Speaker routing: normal mode, Bluetooth SCO stopped and turned off, speakerphone on.
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.mode =AudioManager.MODE_NORMAL
        audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn =false
        audioManager.isSpeakerphoneOn = true

    }

    fun changeToBluetoothHeadset(){
        Mloger.d("选中的音频输出设备为  蓝牙")
        // Bluetooth routing: communication mode, speaker off, then SCO turned on and started.
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.mode =AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = false
        audioManager.isBluetoothScoOn =true
        audioManager.startBluetoothSco()
    }


    fun changeToWiredHeadset(){
        Mloger.d("选中的音频输出设备为  耳机")
        // Wired routing: communication mode with both SCO and speaker off, and SCO stopped.
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.mode =AudioManager.MODE_IN_COMMUNICATION
        audioManager.isBluetoothScoOn =false
        audioManager.isSpeakerphoneOn = false
        audioManager.stopBluetoothSco()

    }



}
