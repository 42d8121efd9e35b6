/*
 * Collects a real name and ID number, checks them, and submits them to create the wallet. setData
 * runs from initEventAndData and again on every onStart. It shows saved data read-only when a user
 * name is already stored, and otherwise an editable form whose confirm button is tied to both
 * inputs. On confirm, checkAuth runs checkInput and then subRealNameCard. Success saves the
 * details, refreshes user info, opens UserWalletActivity and closes this screen and
 * AuthWalletActivity. Failure writes the message into the warning line.
 */
package com.jallalia.lib.red.ui.wallet

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.ValidateUtils
import com.jallalia.lib.widget.ClearEditText
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.IDCard
import com.jallalia.utlis.KeyBoardUtils
import org.jetbrains.anko.startActivity

class RealNameAuthActivity : BaseActivity() {

    override fun initUI() {

    }

    override fun getContentViewId() = R.layout.activity_real_name_auth

    override fun initEventAndData() {
        setData()
    }

    private fun setData() {
        // A non-empty saved userName selects read-only mode; a null wallet object or blank name
        // gives the editable form.
        val walletData = WalletInfoUtils.getInstance().getSXWalletData()
        if (!TextUtils.isEmpty(walletData?.userName)) {
            visible(findViewById<TextView>(R.id.tv_tag))
            gone(findViewById<TextView>(R.id.tv_tag_1))
            gone(findViewById<TextView>(R.id.tv_tag_2))

            // In read-only mode both inputs are disabled, confirm is hidden and the stored values
            // are shown in the subdued text colour.
            findViewById<ClearEditText>(R.id.et_real_name).isEnabled = false
            findViewById<ClearEditText>(R.id.et_id_card).isEnabled = false

            gone(findViewById<Button>(R.id.bt_confirm))
            findViewById<ClearEditText>(R.id.et_real_name).setText(walletData?.userName)
            findViewById<ClearEditText>(R.id.et_id_card).setText(walletData?.idCardNo)
            findViewById<ClearEditText>(R.id.et_real_name).setTextColor(ContextCompat.getColor(mActivity,R.color.theme_sub_text_color))
            findViewById<ClearEditText>(R.id.et_id_card).setTextColor(ContextCompat.getColor(mActivity,R.color.theme_sub_text_color))
        } else {

            gone(findViewById<TextView>(R.id.tv_tag))
            visible(findViewById<TextView>(R.id.tv_tag_1))
            visible(findViewById<TextView>(R.id.tv_tag_2))

            visible(findViewById<Button>(R.id.bt_confirm))


            findViewById<ClearEditText>(R.id.et_real_name).gravity = Gravity.LEFT
            findViewById<ClearEditText>(R.id.et_id_card).gravity = Gravity.LEFT
            (findViewById<Button>(R.id.bt_confirm).layoutParams as LinearLayout.LayoutParams).also {
                it.topMargin = DensityUtil.dp2px(mActivity,47)
            }
            (findViewById<ConstraintLayout>(R.id.clt_real_name).layoutParams as LinearLayout.LayoutParams).also {
                it.topMargin = DensityUtil.dp2px(mActivity,50)
            }
            // The confirm button's enabled state is bound to the ID and name inputs through
            // setEmptyWithEnabled.
            findViewById<Button>(R.id.bt_confirm).setEmptyWithEnabled(findViewById<ClearEditText>(R.id.et_id_card), findViewById<ClearEditText>(R.id.et_real_name))
        }
    }

    /**
     * Re-running setData here refreshes the mode whenever the screen becomes visible, so setData
     * must stay harmless to call repeatedly.
     */
    override fun onStart() {
        super.onStart()
        setData()
    }

    override fun initViewClick() {

        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            checkAuth()
        }

    }


    private fun checkAuth() {
        // Only the name is trimmed; spaces around the ID number are kept and reach the validator.
        var name = findViewById<ClearEditText>(R.id.et_real_name).text.toString().trim()
        var idCard = findViewById<ClearEditText>(R.id.et_id_card).text.toString()
        // Masked characters and a lowercase check digit are normalised to "X"
        idCard = idCard.replace("\\*|X|x".toRegex(), "X")
        if (!checkInput()) {
            return
        }
        setErrorTag("")
        // This dialog is dismissed in the subRealNameCard callback.
        ProgressDialog.getInstance().setContent(getString(R.string.red_auth_sub)).show(mActivity)

        KeyBoardUtils.hideSoftInput(findViewById<ClearEditText>(R.id.et_real_name))
        subRealNameCard(name, idCard)
    }

    private fun subRealNameCard(name: String, card: String) {

        WalletClient.getInstance().createWallet(mActivity, name, card) { suss, msg ->
            ProgressDialog.getInstance().dismiss()
            if (suss) {
                val str = getString(R.string.red_auth_suss)
                ToastUtil.showLong(str)
                // The stored ID is the output of RedUtils.getIdCardByW on the normalised number,
                // not the raw input.
                WalletInfoUtils.getInstance().saveAuthRealInfo(name, RedUtils.getIdCardByW(card))
                UserInfoUtils.getInstance().refreshHttpUserInfo(null)
                startActivity<UserWalletActivity>()
                // AuthWalletActivity is closed as well, so neither wallet setup screen stays
                // behind UserWalletActivity.
                AppManager.getInstance().finishActivity(AuthWalletActivity::class.java)
                finish()
            } else {
                // On failure the form stays open with the returned message in the warning line,
                // ready for another submit.
                setErrorTag(msg)
            }
        }
    }

    fun checkInput(): Boolean {
        var name = findViewById<ClearEditText>(R.id.et_real_name).text.toString().trim()
        var idCard = findViewById<ClearEditText>(R.id.et_id_card).text.toString()
        // The same trim and replacement as in checkAuth, so the value validated matches the one
        // submitted; for example "12*x" becomes "12XX".
        idCard = idCard.replace("\\*|X|x".toRegex(), "X")
        // The name is checked first, so at most one error message is shown per attempt.
        if (!ValidateUtils.isChinese(name)) {
            val str = getString(R.string.red_auth_error_name)
            setErrorTag(str)
            return false
        }

        val idCardValidate = IDCard().IDCardValidate(idCard)
        // Any non-empty string from IDCardValidate means rejection; that text itself is not shown,
        // only the generic error string.
        if (idCardValidate.length > 0) {
            val str = getString(R.string.red_auth_error_no)
            setErrorTag(str)
            return false
        }
        return true
    }

    fun setErrorTag(tag: String) {
        // An empty tag hides the warning line, which is how checkAuth clears an earlier error.
        if (!TextUtils.isEmpty(tag)) {
            findViewById<TextView>(R.id.tv_warning).text = tag
            visible(findViewById<TextView>(R.id.tv_warning))
        } else {
            gone(findViewById<TextView>(R.id.tv_warning))
        }
    }

    override fun onBackPressed() {
        // The soft keyboard is hidden before the activity handles back.
        KeyBoardUtils.hideSoftInput(mActivity)
        super.onBackPressed()
    }

    companion object {
        fun go(activity: Activity) {
            activity.startActivity<RealNameAuthActivity>()
        }
    }

}
