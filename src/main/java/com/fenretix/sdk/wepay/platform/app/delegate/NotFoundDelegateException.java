package com.fenretix.sdk.wepay.platform.app.delegate;

/** A delegate asked for is not mixed into the activity. */
public class NotFoundDelegateException extends Throwable {
    public NotFoundDelegateException(String message) {
        super(message);
    }
}
