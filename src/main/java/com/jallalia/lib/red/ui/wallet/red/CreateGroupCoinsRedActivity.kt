/*
 * Hosts three tabbed pages for creating a group coin red packet: random, fixed and "专属红包". The
 * tabs are a MagicIndicator strip bound to a ViewPager. On init it asks WalletInfoUtilsV2 for the
 * group red packet config and ignores the callback's values. It reads the group id and a number
 * from the intent. Every tab fragment gets its own copy of the intent extras. The soft keyboard is
 * hidden on pause and on destroy.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.Utils
import org.jetbrains.anko.startActivity

class CreateGroupCoinsRedActivity : BaseActivity(){

    /**
     * Set in initUI from the intent's id extra.
     */
    private var groupId: Long? = null
    /**
     * Falls back to 0 when the value extra is missing or is not an Int.
     */
    private var number: Int = 0

    /**
     * The callback discards all three results, so nothing in this activity depends on the query's
     * outcome.
     */
    override fun initEventAndData() {
        //查询群红包的配置信息
        WalletInfoUtilsV2.getInstance().queryGroupChatRedConfig { _, _, _ -> }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_group_coins_red
    }

    override fun initUI() {
        groupId = intent.getExtraId() as Long
        number = intent.getExtraValue() as? Int ?: 0
        // The action bar's more button opens the detail screen with extraData set to 1.
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener {
            startActivity<NewWalletRedDetailActivity>("extraData" to 1)
        }
        initMagicIndicator()
        initPager()
    }

    /**
     * Built when the activity is constructed, from the application context. Index order must match
     * the fragment positions in initPager (0 random, 1 fixed, 2 exclusive). Its size also sets the
     * navigator's tab count.
     */
    private val titles = arrayOf(Utils.getContext().getString(R.string.red_random_red)
            , Utils.getContext().getString(R.string.red_fix_red)
            , "专属红包"
    )

    private fun initPager(){
        findViewById<ViewPager>(R.id.viewPager).adapter = object : TabFragmentPagerAdapter(supportFragmentManager, titles) {
            override fun getTabItem(position: Int): Fragment {

                // Any position past 2 also gets the exclusive fragment rather than failing.
                val fragment = when (position) {
                    0-> GroupCoinsRedFragment()
                    1-> GroupCoinsRedFixedFragment()
                    2-> GroupCoinsRedExclusiveFragment()
                    else -> GroupCoinsRedExclusiveFragment()
                }
                // A fresh Bundle per fragment holds all the intent extras, so each tab receives
                // the same group id and value without sharing one arguments object.
                val bundle = Bundle()
                bundle.putAll(intent.extras)
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    private lateinit var mCommonNavigator: CommonNavigator

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            // Titles are 15sp, white when idle and red when selected.
            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val commonPagerTitleView = SimplePagerTitleView(context)
                commonPagerTitleView.textSize = 15f
                commonPagerTitleView.text = titles[i]

                commonPagerTitleView.normalColor = ContextCompat.getColor(mActivity, R.color.white)
                commonPagerTitleView.selectedColor = ContextCompat.getColor(mActivity, R.color.red_fb5858)
                // Tapping a title switches the pager to that index; the binding below then moves
                // the indicator.
                commonPagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.viewPager).currentItem = i
                }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is 32dp tall and inset by 2dp on both axes, so it forms a rounded
                // yellow block behind the selected title rather than a thin underline.
                val height = DensityUtil.dp2px(context, 32f)
                val offset = DensityUtil.dp2px(context, 2f)
                indicator.lineHeight = height
                indicator.roundRadius = 36f
                indicator.xOffset = offset
                indicator.yOffset = offset
                indicator.setColors(ContextCompat.getColor(context, com.jallalia.lib.R.color.yellow_ffeec2))
                return indicator
            }
        }
        // The navigator is attached first, so the bind call links the pager's scrolling to this
        // navigator.
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = mCommonNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewPager))
    }


    override fun onPause() {
        // The keyboard is hidden through the action bar view before the pause completes, so it
        // doesn't stay open over the next screen.
        KeyBoardUtils.hideSoftInput(findViewById<CusActionBar>(R.id.cusActionBar))
        super.onPause()
    }
    override fun onDestroy() {
        KeyBoardUtils.hideSoftInput(findViewById<CusActionBar>(R.id.cusActionBar))
        super.onDestroy()
    }

}
