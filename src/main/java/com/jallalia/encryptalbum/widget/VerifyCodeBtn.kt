/*
 * A TextView used as a "get verification code" button. requestPhoneCode throttles calls and checks
 * the phone number, then getSmsToken asks the server to send an SMS. Success, or failure code
 * 2333, starts a 60-second countdown on the view, and the server message of any other failure goes
 * to obtainError. MyRunnable drives the countdown by reposting itself to the view every second and
 * restores the idle label and state at zero. phone, regionId and the listeners must be set before
 * requestPhoneCode is called.
 */
package com.jallalia.encryptalbum.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil

import org.jetbrains.anko.setTextColorResource

class VerifyCodeBtn @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyleAttr){

    private var type: String? = null
    private var phone: String?=null
    private var listenerSuss: (() -> Unit)? = null
    private var listenerError: ((String) -> Unit)? = null
    private var bannedError: ((Long, String) -> Unit)? = null

    /**
     * This is the time of the last accepted request; starting at 0 lets the first call through.
     */
    private var lastMillis: Long = 0L
    private var dialog: NiceDialog? = null
    private var isDownTime: Boolean = false
    private var listener: ((View) -> Unit)? = null
    private var obtainError: ((String?) -> Unit)? = null
    /**
     * Passed to ValidateUtils.isMobileNum only for regions other than "86".
     */
    private var limit: Int = 11
    private val myRunnable = MyRunnable()

    private val publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC04viXITsOXhK4wQprVERNDUHP\n" +
            "JNFVrqbFRuriUPEmqnRf0eTEJYxdgVLXx6ItpmMZqlBEkoYJI9EgmTrBXnKmaMmj\n" +
            "L+BPO3I9H1/fOKgVTTqllrYsliyx1f9FQO78znZ1b/gom19ldley3vD75QUfbb4d\n" +
            "wj5nWEyJyGPAOsQYpwIDAQAB"
    private val privateKey = "YOUR_PRIVATE_KEY"

    /**
     * 国家ID ,默认为国内
     * */
    var regionId = "86"

    init {
        val padding = DensityUtil.dp2px(context, 15)
        val paddingTB = DensityUtil.dp2px(context,  8)
        text = context.getString(R.string.album_get_verification_code)
        gravity = Gravity.CENTER
        setTextColorResource(R.color.theme_btn_color)
        setPadding(padding, paddingTB, padding, paddingTB)
        textSize = 14F
        // The button starts disabled and unselected. A failed send or the end of a countdown
        // enables it again.
        setEnabled(false)
        setSelected(false)
    }

    fun setType(type: String) {
        this.type = type
    }

    fun setPhone(phone: String) {
        this.phone = phone
    }

    fun getLimit(): Int {
        return limit
    }

    fun setLimit(limit: Int) {
        this.limit = limit
    }

    fun setCodeSussListener(listener: (() -> Unit)) {
        this.listenerSuss = listener
    }

    fun setCodeErrorListener(listener: ((String) -> Unit)) {
        this.listenerError = listener
    }

    fun setOnCusClickListener(l: (View) -> Unit) {
        listener = l
    }


    fun setBannedErrorListener(listener: ((Long, String) -> Unit)) {
        this.bannedError = listener
    }

    fun setObtainErroListener(listener: (String?) -> Unit) {
        this.obtainError = listener
    }


    /**
     * lastMillis is updated before validation, so a call rejected for a bad number still blocks
     * calls for the next second. For example, calls at 1000 ms and 1500 ms give one request, and a
     * third call at 2000 ms passes. A non-null isHavPhone validates the number without sending an
     * SMS.
     */
    fun requestPhoneCode(isHavPhone: Boolean? = null) {
        //间隔小于1秒不请求发送验证码
        val curDate = System.currentTimeMillis()
        if (curDate - lastMillis < 1000) {
            return
        }
        lastMillis = curDate

        if (regionId == "86") {
            if (!ValidateUtils.isMobileNum(phone)) {
                ToastUtil.showShort(R.string.album_enter_the_correct_mobile)
                return
            }
        } else {
            if (!ValidateUtils.isMobileNum(phone, limit)) {
                ToastUtil.showShort(R.string.album_enter_the_correct_mobile)
                return
            }
        }

        if (isHavPhone == null) {
            getSmsToken()
        }
    }

    private fun getSmsToken() {
        // The request carries no phone or region argument.
        IMAlbumApi.albumSendSMSCode()
            .setOnSuss { i, _ ->
                dialog?.dismiss()
                listenerSuss?.invoke()
                countCode()
                ToastUtil.showShort(R.string.album_code_sent_success)
            }.setOnFail { code, msg, json ->
                setEnabled(true)
                setTextColorResource(R.color.theme_sub_text_color)
                // 809 and unlisted codes both only forward msg; 2333 is handled exactly like
                // success.
                when (code) {
                    809 -> {
                        obtainError?.invoke(msg)
                    }
                    2333 -> {
                        dialog?.dismiss()
                        listenerSuss?.invoke()
                        countCode()
                        ToastUtil.showShort(R.string.album_code_sent_success)
                    }
                    else -> {
                        obtainError?.invoke(msg)
                    }
                }
            }
    }

    /**
     * Resets the counter to 60 and posts the runnable with no delay, so the first tick runs right
     * away.
     */
    fun countCode() {
        myRunnable.init()
        setEnabled(false)
        setSelected(false)
        isDownTime = true
        setTextColorResource(R.color.theme_sub_text_color)
        textSize = 14F
        post(myRunnable)
    }

    /**
     * Lets callers start the countdown without sending an SMS.
     */
    fun startDownTime() {
        countCode()
    }

    inner class MyRunnable : Runnable {
        internal var time = 60

        fun init() {
            time = 60
        }

        /**
         * The first run shows 59, and each later run one second apart shows one less. When the run
         * that reaches 0 comes, it restores the enabled, selected idle state instead of reposting,
         * and sets tag to true.
         */
        override fun run() {
            time--
            text = context.getString(R.string.album_resent_time, time.toString())//重新发送(time)
            if (time > 0) {
                postDelayed(this, 1000)
            } else {
                setEnabled(true)
                setSelected(true)
                isDownTime = false
                text = context.getString(R.string.album_get_verification_code)
                tag = true
                setTextColorResource(R.color.theme_btn_color)
                textSize = 14F
            }
        }
    }

}
