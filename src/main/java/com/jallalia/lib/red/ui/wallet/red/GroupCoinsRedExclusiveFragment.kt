/*
 * Sets up the type-3 group red packet screen, which sends a single amount to chosen members. It
 * relabels the amount row, hides the count row and attaches debounced listeners to the amount and
 * number fields. Tapping the receiver label opens member selection through WalletClientV2.
 * handleActivityResult takes the result and stores the chosen id in receiverIds.
 * performCustomValidation passes only with a valid amount and a non-empty receiverIds, so a member
 * must be picked before the packet can pass validation.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@RequiresPresenter(CoinsPresenter::class)
class GroupCoinsRedExclusiveFragment : BaseGroupRedFragment() {
    /**
     * Returns 3 as this screen's red packet type; the fixed-amount screen returns 1.
     */
    override fun getRedPacketType(): Int {
        return 3
    }

    override fun setupCustomUI() {
        requireView().findViewById<TextView>(R.id.tv_type).text = getString(R.string.red_single_amount)
        requireView().findViewById<View>(R.id.line1).gone()
        requireView().findViewById<LinearLayout>(R.id.ll_count).gone()

        // The size switch runs on every keystroke, before the debounce: an empty field shows 16
        // and any text shows 24 at once. Only text left unchanged for 200 ms reaches
        // handleAmountChange. Collection is cancelled with the view lifecycle.
        requireView().findViewById<EditText>(R.id.et_amount).textChangeFlow()
            .onEach {
                if (it.isEmpty()) {
                    requireView().findViewById<EditText>(R.id.et_amount).textSize = 16f
                } else {
                    requireView().findViewById<EditText>(R.id.et_amount).textSize = 24f
                }
            }
            .debounce(200L)
            .onEach {
                handleAmountChange(it.toString())
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // A settled edit of the number field only clears the error tip.
        requireView().findViewById<EditText>(R.id.et_number).textChangeFlow()
            .debounce(200L)
            .onEach {
                showErrorTip("")
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun setupCustomClickEvents() {
        requireView().findViewById<TextView>(R.id.tv_who).setOnClickListener {
            WalletClientV2.getInstance().goSelectMemberListAct(this, groupId, receiverIds)
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one tip shows: the amount is
     * checked first, then the receivers.
     */
    override fun performCustomValidation(): Boolean {
        val amountStr = requireView().findViewById<EditText>(R.id.et_amount).text.toString()
        val amountError = validateAmount(amountStr)
        if (amountError.isNotEmpty()) {
            showErrorTip(amountError)
            return false
        }

        if (receiverIds.isNullOrEmpty()) {
            showErrorTip("未选择发送给谁")
            return false
        }

        return true
    }

    override fun createRedPacket() {
    }

    /**
     * Only a successful result for request code 1000 changes state; any other result is just
     * logged.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1000: member selection request
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            val name = data?.getExtraValue() as? String
            val id = data?.getExtraId() as? String
            // An empty name clears both the label and receiverIds, so validation fails until a
            // member is picked again.
            if (TextUtils.isEmpty(name)) {
                requireView().findViewById<TextView>(R.id.tv_who).text = ""
                receiverIds = ""
            } else {
                requireView().findViewById<TextView>(R.id.tv_who).text = name
                receiverIds = id
            }
        }
        Mloger.e("$data")
    }
}
