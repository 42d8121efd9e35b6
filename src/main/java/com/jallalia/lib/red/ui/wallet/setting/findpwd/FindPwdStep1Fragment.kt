/*
 * Handles the first step of finding the pay password, where the user types the current pay
 * password. The typed text is sent to WalletViewModel.payPwdCheck. When pwdCheck reports code 200,
 * the fragment moves to step two through the generated navigation action. Any other code keeps the
 * user on this screen.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import kotlinx.android.synthetic.main.fragment_find_pwd_step1.*

/**
 *desc: 输入旧的支付密码
 */
class FindPwdStep1Fragment : BaseFragment() {

    override fun getContentViewId() = R.layout.fragment_find_pwd_step1

    // Because viewModels scopes this WalletViewModel to the fragment, pwdCheck begins at -1 each
    // time the fragment is created.
    private val mViewModel by viewModels<WalletViewModel>()

    override fun initEventAndData() {
        observe(mViewModel.pwdCheck) {
            if (it.first == 200) {
                findNavController().navigate(FindPwdStep1FragmentDirections.actionFindPwdStep1FragmentToFindPwdStep2Fragment())
            }
        }
    }

    override fun initUI() {
        super.initUI()
        btn_next.setEmptyWithEnabled(et_identify)

        btn_next.setOnDebouncedClickListener {
            // Uses the default checkType 0, so a failed check posts a non-200 code and leaves the
            // user on this step.
            mViewModel.payPwdCheck(et_identify.text.toString())
        }
    }
}
