/*
 * Second step of a pay-password recovery flow: it reads the stored user's phone, shows it masked,
 * and lets the user request an SMS code through verifyCodeBtn. The entered code and phone go to
 * the view model's setOrResetPayPwdCheck. When setPwdCheck emits true, it navigates to step 3.
 * initTips must run before the click handlers fire, because it fills mPhone, which they read.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.login.ui.login.ErroReasonActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils

import kotlinx.android.synthetic.main.fragment_find_pwd_step2.*

import org.jetbrains.anko.internals.AnkoInternals

class FindPwdStep2Fragment : BaseFragment() {
    /**
     * Scoped to this fragment by viewModels(), so this instance is not the one held by the other
     * step fragments.
     */
    private val mViewModel: WalletViewModel by viewModels()
    /**
     * Stays empty if no user info is stored, and that empty value is then sent with code requests
     * and the check.
     */
    private var mPhone = ""
    override fun getContentViewId(): Int {
        return R.layout.fragment_find_pwd_step2
    }

    override fun initEventAndData() {
        // Only a true result moves on; false leaves the user on this step.
        observe(mViewModel.setPwdCheck) {
            if (it) {
                findNavController().navigate(FindPwdStep2FragmentDirections.actionFindPwdStep2FragmentToFindPwdStep3Fragment())
            }
        }
    }

    override fun initUI() {
        super.initUI()
        layout_step2.findViewById<AppCompatImageView>(R.id.iv_step1)
            .setImageResource(R.drawable.ic_wallet_line_selected)
        layout_step2.findViewById<AppCompatImageView>(R.id.iv_sms)
            .setImageResource(R.drawable.ic_wallet_sms_select)
        layout_step2.findViewById<AppCompatTextView>(R.id.sms)
            .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        btn_next.setEmptyWithEnabled(et_code)
        initTips()
        initVerify()
        // Sends the phone read in initTips with the typed code; the result comes back through
        // setPwdCheck.
        btn_next.setOnDebouncedClickListener {
            mViewModel.setOrResetPayPwdCheck(mPhone, et_code.text.toString())
        }
    }

    private fun initVerify() {
        verifyCodeBtn.setOnClickListener {
            // The phone is set again on each click, right before the request, from the value
            // initTips stored.
            verifyCodeBtn.setPhone(mPhone)
            verifyCodeBtn.requestPhoneCode(11)
        }
        verifyCodeBtn.setObtainErroListener { code, erroMsg ->
            showErroDialog(code, erroMsg)
        }

        // A null id only shows the message as a toast; a non-null id opens the banned dialog,
        // which can lead to an appeal page.
        verifyCodeBtn.setBannedErrorListener { id, msg ->
            if (id == null) {
                ToastUtil.showShort(msg)
            } else {
                renderBanned(id)
            }
        }
        // After a code is sent, focus moves to the input and the keyboard opens so the user can
        // type at once.
        verifyCodeBtn.setCodeSussListener {
            et_code.isFocusable = true
            et_code.requestFocus()
            KeyBoardUtils.showSoftInput(et_code)
        }

    }

    private fun initTips() {
        val userInfo = UserInfoUtils.getInstance().userInfo
        mPhone = userInfo?.cellphone ?: ""
        // Example for region "86": "13812345678" becomes "138****5678"; for other regions
        // "91234567" becomes "***34567". coerceAtMost stops the range from passing the end, so
        // "12" with region 86 gives "12****".
        val regionId = userInfo?.regionId
        // Mainland numbers hide the middle digits, others hide the leading digits
        tv_tips.text = "验证码将发到${if (regionId == "86") {
            mPhone.replaceRange(3.coerceAtMost(mPhone.length), 7.coerceAtMost(mPhone.length), "****")
        } else {
            mPhone.replaceRange(0, 3.coerceAtMost(mPhone.length), "***")
        }}"
        // Without a region the button keeps whatever region it already had.
        if (regionId != null) {
            verifyCodeBtn.setRegionId(regionId)
        }
        verifyCodeBtn.setLimit(mPhone.length)
        verifyCodeBtn.setVerifyPhone(mPhone)
    }

    /**
     * The confirm button opens the ban detail for this id; cancel just closes the dialog.
     */
    private fun renderBanned(id: Long) {
        ConfirmCancelDialog()
            .setTitle(getString(com.jallalia.module.setting.R.string.base_login_account_banned))
            .setContent(getString(com.jallalia.module.setting.R.string.base_account_all_banned_login))
            .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
            .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
            .setConfirmListener {
                AccountBannedDetailActivity.go(mActivity, id, true)
            }
            .show(mActivity)
    }

    /**
     * A null or empty message shows nothing. Codes 301 and 302 get a two-button dialog with a
     * content line chosen by code and a link to the reason page; any other code gets a plain
     * one-button dialog.
     */
    private fun showErroDialog(code: Int = 0, erroMsg: String?) {
        if (!erroMsg.isNullOrEmpty()) {
            // Newlines are removed so the message fits on the single title line.
            val msg = erroMsg.replace("\n", "")
            if (code != 301 && code != 302) {
                ConfirmDialog().setTitle(msg)
                    .setConfirm(getString(com.jallalia.module.login.R.string.txt_ok))
                    .setOutCancel(false)
                    .show(parentFragmentManager)
            } else {
                ConfirmCancelDialog().setTitle(getString(com.jallalia.module.login.R.string.login_verification_code_sent_too_frequently))
                    .setContent(
                        when (code) {
                            302 -> getString(com.jallalia.module.login.R.string.login_exceeded_change_login_method)
                            301 -> getString(com.jallalia.module.login.R.string.login_no_received_reson)
                            else -> ""
                        }
                    )
                    .setCancel(getString(com.jallalia.module.login.R.string.login_close))
                    .setConfirm(getString(com.jallalia.module.login.R.string.login_check_the_reason))
                    .setConfirmListener {
                        AnkoInternals.internalStartActivity(mActivity, ErroReasonActivity::class.java, arrayOf())
                    }
                    .show(mActivity)
            }
        }
    }
}
