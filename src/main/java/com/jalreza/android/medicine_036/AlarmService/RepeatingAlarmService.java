/*
 * Runs on each alarm broadcast and turns due medicine entries into an on-screen dialog and tray
 * notifications. It stores the current time (seconds zeroed) under GFS_LAST_ALARM_TIME in
 * GF_SETTINGS and queries DbWork with the previously stored time. When alarms are returned, it
 * sets the ALARM flag, wakes the screen and starts PillenAlarmDialog with the AlarmData. It then
 * posts one notification per alarm. PillenAlarmDialog reads the flag and cancels these
 * notifications by the same id scheme.
 */
package com.jalreza.android.medicine_036.AlarmService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RepeatingAlarmService extends BroadcastReceiver {
	private static int alert_id = R.drawable.notification;
	
	public static final String		GF_SETTINGS = "GestundFitSettings";
	public static final String		GFS_LAST_ALARM_TIME = "LastAlarmTime";
	public static final String CUSTOM_INTENT = "time to write";
	/**
	 * Holds the context of the most recent broadcast. Because it is static, it is shared by every
	 * receiver instance.
	 */
	public static Context mcontext = null;
	public static Handler mHandler;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		
		Date currenlyTime = Calendar.getInstance().getTime();
		// Zeroing seconds makes the stored time always end in ":00"; for example, 08:15:42 is
		// stored as "08:15:00".
		currenlyTime.setSeconds(0);
		
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String ts = df.format(currenlyTime);

		SharedPreferences settings = context.getSharedPreferences(GF_SETTINGS, 0);
		// Until a first broadcast has stored a time, the query receives "00:00:00".
		String last_alarm = settings.getString(GFS_LAST_ALARM_TIME, "00:00:00");
		
		SharedPreferences.Editor editor = settings.edit();
		// The new time is saved before the database query, so it advances even if the lookup below
		// fails or finds nothing.
		editor.putString(GFS_LAST_ALARM_TIME, ts);
		editor.apply();

		DbWork dbWork;
		try { 
			dbWork = new DbWork(context);
		}catch (Exception e) {
			e.printStackTrace();
			// If DbWork cannot be opened, this broadcast produces no dialog or notifications.
			return;
		}
		
		AlarmData items = dbWork.getTabbletAlarm(last_alarm);
		dbWork.closeDB();
		if (items != null){
			
			// Nothing in this receiver clears the flag; PillenAlarmDialog checks it before
			// returning the user to the home screen.
			editor.putBoolean("ALARM", true).apply();
			
			try {
				PowerManager  pm = (PowerManager)mcontext.getSystemService(Context.POWER_SERVICE );
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "gesund");
				// The wake lock releases itself after 20000 ms (20 s). A failure to acquire it is
				// only logged, and the alarm still goes ahead.
				wl.acquire(20000L);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.v("ALERT","TIME TO EAT!");
			Intent mintent = new Intent(mcontext, PillenAlarmDialog.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
			// context rather than from an activity.
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					
			mintent.putExtra("items", items);
			context.startActivity(mintent);
			
			// The notification title is potion[i], and tapping it opens MedicineActivity with
			// alarm_id[i].
			for (int i = 0; i < items.alarm_id.length; i++) 
				SendTrayNotification(mcontext, items.potion[i], items.alarm_id[i]);
		}
	}

	
	private void SendTrayNotification(Context ctx, String message, int alarmID) {
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence text = ctx.getText(R.string.app_name);
		CharSequence tickerText = message;
		
		Intent intent = new Intent(ctx, MedicineActivity.class);
		intent.putExtra(MedicineActivity.EXTRA_START, 20);
		intent.putExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID, alarmID);
		
		// The request code comes from the current millisecond truncated to int. PendingIntents
		// made in different milliseconds therefore stay separate, and FLAG_UPDATE_CURRENT does not
		// overwrite one alarm's extras with another's.
		int requestID = (int) System.currentTimeMillis();
		final PendingIntent contentIntent = PendingIntent.getActivity(ctx, requestID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

        Notification.Builder builder = new Notification.Builder(ctx);
         Notification notification = builder
             .setContentTitle(message)
             .setContentText(text)
             .setContentIntent(contentIntent)
             .setTicker(tickerText)
             .setSmallIcon(R.drawable.notification)
             .build();
         // The defaults are OR-ed in after build(), adding the system light, sound and vibration
         // to the built notification.
         notification.defaults |= Notification.DEFAULT_LIGHTS;
         notification.defaults |= Notification.DEFAULT_SOUND;
         notification.defaults |= Notification.DEFAULT_VIBRATE;

		// notification id is a fixed base plus the alarm id
		mNotificationManager.notify(2130837811 + alarmID, notification);
		alert_id ++;
	}
}
