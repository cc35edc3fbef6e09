/*
 * Plays one video file in an activity without a title bar, taking the path that showVideo passes
 * under the videofilename extra. initLayout builds the player and its buttons and starts playback.
 * When the video ends it shows the control panel, whose repeat button hides the panel again and
 * plays from the start.
 */
package com.jalreza.android.medicine_036;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gesund.android.medicine_036.R;

public class VideoViewer extends Activity {

	private String filename;
	
	private VideoView vv;
	private LinearLayout llControl;
	
	private Button btnClose;
	private Button btnRepeat;
	
	public static void showVideo(Activity context, String filename) {
		Intent i = new Intent(context, VideoViewer.class);
		i.putExtra("videofilename", filename);
		context.startActivity(i);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView in initLayout, since window features have to be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		System.gc();
		
		Intent i = getIntent();
		// Expects the extras that showVideo adds; an intent without extras has nothing to read
		// here.
		filename = i.getExtras().getString("videofilename");
		
		initLayout();
	}
	
	public void initLayout() {
		// Also called again on configuration changes below API level 11, so each call replaces the
		// content view and every view field.
		setContentView(R.layout.video_viewer);

		vv = (VideoView) findViewById(R.id.videoView1);
		llControl = (LinearLayout) findViewById(R.id.llControl);
		
		btnClose = (Button) findViewById(R.id.btnClose);
		btnRepeat = (Button) findViewById(R.id.btnRepeat);
		
		vv.setVideoPath(filename);
		vv.setMediaController(new MediaController(this));
		vv.requestFocus();
		vv.start();
		
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				llControl.setVisibility(View.VISIBLE);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llControl.setVisibility(View.GONE);
				vv.seekTo(0);
				vv.start();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Below API level 11, initLayout() sets the content again, the new video view takes the
		// new display width and playback goes on from where it was.
		if (Build.VERSION.SDK_INT < 11) {
			Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
			display.getHeight();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			// Read before initLayout replaces vv, then applied to the new view.
			int position = vv.getCurrentPosition();
			
			initLayout();
			vv.setLayoutParams(lp);
			vv.seekTo(position);
		}
	}
}
