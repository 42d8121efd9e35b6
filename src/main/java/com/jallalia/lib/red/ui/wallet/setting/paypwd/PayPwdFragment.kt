/*
 * Runs the pay-password screen in three modes picked by args.type: 0 and 3 go straight to entering
 * a new password, and 1 first checks the current one. The old password goes to the view model's
 * payPwdCheck, and the code and message it posts on pwdCheck either unlock new-password entry
 * (200) or bring up an error dialog. The new password is typed twice, first in et_pwd and then in
 * et_confirm_pwd, with mFirstPwd holding the first entry in between. A matching pair that is not
 * too simple goes to setOrResetPayPwd, and a true setPwdResult marks the pay password as set,
 * re-inits the wallet and closes the activity.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.fragment_pay_pwd.*

class PayPwdFragment : BaseFragment() {

    private val mViewModel by viewModels<WalletViewModel>()
    // Holds the first new-password entry until the confirm field compares against it; it stays
    // empty until a first entry passes the simplicity check.
    private var mFirstPwd = ""
    val args by navArgs<PayPwdFragmentArgs>()

    override fun getContentViewId(): Int {
        return R.layout.fragment_pay_pwd
    }

    override fun initEventAndData() {
        // The first value of each pair is a result code and the second a message; 200 means the
        // old password was accepted.
        observe(mViewModel.pwdCheck) {
            when (it.first) {
                200 -> {
                    tv_tips.text = "请设置新密码"
                    // Clears the old-password field so its content does not stay behind the hidden
                    // view.
                    et_old_pwd.setText("")
                    et_pwd.visible()
                    et_old_pwd.gone()
                    KeyBoardUtils.showSoftInput(et_pwd)
                    // Re-runs viewEmpty, which attaches the listeners for the new and confirm
                    // fields.
                    viewEmpty()
                }
                //支付密码错误，请重试
                811 -> {
                    KeyBoardUtils.hideSoftInput(et_old_pwd)
                    et_old_pwd.setText("")
                    activity?.let { activity ->
                        WalletClientV2.getInstance().showPaymentPasswordErrorDialog(activity) {
                            // Refocuses the old-password field and opens the keyboard 300 ms after
                            // the dialog's callback runs, so the user can try again.
                            et_old_pwd.postDelayed({
                                et_old_pwd.requestFocus()
                                KeyBoardUtils.showSoftInput(et_old_pwd)
                            }, 300)
                        }
                    }

                }
                //密码错误次数超限
                812 -> {
                    KeyBoardUtils.hideSoftInput(et_old_pwd)
                    et_old_pwd.setText("")
                    activity?.let { activity ->
                        WalletClientV2.getInstance()
                            .showPaymentPasswordExceedLimitDialog(activity)
                    }
                }
                else -> {
                    // Codes other than 200, 811 and 812 show the server message, and only when it
                    // is non-empty.
                    if (it.second.isNotEmpty())
                        ToastUtil.showShort(it.second)
                }
            }
        }

        observe(mViewModel.setPwdResult) {
            // A false result does nothing, so the screen stays open for another try.
            if (it) {
                WalletInfoUtilsV2.getInstance().setSetPayPwd(true)
                WalletClientV2.getInstance().initWallet()
                // Type 1 reports a change, and types 0 and 3 report a set. Any other type shows no
                // toast but still closes the activity.
                when (args.type) {
                    0 -> ToastUtils.showShort("支付密码设置成功")
                    1 -> ToastUtils.showShort("支付密码修改成功")
                    3 -> ToastUtils.showShort("支付密码设置成功")
                }
                mActivity.finish()
            }
        }
    }

    override fun initUI() {
        super.initUI()
        BarUtils.addMarginTopEqualStatusBarHeight(cusActionBar)

        // Turning off long-click, text selection and the selection action mode on all three fields
        // keeps the copy and paste menu away from password input.
        et_old_pwd.isLongClickable = false
        et_old_pwd.setTextIsSelectable(false)
        et_old_pwd.customSelectionActionModeCallback = null

        et_pwd.isLongClickable = false
        et_pwd.setTextIsSelectable(false)
        et_pwd.customSelectionActionModeCallback = null

        et_confirm_pwd.isLongClickable = false
        et_confirm_pwd.setTextIsSelectable(false)
        et_confirm_pwd.customSelectionActionModeCallback = null

        // A type other than 0, 1 or 3 sets no title and attaches no input listeners.
        when (args.type) {
            0 -> {
                cusActionBar.setTitleText("设置支付密码")
                viewEmpty()
            }
            1 -> {
                cusActionBar.setTitleText("修改支付密码")
                viewSet()
            }
            3 -> {
                cusActionBar.setTitleText("找回支付密码")
                viewEmpty()
            }
        }
    }

    private fun viewSet() {
        et_pwd.gone()
        et_pwd.clearFocus()
        et_old_pwd.visible()
        // The 300 ms delay lets the field become visible before it takes focus and opens the
        // keyboard.
        et_old_pwd.postDelayed({
            et_old_pwd.requestFocus()
            KeyBoardUtils.showSoftInput(et_old_pwd)
        }, 300)


        tv_tips.text = "请输入支付密码，以验证身份"

        et_old_pwd.setOnInputListener(object : OnInputListener() {
            override fun onInputFinished(content: String?) {
                // An empty or null entry is ignored, so nothing is sent for verification.
                if (!content.isNullOrEmpty()) mViewModel.payPwdCheck(content)
            }
        })
    }

    private fun viewEmpty() {
        tv_tips.text = "请设置新密码"

        KeyBoardUtils.showSoftInput(et_pwd)
        et_pwd.setOnInputListener(object : OnInputListener() {
            override fun onInputFinished(content: String?) {
                if (!content.isNullOrEmpty()) {
                    // A simple password is cleared before it can be stored, so mFirstPwd never
                    // keeps an easy value from this path.
                    if (RedUtils.isEasyPassword(content)) {
                        et_pwd.setText("")
                        ToastUtil.showShort("密码过于简单，不可为连续数字或重复数字")
                    } else {
                        mFirstPwd = content
                        tv_tips.text = "请再次确认新密码"
                        et_pwd.setText("")
                        et_pwd.gone()
                        et_confirm_pwd.visible()
                        KeyBoardUtils.showSoftInput(et_confirm_pwd)
                    }
                }
            }
        })

        et_confirm_pwd.setOnInputListener(object : OnInputListener() {
            override fun onInputFinished(content: String?) {
                if (!content.isNullOrEmpty()) {
                    if (mFirstPwd == content) {
                        // On a match that is still too simple, the confirm field is cleared and
                        // hidden and et_pwd is shown again for a fresh first entry.
                        if (RedUtils.isEasyPassword(mFirstPwd)) {
                            tv_tips.text = "请再次确认新密码"
                            et_confirm_pwd.setText("")
                            et_confirm_pwd.gone()
                            et_pwd.visible()
                            KeyBoardUtils.showSoftInput(et_pwd)
                            ToastUtil.showShort("密码过于简单，不可为连续数字或重复数字")
                        } else {
                            mViewModel.setOrResetPayPwd(content)
                        }

                    } else {
                        // A mismatch clears only the confirm field, so the next confirmation is
                        // compared against the same mFirstPwd.
                        et_confirm_pwd.setText("")
                        ToastUtil.showShort("两次输入的密码不一致")
                    }
                }
            }
        })
    }
}
