/*
 * Builds the list summary and the chat card for funds notices, choosing between them by
 * systemInfo.sysType. showMessage inflates one shared card layout, shows its divider and detail
 * link, and then sets titles per type before adding the card to the bubble. Only the red-packet
 * refund type parses sysMsg as JSON into SystemMsg.SystemRefundDetail. That type's amount and
 * key/value rows then go through setContentData, which rebuilds the content container. Types that
 * match no branch add nothing to the bubble.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.CusTextItem
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

//资金通知（红包退款，转账退还，提现等）
class FundsSystemMessage(message: IMBeanMessage) : BaseSystemMessage() {
    /**
     * Zero means not yet read. Both sizes are filled together on the first showMessage call.
     */
    private var SSmallTextSize: Int = 0
    private var NormalTextSize: Int = 0

    init {
        setMessage(message)
    }


    override fun getSummary(): String {
        // Withdraw and any unlisted type fall to the else branch and give an empty summary.
        when(systemInfo.sysType){

            IMSystemType.TransferExpire -> {
                return Utils.getContext().getString(R.string.im_transfer_expired_notice)
            }

            IMSystemType.TransferQRPay->{
                return Utils.getContext().getString(R.string.im_pay_succ_notice)
            }

            IMSystemType.TransferQRReceipt->{
                return Utils.getContext().getString(R.string.im_noitce_of_receipt)
            }

            IMSystemType.PacketRedOutTime ->{
                // This case returns a fixed Chinese literal rather than a string resource.
                return "红包退款到账通知"
            }

            else -> {
                return ""
            }
        }
    }

    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        if (SSmallTextSize == 0) {
            SSmallTextSize = DensityUtil.getValueOfTextSizeAttr(context, R.attr.SSmallTextSize)
            NormalTextSize = DensityUtil.getValueOfTextSizeAttr(context, R.attr.NormalTextSize)
        }
        // Inflating with the bubble as parent and attachToRoot set to false gives the view the
        // parent's layout params. It is not attached until a branch below calls addView.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_msg_packetred_refund, bubbleView, false)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_mini_title = view.findViewById<TextView>(R.id.tv_mini_title)
        val llt_content = view.findViewById<LinearLayout>(R.id.llt_content)
        val btv_amount = view.findViewById<TextView>(R.id.btv_amount)
        val v_line = view.findViewById<View>(R.id.v_line)
        val tvCheckDetail = view.findViewById<TextView>(R.id.tvCheckDetail)


        // A local copy of systemInfo, used by the when that follows.
        val systemInfo = systemInfo
        // The divider and the detail link are made visible for every type, before the branch is
        // chosen.
        v_line.visible()
        tvCheckDetail.visible()
        // Each listed type adds the card itself. In the else branch the card is never attached, so
        // the bubble is left as it was.
        when (systemInfo.sysType) {
            IMSystemType.PacketRedOutTime -> {

                // These resource titles are the fallback. They stay only when sysMsg is empty or
                // fails to parse, and in that case the content rows end up empty.
                tv_title.text = context.getString(R.string.im_office_red_return_hint)
                tv_mini_title.text = context.getString(R.string.im_return_amout)

                // LinkedHashMap keeps insertion order, so the rows show as refund way, reason,
                // arrival time and then remark.
                var contentData = LinkedHashMap<String, String>()
                Mloger.d("==================== "+systemInfo.sysMsg)

                // TextUtils.isEmpty covers both null and "". Malformed JSON throws, and the catch
                // prints the stack trace and yields null, so a bad payload never stops the card
                // from showing.
                val systemSendMessage: SystemMsg.SystemRefundDetail? = if (!TextUtils.isEmpty(systemInfo.sysMsg)) {
                    try {
                        JsonUtils.getDefaultGson().fromJson(
                            systemInfo.sysMsg, SystemMsg.SystemRefundDetail::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }

                // The amount and the rows are filled only after a successful parse. Otherwise
                // btv_amount keeps whatever text the layout gives it.
                if (systemSendMessage != null) {

                    tv_title.text = "红包退款到账通知"
                    tv_mini_title.text = "退款金额"

                    tv_mini_title.setTextColor(ColorUtils.getColor(R.color.color_B3))
                    btv_amount.text = RedUtils.getRealAmountByTwo(systemSendMessage.amount)
                    tvCheckDetail.text = " 查看红包详情"

                    // A put with a key already present overwrites it. If two of these label
                    // strings were equal, only one row would appear.
                    contentData.put(context.getString(R.string.im_return_type), systemSendMessage.refundWay)
                    contentData.put(context.getString(R.string.im_return_reason), systemSendMessage.reason)
                    contentData.put(context.getString(R.string.im_arrival_account), systemSendMessage.refundTime)
                    contentData.put(
                        Utils.getContext().getString(R.string.bar_title_remark),
                        systemSendMessage.remark
                    )
                    // In this case the debounced listener goes on the card itself, whereas the
                    // other types set theirs on the bubble.
                    view.setOnDebouncedClickListener {
                    }
                }
                // This is called even when the map is empty, so any previous rows are cleared and
                // nothing is added.
                setContentData(llt_content, contentData)
                bubbleView?.addView(view)
            }

            // The receipt, pay, expiry and withdraw branches set only the titles. The amount and
            // content rows are left as the layout defines them.
            IMSystemType.TransferQRReceipt -> {
                tv_title.text = Utils.getContext().getString(R.string.im_noitce_of_receipt)
                tv_mini_title.text = context.getString(R.string.im_receive_amount)
                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(view)
            }
            IMSystemType.TransferQRPay -> {
                tv_title.text = Utils.getContext().getString(R.string.im_pay_succ_notice)
                tv_mini_title.text = context.getString(R.string.im_pay_amount)
                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(view)
            }
            IMSystemType.TransferExpire -> {
                tv_title.text = context.getString(R.string.im_transfer_expired_notice)
                tv_mini_title.text = context.getString(R.string.im_return_amout)

                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(view)
            }
            // Withdraw sets only the mini title, so tv_title keeps the layout's text.
            IMSystemType.Withdraw -> {
                tv_mini_title.text = context.getString(R.string.im_withdrawal_amount)
                bubbleView?.setOnClickListener {
                }
                bubbleView?.addView(view)
            }
            else -> {
            }

        }


    }

    /**
     * Clears the container, then adds one CusTextItem per map entry in iteration order, with a 13f
     * label and a 15f value. A null map just leaves the container empty.
     */
    private fun setContentData(
        lltContent: LinearLayout,
        map: MutableMap<String, String>?
    ) {
        lltContent.removeAllViews()
        map?.forEach {
            CusTextItem(lltContent.context).apply {
                setFieldColor(R.color.theme_sub_text_color)
                setFieldSize(13f)
                setField(it.key)
                setValue(it.value)
                setValueSize(15f)
                lltContent.addView(this)
            }
        }
    }


}
