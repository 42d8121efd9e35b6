/*
 * Shows one sticker enlarged. go stores the MsgSticker as JSON in the intent, and initEventAndData
 * parses it back, closing if that fails. The view is sized to two thirds of the screen width, with
 * a height that keeps the sticker's proportions, and StickerMessage.loadSticker loads it at that
 * size.
 */
package com.jallalia.module.im.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import com.jallalia.im.basic.bean.MsgSticker
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.StickerMessage
import pl.droidsonroids.gif.GifImageView

/**
 * A sticker from a chat (extraData the MsgSticker as JSON) shown large, two thirds of the screen wide,
 * in its own proportions. A tap closes it.
 */
class StickerWatchActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_sticker_watch

    override fun initEventAndData() {
        // Any parse exception becomes null, and the screen closes.
        val sticker = try {
            JsonUtils.defaultGson.fromJson(intent.getStringExtra(EXTRA_DATA), MsgSticker::class.java)
        } catch (e: Exception) {
            null
        }
        if (sticker == null) {
            finish()
            return
        }
        val stickerView = findViewById<GifImageView>(R.id.iv_sticker)
        val width = resources.displayMetrics.widthPixels * 2 / 3
        // Integer math: a screen width of 720 and a 200×100 sticker give 720*100/200 = 360. A w of
        // 0 or less gives a square, which avoids dividing by zero.
        val height = if (sticker.w > 0) width * sticker.h / sticker.w else width
        val params = stickerView.layoutParams
        params.width = width
        params.height = height
        stickerView.layoutParams = params
        // Gets the same size the view was just given.
        StickerMessage.loadSticker(stickerView, width, height, sticker)
        findViewById<FrameLayout>(R.id.fl_root).setOnClickListener { finish() }
    }

    companion object {
        @JvmStatic
        fun go(context: Context, sticker: MsgSticker) {
            val intent = Intent(context, StickerWatchActivity::class.java).putExtra(EXTRA_DATA, JsonUtils.getJsonStr(sticker))
            // Outside an Activity, FLAG_ACTIVITY_NEW_TASK is required to start the screen.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
