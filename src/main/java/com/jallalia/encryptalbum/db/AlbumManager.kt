/*
 * Keeps per-user rows for album files waiting for upload in one SQLite table, reached through a
 * single lazily built instance. addAlbumFile inserts a row as upWait and returns the bean with its
 * new dbId, updateStatus moves the row through UploadStatus, and the delete methods drop rows.
 * Each read method passes the current user's id to query, which returns rows newest upload_at
 * first and puts the local path into both src and cover_src.
 */
package com.jallalia.encryptalbum.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jallalia.encryptalbum.bean.AlbumDetailBean
import com.jallalia.encryptalbum.enum_.UploadStatus
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Utils

/**
 * The album files this device uploads, kept in SQLite ("encrypt_album.db", table album_file) from
 * the pick until the server has them: a row's db_id is the file's dbId.
 */
class AlbumManager private constructor() :
    SQLiteOpenHelper(Utils.getContext(), "encrypt_album.db", null, 1) {

    companion object {
        /**
         * Built on the first getInstance call, with the context from Utils.
         */
        private val single by lazy { AlbumManager() }

        @JvmStatic
        fun getInstance(): AlbumManager = single
    }

    /** The newest time and the count of an album's files that are not uploaded yet. */
    class AlbumFileUpStatus(val update_at: Long, val num: Int)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE album_file (db_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, album_id INTEGER," +
                    " type INTEGER, path TEXT, size INTEGER, width INTEGER, height INTEGER, video_len INTEGER," +
                    " upload_at INTEGER, status TEXT)"
        )
    }

    /**
     * The helper is fixed at version 1, so this is never reached.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * A signed-out user maps to id 0; the id goes in as text because query arguments are strings.
     */
    private fun user() = (UserInfoUtils.getInstance().userId ?: 0L).toString()

    /** Keeps a picked file as waiting for upload; returns it with its dbId. */
    fun addAlbumFile(file: AlbumDetailBean): AlbumDetailBean {
        val values = ContentValues().apply {
            put("user_id", user())
            put("album_id", file.album_id)
            put("type", file.type)
            put("path", file.src)
            put("size", file.size)
            put("width", file.width)
            put("height", file.height)
            put("video_len", file.video_len)
            put("upload_at", file.upload_at)
            put("status", UploadStatus.upWait.name)
        }
        // SQLite insert returns -1 on failure, and that value then becomes the bean's dbId.
        file.dbId = writableDatabase.insert("album_file", null, values)
        file.uploadStatus = UploadStatus.upWait
        return file
    }

    fun updateStatus(dbId: Long, status: UploadStatus) {
        // Not limited to the user: dbId alone picks the row, and an unknown id updates nothing.
        writableDatabase.update("album_file", ContentValues().apply { put("status", status.name) },
            "db_id = ?", arrayOf(dbId.toString()))
    }

    /** The user's files of albumId uploaded between end and begin (begin inclusive), newest first. */
    fun getAlbumFileList(albumId: Long, begin: Long, end: Long): List<AlbumDetailBean> =
        query("user_id = ? AND album_id = ? AND upload_at <= ? AND upload_at > ?",
            arrayOf(user(), albumId.toString(), begin.toString(), end.toString()))

    fun getAlbumFileUpStatusToNotSussByAlbumId(albumId: Long): AlbumFileUpStatus? {
        val files = query("user_id = ? AND album_id = ?", arrayOf(user(), albumId.toString()))
        // Rows come newest first, so first() gives the latest upload_at; for example, three rows
        // make num 3. With no rows the result is null.
        return if (files.isEmpty()) null else AlbumFileUpStatus(files.first().upload_at, files.size)
    }

    /** Deletes the rows whose db ids are in csv ("3,7,9"). */
    fun delAlbumFileByDBIds(csv: String) {
        // Blank pieces are dropped, so "3,,7," deletes rows 3 and 7, and an empty csv returns
        // without touching the table.
        val ids = csv.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (ids.isEmpty()) return
        // One placeholder per id keeps the ids as bound arguments; three ids give "db_id IN
        // (?,?,?)".
        writableDatabase.delete("album_file", "db_id IN (${ids.joinToString(",") { "?" }})", ids.toTypedArray())
    }

    fun delAlbumFileByAlbumId(albumId: Long) {
        writableDatabase.delete("album_file", "user_id = ? AND album_id = ?", arrayOf(user(), albumId.toString()))
    }

    /** Bytes of the user's files kept here. */
    fun localFileSize(): Long = query("user_id = ?", arrayOf(user())).sumOf { it.size }

    /**
     * Builds beans with id 0, since only the local dbId is known here.
     */
    private fun query(where: String, args: Array<String>): List<AlbumDetailBean> {
        val list = mutableListOf<AlbumDetailBean>()
        readableDatabase.query("album_file", null, where, args, null, null, "upload_at DESC").use { c ->
            while (c.moveToNext()) {
                // UploadStatus.valueOf throws on status text that matches no constant.
                list.add(AlbumDetailBean(
                    dbId = c.getLong(c.getColumnIndexOrThrow("db_id")),
                    album_id = c.getLong(c.getColumnIndexOrThrow("album_id")),
                    type = c.getInt(c.getColumnIndexOrThrow("type")),
                    src = c.getString(c.getColumnIndexOrThrow("path")),
                    cover_src = c.getString(c.getColumnIndexOrThrow("path")),
                    size = c.getLong(c.getColumnIndexOrThrow("size")),
                    width = c.getInt(c.getColumnIndexOrThrow("width")),
                    height = c.getInt(c.getColumnIndexOrThrow("height")),
                    video_len = c.getLong(c.getColumnIndexOrThrow("video_len")),
                    upload_at = c.getLong(c.getColumnIndexOrThrow("upload_at")),
                    uploadStatus = UploadStatus.valueOf(c.getString(c.getColumnIndexOrThrow("status")))
                ))
            }
        }
        return list
    }
}
