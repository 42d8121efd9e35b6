// Stand-in for the vivo push SDK (com.vivo.push.model), written for this app: a notification message (none ever
// arrives here, see OpenClientPushMessageReceiver).
package com.vivo.push.model;

public class UPSNotificationMessage {
}
