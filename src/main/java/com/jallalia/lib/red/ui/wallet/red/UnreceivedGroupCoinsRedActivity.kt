/*
 * Shows a group's coin red packets that have not yet been received, loaded in pages from
 * RedSocketApi into a pull-to-refresh list. initUI reads the group id and an amount-visibility
 * flag from the intent, binds the adapter over mDatas and starts an auto refresh; initEventAndData
 * also calls refresh. The refresh and load-more paths set the shared isRefresh flag, and loadData
 * reads it when a response arrives to decide whether to replace or append mDatas. Tapping an item
 * opens the packet through WalletClient, and the status callback writes the new status back to
 * that item and redraws it with setUiByRedStatus.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanUnreceivedCoinsRed
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.utlis.TimeUtils

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_unreceived_group_conins_red.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

class UnreceivedGroupCoinsRedActivity : BaseActivity() {

    /**
     * Created in initUI; the loadData callbacks and showEmptyData use it, so no load may finish
     * before initUI has run.
     */
    private lateinit var mLoadViewHelper: LoadViewHelper
    /**
     * This same list instance is handed to the adapter, so every change is made in place with
     * clear or addAll and then followed by notifyDataSetChanged.
     */
    private val mDatas = mutableListOf<BeanUnreceivedCoinsRed>()

    /**
     * Set true by refresh and false by the load-more listener, then read inside the loadData
     * callbacks. A response is therefore handled according to the most recent request type.
     */
    private var isRefresh: Boolean = false
    private var mGroupId: Long = 0

    /**
     * Raw int from the intent extra; the binder turns it into a Boolean with toBoolean to decide
     * whether each item shows its amount.
     */
    private var showRedAmount = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_unreceived_group_conins_red
    }

    override fun initViewClick() {
        super.initViewClick()
        cusActionBar.back.setOnClickListener { finish() }
        // With an empty list, the icon spins and refresh runs when the spin ends. Otherwise the
        // layout's own autoRefresh animation triggers the reload.
        cusActionBar.more.setOnClickListener {
            if (mDatas.isEmpty()) {
                rotateToRefresh()
            } else {
                mSmartRefreshLayout.autoRefresh()
            }
        }
    }

    override fun initUI() {
        super.initUI()
        // Both extras are cast directly, so the caller must put a Long group id and an Int flag;
        // any other type throws ClassCastException here.
        mGroupId = intent.getExtraValue() as Long
        showRedAmount = intent.getExtraStatus() as Int
        mRvUnreceivedCoinsRed.adapter =
            object : CommonAdapter<BeanUnreceivedCoinsRed>(
                mActivity,
                R.layout.item_unreceived_coins_red,
                mDatas
            ) {
                override fun convert(holder: ViewHolder, t: BeanUnreceivedCoinsRed, position: Int) {
                    val tv_title = holder.getView(R.id.tv_title) as TextView
                    // Status is read from and written to this list element, so a status change
                    // made in the click callback survives later rebinds.
                    val data = mDatas[position]
                    val redId = data.requestId.toString()
                    val senderId = data.senderId
                    // Avatar and nickname come from the IM cache for this sender within mGroupId.
                    // If the cache or the contact is null, both values passed on are null.
                    val cacheContactEntity = AroProviderUtils.getInstance().getIMCache()?.getContactInfo(senderId, mGroupId)
                    val senderIcon = cacheContactEntity?.icon
                    ImageLoader.loadAvatar(
                        senderIcon,
                        holder.getView(R.id.mImgAvatar) as ImageView
                    )
                    holder.setText(
                        R.id.mTvSenderName, cacheContactEntity?.nickName
                    )
                    val redT = t.packetT
                    tv_title.text = t.title
                    // Dates outside the current year use millis2String's default pattern. Dates
                    // within this year drop the year and use MM-dd HH:mm:ss.
                    if (!TimeUtils.isThisYear(t.createTime)) {
                        holder.setText(
                            R.id.mTvSendTime, "${TimeUtils.millis2String(t.createTime)}"
                        )
                    } else {
                        holder.setText(
                            R.id.mTvSendTime,
                            "${TimeUtils.millis2String(
                                t.createTime,
                                SimpleDateFormat("MM-dd HH:mm:ss")
                            )}"
                        )
                    }
                    // The amount is formatted by RedUtils.getRealAmountByTwo and has the currency
                    // unit string appended. The view is hidden in the other branch, so recycled
                    // rows never keep a stale amount.
                    if (showRedAmount.toBoolean()) {
                        val amount = t.amount
                        holder.setText(
                            R.id.tv_amount, RedUtils.getRealAmountByTwo(amount) + getString(
                                R.string.red_rmb_unit
                            )
                        )
                        holder.setVisible(R.id.tv_amount, true)
                    } else {
                        holder.setVisible(R.id.tv_amount, false)
                    }
                    // Runs on every bind. Both branches of setUiByRedStatus set the icon, alpha,
                    // text and background, so a recycled view is fully reset.
                    setUiByRedStatus(holder, data.status)
                    holder.setOnClickListener<View>(R.id.v_coins_red) {
                        val client = WalletClient.getInstance()
                        // Passes the status as bound, the title as currently displayed and the
                        // packet type converted by RedUtils.getRedT.
                        client.openGroupRed(
                            mActivity,
                            redId,
                            data.status,
                            tv_title.text.toString(),
                            RedUtils.getRedT(redT),
                            senderId,
                            mGroupId,
                            object : PacketRedStatusBack {
                                override fun redStatus(redNo: String, status: Int) {
                                    // Refresh this item once the packet's new status is known
                                    if (redNo == redId) {
                                        data.status = status
                                        setUiByRedStatus(holder, status)
                                    }
                                }
                            },
                            true
                        )
                    }
                }
            }

        mLoadViewHelper = LoadViewHelper(mSmartRefreshLayout)
        mLoadViewHelper.setImageEmpty(
            R.drawable.ic_empty_unreceived_coins_red,
            getString(R.string.red_long_time_unclaimed_red_empty)
        )
        mSmartRefreshLayout.setOnRefreshListener {
            refresh()
        }
        // Load-more pages by time. The cursor is one less than the last item's createTime, so last
        // createTime 1000 requests 999 and the boundary item is not fetched again. With an empty
        // list the cursor is 0 - 1 = -1.
        mSmartRefreshLayout.setOnLoadMoreListener {
            isRefresh = false
            val last = mDatas.lastOrNull()
            loadData((last?.createTime ?: 0) - 1)
        }
        mSmartRefreshLayout.autoRefresh()
    }

    /**
     * Status 1 shows an openable packet: normal icon, full opacity and the red background. Every
     * other status uses the dimmed background. Status 2 shows the received icon at 0.5 alpha, and
     * any other status shows the out icon at full alpha. The text reads cleaned for 3, no
     * permission for 4 or 5, and expired for anything else.
     */
    fun setUiByRedStatus(holder: ViewHolder, redStatus: Int) {
        val iv_icon = holder.getView(R.id.iv_icon) as ImageView
        val tv_status = holder.getView(R.id.tv_status) as TextView
        val v_coins_red = holder.getView<View>(R.id.v_coins_red)
        when (redStatus) {
            1 -> {
                iv_icon.setImageResource(R.drawable.coins_red_icon)
                iv_icon.setAlpha(1f)
                tv_status.text =
                    getString(R.string.red_open_red)
                v_coins_red.backgroundResource = R.drawable.rect_red_bg
            }
            else -> {
                iv_icon.imageResource =
                    if (redStatus == 2) R.drawable.coins_red_icon_has else R.drawable.coins_red_icon_out
                iv_icon.alpha = if (redStatus == 2) 0.5f else 1f
                tv_status.text = when {
                    redStatus == 2 -> {
                        getString(R.string.red_red_has_been_received)
                    }
                    redStatus == 3 -> {
                        getString(R.string.red_red_has_been_clean)
                    }
                    redStatus == 4 || redStatus == 5 -> {
                        getString(R.string.red_pemission_cant_open)
                    }
                    else -> {
                        getString(R.string.red_the_red_expired)
                    }
                }
                v_coins_red.backgroundResource = R.drawable.rect_red_bg_has
            }
        }
    }

    override fun initEventAndData() {
        refresh()
    }

    private fun refresh() {
        isRefresh = true
        // 0 is the cursor used for the first page, unlike the createTime-based cursor used by
        // load-more.
        loadData(0)
    }

    private fun loadData(page: Long) {
        RedSocketApi.unreceivedGroupCoinsRed(mGroupId, page)
            .setOnSuss { data, msg ->
                mLoadViewHelper.restore()
                // A non-null list on refresh replaces mDatas, or switches to the empty view if it
                // has no items. On load-more it is appended and then checked for the end of the
                // data.
                data?.run {
                    if (isRefresh) {
                        mSmartRefreshLayout.finishRefresh(true)
                        if (isEmpty()) {
                            showEmptyData()
                        } else {
                            mDatas.clear()
                            mDatas.addAll(this)
                            mRvUnreceivedCoinsRed.adapter?.notifyDataSetChanged()
                        }
                    } else {
                        if (!isEmpty()) {
                            mDatas.addAll(this)
                            mRvUnreceivedCoinsRed.adapter?.notifyDataSetChanged()
                        }
                        // A page shorter than 30 is treated as the last one: 12 items stop
                        // load-more, while exactly 30 allow another request.
                        if (isLoadEnd(this)) {
                            mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            mSmartRefreshLayout.finishLoadMore(true)
                        }
                    }
                } ?: kotlin.run {
                    // A null list ends a refresh in the empty state and ends a load-more with no
                    // more data.
                    if (isRefresh) {
                        mSmartRefreshLayout.finishRefresh(true)
                        showEmptyData()
                    } else {
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }
            }
            .setOnFail { code, msg, data ->
                if (isRefresh) {
                    mSmartRefreshLayout.finishRefresh(false)
                    showEmptyData()
                } else {
                    mSmartRefreshLayout.finishLoadMore(false)
                }
            }
    }

    private fun showEmptyData() {
        // Clearing and notifying here also removes items from a previous successful load, so the
        // empty view never sits beside stale rows.
        mLoadViewHelper.showEmpty()
        mDatas.clear()
        mRvUnreceivedCoinsRed.adapter?.notifyDataSetChanged()
    }

    private fun isLoadEnd(data: List<BeanUnreceivedCoinsRed>): Boolean {
        return data.size < 30
    }

    private fun rotateToRefresh() {
        val more = cusActionBar.more
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(more, "rotation", 0f, 360f)
        // The pivot is the centre of the padded content area. For example, width 48 with 12 px
        // padding on each side gives 0.5 × 24 = 12, so pivotX = 12 + 12 = 24.
        val width = 0.5f * (more.width.toFloat() - more.paddingLeft - more.paddingRight)
        more.pivotX = more.paddingLeft + width
        val height =
            0.5f * (more.height.toFloat() - more.paddingTop - more.paddingBottom)
        more.pivotY = more.paddingTop + height
        animator.duration = 500
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(p0: Animator) {
                // Refresh starts only after the 500 ms spin has finished, not when it starts.
                refresh()
            }

            override fun onAnimationCancel(p0: Animator) {}

            override fun onAnimationRepeat(p0: Animator) {
            }

            override fun onAnimationStart(p0: Animator) {
            }
        })
    }
}
