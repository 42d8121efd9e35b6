/*
 * Shows album groups in a grouped RecyclerView: each group gets a header with author, time, photo
 * count, optional text and a group checkbox, followed by its images laid out as a three-column
 * grid. A selection mode is entered by setSelect(true) or by a long press on an image. While it is
 * on, picked images are kept in pickerList and fully picked groups in pickerheader. Header taps,
 * image taps, addAll and clear keep both lists in step and report the picked count through
 * AlbumCallBack.isSelect. Outside selection mode an image tap goes to the item click listener
 * instead.
 */
package com.jallalia.module.im.dapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.im.basic.bean.BeanGroupAlbum
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.module.im.R
import com.jallalia.utlis.DensityUtil

class ChatGroupImageAdapter(
    val context: Context,
    val mGroups: List<BeanGroupAlbum>
) : GroupedRecyclerViewAdapter(context) {
    /**
     * Selection mode flag; it decides whether checkboxes are shown and whether image taps pick or
     * open.
     */
    private var isSelect: Boolean = false
    /**
     * Picked images across all groups, in the order they were picked.
     */
    private val pickerList = ArrayList<BeanImg>()
    /**
     * Album ids of groups whose every image is picked; a header's checkbox shows checked only for
     * these.
     */
    private val pickerheader = ArrayList<Long>()
    private var callBack: AlbumCallBack? = null
    private var itemClicker: ((bean: BeanImg, view: View) -> Unit)? = null
    /**
     * The getter makes every read return the current pickerList.size, so callbacks always get the
     * live picked count.
     */
    private var SELECTMODEL = pickerList.size
        get() = pickerList.size
    /**
     * Pixel sizes used for the grid cell margins.
     */
    val dp10 = DensityUtil.dp2px(mContext, 10)
    val dp1 = DensityUtil.dp2px(mContext, 1)



    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_group_image_header
    }

    override fun getFooterLayout(viewType: Int): Int {
        // Never used, since hasFooter returns false for every group.
        return 0
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_group_image
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].images.size
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        val ivSelect = holder.get<ImageView>(R.id.iv_select)
        val bean = mGroups[groupPosition]
        holder.setText(R.id.tv_time, bean.createTime)
        holder.setText(
            R.id.tv_count,
            context.getString(R.string.im_upload_x_photo, bean.images.size)
        )
        holder.setText(R.id.tv_content, bean.content)
        holder.setText(R.id.tv_name, bean.userName)

        // Groups with empty content hide the content text.
        holder.setVisible(R.id.tv_content, bean.content.isNotEmpty())

        val iv_avatar = holder.get<ImageView>(R.id.iv_avatar)
        ImageLoader.loadAvatar(bean.userIcon, iv_avatar)


        if (isSelect) {
            ivSelect.visible()

        } else {
            ivSelect.gone()
        }



        if (pickerheader.contains(bean.albumId)) {
            ivSelect.setImageResource(com.jallalia.encryptalbum.R.drawable.btn_select)
        } else {
            ivSelect.setImageResource(com.jallalia.encryptalbum.R.drawable.btn_unchecked)
        }


        ivSelect.setOnClickListener {

            // Header taps do nothing outside selection mode, where the checkbox is hidden anyway.
            if (isSelect) {

                if (pickerheader.contains(bean.albumId)) {

                    pickerheader.remove(bean.albumId)
                    // Unticking a group drops all its images, including ones that were picked one
                    // by one before the group was ticked.
                    pickerList.removeAll(bean.images)
                    callBack?.isSelect(SELECTMODEL)
                    notifyDataSetChanged()

                } else {

                    // Only images not yet picked are added, so pickerList gets no duplicates; an
                    // empty group returns early and its header stays unticked.
                    val collection = bean.images.filterNot {
                        pickerList.contains(it)
                    }
                    if (collection.isEmpty()) return@setOnClickListener
                    pickerheader.add(bean.albumId)
                    pickerList.addAll(collection)
                    callBack?.isSelect(SELECTMODEL)
                    notifyDataSetChanged()

                }
            }
        }


    }


    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {

    }

    fun isSelect(): Boolean {
        return isSelect
    }

    /**
     * Leaving selection mode drops all picks; the full refresh shows or hides every checkbox.
     */
    fun setSelect(select: Boolean) {
        isSelect = select
        if (!select) clear()
        callBack?.select(isSelect)
        notifyDataSetChanged()
    }

    /**
     * Does not refresh views itself; callers such as setSelect refresh afterwards.
     */
    fun clear() {
        pickerList.clear()
        pickerheader.clear()
        callBack?.isSelect(SELECTMODEL)
    }

    fun setCallBack(callBack: AlbumCallBack) {
        this.callBack = callBack
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val bean = mGroups[groupPosition].images
        val ivImg = holder.get<ImageView>(R.id.iv_img)
        val cl_parent = holder.get<ConstraintLayout>(R.id.cl_parent)
        val ivPick = holder.get<ImageView>(R.id.cb_pick)
        val img = mGroups[groupPosition].images[childPosition]

        // Example with 7 images: rowcount = (7-1)/3 = 2, so child 6 (row 2, column 0) gets the
        // dp10 bottom margin and children 0–2 get the dp10 top margin.
        val rowindex = childPosition / 3
        val columnindex = childPosition % 3
        val rowcount = (bean.size - 1) / 3
        val mtop = if (rowindex == 0) dp10 else dp1
        val mbottom = if (rowcount == rowindex) dp10 else dp1

        // left (top) and right (bottom) margins for the column in the 3-column grid
        var top = 0
        var bottom = 0
        // Every cell gets 4/3·dp1 of horizontal margin in total, so all three columns keep the
        // same width while the gap between neighbouring columns is 2·dp1. Example: dp1 = 3 px
        // gives 0/4, 2/2 and 4/0 px.
        when (columnindex) {
            0 -> {
                top = 0
                bottom = dp1 * 4 / 3
            }
            1 -> {
                top = dp1 * 2 / 3
                bottom = dp1 * 2 / 3
            }
            2 -> {
                top = dp1 * 4 / 3
                bottom = 0
            }

        }
        // The cast throws if cl_parent's layout params are not FrameLayout.LayoutParams.
        val layoutParams = cl_parent.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(top, mtop, bottom, mbottom)

        setImageView(img.image, ivImg)

        ivImg.setOnDebouncedClickListener {

            if (isSelect) {

                // In selection mode a tap toggles the image. Unpicking unticks its group header,
                // and the list is fully refreshed when that header changes or when no picks are
                // left.
                if (pickerList.contains(img)) {
                    pickerList.remove(img)
                    callBack?.isSelect(SELECTMODEL)
                    ivPick.setImageResource(R.drawable.btn_unchecked)

                    if (pickerheader.contains(mGroups[groupPosition].albumId)) {
                        pickerheader.remove(mGroups[groupPosition].albumId)
                        notifyDataSetChanged()
                    }

                    if (pickerList.size == 0) {
                        notifyDataSetChanged()
                    }
                } else {
                    pickerList.add(img)
                    callBack?.isSelect(SELECTMODEL)
                    ivPick.setImageResource(R.drawable.btn_select)

                    // Picking the last unpicked image of a group ticks its header.
                    if (pickerList.containsAll(mGroups[groupPosition].images)) {
                        pickerheader.add(mGroups[groupPosition].albumId)
                        notifyDataSetChanged()
                    }
                }
            } else {
                itemClicker?.invoke(img, ivImg)
            }
        }

        // A long press outside selection mode turns the mode on and picks the pressed image.
        // Inside selection mode it returns false, leaving the press unconsumed.
        ivImg.setOnLongClickListener {

            if (isSelect) {
                return@setOnLongClickListener false
            }

            setSelect(true)
            pickerList.add(img)
            callBack?.isSelect(SELECTMODEL)
            ivPick.setImageResource(R.drawable.btn_select)
            if (pickerList.containsAll(mGroups[groupPosition].images)) {
                pickerheader.add(mGroups[groupPosition].albumId)
                // setSelect already refreshed everything; this refresh covers the header being
                // ticked afterwards, as in a one-image group.
                notifyGroupChanged(groupPosition)
            }
            return@setOnLongClickListener true
        }



        // Views are recycled, so checkbox visibility and state are reset from the lists on every
        // bind.
        if (isSelect) {
            ivPick.visible()
        } else {
            ivPick.gone()
        }

        if (pickerList.contains(img)) {
            ivPick.setImageResource(R.drawable.btn_select)
        } else {
            ivPick.setImageResource(R.drawable.btn_unchecked)
        }
    }

    private fun setImageView(url: String, iv: ImageView) {
        GlideApp.with(mContext)
            .load(url)
            .placeholder(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
            .error(com.jallalia.lib.imageload.R.drawable.app_default_img_c)
            .into(iv)
    }

    fun setItemClickListener(itemClicker: ((bean: BeanImg, view: View) -> Unit)) {
        this.itemClicker = itemClicker
    }

    /**
     * Clears first, so re-adding every group's images creates no duplicates.
     */
    fun addAll() {
        pickerheader.clear()
        pickerList.clear()
        mGroups.forEach {
            pickerheader.add(it.albumId)
            pickerList.addAll(it.images)
        }
        callBack?.isSelect(SELECTMODEL)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy; changes made through it alter the adapter's state without
     * refreshing views.
     */
    fun getPicker(): MutableList<BeanImg> {
        return pickerList
    }

    fun getPickerHeader(): MutableList<Long> {
        return pickerheader
    }

    /**
     * isSelect receives the current picked count, and select receives whether selection mode is
     * on.
     */
    interface AlbumCallBack {
        fun isSelect(size: Int)
        fun select(boolean: Boolean)
    }
}
