package com.fenretix.sdk.wepay.kernel.biz.paycode;

/** A condition on a code's status: equal to status, or with not, different from it. */
public class PaycodeStatusWhere {
    final PaycodeStatus status;
    final boolean not;

    public PaycodeStatusWhere(PaycodeStatus status, boolean not) {
        this.status = status;
        this.not = not;
    }

    String toSql() {
        return not ? "status != ?" : "status = ?";
    }
}
