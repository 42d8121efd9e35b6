package com.jallalia.module.setting.ui.pwd

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.RegexUtils
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.module.setting.R
import com.jallalia.utlis.ToastUtil
import io.reactivex.disposables.Disposable

/**
 * Sets the login password of an account that has none (the pay-password flow asks for one first):
 * 8 to 16 characters with a digit and a non-digit, entered twice, sent with the profile update.
 */
class SetPwdActivity : AppCompatActivity() {

    private val passwordRegex = "^(?=.*[0-9])(?=.*[^0-9]).{8,16}\$"
    private var mUpdate: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_login_pwd)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val pwd = findViewById<EditText>(R.id.et_pwd).text.toString()
            if (!RegexUtils.isMatch(passwordRegex, pwd)) return@setOnClickListener ToastUtil.showShort(getString(R.string.setting_login_pwd_rule))
            if (pwd != findViewById<EditText>(R.id.et_confirm_pwd).text.toString()) {
                return@setOnClickListener ToastUtil.showShort(getString(R.string.setting_login_pwd_differ))
            }
            mUpdate?.dispose()
            mUpdate = AddrApi.getInstance().userInfoUpdate(mutableMapOf("password" to pwd))
                .subscribeRes({ _, msg, _ -> ToastUtil.showShort(msg) }) { finish() }
        }
    }

    override fun onDestroy() {
        mUpdate?.dispose()
        super.onDestroy()
    }
}
