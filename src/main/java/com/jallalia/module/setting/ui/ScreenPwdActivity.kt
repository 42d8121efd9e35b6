/*
 * Compares the MD5 string of the typed text with the value stored by ScreenPwdUtils. A match
 * returns RESULT_OK and closes the lock; a miss clears the field and adds to the wrong count. The
 * count lives only in this activity instance, so it starts at 0 each time the lock is created.
 * Back moves the whole task away instead of closing the lock.
 */
package com.jallalia.module.setting.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.entry.R
import com.jallalia.lib.extend.logoutAndGoLogin
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.jallalia.utlis.EncryptUtils

/**
 * The screen lock: the app stays hidden until the lock's password is entered. After
 * autoLogoutCount wrong passwords (0: never) the account is signed out.
 */
class ScreenPwdActivity : AppCompatActivity() {

    private var mWrongCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_pwd)
        // A missing extra reads as 0, which turns the sign-out off.
        val autoLogoutCount = intent.getIntExtra(EXTRA_AUTO_LOGOUT, 0)
        val etPwd = findViewById<EditText>(R.id.et_pwd)
        val tvError = findViewById<TextView>(R.id.tv_error)
        findViewById<Button>(R.id.btn_unlock).setOnClickListener {
            if (EncryptUtils.encryptMD5ToString(etPwd.text.toString()) == ScreenPwdUtils.getScreenPwd()) {
                setResult(RESULT_OK)
                finish()
                return@setOnClickListener
            }
            mWrongCount++
            etPwd.setText("")
            // Example: with autoLogoutCount 3, the first miss shows 2 left, the second shows 1
            // left, and the third signs out and closes the lock.
            if (autoLogoutCount > 0 && mWrongCount >= autoLogoutCount) {
                logoutAndGoLogin()
                finish()
            } else {
                // Without a limit only the plain wrong-password text shows, with no count.
                tvError.text = if (autoLogoutCount > 0) {
                    getString(R.string.screen_pwd_wrong_left, autoLogoutCount - mWrongCount)
                } else {
                    getString(R.string.screen_pwd_wrong)
                }
            }
        }
    }

    /**
     * Back leaves the app rather than the lock.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    companion object {
        const val TYPE_UNLOCK = 2
        private const val EXTRA_TYPE = "extraType"
        private const val EXTRA_FINGERPRINT = "fingerprint"
        private const val EXTRA_AUTO_LOGOUT = "autoLogoutCount"

        fun intent(context: Context, type: Int, fingerprint: Boolean, autoLogoutCount: Int): Intent =
            Intent(context, ScreenPwdActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_FINGERPRINT, fingerprint)
                .putExtra(EXTRA_AUTO_LOGOUT, autoLogoutCount)
    }
}
