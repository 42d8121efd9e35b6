// Stand-in for the vivo push SDK (com.vivo.push.sdk), written for this app: the receiver the app subclasses for
// push events. vivo's push service is an outside service that is not here, so no event ever arrives and
// onReceive ignores the broadcasts it gets.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {}

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {}

    public void onReceiveRegId(Context context, String regId) {}
}
