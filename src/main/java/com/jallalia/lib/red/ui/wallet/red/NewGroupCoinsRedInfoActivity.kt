/*
 * Shows the details of one group coin red packet: the sender, a status line, the current user's
 * share and a list of everyone who claimed it. The launch extras are read in initUI, and then
 * initEventAndData runs a single query. On success, setRedInfo fills the header view and the
 * receiver list that the adapter reads. On a failure, or on an empty result, the screen shows a
 * toast and closes. The header, the adapter and groupId are set before the query, because the
 * success callback writes into them.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSxRedInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.activity_red_xrecyclerview.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * A screen started through go(), which puts the group id, packet number, packet type and optional
 * trade record id into the launching intent.
 */
class NewGroupCoinsRedInfoActivity:BaseActivity() {
    /**
     * Read from the launch extras and passed to every contact lookup, so names and avatars are
     * resolved within this group.
     */
    var groupId:Long=0
    private lateinit var redNo: String
    private lateinit var loadViewHelper: LoadViewHelper
    //红包类型，1 为普通红包
    private var fixation: Int?=null
    private lateinit var mHead: View
    /**
     * The same list instance backs the adapter. setRedInfo only appends to it and then notifies
     * the adapter; it never replaces the list.
     */
    private val mDatas = mutableListOf<BeanSxRedInfo.Receiver>()
    companion object {
        // The extras keys here must match what initUI reads back. fixation and tradeRecordId may
        // be null.
        fun go(context: Activity,groupId: Long, redNo:String,fixation:Int?,tradeRecordId:String?=null) {
            context.startActivity<NewGroupCoinsRedInfoActivity>(
                "extraId" to groupId,
                "extraValue" to redNo,
                "extraType" to fixation,
                "tradeRecordId" to tradeRecordId
            )
            // Replaces the default window animation with a fade for this launch.
            context.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
        }
    }
    override fun getContentViewId(): Int {
        return R.layout.activity_red_xrecyclerview
    }
    private var tradeRecordId:String?=null
    override fun initUI() {
        groupId= intent.getExtraId() as Long
        redNo=intent.getExtraValue() as String
        // A safe cast, so a missing or non-Int type leaves fixation null, and null is treated like
        // any non-1 type later on.
        fixation= intent.getExtraType() as? Int
        this.tradeRecordId = intent.getStringExtra("tradeRecordId")
        cusActionBar.setBackgroundResource(R.color.red_f16859)
        cusActionBar.setMoreVisibility(true)
        cusActionBar.setMoreText(getString(R.string.bar_title_wallet_red_detail))
        cusActionBar.setMoreColor(ContextCompat.getColor(this,R.color.yellow_ffefa8))
        cusActionBar.setBackText(getString(R.string.red_back))
        cusActionBar.setBackDrawable(R.drawable.nav_icon_back_white)
        cusActionBar.setBackColor(android.R.color.transparent)
        cusActionBar.setTitleColor(R.color.white)
        line.gone()
        xRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Inflated without attaching, since the recycler view adds it as a header. setRedInfo
        // later looks up its child views by id.
        mHead = LayoutInflater.from(mActivity).inflate(R.layout.view_group_coins_red_info,xRecyclerView,false)
        xRecyclerView.addHeaderView(mHead)
        // Pull-to-refresh is off, so the list is loaded only once, by initEventAndData.
        xRecyclerView.setPullRefreshEnabled(false)
        xRecyclerView.adapter=object : CommonAdapter<BeanSxRedInfo.Receiver>(mActivity,R.layout.item_coins_red_member,mDatas){
            override fun convert(holder: ViewHolder, t: BeanSxRedInfo.Receiver, position: Int) {
                val headImage = holder.getView<ImageView>(R.id.shadowWrapper)
                val tvName = holder.getView<BabushkaText>(R.id.btv_name)
                ImageLoader.loadAvatar(t.receiveIcon,headImage)
                tvName.reset()
                // The contact lookup is a fallback name source, used only when the receiver's
                // userName is still null at bind time.
                val contactInfo = WalletClient.getInstance().getContactInfo(t.userId, groupId)
                tvName.setAutoBabushaText((t.userName ?: contactInfo?.nickName ?: "") + "\n", 16, R.color.gray_23242B)
                tvName.setAutoBabushaText(t.completeDateTime, 12, R.color.gray_a1)
                tvName.display()
                holder.setText(R.id.tv_price,"${
                RedUtils.getRealAmountByTwo(t.amount)}${getString(R.string.red_rmb_unit)}")
                // isMax is set only by setRedInfo, for a fully claimed packet that is neither
                // normal (1) nor type 5.
                holder.setVisible(R.id.tv_max,t.isMax)
                Mloger.d("pos ->  $position   +   index -> ${mDatas.lastIndex}")
                // The divider is hidden on the row where position minus 2 equals the last data
                // index. For example, with three receivers (lastIndex 2), the row at position 4
                // has no line.
                holder.setVisible(R.id.line, position - 2 !=  mDatas.lastIndex)
            }
        }
        loadViewHelper = LoadViewHelper(xRecyclerView)
    }

