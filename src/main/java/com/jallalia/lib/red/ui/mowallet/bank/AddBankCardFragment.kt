/*
 * Binds a bank card from four fields (bank name, card number, phone number and SMS code) through
 * BankViewModel.bindBank. The bank name is picked on ChooseBankCardFragment and comes back through
 * the activity-scoped BankShareViewModel.bankName, which onDestroyView resets to an empty string.
 * A click on bind shows a progress dialog that the bindBankCard observer dismisses. A non-null
 * card posts a refresh to the shared model, shows a toast and leaves the screen. The verify-code
 * button turns on only while the phone field holds a number that ValidateUtils accepts, and its
 * error, banned and success callbacks show dialogs or move focus to the code field.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.KeyboardUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBindCard
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.login.ui.login.ErroReasonActivity
import com.jallalia.module.setting.ui.appeal.AccountBannedDetailActivity
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.lib.utlis.ValidateUtils
import org.jetbrains.anko.startActivity

class AddBankCardFragment : BaseFragment() {

    /**
     * Fragment-scoped, so the bind result belongs to this form instance only.
     */
    private val mViewModel by viewModels<BankViewModel>()

    /**
     * Activity-scoped so that it outlives both this fragment and the bank picker, carrying the
     * chosen name and the refresh flag between them.
     */
    private val mBankShareViewModel by activityViewModels<BankShareViewModel>()

    override fun getContentViewId(): Int = R.layout.fragment_add_bank_card

    override fun initEventAndData() {
        // The progress dialog closes on every emission, including null. Only a non-null card
        // counts as success, so a null result leaves the user on the form with the entered values
        // kept.
        observe(mViewModel.bindBankCard) { card: BeanMoBindCard? ->
            ProgressDialog.getInstance().dismiss()
            card?.let {
                // 绑卡成功
                mBankShareViewModel.postRefresh(true)
                Toast.makeText(requireActivity(), "银行卡绑定成功", Toast.LENGTH_SHORT).show()
                // popBackStack returns false when the back stack has nothing to pop, for example
                // when this is the start destination, so the activity is finished instead.
                if (!findNavController().popBackStack())
                    mActivity.finish()
            }
        }
        // Writes every shared value into et_bank, including the empty string posted when the view
        // is destroyed.
        observe(mBankShareViewModel.bankName) {
            requireView().findViewById<AppCompatEditText>(R.id.et_bank).setText(it)
        }
    }

    override fun initUI() {
        super.initUI()
        (mActivity as MyBankActivity).setTitle("", R.color.white)

        // The bank field works as a picker: a click navigates to ChooseBankCardFragment, whose
        // choice returns through bankName.
        requireView().findViewById<AppCompatEditText>(R.id.et_bank).setOnDebouncedClickListener {
            findNavController().navigate(AddBankCardFragmentDirections.actionAddBankCardFragmentToChooseBankCardFragment())
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_bind).setEmptyWithEnabled(
            requireView().findViewById(R.id.et_bank),
            requireView().findViewById(R.id.et_code),
            requireView().findViewById(R.id.et_phone_number),
            requireView().findViewById(R.id.et_bank_number)
        )
        requireView().findViewById<AppCompatButton>(R.id.btn_bind).setOnDebouncedClickListener {
            // Shown before the request starts and closed either by the bindBankCard observer or by
            // onDestroyView.
            ProgressDialog.getInstance().showPro(mActivity)
            // Arguments go in this order: bank name, card number, phone number, code.
            mViewModel.bindBank(
                requireView().findViewById<AppCompatEditText>(R.id.et_bank).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.et_bank_number).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.et_phone_number).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.et_code).text.toString(),
            )
        }
        initNickname()
        initVerify()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the shared progress dialog from staying on screen when the view
        // goes away while a request is still pending.
        ProgressDialog.getInstance().dismiss()
        KeyboardUtils.hideSoftInput(mActivity)
        // Clears the shared name so that a later instance of this form does not start with the
        // previous bank.
        mBankShareViewModel.postBankName("")
    }

    private fun initVerify() {
        // The button starts disabled and is turned on only by the phone watcher below.
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).isEnabled = false
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setTextColor(R.color.gray_b6b7ba)
        requireView().findViewById<AppCompatEditText>(R.id.et_phone_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit re-checks the whole text. A valid number turns the button on and
                // passes it the phone, and any other text turns the button off again.
                if (ValidateUtils.isMobileNum(s.toString())) {
                    requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).isEnabled = true
                    requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setTextColor(R.color.blue_547DFF)
                    requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setLimit(s.toString().length)
                    requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setVerifyPhone(s.toString())
                } else {
                    requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setTextColor(R.color.gray_b6b7ba)
                    requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setOnClickListener {
            // The phone is read again at click time, so the request uses the field's current text.
            requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setPhone(requireView().findViewById<AppCompatEditText>(R.id.et_phone_number).text.toString())
            requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).requestPhoneCode(12)
        }
        // Error codes and messages go to showErroDialog, which skips empty messages.
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setObtainErroListener { code, msg ->
            showErroDialog(code, msg)
        }
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setBannedErrorListener { id, msg ->
            id?.run { renderBanned(id) }?:let { ToastUtil.showShort(msg) }
        }
        // Once the code has been sent, focus moves to the code field and the soft keyboard opens
        // for it.
        requireView().findViewById<VerifyCodeBtn2>(R.id.verifyCodeBtn).setCodeSussListener {
            requireView().findViewById<AppCompatEditText>(R.id.et_code).isFocusable = true
            requireView().findViewById<AppCompatEditText>(R.id.et_code).requestFocus()
            KeyBoardUtils.showSoftInput(requireView().findViewById(R.id.et_code))
        }
    }

    private fun renderBanned(id: Long) {
        ConfirmCancelDialog()
            .setTitle(getString(com.jallalia.module.setting.R.string.base_login_account_banned))
            .setContent(getString(com.jallalia.module.setting.R.string.base_account_all_banned_login))
            .setCancel(getString(com.jallalia.module.setting.R.string.setting_confrim))
            .setConfirm(getString(com.jallalia.module.setting.R.string.bar_title_appeal_list))
            .setConfirmListener {
                // Confirm opens the appeal detail for this account id, while cancel only closes
                // the dialog.
                AccountBannedDetailActivity.go(mActivity, id, true)
            }
            .show(mActivity)
    }

    /**
     * An empty message shows nothing at all, even for codes 301 and 302. Codes 301 and 302 get a
     * two-button dialog whose body is a string chosen by the code, and the server message is not
     * shown. For example, code 302 shows the exceeded-change-login-method text and confirm opens
     * ErroReasonActivity. Every other code shows the message, with newlines removed, in a
     * single-button dialog that cannot be dismissed by tapping outside.
     */
    private fun showErroDialog(code: Int = 0, erroMsg: String) {
        if (erroMsg.isNotEmpty()) {
            val msg = erroMsg.replace("\n", "")
            when (code) {
                301, 302 -> {
                    ConfirmCancelDialog()
                        .setTitle(getString(com.jallalia.module.login.R.string.login_verification_code_sent_too_frequently))
                        .setContent(
                            when (code) {
                                301 -> getString(com.jallalia.module.login.R.string.login_no_received_reson)
                                302 -> getString(com.jallalia.module.login.R.string.login_exceeded_change_login_method)
                                else -> ""
                            }
                        )
                        .setCancel(getString(com.jallalia.module.login.R.string.login_close))
                        .setConfirm(getString(com.jallalia.module.login.R.string.login_check_the_reason))
                        .setConfirmListener {
                            mActivity.startActivity<ErroReasonActivity>()
                        }
                        .show(mActivity)
                }
                else -> {
                    ConfirmDialog()
                        .setTitle(msg)
                        .setConfirm(getString(com.jallalia.module.login.R.string.txt_ok))
                        .setOutCancel(false)
                        .show(parentFragmentManager)
                }
            }
        }

    }

    private fun initNickname() {

    }

}
