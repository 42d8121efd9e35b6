/*
 * Shows a coin red packet as a popup screen and lets the user open it. initUI reads the packet
 * from the launching intent into redInfo and must run before initEventAndData. initEventAndData
 * sets the title, pin, open button and view-details button from type, redStatus and fixation.
 * Tapping open spins the button and calls RedSocketApi.openMoRedV2, then reports the outcome
 * through WalletClientV2.setPacketRedStatusBack. A status of 1 or 2 leads to RedCoinInfoActivity;
 * any other outcome writes the new status into redInfo and runs initEventAndData again to redraw.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraListener
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanOpenMoRed
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import kotlinx.android.synthetic.main.dialog_coins_red.*
import org.jetbrains.anko.startActivity

class RedCoinOpenDialogActivity : BaseActivity() {

    companion object {
        /**listener 不会传入页面，activty.mListener 为空*/
        fun go(activity: Context, data: BeanRedDialogInfo, listener: PacketRedStatusBack) {
            activity.startActivity<RedCoinOpenDialogActivity>("extraData" to data)
        }
    }

    /**
     * openMoRed changes redStatus on this object after a request and then redraws from it, so it
     * is the single source for what the dialog shows.
     */
    var redInfo: BeanRedDialogInfo? = null
    private var mListener: PacketRedStatusBack? = null

    override fun getContentViewId(): Int {
        return R.layout.dialog_coins_red
    }

    override fun initUI() {
        redInfo = intent.getExtraData() as? BeanRedDialogInfo
        mListener = intent.getExtraListener() as? PacketRedStatusBack

        // Tapping the outer background closes the dialog. The empty handlers below keep taps on
        // the packet itself from closing it.
        iv_bg.setOnDebouncedClickListener {
            finish()
        }
        // 拦截红包区域的点击，不关闭弹窗
        iv_red_bg.setOnDebouncedClickListener {
        }
        iv_red_top.setOnDebouncedClickListener {
        }
    }

    override fun initEventAndData() {
        // When redInfo is null, nothing is bound and every view keeps its layout state.
        redInfo?.let {
            Mloger.d("打开的红包信息：$it")
            ImageLoader.loadAvatar(it.senderHeadImage, iv_head)
            tv_name.text = "${it.sender}发出的红包"
            Mloger.d("-it.fixation-------${it.fixation}-------------")
            // The pin shows only for type 13 with fixation 2.
            if (it.type == 13 && it.fixation == 2) {
                iv_pin.visible()
            } else {
                iv_pin.gone()
            }
            // For type 11, status 3 shows the expired text and any other status shows redTitle.
            if (it.type == 11) {
                if (it.redStatus == 3) {
                    tv_title.text = "红包已超过24小时不可领取"
                } else {
                    tv_title.text = it.redTitle
                }
            }

            // Only statuses 1 to 3 set a title here; any other value leaves the previous text. For
            // fixation 3 the packet names one receiverId. For example, with status 1 and a
            // receiverId that is not the current user, the title reads "仅<receiver>可领".
            if (it.type == 13) {
                when (it.redStatus) {
                    1 -> {
                        if (it.fixation == 3) {
                            val receiverId = it.receiverId
                            if (receiverId == UserInfoUtils.getInstance().userId) {
                                tv_title.text = it.redTitle
                            } else {
                                tv_title.text = "仅" + it.receiver + "可领"
                            }
                        } else {
                            tv_title.text = it.redTitle
                        }
                    }
                    2 -> {
                        if (it.fixation == 3) {
                            tv_title.text = it.receiver + "已领取"
                        } else {
                            tv_title.text = "手慢了，红包派完了"
                        }
                    }
                    3 -> {
                        if (it.fixation == 3) {
                            val receiverId = it.receiverId
                            if (receiverId == UserInfoUtils.getInstance().userId) {
                                tv_title.text = "红包已超过24小时不可领取"
                            } else {
                                tv_title.text = "仅" + it.receiver + "可领"
                            }
                        } else {
                            tv_title.text = "红包已超过24小时不可领取"
                        }
                    }
                }
            }

            // The open button and the top image show only for status 1, and for fixation 3 only
            // when the current user is the receiver. After a redraw with status 2, both are
            // hidden, so the user cannot open the packet again.
            if (it.redStatus == 1) {
                if (it.fixation == 3) {
                    val receiverId = it.receiverId
                    if (receiverId == UserInfoUtils.getInstance().userId) {
                        tv_open.visible()
                        iv_red_top.visible()
                    } else {
                        tv_open.gone()
                        iv_red_top.gone()
                    }
                } else {
                    tv_open.visible()
                    iv_red_top.visible()
                }
            } else {
                tv_open.gone()
                iv_red_top.gone()
            }
            // The details button shows only for type 13 packets sent by the current user.
            if (it.type == 13) {
                val senderId = it.senderId
                if (senderId == UserInfoUtils.getInstance().userId) {
                    tv_look.visibility = View.VISIBLE
                } else {
                    tv_look.visibility = View.GONE
                }
            } else {
                tv_look.visibility = View.GONE
            }
        }
    }

    override fun initViewClick() {
        // A first 500 ms flip runs before the request. When it ends, an endless flip starts, and
        // that animator goes to openMoRed so every result path can stop it.
        tv_open.setOnClickListener {
            val animator = ObjectAnimator.ofFloat(tv_open, "rotationY", 0f, 180f, 360f)
            animator.duration = 500
            animator.repeatCount = 0
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    val ani = ObjectAnimator.ofFloat(tv_open, "rotationY", 0f, 180f, 360f)
                    ani.duration = 500
                    ani.repeatCount = ObjectAnimator.INFINITE
                    ani.start()
                    openMoRed(ani)
                }
            })
            animator.start()
            // The button is disabled at once so repeated taps cannot start a second request. Only
            // the failure path and the null-data path turn it back on.
            tv_open.isEnabled = false
        }
        iv_close.setOnClickListener {
            finish()
        }
        tv_look.setOnClickListener {
            try {
                // Passes the packet id and type to the details screen, then closes this dialog.
                // Any exception is only printed.
                this.startActivity<RedCoinInfoActivity>(
                    "extraId" to redInfo?.redId,
                    "extraType" to redInfo?.type
                )
                this.finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun openMoRed(animator: ObjectAnimator?) {
        // Without packet info, the user sees a toast and the spin stops, and no request is sent.
        if (redInfo == null) {
            ToastUtil.showShort("红包信息异常")
            animator?.cancel()
            return
        }
        RedSocketApi.openMoRedV2(redInfo!!.redId, redInfo!!.type)
            .setOnFail { code, msg, _ ->
                animator?.cancel()
                tv_open.isEnabled = true
                ProgressDialog.getInstance().dismiss()
                // 807：按红包已领完处理
                if (code == 807) {
                    // The packet is reported with status 2 and false, and redInfo is set to status
                    // 2. The redraw then hides the open button and shows the all-taken or
                    // already-received title.
                    WalletClientV2.getInstance().setPacketRedStatusBack(
                        BeanRedStatusInfo(
                            redInfo!!.redId,
                            redInfo!!.senderId,
                            redInfo!!.receiverId,
                            2,
                            false,
                            0,
                            redInfo?.groupId ?: 0,
                            redInfo?.type ?: 0,
                            redInfo!!.fixation
                        )
                    )
                    redInfo?.redStatus = 2
                    initEventAndData()
                } else {
                    // Any other failure code shows the server message and closes the dialog.
                    ToastUtil.showShort(msg)
                    finish()
                }
            }.setOnSuss { data, msg ->
                if (data != null) {
                    // Statuses 1 and 2 go to the received path. Any other status is reported with
                    // a left flag of 0 when leftCount is 0 and 1 otherwise, and the dialog then
                    // redraws in place.
                    val status = data.toRedStatus()
                    if (status == 1 || status == 2) {
                        updatePacketRedHas(animator, data)
                    } else {
                        WalletClientV2.getInstance().setPacketRedStatusBack(
                            BeanRedStatusInfo(
                                redInfo!!.redId,
                                redInfo!!.senderId,
                                redInfo!!.receiverId,
                                status,
                                false,
                                if (data.leftCount == 0) 0 else 1,
                                redInfo?.groupId ?: 0,
                                redInfo?.type ?: 0,
                                redInfo!!.fixation
                            )
                        )
                        redInfo?.redStatus = status
                        initEventAndData()
                        animator?.cancel()
                    }
                } else {
                    // A success with no data shows the message, stops the spin and turns the
                    // button back on so the user can retry.
                    ToastUtil.showShort(msg)
                    animator?.cancel()
                    tv_open.isEnabled = true
                    ProgressDialog.getInstance().dismiss()
                }
            }
    }

    /**更新某个红包领取状态*/
    private fun updatePacketRedHas(animator: ObjectAnimator?, openRed: BeanOpenMoRed) {
        // The current user is recorded as the receiver with the received flag set to true. The
        // non-null assertion on userId throws if no user id is set.
        if (redInfo == null) {
            return
        }
        val info = BeanRedStatusInfo(
            redInfo!!.redId,
            redInfo!!.senderId,
            UserInfoUtils.getInstance().userId!!,
            openRed.status,
            true,
            if (openRed.leftCount == 0) 0 else 1,
            redInfo?.groupId ?: 0,
            redInfo!!.type,
            redInfo!!.fixation
        )
        // The status is stored first and then passed to openCoinsRedSuss on packetRedBack, if one
        // is set.
        WalletClientV2.getInstance().setPacketRedStatusBack(info, true)
        WalletClientV2.getInstance().packetRedBack?.openCoinsRedSuss(info)
        // Moves on to the details screen and closes. The spin is cancelled after finish, which is
        // only a request to close.
        this@RedCoinOpenDialogActivity.startActivity<RedCoinInfoActivity>(
            "extraId" to redInfo?.redId,
            "extraType" to redInfo?.type
        )
        finish()
        animator?.cancel()
    }

    override fun finish() {
        super.finish()
        // Every close path goes through here, so each one uses the fade animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the status callback on the shared WalletClientV2 instance to null when this
        // screen is destroyed.
        WalletClientV2.getInstance().setPacketRedStatusBack(null)
    }
}
