/*
 * Sets up the lucky-style group red-packet form on top of BaseGroupRedFragment. setupCustomUI
 * restyles the type row, hides line2 and ll_user, and attaches text-change flows to the amount and
 * count fields. These flows run in the view lifecycle scope, so they stop when the view is
 * destroyed. performCustomValidation reads both fields again and checks, in order, the amount
 * text, the count, the parsed amount, the parsed count and the per-packet average. The first
 * failure is shown through showErrorTip and makes the method return false.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.showSoftInput
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.extend.setDrawableStart
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 拼手气红包Fragment
 */
@RequiresPresenter(CoinsPresenter::class)
class GroupCoinsRedFragment : BaseGroupRedFragment() {

    override fun getRedPacketType(): Int = 2 // 拼手气红包

    override fun setupCustomUI() {
        // 设置拼手气红包特有的UI
        context?.let {
            requireView().findViewById<TextView>(R.id.tv_type).setDrawableStart(
                ContextCompat.getDrawable(
                    it,
                    R.drawable.red_fight_luck
                )
            )
        }
        requireView().findViewById<TextView>(R.id.tv_type).text = getString(R.string.red_red_amount)
        requireView().findViewById<EditText>(R.id.et_amount).hint = "请填写总金额"

        requireView().findViewById<View>(R.id.line2).gone()
        requireView().findViewById<LinearLayout>(R.id.ll_user).gone()

        // The text-size onEach sits before debounce, so the size changes on every keystroke: 16
        // when the field is empty, 24 otherwise. Only handleAmountChange waits until typing has
        // paused for 200 ms, and then it receives the latest text.
        requireView().findViewById<EditText>(R.id.et_amount).textChangeFlow().onEach {
            if (it.isEmpty()) {
                requireView().findViewById<EditText>(R.id.et_amount).textSize = 16f
            } else {
                requireView().findViewById<EditText>(R.id.et_amount).textSize = 24f
            }
        }.debounce(200).onEach {
            handleAmountChange(it.toString())
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // The count field uses the same pattern. After the 200 ms pause it only clears the error
        // tip with an empty string and does not revalidate.
        requireView().findViewById<EditText>(R.id.et_number).textChangeFlow().onEach {
            if (it.isEmpty()) {
                requireView().findViewById<EditText>(R.id.et_number).textSize = 16f
            } else {
                requireView().findViewById<EditText>(R.id.et_number).textSize = 24f
            }
        }.debounce(200).onEach {
            showErrorTip("")
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Posting queues the focus request and soft keyboard behind the current setup work, so
        // they run after this method returns.
        requireView().findViewById<EditText>(R.id.et_amount).post {
            requireView().findViewById<EditText>(R.id.et_amount).requestFocus()
            requireView().findViewById<EditText>(R.id.et_amount).showSoftInput()
        }
    }

    override fun performCustomValidation(): Boolean {
        // 金额和数量验证
        val amountStr = requireView().findViewById<EditText>(R.id.et_amount).text.toString()
        val packetCountStr = requireView().findViewById<EditText>(R.id.et_number).text.toString()
        // Only the literal texts empty, 0, 0.0 and 0.00 are caught here. Other zero forms such as
        // 000 fall through to parseSafeAmount and are then rejected by the totalAmount <= 0 check.
        if (amountStr.isEmpty() || amountStr == "0" || amountStr == "0.0" || amountStr == "0.00") {
            showErrorTip("未填写金额")
            return false
        } else {
            // 验证红包个数
            val packetCountError = validateRedPacketCount(packetCountStr)
            if (packetCountError.isNotEmpty()) {
                showErrorTip(packetCountError)
                return false
            }
            // 使用安全的数字解析
            val totalAmount = parseSafeAmount(amountStr)

            if (totalAmount <= 0) {
                showErrorTip("金额格式错误")
                return false
            }

            // 验证红包个数
            val packetCount = parseSafeCount(packetCountStr)
            if (packetCount <= 0) {
                showErrorTip("红包个数格式错误")
                return false
            }

            // 验证单个红包金额是否在有效范围内
            val averageAmount = BigDecimalUtils.divide(totalAmount, packetCount, 4)
            Mloger.d("拼手气红包验证 totalAmount:$totalAmount, packetCount:$packetCount, singleAmount:$averageAmount")
            val amountError = validateAmount(averageAmount.toString())
            if (amountError.isNotEmpty()) {
                showErrorTip(amountError)
                return false
            }
        }
        return true
    }

    override fun createRedPacket() {}

}
