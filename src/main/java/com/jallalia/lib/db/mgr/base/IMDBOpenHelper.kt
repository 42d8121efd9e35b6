/*
 * Opens, and on first use creates, the per-user SQLite database that the table managers reach
 * through BaseDBManager. database() is the single entry point: it reads the signed-in user id and
 * reuses the cached helper while the same user and Context stay current. Otherwise it closes the
 * cached helper and opens a new file named by the user id. When a file is first created, onCreate
 * runs each statement in TABLES, which defines twelve tables.
 */
package com.jallalia.lib.db.mgr.base

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.Utils

/**
 * The IM database of one signed-in user, im_<userId>.db. The row parsers in lib/db/parser read
 * the columns in the order they are created here.
 */
class IMDBOpenHelper private constructor(val context: Context, val userId: Long) :
    SQLiteOpenHelper(context, "im_$userId.db", null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Runs the statements in list order; none of the tables refers to another, so the order
        // only matters for reading.
        TABLES.forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /**
         * SQLiteOpenHelper stamps a new file with this version and runs onCreate only for a file
         * without one. A table added to TABLES therefore does not reach a file that already exists
         * at this version.
         */
        private const val VERSION = 1

        /**
         * The one cached helper. It is read and replaced only inside the synchronized database(),
         * so two threads cannot open two helpers at once.
         */
        private var current: IMDBOpenHelper? = null

        /**
         * The database of the user signed in now, or null when nobody is. Another user (or a new
         * Application) closes the open one and opens its own.
         */
        @JvmStatic
        @Synchronized
        fun database(): SQLiteDatabase? {
            // A null id counts as 0, and 0 means no user and no database.
            val userId = UserInfoUtils.getInstance().userId ?: 0L
            if (userId == 0L) return null
            val context = Utils.getContext()
            // Both the user id and the very same Context object must match; a different user or a
            // new Context instance leads to a new helper.
            val helper = current?.takeIf { it.userId == userId && it.context === context }
                ?: IMDBOpenHelper(context, userId).also {
                    // Closing the old helper closes its database, so an SQLiteDatabase kept from
                    // before becomes unusable. BaseDBManager avoids this by asking for the
                    // database on each call.
                    current?.close()
                    current = it
                }
            // The helper caches the database it opens, so repeated calls for the same user return
            // the same open instance.
            return helper.writableDatabase
        }

        /**
         * Tables with integer primary key and no autoincrement (im_friend, mail, im_group) take
         * the id the caller writes, which is why GroupDBManager writes id itself. im_conversation
         * has a two-column key, so a second row for the same chatId and type is refused;
         * ConversationDBManager checks before inserting. Unwritten columns keep their defaults:
         * killStatus starts at 1 unlike the others, and readCount and totalUserCount of im_message
         * start at 0.
         */
        private val TABLES = listOf(
            """create table im_friend (
                id integer primary key, remark text, account text, nickName text, icon text,
                gender integer default 0, relation integer default 0, updatetime integer default 0,
                screen integer default 0, destroy integer default 0, clearUpdateTime integer default 0,
                clearTime integer default 0, clearSwitch integer default 0, riskStatus integer default 0,
                riskTime integer default 0, isBlack integer default 0, private_conversation integer default 0,
                private_time integer default 0, friend_star_friend_time integer default 0, vip integer default 0,
                vip_expire_time integer default 0, vip_color integer default 0, vip_experience text,
                vip_pendant integer default 0, conceal_account integer default 0, sign_type integer default 0,
                l_punishment integer default 0, r_punishment integer default 0, remark_icon text,
                friend_log_out integer default 0, notice integer default 0, top integer default 0,
                sensitive_word text)""",
            """create table im_friend_apply (
                id integer primary key autoincrement, contactId integer, nickName text, createtime integer default 0,
                icon text, status integer default 0, way text, readStatus integer default 0,
                request_type integer default 0, method text, who_share text, bubble_id integer default 0)""",
            """create table im_greet_msg (
                id integer primary key autoincrement, dbId integer, contactId integer, sendContent text,
                bubble_id integer default 0)""",
            """create table mail (
                id integer primary key, title text, content text, status integer default 0,
                send_time integer default 0, create_time integer default 0, read_status integer default 0)""",
            """create table im_often (
                id integer primary key autoincrement, remark text, createtime integer default 0)""",
            """create table im_later_process (
                id integer primary key autoincrement, msgId integer, serverId integer default 0,
                chatId integer default 0, type integer default 0, laterAddTime integer default 0)""",
            """create table im_at_message (
                id integer primary key autoincrement, msgId integer, serverId integer default 0,
                chatId integer default 0, type integer default 0, laterAddTime integer default 0)""",
            """create table im_important (
                id integer primary key autoincrement, msgId integer, serverId integer default 0,
                chatId integer default 0, type integer default 0, laterAddTime integer default 0)""",
            """create table im_group (
                id integer primary key, groupname text, groupicon text, owner integer default 0,
                status integer default 0, top integer default 0, notice integer default 0,
                killStatus integer default 1, peoplenum integer default 0, protect integer default 0,
                memberIds text, memberName text, bannedReason text, bannedTime integer default 0,
                mangerIds text, autoRed integer default 0, destroy integer default 0, screen integer default 0,
                last_clear integer default 0, timer_clear integer default 0, timeTime integer default 0,
                showRedAmount integer default 0, hasGroupDes integer default 0, hasGroupClr integer default 0,
                ourPay integer default 0, cloudPay integer default 0, unRecvPacket integer default 0,
                isManager integer default 0, current_am integer default 0, time_am integer default 0,
                account text, superTag integer default 0, superExpired integer default 0,
                dismissStatus integer default 0, managerAuthority text, shutUp integer default 0,
                shutUpTime integer default 0, punishment integer default 0, knowledge integer default 0,
                nameUpdate integer default 0, groupMemberCountHide integer default 0,
                albumAdminLimit integer default 0, maxNumber integer default 0, superMaxNumber integer default 0,
                messageInterval integer default 0, showGroupMember integer default 0,
                showGroupMemberCount integer default 0)""",
            """create table im_group_member (
                id integer primary key autoincrement, groupId integer, contactId integer, remark text)""",
            """create table im_message (
                id integer primary key autoincrement, chatId integer default 0, contactId integer default 0,
                serverId integer default 0, type integer default 0, msg text, extra text,
                isSelf integer default 0, contentType integer default 0, createTime integer default 0,
                sendStatus integer default 0, readStatus integer default 0, msgChildType integer,
                bubbleId integer default 0, destroy integer default 0, lookTime integer default 0,
                delStatus integer default 0, readCount integer default 0, totalUserCount integer default 0)""",
            """create table im_conversation (
                chatId integer, type integer, token text, lastDbId integer default 0,
                lastTime integer default 0, primary key (chatId, type))"""
        )
    }
}
