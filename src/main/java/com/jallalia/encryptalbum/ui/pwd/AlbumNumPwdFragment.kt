/*
 * Drives a six-digit entry box through a small step machine: step 0 checks the current password,
 * step 1 takes a new one, and step 2 confirms it. A watcher calls onPwd once six characters are
 * typed, and the box is then cleared for the next entry. Results go back to the host activity
 * through PwdChangeListener, while the saved password and try count live in EncryptAlbumUtils and
 * the lock state in ScreenPwdUtils.
 */
package com.jallalia.encryptalbum.ui.pwd

import android.widget.EditText
import android.widget.TextView
import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.extra.watch
import com.jallalia.encryptalbum.impl.PwdChangeListener
import com.jallalia.encryptalbum.utils.EncryptAlbumUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils

/**
 * The album password's number input (6 digits) for AlbumPwdActivity, by its curPwdType(): set
 * (new password twice), change (the current one, then a new one twice), enter and close (the
 * current one). Each wrong current password counts; at EncryptAlbumUtils.MAX_PWD_TRY the password
 * is void (album password state 20) until an SMS check.
 */
class AlbumNumPwdFragment : BaseFragment() {

    /**
     * This is a getter, so each use casts the current host; a host that does not implement
     * PwdChangeListener throws ClassCastException here.
     */
    private val listener get() = mActivity as PwdChangeListener
    private var step = 0
    private var firstPwd = ""

    override fun getContentViewId() = R.layout.fragment_album_num_pwd

    override fun initUI() {
        val type = listener.curPwdType()
        // set starts at the new password; the others ask for the current one first
        step = if (type == AlbumPwdActivity.TYPE_PWD_SET) 1 else 0
        firstPwd = ""
        hint(if (step == 0) R.string.album_pwd_enter_current else R.string.album_pwd_enter_new)
        requireView().findViewById<TextView>(R.id.tv_error).gone()
        requireView().findViewById<TextView>(R.id.tv_forget).apply {
            if (type == AlbumPwdActivity.TYPE_PWD_SET) gone() else visible()
        }
    }

    override fun initViewClick() {
        requireView().findViewById<TextView>(R.id.tv_forget).setOnClickListener { listener.forgetPwd() }
    }

    override fun initEventAndData() {
        val edit = requireView().findViewById<EditText>(R.id.et_pwd)
        edit.setText("")
        // The tag marks that the watcher is in place, so running initEventAndData again adds no
        // second watcher, which would run onPwd twice for each entry.
        if (edit.tag == null) {
            edit.tag = true
            edit.watch { if (it.length == 6) onPwd(it) }
        }
    }

    private fun hint(res: Int) {
        requireView().findViewById<TextView>(R.id.tv_pwd_hint).setText(res)
    }

    private fun error(text: String) {
        requireView().findViewById<TextView>(R.id.tv_error).apply { this.text = text; visible() }
    }

    private fun onPwd(pwd: String) {
        // The clearing is posted rather than done now, so the box is emptied after the current
        // watcher call returns; the empty text never reaches onPwd because its length is not 6.
        requireView().findViewById<EditText>(R.id.et_pwd).post { requireView().findViewById<EditText>(R.id.et_pwd).setText("") }
        when (step) {
            0 -> checkCurrent(pwd)
            1 -> {
                firstPwd = pwd
                step = 2
                hint(R.string.album_pwd_enter_again)
            }
            else -> if (pwd == firstPwd) {
                EncryptAlbumUtils.setPwd(pwd)
                listener.setPwdSuccess()
            } else {
                step = 1
                hint(R.string.album_pwd_enter_new)
                error(getString(R.string.album_pwd_not_same))
            }
        }
    }

    private fun checkCurrent(pwd: String) {
        // Once the password is locked, no comparison is made and the host is told the password is
        // void.
        if (ScreenPwdUtils.getAlbumPwdState() == AlbumPwdActivity.STATE_PWD_ERROR_TOO_MUCH) {
            listener.setPwdInvalid()
            return
        }
        if (pwd == EncryptAlbumUtils.getPwd()) {
            requireView().findViewById<TextView>(R.id.tv_error).gone()
            // Only change moves on to the new-password steps; for enter and close, the host
            // decides what follows setPwdVerified.
            if (listener.curPwdType() == AlbumPwdActivity.TYPE_PWD_CHANGE) {
                step = 1
                hint(R.string.album_pwd_enter_new)
            }
            listener.setPwdVerified(true)
            return
        }
        // With MAX_PWD_TRY at 5, a stored count of 2 makes this the third wrong try and the error
        // says 2 tries are left; the fifth wrong try locks the password.
        val tries = EncryptAlbumUtils.getPwdTryCount() + 1
        EncryptAlbumUtils.setPwdTryCount(tries)
        listener.setPwdVerified(false)
        if (tries >= EncryptAlbumUtils.MAX_PWD_TRY) {
            ScreenPwdUtils.setAlbumPwdState(AlbumPwdActivity.STATE_PWD_ERROR_TOO_MUCH)
            listener.setPwdInvalid()
        } else {
            error(getString(R.string.album_pwd_wrong, EncryptAlbumUtils.MAX_PWD_TRY - tries))
        }
    }
}
