package com.jallalia.encryptalbum.presenter

/** The album password screen as AlbumPwdPresenter sees it. */
interface AlbumPwdContract {
    interface View
}
