/*
 * Shows a list of picture addresses full screen, one per page: go packs the addresses and a start
 * index into the intent, and initEventAndData wraps each address in an image bean for
 * ChatImageAdapter and turns the pager to that index.
 */
package com.jallalia.module.im.ui.chat

import android.content.Context
import android.content.Intent
import com.jallalia.im.basic.bean.IMBeanMessageImage
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.EXTRA_DATA
import com.jallalia.lib.extend.EXTRA_VALUE
import com.jallalia.lib.widget.PhotoViewPager
import com.jallalia.module.im.R
import com.jallalia.module.im.dapter.ChatImageAdapter

/**
 * Pictures one a page (ChatImageAdapter), the addresses in extraData, opened at the one at
 * extraValue; a tap on a picture closes it.
 */
class ChatImageActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_chat_image

    override fun initEventAndData() {
        // A missing list gives an empty pager instead of a null failure.
        val imgs = intent.getStringArrayListExtra(EXTRA_DATA).orEmpty().map { IMBeanMessageImage(it) }
        val pager = findViewById<PhotoViewPager>(R.id.viewpage)
        pager.adapter = ChatImageAdapter(this, imgs)
        // Set after the adapter so the index refers to loaded pages; without the extra the first
        // page opens.
        pager.currentItem = intent.getIntExtra(EXTRA_VALUE, 0)
    }

    companion object {
        @JvmStatic
        fun go(context: Context, imgs: ArrayList<String>, position: Int) =
            context.startActivity(Intent(context, ChatImageActivity::class.java)
                .putStringArrayListExtra(EXTRA_DATA, imgs).putExtra(EXTRA_VALUE, position))
    }
}
