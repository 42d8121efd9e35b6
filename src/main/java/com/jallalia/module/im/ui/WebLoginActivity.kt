/*
 * Lets the user confirm or cancel a web-client login from a link (mType 1), or sign the web client
 * out (any other mType). In login mode, initEventAndData validates the URL, derives the mLoginUrl
 * base and asks the presenter for login data; renderLoginWebInfo keeps the returned string as
 * nonce, which both the button and tv_out send back through subWebLoginInfo. In logout mode the
 * button sends a websocket message and starts a 20-second timeout. An EventWebOutLogin received
 * while the activity is started cancels that timeout, because EventBus registration only spans
 * onStart to onStop.
 */
package com.jallalia.module.im.ui

import com.jallalia.im.basic.event.EventWebOutLogin
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.extraType
import com.jallalia.lib.extend.extraUrl
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.WebLoginContract
import com.jallalia.module.im.presenter.WebLoginPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_web_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.TimeUnit

@RequiresPresenter(WebLoginPresenter::class)
class WebLoginActivity : BaseMVPActivity<WebLoginPresenter>(), WebLoginContract.View {

    private var mUrl = ""
    private var mLoginUrl: String? = null
    private var nonce = ""
    /**
     * 1 selects login mode and any other value selects logout mode; a missing or non-Int extra
     * falls back to 1.
     */
    private var mType = 1
    /**
     * Assigned only in the login branch of initEventAndData, so the render callbacks that use it
     * rely on that mode.
     */
    private lateinit var loadViewHelper: LoadViewHelper
    /**
     * Handle of the logout timeout countdown; null means no countdown is running, which downTime
     * checks before starting one.
     */
    private var observable: Disposable? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_web_login
    }

    override fun initUI() {
        mUrl = intent.extraUrl as? String ?: ""
        mType = intent.extraType as? Int ?: 1

    }

    override fun initEventAndData() {
        if (mType == 1) {
            // Malformed input, or a link without scheme or host, shows the invalid view.
            val uri = try { URI(mUrl) } catch (e: URISyntaxException) { null }

            loadViewHelper = LoadViewHelper(clt)
            loadViewHelper.setEmptyVewRes(R.layout.view_transfer_qr_invalid)
            if (uri?.scheme == null || uri.authority == null) {
                loadViewHelper.showEmpty()
                return
            }
            mLoginUrl = if (mUrl.contains("/api"))
                "${uri.scheme}://${uri.authority}/api" else "${uri.scheme}://${uri.authority}"
            loadViewHelper.showLoading()
            // The loading view stays until renderLoginWebInfo restores the content or a failure
            // path replaces it.
            getPresenter().getWebLoginInfo(mUrl)
        } else {
            setOutLoginUI()
        }

    }

    override fun onStart() {
        super.onStart()
        EventBusUtils.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }

    private fun setOutLoginUI() {
        tv_icon.text = this.getString(R.string.im_login_in_web_hint)
        tv_icon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.login_web_icon_hav, 0, 0)
        bt_login.text = this.getString(R.string.im_logout_from_web)
        tv_out.gone()
    }

    override fun initViewClick() {
        bt_login.setOnClickListener {
            if (mType == 1) {
                ProgressDialog.getInstance().setContent(this.getString(R.string.im_is_requesting_login)).show(mActivity)
                // true confirms the login; nonce is still "" if renderLoginWebInfo has not arrived
                // yet.
                getPresenter().subWebLoginInfo(mLoginUrl, nonce, true)
            } else {
                ProgressDialog.getInstance().setContent(this.getString(R.string.im_is_requesting_logout)).show(mActivity)
                IMWebSocket.getInstance().sendMsg(WSEnum.opWebOutLoginSend, "")
                // Cleared first because downTime starts a new countdown only when observable is
                // null, so each tap restarts the full 20 seconds.
                observable?.dispose()
                observable = null
                downTime()
            }
        }
        tv_out.setOnClickListener {
            ProgressDialog.getInstance().setContent(this.getString(R.string.im_is_canceling_login)).show(mActivity)
            getPresenter().subWebLoginInfo(mLoginUrl, nonce, false)
        }
    }

    private fun downTime() {
        if (observable == null) {
            // The interval ticks at 0 through 20 seconds and take(21) completes after the tick at
            // 20 seconds; the mapped remaining count (20 down to 0) is ignored by the empty
            // subscriber.
            observable = Observable.interval(0, 1, TimeUnit.SECONDS).take(21).map {
                20 - it
            }.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            }.doOnComplete {
                // Reached only when no logout event disposed the countdown first, so it is treated
                // as a network timeout.
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(HttpCons.ERROR_NET)
                observable?.dispose()
                observable = null
            }.subscribe {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        observable?.dispose()
        observable = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWebOutLogin) {
        ProgressDialog.getInstance().dismiss()
        // Disposing here stops the pending timeout toast from firing after a reply.
        observable?.dispose()
        observable = null
        // A true status (the web client is signed out) shows im_logout_succ and closes; otherwise
        // only the dialog is dismissed.
        if (event.status.toBoolean()) {
            ToastUtil.showLong(this.getString(R.string.im_logout_succ))
            finish()
        }
    }


    //region view interface

    override fun renderLoginWebInfo(data: String) {
        loadViewHelper.restore()
        // Kept for later subWebLoginInfo calls from both the confirm button and the cancel text.
        nonce = data
    }

    override fun renderLoginWebInfoFail(msg: String) {
        ToastUtil.showLong(msg)
        finish()
    }

    override fun renderLoginSuss(isFlag: Boolean) {
        ProgressDialog.getInstance().dismiss()
        if (isFlag) {
            IMManager.getInstance().setWebLogin(true)
            ToastUtil.showLong(this.getString(R.string.im_loggin_succ))
        }
        // The activity closes whether or not isFlag is set; the web-login flag and success toast
        // apply only when it is true.
        finish()
    }

    override fun renderLoginFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showLong(msg)
    }

    override fun renderLoginScanInvalid() {
        ProgressDialog.getInstance().dismiss()
        loadViewHelper.showEmpty()
    }

    //endregion
}
