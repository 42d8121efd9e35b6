/*
 * Shows the user's bank cards in a RecyclerView, or an empty state with an add button when there
 * are none. initUI requests the list from BankViewModel, and the observer set in initEventAndData
 * rebuilds the rows and adapter each time a result arrives. A refresh flag in the activity-scoped
 * BankShareViewModel makes the fragment reload. Tapping the add row or button opens the
 * bind/unbind screen with type 0. Long-pressing a card opens a delete menu and then a confirm
 * dialog, which opens the same screen with type 1 and the card's recordId.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.observe
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.bank.adapter.BankListAdapter
import com.jallalia.lib.red.ui.mowallet.bank.adapter.IMultiItem
import com.jallalia.lib.red.ui.mowallet.bank.adapter.Item
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.menu.FloatMenu
import com.jallalia.lib.widget.menu.MenuItem
import com.jallalia.utlis.DensityUtil

class BankListFragment : BaseFragment() {
    private val mViewModel by viewModels<BankViewModel>()
    private val mBankShareViewModel: BankShareViewModel by activityViewModels()
    private val mData = mutableListOf<IMultiItem>()
    private lateinit var mAdapter: BankListAdapter
    /**
     * Set in initUI and used by showEmpty/showNormal, so the bankList observer must not deliver
     * before initUI has run.
     */
    private lateinit var mLoadViewHelper: LoadViewHelper

    override fun getContentViewId() = R.layout.fragment_bank_list

    override fun initEventAndData() {
        observe(mViewModel.bankList) {
            // A null or empty list shows the empty image and the add button; any cards hide the
            // button and restore the list.
            if (it.isNullOrEmpty()) showEmpty()
            else {
                showNormal()
                initBankList(it)
            }
        }

        observe(mBankShareViewModel.refreshBankList) {
            // Only a true value reloads; initBankList posts false back, so a later redelivery of
            // the flag does not reload again.
            if (it) mViewModel.bankList()
        }
    }

    override fun initUI() {
        super.initUI()
        (mActivity as MyBankActivity).setTitle("我的银行卡", R.color.gray_f2)
        // The result is not read here; it arrives through the bankList observer.
        mViewModel.bankList()

        mLoadViewHelper = LoadViewHelper(requireView().findViewById<RecyclerView>(R.id.rv_bank))
        mLoadViewHelper.setImageEmpty(R.drawable.ic_bank_empty, "暂未添加银行卡")

        requireView().findViewById<AppCompatButton>(R.id.btn_add_bank).setOnDebouncedClickListener {
            // Type 0 with the default bankId of 0 is the add-card path.
            toBankCheck(0)
        }
    }

    override fun onResume() {
        super.onResume()
        (mActivity as MyBankActivity).setTitle("我的银行卡", R.color.gray_f2)
    }

    /**
     * The type is passed as a navigation argument: 0 from the add row or button, 1 from the delete
     * confirmation.
     */
    private fun toBankCheck(type: Int, bankId: Long = 0) {
        findNavController().navigate(
            BankListFragmentDirections
                .actionBankListFragmentToBindOrUnbindBankFragment(bankId, type)
        )
    }

    private fun initBankList(mutableList: MutableList<BeanMoBankCard>) {
        // Clears the shared refresh flag once fresh data is shown.
        mBankShareViewModel.postRefresh(false)
        mData.clear()
        mutableList.forEach {
            mData.add(Item(it, 0))
        }
        // Card rows are type 0 and the add row is type 1. For example, 2 cards give 3 rows with
        // the add row last, while 3 or more cards give no add row.
        if (mData.size < 3) mData.add(Item("添加银行卡", 1))
        initAdapter()
    }

    private fun initAdapter() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_bank)
        // A new adapter is built on every load over the same mData list, so the click positions
        // below index mData directly.
        mAdapter = BankListAdapter(mActivity, mData)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                if (mData[position].getItemType() == 1) {
                    toBankCheck(0)
                }
            }

            override fun onItemLongClick(
                view: View,
                holder: RecyclerView.ViewHolder,
                position: Int
            ): Boolean {
                // Only card rows open the delete menu, but returning true consumes the long press
                // on the add row too.
                if (mData[position].getItemType() == 0) {
                    deleteBank(position)
                }
                return true
            }
        })
    }

    private fun showEmpty() {
        requireView().findViewById<AppCompatButton>(R.id.btn_add_bank).visible()
        mLoadViewHelper.showEmpty()
    }

    private fun showNormal() {
        requireView().findViewById<AppCompatButton>(R.id.btn_add_bank).gone()
        mLoadViewHelper.restore()
    }

    private fun deleteBank(position: Int) {
        // 创建FloatMenu选项参数fm
        val fm = FloatMenu(mActivity)
        val items = mutableListOf<MenuItem>()
        val menuItem = MenuItem()
        menuItem.item = getString(R.string.txt_del)
        items.add(menuItem)
        fm.setOnItemClickListener { _: View?, index: Int ->
            if (items[index].item == getString(R.string.txt_del)) {
                showDeleteDialog(position)
            }
        }
        fm.items(items, DensityUtil.dp2px(mActivity, 120))
        // The menu is shown at a point held by MyBankActivity.
        val point = (mActivity as MyBankActivity).point
        fm.show(point)
    }

    private fun showDeleteDialog(position: Int) {
        (mData[position] as? Item<BeanMoBankCard>)?.let {
            ConfirmCancelDialog()
                .setTitle("提示")
                .setContent("确定删除尾号${it.data.card?.takeLast(4) ?: ""}的银行卡吗？")
                .setConfirmListener {
                    // On confirm, the bind/unbind screen opens with type 1 and this card's
                    // recordId.
                    toBankCheck(1, it.data.recordId)
                }
                .show(parentFragmentManager)
        }
    }

}
