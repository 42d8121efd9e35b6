/*
 * Keeps the wallet authentication screen's identity-photo row in step with JxWalletInfoUtils'
 * card-picture state. initCard runs from initUI and again from every onResume, so the row is
 * re-read each time the user comes back to this screen, such as after IdentifyPhotoActivity. With
 * a picture, the row cannot be clicked, shows "已上传" with no arrow and has a 30dp end margin.
 * Without one, it is clickable, shows "未上传" with the arrow and a zero margin, and it opens
 * IdentifyPhotoActivity.
 */
package com.jallalia.lib.red.ui.mowallet.auth

import androidx.constraintlayout.widget.ConstraintLayout
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.utlis.extend.dpx
import org.jetbrains.anko.startActivity

class AuthActivity : BaseActivity() {
    override fun initEventAndData() {
    }

    override fun getContentViewId(): Int = R.layout.activity_wallet_auth

    override fun initUI() {
        super.initUI()
        initCard()
    }

    override fun onResume() {
        super.onResume()
        initCard()
    }

    private fun initCard() {
        if (JxWalletInfoUtils.getInstance().hasCardPic()) {
            // Turning off clicks is what blocks the listener that an earlier pass through the else
            // branch may have attached.
            findViewById<CusUserItem>(R.id.item_identify_photo).isClickable = false
            val params = findViewById<CusUserItem>(R.id.item_identify_photo).layoutParams as ConstraintLayout.LayoutParams
            params.marginEnd = dpx(30)
            findViewById<CusUserItem>(R.id.item_identify_photo).layoutParams = params
            findViewById<CusUserItem>(R.id.item_identify_photo).setValue("已上传")
            findViewById<CusUserItem>(R.id.item_identify_photo).setArrowVisibility(false)
        } else {
            findViewById<CusUserItem>(R.id.item_identify_photo).isClickable = true
            val params = findViewById<CusUserItem>(R.id.item_identify_photo).layoutParams as ConstraintLayout.LayoutParams
            // Resetting the margin to 0 undoes the 30dp set by the other branch, because each
            // onResume may switch between the two states.
            params.marginEnd = 0
            findViewById<CusUserItem>(R.id.item_identify_photo).layoutParams = params
            findViewById<CusUserItem>(R.id.item_identify_photo).setValue("未上传")
            findViewById<CusUserItem>(R.id.item_identify_photo).setArrowVisibility(true)

            // The listener is attached only while no card picture exists.
            findViewById<CusUserItem>(R.id.item_identify_photo).setOnDebouncedClickListener {
               startActivity<IdentifyPhotoActivity>()
            }

        }
    }
}
