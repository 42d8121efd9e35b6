/*
 * Shows a read-only detail screen for a received red packet passed in as AliRedInfo. initUI casts
 * the intent extra, then fills in the account line, the sender's avatar and name, the amount and
 * the remark. It then sets a font loaded from assets on the amount view. The action bar's more
 * button opens AliRedDescActivity. go starts this screen with a fade transition.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.graphics.Typeface
import android.widget.TextView

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.AliRedInfo
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusActionBar
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import org.jetbrains.anko.startActivity

class SingleAliRedInfoActivity : BaseActivity() {
    /**
     * Set in initUI with a non-null cast, so a missing or wrong extra throws before any view is
     * filled.
     */
    private lateinit var red: AliRedInfo

    companion object {
        fun go(context: Activity, red: AliRedInfo) {
            context.startActivity<SingleAliRedInfoActivity>("extraValue" to red)
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_single_ali_pay_red_info
    override fun initUI() {

        red = intent.getExtraValue() as AliRedInfo
        setRedInfo(red)

        // Applied after setRedInfo has built the amount text, so it affects the text already
        // shown.
        val addressNum: Typeface = Typeface.createFromAsset(assets, "BEBAS___.TTF")
        this.findViewById<BabushkaText>(R.id.tv_amount).typeface= addressNum

    }

    override fun initEventAndData() {

    }

    override fun initViewClick() {
        // A debounced listener keeps quick repeat taps from opening the description screen more
        // than once.
        this.findViewById<CusActionBar>(R.id.cusActionBar).more.setOnDebouncedClickListener {
            AliRedDescActivity.go()
        }

    }

    private fun setRedInfo(red: AliRedInfo) {
        findViewById<TextView>(R.id.tv_alipay).text ="已存入你授权的支付宝账户\n"+ red.alipayAccount
        findViewById<TextView>(R.id.tv_alipay).visible()
        ImageLoader.loadAvatar(red.senderInfo.userIcon,findViewById<QMUIRadiusImageView>(R.id.iv_head))
        findViewById<TextView>(R.id.tv_name).text = red.senderInfo.nickName
        // reset clears any earlier spans. Two spans are then added in order: the amount from
        // getRealAmountByTwo at size 40, then the currency unit with a leading space at size 16,
        // both in the same colour. display renders them.
        this.findViewById<BabushkaText>(R.id.tv_amount).reset()
        this.findViewById<BabushkaText>(R.id.tv_amount).setAutoBabushaText(RedUtils.getRealAmountByTwo(red.amount), 40, R.color.black_0c101b)
        this.findViewById<BabushkaText>(R.id.tv_amount).setAutoBabushaText(" ${getString(R.string.red_rmb_unit)}", 16, R.color.black_0c101b)
        this.findViewById<BabushkaText>(R.id.tv_amount).display()
        findViewById<TextView>(R.id.tv_red_title).text = red.remark

    }


}
