/*
 * Declares a broadcast receiver whose onReceive returns without acting on any intent.
 */
package com.fenretro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
