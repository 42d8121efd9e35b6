/*
 * Shows a dialog-style screen for opening one coin red packet whose detail arrives in the intent.
 * The screen fills in the sender's avatar and name, and shows the open button unless the status is
 * 3. A tap starts an endless flip animation and calls RedSocketApi.openMoRed. On success, a status
 * of 1 or 2, or a null result, goes through updatePacketRedHas to NewSingleCoinsRedInfoActivity
 * and closes this screen. Any other status is stored and the screen redraws in place. A failure
 * stops the animation and lets the user try again.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.JsonElement
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanOpenMoRed
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.startActivity

class RedCoinsSingleOpenDialogActivity : BaseActivity() {
    /**
     * Null when the intent has no BeanSingleRedDetail, and then both initEventAndData and openRed
     * do nothing. Its statusCode is overwritten after an open that returns any status other than 1
     * or 2.
     */
    private var redInfo: BeanSingleRedDetail? = null
    private var mListener: PacketRedStatusBack? = null

    companion object {
        /**
         * The keys used here must match the ones initUI reads back. The listener must be
         * Serializable, or the as? cast in initUI leaves mListener null.
         */
        fun go(activity: Context, data: BeanSingleRedDetail, listener: PacketRedStatusBack) {
            activity.startActivity<RedCoinsSingleOpenDialogActivity>(
                "extraData" to data,
                "extraListener" to listener
            )
        }
    }

    override fun getContentViewId(): Int = R.layout.dialog_coins_red

    override fun initUI() {
        redInfo = intent.getExtraData() as? BeanSingleRedDetail
        mListener = intent.getSerializableExtra("extraListener") as? PacketRedStatusBack

    }

    override fun initEventAndData() {
        redInfo?.let {
            // If no contact info is found, the avatar gets a null icon and the title uses an empty
            // nickname.
            val info = WalletClientV2.getInstance().getContactInfo(redInfo?.senderId!!, 0)
            ImageLoader.loadAvatar(info?.icon, findViewById<ImageView>(R.id.iv_head))
            findViewById<TextView>(R.id.tv_name).text = "${info?.nickName ?: ""}发出的红包"
            // Status 3 hides the top image and the open button and shows a fixed title. Every
            // other status shows both views with the packet's remark as the title. This branch
            // runs again after an open that returns a new status.
            when (it.toRedStatus()) {
                3 -> {
                    findViewById<View>(R.id.iv_red_top).gone()
                    findViewById<View>(R.id.tv_open).gone()
                    findViewById<TextView>(R.id.tv_title).text = "红包已超过 24小时，不可领取"
                }
                else -> {
                    findViewById<View>(R.id.iv_red_top).visible()
                    findViewById<View>(R.id.tv_open).visible()
                    findViewById<TextView>(R.id.tv_title).text = redInfo?.remark
                }
            }
            findViewById<TextView>(R.id.tv_look).visibility = View.GONE


        }
    }

    override fun initViewClick() {
        findViewById<View>(R.id.tv_open).setOnClickListener {
            // Flips around the Y axis from 0 to 180 to 360 degrees every 500 ms and repeats until
            // one of openRed's callbacks or updatePacketRedHas cancels it.
            var animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.tv_open), "rotationY", 0f, 180f, 360f)
            animator.duration = 500
            animator.repeatCount = ValueAnimator.INFINITE
            animator.start()
            // Disabled so a second request cannot start while one is pending. Only the failure
            // callback enables it again.
            findViewById<View>(R.id.tv_open).isEnabled = false
            openRed(animator)

        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            finish()
        }
    }

    private fun openRed( animator: ObjectAnimator?) {
        if (this.redInfo==null)return
        RedSocketApi.openMoRed(this.redInfo!!.orderNo)
            .setOnSuss { red: BeanOpenMoRed?, _: String ->
                when (red?.toRedStatus()) {
                    1, 2 -> {
                        updatePacketRedHas(animator, 0)
                        ToastUtil.showShort(getString(R.string.red_open_red_receive_suss))
                    }
                    else -> {
                        if (red != null) {
                            // A new status other than 1 or 2 notifies packetRedBack, stores the
                            // status and redraws. If the status is 3, for example, the open button
                            // is hidden.
                            WalletClientV2.getInstance().packetRedBack
                                ?.openCoinsRedSuss(BeanRedStatusInfo())
                            redInfo?.statusCode = red.toRedStatus()
                            this.initEventAndData()
                            animator?.cancel()
                        }else{
                            ProgressDialog.getInstance().dismiss()
                            ToastUtil.showShort(getString(R.string.red_open_red_receive_suss))
                            updatePacketRedHas(animator)
                        }


                    }
                }
            }
            .setOnFail { code: Int, error: String, _: JsonElement? ->
                animator?.cancel()
                this.findViewById<View>(R.id.tv_open).isEnabled = true
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showShort(error)
            }
    }

    /**
     * Stores a new BeanRedStatusInfo as the status callback, notifies packetRedBack with that same
     * object, then opens the detail screen with the order number and type 11 and closes this one.
     */
    private fun updatePacketRedHas(animator: ObjectAnimator? = null, code: Int = 1) {
        val change = BeanRedStatusInfo()
        WalletClientV2.getInstance().setPacketRedStatusBack(change)
        WalletClientV2.getInstance().packetRedBack
            ?.openCoinsRedSuss(change)

        startActivity<NewSingleCoinsRedInfoActivity>(
            "extraId" to redInfo?.orderNo,
            "extraType" to 11
        )

        finish()
        animator?.cancel()
    }

    override fun finish() {
        super.finish()
        // Every close path, including the close button, uses a fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the status callback held by WalletClientV2 when the screen is destroyed.
        WalletClientV2.getInstance().setPacketRedStatusBack(null)
    }
}
