/*
 * Keeps one wallet's payment-code batches, their codes and its card list in an SQLite file per
 * wallet, and answers each call as a FutureTask. Every task runs on a single-thread executor, so
 * work runs in the order it was submitted: a query submitted after an insert sees that insert.
 * Code rows move through PaycodeStatus values by id, by expiry, or from DISPLAY to INVALID. Batch
 * rows carry a BatchStatus and the expiry that the five-minute check reads.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.function.Blocker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The payment codes of one wallet kept on the device (its batches and codes), and the wallet's
 * cards for when there is no network. Each call runs on the store's own thread and answers a task
 * to wait on.
 */
public final class PaycodeSQLit extends SQLiteOpenHelper {
    /**
     * One store per wallet id, read and written only inside the synchronized getInstance.
     */
    private static final Map<String, PaycodeSQLit> INSTANCES = new HashMap<>();
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;
    private static final Gson GSON = new Gson();

    private final String walletId;
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private PaycodeSQLit(String walletId) {
        // The file name is per wallet: for example, wallet id w1 gives wbx_paycode_w1.db.
        super(WbxContext.getInstance().getApplication(), "wbx_paycode_" + walletId + ".db", null, 1);
        this.walletId = walletId;
        this.context = WbxContext.getInstance().getApplication();
    }

