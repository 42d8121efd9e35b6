/*
 * Feeds a grouped RecyclerView of moment media. Each day group gets a header, its children are
 * laid out in a three-column grid, and only the last group gets a loading footer, and only while
 * more pages may exist. Selection lives in pickerList and pickerHeader. Callers fill them with
 * addPicker, trim them with removePickerHeader or clear, and the current count goes out through
 * AlbumCallBack.isSelect. Paging works through the footer: when it attaches at a new adapter
 * position, loadMore fires, and setHasMore(true) resets the remembered position so the next footer
 * can trigger again.
 */
package com.jallalia.encryptalbum.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.request.RequestOptions
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.MomentGroupEntity
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.circle.BeanMomentMedia
import com.jallalia.lib.api.circle.MomentType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.GlideApp
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.tencent.mars.xlog.Mloger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MomentAlbumAdapter(
    context: Context,
    private val mGroups: List<MomentGroupEntity>
) : GroupedRecyclerViewAdapter(context) {

    /**
     * Listener set by setCallBack; isSelect gets the size of pickerList and loadMore is asked for
     * when the footer attaches.
     */
    interface AlbumCallBack {
        fun select(isShow: Boolean)
        fun isSelect(size: Int)
        fun loadMore()
    }

    private var callBack: AlbumCallBack? = null
    private val pickerList = arrayListOf<BeanMomentMedia>()
    val pickerHeader = arrayListOf<String>()
    /**
     * Decides both whether the last group has a footer and how much space sits below the last grid
     * row.
     */
    private var hasMore = true
    /**
     * Language code of the app's first configured locale, read once; comparing it with
     * Locale.US.language matches any English locale, not only US.
     */
    private val languge by lazy {
        Utils.getApp().resources.configuration.locales[0].language
    }
    // The days as TimeUtils.dateString gives them, which is what the groups' dateStr holds.
    private val today by lazy { TimeUtils.dateString(System.currentTimeMillis()) }

    /**
     * Both day strings are fixed at first use, so they stay the same for the life of the adapter.
     */
    private val yesterday by lazy { TimeUtils.dateString(System.currentTimeMillis() - 24 * 60 * 60 * 1000L) }

    private var itemClicker: ((BeanMomentMedia, View) -> Unit)? = null

    /**
     * Setting true clears oldFooterPosition so that a footer attaching again at the same position
     * still calls loadMore.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        if (hasMore) {
            oldFooterPosition = -1
        }
    }

    /**
     * Drops the date of every given item from pickerHeader, one occurrence per item; pickerList
     * itself is untouched, so the reported count does not change here.
     */
    fun removePickerHeader(list: List<BeanMomentMedia>) {
        for (item in list) {
            val dateStr = item.dateStr
            if(pickerHeader.contains(dateStr)) {
                pickerHeader.remove(dateStr)
            }
        }
        callBack?.isSelect(selectModeCount)
    }

    fun addPicker(albumBean: BeanMomentMedia) {
        pickerList.add(albumBean)
        callBack?.isSelect(selectModeCount)
    }

    /**
     * Empties both selections without telling the callback.
     */
    fun clear() {
        pickerList.clear()
        pickerHeader.clear()
    }

    fun getPicker(): List<BeanMomentMedia> = pickerList

    private val selectModeCount: Int
        get() = pickerList.size
    /**
     * Converted to pixels once, when the adapter is built.
     */
    val dp140 = DensityUtil.dp2px(mContext, 140)
    val dp10 = DensityUtil.dp2px(mContext, 10)
    val dp1 = DensityUtil.dp2px(mContext, 1)
    var oldFooterPosition = -1 //上一次显示的footer位置
    /**
     * Every group has a header as long as there is at least one group.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return !mGroups.isEmpty()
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
        // With hasMore false no group has a footer, so onViewAttachedToWindow never asks for more.
        return hasMore && groupPosition == mGroups.size - 1
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.item_album_detail_footer
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        Mloger.e("------------------mGroups.size==>" + mGroups.size)
        // Returns early, leaving the header unbound, when the position is past the end of mGroups.
        if (mGroups.size <= groupPosition) {
            return
        }
        val header = mGroups[groupPosition].header
        val tvTime: TextView = holder.get(R.id.tv_time)
        val ivSelect: ImageView = holder.get(R.id.iv_select)
        ivSelect.gone()
        // Label order: today, yesterday, then month and day for this year (US pattern for
        // English), then LOCALE_FORMAT_DAY for English or the raw dateStr for other languages in
        // earlier years.
        tvTime.text = if (header.dateStr == today) {
            mContext.getString(R.string.album_today)
        } else if (header.dateStr == yesterday) {
            mContext.getString(R.string.album_yestoday)
        } else {
            //同一年按月日格式展示
            if (TimeUtils.isThisYear(header.createTime)) {
                "${TimeUtils.millis2String(
                    header.createTime,
                    if (languge == Locale.US.language) {
                        TimeUtils.DEFAULT_FORMAT_US_MD
                    } else {
                        TimeUtils.DEFAULT_FORMAT_MD
                    }
                )}"
            } else {
                if (languge == Locale.US.language) {
                    "${TimeUtils.millis2String(
                        header.createTime,
                        TimeUtils.LOCALE_FORMAT_DAY
                    )}"
                } else {
                    header.dateStr
                }
            }
        }
        Mloger.e("---------------header.createTime==>" + header.createTime)
        // Appends the short weekday, such as "Mon" in English; other languages use the device's
        // default locale for the name.
        tvTime.text = "${tvTime.text} " + if (languge == Locale.US.language) {
            SimpleDateFormat("EEE", Locale.US).format(Date(header.createTime))
        } else {
            SimpleDateFormat("E").format(Date(header.createTime))
        }
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val childs = mGroups[groupPosition].childs
        val albumBean = childs[childPosition]
        val clParent: ConstraintLayout = holder.get(R.id.cl_parent)
        val ivImg: ImageView = holder.get(R.id.iv_img)
        val cbPick: ImageView = holder.get(R.id.cb_pick)
        val tvDuration: TextView = holder.get(R.id.tv_duration)
        val progressBar: QMUIProgressBar = holder.get(R.id.qmui_pb)
        val mask = holder.get<ImageView>(R.id.iv_mask)
        mask.gone()
        cbPick.gone()
        // Grid position from the child index; child 7 is row 2, column 1, and with 8 children
        // lastRow is 7 / 3 = 2, so it sits in the last row.
        val row = childPosition / 3
        val column = childPosition % 3
        val lastRow = (childs.size - 1) / 3
        //上下间距，用于子项的布局
        val topMargin = if (row == 0) dp10 else dp1
        // The last row gets dp10, or dp140 when it ends the final group and no more pages are
        // expected.
        val bottomMargin =
            if (lastRow == row) {
                //是最后一行放大一点的距离
                if (hasMore || groupPosition != mGroups.size - 1) dp10 else dp140
            } else {
                dp1
            }
        var leftMargin = 0//左侧边距间距
        var rightMargin = 0//右侧边距间距
        // Each column gives up 4/3 of dp1 in total (0 + 4/3, 2/3 + 2/3, 4/3 + 0), so all three
        // cells stay the same width. With dp1 = 3 px that is 0 + 4, 2 + 2 and 4 + 0 after integer
        // division.
        when (column) {
            0 -> {
                leftMargin = 0
                rightMargin = dp1 * 4 / 3
            }

            1 -> {
                //2/3倍间距(3-2)
                leftMargin = dp1 * 2 / 3
                rightMargin = dp1 * 2 / 3
            }

            2 -> {
                //4/3(3-2+3)倍间距
                leftMargin = dp1 * 4 / 3
                rightMargin = 0
            }
        }
        (clParent.layoutParams as FrameLayout.LayoutParams).setMargins(
            leftMargin,
            topMargin,
            rightMargin,
            bottomMargin
        )
        Mloger.d("Moment ${albumBean.url} ---- ${albumBean.getMeta(GsonUtils.getGson()).snapshotUrl}")
        // Images load their own url and other types load the snapshotUrl from their meta; the
        // error drawable also depends on the type.
        GlideApp.with(mContext).load(
            if (isImage(albumBean)) albumBean.url else albumBean.getMeta(GsonUtils.getGson()).snapshotUrl
        ).apply(
            RequestOptions()
                .error(if (isImage(albumBean)) R.drawable.icon_illegal_picture else R.drawable.icon_illegal_video)
        ).into(ivImg)

        progressBar.gone()
        // Only non-images show a duration, taken from meta and formatted with LOCALE_FORMAT_HM.
        if (!isImage(albumBean)) {
            tvDuration.visible()
            tvDuration.text = TimeUtils.millis2String(
                albumBean.getMeta(GsonUtils.getGson()).duration,
                TimeUtils.LOCALE_FORMAT_HM
            )
        } else {
            tvDuration.gone()
        }
        ivImg.setOnDebouncedClickListener {
            itemClicker?.let {
                // Clicks on videos are dropped while isRtcCallIng reports true; a null callApi
                // counts as no call.
                if (MomentType.convert(albumBean.type) == MomentType.VIDEO && AroProviderApi.callApi?.isRtcCallIng() == true)
                    return@setOnDebouncedClickListener
                it(albumBean, ivImg)
            }
        }
    }

    private fun isImage(albumBean: BeanMomentMedia) =
        (MomentType.convert(albumBean.type) == MomentType.IMAGE)

    /**
     * Footer attachment drives paging. The footer's adapter position is compared with the last one
     * seen, so repeated attaches at the same spot, for example from scrolling back and forth, do
     * not ask for the same page twice.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == TYPE_FOOTER) {
            val adapterPosition = holder.adapterPosition

            Mloger.e("---------------------------adapterPosition==" + adapterPosition + "----------oldFooterPosition==" + oldFooterPosition)
            if (oldFooterPosition != adapterPosition) {
                oldFooterPosition = adapterPosition
                callBack?.loadMore()
            }
        }
    }

    fun setItemClickListener(itemClicker: (BeanMomentMedia, View) -> Unit) {
        this.itemClicker = itemClicker
    }

    fun setCallBack(callBack: AlbumCallBack) {
        this.callBack = callBack
    }
}
