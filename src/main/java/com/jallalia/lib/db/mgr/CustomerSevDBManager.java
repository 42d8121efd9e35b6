package com.jallalia.lib.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.jallalia.im.basic.bean.IMBeanMessage;
import com.jallalia.im.basic.constants.IMConstant;
import com.jallalia.im.basic.enums.chat.IMConversationType;
import com.jallalia.im.basic.enums.chat.IMElemType;
import com.jallalia.im.basic.enums.status.SendStatus;
import com.jallalia.lib.db.mgr.base.BaseDBManager;
import com.jallalia.lib.db.parser.MessageRowParser;

import org.jetbrains.anko.db.DatabaseKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 客服消息：im_message 中会话类型为 CustomerSev 的行。Lists come oldest first; a message that is not
 * stored reads as null.
 */
public class CustomerSevDBManager extends BaseDBManager {

    private static final String PAGE_SIZE = "20";

    /**
     * Writes only the arguments given as non-null.
     */
    public void updateMsgSendStatus(long dbId, SendStatus status, Long time, String msg, IMElemType contentType,
                                    Long serverId, IMElemType msgChildType, String extra, Integer readStatus,
                                    Long contactId) {
        ContentValues values = new ContentValues();
        if (status != null) values.put("sendStatus", status.getStatus());
        if (time != null) values.put("createTime", time);
        if (msg != null) values.put("msg", msg);
        if (contentType != null) values.put("contentType", contentType.getType());
        if (serverId != null) values.put("serverId", serverId);
        if (msgChildType != null) values.put("msgChildType", msgChildType.getType());
        if (extra != null) values.put("extra", extra);
        if (readStatus != null) values.put("readStatus", readStatus);
        if (contactId != null) values.put("contactId", contactId);
        if (values.size() > 0) {
            getDB().update("im_message", values, "type = ? and id = ?", new String[]{csType(), String.valueOf(dbId)});
        }
    }

    /**
     * Stores a new message and returns its dbId, as MessageDBManager does.
     */
    public long createMessage(IMBeanMessage msg) {
        return new MessageDBManager().createMessage(msg);
    }

    public IMBeanMessage getMessageByDbId(long dbId) {
        List<IMBeanMessage> list = query("id = ?", null, null, String.valueOf(dbId));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The page of messages before time; the newest page when time is null.
     */
    public List<IMBeanMessage> getMessage(@Nullable Long time) {
        List<IMBeanMessage> list = query("createTime < ?", "createTime desc, id desc", PAGE_SIZE,
                String.valueOf(time == null ? Long.MAX_VALUE : time));
        Collections.reverse(list);
        return list;
    }

    /**
     * The page of messages from time on; the first page when time is null.
     */
    public List<IMBeanMessage> getMessageByTimeAfter(@Nullable Long time) {
        return query("createTime >= ?", "createTime, id", PAGE_SIZE, String.valueOf(time == null ? 0L : time));
    }

    public List<IMBeanMessage> getAllMessageAfterTime(long time) {
        return query("createTime > ?", "createTime, id", null, String.valueOf(time));
    }

    public List<IMBeanMessage> getMsgByIdScope(long dbIdStart, long dbIdEnd) {
        return query("id between ? and ?", "createTime, id", null, String.valueOf(dbIdStart), String.valueOf(dbIdEnd));
    }

    /**
     * The newest message of the conversation not read yet.
     */
    public IMBeanMessage getLastUnReadMsg() {
        List<IMBeanMessage> list = query("readStatus != ?", "createTime desc, id desc", "1",
                String.valueOf(IMConstant.MSG_READ_STATUS_HAVE));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * How many of the conversation's messages are not read yet.
     */
    public int getAllUnReadNum() {
        return query("readStatus != ?", null, null, String.valueOf(IMConstant.MSG_READ_STATUS_HAVE)).size();
    }

    /**
     * The earliest message of the conversation not read yet.
     */
    public IMBeanMessage getEarliestUnreadMsg() {
        List<IMBeanMessage> list = query("readStatus != ?", "createTime, id", "1",
                String.valueOf(IMConstant.MSG_READ_STATUS_HAVE));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Marks every message of the chat id of that type read.
     */
    public void updateMsgUnReadStatus(long id, IMConversationType type) {
        ContentValues values = new ContentValues();
        values.put("readStatus", IMConstant.MSG_READ_STATUS_HAVE);
        getDB().update("im_message", values, "chatId = ? and type = ?",
                new String[]{String.valueOf(id), String.valueOf(type.getType())});
    }

    public void delMsgByDbIdWithFalse(long dbId) {
        getDB().delete("im_message", "type = ? and id = ?", new String[]{csType(), String.valueOf(dbId)});
    }

    private static String csType() {
        return String.valueOf(IMConversationType.CustomerSev.getType());
    }

    // The customer-service rows matching where.
    /**
     * The conversation's pictures and videos, oldest first.
     */
    public List<IMBeanMessage> getImgAndVideoMsg(long chatId) {
        return query("chatId = ? and contentType in (?, ?, ?)", "createTime, id", null, String.valueOf(chatId),
                String.valueOf(IMElemType.Image.getType()), String.valueOf(IMElemType.ImageNew.getType()),
                String.valueOf(IMElemType.Video.getType()));
    }

    private List<IMBeanMessage> query(String where, String orderBy, String limit, String... args) {
        String[] selectionArgs = new String[args.length + 1];
        selectionArgs[0] = csType();
        System.arraycopy(args, 0, selectionArgs, 1, args.length);
        try (Cursor cursor = getDB().query("im_message", null, "type = ? and " + where, selectionArgs,
                null, null, orderBy, limit)) {
            return new ArrayList<>(DatabaseKt.parseList(cursor, new MessageRowParser()));
        }
    }
}
