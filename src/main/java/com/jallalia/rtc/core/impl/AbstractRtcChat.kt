package com.jallalia.rtc.core.impl

import android.content.Context
import android.widget.FrameLayout
import com.jallalia.rtc.core.BeanRoomInfo
import com.jallalia.rtc.core.IRtcStatusListener
import com.jallalia.rtc.core.status.FeatureStatus
import com.jallalia.rtc.core.status.RtcFutureStatus
import com.jallalia.rtc.core.status.RtcMinStatus
import com.jallalia.rtc.core.status.RtcStatus
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One call on a media engine: its switches and the listeners that hear its steps. exportStatus
 * tells every listener of a step, in the order they were added.
 */
abstract class AbstractRtcChat {
    protected val mStatusListeners: MutableList<IRtcStatusListener> = CopyOnWriteArrayList()
    protected val mRtcFeatureStatus: RtcFutureStatus by lazy { initRtcFutureStatus() }

    // Both forms are called: rtcFeatureStatus and getRtcFeatureStatus()
    val rtcFeatureStatus: RtcFutureStatus
        @JvmName("rtcFeatureStatus") get() = mRtcFeatureStatus

    fun getRtcFeatureStatus(): RtcFutureStatus = mRtcFeatureStatus

    protected var mFloatVideoContainer: TXCloudVideoView? = null

    abstract fun initRtcFutureStatus(): RtcFutureStatus

    abstract fun init(context: Context)

    abstract fun startCall(room: BeanRoomInfo)

    abstract fun acceptCall(room: BeanRoomInfo)

    abstract fun hangUp(room: BeanRoomInfo)

    abstract fun enableSelfCamera(enable: Boolean)

    abstract fun switchCamera()

    abstract fun previewLocal()

    open fun enableMicrophone(enable: Boolean) {
        mRtcFeatureStatus.microphone = if (enable) FeatureStatus.ENABLED else FeatureStatus.DISABLED
    }

    open fun enableSpeakerphone(enable: Boolean) {
        mRtcFeatureStatus.speakerphone = if (enable) FeatureStatus.ENABLED else FeatureStatus.DISABLED
    }

    /**
     * A headset takes the sound off the speaker; without one the chosen speaker setting is back.
     */
    open fun changeEnableSpeaker(isHeadset: Boolean) {
        val wasHeadset = mRtcFeatureStatus.headsetConnected
        if (isHeadset && !wasHeadset) mSpeakerChoice = mRtcFeatureStatus.isSpeakerphoneEnable()
        mRtcFeatureStatus.headsetConnected = isHeadset
        enableSpeakerphone(!isHeadset && (if (wasHeadset) mSpeakerChoice else mRtcFeatureStatus.isSpeakerphoneEnable()))
    }

    // The speaker setting chosen before a headset was plugged in
    private var mSpeakerChoice = false

    /**
     * The call screen went away (hide) or came back; the remote video then shows in the float.
     */
    open fun onWindowChange(hide: Boolean) {}

    open fun setFloatVideoContainer(view: TXCloudVideoView?) {
        mFloatVideoContainer = view
    }

    protected var mBigContainer: FrameLayout? = null
    protected var mSmallContainer: FrameLayout? = null
    // Whether the remote video is in the big container (the local one then in the small)
    protected var mRemoteInBig = true

    /**
     * Puts the remote video in big and this side's in small (a TXCloudVideoView in each).
     */
    open fun setVideoContainer(big: FrameLayout, small: FrameLayout) {
        mBigContainer = big
        mSmallContainer = small
        mRemoteInBig = true
        listOf(big, small).forEach {
            if (it.getChildAt(0) !is TXCloudVideoView) it.addView(TXCloudVideoView(it.context), 0)
        }
    }

    /** Swaps the remote and the local video between the two containers. */
    open fun switchVideo() {
        val big = mBigContainer ?: return
        val small = mSmallContainer ?: return
        val bigVideo = big.getChildAt(0) as? TXCloudVideoView ?: return
        val smallVideo = small.getChildAt(0) as? TXCloudVideoView ?: return
        big.removeView(bigVideo)
        small.removeView(smallVideo)
        big.addView(smallVideo, 0)
        small.addView(bigVideo, 0)
        mRemoteInBig = !mRemoteInBig
    }

    fun addRtcStatusListener(listener: IRtcStatusListener) {
        if (!mStatusListeners.contains(listener)) mStatusListeners.add(listener)
    }

    fun removeRtcStatusListener(listener: IRtcStatusListener) {
        mStatusListeners.remove(listener)
    }

    fun exportStatus(status: RtcStatus) {
        mStatusListeners.forEach { it.onStateChanged(status) }
    }

    fun exportMinStatus(status: RtcMinStatus) {
        mStatusListeners.forEach { it.onMinStateChanged(status) }
    }

    open fun dispose() {
        mStatusListeners.clear()
        mFloatVideoContainer = null
        mBigContainer = null
        mSmallContainer = null
    }
}
