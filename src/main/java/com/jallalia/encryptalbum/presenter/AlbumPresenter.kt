/*
 * Turns album screen actions into socket requests. Each method sends one IMAlbumApi call, wires
 * its success to the matching render method of the attached BaseAlbumActivity, and routes its
 * failure through fails. mView is read inside each callback at answer time, so an answer that
 * arrives while mView is null goes nowhere.
 */
package com.jallalia.encryptalbum.presenter

import com.jallalia.encryptalbum.R
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.bean.DeleteAlbum
import com.jallalia.encryptalbum.http.IMAlbumApi
import com.jallalia.encryptalbum.ui.album.BaseAlbumActivity
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.Utils

/**
 * The album screens' requests (IMAlbumApi); each answer goes to the screen's render method, a
 * failure to renderFail (-100 when the network failed).
 */
class AlbumPresenter : XPresenter<BaseAlbumActivity<*>>() {

    /**
     * failMsg wins over the server's msg, a null msg becomes empty, and any negative code is
     * folded to -100: code -3 gives -100, while code 2333 stays 2333.
     */
    private fun <T> SocketDataBack<T>.fails(failMsg: String? = null): SocketDataBack<T> = setOnFail { code, msg, _ ->
        mView?.renderFail(failMsg ?: msg ?: "", if (code < 0) -100 else code)
    }

    fun albumInfo() {
        // A null data skips renderAlbumInfo but still counts as success, so renderFail is not
        // called either.
        IMAlbumApi.albumInfo().setOnSuss { data, _ -> data?.let { mView?.renderAlbumInfo(it) } }.fails()
    }

    fun albumList(page: Int, size: Int) {
        // Unlike the other calls, this one hands data to renderAlbum even when it is null.
        IMAlbumApi.albumList(page, size).setOnSuss { data, _ -> mView?.renderAlbum(data) }.fails()
    }

    fun createAlbum(name: String) {
        IMAlbumApi.albumAdd(name).setOnSuss { data, _ -> data?.album?.let { mView?.renderCreate(it) } }
            .fails(Utils.getContext().getString(R.string.album_creation_failed))
    }

    fun albumItemList(page: Int, size: Int, albumId: Long) {
        IMAlbumApi.albumItemList(page, size, albumId).setOnSuss { data, _ -> data?.let { mView?.renderDetail(it) } }.fails()
    }

    fun albumItemMove(from: Long, to: Long, list: List<AlbumDetailBean>) {
        // Only the ids are sent; renderItemMove gets the target album id.
        IMAlbumApi.albumItemMove(from, to, list.map { it.id }).setOnSuss { _, _ -> mView?.renderItemMove(to) }.fails()
    }

    fun albumItemDelete(albumId: Long, list: List<AlbumDetailBean>) {
        // The count given to renderItemDelete is the size of the caller's list, not a number from
        // the server.
        IMAlbumApi.albumItemDelete(albumId, list.map { it.id }).setOnSuss { _, _ -> mView?.renderItemDelete(list.size) }.fails()
    }

    /** Deletes the one file entity of albumId (the media pager). */
    fun deleteAlbum(albumId: Long, entity: AlbumDetailBean) {
        IMAlbumApi.albumItemDelete(albumId, listOf(entity.id)).setOnSuss { _, _ -> mView?.renderItemDelete(1) }
            .fails(Utils.getContext().getString(R.string.album_delete_failed))
    }

    /** Deletes the album id; the album screens hear of it by DeleteAlbum. */
    fun albumDelete(id: Long) {
        IMAlbumApi.albumDelete(id).setOnSuss { _, _ ->
            mView?.renderDelete()
            // The event goes out after the screen's own renderDelete, so other listeners learn
            // that album id is gone.
            EventBusUtils.post(DeleteAlbum(id))
        }.fails()
    }

    fun albumUpdate(id: Long, name: String) {
        IMAlbumApi.albumUpdate(id, name).setOnSuss { data, _ -> data?.let { mView?.renderUpdate(it) } }.fails()
    }
}
