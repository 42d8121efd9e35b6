/*
 * Drives the phone-code check that must pass before the user can set, change or recover the wallet
 * payment password. The logged-in user's phone number is read once into mPhone, shown masked, and
 * handed to the code button, which uses it to request an SMS code. The next button sends that
 * phone and the typed code to WalletViewModel. When setPwdCheck emits true, the fragment moves on
 * to the password screen. Error, ban and success callbacks from the code button open dialogs, a
 * toast or the keyboard. The navigation argument type is passed through to whichever screen
 * follows.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.blankj.utilcode.util.BarUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.login.ui.login.ErroReasonActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils
import org.jetbrains.anko.startActivity

/**
 * Fragment screen whose layout, ViewModel and navigation arguments are bound by the members below.
 */
class PayPwdVerifyFragment : BaseFragment() {
    override fun getContentViewId(): Int {
        return R.layout.fragment_pay_pwd_verify
    }

    private val mViewModel: WalletViewModel by viewModels()
    private val args: PayPwdVerifyFragmentArgs by navArgs()
    /**
     * Holds the user's phone number once initTips runs, and stays empty if there is no user info
     * or no cellphone. The verify button and the next button both read it on click.
     */
    private var mPhone = ""
    override fun initEventAndData() {
        // A true value means the code was accepted. The fragment then navigates to the password
        // screen with the same type, and popUpTo on its own destination, inclusive, removes this
        // screen from the back stack. A false value does nothing.
        observe(mViewModel.setPwdCheck) {
            if (it) {
                val action =
                    PayPwdVerifyFragmentDirections.actionPayPwdVerifyFragmentToPayPwdFragment(args.type)
                findNavController().navigate(
                    action,
                    NavOptions.Builder().setPopUpTo(findNavController().currentDestination?.id ?: 0,
                        true).build()
                )
            }

        }
    }

    override fun initObserve() {
        super.initObserve()

    }

    override fun initUI() {
        super.initUI()
        // Only types 0, 1 and 3 set a title, each with its own text. Any other value leaves the
        // action bar title untouched.
        when (args.type) {
            0 -> {
                requireView().findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("设置支付密码")
            }
            1 -> {
                requireView().findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("修改支付密码")
            }
            3 -> {
                requireView().findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("找回支付密码")
            }
        }
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById<CusActionBar>(R.id.cusActionBar))
        // Switches to the login-based verification screen with the same type, and pops this screen
        // the same way the success path does.
        requireView().findViewById<TextView>(R.id.tv_other_verify).setOnDebouncedClickListener {
            val action =
                PayPwdVerifyFragmentDirections.actionPayPwdVerifyFragmentToPayLoginVerifyFragment(args.type)
            findNavController().navigate(
                action,
                NavOptions.Builder().setPopUpTo(findNavController().currentDestination?.id ?: 0,
                    true).build()
            )
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_next).setOnClickListener {
            // Sends the phone from initTips together with the raw text of the code field. The
            // result comes back later through setPwdCheck.
            mViewModel.setOrResetPayPwdCheck(mPhone,
                requireView().findViewById<AppCompatEditText>(R.id.et_code).text.toString())
        }
        // Links the next button's enabled state to whether the code field is empty.
        requireView().findViewById<AppCompatButton>(R.id.btn_next)
            .setEmptyWithEnabled(requireView().findViewById<AppCompatEditText>(R.id.et_code))
        // initTips must run before any click so that mPhone, regionId, limit and verifyPhone are
        // set on the code button.
        initTips()
        initVerify()
        // After a 300 ms delay, focuses the code field and opens the soft keyboard.
        requireView().findViewById<AppCompatEditText>(R.id.et_code).postDelayed({
            requireView().findViewById<AppCompatEditText>(R.id.et_code).requestFocus()
            KeyBoardUtils.showSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_code))
        }, 300L)
    }

    private fun initVerify() {
        // The phone is copied onto the button on every click, right before the request, so the
        // request uses the current mPhone.
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setOnClickListener {
            requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).phone = mPhone
            requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).requestPhoneCode(11)
        }
        // Code and message from a failed request go to showErroDialog, which picks the dialog to
        // show.
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setObtainErroListener { code, msg ->
            showErroDialog(code, msg)
        }
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn)
            .setBannedErrorListener { bannedItem, msg ->
                if (bannedItem == null) {
                    ToastUtil.showShort(msg)
                } else {
                    renderBanned(bannedItem)
                }
            }
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setCodeSussListener {//发送成功之后 让键盘弹出来
            requireView().findViewById<AppCompatEditText>(R.id.et_code).isFocusable = true
            requireView().findViewById<AppCompatEditText>(R.id.et_code).requestFocus()
            KeyBoardUtils.showSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_code))
        }
    }

    /**
     * 展示账号封禁
     */
    private fun renderBanned(bannedItem: Long) {
        // Two-button dialog: cancel only closes it, while confirm opens the ban detail screen for
        // bannedItem.
        ConfirmCancelDialog()
            .setTitle(getString(com.jallalia.module.setting.R.string.base_login_account_banned))
            .setContent(getString(com.jallalia.module.setting.R.string.base_account_all_banned_login))
            .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
            .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
            .setConfirmListener {
                AccountBannedDetailActivity.go(mActivity, bannedItem, true)
            }.show(mActivity)
    }


    private fun initTips() {
        val userInfo = UserInfoUtils.getInstance().userInfo
        // With no user info the phone stays empty, which also makes limit 0 below.
        mPhone = userInfo?.cellphone ?: ""
        val regionId = userInfo?.regionId
        // Mask the middle digits only when the number is long enough
        val maskedPhone = if (mPhone.length >= 7) mPhone.replaceRange(3, 7, "****").toString() else mPhone
        requireView().findViewById<AppCompatTextView>(R.id.tv_tips)
            .setText("验证码将发到${maskedPhone}")

        // regionId is only set when user info supplied one, so the button otherwise keeps its own
        // value.
        if (regionId != null) {
            requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).regionId = regionId
        }
        // limit is set to the length of this exact phone string, for example 11 for 13812345678.
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).limit = mPhone.length
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).verifyPhone  = mPhone


    }

    private fun showErroDialog(code: Int = 0, erroMsg: String?) {
        // A null or empty message shows no dialog at all, whatever the code is.
        if (erroMsg.isNullOrEmpty()) {

        } else {
            // Newlines are removed because the message is used as a single dialog title.
            val error = erroMsg.replace("\n", "")
            when (code) {
                // Codes 301 and 302 share one dialog and differ only in body text. Its confirm
                // button opens ErroReasonActivity.
                301, 302 -> {
                    ConfirmCancelDialog()
                        .setTitle(getString(com.jallalia.module.login.R.string.login_verification_code_sent_too_frequently))
                        .setContent(
                            when (code) {
                                301 -> getString(com.jallalia.module.login.R.string.login_no_received_reson)
                                302 -> getString(com.jallalia.module.login.R.string.login_exceeded_change_login_method)
                                else -> ""
                            }
                        ).setCancel(getString(com.jallalia.module.login.R.string.login_close))
                        .setConfirm(getString(com.jallalia.module.login.R.string.login_check_the_reason))
                        .setConfirmListener {
                            mActivity.startActivity<ErroReasonActivity>()
                        }.show(mActivity)
                }
                else -> {
                    // Any other code shows the cleaned message in a one-button dialog that does
                    // not close on an outside tap.
                    ConfirmDialog().setTitle(error)
                        .setConfirm(getString(com.jallalia.module.login.R.string.txt_ok))
                        .setOutCancel(false).show(parentFragmentManager)
                }
            }
        }


    }
}
