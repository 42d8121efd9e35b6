/*
 * Runs the last stage of a pay-password reset, where the user picks a new numeric pay password and
 * then types it again to confirm it. The step indicator in layout_step3 is first drawn with every
 * icon and label in its selected state. Entry then moves between two split input fields: the first
 * listener stores the entry in mFirstPwd and swaps to the confirm field. The second listener
 * compares the two entries, checks the password with RedUtils.isEasyPassword and calls
 * WalletViewModel.setOrResetPayPwd. A true setPwdResult then shows a success toast and finishes
 * the host activity.
 */
package com.jallalia.lib.red.ui.wallet.setting.findpwd

import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.observe
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.WalletViewModel
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.KeyBoardUtils

class FindPwdStep3Fragment : BaseFragment() {

    /**
     * Scoped to this fragment through viewModels(), so the setPwdResult observed below belongs to
     * the same instance that setOrResetPayPwd is called on.
     */
    private val mViewModel by viewModels<WalletViewModel>();
    override fun getContentViewId(): Int {
        return R.layout.fragment_find_pwd_step3
    }

    override fun initEventAndData() {
        // Only a true result acts here; a false value produces no message or screen change from
        // this fragment.
        observe(this, mViewModel.setPwdResult) {
            if (it) {
                Toast.makeText(requireActivity(), "支付密码设置成功", Toast.LENGTH_SHORT)
                        .show()
                //设置成功，finish Activity
                mActivity.finish()
            }
        }
    }

    override fun initUI() {
        super.initUI()
        // Resets the prompt to the first-entry text, "set new password".
        requireView().findViewById<AppCompatTextView>(R.id.tv_tips).text = "请设置新密码"
        // Both line segments, the SMS icon and the password icon switch to their selected
        // drawables, and both labels turn black.
        val stepLayout = requireView().findViewById<View>(R.id.layout_step3)
        stepLayout.findViewById<AppCompatImageView>(R.id.iv_step1)
                .setImageResource(R.drawable.ic_wallet_line_selected)
        stepLayout.findViewById<AppCompatImageView>(R.id.iv_sms)
                .setImageResource(R.drawable.ic_wallet_sms_select)
        stepLayout.findViewById<AppCompatImageView>(R.id.iv_step2)
                .setImageResource(R.drawable.ic_wallet_line_selected)
        stepLayout.findViewById<AppCompatImageView>(R.id.iv_pwd)
                .setImageResource(R.drawable.ic_wallet_pwd_selected)
        stepLayout.findViewById<AppCompatTextView>(R.id.sms)
                .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        stepLayout.findViewById<AppCompatTextView>(R.id.tv_pwd)
                .setTextColor(ContextCompat.getColor(mActivity, R.color.black))

        // Needs the view to exist, because every step in setPwd resolves its fields through
        // requireView().
        setPwd()
    }

    /**
     * Holds the first entry between the two listeners and is replaced each time et_pwd completes;
     * the confirm entry is compared against it as a plain string.
     */
    private var mFirstPwd = ""
    private fun setPwd() {
        // Opens the keyboard on the first field right away, so typing can start without a tap.
        KeyBoardUtils.showSoftInput(requireView().findViewById(R.id.et_pwd))
        requireView().findViewById<SplitEditTextView>(R.id.et_pwd).setOnInputListener(
                object : OnInputListener() {
                    override fun onInputFinished(content: String?) {
                        // A null or empty completion leaves mFirstPwd and the visible field
                        // unchanged.
                        if (content.isNullOrEmpty()) return
                        mFirstPwd = content
                        // Switches to the confirm phase: the prompt changes, et_pwd is cleared and
                        // hidden, et_confirm_pwd is shown and gets the keyboard.
                        requireView().findViewById<AppCompatTextView>(R.id.tv_tips).text = "请再次确认新密码"
                        //清空 et_pwd
                        requireView().findViewById<SplitEditTextView>(R.id.et_pwd).setText("")
                        //隐藏 et_pwd
                        requireView().findViewById<SplitEditTextView>(R.id.et_pwd).gone()
                        //展示 et_confirm_pwd
                        requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd).visible()
                        KeyBoardUtils.showSoftInput(requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd))
                    }

                })

        requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd).setOnInputListener(
                object : OnInputListener() {
                    override fun onInputFinished(content: String?) {
                        if (content.isNullOrEmpty()) return
                        // Exact comparison: for example, "123456" followed by "123457" falls to
                        // the mismatch toast below.
                        if (mFirstPwd == content){
                            // When the password counts as too easy (the toast asks for no
                            // consecutive or repeated digits), the fields go back to the first
                            // phase so a new password can be chosen; mFirstPwd is replaced by the
                            // next first entry.
                            if(RedUtils.isEasyPassword(mFirstPwd)){
                                requireView().findViewById<AppCompatTextView>(R.id.tv_tips).text = "请设置新密码"
                                //清空 et_confirm_pwd
                                requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd).setText("")
                                //隐藏 et_confirm_pwd
                                requireView().findViewById<SplitEditTextView>(R.id.et_confirm_pwd).gone()
                                //展示 et_pwd
                                requireView().findViewById<SplitEditTextView>(R.id.et_pwd).visible()
                                KeyBoardUtils.showSoftInput(requireView().findViewById(R.id.et_pwd))

                                Toast.makeText(requireActivity(), "密码过于简单，不可为连续数字或重复数字", Toast.LENGTH_SHORT).show()
                            }else{
                                // Submits the confirmed password; the outcome comes back through
                                // setPwdResult, observed in initEventAndData.
                                mViewModel.setOrResetPayPwd(content)
                            }
                        }else {
                            // This branch only shows a toast, and this code leaves mFirstPwd and
                            // the visible field as they are.
                            Toast.makeText(requireActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show()
                        }
                    }

                })

    }
}
