/*
 * Checks the user's login password before pay-password setup or recovery continues. The args.type
 * value sets the title: 0 gives "set pay password" and 3 gives "find pay password". The next
 * button is enabled once the debounced input reaches 8 characters. A click sends the text to
 * WalletViewModel.payPwdCheck, and the (code, message) pair observed from pwdCheck chooses the
 * outcome. Code 200 moves to the pay-password screen with the same type and removes this screen,
 * 808 offers to open SetPwdActivity, and any other code shows the message.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.module.setting.ui.pwd.SetPwdActivity
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.internals.AnkoInternals

class PayLoginVerifyFragment : BaseFragment() {

    /**
     * Requires at least one digit and one non-digit within 8 to 16 characters in total: "abcd1234"
     * matches, while "12345678" fails for lack of a non-digit.
     */
    private val passwordRegex = "^(?=.*[0-9])(?=.*[^0-9]).{8,16}\$"
    /**
     * Filled by initTips from the stored user info, or "" when no user is stored.
     */
    private var mPhone: String = ""

    /**
     * The type argument picks the title in initUI and is forwarded unchanged to the pay-password
     * destination.
     */
    val args by navArgs<PayLoginVerifyFragmentArgs>()
    override fun getContentViewId(): Int {
        return R.layout.fragment_pay_login_verify;
    }

    private val mViewModel: WalletViewModel by viewModels()
    override fun initEventAndData() {
        observe(this, mViewModel.pwdCheck) {
            // The first element is the status code and the second is the message text shown in the
            // fallback branch.
            when (it.first) {
                200 -> {

                    val directions = PayLoginVerifyFragmentDirections.actionPayLoginVerifyFragmentToPayPwdFragment(args.type)
                    //弹出当前页面（inclusive），该页面之上的页面都会被弹出
                    val options = NavOptions.Builder()
                            .setPopUpTo(findNavController().currentDestination?.id ?: 0, true)
                            .build()
                    findNavController().navigate(directions, options)

                }

                //808 未设置登录密码
                808 -> {
                    // Closes the keyboard before the dialog appears.
                    KeyBoardUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_pwd))
                    ConfirmCancelDialog()
                            .setTitle("请先设置登录密码")
                            .setContent("您还未设置登录密码，请先设置登录密码")
                            .setCancel(string(R.string.txt_cancel))
                            .setConfirm(string(R.string.setting_go_to_set))
                            .setConfirmListener {
                                // If the fragment has no activity when confirm is tapped, nothing
                                // is started.
                                activity?.let { context ->
                                    AnkoInternals.internalStartActivity(context, SetPwdActivity::class.java, emptyArray())
                                }
                            }.show(childFragmentManager)
                }

                else -> {
                    KeyBoardUtils.hideSoftInput(requireView().findViewById<AppCompatEditText>(R.id.et_pwd))
                    // An empty message only closes the keyboard.
                    if (it.second.isNotEmpty()) {
                        ToastUtil.showShort(it.second);
                    }
                }
            }
        }
    }

    override fun initUI() {
        super.initUI()
        // Any type other than 0 or 3 keeps the title from the layout.
        when (args.type) {
            0 -> {
                requireView().findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("设置支付密码")
            }
            3 -> {
                requireView().findViewById<CusActionBar>(R.id.cusActionBar).setTitleText("找回支付密码")
            }
        }
        // Pushes the action bar down by the status bar height.
        BarUtils.addMarginTopEqualStatusBarHeight(requireView().findViewById(R.id.cusActionBar));

        requireView().findViewById<AppCompatButton>(R.id.btn_next).setOnClickListener {
            // Sends the raw field text with the fixed second argument 1; the result arrives
            // through pwdCheck.
            mViewModel.payPwdCheck(requireView().findViewById<AppCompatEditText>(R.id.et_pwd).text.toString(), 1)
        }
        initTips()

        //输入满 8 位后 btn_next 才可点击
        requireView().findViewById<AppCompatEditText>(R.id.et_pwd).textChangeFlow()
                .debounce(300)
                .onEach {
                    // Runs after 300 ms without typing: 7 characters keep the button disabled and
                    // 8 enable it. Collection is tied to the view's lifecycle scope.
                    requireView().findViewById<AppCompatButton>(R.id.btn_next).isEnabled = it.length >= 8
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
    }


    /**
     * Returns false for empty input; otherwise it returns whether the text matches passwordRegex.
     */
    private fun checkPwd(): Boolean {
        val pwd = requireView().findViewById<AppCompatEditText>(R.id.et_pwd).text?.toString() ?: ""
        if (pwd.isEmpty()) {
            return false
        }
        return if (!RegexUtils.isMatch(passwordRegex, pwd)) {
            false
        } else {
            true
        }
    }

    private fun initTips() {
        // The user may be null, in which case mPhone stays "".
        val user = UserInfoUtils.getInstance().getUserInfo()
        mPhone = user?.cellphone ?: ""
        user?.regionId

    }
}
