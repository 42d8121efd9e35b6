/*
 * Sets up the type-1 group red packet screen, where each packet holds the same single amount. It
 * hides the receiver row and keeps a running total of the single amount times the packet count.
 * After a 200 ms debounce, an edit to either the amount or the count field calls
 * handleAmountChange with both fields' current text. handleAmountChange clears the error tip and
 * passes calculateTotalAmount's result to setTotal. performCustomValidation checks the amount and
 * then the count, and shows only the first error.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.jallalia.utlis.BigDecimalUtils
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@RequiresPresenter(CoinsPresenter::class)
class GroupCoinsRedFixedFragment : BaseGroupRedFragment() {

    override fun setupCustomUI() {
        requireView().findViewById<TextView>(R.id.tv_type).text = getString(R.string.red_single_amount)
        requireView().findViewById<View>(R.id.line2).gone()
        requireView().findViewById<LinearLayout>(R.id.ll_user).gone()

        // Text size flips at once: 16 when empty, 24 otherwise. The total is recomputed only after
        // 200 ms without typing, reading the count field's current text.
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
                handleAmountChange(it.toString(), requireView().findViewById<EditText>(R.id.et_number).text.toString())
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Mirrors the amount listener. A count edit reuses the current amount text, so the total
        // is right whichever field changed last.
        requireView().findViewById<EditText>(R.id.et_number).textChangeFlow()
            .onEach {
                if (it.isEmpty()) {
                    requireView().findViewById<EditText>(R.id.et_number).textSize = 16f
                } else {
                    requireView().findViewById<EditText>(R.id.et_number).textSize = 24f
                }
            }
            .debounce(200L)
            .onEach {
                handleAmountChange(
                    requireView().findViewById<EditText>(R.id.et_amount).text.toString(),
                    it.toString()
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)
    }


    override    fun getRedPacketType(): Int {
        return 1
    }

    /**
     * An amount error takes priority; the count is validated only when the amount passes.
     */
    override fun performCustomValidation(): Boolean {
        val amountStr = requireView().findViewById<EditText>(R.id.et_amount).text.toString()
        val countStr = requireView().findViewById<EditText>(R.id.et_number).text.toString()
        
        val amountError = validateAmount(amountStr)
        if (amountError.isNotEmpty()) {
            showErrorTip(amountError)
            return false
        }

        val countError = validateRedPacketCount(countStr)
        if (countError.isNotEmpty()) {
            showErrorTip(countError)
            return false
        }

        return true
    }

    /**
     * Clears any old tip first, so a stale validation message goes away as soon as the user edits
     * either field.
     */
    private fun handleAmountChange(amountText: String, countText: String) {
        showErrorTip("")
        val totalAmount = calculateTotalAmount(amountText, countText)
        setTotal(totalAmount)
    }

    /**
     * A non-positive amount or count returns 0.0 at once, so the total never shows a negative
     * product. For example, amount 1.5 with count 4 gives 6.0, and amount 2 with count 0 gives
     * 0.0.
     */
    private fun calculateTotalAmount(amountText: String, countText: String): Double {
        val amount = parseSafeAmount(amountText)
        if (amount <= 0.0) return 0.0

        val count = parseSafeCount(countText)
        if (count <= 0) return 0.0

        return BigDecimalUtils.multiply(amount, count)
    }

    override fun createRedPacket() {
    }
}