    /** The wallet's store in the running application. */
    public static synchronized PaycodeSQLit getInstance(String walletId) {
        PaycodeSQLit store = INSTANCES.get(walletId);
        // A cached store built for an earlier application object is replaced, so the store always
        // opens its file through the application WbxContext tracks now.
        if (store == null || store.context != WbxContext.getInstance().getApplication()) {
            INSTANCES.put(walletId, store = new PaycodeSQLit(walletId));
        }
        return store;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both batch and paycode rows repeat expire_time: the batch copy feeds the five-minute
        // check, and the code copy feeds the expiry sweep.
        db.execSQL("CREATE TABLE batch (batch_id TEXT PRIMARY KEY, status TEXT, expire_time INTEGER)");
        db.execSQL("CREATE TABLE paycode (id INTEGER PRIMARY KEY AUTOINCREMENT, batch_id TEXT, wallet_id TEXT,"
                + " paycode TEXT, status TEXT, display_time INTEGER, expire_time INTEGER)");
        db.execSQL("CREATE TABLE card (position INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Callers wait with get(), which blocks until the single store thread reaches this task. Any
     * exception the work throws comes back from get() wrapped in an ExecutionException.
     */
    private <T> FutureTask<T> run(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        executor.execute(task);
        return task;
    }

    /** Keeps a batch the server handed: its codes, each shown displayTime ms, all valid until expireTime. */
    public FutureTask<Void> batchInsert(String batchId, List<String> paycodes, long displayTime, long expireTime) {
        // A batch row and its code rows are written in one transaction, so readers on this thread
        // see either all of them or none. If an exception skips setTransactionSuccessful,
        // endTransaction rolls the transaction back.
        return run(() -> {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues batch = new ContentValues();
                batch.put("batch_id", batchId);
                batch.put("status", BatchStatus.NON_DISPLAY.name());
                batch.put("expire_time", expireTime);
                // On a repeated batch id, the batch row is replaced with NON_DISPLAY and the new
                // expiry. The codes below are inserted as new rows beside any rows already stored
                // for it.
                db.insertWithOnConflict("batch", null, batch, SQLiteDatabase.CONFLICT_REPLACE);
                for (String code : paycodes) {
                    ContentValues v = new ContentValues();
                    v.put("batch_id", batchId);
                    v.put("wallet_id", walletId);
                    v.put("paycode", code);
                    v.put("status", PaycodeStatus.NON_USAGE.name());
                    v.put("display_time", displayTime);
                    v.put("expire_time", expireTime);
                    db.insert("paycode", null, v);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return null;
        });
    }

    /** Forgets every batch and code. */
    public FutureTask<Integer> deleteTable() {
        return run(() -> {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("batch", null, null);
            // The returned number counts only the deleted code rows, not the batch rows.
            return db.delete("paycode", null, null);
        });
    }

    /** Codes past their expiry become invalid. */
    public FutureTask<Integer> paycodeCheckExpireTime() {
        return run(() -> {
            ContentValues v = new ContentValues();
            v.put("status", PaycodeStatus.INVALID.name());
            // Rows that are already INVALID are skipped, so the count is only the newly
            // invalidated codes. For example, expire_time 1000 with the current time at 1001 turns
            // a NON_USAGE code INVALID.
            return getWritableDatabase().update("paycode", v, "expire_time < ? AND status != ?",
                    new String[]{String.valueOf(System.currentTimeMillis()), PaycodeStatus.INVALID.name()});
        });
    }

    /** The first limit codes, oldest first, that are neither used nor invalid. */
    public FutureTask<List<PaycodeEntity>> paycodeListByOrderAesWithNonUsageWithNonInvalid(int limit) {
        return run(() -> {
            List<PaycodeEntity> list = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query("paycode",
                    new String[]{"id", "batch_id", "wallet_id", "paycode", "status", "display_time", "expire_time"},
                    "status != ? AND status != ?", new String[]{PaycodeStatus.USAGE.name(), PaycodeStatus.INVALID.name()},
                    null, null, "id ASC", String.valueOf(limit))) {
                while (c.moveToNext()) {
                    // Cursor indices follow the projection order above. PaycodeStatus.valueOf
                    // throws on status text that matches no constant, and the task then fails.
                    list.add(new PaycodeEntity(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                            PaycodeStatus.valueOf(c.getString(4)), c.getLong(5), c.getLong(6)));
                }
            }
            return list;
        });
    }

    /** How many codes are neither used nor invalid. */
    public FutureTask<Integer> paycodeCountByNonUsageWithNonInvalid() {
        return count("status != ? AND status != ?", PaycodeStatus.USAGE.name(), PaycodeStatus.INVALID.name());
    }

    public FutureTask<Integer> paycodeCountByBatchId(String batchId) {
        return count("batch_id = ?", batchId);
    }

    /** The codes of the batch whose status is status (or with not, is not). */
    public FutureTask<Integer> paycodeCountByBatchIdWithStatus(String batchId, PaycodeStatus status, boolean not) {
        return paycodeCountByBatchIdWithStatus(batchId, new PaycodeStatusWhere(status, not));
    }

    /** The codes of the batch that meet both conditions (and), or either. */
    public FutureTask<Integer> paycodeCountByBatchIdWithStatus(String batchId, PaycodeStatusWhere first, PaycodeStatusWhere second, boolean and) {
        // The parentheses keep the OR inside the batch filter. For example, first DISPLAY, second
        // USAGE, and=false gives "batch_id = ? AND (status = ? OR status = ?)". The arguments
        // follow the same order: batch id, first status, second status.
        return count("batch_id = ? AND (" + first.toSql() + (and ? " AND " : " OR ") + second.toSql() + ")",
                batchId, first.status.name(), second.status.name());
    }

    private FutureTask<Integer> paycodeCountByBatchIdWithStatus(String batchId, PaycodeStatusWhere where) {
        return count("batch_id = ? AND " + where.toSql(), batchId, where.status.name());
    }

    private FutureTask<Integer> count(String where, String... args) {
        return run(() -> {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM paycode WHERE " + where, args)) {
                // COUNT(*) always yields one row; the 0 only covers a cursor with no row.
                return c.moveToFirst() ? c.getInt(0) : 0;
            }
        });
    }

    /**
     * Only the batch row changes; its codes keep their own statuses.
     */
    public FutureTask<Integer> batchUpdateStatus(BatchStatus status, String batchId) {
        return run(() -> {
            ContentValues v = new ContentValues();
            v.put("status", status.name());
            return getWritableDatabase().update("batch", v, "batch_id = ?", new String[]{batchId});
        });
    }

    /** Whether the newest batch expires within five minutes. */
    public FutureTask<Boolean> batchTableHas5MinLastExpireTime() {
        return run(() -> {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT MAX(expire_time) FROM batch", null)) {
                // MAX over an empty table is NULL, which answers false. An expiry 3 minutes ahead
                // gives 180000 < 300000, so true; an expiry already past gives a negative
                // difference, so also true.
                return c.moveToFirst() && !c.isNull(0) && c.getLong(0) - System.currentTimeMillis() < FIVE_MINUTES;
            }
        });
    }

