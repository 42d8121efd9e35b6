/*
 * The login button passes the trimmed server id and account and the raw password to
 * checkServerAndLogin, which runs the server-id check inside mLaunchJob and calls login only when
 * the check passes. login posts through LoginApi, a lazily built BaseApi over LoginService, and on
 * a 200 answer stores the session before moving on. The one request in flight is held in mLogin,
 * which each new try and onDestroy dispose.
 */
package com.jallalia.entry.ui

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.entry.R
import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.bean.BeanUserInfo
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.cons.checkServerId
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.rxjava.RxUtils
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.ToastUtil
import io.reactivex.disposables.Disposable

/**
 * Signs in with a server id, an account (or phone) and password. The server id is checked first
 * (checkServerId keeps a known one, so the tenant's config loads); an unknown one shows the
 * server's message and nothing is sent. The token and profile are saved where
 * UserInfoUtils reads them, the modules hear of the login, and the main screen opens.
 */
class LoginActivity : AppCompatActivity() {

    private var mLogin: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val etAccount = findViewById<EditText>(R.id.et_account)
        val etPassword = findViewById<EditText>(R.id.et_password)
        val etServerId = findViewById<EditText>(R.id.et_server_id)
        etServerId.setText(SassCons.getServerId())
        etAccount.setText(UserInfoUtils.getInstance().getLastPhone())
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // The password is not trimmed, so any spaces in it are sent as typed.
            checkServerAndLogin(etServerId.text.toString().trim(), etAccount.text.toString().trim(), etPassword.text.toString())
        }
    }

    private fun checkServerAndLogin(serverId: String, account: String, password: String) {
        // Any empty field ends the tap silently, with no message and no request.
        if (serverId.isEmpty() || account.isEmpty() || password.isEmpty()) return
        mLaunchJob {
            checkServerId(serverId) { ok, _, msg -> if (ok) login(account, password) else ToastUtil.showShort(msg) }
        }
    }

    private fun login(account: String, password: String) {
        // Cancels an earlier request, so after repeated taps only the latest answer is acted on.
        mLogin?.dispose()
        mLogin = LoginApi.instance.login(account, password).subscribe({ res ->
            val data = res.data
            // A code other than 200, or a missing data object, shows the server's msg and saves
            // nothing.
            if (res.code != 200 || data == null) {
                ToastUtil.showShort(res.msg)
                return@subscribe
            }
            val user = JsonUtils.defaultGson.fromJson(data, BeanUserInfo::class.java)
            UserInfoUtils.getInstance().saveTokenId(data.get("token").asString)
            UserInfoUtils.getInstance().saveInfo(user)
            UserInfoUtils.getInstance().saveOther(phone = account)
            UserInfoUtils.getInstance().saveHaveLogin()
            // Every save comes before this call, so whatever it starts finds the new session in
            // UserInfoUtils; a missing user id is passed as 0.
            AppLifeCycleManager.onAccountLogin(user.id ?: 0L)
            // Only a complete profile opens the main screen on tab 0 and closes this one;
            // otherwise the login screen stays open.
            if (UserInfoUtils.getInstance().isInfoPerfectWith()) {
                AroUtils.goMainActivity(0, this)
                finish()
            }
        }, { ToastUtil.showShort(getString(R.string.txt_net_error)) })
    }

    /**
     * Disposing here keeps a late answer from reaching a destroyed activity.
     */
    override fun onDestroy() {
        mLogin?.dispose()
        super.onDestroy()
    }

    class LoginApi : BaseApi<LoginService>() {

        override fun getService(): Class<LoginService> = LoginService::class.java

        /**
         * The body is a map with the keys account and password, and RxUtils.compose is applied to
         * the resulting Observable.
         */
        fun login(account: String, password: String) =
            provideAppJsonService()!!.login(mutableMapOf("account" to account, "password" to password))
                .compose(RxUtils.compose())

        companion object {
            val instance by lazy { LoginApi() }
        }
    }
}
