package com.jallalia.module.im.ui.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jallalia.im.basic.bean.MsgGroupAlbum
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.db.parser.MessageRowParser
import com.jallalia.lib.extend.EXTRA_ID
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import org.jetbrains.anko.db.parseList

/**
 * A group's photo album as this device knows it (extraId the group): one tile per upload the
 * group's chat announced, newest first, with its cover and how many photos it added.
 */
class ChatGroupImageActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_chat_group_image

    override fun initEventAndData() {
        val groupId = intent.getLongExtra(EXTRA_ID, 0)
        val uploads = IMManagerExt.getInstance().messageManager.db.rawQuery(
            "select * from im_message where chatId = ? and type = ? and contentType = ? order by createTime desc",
            arrayOf("$groupId", "${IMConversationType.Group.type}", "${IMElemType.GroupAlbum.type}")
        ).use { it.parseList(MessageRowParser()) }.mapNotNull {
            try {
                JsonUtils.defaultGson.fromJson(it.msg, MsgGroupAlbum::class.java)
            } catch (e: Exception) {
                null
            }
        }
        findViewById<TextView>(R.id.tv_empty).visibility = if (uploads.isEmpty()) View.VISIBLE else View.GONE
        val recyclerView = findViewById<RecyclerView>(R.id.rv_album)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = AlbumAdapter(uploads)
    }

    private class AlbumAdapter(val uploads: List<MsgGroupAlbum>) : RecyclerView.Adapter<AlbumAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val cover: ImageView = view.findViewById(R.id.iv_cover)
            val count: TextView = view.findViewById(R.id.tv_count)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_group_image, parent, false))

        override fun getItemCount() = uploads.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val upload = uploads[position]
            Glide.with(holder.cover).load(upload.cover).into(holder.cover)
            holder.count.text = holder.count.context.getString(R.string.screens_photo_count, upload.count)
        }
    }

    companion object {
        @JvmStatic
        fun go(context: Context, groupId: Long) {
            val intent = Intent(context, ChatGroupImageActivity::class.java).putExtra(EXTRA_ID, groupId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
