/*
 * Shows one audio file and drives playback through the shared FileAudioPlayer singleton. go packs
 * the launch extras, initEventAndData reads them and then simulates a tap on the play button so
 * playback starts at once. playOrResume either resumes the player when it already holds this path,
 * or prepares a new IMediaSource whose callbacks update playStatus, the play icon, the seek bar
 * and the time labels on the main thread. The seek bar counts whole seconds while the player
 * reports milliseconds, so values are divided or multiplied by 1000 wherever they cross. During an
 * RTC call, taps and seek bar touches are ignored and call start pauses playback.
 */
package com.jallalia.lib.file.ui

import android.content.Context
import android.view.ViewTreeObserver
import android.widget.SeekBar
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.arouter.provider.ICallProvider
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.EventWithdrawFile
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.extra.ellipsizeMiddleString
import com.jallalia.lib.file.player.AudioAction
import com.jallalia.lib.file.player.FileAudioPlayer
import com.jallalia.lib.file.player.IMediaSource
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_audio_play.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 音频文件播放
 */
class AudioPlayActivity : BaseActivity(), ICallProvider.RtcLifecycleCallback {

    /**
     * Receiver passed to sendFileMessage by both the forward and the collection menu actions.
     */
    private var senderId = 0L

    /**
     * Whether the more button is shown, read from the extraStatus extra.
     */
    private var status = false
    /**
     * When true, forwarding and collecting are refused with a toast, see isDestroy().
     */
    private var isDestroy = false
    /**
     * Message id compared with withdraw events; 0 means no event can match.
     */
    private var serverId = 0L

    //发送消息时间
    private var messageTime = 0L

    companion object {
        /**
         * A null senderId is stored as 0L. The extra named time is read back with getLongExtra,
         * defaulting to 0, and the other five by the getExtra* helpers. isDestroy travels under
         * extraType and serverId under extraValue.
         */
        fun go(
            context: Context, senderId: Long? = 0, file: FileBean,
            outTime: Long? = 0L, isShowMenu: Boolean, isDestroy: Boolean = false,
            serverId: Long = 0
        ) {
            AnkoInternals.internalStartActivity(
                context,
                AudioPlayActivity::class.java,
                arrayOf(
                    Pair("extraId", senderId ?: 0L),
                    Pair("extraData", file),
                    Pair("time", outTime),
                    Pair("extraStatus", isShowMenu),
                    Pair("extraType", isDestroy),
                    Pair("extraValue", serverId)
                )
            )
        }
    }

    /**
     * Both are assigned in initEventAndData and must not be read before it; mPath is the key
     * passed to isPlayingByPath and returned by the media source.
     */
    private lateinit var file: FileBean
    private lateinit var mPath: String

    override fun getContentViewId(): Int {
        return R.layout.activity_audio_play
    }

    override fun initViewClick() {
        cab_file.getMore().setOnClickListener { showMenuDialog() }
        iv_file_play.setOnClickListener {
            // Playback is toggled unless a call is active. If getCallApi() is null there is no
            // call, so playback is toggled.
            if (AroProviderApi.getCallApi()?.isRtcCallIng() != true) {
                // The first argument is true when the icon shows play, so the tap plays, otherwise
                // it pauses. The current seek bar progress is passed, so at progress 0 the file is
                // prepared from the start rather than resumed.
                onAudioControlClicked(
                    playStatus == AudioAction.STOP || playStatus == AudioAction.PAUSE || playStatus == AudioAction.COMPLETE,
                    sb_file_audio.progress.toLong()
                )
            }
        }

        // Returning true consumes the touch, so the bar cannot be dragged during a call; with no
        // call API it returns false and the bar behaves normally.
        sb_file_audio.setOnTouchListener { _, _ ->
            AroProviderApi.getCallApi()?.isRtcCallIng() ?: false
        }

        sb_file_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for user drags and for programmatic updates from onSeekBarExpanded alike;
                // progress is in seconds and the second element is zero padded, so 5 shows as 05.
                val time = TimeUtils.getMinAndSecond(progress)
                mLaunch(mMain) {
                    tv_file_play_time.text =
                        getString(
                            R.string.file_voice_play_time, time[0].toString(),
                            if (time[1] < 10) "0${time[1]}" else time[1].toString()
                        )
                }
            }

