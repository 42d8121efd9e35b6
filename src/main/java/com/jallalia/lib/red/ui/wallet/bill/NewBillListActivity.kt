/*
 * Shows a user's bills in swipeable tabs, one NewBillChildFragment per entry of the red_bill_tag
 * string array. A MagicIndicator title bar above the ViewPager stays in sync with it in both
 * directions. initUI must run its steps in order: read the wallet type, load the tab titles, then
 * build the indicator and the pager from those titles. The presenter delivers bill deletes through
 * the View contract, and this activity passes each one to every child fragment it has recorded.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.setExtConvertListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.lib.widget.dialog.NiceDialog

@RequiresPresenter(NewBillPresenter::class)
class NewBillListActivity : BaseMVPActivity<NewBillPresenter>(), NewBillContract.View {

    override fun getContentViewId(): Int = R.layout.activity_bill_list

    private lateinit var mCommonNavigator: CommonNavigator
    /**
     * Holds the wallet type from the launch intent. It is copied into every tab's arguments, so
     * all tabs show the same wallet.
     */
    private var mTye: Int = 0
    /**
     * Fragments are appended as the pager creates them, so this lists only the tabs built so far.
     */
    private val mFragments = mutableListOf<NewBillChildFragment>()
    /**
     * Tab titles used by both the indicator adapter and the pager adapter; must be set before
     * either is built.
     */
    private lateinit var CHANNELS: Array<String>

    override fun renderSxBillList(msg: List<BeanSxBill>) {
    }

    override fun renderBillFail(msg: String) {
    }

    /**
     * A delete removes billId from every tab's list.
     */
    override fun renderSxBillDel(billId: String) {
        mFragments.forEach {
            // A tab the pager has not created yet is not in mFragments and gets no call.
            it.renderSxBillDel(billId)
        }
    }

    override fun initUI() {
        // If no extra is present, the wallet type falls back to 0.
        mTye = (intent?.getExtraData() ?: 0) as Int
        CHANNELS = resources.getStringArray(R.array.red_bill_tag)
        findViewById<CusActionBar>(R.id.cusActionBar).setMoreVisibility(false)
        initMagicIndicator()
        initPager()
    }

    private fun initPager() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {

            override fun getTabItem(position: Int): Fragment {
                val fragment = NewBillChildFragment()
                val bundle = Bundle()
                // The tab index becomes the child's type; for example, the third title gets
                // extraType 2.
                bundle.putInt("extraType", position)
                // Each child receives the same wallet type, whichever tab it belongs to.
                bundle.putInt("extraData", mTye)
                fragment.arguments = bundle
                mFragments.add(fragment)
                return fragment
            }
        }
    }

    override fun initEventAndData() {
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.adjustMode = true
        val baseFragmentPagerAdapter = BaseFragmentPagerAdapter(CHANNELS)
        // Tapping a title selects the matching page; the bind call below feeds page scrolls back
        // to the indicator.
        baseFragmentPagerAdapter.setTitleClickListener { index ->
            findViewById<ViewPager>(R.id.viewPager).currentItem = index
        }
        mCommonNavigator.adapter = baseFragmentPagerAdapter
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = mCommonNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewPager))
    }

    private fun showClearAllDialog() {
        if (mClearAllDialog == null) {
            mClearAllDialog = NiceDialog.init().setLayoutId(R.layout.dialog_clear_all_bill)
        }
        mClearAllDialog?.setExtConvertListener { holder, dialog ->
            holder.setLayoutParentRadius(R.id.qmui_ll, 16)
            holder.setOnClickListener(R.id.tvClearAll, View.OnClickListener {
                dialog.dismiss()
            })
            holder.setOnClickListener(R.id.tvCancel, View.OnClickListener { dialog.dismiss() })
        }
            ?.setShowBottom(true)?.show(mActivity)
    }

    private var mClearAllDialog: NiceDialog? = null

    override fun onDestroy() {
        // The dialog is dismissed and its reference dropped, so the dialog does not outlive the
        // destroyed activity.
        super.onDestroy()
        if (null != mClearAllDialog) {
            mClearAllDialog!!.dismiss()
            mClearAllDialog = null
        }
    }
}
