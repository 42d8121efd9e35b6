/*
 * A settings screen that opens AlbumPwdActivity in set, change or close mode. Its reset path turns
 * the password off after SecurityCodeDialog reports success, then opens the set flow. onResume
 * shows either the set entry alone or the change, close and reset entries, based on
 * EncryptAlbumUtils.isAlbumPwdEnable, so the rows match whatever the password screen changed by
 * the time the user returns.
 */
package com.jallalia.encryptalbum.ui.setting

import android.widget.TextView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.ui.pwd.AlbumPwdActivity
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.encryptalbum.widget.SecurityCodeDialog
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.widget.CusActionBar
import org.jetbrains.anko.startActivity

/**
 * The album's settings: set the album password, or change or turn off the one in force
 * (AlbumPwdActivity with the matching type), or set a new one after an SMS check
 * (SecurityCodeDialog) when the current one is forgotten.
 */
class AlbumSettingActivity : BaseActivity() {

    override fun getContentViewId() = R.layout.activity_album_setting

    override fun initViewClick() {
        findViewById<CusActionBar>(R.id.cusActionBar).back.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_set_pwd).setOnClickListener { pwd(AlbumPwdActivity.TYPE_PWD_SET) }
        findViewById<TextView>(R.id.tv_change_pwd).setOnClickListener { pwd(AlbumPwdActivity.TYPE_PWD_CHANGE) }
        findViewById<TextView>(R.id.tv_close_pwd).setOnClickListener { pwd(AlbumPwdActivity.TYPE_PWD_CLOSE) }
        findViewById<TextView>(R.id.tv_reset_pwd).setOnClickListener {
            SecurityCodeDialog().setTitle(getString(R.string.album_pwd_reset)).setCloseVisible(true).setVerifiedListener {
                // Disabling first makes isAlbumPwdEnable false, so the old password is no longer
                // in force; setPwd turns the password back on once a new one is saved.
                EncryptAlbumUtils.setPwdEnable(false)
                pwd(AlbumPwdActivity.TYPE_PWD_SET)
            }.show(this)
        }
    }

    /**
     * AlbumPwdActivity gets the TYPE_PWD_* value under the extraType key.
     */
    private fun pwd(type: Int) = startActivity<AlbumPwdActivity>("extraType" to type)

    override fun initEventAndData() {
        findViewById<CusActionBar>(R.id.cusActionBar).setTitleText(getString(R.string.album_setting))
    }

    override fun onResume() {
        super.onResume()
        // This is read on every resume, not once, because the password screens opened from here
        // can change it.
        val enabled = EncryptAlbumUtils.isAlbumPwdEnable()
        if (enabled) findViewById<TextView>(R.id.tv_set_pwd).gone() else findViewById<TextView>(R.id.tv_set_pwd).visible()
        listOf(R.id.tv_change_pwd, R.id.tv_close_pwd, R.id.tv_reset_pwd).forEach {
            if (enabled) findViewById<TextView>(it).visible() else findViewById<TextView>(it).gone()
        }
    }
}
