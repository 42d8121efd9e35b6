/*
 * Two item delegates that split album grid rows by album id. A row whose album has id -1 gets the
 * create cell, any other row with an album gets the album cell, and a row without an album matches
 * neither. The album cell shows the name, the uploaded count plus the local count, and the cover
 * loaded through ImageLoader.
 */
package com.jallalia.encryptalbum.adapter

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.lib.framework.widget.adapter.base.ItemViewDelegate
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader

/** The album grid's "create album" cell (the album with id -1); a tap calls onCreate. */
class CreateAlbumDelegate(private val onCreate: () -> Unit) : ItemViewDelegate<AlbumParentBean> {
    override fun getItemViewLayoutId() = R.layout.item_album_create

    override fun isForViewType(item: AlbumParentBean, position: Int) = item.album?.id == -1L

    override fun convert(holder: ViewHolder, t: AlbumParentBean, position: Int) {
        holder.convertView.setOnClickListener { onCreate() }
    }
}

/** An album's cell: its cover, name and file count (uploaded and waiting); a tap calls onClick. */
class EncryAlbumDelegate(private val onClick: (AlbumBean) -> Unit) : ItemViewDelegate<AlbumParentBean> {
    override fun getItemViewLayoutId() = R.layout.item_encry_album

    override fun isForViewType(item: AlbumParentBean, position: Int) = item.album != null && item.album?.id != -1L

    override fun convert(holder: ViewHolder, t: AlbumParentBean, position: Int) {
        // A row without an album is skipped, in line with isForViewType.
        val album = t.album ?: return
        holder.setText(R.id.tv_name, album.name)
        holder.setText(R.id.tv_count, (album.size + album.local_size).toString())
        // A null cover is loaded as an empty url instead of leaving the image untouched.
        ImageLoader.with(holder.convertView.context).url(t.cover ?: "").into(holder.getView<android.widget.ImageView>(R.id.iv_cover))
        holder.convertView.setOnClickListener { onClick(album) }
    }
}
