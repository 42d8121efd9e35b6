/*
 * Shows the photos of one album, either as a single fragment or as two swipeable tabs, with the
 * layout chosen from the launch extras. The go helper packs four values into the Intent, and the
 * lazy fields cast them back on first use. getContentViewId reads mHasPublicAlbum, and initUI
 * branches on it to build either the pager with its tab indicator or the collapsing header over
 * one fragment. Both paths create AllPhotoFragment or PublicAlbumFragment, and these share the
 * activity-scoped AllPhotoModel.
 */
package com.jallalia.encryptalbum.ui.circle

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.StringUtils
import com.jallalia.encryptalbum.R
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.magicIndicator.MagicIndicator
import com.jallalia.lib.framework.widget.magicIndicator.ScaleTransitionPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.ViewPagerHelper
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.CommonNavigator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerIndicator
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.abs.IPagerTitleView
import com.jallalia.lib.framework.widget.magicIndicator.buildins.commonnavigator.indicators.LinePagerIndicator
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.lib.widget.TabFragmentPagerAdapter
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.extend.color
import com.jallalia.utlis.extend.dpx
import org.jetbrains.anko.startActivity

/**
 * 所有照片
 */
class AllPhotoActivity : BaseActivity() {
    private val mViewModel by viewModels<AllPhotoModel>()
    /**
     * Each lazy field casts its extra to a non-null type, so a missing or differently typed extra
     * makes the first access throw.
     */
    private val mAlbumId by lazy { intent.getExtraId() as Long }
    private val mAllPhotoCount by lazy { intent.getExtraValue() as Int }
    private val mHasPublicAlbum by lazy { intent.getExtraStatus() as Boolean }
    private val mPublicAlbumCount by lazy { intent.getExtraData() as Int }
    private var mViewPager: ViewPager? = null
    private var mCommonNavigator: CommonNavigator? = null

    /**
     * The layout is chosen here, so mHasPublicAlbum is read before initUI, and the two layouts
     * must hold the ids each branch of initUI looks up.
     */
    override fun getContentViewId() =
        if (mHasPublicAlbum) R.layout.activity_all_photo_with_public_album else R.layout.activity_all_photo

    override fun initUI() {
        super.initUI()
        // With a public album, both lists appear as tabs; otherwise one fragment is picked by
        // mPublicAlbumCount, so a nonzero count shows PublicAlbumFragment and zero shows
        // AllPhotoFragment.
        if(mHasPublicAlbum){
            initPager()
            initMagicIndicator()
        }else{
            initActionBar()
            // Fades the subtitle in step with the alpha value the collapsing layout reports.
            findViewById<CusAppActionLayout>(R.id.caal).setAlphaListener {
                findViewById<CusAppActionLayout>(R.id.caal).subtitle.alpha = it
            }
            initHeader()
            val fragment: BaseFragment = if (mPublicAlbumCount != 0) {
                PublicAlbumFragment.newInstance(mAlbumId)
            } else {
                AllPhotoFragment.newInstance()
            }
            FragmentUtils.add(supportFragmentManager, fragment, R.id.fl_container)
        }
    }

    private fun initPager() {
        mViewPager = findViewById(R.id.viewPager)
        mViewPager?.apply {
            // A limit of 2 is at least the tab count from getTabs, so both pages stay attached
            // while swiping.
            offscreenPageLimit = 2
            adapter = object : TabFragmentPagerAdapter(supportFragmentManager, getTabs()) {
                override fun getTabItem(position: Int): Fragment {
                    // The positions must match getTabs: index 0 is all photos and index 1 is
                    // public photos.
                    return if (position == 0) {
                        AllPhotoFragment.newInstance()
                    } else {
                        PublicAlbumFragment.newInstance(mAlbumId)
                    }

                }
                // This override is empty, so the base adapter's destroyItem step is not run for
                // pages.
                override fun destroyItem(container: View, position: Int, `object`: Any) {}
            }
        }
    }

    private fun initMagicIndicator() {
        mCommonNavigator = CommonNavigator(mActivity)
        mCommonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // getTabs builds a new two-entry array on every call, so the count is always 2.
                return getTabs().size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ScaleTransitionPagerTitleView(context)
                titleView.text = getTabs().get(index)
                titleView.textSize = 20f
                titleView.gravity = Gravity.TOP
                // Normal and selected colors and typefaces are the same, so a selected title is
                // told apart only by the scale transition of ScaleTransitionPagerTitleView.
                titleView.normalColor = color(R.color.black_0c101b)
                titleView.selectedColor = color(R.color.black_0c101b)
                titleView.normalTypeface = Typeface.BOLD
                titleView.selectTypeface = Typeface.BOLD
                titleView.setOnClickListener {
                    mViewPager?.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY uses lineWidth as the fixed width, giving a 6dp by 6dp bar with 6dp
                // corner radius under the current tab.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = 6f.dpx()
                indicator.lineWidth = 6f.dpx()
                indicator.roundRadius = 6f.dpx()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.colors = color(R.color.green_00d394)
                return indicator
            }
        }
        // The navigator is attached before binding, so page scroll and selection events from
        // mViewPager drive the indicator and its titles.
        findViewById<MagicIndicator>(R.id.magicIndicator).navigator = mCommonNavigator
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magicIndicator),mViewPager)
    }

    private fun initActionBar() {
        with(findViewById<CusActionBar>(R.id.hideActionBar).layoutParams as ConstraintLayout.LayoutParams) {
            // A top margin equal to the status bar height pushes the collapsed action bar below
            // the status bar.
            setMargins(0, DensityUtil.getStatusBarHeight(mActivity), 0, 0)
        }
        findViewById<CusAppActionLayout>(R.id.caal).back.apply {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            setOnClickListener {
                finish()
            }
        }
    }

    private fun initHeader() {
        // The title and count follow the same rule as the fragment choice in initUI: for example,
        // publicAlbumCount 5 gives the public-photo title and a subtitle built from "5", while 0
        // gives the album title with mAllPhotoCount.
        val title = if (mPublicAlbumCount != 0) R.string.encrypt_album_public_photo
        else R.string.app_moments_photo_album
        findViewById<CusAppActionLayout>(R.id.caal).setTitleText(StringUtils.getString(title))
        findViewById<CusAppActionLayout>(R.id.caal).subtitle.visible()
        findViewById<CusAppActionLayout>(R.id.caal).subtitle.text = StringUtils.getString(
            R.string.album_totle_count,
            if (mPublicAlbumCount != 0) {
                mPublicAlbumCount
            } else {
                mAllPhotoCount
            }.toString()
        )
    }

    private fun getTabs(): Array<String> {
        return Array(2) {
            if (it == 0) StringUtils.getString(R.string.encrypt_album_all_photo) else
                StringUtils.getString(R.string.encrypt_album_public_photo)
        }
    }

    override fun initEventAndData() {
    }

    companion object {
        /**
         * publicAlbumCount defaults to 0, so a caller without a public album that omits it gets
         * AllPhotoFragment in the single-fragment layout.
         */
        fun go(
            context: AppCompatActivity,
            albumId: Long,
            allPhotoCount: Int,
            hasPublicAlbum: Boolean,
            publicAlbumCount: Int = 0
        ) {
            context.startActivity<AllPhotoActivity>(
                "extraId" to albumId,
                "extraValue" to allPhotoCount,
                "extraStatus" to hasPublicAlbum,
                "extraData" to publicAlbumCount,
            )
        }
    }

}
