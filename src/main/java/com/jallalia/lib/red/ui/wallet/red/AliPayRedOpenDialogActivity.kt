/*
 * Shows a received Alipay red packet as a dialog-style activity and lets the user open it through
 * the socket API. go() passes the packet in the intent, initUI stores it, and initEventAndData
 * draws sender, title, background and the open button from its status. The rendering repeats after
 * every status change. Opening shows a progress dialog, then either moves to the packet detail
 * screen or stores the new status and redraws in place, while failures branch on the returned
 * code. Status changes are handed to AliPayRedClient.setPacketRedStatusBack, and onDestroy passes
 * null to it.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.JsonElement
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.AliPayRedClient
import com.jallalia.lib.red.R
import com.jallalia.lib.red.RedCons
import com.jallalia.lib.red.bean.AliRedInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.toReadStatus
import com.jallalia.lib.red.http.AliPaySocketApi
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tencent.mars.xlog.Mloger
import java.io.Serializable
import kotlinx.coroutines.delay

class AliPayRedOpenDialogActivity : BaseActivity() {
    /**
     * Set only in initUI by a safe cast, so it stays null when the extra is missing or of another
     * type, which makes initEventAndData and openRed do nothing; its status field is later changed
     * in place after an open attempt.
     */
    private var redInfo: AliRedInfo? = null

    override fun initUI() {
        redInfo = intent.getExtraValue() as? AliRedInfo
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_coins_red_alipay
    }

    override fun initEventAndData() {
        // This runs again after each status change, so it only resets text, background and
        // visibility and can be repeated without side effects.
        val info = redInfo ?: return
        val redStatus = info.toReadStatus
        Mloger.d("redStatus = $redStatus")
        ImageLoader.loadAvatar(info.senderInfo.userIcon, findViewById<QMUIRadiusImageView>(R.id.iv_head))
        findViewById<TextView>(R.id.tv_name).text = info.senderInfo.nickName
        // Only an expired packet replaces the sender's remark with the fixed expired text; every
        // other status shows info.remark.
        findViewById<TextView>(R.id.tv_title).text = when (redStatus) {
            RedCons.AliPayRedStatus.OUT_TIME -> {
                getString(R.string.red_open_red_outtime)
            }

            else -> {
                info.remark
            }
        }

        findViewById<ImageView>(R.id.iv_red_bg)
            .setBackgroundResource(
                if (redStatus == RedCons.AliPayRedStatus.OUT_TIME) R.drawable.rect_ali_pay_red_gradient
                else R.drawable.red_dialog_bg_alipay
            )

        // The open button is visible only while the packet waits to be opened, so a redraw with
        // any other status hides it and no further request can start from it.
        findViewById<ImageView>(R.id.tv_open).visibility =
            if (redStatus == RedCons.AliPayRedStatus.WAIT_TO_OPEN) View.VISIBLE else View.GONE
    }

    override fun initViewClick() {
        findViewById<ImageView>(R.id.tv_open).setOnClickListener {
            openRed()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        findViewById<ConstraintLayout>(R.id.cl_container).setOnClickListener {
            finish()
        }

        // Consume clicks on the packet so they don't close the dialog
        findViewById<ImageView>(R.id.iv_red_bg).setOnClickListener {}
    }

    private fun openRed() {
        if (redInfo == null) {
            return
        }

        ProgressDialog
            .getInstance()
            .setContent(" ")
            .show(this)

        AliPaySocketApi
            .receiveAliRedPacked(redInfo!!.orderNo)
            .setOnSuss { data: AliRedInfo?, _: String ->
                mLaunchJob(mMain) {
                    // Dismissal is scheduled before the null check below, so the progress dialog
                    // also goes away when data is null.
                    delay(50)
                    ProgressDialog.getInstance().dismiss()
                }
                if (data == null) {
                    return@setOnSuss
                }

                val redStatus = data.toReadStatus

                // An opened packet reports its status, shows the detail screen with the returned
                // data and closes this dialog; any other status is stored into redInfo and the
                // dialog redraws itself.
                if (redStatus== RedCons.AliPayRedStatus.OPENED) {
                    updatePacketRedHas()
                    SingleAliRedInfoActivity.go(mActivity, data)
                    Toast.makeText(
                        this,
                        getString(R.string.red_open_red_receive_suss),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }else{
                    val redStatusInfo = BeanRedStatusInfo(
                        status = redStatus.status
                    )
                    AliPayRedClient.setPacketRedStatusBack(redStatusInfo)
                    redInfo?.status = redStatus.status
                    initEventAndData()
                }
            }.setOnFail { code: Int, errorMsg: String, data: JsonElement? ->
                mLaunchJob(mMain) {
                    delay(100)
                    ProgressDialog.getInstance().dismiss()
                    AliPayRedClient.handleErrorCode(code)
                    // Codes 800 and 809 show the server message and close the dialog, 802 marks
                    // the packet expired and redraws, and any other code re-enables the open
                    // button and only shows the message.
                    when (code) {
                        800 -> {
                            finish()
                            Toast.makeText(this@AliPayRedOpenDialogActivity, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                        802 -> {
                            updateRedPacketExpired()
                        }
                        809 -> {
                            Toast.makeText(this@AliPayRedOpenDialogActivity, errorMsg, Toast.LENGTH_SHORT).show()
                            finish()
                        }
                        else -> {
                            findViewById<ImageView>(R.id.tv_open).isEnabled = true
                            Toast.makeText(this@AliPayRedOpenDialogActivity, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
    }

    /**
     * Forces the expired status both on redInfo and through AliPayRedClient, then redraws, which
     * swaps in the expired title and gradient background and hides the open button.
     */
    fun updateRedPacketExpired() {
        val redStatusInfo = BeanRedStatusInfo(
            status = RedCons.AliPayRedStatus.OUT_TIME.status
        )
        redInfo?.status = RedCons.AliPayRedStatus.OUT_TIME.status
        AliPayRedClient.setPacketRedStatusBack(redStatusInfo)
        initEventAndData()
    }

    /**
     * Only reports the opened status; redInfo is not updated because the caller closes the
     * activity right afterwards.
     */
    private fun updatePacketRedHas() {
        val redStatusInfo = BeanRedStatusInfo(
            status = RedCons.AliPayRedStatus.OPENED.status
        )

        AliPayRedClient.setPacketRedStatusBack(redStatusInfo)
    }

    companion object {
        fun go(activity: Context, data: AliRedInfo) {
            val intent = Intent(activity, AliPayRedOpenDialogActivity::class.java)
            // initUI reads the packet back by casting the value from getExtraValue to AliRedInfo.
            intent.putExtra("extraValue", data as Serializable)
            activity.startActivity(intent)
            // doNotUseJavaAnim is called only when the caller is a BaseActivity; other contexts
            // just start the activity.
            if (activity is BaseActivity) {
                activity.doNotUseJavaAnim()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Every close path, including the close icon and the container tap, goes through here and
        // gets the fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        AliPayRedClient.setPacketRedStatusBack(null)
        super.onDestroy()
    }
}
