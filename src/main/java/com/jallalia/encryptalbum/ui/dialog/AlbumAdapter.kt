package com.jallalia.encryptalbum.ui.dialog

import android.content.Context
import android.view.View
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder

/** The server's public (moments) album; user albums never take this id. */
const val PUBLIC_ALBUM_ID = 1L

/**
 * The rows of AlbumListDialog: the first (an album with id -1) opens the create-album dialog,
 * any other hands its album to the dialog's callback and closes the dialog.
 */
class AlbumAdapter(context: Context, layoutId: Int, datas: List<AlbumParentBean>, private val dialog: AlbumListDialog) :
    CommonAdapter<AlbumParentBean>(context, layoutId, datas) {

    override fun convert(holder: ViewHolder, t: AlbumParentBean, position: Int) {
        val album = t.album ?: return
        val isCreate = album.id == -1L
        holder.setText(R.id.tv_name, if (isCreate) holder.convertView.context.getString(R.string.album_create_new) else album.name)
        holder.setText(R.id.tv_count, if (isCreate) "" else album.size.toString())
        holder.convertView.setOnClickListener { _: View ->
            if (isCreate) {
                dialog.showCreateAlbumDialog()
            } else {
                dialog.albumDialog?.dismiss()
                dialog.albumItemClick(album)
            }
        }
    }
}

/** AlbumListDialog builds its adapter with this, so the rows reach the dialog. */
fun AlbumListDialog.AlbumAdapter(context: Context, layoutId: Int, datas: List<AlbumParentBean>) =
    AlbumAdapter(context, layoutId, datas, this)
