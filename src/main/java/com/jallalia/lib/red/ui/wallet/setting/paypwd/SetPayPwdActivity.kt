/*
 * Shows the pay-password setup screen by loading a navigation graph into its host fragment. It
 * chooses the first screen from whether a pay password is already set and from the "retrieve"
 * intent extra, then passes the resulting type to that screen as an argument. The graph has to be
 * inflated and given its start destination before it is set on the controller.
 */
package com.jallalia.lib.red.ui.wallet.setting.paypwd

import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.WalletInfoUtilsV2

import kotlin.LazyThreadSafetyMode

class SetPayPwdActivity : BaseActivity() {

    /**
     * The cast expects the layout to contain a NavHostFragment with id set_pwd_nav_host_fragment.
     */
    private val mNavController: NavController by lazy(LazyThreadSafetyMode.NONE) {
        (supportFragmentManager.findFragmentById(R.id.set_pwd_nav_host_fragment) as NavHostFragment).navController
    }

    private val retrieve by lazy {
        // A missing intent or missing extra both give false.
        intent?.getBooleanExtra("retrieve", false) ?: false
    }

    private lateinit var mNavGraph: NavGraph

    override fun getContentViewId(): Int {
        return R.layout.activity_set_pay_pwd
    }

    override fun initUI() {
        super.initUI()

        // The graph is inflated by hand so its start destination can be changed before setGraph is
        // called.
        mNavGraph = mNavController.navInflater.inflate(R.navigation.set_pwd_nav)
        val hasWalletPwd = WalletInfoUtilsV2.getInstance().hasSetPayPwd()
        // 0: no pay password yet, 1: pay password already set, 3: retrieving the pay password
        val type = if (hasWalletPwd) {
            // The retrieve flag only counts once a password exists; with no password the type is 0
            // whatever the flag says.
            if (retrieve) {
                3
            } else {
                1
            }
        } else {
            0
        }
        // Types 0 and 3 both start at the verify screen and differ only in the argument. For
        // example, a password that is set plus retrieve=true gives type 3, so the verify screen
        // opens with 3.
        when (type) {
            0 -> {
                mNavGraph.setStartDestination(R.id.payPwdVerifyFragment)
                mNavController.setGraph(mNavGraph, PayPwdVerifyFragmentArgs(type).toBundle())
            }
            1 -> {
                mNavGraph.setStartDestination(R.id.payPwdFragment)
                mNavController.setGraph(mNavGraph, PayPwdFragmentArgs(type).toBundle())
            }
            3 -> {
                mNavGraph.setStartDestination(R.id.payPwdVerifyFragment)
                mNavController.setGraph(mNavGraph, PayPwdVerifyFragmentArgs(type).toBundle())
            }
        }
    }


    override fun initEventAndData() {

    }
}
