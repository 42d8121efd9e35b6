/*
 * Text chat message whose IMBeanMessage carries a JSON-serialized MsgText, with an optional bigUrl
 * for a longer, gzip-compressed full text. showMessage parses that JSON through getText and shows
 * the short content with a load-more prompt while the full text is not marked downloaded. It then
 * calls readLocalPath to swap in a full copy already cached on disk. Any change to the payload
 * must be written back to message.msg as JSON, since getText builds a new MsgText on every call.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.FileIOUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgText
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.sticket.utils.EmojixUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.module.im.R
import com.jallalia.module.im.widget.linktext.AutoLinkMode
import com.jallalia.module.im.widget.linktext.AutoLinkTextView
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.Utils

open class TextMessageNew : SelectableMessage {

    constructor(message: IMBeanMessage) : super() {
        this.message = message
    }


    /**
     * Builds an outgoing message sent by this user: the text and bigUrl go into the JSON payload,
     * msgSimple keeps the raw text and createTime uses server time.
     */
    constructor(txt: String, bigUrl: String = "") : super() {
        message =
            IMBeanMessage()
        message?.let {
            val text = MsgText(txt, bigUrl)
            it.msg = JsonUtils.getJsonStr(text)
        }
        message?.let {
            it.contentType = IMElemType.TextNew
        }

        message?.let {
            it.self = true
        }

        message?.let {
            it.createTime = TimeUtils.getServerMillis()
        }

        message?.let {
            it.msgSimple = txt
        }
    }


    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.item_msg_text, null)
        val tvContent = root.findViewById<View>(R.id.tv_msg) as AutoLinkTextView
        EmojixUtils.wrapView(tvContent)
        tvContent.isDestroy(false)
        tvContent.addAutoLinkMode(AutoLinkMode.MODE_URL, AutoLinkMode.MODE_PHONE)
        val msgText = getText()
        setBubbleTextColor(tvContent)
        //没有加载成功 or 没有下载成功
        if (!TextUtils.isEmpty(msgText?.bigUrl) && (msgText?.isDown == null || (msgText.isDown == false))) {
            // Reached only when bigUrl is set and isDown is null or false; once readLocalPath
            // stores isDown = true, later binds take the plain branch instead.
            val all =
                msgText?.content + '\n' + Utils.getContext().getString(R.string.im_click_to_load_more)
            val linkStr = Utils.getContext().getString(R.string.im_click_to_load_more)
            tvContent.setText(all, linkStr, TextView.BufferType.SPANNABLE)
            tvContent.setOnClickListener {
                MessageTextManager.getInstance().updateContentToAll(message)
                //点击刷新
            }
            tvContent.setClickable(true)
            // Runs after the prompt text is set, so a cached full text, if found, overwrites it in
            // the same bind.
            readLocalPath(tvContent)
        } else {
            tvContent.setText(msgText?.content, TextView.BufferType.SPANNABLE)
            tvContent.setClickable(false)
        }
        bubbleView.addView(root)

        // The bubble takes the clicks; with long click off and the parent's state duplicated, the
        // text view follows the bubble's pressed state, while dealWithLongClick handles long
        // presses with the content.
        bubbleView.isClickable = true
        tvContent.isLongClickable = false
        tvContent.isDuplicateParentStateEnabled = true
        tvContent.setAutoLinkOnClickListener { autoLinkMode, matchedText -> }
        dealWithLongClick(tvContent, bubbleView, msgText?.content, false)
        initTimerClear(holder)
    }

    /**
     * Parses message.msg into a new MsgText on each call; returns null when msg is null or empty
     * or the JSON fails to parse, which is why callers use safe calls.
     */
    fun getText(): MsgText? {
        val msg = message?.msg
        if (!TextUtils.isEmpty(msg)) {
            try {
                return JsonUtils.getDefaultGson().fromJson(msg, MsgText::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    // 本地已有完整文本时读取并保存到消息
    private fun readLocalPath(tvContent: AutoLinkTextView) {
        val msgText = getText()
        val bigUrl = msgText?.bigUrl
        // The file name of bigUrl without its extension keys the cache path of the downloaded full
        // text.
        val fileNameNoExtension = FileUtils.getFileNameNoExtension(bigUrl)
        val saveBitTextPathToAll =
            SDCacheHelper.getInstance().getSaveBitTextPathToAll(fileNameNoExtension)
        if (FileUtils.isFileExists(saveBitTextPathToAll)) {
            if (message != null) {
                // The cached file holds gzip-compressed text; it is read as a string, uncompressed
                // and passed through changeTextRN before it replaces the short content.
                msgText?.content = MessageTextManager.getInstance()
                    .changeTextRN(GzipUtil.uncompress(FileIOUtils.readFile2String(saveBitTextPathToAll)))
                // Setting isDown and saving the JSON both in memory and in the database keeps
                // later binds from showing the load-more prompt again.
                msgText?.isDown = true
                val json = JsonUtils.getJsonStr(msgText!!)
                message?.msg = json
                // Stores the new JSON and the full content for the row given by dbId.
                IMManagerExt.getInstance().messageManager.updateMessageInfo(
                    message?.dbId!!,
                    null,
                    null,
                    json,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    msgText.content
                )
                tvContent.setText(msgText.content)
            }
        }
    }

    override fun getSummary(): String {
        return getText()?.content ?: ""
    }

    override fun getSummaryFull(): String {
        return getSummary()
    }

    /**
     * Replaces bigUrl and re-serializes the payload; does nothing when the payload is missing or
     * unparsable.
     */
    final fun setMessage(bigUrl: String) {
        getText()?.let {
            it.bigUrl = bigUrl
            message?.msg = JsonUtils.getJsonStr(it)
        }
    }

}
