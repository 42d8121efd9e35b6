/*
 * Hosts the group list inside a view pager with a tab indicator on top. initUI builds the
 * indicator and then the pager, and both take their titles and page count from CHANNELS. The
 * action bar button opens group search.
 */
package com.jallalia.module.contacts.ui.group

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.module.contacts.R
import kotlinx.android.synthetic.main.activity_group.*
import org.jetbrains.anko.startActivity

class GroupActivity : BaseActivity() {

    /**
     * Holds one empty title, so the pager has exactly one page and its tab shows no text.
     */
    private val CHANNELS = arrayOf("")
    private lateinit var mCommonNavigator: CommonNavigator

    override fun getContentViewId(): Int = R.layout.activity_group

    override fun initUI() {
        initMagicIndicator()
        initPager()
    }

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            startActivity<GroupSearchActivity>()
        }
    }

    override fun initEventAndData() {

    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    private fun initPager() {
        viewPager.setOffscreenPageLimit(2)
        val channels = CHANNELS
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Every call creates a new GroupFragment without arguments, so its extraType falls
            // back to 0.
            override fun getItem(position: Int): Fragment = GroupFragment()

            override fun getCount(): Int = channels.size

            override fun getPageTitle(position: Int): CharSequence = channels[position]
        }
    }

    //初始化顶部导航栏
    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.adjustMode = true
        // The tab titles come from the same CHANNELS array as the pager, so the tabs and the pages
        // line up one to one.
        val navigatorAdapter = BaseFragmentPagerAdapter(CHANNELS)
        // Tapping a tab switches the pager to the page at that position.
        navigatorAdapter.setTitleClickListener { position ->
            viewPager.currentItem = position
        }
        mCommonNavigator.adapter = navigatorAdapter
        magicIndicator.navigator = mCommonNavigator
        // Binds the indicator to the pager after both have their adapters set.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

}
