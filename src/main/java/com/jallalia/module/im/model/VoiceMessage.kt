/*
 * Builds and displays voice-note messages for the chat list. One constructor wraps a received
 * message. The other creates an outgoing one by serialising a MsgVoice with the file path and
 * duration into msg, then setting the Voice type, the self flag and the server time.
 * showMessageVoice adds an audio bar whose width follows the duration. It sets the send spinner
 * and status icon from the inherited audioStatus, and wires taps to stop or start playback through
 * the ordered player.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVoice
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatVoicePlay
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.utils.audioplay.AppAudioPlayer
import com.jallalia.module.im.widget.AudioView_V2111
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.SPUtils

@Deprecated("早期,废弃掉")
class VoiceMessage : BaseVoiceMessage {

	constructor(message: IMBeanMessage) {
		this.message = message
	}

	constructor(duration: Long, filePath: String) {
		this.message = IMBeanMessage()
		// message was assigned just above, so each of these let blocks runs.
		message?.let {
			it.msg = JsonUtils.getJsonStr(MsgVoice(filePath, duration))
		}
		message?.let {
			it.contentType = IMElemType.Voice
		}
		message?.let {
			it.isSelf = true
		}
		message?.let {
			it.createTime = TimeUtils.getServerMillis()
		}
	}

	/**
	 * 语音消息
	 */
	override fun showMessageVoice(
		bubbleView: RelativeLayout,
		context: Context,
		holder: ViewHolder
	) {
		val pbSend = holder.getView<ProgressBar>(R.id.pb_send)
		val ivStatus = holder.getView<ImageView>(R.id.iv_status)
		val audioView = AudioView_V2111(context)

		// Messages not sent by the user get the incoming style; the !! throws if isSelf is null.
		audioView.setAudioFromStyle(!(message?.isSelf!!))
		val msgVoice = getVoice()
		// Stays 0, collapsing the bar, when getVoice returns null.
		var width = 0
		msgVoice?.let {
			audioView.setDuration(it.duration)
			width = DensityUtil.getVoiceWidthByDuration(context, it.duration)
		}

		bubbleView.addView(audioView)
		// The layoutParams exist only after addView, hence this order.
		audioView.layoutParams?.width = width

		// Status 1 shows the spinner, 2 starts the bar's playback animation, and 0 or 4 hides the
		// spinner and stops it. Any other value leaves the spinner, icon and animation as they
		// were.
		when (audioStatus) {
			1 -> {
				pbSend?.visible()
				ivStatus?.gone()
			}

			2 -> {
				LogUtil.e("---------------------------------------2")
				pbSend?.gone()
				ivStatus?.gone()
				audioView.start()
			}

			0, 4 -> {
				pbSend?.gone()
				// fails when the message has no sender flag
				message?.isSelf!!
				audioView.stop()
			}
		}
		/**
		 * 点击语音条：播放语音||暂停语音
		 */
		bubbleView.setOnClickListener {
			// A tap while this file is playing stops the whole ordered queue. Otherwise, when the
			// "voice_type" flag in the "im" preferences is true, ChatVoicePlay(true) is posted
			// before this message is queued for playback.
			if (AppAudioPlayer.getInstance().isPlayingByPath(msgVoice?.path)) {
                AudioOrderPlayer.getInstance().stop()
			} else {
                if (SPUtils.get("im",
                        "voice_type", false) == true){
                    EventBusUtils.post(ChatVoicePlay(true))
                }
                AudioOrderPlayer.getInstance().play(this@VoiceMessage)
            }
		}
	}

}
