/*
 * Diagnostic logging held in a lazily created shared instance: write sends text to the Android log
 * under the tag "ServerLog". StartTimer schedules a periodic task, only when a timer exists, that
 * takes the text in mStringBuffer, adds a timestamp and device details, and passes it to send.
 * send posts the package name, version and text as a UTF-8 form from a new thread and discards any
 * failure. SendErrorMail builds an email share chooser around given text.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ServerLog {

	private Context mContext;
	private String package_version;
	private String package_name;
	private DefaultHttpClient client;
	
	private static ServerLog instance = null;
	
	Timer timer;
	final int SEND_PERIOD = 5000;
	
	private final boolean DEBUG = false;
	
	StringBuffer mStringBuffer = null;
	
	/**
	 * The first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static ServerLog getInstance(Context context){
		if (instance == null){
			instance = new ServerLog(context);
		}
		return instance;
	}
	
	public ServerLog(Context mContext) {
	}
	
	public void StartTimer() {

		try {
			if (timer != null) {
				// SEND_PERIOD serves as both delay and period, so the first run comes 5000 ms
				// after scheduling and then every 5000 ms at a fixed rate.
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						if (mStringBuffer != null && mStringBuffer.length() > 0) {
							String trace = mStringBuffer.toString();
							// The buffer is cleared right after copying, so each run sends only
							// text added since the previous run.
							mStringBuffer.delete(0, mStringBuffer.length());
							String info = null;
							try {
								SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								String newtime = sdfDateTime.format(new Date(System.currentTimeMillis()));
								
								// If building this header throws, info stays null and the report
								// starts with the text "null".
								info = 	newtime + "\n\n" + 
								"device: "+Build.MANUFACTURER+"\t"+Build.MODEL+"\t"+Build.PRODUCT+"\n"+
								"SDK: "+Build.VERSION.SDK+"\n\n";
							} catch (Exception ignored) {}
							send(info + trace);

						}
					}
				}, SEND_PERIOD, SEND_PERIOD);
			}
			Log.i("Bicycle","Stop timer.");
		} catch (Exception e) {
			Log.e("Bicycle", e.getMessage());
		}
	}

	public void write(String stacktrace) {
		Log.i("ServerLog", stacktrace);
	}	
	
	private void send(String stacktrace) {
		try {
			// A line of hash marks opens each report, so consecutive reports can be told apart on
			// the receiving side.
			final String fstacktrace = "########################################################\n"+stacktrace;
			
			new Thread(new Runnable() {  
				public void run() {			
					try {
		                HttpPost httppost = new HttpPost("http://logs.example/comboapp_log/");
		                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		                nvps.add(new BasicNameValuePair("package_version", package_version));
		                nvps.add(new BasicNameValuePair("package_name", package_name));
		                nvps.add(new BasicNameValuePair("stacktrace", fstacktrace));
		                httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		                client.execute(httppost);		           
	            } catch (Exception e1) {   
	            }	            
				}
			}).start(); 
		} catch (Exception ex) {
		}
	}

	private void SendErrorMail( String ErrorContent ) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);     
		String subject = "bugs@mail.example";
		String body = "\n\n" + ErrorContent+ "\n\n";

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The "message/rfc822" type limits the chooser to apps that handle email messages.
		sendIntent.setType("message/rfc822");
		mContext.startActivity(Intent.createChooser(sendIntent, "Title:"));
	}
}
