package com.jallalia.lib.sticket.ui

import android.app.Activity
import android.widget.ImageView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.sticket.R
import com.jallalia.lib.widget.CusActionBar
import java.io.File

/**
 * Shows a picture about to become a custom sticker (extraData: the File or its path). "Add"
 * answers RESULT_OK, back answers nothing.
 */
class EmojiCompleteActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_emoji_complete

    override fun initEventAndData() {
        val path = when (val data = intent.getSerializableExtra("extraData")) {
            is File -> data.path
            else -> data?.toString()
        }
        ImageLoader.with(this).url(path).into(findViewById<ImageView>(R.id.iv_emoji))
        val actionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        actionBar.more.setText(R.string.sticker_add)
        actionBar.more.visible()
        actionBar.more.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
