/*
 * Handles renewal and expiry system messages. getSummary gives a title only for LiangRenew and
 * LiangOutTime and returns an empty string for every other type. showMessage inflates the
 * item_msg_liang_renew card and fills or hides its parts by sysType. It then adds the card to the
 * bubble and sizes it to the screen width minus 40dp. The click action on the bubble is set per
 * type and is absent for the types that do not set one.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.gone
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.string

/**
 * 续费系统消息
 */
class RenewSystemMessage : BaseSystemMessage {
    constructor(message: IMBeanMessage) {
        this.message = message
    }

    /**
     * Titles match the ones showMessage puts in the card for the same two types. SuperGroup and
     * Vip types return "".
     */
    override fun getSummary(): String {
        val systemInfo = systemInfo
        var summary = ""
        when (systemInfo.sysType) {
            IMSystemType.LiangRenew -> {
                summary = R.string.im_liang_renew_title.string()
            }
            IMSystemType.LiangOutTime -> {
                summary = R.string.im_liang_outtime_title.string()
            }
            else -> {}
        }
        return summary
    }

    /**
     * The layout is inflated fresh on each call. Every branch adjusts only its own views, and
     * unset views keep their layout defaults.
     */
    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        val systemInfo = systemInfo
        val view = LayoutInflater.from(context).inflate(R.layout.item_msg_liang_renew, null)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvLookUnlock = view.findViewById<TextView>(R.id.tv_look)

        val rltLook = view.findViewById<RelativeLayout>(R.id.rlt_look)
        // Any type without a branch adds the card exactly as the layout defines it.
        when (systemInfo.sysType) {
            IMSystemType.LiangRenew -> {
                tvTitle.text = context.getString(R.string.im_liang_renew_title)
                tvContent.text = context.getString(R.string.im_liang_renew_content)
                tvLookUnlock.text = context.getString(R.string.im_liang_renew_next)
                // Tapping anywhere on the bubble, not only the button row, routes to
                // "/wp/user_liang_my".
                bubbleView?.setOnClickListener {
                    AroUtils.goActivity("/wp/user_liang_my")
                }
            }
            IMSystemType.LiangOutTime -> {
                tvTitle.text = context.getString(R.string.im_liang_outtime_title)
                tvContent.text = context.getString(R.string.im_liang_outtime_content)
                // The expired state has no action, so the button row and its divider above are
                // both hidden.
                rltLook.gone()
                val line = view.findViewById<View>(R.id.line)
                line.gone()
            }
            // Only the button label changes here. The title and content keep the layout's text.
            IMSystemType.SuperGroupRenew -> {
                var sysSuperGroup: SystemMsg.sysSuperGroup? = null
                val sysMsg = systemInfo.sysMsg
                if (!TextUtils.isEmpty(sysMsg)) {
                    try {
                        sysSuperGroup = JsonUtils.defaultGson.fromJson(sysMsg, SystemMsg.sysSuperGroup::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                tvLookUnlock.text = context.getString(R.string.im_liang_renew_next)
                bubbleView?.setOnClickListener {
                }
            }
            // Like LiangOutTime, this hides the action row and divider but keeps the layout's
            // title and content.
            IMSystemType.SuperGroupExpired -> {
                var sysSuperGroup: SystemMsg.sysSuperGroup? = null
                val sysMsg = systemInfo.sysMsg
                if (!TextUtils.isEmpty(sysMsg)) {
                    try {
                        sysSuperGroup = JsonUtils.defaultGson.fromJson(sysMsg, SystemMsg.sysSuperGroup::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                rltLook.gone()
                val line = view.findViewById<View>(R.id.line)
                line.gone()
            }
            // Sets only the button label and adds no click action.
            IMSystemType.VipRenew -> {
                tvLookUnlock.text = context.getString(R.string.im_liang_renew_next)
            }
            else -> {}
        }

        bubbleView?.addView(view)
        // Example: on a 1080px-wide screen at density 3, 40dp becomes 120px, so the card is 960px
        // wide.
        view.layoutParams.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 40)
    }
}
