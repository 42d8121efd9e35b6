package com.jallalia.module.im.dapter

import android.content.Context
import android.widget.ImageView
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.R as ImageLoadR
import com.jallalia.module.im.R
import com.luck.picture.lib.entity.LocalMedia
import com.jallalia.lib.sticket.ui.finalPath

class AddGroupPhotoAdapter(private val context: Context, datas: List<LocalMedia>) :
    CommonAdapter<LocalMedia>(context, R.layout.item_add_group_img, datas) {
    /**
     * Null until setDelListener is called, so delete clicks do nothing before then.
     */
    private var mDelListener: ((position: Int) -> Unit)? = null
    override fun convert(holder: ViewHolder, t: LocalMedia?, position: Int) {
        val ivImg = holder.getView<ImageView>(R.id.iv_img)
        // A null item or path skips loading, so the view keeps whatever image it showed before.
        t?.finalPath?.let {
            GlideApp.with(mContext).load(it)
                .placeholder(ImageLoadR.drawable.app_default_img_c)
                .error(ImageLoadR.drawable.app_default_img_c).into(ivImg)
        }
        val ivDelete = holder.getView<ImageView>(R.id.iv_delete)
        ivDelete.setOnClickListener {
            // Read at click time, not the bound position, so it reflects items removed since
            // binding.
            mDelListener?.invoke(holder.adapterPosition)
        }
    }


    fun setDelListener(listener: (position: Int) -> Unit) {
        this.mDelListener = listener
    }

}
