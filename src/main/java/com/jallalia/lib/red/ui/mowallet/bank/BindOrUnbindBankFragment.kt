/*
 * Collects a payment password and, depending on the type nav argument, either checks it before
 * moving on to add a bank card (type 0) or unbinds the card given by bankId (type 1). When input
 * finishes, the text goes to the wallet or bank view model, and the observers set in
 * initEventAndData act on their results. Any other type sets no title and ignores input. The host
 * must be MyBankActivity, since initUI casts to it.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navOptions
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.android.synthetic.main.activity_unbind_bank.*

class BindOrUnbindBankFragment : BaseFragment() {
    private val mViewModel by viewModels<BankViewModel>()
    private val mWalletViewModel by viewModels<WalletViewModel>()
    // Activity-scoped, so a refresh posted here reaches other fragments of the same activity that
    // share it, unlike the two fragment-scoped models above.
    private val mBankShareViewModel: BankShareViewModel by activityViewModels()

    val args: BindOrUnbindBankFragmentArgs by navArgs()

    override fun getContentViewId(): Int {
        return R.layout.activity_unbind_bank
    }

    override fun initEventAndData() {
        observe(mViewModel.unbindBankCard) {
            if (it) {
                mBankShareViewModel.postRefresh(true)
                Toast.makeText(requireActivity(), "解绑成功", Toast.LENGTH_SHORT)
                    .show()
                findNavController().popBackStack()
            }
        }
        observe(mWalletViewModel.pwdCheck) {
            // Only a first value of 200 moves on; popUpTo with inclusive removes this screen, so
            // going back from the add-card screen skips the password step.
            if (it.first == 200) {
                findNavController().navigate(
                    BindOrUnbindBankFragmentDirections.actionBindOrUnbindBankFragmentToAddBankCardFragment(),
                    navOptions {
                        popUpTo(R.id.bindOrUnbindBankFragment) {
                            inclusive = true
                        }
                    }
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the keyboard opened in initUI so it does not stay up after the view is gone.
        KeyBoardUtils.hideSoftInput(et_pwd)
    }

    override fun initUI() {
        super.initUI()

        when(args.type) {
            0 -> {
                tv_title.text = "添加银行卡"
                (mActivity as MyBankActivity).setTitle("", R.color.white)
            }
            1 -> {
                tv_title.text = "解绑银行卡"
                (mActivity as MyBankActivity).setTitle("", R.color.white)
            }
        }
        KeyBoardUtils.showSoftInput(et_pwd)
        et_pwd.setOnInputListener(object : OnInputListener() {
            override fun onInputFinished(content: String?) {
                if (content.isNullOrEmpty()) return
                KeyBoardUtils.hideSoftInput(et_pwd)

                when(args.type) {
                    0 -> {
                        mWalletViewModel.payPwdCheck(content)
                    }
                    1 -> {
                        // 解绑
                        mViewModel.unbindBank(args.bankId, content)
                    }
                }
            }
        })
    }
}
