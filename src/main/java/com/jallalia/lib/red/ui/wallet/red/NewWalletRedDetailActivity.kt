/*
 * Shows the user's red-packet records as two tabs, received and sent, each a
 * NewWalletRedListFragment inside a ViewPager bound to a magic indicator. initUI reads the type
 * extra, builds the navigator and then the pager. The pager adapter hands each fragment its tab
 * position and that type as arguments. Totals and counts for both tabs are kept in fields that
 * setRedCount updates. setTotalData renders the selected tab's pair into btv_total whenever a page
 * is selected or new counts arrive.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallalia.lib.R as LibR
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.titles.SimplePagerTitleView
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSXStatistics
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.Utils
import kotlinx.android.synthetic.main.activity_wallet_red_detail.*

@RequiresPresenter(NewBillPresenter::class)
class NewWalletRedDetailActivity : BaseMVPActivity<NewBillPresenter>(), NewBillContract.View {

    // The strings are resolved once, at construction, through the context from Utils. Their order
    // fixes the tab indexes: 0 is received and 1 is sent, which matches the mPosition test in
    // setTotalData.
    private val CHANNELS = arrayOf(
        Utils.getContext().getString(R.string.red_my_receive_red), Utils.getContext().getString(
            R.string.red_send_red
        )
    )
    // A fragment is appended each time getTabItem builds one.
    private val mFragments: MutableList<NewWalletRedListFragment> = ArrayList()
    // The type extra from the intent, forwarded unchanged to every list fragment as extraType.
    private var mType: Int = 0
    // The selected tab index. It is set only in onPageSelected, so it stays 0 until a page change
    // is reported.
    private var mPosition: Int = 0
    // Totals are Long values formatted by RedUtils.getRealAmountByTwo, while counts are strings
    // inserted into the count format resources.
    private var mIncomeTotal: Long = 0
    private var mIncomeCount: String = "0"
    private var mSendTotal: Long = 0
    private var mSendCount: String = "0"

    private lateinit var mCommonNavigator: CommonNavigator

    override fun getContentViewId(): Int = R.layout.activity_wallet_red_detail

    override fun initUI() {
        // Falls back to 0 when the extra is missing or is not an Int.
        mType = intent?.getExtraData() as? Int ?: 0
        cusActionBar.setMoreVisibility(false)
        initMagicIndicator()
        initPager()
    }

    override fun initEventAndData() {
        ImageLoader.loadAvatar(UserInfoUtils.instance.userInfo?.userIcon,iv_head)
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.isAdjustMode = true
        mCommonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return CHANNELS.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                simplePagerTitleView.text = CHANNELS[index]
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, LibR.color.theme_text_color)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, LibR.color.red_fb5858)
                // Tapping a title moves the pager, which in turn reaches onPageSelected and
                // redraws the totals.
                simplePagerTitleView.setOnClickListener { viewPager.currentItem = index }

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                val height = DensityUtil.dp2px(context, 32f)
                val y = DensityUtil.dp2px(context, 2f)
                indicator.lineHeight = height
                indicator.roundRadius = 36f
                indicator.xOffset = y
                indicator.yOffset = y
                indicator.setColors(ContextCompat.getColor(context, LibR.color.white))
                return indicator
            }
        }
        magicIndicator.navigator = mCommonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    private fun initPager() {
        viewPager.adapter = object : TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {
            override fun getTabItem(position: Int): Fragment {
                val fragment = NewWalletRedListFragment()
                val bundle = Bundle()
                // extraId carries the tab position (0 received, 1 sent) and extraType carries
                // mType.
                bundle.putInt("extraId", position)
                bundle.putInt("extraType", mType)
                fragment.arguments = bundle

                mFragments.add(fragment)
                return fragment
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                mPosition = position
                setTotalData()
            }
        })
    }

    // reset clears the previous segments first, so switching tabs does not stack the texts. Four
    // segments are then added at sizes 17, 24, 40 and 15: the nickname with a label, the currency
    // sign, the amount and the count line. Only the amount segment passes the extra trailing
    // argument 1.
    private fun setTotalData() {
        if (mPosition == 0) {
            btv_total.reset()
            btv_total.setAutoBabushaText(
                UserInfoUtils.instance.userInfo?.nickname + " " + getString(R.string.red_total_receive),
                17,
                R.color.yellow_ffeec2
            )
            btv_total.setAutoBabushaText("¥ ", 24, R.color.yellow_ffeec2)
            btv_total.setAutoBabushaText(
                RedUtils.getRealAmountByTwo(mIncomeTotal), 40, R.color.yellow_ffeec2, 1
            )
            btv_total.setAutoBabushaText(
                getString(R.string.red_total_receive_count, mIncomeCount),
                15,
                R.color.yellow_ffeec2
            )
            btv_total.display()
        } else {
            btv_total.reset()
            btv_total.setAutoBabushaText(
                UserInfoUtils.instance.userInfo?.nickname + " " + getString(R.string.red_total_send),
                17,
                R.color.yellow_ffeec2
            )
            btv_total.setAutoBabushaText("¥ ", 24, R.color.yellow_ffeec2)
            btv_total.setAutoBabushaText(
                RedUtils.getRealAmountByTwo(mSendTotal), 40, R.color.yellow_ffeec2, 1
            )
            btv_total.setAutoBabushaText(
                getString(R.string.red_total_send_count, mSendCount),
                15,
                R.color.yellow_ffeec2
            )
            btv_total.display()
        }
    }

    override fun renderRedStatistics(data: BeanSXStatistics) {

    }

    // Type 0 updates the received pair and any other value updates the sent pair. The redraw
    // always shows the tab at mPosition, so data for the hidden tab is stored silently and appears
    // once that tab is selected.
    fun setRedCount(type: Int, total: Long, count: String) {
        if (type == 0) {
            mIncomeTotal = total
            mIncomeCount = count
        } else {
            mSendTotal = total
            mSendCount = count
        }
        setTotalData()
    }
}
