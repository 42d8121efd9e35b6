/*
 * Hosts the bill tabs. The titles come from a string array, read again on every access of
 * channels, and feed both the indicator navigator and the pager adapter; ViewPagerHelper binds the
 * two. Each page is a BillChildFragment whose extraType is its tab position, and each child the
 * adapter creates is kept in mFragments. When the presenter reports that all bills were deleted,
 * each kept child clears its data.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBillV2
import com.jallalia.lib.red.presenter.BillContract
import com.jallalia.lib.red.presenter.BillPresenter
import com.jallalia.lib.widget.TabFragmentPagerAdapter

/**
 * 账单列表
 */
@RequiresPresenter(BillPresenter::class)
class BillListActivity : BaseMVPActivity<BillPresenter>(), BillContract.View {

    /**
     * An entry is added whenever the adapter creates a page and is never removed here.
     */
    private val mFragments = mutableListOf<BillChildFragment>()

    override fun getContentViewId(): Int = R.layout.activity_bill_list

    override fun initUI() {
        initMagicIndicator()
        initPager()
    }

    private fun initPager() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : TabFragmentPagerAdapter(
            supportFragmentManager, channels
        ) {
            override fun getTabItem(position: Int): Fragment {
                // The tab position becomes extraType, so the first tab gets 0.
                return BillChildFragment().apply {
                    arguments = Bundle().also {
                        it.putInt("extraType", position)
                    }

                    mFragments.add(this)
                }
            }
        }
    }

    /**
     * Clicking a title moves the pager, and the binding below makes the indicator follow swipes.
     */
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.isAdjustMode = true
        val adapter = BaseFragmentPagerAdapter(channels)
        adapter.setTitleClickListener {
            findViewById<ViewPager>(R.id.viewPager).currentItem = it
        }
        commonNavigator.adapter = adapter
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(R.id.magicIndicator),
            findViewById<ViewPager>(R.id.viewPager)
        )
    }

    //tag标题
    private val channels: Array<String>
        get() = StringUtils.getStringArray(R.array.red_bill_tag)

    override fun initEventAndData() {

    }

    override fun renderBillFail(s: String?) {
        super.renderBillFail(s)
    }

    override fun renderBillList(list: List<BeanBillV2>?) {
        super.renderBillList(list)
    }

    /**
     * Only a full deletion acts here; billId is not used.
     */
    override fun renderBillDel(billId: Long?, allDel: Boolean) {
        if (allDel) {
            mFragments.forEach {
                it.clearAllData()
            }
        }
    }
}
