/*
 * Shows a red-packet dialog for one BeanRedDialogInfo taken from the launching intent, and lets
 * the user open the packet. initUI reads the packet and initEventAndData paints every view from
 * its redStatus, type and sender; initEventAndData relies on initUI having set redInfo, because it
 * does nothing while redInfo is null. Tapping open starts a spin and calls openRed. openRed either
 * waits for the mo-wallet check and calls openMoRed, or calls the coins socket API. Each outcome
 * either goes through updatePacketRedHas, which publishes status 2 through WalletClient and swaps
 * to a details screen, or stores the new status and repaints this dialog.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.NetworkUtil
import com.tencent.mars.xlog.Mloger

import org.jetbrains.anko.startActivity

class NewCoinsOpenDialogActivity : BaseActivity() {
    private var mListener: PacketRedStatusBack? = null
    /**
     * Filled from the intent in initUI. It is also changed when the server reports a new status,
     * so a later initEventAndData call repaints from the updated value.
     */
    private var redInfo: BeanRedDialogInfo? = null

    companion object {
        fun go(activity: Context, data: BeanRedDialogInfo, listener: PacketRedStatusBack) {
            // Starts the dialog with the packet under the extraData key, which initUI reads back
            // with getExtraData.
            activity.startActivity<NewCoinsOpenDialogActivity>("extraData" to data)
        }
    }



    override fun getContentViewId(): Int {
        return R.layout.dialog_coins_red
    }



    override fun initUI() {
        // A missing or wrongly typed extra leaves redInfo null, so initEventAndData and openRed
        // then do nothing.
        redInfo = intent.getExtraData() as? BeanRedDialogInfo
        mListener = intent.getSerializableExtra("listener") as? PacketRedStatusBack
    }

    override fun initEventAndData() {
        // This runs again after a status change, so each view state is set from scratch here. For
        // example, tv_look is hidden first and only shown again by the branches below.
        redInfo?.let { data->
            val info = WalletClient.getInstance().getContactInfo(data.senderId, data.groupId)
            ImageLoader.loadAvatar(info?.icon, findViewById<ImageView>(R.id.iv_head))
            findViewById<TextView>(R.id.tv_name).text = if (data.isMoRed) "${info?.nickName ?: ""}的钱包红包" else  getString(R.string.red_whose_red, info?.nickName ?: "")
            // Statuses 3, 4 and 5 replace the packet's own title with a fixed message. For
            // example, redStatus 4 shows red_open_red_send_limit, while redStatus 1 shows
            // redTitle.
            findViewById<TextView>(R.id.tv_title).text = when(data.redStatus){
                3 -> getString(R.string.red_open_red_outtime)
                4 -> getString(R.string.red_open_red_send_limit)
                5 -> getString(R.string.red_open_red_owner_limit)
                else -> data.redTitle
            }
            Mloger.d("-it.fixation-------${data.fixation}-------------")
            // The pin icon is hidden for fixation 1 or type 11 and shown otherwise.
            if (data.fixation == 1||data.type == 11)
                gone(findViewById<ImageView>(R.id.iv_pin))
            else
                visible(findViewById<ImageView>(R.id.iv_pin))
            // The member-list link only appears for statuses 4 and 5, so its click handler below
            // can only run once redInfo is set.
            findViewById<TextView>(R.id.tvGroupRedEnableMember).visibility = if (data.redStatus == 5 || data.redStatus == 4) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tvGroupRedEnableMember).setOnClickListener {
                // Without a network the dialog stays open and only a toast is shown. With a
                // network, the callback opens the member list and this dialog closes.
                if (NetworkUtil.isNetworkAvailable()){
                    WalletClient.getInstance().packetRedBack?.onLookRedEnableMember(mActivity,redInfo!!.groupId!!,redInfo!!.redId,true)
                    finish()
                }else{
                    Toast.makeText(this,getString(R.string.txt_net_error),Toast.LENGTH_SHORT).show()
                }
            }
            // Only status 1 shows the open button. A repaint after any other open result therefore
            // hides the button that was disabled on tap.
            findViewById<ImageView>(R.id.tv_open).visibility = if (data.redStatus == 1) View.VISIBLE else View.GONE
            if (data.isMoRed)
                findViewById<ImageView>(R.id.tv_open).setImageResource(R.drawable.red_dialog_mo_open)
            // Statuses 1 and 3 get the packet artwork, and mo packets get their own variant; every
            // other status gets the plain gradient.
            val bgId = if (data.redStatus == 1 || data.redStatus == 3) {
                if (data.isMoRed) R.drawable.red_dialog_mo_bg else R.drawable.red_dialog_bg
            } else {
                R.drawable.rect_red_gradient
            }
            findViewById<ImageView>(R.id.iv_red_bg).setBackgroundResource(bgId)
            findViewById<TextView>(R.id.tv_look).visibility = View.GONE
            val userId = data.senderId
            val uid = UserInfoUtils.getInstance().userId
            // The sender always gets a link to see who took the packet. Other users only get a
            // detail link on type 13 packets in status 3, 4 or 5.
            if (uid != null && userId == uid) {
                findViewById<TextView>(R.id.tv_look).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_look).setText( getString(R.string.red_open_red_look_other))
            } else {
                if (data.type == 13) {
                    val status = data.redStatus
                    if (status == 4 || status == 3 || status == 5) {
                        findViewById<TextView>(R.id.tv_look).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_look).text = getString(R.string.red_open_red_look_detail)
                    }
                }
            }
        }

    }

    override fun initViewClick() {
        findViewById<ImageView>(R.id.tv_open).setOnClickListener {
            // Rotating rotationY from 0 to 360 over 500 ms with repeatCount -1 (infinite) keeps
            // the button spinning until a result path cancels anim.
            val anim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.tv_open), "rotationY", 0f, 180f, 360f)
            anim.duration = 500
            anim.repeatCount = -1
            anim.start()
            // The button is disabled so a second tap cannot fire another open request; the failure
            // paths enable it again.
            findViewById<ImageView>(R.id.tv_open).isEnabled = false
            openRed(anim)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.tv_look).setOnClickListener {
            try {
                // Type 13 goes to the group detail screen; others go to the single detail screen
                // with id and type extras. Any exception, such as a null groupId, redId or
                // fixation hitting !!, is only printed, and the dialog stays open.
                if (redInfo?.type == 13) {
                    NewGroupCoinsRedInfoActivity.go(mActivity, redInfo?.groupId!!, redInfo?.redId!!, redInfo?.fixation!!)
                } else {
                    startActivity<NewSingleCoinsRedInfoActivity>("extraId" to redInfo?.redId, "extraType" to redInfo?.type)
                }
                finish()
            }catch (e :Exception){
                e.printStackTrace()
            }
        }
    }

    private fun openRed(anim: ObjectAnimator?) {
        val data = redInfo ?: return
        if (data.isMoRed) {
            // Mo packets wait for checkIsMoWalletInit to run its callback before openMoRed. Other
            // packets call the coins API with redId converted to Long.
            WalletClient.getInstance().checkIsMoWalletInit(this) {
                openMoRed(anim)
            }
        } else {
            val callAlias = RedSocketApi.sxOpenCoinsRed(data.redId?.toLong()!!)
            callAlias.setOnFail { code, message, _ ->
                anim?.cancel()
                // A failed request stops the spin and re-enables the button so the user can try
                // again.
                findViewById<ImageView>(R.id.tv_open).isEnabled = true
                ProgressDialog.getInstance().dismiss()
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }.setOnSuss { sxRedInfo, msg ->
                if (sxRedInfo != null) {
                    // Statuses 1, 2 and 10 count as received and leave through updatePacketRedHas.
                    // Any other status is reported to packetRedBack, stored in redInfo and
                    // repainted in place; for example, status 3 shows the timeout title and hides
                    // the open button.
                    val status = RedUtils.getRedStatus(sxRedInfo.status)
                    if (status == 1 || status == 2 || status == 10) {
                        updatePacketRedHas(anim, if (status == 10) 0 else 1)
                        WalletClient.getInstance().init(this)
                        Toast.makeText(this, getString(R.string.red_open_red_receive_suss), Toast.LENGTH_SHORT).show()
                    } else {
                        WalletClient.getInstance().packetRedBack?.openCoinsRedSuss(BeanRedStatusInfo(status = status))
                        redInfo?.redStatus = status
                        initEventAndData()
                        anim?.cancel()
                    }
                } else {
                    // A success with no body is treated the same as a received packet.
                    ProgressDialog.getInstance().dismiss()
                    Toast.makeText(this, getString(R.string.red_open_red_receive_suss), Toast.LENGTH_SHORT).show()
                    WalletClient.getInstance().init(this)
                    updatePacketRedHas(anim)
                }
            }
        }
    }

    fun openMoRed(anim: ObjectAnimator?, pathAuth: Boolean = false) {
        // pathAuth is false on the first try and true when retried from the face-verification
        // dialog.
        val callAlias = RedSocketApi.openMoRed(redInfo?.redId!!, pathAuth)
        callAlias.setOnFail{ code, message, _ ->
            // 810: face verification is required before the red packet can be opened
            if (code == 810) {
               // This dialog closes first. The confirm dialog is then shown on whatever activity
               // is on top, but only if it is a FragmentActivity, and confirming calls openMoRed
               // again with pathAuth true.
               finish()
                ActivityUtils.getTopActivity()?.run {
                    if (this is FragmentActivity)
                        ConfirmCancelDialog().setTitle("请先进行人脸验证")
                            .setContent("为了您的账户安全，请先进行人脸验证")
                            .setConfirm("去验证")
                            .setConfirmListener {
                                this@NewCoinsOpenDialogActivity.openMoRed(anim, true)
                            }.show(supportFragmentManager)
                }

            } else {
                anim?.cancel()
                findViewById<ImageView>(R.id.tv_open).isEnabled = true
                ProgressDialog.getInstance().dismiss()
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }.setOnSuss { bean, msg ->
            if (bean != null) {
                val status = bean.toRedStatus()

                // Status handling matches the coins path in openRed, except the status comes from
                // toRedStatus.
                if (status == 1 || status == 2 || status == 10) {
                    updatePacketRedHas(anim, if (status == 10) 0 else 1)
                    WalletClient.getInstance().init(this)
                    Toast.makeText(this, getString(R.string.red_open_red_receive_suss), Toast.LENGTH_SHORT).show()
                } else {
                    WalletClient.getInstance().packetRedBack?.openCoinsRedSuss(BeanRedStatusInfo(status = status))
                    redInfo?.redStatus = status
                    initEventAndData()
                    anim?.cancel()
                }
            } else {
                ProgressDialog.getInstance().dismiss()
                Toast.makeText(this, getString(R.string.red_open_red_receive_suss), Toast.LENGTH_SHORT).show()
                WalletClient.getInstance().init(this)
                updatePacketRedHas(anim)
            }
        }


    }

    /**
     * Always publishes status 2: it is stored on WalletClient and sent to packetRedBack. The
     * details screen for the packet's type then replaces this dialog.
     */
    private fun updatePacketRedHas(anim: ObjectAnimator?, redStatus: Int = 1) {
        val data = redInfo
        Mloger.d("与民同语红包： ${data?.isMoRed}")
        val redStatusBack = BeanRedStatusInfo(status = 2)
        WalletClient.getInstance().packetRedStatusBack = redStatusBack
        WalletClient.getInstance().packetRedBack?.openCoinsRedSuss(redStatusBack)
        if (data?.type == 13) {
            NewGroupCoinsRedInfoActivity.go(mActivity, data.groupId!!, data.redId!!, data.fixation!!)
        } else {
            startActivity<NewSingleCoinsRedInfoActivity>("extraId" to data?.redId, "extraType" to data?.type)
        }
        finish()
        anim?.cancel()
    }

    override fun finish() {
        // Every close path, including the ones after navigation, fades out instead of using the
        // default transition.
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the status set in updatePacketRedHas, so that status stays on WalletClient only
        // while this activity is alive.
        WalletClient.getInstance().packetRedStatusBack = null
    }

}
