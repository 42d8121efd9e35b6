/*
 * A dialog that asks the signed-in user for an SMS code sent to their own phone and checks that
 * code with the server. Builder-style setters store texts, visibility flags and callbacks in
 * fields, and convertView reads them when it binds the layout. When a phone number is known,
 * convertView also connects VerifyCodeBtn to that number and region and requests a code. onStart
 * requests once more, guarded by codeRequestedOnStart. Confirm sends the typed code to
 * IMAlbumApi.albumValidateSMSCode: success runs the verified callback and dismisses, and failure
 * shows the server message.
 */
package com.jallalia.encryptalbum.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils

class SecurityCodeDialog : BaseNiceDialog() {
    private var comfirmVisible: Int = View.VISIBLE
    private var title: String? = null
    private var content: String? = null
    private var confirm: String? = null
    private var cancel: String? = null
    private var closeVisible: Boolean? = null
    private var confirmListener: (() -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    private var verifiedListener: (() -> Unit)? = null

    private var verifyCodeBtn: VerifyCodeBtn? = null
    private var gravity: Int = Gravity.CENTER
    private var etCode: EditText? = null
    /**
     * phoneNum and regionId are read once, when the dialog object is built; a null phoneNum skips
     * all code-button setup and both code requests.
     */
    private var phoneNum: String? = UserInfoUtils.getInstance().userInfo?.cellphone
    private var regionId: String? = UserInfoUtils.getInstance().userInfo?.regionId
    /**
     * Makes onStart request a code only on its first call, so a later onStart for the same dialog
     * does not ask again.
     */
    private var codeRequestedOnStart = false


    override fun intLayoutId(): Int = R.layout.dialog_security_code


    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        verifyCodeBtn = holder.getView(R.id.verifyCodeBtn)
        verifyCodeBtn?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        etCode = holder.getView(R.id.et_code)
        val tvErrorHint = holder.getView<TextView>(R.id.tvErrorHint)
        // Stays empty without a phone number, which makes the highlight span below zero-length.
        var replaceFlag = ""
        if (phoneNum != null) {
            // For example, region "86" and phone "12345" give " +86 12345 ", 11 characters, which
            // is also the length of the highlight.
            replaceFlag = " +$regionId ${phoneNum} "
            // This replaces any text given through setContent whenever a phone number is known.
            content = getString(R.string.album_enter_the_verification_by_phone, replaceFlag)
            verifyCodeBtn?.setPhone(phoneNum!!)
            regionId?.let { verifyCodeBtn?.regionId = it }
            verifyCodeBtn?.setObtainErroListener { tvErrorHint?.text = it }
            verifyCodeBtn?.setCodeSussListener {
                tvErrorHint?.text = ""
            }
            verifyCodeBtn?.setCodeErrorListener {
            }
            // Each tap still passes through requestPhoneCode's one-second guard.
            verifyCodeBtn?.setOnClickListener {
                verifyCodeBtn?.requestPhoneCode()
            }
            // A request is also made in the first onStart. VerifyCodeBtn ignores any call made within one
            // second of the previous one, so the two together normally send only one SMS.
            verifyCodeBtn?.requestPhoneCode()

        }
        if (confirm != null) {
            holder.setText(R.id.tv_confirm, confirm)
        }
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        tvContent.gravity = gravity
        // The close icon shows only after setCloseVisible(true); unset or false both hide it.
        if (closeVisible != null) {
            if (closeVisible!!) {
                holder.setVisibility(R.id.imgCancel, View.VISIBLE)
            } else {
                holder.setVisibility(R.id.imgCancel, View.GONE)
            }
        } else {
            holder.setVisibility(R.id.imgCancel, View.GONE)
        }
        holder.setVisibility(R.id.tv_confirm, comfirmVisible)
        if (title?.isNotEmpty() == true) {
            holder.setVisibility(R.id.tv_title, View.VISIBLE)
            holder.setText(R.id.tv_title, title)
        } else {
            holder.setVisibility(R.id.tv_title, View.GONE)
        }
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        if (content?.isNotEmpty() == true) {
            holder.setVisibility(R.id.tv_content, View.VISIBLE)
            // The highlight starts at a fixed offset of 3 and covers replaceFlag's length, so with
            // the 11-character example it colors indices 3 to 14; EXCLUSIVE_INCLUSIVE lets text
            // inserted at the end join the span.
            val startIndex = 3
            val endIndex = startIndex + replaceFlag.length
            val span = SpannableStringBuilder(content)
            span.setSpan(ForegroundColorSpan(Color.parseColor("#589EFF")), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            tvContent.text = span
            // The title is 17sp when content is shown and 15sp when it is not; the color is the
            // same in both cases.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context,  R.color.theme_text_color))
        } else {
            holder.setVisibility(R.id.tv_content, View.GONE)
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context,  R.color.theme_text_color))
        }
        // confirmListener runs before the check and whatever its result; the trimmed input is sent
        // even when it is empty.
        holder.setOnClickListener(R.id.tv_confirm) {
            confirmListener?.invoke()
            verifyCode(etCode?.text.toString().trim(),tvErrorHint)
        }
        // Closing runs closeListener and dismisses without any verification.
        holder.setOnClickListener(R.id.imgCancel) {
            closeListener?.invoke()
            KeyBoardUtils.hideSoftInput(etCode)
            dismiss()
        }
    }

    /**
     * The request is asynchronous. On failure the dialog stays open with the message in
     * tvErrorHint, so the user can retry.
     */
    private fun verifyCode(code: String, tvErrorHint: TextView? = null) {
        IMAlbumApi.albumValidateSMSCode(code)
            .setOnSuss { i, _ ->
                verifiedListener?.invoke()
                KeyBoardUtils.hideSoftInput(etCode)
                dialog?.dismiss()
            }.setOnFail { code, msg, json ->
                tvErrorHint?.text = msg
            }
    }




    fun setConfirm(confirm: String): SecurityCodeDialog {
        this.confirm = confirm
        return this
    }

    fun setCancel(cancel: String): SecurityCodeDialog {
        this.cancel = cancel
        return this
    }

    fun setContent(content: String): SecurityCodeDialog {
        this.content = content
        return this
    }

    /**
     * Sets the gravity of the content TextView, not of the dialog.
     */
    fun setContentGray(gravity: Int): SecurityCodeDialog {
        this.gravity = gravity
        return this
    }

    fun setTitle(title: String): SecurityCodeDialog {
        this.title = title
        return this
    }

    fun setCloseVisible(b: Boolean): SecurityCodeDialog {
        this.closeVisible = b
        return this
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    fun setComfirmVisible(v: Int): SecurityCodeDialog {
        this.comfirmVisible = v
        return this
    }

    fun setConfirmListener(listener: (() -> Unit)): SecurityCodeDialog {
        this.confirmListener = listener
        return this
    }

    fun setCloseListener(listener: (() -> Unit)): SecurityCodeDialog {
        this.closeListener = listener
        return this
    }


    fun setVerifiedListener(listener: (() -> Unit)): SecurityCodeDialog {
        this.verifiedListener = listener
        return this
    }

    override fun onStart() {
        super.onStart()
        if (phoneNum != null && !codeRequestedOnStart) {
            codeRequestedOnStart = true
            verifyCodeBtn?.requestPhoneCode()
        }
    }

    override fun onResume() {
        super.onResume()
        // Shows the keyboard for the code field each time the dialog resumes.
        KeyBoardUtils.showSoftInput(etCode)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    /**
     * Only confirmListener is cleared here; the close and verified callbacks are kept.
     */
    override fun onDetach() {
        super.onDetach()
        KeyBoardUtils.hideSoftInput(etCode)
        confirmListener = null
    }
}
