/*
 * A tap checks the nickname and sends it through AddrApi.userInfoUpdate. On success it writes the
 * nickname into the saved profile, then opens the main screen on tab 0 and closes. mUpdate holds
 * the request, which each new tap and onDestroy dispose.
 */
package com.jallalia.entry.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.entry.R
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.AddrApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.ToastUtil
import io.reactivex.disposables.Disposable

/**
 * The profile an account without a nickname fills in before the app opens (/login/register_info):
 * the nickname is kept on the server and in the saved profile, then the main screen opens.
 */
class RegisterInfoActivity : AppCompatActivity() {

    private var mUpdate: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)
        val etNickname = findViewById<EditText>(R.id.et_nickname)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val nickname = etNickname.text.toString().trim()
            // An empty nickname only shows the hint, and nothing is sent.
            if (nickname.isEmpty()) return@setOnClickListener ToastUtil.showShort(getString(R.string.register_info_nickname_hint))
            mUpdate?.dispose()
            // On failure the server's msg is shown and the screen stays open. On success the
            // nickname the server returns is stored, or the typed one when it returns none.
            mUpdate = AddrApi.getInstance().userInfoUpdate(mutableMapOf("nickname" to nickname))
                .subscribeRes({ _, msg, _ -> ToastUtil.showShort(msg) }) { update ->
                    UserInfoUtils.getInstance().apply { saveInfo(getUserInfo()?.also { it.nickname = update.nickname ?: nickname }) }
                    AroUtils.goMainActivity(0, this)
                    finish()
                }
        }
    }

    override fun onDestroy() {
        mUpdate?.dispose()
        super.onDestroy()
    }
}
