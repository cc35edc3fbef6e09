/*
 * Shows a list dialog of the medicines due now, read from the AlarmData passed under the "items"
 * extra, and routes the user's choice into MedicineActivity. Tapping an entry opens
 * MedicineActivity for that alarm's id. The negative button cancels the tray notifications for
 * every listed alarm and opens it with -1. The close button and the back key may send the user to
 * the home screen. That happens only when the ALARM preference is set and the MedicineActivity
 * task has more than one activity running. RepeatingAlarmService supplies the AlarmData, sets the
 * ALARM flag and posts the notifications cancelled here.
 */
package com.jalreza.android.medicine_036.AlarmService;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.util.List;

public class PillenAlarmDialog extends Activity{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.pillen_alarm_dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is built in onResume, so it is shown again each time this activity returns to
		// the front. items.potion and items.alarm_id are parallel arrays, so one position indexes
		// both.
		final AlarmData items = (AlarmData) getIntent().getSerializableExtra("items");
		
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setIcon(R.drawable.icon)
			.setItems(items.potion, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            	// which is the tapped list position; for example, tapping the second entry
	            	// opens alarm items.alarm_id[1].
	            	openAlarm(items.alarm_id[which]);
	            	finish();
        	    }
	    	})
	    	.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int id) {
	    			goHomeIfNeed();
	        		finish();
	    		}
	        })
	        .setNegativeButton(R.string.pillen_alarm_dialog_button_Offinen, new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int id) {
	        		finish();
	        		openAlarm(-1);
	        	}
	        })
	        .setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) {
					boolean r = false;
					// Only the back key is consumed; returning false for any other key leaves it
					// to the dialog's normal handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						goHomeIfNeed();
		        		finish();
		        		dialog.cancel();
		        		r = true;
					}
					return r;
				}
			})
	        .show();
	}
		
	/**
	 * Both conditions must hold for the launcher to start; otherwise the caller only finishes this
	 * activity and the user returns to whatever was underneath.
	 */
	private void goHomeIfNeed(){
		boolean isRunning = isServiceRunning(); 
		if (getApplicationContext().getSharedPreferences(RepeatingAlarmService.GF_SETTINGS, 0).getBoolean("ALARM", false) && isRunning) {
	    	Intent i = new Intent(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(i);
	    }
	}
	/**
	 * Scans running tasks for one whose base activity is MedicineActivity and that has more than
	 * one running activity. Returns false if none matches or if the task lookup throws.
	 */
	public boolean isServiceRunning() {
        boolean isServiceFound = false;

        try {
            ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
            List < ActivityManager.RunningTaskInfo > services = am.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < services.size(); i++) {

                if ((services.get(i).baseActivity.toString()).equals(
                        "ComponentInfo{com.gesund.android.medicine_036/com.jalreza.android.medicine_036.MedicineActivity}")
                        && services.get(i).numRunning > 1) {
                    isServiceFound = true;
                }
            }
        }catch (Exception e) { }
        return isServiceFound;
    }

	// -1 opens the overview and clears all alarm notifications of this dialog
	private void openAlarm(int alert_id){
		
		if (alert_id == -1){
			final AlarmData items = (AlarmData) getIntent().getSerializableExtra("items");
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			for (int i = 0; i < items.alarm_id.length; i++) {
				// This uses the same base plus alarm id that
				// RepeatingAlarmService.SendTrayNotification uses, so each call removes exactly
				// the notification posted for that alarm.
				mNotificationManager.cancel(2130837811 + items.alarm_id[i]);
			} 
		}
		
		Intent mintent = new Intent(this, MedicineActivity.class);
		// These extras match those in the tray notification's intent, so the dialog and a tapped
		// notification open MedicineActivity the same way.
		mintent.putExtra(MedicineActivity.EXTRA_START, 20);
		mintent.putExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID, alert_id);
		startActivity(mintent);
	}
}
