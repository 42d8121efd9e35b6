/*
 * Renders a system message as a card inflated from item_msg_change_recharge and added to the chat
 * bubble, with a blank summary. The card's width is set from the screen width less a fixed margin,
 * and two text sizes are read from theme attributes the first time a message is shown.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.DensityUtil

class ChangeSystemMessage(message: IMBeanMessage) : BaseSystemMessage() {
    /**
     * Cached text sizes. The value 0 means "not read yet", so both are filled on the first
     * showMessage call and reused after that.
     */
    private var SSmallTextSize: Int = 0
    private var NormalTextSize: Int = 0

    init {
        setMessage(message)
    }


    override fun getSummary(): String {
        return ""
    }

    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        // Zero is the sentinel here. If the attribute resolves to a size that converts to 0, both
        // sizes are read again on every call.
        if (SSmallTextSize == 0) {
            SSmallTextSize = getValueOfTextSizeAttr(context, R.attr.SSmallTextSize)
            NormalTextSize = getValueOfTextSizeAttr(context, R.attr.NormalTextSize)
        }
        // The view is inflated with a null parent, so it has no layout params until addView gives
        // it the bubble's defaults. That is why the width is set only after addView.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_msg_change_recharge, null)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val btv_amount = view.findViewById<TextView>(R.id.btv_amount)
        val tv_mini_title = view.findViewById<TextView>(R.id.tv_mini_title)
        val tv_content_field = view.findViewById<TextView>(R.id.tv_content_field)
        val tv_content_value = view.findViewById<TextView>(R.id.tv_content_value)
        val tvCheckDetail = view.findViewById<TextView>(R.id.tvCheckDetail)

        bubbleView?.addView(view)
        // If getScreenWidth returns 1080 and dp2px(context, 40) returns 120, the card is 960 wide.
        view.layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)

        // The empty listener replaces any listener the bubble already had.
        bubbleView?.setOnClickListener {
        }

    }

    /**
     * Passes the attribute id as a one-element array to obtainStyledAttributes, with the data of a
     * new TypedValue as the style argument. It falls back to 12f when the attribute has no
     * dimension, then converts the result with px2sp. The TypedArray is recycled before returning,
     * as Android requires.
     */
    fun getValueOfTextSizeAttr(context: Context, value: Int): Int {
        val typedValue = TypedValue()
        val a = intArrayOf(value)
        val array = context.obtainStyledAttributes(typedValue.data, a)
        val defaultValue = array.getDimension(0, 12f)
        array.recycle()
        return DensityUtil.px2sp(context, defaultValue)

    }


}
