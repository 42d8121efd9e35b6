/*
 * Immutable row of the store's paycode table, built by PaycodeSQLit when it reads codes not yet
 * used or invalid, oldest first. Its status only changes through the store's updates by id.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

/** A payment code kept on the device: its batch, wallet, digits, status, time on screen (ms) and expiry. */
public class PaycodeEntity {
    /**
     * Assigned by the table's autoincrement, so a larger id means a later insert; the store's
     * status updates find a code by this id.
     */
    private final long id;
    private final String batchId;
    private final String walletId;
    private final String paycode;
    private final PaycodeStatus status;
    private final long displayTime;
    /**
     * Epoch milliseconds; the store marks the code invalid once the current time passes this
     * value.
     */
    private final long expireTime;

    public PaycodeEntity(long id, String batchId, String walletId, String paycode, PaycodeStatus status, long displayTime, long expireTime) {
        this.id = id;
        this.batchId = batchId;
        this.walletId = walletId;
        this.paycode = paycode;
        this.status = status;
        this.displayTime = displayTime;
        this.expireTime = expireTime;
    }

    public long getId() {
        return id;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getPaycode() {
        return paycode;
    }

    public PaycodeStatus getStatus() {
        return status;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
