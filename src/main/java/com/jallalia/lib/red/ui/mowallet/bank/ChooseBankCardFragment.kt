/*
 * Shows a bottom sheet listing a fixed set of bank names and hands the chosen name to the
 * activity-scoped BankShareViewModel before closing. onCreate applies the sheet theme, and
 * onViewCreated fills the list and wires the adapter and clicks. onStart runs once the dialog
 * window exists, and it sizes the window and the sheet's peek height.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.bank.adapter.ChooseBankCardAdapter
import kotlinx.android.synthetic.main.dialog_bank_card_choose.*

class ChooseBankCardFragment : BottomSheetDialogFragment() {
    // Backing list for the adapter; click positions index straight into it.
    private val mData = mutableListOf<BeanMoBankCard>()
    private lateinit var mAdapter: ChooseBankCardAdapter

    // Shared with the activity, so the posted bank name can be read by other fragments of the same
    // activity after this dialog closes.
    private val mViewModel: BankShareViewModel by activityViewModels()

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setDimAmount(0.6f)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.Common_PopupAnimation)

            val params = attributes
            params.width = ScreenUtils.getScreenWidth()
            // Width is the full screen and height is 65 percent of it, e.g. a 2000 px tall screen
            // gives 1300 px.
            params.height = (ScreenUtils.getScreenHeight() * 0.65f).toInt()
            setLayout(params.width, params.height)
        }

        view?.apply {
            // Peek height matches the window height so the sheet first opens at its full 65
            // percent size instead of partly collapsed.
            BottomSheetBehavior.from(parent as View).apply {
                // 弹出高度
                peekHeight = (ScreenUtils.getScreenHeight() * 0.65f).toInt()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set here, before the dialog is built, for the bottom sheet theme to take effect.
        setStyle(STYLE_NORMAL, R.style.Common_Theme_BottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_bank_card_choose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Seventeen fixed entries with only the bank name set; the order added is the order shown.
        mData.add(
            BeanMoBankCard(
                bank = "工商银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "农业银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "中国银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "建设银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "邮政储蓄银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "平安银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "光大银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "广发银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "中信银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "兴业银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "华夏银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "招商银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "浦发银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "交通银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "上海银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "民生银行"
            )
        )
        mData.add(
            BeanMoBankCard(
                bank = "北京银行"
            )
        )

        mAdapter = ChooseBankCardAdapter(requireContext(), mData)
        rv_bank_cards.adapter = mAdapter
        rv_bank_cards.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        iv_back.setOnDebouncedClickListener {
            dismissAllowingStateLoss()
        }

        // The name is posted before dismissing; dismissAllowingStateLoss closes the sheet even if
        // the activity state is already saved, where plain dismiss would throw.
        mAdapter.setOnItemClickListener { itemView, holder, position ->
            mViewModel.postBankName(mData[position].bank)

            dismissAllowingStateLoss()
        }
    }
}
