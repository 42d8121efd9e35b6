package com.jallalia.encryptalbum.ui.album

import com.jallalia.encryptalbum.bean.AlbumBean
import com.jallalia.encryptalbum.bean.AlbumCate
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.AlbumListBean
import com.jallalia.encryptalbum.bean.AlbumParentBean
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.framework.presenter.XPresenter

/**
 * An album screen: AlbumPresenter hands its answers to these; each screen overrides the ones it
 * shows. A failure (code -100: no network) reaches renderFail.
 */
abstract class BaseAlbumActivity<P : XPresenter<*>> : BaseMVPActivity<P>() {
    open fun renderFail(msg: String, code: Int) {}
    open fun renderAlbumInfo(albumCate: AlbumCate) {}
    open fun renderCreate(album: AlbumBean) {}
    open fun renderAlbum(album: AlbumListBean<AlbumParentBean>?) {}
    open fun renderDetail(album: AlbumListBean<AlbumDetailBean>) {}
    open fun renderItemDelete(count: Int) {}
    open fun renderItemMove(targetId: Long) {}
    open fun renderUpdate(albumBean: AlbumBean) {}
    open fun renderDelete() {}
}