    override fun initEventAndData() {
        loadViewHelper.showLoading()
        // An empty packet number is sent as null rather than converted.
        val l=if (TextUtils.isEmpty(redNo)) null else redNo.toLong()
        // Only fixation == 1 queries as GROUP_NORMAL. A null or any other value, 5 included,
        // queries as GROUP_LUCK.
        RedSocketApi.sxCoinsRedQuery(l,groupId,subType = if (fixation==null||fixation!=1) "GROUP_LUCK" else "GROUP_NORMAL",tradeRecordId = tradeRecordId).setOnFail { _, errMsg, _ ->
            loadViewHelper.restore()
            ToastUtil.showShort(errMsg)
            // Failure always ends the screen after the toast, so no half-filled details stay on
            // display.
            finish()
        }.setOnSuss { info, msg ->
            if (info != null) {
                loadViewHelper.restore()
                setRedInfo(info)
            } else setFail(msg)
        }
    }

    /**
     * Used when the query succeeds with no body. The message returned with it is shown before the
     * screen closes.
     */
    private fun setFail(s: String) {
        loadViewHelper.restore()
        ToastUtil.showShort(s)
        finish()
    }

    private fun setRedInfo(info: BeanSxRedInfo) {
        // isMine is false whenever the local user id is null. It decides whether sender-only
        // amounts appear in the status line and whether the footer is added.
        val senderId = info.senderId
        val userId = UserInfoUtils.getInstance().userId
        val isMine = if (userId==null) false else senderId == userId
        val contactInfo = WalletClient.getInstance().getContactInfo(info.senderId,groupId)
        val userIcon = contactInfo?.icon
        ImageLoader.loadAvatar(userIcon,mHead.findViewById<ImageView>(R.id.iv_head))
        mHead.findViewById<TextView>(R.id.tv_name).text=getString(R.string.red_whose_red, contactInfo?.nickName ?: "")
        // Receivers are reordered by completeDateTime, ascending, before any other step, so the
        // list shows the earliest claims first.
        info.receivers= info.receivers.sortedBy { it.completeDateTime }
        //拼手气红包，最大红包 count 个人领取完成
        if ((fixation==null||fixation!=1)&&(fixation!=5)&&info.receivers.size==info.packetCount){
            // maxBy keeps the first of equal amounts, so exactly one receiver is flagged, even on
            // a tie.
            info.receivers.maxBy { it.amount }?.isMax = true
        }
        //定额，取消置顶
        if (fixation==null||fixation!=1) mHead.findViewById<ImageView>(R.id.iv_pin)?.visible() else mHead.findViewById<ImageView>(R.id.iv_pin)?.gone()
        //总收到
        val amount=info.receivers?.sumBy { it.amount }
        // The sum of all claimed amounts, formatted the same way as the single amounts. It is
        // shown only in the partial-claim messages.
        val amountStr=RedUtils.getRealAmountByTwo(amount)
        //拿到我的红包
        val myRed = info.receivers?.findLast {
            val userId1 = it.userId
            val userId = UserInfoUtils.getInstance().userId
            if (userId==null) false else userId1 == userId
        }
        // Runs only when the current user claimed a share. The amount is drawn large at 40, and
        // the currency unit small at 14.
        myRed?.run {
            // The font asset is loaded each time this block runs.
            val baFontFace = Typeface.createFromAsset(assets, "BEBAS___.TTF")
            mHead.findViewById<BabushkaText>(R.id.tv_amount).typeface = baFontFace
            mHead.findViewById<BabushkaText>(R.id.tv_amount).visible()
            mHead.findViewById<TextView>(R.id.tv_alipay).visible()
            mHead.findViewById<BabushkaText>(R.id.tv_amount).reset()
            mHead.findViewById<BabushkaText>(R.id.tv_amount).setAutoBabushaText(RedUtils.getRealAmountByTwo(this.amount), 40, R.color.yellow_ffefa8)
            mHead.findViewById<BabushkaText>(R.id.tv_amount).setAutoBabushaText(" ${getString(R.string.red_rmb_unit)}", 14, R.color.yellow_ffefa8)
            mHead.findViewById<BabushkaText>(R.id.tv_amount).display()
            mHead.findViewById<TextView>(R.id.tv_alipay).text=getString(R.string.red_save_you_wallet)

        }
        // Without a share of the user's own, both amount views are hidden, because the layout may
        // leave them shown.
        if (myRed==null){
            mHead.findViewById<BabushkaText>(R.id.tv_amount).gone()
            mHead.findViewById<TextView>(R.id.tv_alipay).gone()
        }
        mHead.findViewById<TextView>(R.id.tv_red_title).text=info.title
        val status = RedUtils.getRedStatus(info.status)
        val extaAmount = RedUtils.getRealAmountByTwo(info.amount)
        // Chosen in this order. When the claimed count equals packetCount, the packet-cleared text
        // is used, with the time from createDateTime to the latest completeDateTime. Otherwise,
        // status 3 with no receivers gives the expired text, and status 3 with some receivers
        // gives the partial-expiry text. Any other status gives the claimed x of y text. For
        // example, 2 of 5 claimed with status 1 gives the last case, with counts 2 and 5.
        val statusMessage ="${
        if (info.receivers != null && info.receivers?.size == info.packetCount) {
            val completeDateTime = info.receivers?.maxBy { it.completeDateTime }?.completeDateTime
            val time =
                if (!TextUtils.isEmpty(completeDateTime)) TimeUtils.getFitTimeSpan(info.createDateTime,
                        completeDateTime!!, 4)
                else null
            "${getString(R.string.red_red_how_be_clear1, info.packetCount.toString())}${
            if (isMine) getString(R.string.red_red_how_be_clear2, extaAmount) else ""
            }${
            if (!TextUtils.isEmpty(time)) getString(R.string.red_red_how_be_clear3, time) else ""
            }"
        } else {
            when {
                status == 3 && info.receivers.isEmpty() -> "${getString(R.string.red_red_expired)}${
                if (isMine) getString(R.string.red_red_expired_count_total, info.packetCount.toString(), extaAmount) else ""
                }"
                status == 3 -> "${getString(R.string.red_red_expired_another_1, info.receivers?.size.toString(), info.packetCount.toString())}${
                    if (isMine) getString(R.string.red_red_expired_another_2, amountStr, extaAmount) else ""
                    }"
                else -> "${getString(R.string.red_red_received_another_1, info.receivers?.size.toString(), info.packetCount.toString())}${
                    if (isMine) getString(R.string
                            .red_red_received_another_2, amountStr, extaAmount) else ""
                    }"
            }
        }
        }"
        // The sender-only amount parts appear inside this text only when isMine is true.
        mHead.findViewById<TextView>(R.id.tv_status).text=statusMessage
        // Each receiver's name and icon are overwritten before display: the current user's come
        // from the local profile, and everyone else's from group contacts, with an empty string
        // when a value is missing.
        info.receivers?.takeIf { it.isNotEmpty() }?.run {
            forEach {
                val userId1 = it.userId
                val userId = UserInfoUtils.getInstance().userId
                if (userId==null|| userId1 != userId) {
                    val contactInfo =
                        WalletClient.getInstance().getContactInfo(it.userId,groupId)
                    val nickName = contactInfo?.nickName ?: ""
                    it.userName = nickName
                    val icon = contactInfo?.icon ?: ""
                    it.receiveIcon = icon
                } else {
                    val userInfo = UserInfoUtils.getInstance().getUserInfo()
                    val userIcon = userInfo?.userIcon ?: ""
                    it.receiveIcon = userIcon
                    val nickname = userInfo?.nickname ?: ""
                    it.userName = nickname
                }
            }
            // Appended rather than replaced. A second successful load would therefore duplicate
            // the rows.
            mDatas.addAll(this)
            xRecyclerView.adapter?.notifyDataSetChanged()
        }
        //未领完且是自己发的红包
        if (info.receivers.size != info.packetCount && isMine) {
            val tvUnReceived = TextView(this)
            val lpTvUnReceived = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The margins are converted from dp, so the footer spacing stays the same across
            // screen densities.
            lpTvUnReceived.topMargin = DensityUtil.dp2px(this, 30)
            lpTvUnReceived.bottomMargin = DensityUtil.dp2px(this, 30)
            lpTvUnReceived.leftMargin = DensityUtil.dp2px(this, 16)
            lpTvUnReceived.rightMargin = DensityUtil.dp2px(this, 16)
            lpTvUnReceived.gravity = Gravity.CENTER
            tvUnReceived.layoutParams = lpTvUnReceived
            tvUnReceived.gravity = Gravity.CENTER
            tvUnReceived.textColor = ContextCompat.getColor(this, R.color.gray_a1)
            tvUnReceived.textSize = 12f
            tvUnReceived.text = getString(R.string.red_unopen_one_day_back)
            xRecyclerView.setFootView(tvUnReceived, object : CustomFooterViewCallBack {
                override fun onLoadingMore(yourFooterView: View?) {
                }

                override fun onLoadMoreComplete(yourFooterView: View?) {
                }

                override fun onSetNoMore(yourFooterView: View?, noMore: Boolean) {
                }
            })
        }
    }

    override fun initViewClick() {
        // The action bar's "more" text opens the wallet red detail screen without passing any
        // extras.
        cusActionBar.more.setOnClickListener {
            startActivity<NewWalletRedDetailActivity>()
        }
    }
}
