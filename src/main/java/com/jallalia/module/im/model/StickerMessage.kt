/*
 * Displays a sticker message: the JSON body is parsed into a MsgSticker, sized by calculateRect
 * into a box capped at 150dp, and fetched by Glide as raw bytes into a GifImageView added to the
 * bubble. The MsgSticker constructor serializes an outgoing sticker into a new self-sent message
 * stamped with server time. Tapping the bubble opens StickerWatchActivity with the parsed sticker.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils as ImJsonUtils
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.StickerWatchActivity
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.color
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class StickerMessage : BaseMessage {

	constructor(msg: IMBeanMessage) : super() {
		setMessage(msg)
	}

	constructor(body: MsgSticker) : super() {
		setMessage(IMBeanMessage())
		message?.msg = JsonUtils.toJsonData(body)
		message?.contentType = IMElemType.Sticker
		message?.isSelf = true
		message?.createTime = TimeUtils.getServerMillis()
	}

	override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
		// Read once into a local because the getter reparses the JSON on every access.
		val msgSticker = msgSticker
		// Removes the bubble background so the sticker is drawn without one.
		bubbleView.setBackgroundResource(0)
		if (msgSticker != null) {
			val rect = calculateRect(context, msgSticker.w, msgSticker.h)
			val stickerView = GifImageView(context)
			bubbleView.addView(stickerView, rect[0], rect[1])
			bubbleView.setOnClickListener { StickerWatchActivity.go(context, msgSticker) }
			loadSticker(stickerView, rect[0], rect[1], msgSticker)
		}
		initTimerClear(holder)
	}

	override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
		return false
	}


	/**
	 * Returns a fixed string resource, not anything from the sticker body.
	 */
	override fun getSummary(): String {
		return Utils.getContext().getString(R.string.im_summary_emoji_error)
	}

	override fun getSummaryFull(): String {
		return summary
	}

	val msgSticker: MsgSticker?
		get() {
			// Both constructors set a message, so the non-null assertion holds for objects built
			// here.
			val msg = message!!.msg
			var stickerMsg: MsgSticker? = null
			// Empty text or malformed JSON yields null, and showMessage then adds no sticker view
			// or click listener.
			if (!TextUtils.isEmpty(msg)) {
				try {
					stickerMsg = ImJsonUtils.getDefaultGson().fromJson(msg, MsgSticker::class.java)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}
			return stickerMsg
		}

	companion object {
		/**
		 * 获取表情的窗口
		 */
		fun calculateRect(context: Context, ow: Int, oh: Int): IntArray {
			val maxSize = DensityUtil.dp2px(context, 150)
			var width = 0
			var height = 0
			var w = DensityUtil.dp2px(context, ow)
			var h = DensityUtil.dp2px(context, oh)
			// Example at density 2 (maxSize 300): ow 200, oh 100 gives w 400, h 200; w is wider
			// and over the cap, so width 300 and height 300 / (400 / 200) = 150.
			if (w > h) {
				if (w <= maxSize) {
					width = w
					height = if (h == 0) {
						width
					} else h
				} else {
					// A zero height makes the aspect ratio unusable, so the box becomes a maxSize
					// square.
					if (h != 0) {
						width = maxSize
						height = (width / (w * 1.0f / h)).toInt()
					} else {
						width = maxSize
						height = width
					}
				}
			} else {
				if (h <= maxSize) {
					// Equal sides come here; a zero height takes the full maxSize, so ow 0, oh 0
					// gives a maxSize square.
					height = if (h == 0) maxSize else h
					width = if (w == 0) height else w
				} else {
					if (w != 0) {
						height = maxSize
						width = (height / (h * 1.0f / w)).toInt()
					} else {
						height = maxSize
						width = height
					}
				}
			}
			w = width
			h = height
			return intArrayOf(w, h)
		}

		fun loadSticker(stickerView: GifImageView, w: Int, h: Int, msgSticker: MsgSticker) {
			stickerView.let {
				// Requested as a ByteArray so the same bytes can be tried as a GIF or decoded as a
				// bitmap.
				GlideApp.with(it.context).`as`( ByteArray::class.java)
					.override(w, h)
					.load(msgSticker.url)
					.into(object : SimpleTarget<ByteArray>() {
						override fun onResourceReady(bytes: ByteArray, transition: Transition<in ByteArray>?) {
							// For type 0 the bytes are first tried as a GifDrawable, with a bitmap
							// decode if that throws; any other type is decoded directly as a
							// bitmap.
							if (msgSticker.type == 0) {
								try {
									val drawable: Drawable = GifDrawable(bytes)
									stickerView.setBackgroundColor(0)
									stickerView.setImageDrawable(drawable)
								} catch (e: Exception) {
									val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
									stickerView.setImageBitmap(bitmap)
								}
							} else {
								val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
								stickerView.setImageBitmap(bitmap)
							}

							stickerView.setBackgroundResource(0)
						}

						override fun onLoadFailed(errorDrawable: Drawable?) {
							super.onLoadFailed(errorDrawable)
							stickerView.setImageResource(R.drawable.app_default_img_dp5)
							stickerView.setBackgroundColor(R.color.white.color())
						}

						// Load start and load failure both show the default image on white;
						// onResourceReady clears that background.
						override fun onLoadStarted(placeholder: Drawable?) {
							super.onLoadStarted(placeholder)
							stickerView.setImageResource(R.drawable.app_default_img_dp5)
							stickerView.setBackgroundColor(R.color.white.color())
						}
					})
			}
		}
	}
}
