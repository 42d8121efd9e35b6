/*
 * Receives vivo push SDK callbacks for notification clicks and new registration IDs, and only logs
 * each one at error level.
 */
package com.jallalia.lib.push.vivo

import android.content.Context
import android.util.Log
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class PushMessageReceiverImpl : OpenClientPushMessageReceiver()
{
	override fun onNotificationMessageClicked(context: Context?, message: UPSNotificationMessage?)
	{
		// A null message is appended as the text "null" rather than throwing.
		Log.e("PushMessageReceiverImpl", "PushMessageReceiverImpl----onNotificationMessageClicked--------------------" + message)
	}
	
	override fun onReceiveRegId(context: Context?, regId: String?)
	{
		Log.e("PushMessageReceiverImpl", "PushMessageReceiverImpl-------onReceiveRegId-----------------" + regId)
	}
}
