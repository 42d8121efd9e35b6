package com.jallalia.lib.db.mgr.base;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the IM table managers. Kotlin reads the database as db (throws when nobody is signed in)
 * or newDB (null then); both are the signed-in user's own database.
 */
public class BaseDBManager {

    @NonNull
    public SQLiteDatabase getDB() {
        SQLiteDatabase db = getNewDB();
        if (db == null) {
            throw new IllegalStateException("no user is signed in");
        }
        return db;
    }

    @Nullable
    public SQLiteDatabase getNewDB() {
        return IMDBOpenHelper.database();
    }

    public void beginTransaction() {
        getDB().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDB().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDB().endTransaction();
    }
}
