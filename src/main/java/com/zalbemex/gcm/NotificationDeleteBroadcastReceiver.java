package com.zalbemex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDeleteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Swiping the notification away resets stacking, so the next push starts a fresh list.
		GcmIntentService.setSharedString(context, "pushStacking", "");
	}

}
