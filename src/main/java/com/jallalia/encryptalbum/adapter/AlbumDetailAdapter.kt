/*
 * Binds an album as a grouped grid. Each GroupEntity becomes a date header followed by its
 * children, laid out three per row, and the last group gets a footer while hasMore is true.
 * Selection lives in two lists: pickerList holds the chosen beans and pickerheader holds the
 * date_str of groups marked as fully chosen. Header taps, item taps and long presses update both
 * lists, report the count through AlbumCallBack.isSelect and rebind. Upload progress for each item
 * is read from ProgressTask by dbId. Attaching the footer at a new adapter position asks the
 * callback to load more.
 */
package com.jallalia.encryptalbum.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.GroupEntity
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.encryptalbum.task.ProgressTask
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * mGroups is only read here, so any change to the groups must happen outside and be followed by a
 * notify call before the next bind.
 */
class AlbumDetailAdapter(context: Context, private val mGroups: List<GroupEntity>) :
    GroupedRecyclerViewAdapter(context) {


    /**
     * The setter runs its side effects on every assignment, even when the value is unchanged:
     * leaving select mode empties both selections, the callback hears the new mode, and every row
     * rebinds so the pick icons show or hide.
     */
    var isSelect: Boolean = false
        set(select) {
            field = select
            if (!select) {
                clear()
            }
            callBack?.select(select)
            notifyDataSetChanged()
        }

    private var itemClicker: ((albumBean: AlbumDetailBean, view: View) -> Unit)? = null
    private val pickerList: MutableList<AlbumDetailBean> = mutableListOf()
    private val pickerheader: MutableList<String> = mutableListOf()
    private var hasMore: Boolean = true

    /**
     * Turning hasMore back on resets oldFooterPosition, so the next footer attach calls loadMore
     * even if the footer lands at the same adapter position as before.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        if (hasMore) {
            oldFooterPosition = -1
        }
    }

    /**
     * Only the date headers of the given items are dropped; pickerList is left as is, and the
     * callback gets the current pickerList size.
     */
    fun removePickerheader(list: MutableList<AlbumDetailBean>) {
        list.forEach {
            val header = it.date_str
            if (pickerheader.contains(header)) {
                pickerheader.remove(header)
            }
        }
        callBack?.isSelect(SELECTMODEL)
    }



    /**
     * Appends without checking for duplicates, so a bean added twice counts twice in SELECTMODEL.
     */
    fun addPicker(item: AlbumDetailBean) {
        pickerList.add(item)
        callBack?.isSelect(SELECTMODEL)
    }

    /**
     * Both getters hand out the live mutable lists, not copies, so a caller that edits them
     * changes the adapter's selection directly.
     */
    val picker get() = pickerList

    val pickerHeader get() = pickerheader

    fun clear() {
        pickerList.clear()
        pickerheader.clear()
    }

    /**
     * The pick count sent to AlbumCallBack.isSelect, recomputed from pickerList on each read.
     */
    private val SELECTMODEL: Int
        get() = pickerList.size


    /**
     * Read once for the adapter's lifetime, so a locale change while it lives is not picked up.
     */
    private val languge by lazy { Locale.getDefault().language }

    // Compared against AlbumDetailBean.date_str to label the newest groups
    private val today by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) }
    /**
     * Exactly 24 hours before now, in the same pattern as today; both are computed on first use
     * only, so the labels stay fixed if the adapter outlives midnight.
     */
    private val yesterday by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L))
    }


    /**
     * Every group has a header as long as at least one group exists.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return mGroups.isNotEmpty()
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.item_album_detail_header
    }



    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.item_album_detail_childer
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].childs.size
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        // The footer sits only under the last group, and only while more pages may exist.
        return hasMore && groupPosition == mGroups.size - 1
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.item_album_detail_footer
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        Mloger.e("------------------mGroups.size==>${mGroups.size}")
        // Guards against a bind that arrives after mGroups has shrunk.
        if (mGroups.size <= groupPosition) return
        val header = mGroups[groupPosition].header
        val tvTime =
            holder.get<TextView>(R.id.tv_time)
        val ivSelect =
            holder.get<ImageView>(R.id.iv_select)
        val clDate =
            holder.get<ConstraintLayout>(R.id.cl_date)
        tvTime.apply {
            // The label is chosen in order: today, yesterday, a month-day format this year (the US
            // pattern for English-US language), then the day format for US or the raw date_str for
            // other languages.
            text = if (header.date_str == today) {
                mContext.getString(R.string.album_today)
            } else if (header.date_str == yesterday) {
                mContext.getString(R.string.album_yestoday)
            } else if (TimeUtils.isThisYear(header.upload_at)) {
                "${TimeUtils.millis2String(
                    header.upload_at,
                    if (languge == Locale.US.language) TimeUtils.DEFAULT_FORMAT_US_MD else TimeUtils.DEFAULT_FORMAT_MD
                )}"
            } else {
                if (languge == Locale.US.language) {
                    "${TimeUtils.millis2String(
                        header.upload_at,
                        TimeUtils.LOCALE_FORMAT_DAY
                    )}"
                } else {
                    header.date_str
                }
            }
            Mloger.e("---------------header.upload_at==>${header.upload_at}")
            // Appends the weekday of upload_at to the label chosen above, such as a today label
            // followed by Mon for US; other languages use the default locale's short weekday.
            text = "${text} ${
                if (languge == Locale.US.language) {
                    SimpleDateFormat("EEE", Locale.US)
                } else {
                    SimpleDateFormat("E")
                }.format(Date(header.upload_at))}"
        }
        if (isSelect) {
            ivSelect.visible()
        } else {
            ivSelect.gone()
        }
        // The header icon reflects whether this date is recorded as fully chosen.
        if (pickerheader.contains(header.date_str)) {
            ivSelect.setImageResource(R.drawable.album_icon_selected)
        } else {
            ivSelect.setImageResource(R.drawable.album_icon_unselect)
        }
        // The listener captures groupPosition from bind time, so it relies on a rebind after
        // groups shift.
        clDate.setOnClickListener {
            if (isSelect) {
                if (pickerheader.contains(header.date_str)) {
                    pickerheader.remove(header.date_str)
                    // Removes every child of the group, including ones picked one by one.
                    pickerList.removeAll(mGroups[groupPosition].childs)
                    callBack?.isSelect(SELECTMODEL)
                    notifyDataSetChanged()
                } else {
                    // Only children not yet chosen and not in upWait are added; if none qualify,
                    // the header stays unmarked and nothing rebinds.
                    val waitRemoveList = mGroups[groupPosition].childs.filter {
                        !pickerList.contains(it) &&
                                (it.uploadStatus != UploadStatus.upWait)
                    }.toMutableList()
                    if (waitRemoveList.isNotEmpty()) {
                        pickerheader.add(header.date_str)
                        pickerList.addAll(waitRemoveList)
                        callBack?.isSelect(SELECTMODEL)
                        notifyDataSetChanged()
                    }
                }
            }

        }

    }

    /**
     * Pixel sizes are converted once, when the adapter is constructed.
     */
    val dp140 = DensityUtil.dp2px(mContext, 140)
    val dp10 = DensityUtil.dp2px(mContext, 10)
    val dp1 = DensityUtil.dp2px(mContext, 1)

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {
        val albumDetailBean = mGroups[groupPosition].childs[childPosition]
        val clParent = holder.get<ConstraintLayout>(R.id.cl_parent)
        val ivImg =
            holder
                .get<ImageView>(R.id.iv_img)
        val ivPick =
            holder
                .get<ImageView>(R.id.cb_pick)

        val tvDurition =
            holder
                .get<TextView>(R.id.tv_duration)
        val qmBar = holder.get<QMUIProgressBar>(R.id.qmui_pb)
        val ivMask = holder.get<ImageView>(R.id.iv_mask)
        ivMask.gone()
        clParent.apply {
            val imgList = mGroups[groupPosition].childs
            // Example: in a group of 7 children, child 4 is row 1, column 1; the last row is
            // (7-1)/3 = 2, so bottomOffset is 1 and the bottom margin is dp1.
            val rowIndex = childPosition / 3
            val columnIndex = childPosition % 3
            val bottomOffset = (imgList.size - 1) / 3 - rowIndex
            val topMarginPx = if (rowIndex == 0) dp10 else dp1
            // On a group's last row, the bottom margin is dp140 only for the final group when no
            // pages remain and select mode is off; otherwise it is dp10.
            val bottomMarginPx = if (bottomOffset == 0) {
                if (!hasMore
                    && groupPosition == mGroups.size - 1
                    && !isSelect
                ) {
                    dp140
                } else {
                    dp10
                }
            } else {
                dp1
            }

            // Spread the column gaps over the three columns of the grid
            var leftMarginPx = when (columnIndex) {
                // Integer division applies here: with dp1 = 3, the columns get left margins 0, 2,
                // 4 and right margins 4, 2, 0, so each cell gives up 4 px in total.
                0 -> 0
                1 -> dp1 * 2 / 3
                2 -> dp1 * 4 / 3
                else -> 0
            }

            var rightMarginPx = when (columnIndex) {
                0 -> dp1 * 4 / 3
                1 -> dp1 * 2 / 3
                2 -> 0
                else -> 0
            }
            (layoutParams as FrameLayout.LayoutParams).setMargins(
                leftMarginPx,
                topMarginPx,
                rightMarginPx,
                bottomMarginPx
            )
        }

        // A status of 50 shows a fixed drawable chosen by type instead of loading an image;
        // otherwise type 100 loads src and every other type loads cover_src.
        if (albumDetailBean.status == 50) {
            ivImg.setImageResource(
                if (albumDetailBean.type == 200) {
                    R.drawable.icon_illegal_video
                } else {
                    R.drawable.icon_illegal_picture
                }
            )
        } else {
            ImageLoader.with(mContext)
                .url(if (albumDetailBean.type == 100) albumDetailBean.src else albumDetailBean.cover_src)
                .into(ivImg)
        }
        // Items with a non-zero dbId go through the upload-status branches; items with a zero dbId
        // only show a duration for type 200.
        if (albumDetailBean.dbId != 0L) {
            tvDurition.gone()
            if (albumDetailBean.uploadStatus == UploadStatus.upWait ||
                albumDetailBean.uploadStatus == UploadStatus.upSussData
            ) {
                qmBar.visible()
                // getPercent is scaled by 100 and truncated, so 0.375 shows as 37.
                qmBar.setProgress(
                    (ProgressTask.getInstance().getPercent(albumDetailBean.dbId) * 100).toInt(),
                    false
                )
                // Holders are reused, so the tag records which dbId this bar currently shows, and
                // the listener draws progress only when the reported id matches it.
                qmBar.tag = albumDetailBean.dbId
                ProgressTask.getInstance().getBack(albumDetailBean.dbId)
                    ?.setOnProgressListener { id: Long, total: Double ->
                        Mloger.e(" 进度  当前正在上传的id:($id)- 控件id:(${qmBar.tag})")
                        if (qmBar.tag == id) {
                            qmBar.setProgress((total * 100).toInt(), false)
                        }
                    }
                qmBar.setQMUIProgressBarTextGenerator { _, value, _ ->
                    "${value}%"
                }

            } else if(albumDetailBean.uploadStatus == UploadStatus.upFail ||
                albumDetailBean.uploadStatus == UploadStatus.upFailData){
                // Failed uploads hide the bar and show the fail mask; the duration stays hidden.
                qmBar.gone()
                ivMask.visible()
                ivMask.setImageResource(R.drawable.icon_album_upload_fail)

            } else {
                qmBar.gone()
                if (albumDetailBean.type == 200) {
                    tvDurition.visible()
                    tvDurition.text =
                        TimeUtils.millis2String(
                            albumDetailBean.video_len,
                            TimeUtils.LOCALE_FORMAT_HM
                        )
                } else {
                    tvDurition.gone()
                }
            }

        } else {
            qmBar.gone()
            if (albumDetailBean.type == 200) {
                if(albumDetailBean.status==50){
                    tvDurition.gone()
                }else{
                    tvDurition.visible()
                    tvDurition.text =
                        TimeUtils.millis2String(
                            albumDetailBean.video_len,
                            TimeUtils.LOCALE_FORMAT_HM
                        )
                }
            } else {
                tvDurition.gone()
            }

        }

        // In select mode a tap toggles the pick; in both modes upWait items ignore taps.
        ivImg.setOnDebouncedClickListener {
            if (isSelect) {
                if (albumDetailBean.uploadStatus == UploadStatus.upWait) return@setOnDebouncedClickListener
                if (pickerList.contains(albumDetailBean)) {
                    pickerList.remove(albumDetailBean)
                    callBack?.isSelect(SELECTMODEL)
                    ivPick.setImageResource(R.drawable.album_icon_unselect)
                    // Unpicking one child means its group is no longer fully chosen, so the header
                    // mark is dropped and every row rebinds.
                    if (pickerheader.contains(albumDetailBean.date_str)) {
                        pickerheader.remove(albumDetailBean.date_str)
                        notifyDataSetChanged()
                    }
                    if (pickerList.size == 0) {
                        notifyDataSetChanged()
                    }
                } else {
                    pickerList.add(albumDetailBean)
                    callBack?.isSelect(SELECTMODEL)
                    ivPick.setImageResource(R.drawable.album_icon_selected)
                    val cans = mGroups[groupPosition].childs
                    // The header is marked once every child of the group is in pickerList.
                    if (pickerList.containsAll(cans)) {
                        pickerheader.add(albumDetailBean.date_str)
                        notifyDataSetChanged()
                    }
                }

            } else {
                if (albumDetailBean.uploadStatus == UploadStatus.upWait) return@setOnDebouncedClickListener
                itemClicker?.invoke(albumDetailBean, ivImg)
            }
        }

        // Returns false while already selecting so the press is not consumed. Otherwise it enters
        // select mode, which clears the selection and rebinds through the setter, and then picks
        // this item unless it is in upWait.
        ivImg.setOnLongClickListener {
            if (isSelect) return@setOnLongClickListener false
            isSelect = true
            if (albumDetailBean.uploadStatus == UploadStatus.upWait) return@setOnLongClickListener true
            pickerList.add(albumDetailBean)
            callBack?.isSelect(SELECTMODEL)
            ivPick.setImageResource(R.drawable.album_icon_selected)
            val cans = mGroups[groupPosition].childs
            if (pickerList.containsAll(cans)) {
                pickerheader.add(albumDetailBean.date_str)
                // Rebinds just this group so its header shows the new mark.
                notifyGroupChanged(groupPosition)
            }
            true
        }
        // The pick icon shows only in select mode, and never for upWait items.
        if (isSelect) {
            if (albumDetailBean.uploadStatus == UploadStatus.upWait) {
                ivPick.gone()
            } else {
                ivPick.visible()
            }
        } else {
            ivPick.gone()
        }
        if (pickerList.contains(albumDetailBean)) {
            ivPick.setImageResource(R.drawable.album_icon_selected)
        } else {
            ivPick.setImageResource(R.drawable.album_icon_unselect)
        }

    }

    /**
     * The adapter position at which the footer last triggered loadMore. A reattach at the same
     * position is ignored, so scrolling the footer in and out does not fetch the same page twice.
     */
    var oldFooterPosition = -1
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == TYPE_FOOTER) {
            val adapterPosition = holder.adapterPosition
            Mloger.e("---------------------------adapterPosition==$adapterPosition----------oldFooterPosition==$oldFooterPosition")
            if (oldFooterPosition != adapterPosition) {
                oldFooterPosition = adapterPosition
                callBack?.loadMore()
            }
        }

    }

    /**
     * The footer layout has nothing to bind.
     */
    override fun onBindFooterViewHolder(
        holder: BaseViewHolder?,
        groupPosition: Int
    ) {
    }

    fun setItemClickListener(function: ((albumBean: AlbumDetailBean, view: View) -> Unit)) {
        itemClicker = function
    }

    private var callBack: AlbumCallBack? = null
    fun setCallBack(back: AlbumCallBack) {
        callBack = back
    }

    /**
     * select receives mode changes, isSelect receives the pick count after each change, and
     * loadMore is called when the footer attaches at a new position.
     */
    interface AlbumCallBack {
        fun select(b: Boolean)
        fun isSelect(size: Int)
        fun loadMore()
    }
}