    public FutureTask<Integer> batchDeleteInvalid(String batchId) {
        // Removes only the batch row; paycodeDeleteInvalid removes its codes.
        return run(() -> getWritableDatabase().delete("batch", "batch_id = ?", new String[]{batchId}));
    }

    /** Drops the codes of the batches. */
    public FutureTask<Integer> paycodeDeleteInvalid(String[] batchIds) {
        return run(() -> {
            int n = 0;
            // The deleted rows are summed over the ids; an empty array returns 0.
            for (String id : batchIds) n += getWritableDatabase().delete("paycode", "batch_id = ?", new String[]{id});
            return n;
        });
    }

    public FutureTask<Integer> paycodeUpdateById(PaycodeStatus status, long id) {
        return run(() -> {
            ContentValues v = new ContentValues();
            v.put("status", status.name());
            return getWritableDatabase().update("paycode", v, "id = ?", new String[]{String.valueOf(id)});
        });
    }

    /** The code's status, unless it is invalid already. */
    public FutureTask<Integer> paycodeUpdateByIdWithStatus(PaycodeStatus status, long id) {
        return run(() -> {
            ContentValues v = new ContentValues();
            v.put("status", status.name());
            // Unlike paycodeUpdateById, this never brings an INVALID code back, and it returns 0
            // for one.
            return getWritableDatabase().update("paycode", v, "id = ? AND status != ?",
                    new String[]{String.valueOf(id), PaycodeStatus.INVALID.name()});
        });
    }

    /** The code on screen becomes invalid. */
    public FutureTask<Integer> paycodeUpdateDisplayToInvalid() {
        return run(() -> {
            ContentValues v = new ContentValues();
            v.put("status", PaycodeStatus.INVALID.name());
            // Applies to every code in DISPLAY, whatever its batch.
            return getWritableDatabase().update("paycode", v, "status = ?", new String[]{PaycodeStatus.DISPLAY.name()});
        });
    }

    public FutureTask<Integer> cardClearRecord() {
        // Because tasks run in order, submitting this before cardInsert replaces the list rather
        // than appending to it.
        return run(() -> getWritableDatabase().delete("card", null, null));
    }

    /** Keeps the cards in their order; then runs after it, when not null. */
    public FutureTask<Void> cardInsert(List<CardBean> cards, Blocker then) {
        return run(() -> {
            // Positions 0 to n−1 record the list order, without a transaction. An empty list
            // writes nothing and still runs then.
            for (int i = 0; i < cards.size(); i++) {
                ContentValues v = new ContentValues();
                v.put("position", i);
                v.put("json", GSON.toJson(cards.get(i)));
                getWritableDatabase().insert("card", null, v);
            }
            // then runs on the store thread after the inserts and before the task completes.
            if (then != null) then.block();
            return null;
        });
    }

    public FutureTask<List<CardBean>> getCardList() {
        return run(() -> {
            List<CardBean> list = new ArrayList<>();
            // Ordering by position restores the order cardInsert was given, and each row is parsed
            // back from its Gson JSON.
            try (Cursor c = getReadableDatabase().rawQuery("SELECT json FROM card ORDER BY position ASC", null)) {
                while (c.moveToNext()) list.add(GSON.fromJson(c.getString(0), CardBean.class));
            }
            return list;
        });
    }
}
