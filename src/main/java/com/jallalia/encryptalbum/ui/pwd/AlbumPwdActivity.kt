/*
 * Hosts a numeric album-password fragment and acts as both its listener and the MVP view. Each
 * outcome is routed by the operation type read from the launch intent: set, change, enter or
 * close. initTitleBar reads the type, a from-main flag and a stored failure state from every
 * intent. onStart then consumes that state once, either showing the too-many-errors dialog or
 * starting SMS verification. A RESULT_OK from AlbumVerifyActivity disables the password and starts
 * this activity again in set mode, and onNewIntent re-reads the intent and re-initialises the
 * existing fragment. Exits go through killMe, which may open the album or the main screen before
 * finishing.
 */
package com.jallalia.encryptalbum.ui.pwd

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.impl.PwdChangeListener
import com.jallalia.encryptalbum.presenter.AlbumPwdContract
import com.jallalia.encryptalbum.presenter.AlbumPwdPresenter
import com.jallalia.encryptalbum.ui.album.EncryptedAlbumActivity
import com.jallalia.encryptalbum.ui.setting.AlbumSettingActivity
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.blankj.utilcode.util.FragmentUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 相册密码设置
 *
 */
@RequiresPresenter(AlbumPwdPresenter::class)
class AlbumPwdActivity : BaseMVPActivity<AlbumPwdPresenter>(),
    PwdChangeListener, AlbumPwdContract.View {
    companion object {
        /**
         * Request code for AlbumVerifyActivity, matched in onActivityResult.
         */
        const val REQUEST_VERIFY = 1413

        /**
         * Operation types carried in the intent's extra type; curPwdType hands the current one to
         * the listener side.
         */
        const val TYPE_PWD_SET = 0
        const val TYPE_PWD_CHANGE = 1
        const val TYPE_PWD_ENTER = 2
        const val TYPE_PWD_CLOSE = 3

        // 相册密码（是否失效）state
        const val STATE_PWD_ERROR_TOO_MUCH = 20
        // 验证（去验证）失败
        const val STATE_PWD_ERROR_VERIFY = 30
    }

    /** 当前页面操作类型 */
    private var mCurType = 0

    /**
     * 是否从主页进入
     */
    private var mFromMain = false

    private var mIsGesturePwd = false
    /**相册密码是否校验失败过*/
    private var mShouldVerifySMSCodeState: Int = 0
    /**是否已校验成功*/
    private var mHasVerified = false
    /**当前 intent 的状态是否尚未在 onStart 中处理*/
    private var mVerifyStatePending = false

    override fun getContentViewId() = R.layout.activity_album_pwd

    private lateinit var mNumberScreenPwdFragment: AlbumNumPwdFragment

    override fun initUI() {
        super.initUI()
        initTitleBar(intent)
    }

    private fun initTitleBar(intent: Intent?) {
        // A missing intent or a non-Int extra yields TYPE_PWD_ENTER, so a bare launch means
        // entering the password.
        mCurType = intent?.getExtraType() as? Int ?: TYPE_PWD_ENTER
        mFromMain = intent?.getExtraData() as? Boolean ?: false
        LogUtil.d("$mCurType ========== ${ScreenPwdUtils.getAlbumPwdState()}")
        if (mCurType == TYPE_PWD_ENTER && (ScreenPwdUtils.getAlbumPwdState() == 10
                        || ScreenPwdUtils.getAlbumPwdState() == 0)
        //已被清楚时直接返回
        )
            finish()
        // Reset for every intent so a failure state from an earlier intent cannot carry over; only
        // TYPE_PWD_ENTER reads a new value below.
        mShouldVerifySMSCodeState = 0
        mHasVerified = false
        // Arms the one-shot check in onStart for this freshly read intent.
        mVerifyStatePending = true
        val titleBar = findViewById<CusActionBar>(R.id.cusActionBar)
        titleBar.visibility = View.VISIBLE
        when (mCurType) {
            TYPE_PWD_SET -> titleBar.setTitleText(getString(R.string.title_set_album_pwd))
            TYPE_PWD_CHANGE -> titleBar.setTitleText(getString(R.string.album_pwd_title_change))
            TYPE_PWD_ENTER -> {
                if (mFromMain)
                    titleBar.setTitleText("")
                else
                    titleBar.visibility = View.INVISIBLE
                // A value of STATE_PWD_ERROR_TOO_MUCH makes onStart show the invalid-password
                // dialog, and STATE_PWD_ERROR_VERIFY goes straight to SMS verification; any other
                // value, or a missing one (0), does nothing.
                mShouldVerifySMSCodeState = intent?.getExtraValue() as? Int ?: 0
            }
            TYPE_PWD_CLOSE -> titleBar.setTitleText(getString(R.string.album_pwd_title_close))
        }
    }

    override fun onStart() {
        super.onStart()
        // This is checked on the first start after each intent is read, so a state read in
        // onNewIntent also takes effect.
        val pending = mVerifyStatePending
        // Cleared before acting, so a later onStart, such as when returning from the verify
        // screen, does not open the dialog or verification a second time.
        mVerifyStatePending = false
        if (pending && mShouldVerifySMSCodeState == STATE_PWD_ERROR_TOO_MUCH){
            // 相册密码尝试次数超限
            setPwdInvalid()
        } else if (pending && mShouldVerifySMSCodeState == STATE_PWD_ERROR_VERIFY){
            // 申请重置相册密码 发送验证码
            forgetPwd()
        }
    }

    override fun initEventAndData() {
        mNumberScreenPwdFragment = AlbumNumPwdFragment()
        // Created once here; onNewIntent reuses this same instance rather than adding another
        // fragment.
        FragmentUtils.add(supportFragmentManager, mNumberScreenPwdFragment, R.id.fl_content, false, false)
    }

    override fun setPwdSuccess() {
        Mloger.d("setPwdSuccess")
        // Only set and change show a toast; every type then leaves through killMe.
        when (mCurType) {
            TYPE_PWD_SET -> ToastUtil.showShort(R.string.album_setting_success)
            TYPE_PWD_CHANGE -> ToastUtil.showShort(R.string.album_change_success)
        }
        killMe()
    }

    override fun curPwdType(): Int = mCurType

    override fun useGesturePwd() {
    }

    override fun useNumberPwd() {
    }

    override fun forgetPwd() {
        LogUtil.d("forgetPwd")
        // Marks the password void (STATE_PWD_ERROR_TOO_MUCH) before the verify screen opens.
        ScreenPwdUtils.setAlbumPwdState(STATE_PWD_ERROR_TOO_MUCH)
        // The verify screen's result comes back in onActivityResult under REQUEST_VERIFY.
        startActivityForResult<AlbumVerifyActivity>(REQUEST_VERIFY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_VERIFY -> {
                when (resultCode) {
                    //验证成功，设置密码
                    Activity.RESULT_OK -> {
                        // 重置密码 成功后重新设置密码
                        EncryptAlbumUtils.setPwdEnable(false)
                        // Opens this screen in set mode so a new password is chosen after the old
                        // one has been disabled.
                        startActivity<AlbumPwdActivity>("extraType" to TYPE_PWD_SET)
                    }
                    //验证失败
                    Activity.RESULT_CANCELED -> {
                        // A cancelled verification only leaves this page when the flow came from
                        // the invalid-password dialog; otherwise the password pad stays open.
                        if (mShouldVerifySMSCodeState == STATE_PWD_ERROR_VERIFY){
                            if (mCurType == TYPE_PWD_ENTER && AppManager.getInstance().findActivity(EncryptedAlbumActivity::class.java) == null
                                    && AppManager.getInstance().findActivity(AlbumSettingActivity::class.java) == null
                                    ){
                                // 没有打开的相册页面时直接退出此activity
                                finish()
                            } else{
                                // 否则退回到首页
                                AroUtils.goMainActivity(2)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil.d("================ ${intent?.getExtraType()}")
        // Re-reads the type and state and re-arms the onStart check, then re-runs the fragment's
        // setup so it reflects the new intent.
        initTitleBar(intent)
        mNumberScreenPwdFragment.initUI()
        mNumberScreenPwdFragment.initViewClick()
        mNumberScreenPwdFragment.initEventAndData()
    }

    override fun setPwdInvalid() {
        // 密码输入错误次数超限
        val dialog = ConfirmDialog()
                .setTitle(getString(R.string.album_pwd_invalid))
                .setConfirm(getString(R.string.txt_next))
                .setConfirmListener {
                    // Switching the state to STATE_PWD_ERROR_VERIFY means a later cancelled
                    // verification exits this page in onActivityResult.
                    mShouldVerifySMSCodeState = STATE_PWD_ERROR_VERIFY
                    forgetPwd()
                    //presenter发送验证码
                    presenter.goVerifySMSCode()
                }.setOutCancel(false)

        dialog.show(mActivity)
    }

    private fun cancelPwd() {
        EncryptAlbumUtils.cancelPwd()
    }

    override fun isPwdVerified(): Boolean = mHasVerified


    /**
     * On failure, only the flag is recorded. On success, the try counter is reset. Enter mode then
     * opens the album if it is not already open and finishes, while close mode removes the
     * password and exits. Set and change do nothing more here.
     */
    override fun setPwdVerified(verified: Boolean) {
        mHasVerified = verified
        if (!verified) {
            return
        }

        EncryptAlbumUtils.setPwdTryCount(0)
        when (mCurType) {
            TYPE_PWD_ENTER -> {
                // Avoids stacking a second album screen when one is already open beneath this
                // page.
                if (AppManager.getInstance().findActivity(EncryptedAlbumActivity::class.java) == null) {
                    startActivity<EncryptedAlbumActivity>()
                }
                finish()
            }
            TYPE_PWD_CLOSE -> {

                LogUtil.d("closeAlbumPwdSuccess")
                cancelPwd()
                killMe()

            }
        }
    }

    override fun onBackPressed() {
        // Back does not simply pop the screen; it takes the same exit routing as a successful
        // save.
        killMe()
    }

    /**
     * In set mode with neither the album nor the settings screen open, it opens the album if a
     * password is now enabled, and otherwise finishes. In enter mode with either of those screens
     * open, it goes to the main screen with argument 3. Every path then posts a finish on the
     * content view 50 ms later.
     */
    private fun killMe() {
        // 有打开这个页面的 就不重复打开了
        when {
            AppManager.getInstance().findActivity(AlbumSettingActivity::class.java) == null
                    && AppManager.getInstance().findActivity(EncryptedAlbumActivity::class.java) == null
                    && mCurType == TYPE_PWD_SET -> {
                if (EncryptAlbumUtils.isAlbumPwdEnable())
                    startActivity<EncryptedAlbumActivity>()
                else
                    finish()
            }
            mCurType == TYPE_PWD_ENTER && (AppManager.getInstance().findActivity(EncryptedAlbumActivity::class.java) != null
                    || AppManager.getInstance().findActivity(AlbumSettingActivity::class.java) != null) ->
                AroUtils.goMainActivity(3)
        }
        findViewById<FrameLayout>(R.id.fl_content).postDelayed(
                Runnable {
                    finish()
                },
                50)
    }


}
