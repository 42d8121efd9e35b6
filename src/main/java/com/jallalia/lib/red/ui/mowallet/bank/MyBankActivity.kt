/*
 * Hosts the bank navigation graph and chooses its start screen from the intent's type extra: 2
 * opens the bank list, and 3 opens the bind or unbind screen in its add flow. It also records the
 * raw position of each touch and lets child fragments set the action bar title and background.
 */
package com.jallalia.lib.red.ui.mowallet.bank

import android.graphics.Point
import android.view.MotionEvent
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.red.R
import kotlinx.android.synthetic.main.activity_my_bank.*
import kotlin.LazyThreadSafetyMode

/**
 * 银行卡主 Activity
 */
class MyBankActivity : BaseActivity() {
    private lateinit var mNavGraph: NavGraph
    /**
     * Looked up on first use without locking, so it must only be used from the main thread.
     */
    private val mNavController: NavController by lazy(
        LazyThreadSafetyMode.NONE
    ) {
        (supportFragmentManager.findFragmentById(
            R.id.bank_nav_host_fragment
        ) as NavHostFragment).navController
    }

    val point = Point()
    private var mType = 2

    override fun getContentViewId(): Int {
        return R.layout.activity_my_bank
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        super.initUI()

        // A missing or non-Int extra becomes 0, which matches neither branch, so no graph is set.
        mType = intent?.getExtraType() as? Int ?: 0
        mNavGraph = mNavController.navInflater.inflate(R.navigation.wallet_bank_nav)
        when(mType) {
            2 -> {
                mNavGraph.setStartDestination(R.id.bankListFragment)
                mNavController.graph = mNavGraph;
            }
            3 -> {
                mNavGraph.setStartDestination(R.id.bindOrUnbindBankFragment)
                // Passes bankId 0 and type 0, so the screen runs its add-card password check.
                mNavController.setGraph(mNavGraph, BindOrUnbindBankFragmentArgs(0L, 0).toBundle());
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            point.x = ev.rawX.toInt()
            point.y = ev.rawY.toInt()
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setTitle(title: String, color: Int) {
        cusActionBar.setTitleText(title)
        cusActionBar.setBackgroundResource(color)
    }
}
