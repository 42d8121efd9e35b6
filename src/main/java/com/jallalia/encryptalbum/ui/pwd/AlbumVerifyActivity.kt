/*
 * Popup screen that sends an SMS code to the phone number held by UserInfoUtils and checks the
 * code that is typed. A code is requested on open and again on each button tap, but only when a
 * phone number is known. When the code view calls onSucess, the server check runs; on success it
 * sets RESULT_OK and finishes, which AlbumPwdActivity treats as permission to set a new password.
 * Back, from either the title bar or the system, returns RESULT_CANCELED.
 */
package com.jallalia.encryptalbum.ui.pwd

import android.app.Activity
import android.util.TypedValue
import android.widget.TextView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.widget.VerifyCodeBtn
import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.PhoneCodeView
import com.jallalia.utlis.ToastUtil

class AlbumVerifyActivity : BasePopupActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_album_verify
    }

    /**
     * Read once when the activity is constructed; if it is null, no code is requested and the
     * button gets no click handler in initUI.
     */
    private var phoneNum: String? = UserInfoUtils.getInstance().userInfo?.cellphone

    private var regionId: String? = UserInfoUtils.getInstance().userInfo?.regionId

    override fun initEventAndData() {

    }

    override fun initUI() {
        // The tip text uses userPhone, a different getter from the cellphone used for sending the
        // code.
        findViewById<TextView>(R.id.tv_tip).text = getString(R.string.album_verification_code, regionId, UserInfoUtils.getInstance().userPhone)
        val verifyCodeBtn: VerifyCodeBtn? = findViewById(R.id.verifyCodeBtn)
        verifyCodeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        phoneNum?.let {
            verifyCodeBtn?.setPhone(it)
            regionId?.let { verifyCodeBtn?.regionId = it }
            verifyCodeBtn?.setObtainErroListener { }
            verifyCodeBtn?.setOnClickListener {
                verifyCodeBtn?.requestPhoneCode()
            }
            // Sends the first code right away, without waiting for a tap.
            verifyCodeBtn?.requestPhoneCode()
        }
        val pcv = findViewById<PhoneCodeView>(R.id.pcv)
        pcv.setOnInputListener(object : PhoneCodeView.OnInputListener {
            override fun onSucess(code: String?) {
                // A null code is ignored; on a failed check the empty handler leaves the screen
                // open.
                code?.let {
                    IMAlbumApi.albumValidateSMSCode(it)
                            .setOnSuss { _, _ ->
                                pcv.hideSoftInput()
                                ToastUtil.showShort(getString(R.string.album_validation_success))
                                setResult(Activity.RESULT_OK)
                                this@AlbumVerifyActivity.finish()
                            }.setOnFail { _, _, _ -> }
                }
            }

            override fun onInput() {

            }

        })
    }

    override fun initViewClick() {
        val titleBar = findViewById<CusActionBar>(R.id.cusActionBar)
        titleBar.back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Set before super so that AlbumPwdActivity receives RESULT_CANCELED and can leave when
        // the flow came from the invalid-password dialog.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }
}
