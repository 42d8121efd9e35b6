/*
 * Launch screen that may first show a privacy-policy dialog, then refreshes the server IP list and
 * routes the user to the main screen, to login, or simply closes. onCreate writes the privacy
 * preferences and calls startAnimator, which reads screen-lock settings and calls checkLogin.
 * checkLogin runs immediately when the dialog will show, otherwise after a 500 ms coroutine delay.
 * Its work is passed to showPrivacyDialog as a callback, so notification channels, the IP update
 * and routing run only after the user agrees or when no dialog is needed.
 */
package com.jallalia.entry.ui

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.entry.R
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.setting.utils.NotificationUtils
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

class SplashActivity : AppCompatActivity() {
    private var anim: ValueAnimator? = null
    private var mAutoLogoutCount = 0
    private var mEnableFingerPrint = false
    /**
     * Lazy, so it is computed once, on its first read in startAnimator after onCreate has written
     * the privacy preferences; showPrivacyDialog then reuses that same value.
     */
    private val mShowPrivacyDialog: Boolean by lazy { showPrivacyDialogEnabled() }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //强制关闭隐私
        SPUtils.put("jxim_privacy_agree_210816", false)
        SPUtils.put("jxim_privacy_version", 30000)
        setContentView(R.layout.activity_splash)
        // Runs after both preference writes, so the first read of mShowPrivacyDialog sees them.
        startAnimator()
    }

    private fun initNotification() {
        // Reached only through the privacy callback, so channels are created after agreement or
        // when no dialog is shown.
        NotificationUtils.createNotificationChannel(this, "chat", getString(R.string.chat_msg), 4)
        NotificationUtils.createNotificationChannel(this, "subscribe", getString(R.string.subscribe_msg), 4)
    }

    private fun startAnimator() {
        // Both values are read before any delay and are later handed to the screen-lock activity
        // in goMain.
        mEnableFingerPrint = ScreenPwdUtils.isFingerprintEnable()
        mAutoLogoutCount = ScreenPwdUtils.autoLogoutCount()
        if (mShowPrivacyDialog) {
            checkLogin()
        } else {
            mLaunchJob(mMain) {
                mDelay(500)
                checkLogin()
            }
        }
    }

    private fun checkLogin() {
        // The whole lambda is the agree callback; nothing below runs while the dialog is open.
        showPrivacyDialog (back = {
            initNotification()
            HttpCons.updateIpListFromCloud(this) { success, response ->
                if (success && response != null) {
                    // The first non-null entry that parses wins and stops the loop; null entries
                    // are skipped and failed parses are logged before the next is tried. For
                    // example, with [null, bad, good, other], good is applied and other is never
                    // tried.
                    for (content in response) {
                        if (content != null) {
                            if (HttpCons.parseIpListContent(content)) {
                                Mloger.d("IP 列表更新和解析成功")
                                HttpCons.testIpListUpdate()
                                break
                            } else {
                                Mloger.e("IP 列表解析失敗")
                            }
                        }
                    }
                } else {
                    Mloger.e("IP 列表更新失敗")
                }
                // Called whether or not the IP update succeeded, with an empty callback.
                HttpCons.getProServerInfo { }
                // 支持自动登录
                if (UserInfoUtils.getInstance().isLoginWith) {
                    // A stored login without complete info is cleared and sent back to the login
                    // screen.
                    if (UserInfoUtils.getInstance().isInfoPerfect) {
                        goMain()
                    } else {
                        UserInfoUtils.getInstance().outLogin()
                        AroUtils.goLoginActivity()
                        // The one-second delay lets the next activity start before this one
                        // finishes.
                        ThreadUtils.getMainHandler().postDelayed({ finish() }, 1000)
                    }
                } else {
                    // isLoginWith has already opened login.
                    ThreadUtils.getMainHandler().postDelayed({ finish() }, 1000)
                }
            }
        })
    }

    internal fun goMain() {
        if (ScreenPwdUtils.isScreenPwdEnable()) {
            // MainActivity is started first, so the screen-lock activity opens on top of it.
            ActivityUtils.startActivity(MainActivity::class.java)
            AroUtils.goScreenPwdActivity(this, 2, mEnableFingerPrint, mAutoLogoutCount)
        } else {
            ActivityUtils.startActivity(MainActivity::class.java)
        }
        ThreadUtils.getMainHandler().postDelayed({ finish() }, 1000)
    }

    /**
     * 隐私政策弹框
     */
    private fun showPrivacyDialog(back: () -> Unit) {
        if (mShowPrivacyDialog) {
            // Shown at the bottom and not cancelable by tapping outside, so the user can only
            // agree or close, which exits the app.
            val dialog = NiceDialog()
                .setLayoutId(R.layout.dialog_privacy)
                .setConvertListener(object : ViewConvertListener() {
                    @SuppressLint("SetTextI18n")
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        // The clickable text is rebuilt from three spans: reset clears it, only
                        // the middle span opens the privacy URL, and display renders the result.
                        val tv = holder.getView<BabushkaText>(R.id.tv_click)
                        holder.getView<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
                        tv.reset()
                        tv.setAutoBabushaText(getString(R.string.login_if_u_agree), 14, R.color.theme_text_color2)
                        tv.setAutoBabushaText(getString(R.string.login_tacit_privacy_policy), 14, R.color.green_00d394) {
                            //隐私政策
                            AroUtils.goWebDefActivity(HttpCons.getPrivacyUrl(), getString(R.string.login_tacit_title))
                        }
                        tv.setAutoBabushaText(getString(R.string.login_tacit_privacy_tip), 14, R.color.theme_text_color2)
                        tv.display()
                        holder.setOnClickListener(R.id.tv_close) { AppUtils.exitApp() }
                        holder.setOnClickListener(R.id.tv_agree) {
                            // The callback runs before the preferences are written and the dialog
                            // is dismissed.
                            back()
                            SPUtils.put("jxim_privacy_agree_210816", false)
                            SPUtils.put("jxim_privacy_version", 30000)
                            AppLifeCycleManager.onAgreePolicy(BaseApp.instance())
                            dialog.dismissAllowingStateLoss()
                        }
                    }
                })
                .setShowBottom(true)
                .setOutCancel(false)
            dialog.show(this)
        } else {
            back()
        }
    }

    companion object {
        private const val TAG = "SplashActivity"
    }
}
