/*
 * Shows the user's red packet history in two swipeable tabs, received and sent, each a
 * WalletRedListFragment created with its tab index. A header above the tabs shows the total amount
 * and count for whichever tab is selected. setRedCount stores the figures for each type, and
 * setTotalData redraws the header from those stored values. The action bar's more button opens a
 * dialog whose clear option asks the presenter to delete all records; renderRedRecordDeleted then
 * empties every fragment created so far.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.jallalia.lib.adapter.BaseFragmentPagerAdapter
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.presenter.WalletRedContract
import com.jallalia.lib.red.presenter.WalletRedPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.utlis.Utils

@RequiresPresenter(WalletRedPresenter::class)
class WalletRedDetailActivity : BaseMVPActivity<WalletRedPresenter>(), WalletRedContract.View {

    private var mClearAllDialog: NiceDialog? = null
    /**
     * Selected tab index, read by setTotalData: 0 shows received figures and any other value shows
     * sent figures.
     */
    private var mPosition = 0

    private lateinit var mCommonNavigator: CommonNavigator

    /**
     * Title order fixes the indices used everywhere else: position 0 is received and 1 is sent,
     * matching the extraType passed to fragments and the type in setRedCount.
     */
    private val CHANNELS =
        arrayOf(Utils.getContext().getString(R.string.red_my_receive_red), Utils.getContext().getString(R.string.red_send_red))

    override fun getContentViewId(): Int = R.layout.activity_wallet_red_detail


    override fun initUI() {
        // The more button is the only entry point to the clear-history dialog.
        findViewById<CusActionBar>(R.id.cusActionBar).more.setOnClickListener { showClearAllDialog() }
        initMagicIndicator()
        initPager()
    }

    override fun initEventAndData() {
        // userIcon is read through a safe call, so a missing user info passes null to the loader.
        ImageLoader.loadAvatar(UserInfoUtils.getInstance().userInfo?.userIcon, findViewById<ImageView>(R.id.iv_head))
        setTotalData()
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator.adjustMode = true
        val adapter = BaseFragmentPagerAdapter(CHANNELS)
        // Title clicks move the pager, while the bind call below keeps the indicator in step with
        // swipes.
        adapter.setTitleClickListener { position -> findViewById<ViewPager>(R.id.viewPager).currentItem = position }
        mCommonNavigator.adapter = adapter
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = mCommonNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator), findViewById<ViewPager>(R.id.viewPager))

    }


    private fun initPager() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : TabFragmentPagerAdapter(supportFragmentManager, CHANNELS) {
            override fun getTabItem(position: Int): Fragment {
                val fragment = WalletRedListFragment()
                val bundle = Bundle()
                // The fragment receives its tab index, so extraType 0 lists received packets and 1
                // lists sent ones, following CHANNELS.
                bundle.putInt("extraType", position)
                fragment.arguments = bundle
                // Each fragment the adapter creates is recorded here so a clear-all can reach it.
                // Tabs the adapter has not yet requested are not in the list.
                mFragments.add(fragment)
                return fragment
            }
        }

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Switching tabs redraws the header from the figures already stored for that tab, with
            // no new request.
            override fun onPageSelected(position: Int) {
                mPosition = position
                setTotalData()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    /**
     * Declared below initPager, but property initialisers run during construction, so the list
     * exists before any fragment is added.
     */
    private val mFragments = mutableListOf<WalletRedListFragment>()
    /**
     * Totals are raw integers formatted by RedUtils.getRealAmountByTwo, while counts are strings
     * inserted into the count format strings. Until setRedCount runs, the header shows these zero
     * defaults.
     */
    private var mIncomeTotal = 0
    private var mIncomeCount = "0"

    private var mSendTotal = 0
    private var mSendCount = "0"


    /**
     * The header is rebuilt from scratch each time: reset, then four pieces appended at sizes 12,
     * 16, 24 and 12 with the amount given the extra argument, then display.
     */
    private fun setTotalData() {
        if (mPosition == 0) {
            findViewById<BabushkaText>(R.id.btv_total).reset()
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText("${UserInfoUtils.getInstance().userInfo?.nickname} ${getString(R.string.red_total_receive)}", 12, R.color.yellow_ffefa8)
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText("¥ ", 16, R.color.yellow_ffefa8)
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText(RedUtils.getRealAmountByTwo(mIncomeTotal), 24, R.color.yellow_ffefa8,1)
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText(getString(R.string.red_total_receive_count, mIncomeCount), 12, R.color.yellow_ffefa8)
            findViewById<BabushkaText>(R.id.btv_total).display()
        } else {
            findViewById<BabushkaText>(R.id.btv_total).reset()
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText("${UserInfoUtils.getInstance().userInfo?.nickname} ${getString(R.string.red_total_send)}", 12, R.color.yellow_ffefa8)
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText("¥ ", 16, R.color.yellow_ffefa8)
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText(RedUtils.getRealAmountByTwo(mSendTotal), 24, R.color.yellow_ffefa8,1)
            findViewById<BabushkaText>(R.id.btv_total).setAutoBabushaText(getString(R.string.red_total_send_count, mSendCount), 12, R.color.yellow_ffefa8)
            findViewById<BabushkaText>(R.id.btv_total).display()
        }
    }


    /**
     * Example: with the received tab selected, setRedCount(1, total, count) updates only the sent
     * figures. The redraw still shows received values, and the new sent values appear once tab 1
     * is selected.
     */
    fun setRedCount(type: Int, total: Int, count: String) {
        if (type == 0) {
            mIncomeTotal = total
            mIncomeCount = count
        } else {
            mSendTotal = total
            mSendCount = count
        }
        setTotalData()
    }


    private fun showClearAllDialog() {
        show(CenterListDialog(true).setTitle(getString(R.string.red_history_red_bill)).setContent(Pair(getString(R.string.red_bill_clear_record), 0))
                .setItemListener {
                    when (it) {
                        // The tapped item is matched by its displayed text against the same
                        // resource string, so any other item does nothing.
                        getString(R.string.red_bill_clear_record) -> {
                            presenter.delRedRecord(allDel = true)
                        }
                        else -> {
                        }
                    }
                }, mActivity)
    }


    /**
     * Only a whole-history deletion clears the lists, and it clears every recorded fragment. A
     * single-record deletion with allDel false changes nothing here.
     */
    override fun renderRedRecordDeleted(redId: Long?, allDel: Boolean) {
           if (allDel) {
               mFragments.forEach {
                   it.clearAllData()
               }
           }
    }




    override fun onDestroy() {
        super.onDestroy()
        mClearAllDialog?.dismiss()
        mClearAllDialog = null
    }
}
