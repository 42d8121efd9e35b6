package com.jallalia.encryptalbum.presenter

import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.lib.framework.presenter.XPresenter

/** The album password screen's requests. */
class AlbumPwdPresenter : XPresenter<AlbumPwdContract.View>() {

    /** Sends the SMS code that resets a void password (the verify screen checks it). */
    fun goVerifySMSCode() {
        IMAlbumApi.albumSendSMSCode()
    }
}