            // Removing the progress listener stops player updates from moving the thumb under the
            // finger; the pause happens only on the first start of a drag.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                //暂停进度监听
                FileAudioPlayer.instance.removeExoProgressListener()
                //开始拖拽时先暂停播放
                if (!mIsDragging.get()) {
                    onAudioControlClicked(false, 0)
                }
                mIsDragging.set(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Only acts if onStartTrackingTouch set the flag, keeping pause and resume paired.
                if (mIsDragging.get()) {
                    // The seek comes before resuming. Dropping at 42 seeks to 42000 ms and, since
                    // 42 is not 0, resumes there; dropping at 0 makes playOrResume prepare the
                    // file again from the start.
                    onBubbleDragged((seekBar?.progress ?: 0).toLong(), false)
                    onAudioControlClicked(true, (seekBar?.progress ?: 0).toLong())
                    FileAudioPlayer.instance.addExoProgressListener()
                }
                mIsDragging.set(false)
            }
        })
        // Registered here and removed in onDestroy.
        AroProviderApi.getCallApi()?.addRtcLifecycleCallback(this)
    }

    override fun initEventAndData() {
        EventBusUtils.register(this)

        serverId = intent.getExtraValue() as Long
        isDestroy = intent.getExtraType() as Boolean
        file = intent.getExtraData() as FileBean
        senderId = intent.getExtraId() as Long
        status = intent.getExtraStatus() as Boolean
        messageTime = intent.getLongExtra("time", 0)
        mPath = file.filePath
        Mloger.e("----------mPath==$mPath")
        cab_file.setMoreVisibility(status)
        tv_name.text = file.fileName

        // The width is 0 until first layout, so the middle ellipsis waits for it; the listener
        // removes itself so it runs once.
        tv_name.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val maxWidth = tv_name.width
                ellipsizeMiddleString(tv_name, file.fileName, maxWidth.toFloat())
                tv_name.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        //播放音频
        iv_file_play.performClick()
    }

    /**
     * Plays or resumes the audio, or pauses it.
     *
     * @param play     if true, play the audio, else pause the audio.
     * @param position the seek bar position; 0 makes playback start over instead of resuming.
     */
    fun onAudioControlClicked(play: Boolean, position: Long) {
        if (play) playOrResume(position) else FileAudioPlayer.instance.pause()
    }

    private fun playOrResume(position: Long) {
        // Resume only when the player holds this path and the position is not 0; otherwise a new
        // source is prepared and started.
        if (isPlaying(mPath, position)) {
            FileAudioPlayer.instance.resume()
        } else {
            // Each callback posts its UI work with mLaunch(mMain) rather than touching views
            // directly.
            FileAudioPlayer.instance.prepare(object : IMediaSource {
                override fun getPath(): String {
                    return mPath
                }

                override fun onAction(action: AudioAction) {
                    Mloger.e("-----------action==$action")
                    // Stored so the next tap on the play button knows whether to play or pause.
                    playStatus = action
                    when (action) {
                        AudioAction.START -> {
                            mLaunch(mMain) {
                                iv_file_play.setImageResource(R.drawable.file_icon_status_pause)
                            }
                        }
                        AudioAction.REPLAY -> {
                            mLaunch(mMain) {
                                iv_file_play.setImageResource(R.drawable.file_icon_status_pause)
                            }
                        }
                        AudioAction.RESUME -> {
                            mLaunch(mMain) {
                                iv_file_play.setImageResource(R.drawable.file_icon_status_pause)
                            }
                        }
                        AudioAction.PAUSE -> {
                            mLaunch(mMain) {
                                iv_file_play.setImageResource(R.drawable.file_icon_status_play)
                            }
                        }
                        AudioAction.STOP -> {
                            mLaunch(mMain) {
                                iv_file_play.setImageResource(R.drawable.file_icon_status_play)
                            }
                        }
                        AudioAction.COMPLETE -> {
                            mLaunch(mMain) {
                                iv_file_play.setImageResource(R.drawable.file_icon_status_play)
                            }
                        }
                    }
                }

                override fun onProgressUpdate(progress: Long) {
                    mLaunch(mMain) {
                        onSeekBarExpanded(progress)
                    }
                }

                // Duration arrives in milliseconds and is truncated to seconds: 125400 gives a max
                // of 125, shown as 2 and 05, and the played time label resets to 0 and 00.
                override fun duration(duration: Long) {
                    Mloger.e("--------------duration==$duration")
                    mLaunch(mMain) {
                        val max = duration.toInt() / 1000
                        sb_file_audio.max = max
                        val time = TimeUtils.getMinAndSecond(max)
                        tv_file_totle_time.text =
                            getString(
                                R.string.file_voice_play_time,
                                time[0].toString(),
                                if (time[1] < 10) "0${time[1]}" else time[1].toString()
                            )
                        tv_file_play_time.text =
                            getString(R.string.file_voice_play_time, "0", "00")
                    }
                }
            })
            // Called after prepare so the new source is in place before playback begins.
            FileAudioPlayer.instance.start()
        }
    }

    private fun isPlaying(path: String, position: Long? = null): Boolean {
        // A null position checks only the path; a position of 0 always counts as not playing,
        // which forces a restart.
        return FileAudioPlayer.instance.isPlayingByPath(path) && (position == null || position != 0L)
    }

    /**
     * Set for the length of a drag so that repeated start or stop callbacks do not pause or resume
     * twice.
     */
    private val mIsDragging = AtomicBoolean(false)

    /**
     * Seeks the current audio to the given position.
     *
     * @param position  the position to seek to, in seconds.
     * @param isDragged only logged.
     */
    fun onBubbleDragged(position: Long, isDragged: Boolean) {
        Mloger.e("-----------position==$position----isDragged==$isDragged")
        // Seeks only while the player holds this file; seconds become milliseconds, e.g. 42
        // becomes 42000.
        if (FileAudioPlayer.instance.isPlayingByPath(mPath)) {
            FileAudioPlayer.instance.seekTo((position * 1000))
        }
    }

    /**
     * Starts as STOP so the first tap, made by initEventAndData, plays.
     */
    var playStatus: AudioAction = AudioAction.STOP

    override fun onPause() {
        super.onPause()
        // Playback is paused when the screen leaves the foreground and is not resumed on return.
        FileAudioPlayer.instance.pause()
    }

    /**
     * Moves the seek bar to the playback position.
     *
     * @param position the playback position in milliseconds.
     */
    fun onSeekBarExpanded(position: Long) {
        // Milliseconds are truncated to whole seconds, e.g. 61999 becomes 61; setting progress
        // also refreshes the time label through onProgressChanged.
        val progress = position.toInt() / 1000
        Mloger.e("--------------progress==$progress")
        sb_file_audio.progress = progress
    }

    override fun onDestroy() {
        AroProviderApi.getCallApi()?.removeRtcLifecycleCallback(this)
        // Stops the shared player so audio does not outlive this screen.
        FileAudioPlayer.instance.stop()
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * Returns the flag and shows the unsupported toast when it is set.
     */
    private fun isDestroy(): Boolean {
        if (isDestroy) {
            ToastUtil.showShort(getString(R.string.file_timerclear_cause_unsurport))
        }
        return isDestroy
    }

    private fun showMenuDialog() {
        CenterListDialog(true)
            .setTitle(getString(R.string.file_select_item))
            .setContent(
                Pair(getString(R.string.file_forward_friend), 0),
                Pair(getString(R.string.file_collection), 0),
                Pair(getString(R.string.file_use_other_app_open), 0)
            )
            .setItemListener {
                // Items are matched by their display text, so the strings here must equal those
                // given to setContent.
                if (it == getString(R.string.file_forward_friend)) {
                    if (isDestroy()) return@setItemListener
                    // Forward sends with 0 and the current server time.
                    AroProviderUtils.instance.getIMCache()?.sendFileMessage(
                        this,
                        senderId,
                        file.fileName,
                        file.netFilePath,
                        file.filePath,
                        file.originaSize,
                        0,
                        TimeUtils.getServerMillis()
                    )
                } else if (it == getString(R.string.file_collection)) {
                    if (isDestroy()) return@setItemListener
                    // Collection differs from forward only by passing 1 instead of 0 and the
                    // original messageTime instead of the server time.
                    AroProviderUtils.instance.getIMCache()?.sendFileMessage(
                        this,
                        senderId,
                        file.fileName,
                        file.netFilePath,
                        file.filePath,
                        file.originaSize,
                        1,
                        messageTime
                    )
                } else if (it == getString(R.string.file_use_other_app_open)) {
                    openOther()
                }
            }.show(mActivity)
    }

    private fun openOther() {
        // A false result means no app could open this type, which is reported with a toast.
        if (!FileTypeManage.instance.openForType(file.filePath, mActivity)) {
            ToastUtil.showLong(getString(R.string.file_surport_app_no_found))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: EventWithdrawFile) {
        // Only a withdraw for this exact message pauses playback and shows a dialog that cannot be
        // dismissed outside, whose confirm closes the screen.
        if (serverId != 0L && serverId == event.messageId) {
            FileAudioPlayer.instance.pause()
            ConfirmDialog()
                .setTitle(getString(R.string.file_msg_has_recalled))
                .setConfirm(getString(R.string.txt_ok))
                .setConfirmListener {
                    finish()
                }
                .setOutCancel(false)
                .show(mActivity)
        }
        // The sticky event is removed whether it matched or not, so it is not delivered again to
        // later subscribers.
        EventBusUtils.removeSticky(event)
    }

    override fun onRtcStart() {
        // A starting call pauses playback; onRtcEnd does nothing, so audio stays paused until the
        // user taps play.
        FileAudioPlayer.instance.pause()
    }

    override fun onRtcEnd() {
    }
}
