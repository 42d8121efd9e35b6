/*
 * Wraps a file chat message whose msg field holds a JSON MsgFile with name, size, a path or key,
 * local path and a time. Constructors either adopt a received message or build an outgoing one
 * from a local file. setMessage later rewrites that JSON with a new path and time. The file
 * property decodes the JSON on each read. showMessage renders name, size and a type icon in a
 * fixed-width bubble and opens DownloadActivity when tapped.
 */
package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgFile
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.ui.DownloadActivity
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.face.QMUIQQFaceView2
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.ChatInfoUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

class FileMessage :BaseMessage{
    var imageName = ""

    override fun getSummary(): String {
        return Utils.getContext().getString(R.string.im_summary_file)
    }

    override fun getSummaryFull(): String {
        return Utils.getContext().getString(R.string.im_summary_file) + (file?.name ?: "")
    }

    constructor(msg : IMBeanMessage) : super() {
        message = msg
    }

    /**
     * The MD5 of the local file, read synchronously, fills the path slot until setMessage replaces
     * it; the time is server time.
     */
    constructor(localPath:String, size:Long) : super() {
        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(MsgFile(FileUtils.getFileName(localPath), size, FileUtils.getFileMD5ToString(localPath),
                localPath,TimeUtils.getServerMillis()))
        message?.contentType = IMElemType.File
        message?.self = true
        message?.createTime = TimeUtils.getServerMillis()
    }
    var videoName = ""

    /**
     * An empty path falls back to the local file's MD5. Here ut comes from the caller, not the
     * server clock.
     */
    constructor(name: String, path: String, localPath: String, size: Long,ut:Long): super() {

        message = IMBeanMessage()
        message?.msg = JsonUtils.getJsonStr(MsgFile(name, size,
                if (path.isEmpty()) FileUtils.getFileMD5ToString(localPath) else path, localPath,ut))
        message?.contentType = IMElemType.File
        message?.self = true
        message?.createTime = TimeUtils.getServerMillis()
    }

    /**
     * file returns a fresh copy, so the edited object must be serialized back into msg for the
     * change to persist. Nothing happens when msg is empty or cannot be parsed.
     */
    fun setMessage(path: String) {
        val file = file
        if (file!=null) {
            file.path = path
            file.ut = TimeUtils.getServerMillis()
            message?.msg = JsonUtils.getJsonStr(file)
        }
    }

    override fun onClearTimerViewBg(viewHolder: ViewHolder): Boolean {
        return false
    }


    override fun showMessage(bubbleView: RelativeLayout, context: Context, holder: ViewHolder) {
        // The bubble width is derived from 500 by DensityUtil and applied below.
        val max = DensityUtil.getPercentWidthSizeBigger(context, 500)
        val inflater = LayoutInflater.from(context)
        val messageView = inflater.inflate(R.layout.item_msg_file, null)
        val iv_icon = messageView.findViewById(R.id.iv_icon) as ImageView
        val tv_name = messageView.findViewById(R.id.tv_name) as QMUIQQFaceView2
        val tv_size = messageView.findViewById(R.id.tv_size) as TextView

        val file = file

        // Every file bubble gets the layer_card_to background, whoever sent it.
        bubbleView.background = null
        bubbleView.setBackgroundResource(R.drawable.layer_card_to)
        bubbleView.addView(messageView)

        // Inflated with a null parent, the view gets its layout params only from addView, so this
        // must follow that call.
        val lp = messageView.layoutParams
        if (lp != null) {
            lp.width = max
        }

        if (file != null) {
            tv_name.text = file.name
            tv_size.text = FileManageUtil.getInstance().getFileSize(file.size)

            // Lowercased so that, for example, "Report.PDF" maps to "pdf" for the icon lookup.
            val split = FileUtils.getFileExtension(file.name ?: "").toLowerCase()
            iv_icon.setImageResource(ChatInfoUtils.getFileTypeImg(split))
            bubbleView.setOnClickListener {
                Mloger.e("------------------$file")
                // The file can be opened only when it has a path or a local path. Null values are
                // passed to FileBean as empty strings, and a missing serverId as 0.
                if (TextUtils.isEmpty(file.path) && TextUtils.isEmpty(file.localPath)) {
                    ToastUtil.showShort(context.getString(R.string.im_open_failed_of_file_missing))
                }else{
                    val fileBean = FileBean(file.name, false, file.localPath
                            ?: "", size = file.size, fileKey = file.path
                            ?: "")
                    DownloadActivity.go(context, message?.contactId, message?.dbId, fileBean,file.ut, true,0,message?.serverId ?: 0)
                }

            }
        }

        // The progress bar is shown only while uploading and is not hidden here in other states.
        if (message?.sendStatus == SendStatus.sendUpLoadIng) {
            holder.setVisible(R.id.pb_send, true)
        }

        initTimerClear(holder)
    }

    /**
     * Same decoding as the card: a fresh object per read, or null for empty or unparseable msg
     * with the exception printed.
     */
    val file: MsgFile? get() {
        var file: MsgFile? = null
        val json = message?.msg

        if (!TextUtils.isEmpty(json)) {
            try {
                file = JsonUtils.defaultGson.fromJson(json, MsgFile::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return file
    }

}
