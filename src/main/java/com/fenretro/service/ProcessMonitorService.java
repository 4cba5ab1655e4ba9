package com.fenretro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.fenretro.MainActivity;
import com.fenretro.R;
import com.fenretro.dao.DaoUser;
import com.fenretro.util.Util;

/**
 * Service kept alive to catch the app task being swiped away while a travel is running.
 */
public class ProcessMonitorService extends Service {

    public ProcessMonitorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }
    
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    	// When a travel is active, geofencing is stopped and the user is warned, because the app
    	// is no longer running to track it.
    	if (Util.getCurrentTravel(this) != null) {
    		Util.stopGeo(this);
        	notifyErrorToUser();
    	}
    	
        super.onTaskRemoved(rootIntent);
    }
    
    private void notifyErrorToUser() {
    	Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);

    	// This ensures that navigating backward from the Activity leads out of
    	// the app to Home page
    	TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

    	// Adds the back stack for the Intent
    	stackBuilder.addParentStack(MainActivity.class);

    	// Adds the Intent to the top of the stack
    	stackBuilder.addNextIntent(notificationIntent);

    	// Gets a PendingIntent containing the entire back stack
    	PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    	NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

    	String ticker = getString(R.string.ticker_geofence_stopped);
    	String title = getString(R.string.title_geofence_stopped);
    	String content = getString(R.string.content_geofence_stopped_manually);

    	// A fixed id means each new warning replaces the previous one rather than stacking.
    	int mId = 10;
    	builder.setSmallIcon(R.drawable.ic_warning).setContentTitle(title).setContentText(content)
    	.setTicker(ticker).setDefaults(Notification.DEFAULT_ALL)
    	.setContentIntent(notificationPendingIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(content));// big text handle several lines
    	NotificationManager mNotificationManager =
    			(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    	DaoUser daoUser = DaoUser.getDaoUser();

    	// This call throws if no user is stored, so the notification below is then never shown.
    	daoUser.getUser().getId().intValue();


    	// mId allows you to update the notification later on.
    	mNotificationManager.notify(mId, builder.build());

    }
}
