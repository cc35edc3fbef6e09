/*
 * Shows the symptom section, with one tab for a touchable anatomy figure and three tabs backed by
 * a shared CustomTableView. The anatomy tab draws named drawable frames into one ImageView: a
 * still frame chosen by sex and facing, a highlight image while a finger is over a body area, and
 * a ten-step rotation driven by a Handler that flips the facing at its end. Touches are converted
 * to percent of the view size and matched against the static PartOfBody arrays, and lifting the
 * finger on an area opens the symptom overview after one second. setupForState switches the tab,
 * the banner and the page tracking, while saveState and the constructor carry the tab, sex and
 * facing across a rebuild of the view.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.HashMap;

public class SymptomeView extends MiddleViewTemplate {

	/**
	 * The four state values are indexes into trackNames, articleTypes and buttonIDs, so those
	 * arrays must keep this order.
	 */
	final int STATE_ANATOMICUS = 0;
	final int STATE_AZ = 1;
	final int STATE_ALLGEMEIN = 2;
	final int STATE_HAUT = 3;
	final String[] trackNames = { "/Symptome/Anatomicus", "/Symptome/AZ", "/Symptome/Allgemein", "/Symptome/Haut" };
	
	private CustomTableView mTableView;
	private View vgAllTableView;
	/**
	 * -1 until the first setupForState, so that call always sees a change of state and never tries
	 * to un-highlight a previous tab.
	 */
	private int mCurState;
	
	private BitmapFactory.Options mOptions;
	
	private ImageView imageViewVideoSplash;
	private ImageButton btnRotate;
	private ImageButton btnSwitch;
	private boolean isFemale;
	private boolean isForward;
	private Resources res;
	
	final int MSG_ANIMATION_START = 1;
	final int MSG_ANIMATION_NEXT_FRAME = 2;
	final int ANIMATION_FRAME_TIME = 50;
	final int ANIMATION_NUM_FRAMES = 10;
	
	/**
	 * Index 0 is never passed to setArticleType, because a switch to the anatomy state takes the
	 * hiding branch in setupForState.
	 */
	final int[] articleTypes = { -1, 9, 10, 11 };
	final int[] buttonIDs = {R.id.btnSympt0, R.id.btnSympt1, R.id.btnSympt2, R.id.btnSympt3};

	final String BUNDLE_KEY_CURR_STATE = "SYMPT_CURR_STATE";
	final String BUNDLE_KEY_IS_FEMALE = "SYMPT_IS_FEMALE";
	final String BUNDLE_KEY_IS_FORWARD = "SYMPT_IS_FORWARD";

	@Override
	public int getSmartAdPageID(){
		int pageID = SmartAdServerHelper.PAGE_ID_NONE;	
		// The anatomy state, and -1, map to no page.
		switch (mCurState){
			case STATE_AZ: pageID = SmartAdServerHelper.PAGE_ID_SYMPTOME_A_BIS_Z; break;
			case STATE_ALLGEMEIN: pageID = SmartAdServerHelper.PAGE_ID_SYMPTOME_ALLGEMEIN; break;
			case STATE_HAUT: pageID = SmartAdServerHelper.PAGE_ID_SYMPTOME_HAUT; break;
		}
		return pageID;
	}
	
    public SymptomeView(MedicineActivity m, HashMap<String, Object> b) {
		
    	super(m, R.string.topPanelLabelSymptome, true, R.string.topPanelButtonMenu, -1);
    	
    	trackingName = "/Symptome";
    	EasyTracker.getTracker().trackPageView(trackingName);
		
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mActivity.getLinearLayoutContent().removeAllViews();
		// The layout must be inflated before any findViewById below, or those lookups cannot find
		// the tab buttons, the image or the table container.
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_symptome_anatomicus"), null), 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		vgAllTableView = mActivity.findViewById(R.id.include1);
		mTableView = new CustomTableView(mActivity);
		
		isFemale = false;
		isForward = true;
		
		mCurState = -1;
		
		res = mActivity.getResources();
		
		mOptions = new BitmapFactory.Options();
		mOptions.inPurgeable = true;
		
		// Sex and facing are only stored when the anatomy tab was saved, so they are only read
		// back in that case.
		if (b != null && b.containsKey(BUNDLE_KEY_CURR_STATE)){
			int startSubState = (Integer)b.get(BUNDLE_KEY_CURR_STATE);
			if (startSubState == STATE_ANATOMICUS){	
				isFemale = (Boolean)b.get(BUNDLE_KEY_IS_FEMALE);
				isForward = (Boolean)b.get(BUNDLE_KEY_IS_FORWARD);				
			}
		}
		
		imageViewVideoSplash = (ImageView) mActivity.findViewById(R.id.imageViewVideoSplash);
		imageViewVideoSplash.setOnTouchListener(videoOnTouchListener);
		imageViewVideoSplash.setVisibility(View.VISIBLE);
		
		btnRotate = (ImageButton) mActivity.findViewById(R.id.anatomy_btn_rotate);

		btnSwitch = (ImageButton) mActivity.findViewById(R.id.anatomy_btn_switch);
		btnSwitch.setImageResource(isFemale ? R.drawable.anatomy_btn_female : R.drawable.anatomy_btn_male);
		btnSwitch.setOnClickListener(btnSwitchListener);
		btnRotate.setOnClickListener(btnRotateListener);
		
		mActivity.updateNaviItemsHihglighting(4);
		
		// Every tab button shares btnStateListener, which reads the target state from the button's
		// tag.
		for (int i = buttonIDs.length - 1; i >= 0; --i){
			mActivity.findViewById(buttonIDs[i]).setOnClickListener(btnStateListener);
		}
		
		// An ad parameter opens the given tab fresh with no saved table state; otherwise the saved
		// map, or null on a first start, decides the tab.
		if (b != null && b.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")){
			setupForState((Integer)b.get("GLOBAL_KEY_AD_PARAM_CHILD"), null);
		}
		else
			setupForState(STATE_ANATOMICUS, b);
		
		// Runs last so the still frame matches any sex and facing restored above.
		seekToBeginning();
    }
	
	/**
	 * Does nothing if state equals the current state. With a map, the state argument only feeds
	 * that check, and the real state is read from the map. Moving from anatomy to a list shows the
	 * table; moving back hides it; moving between lists only changes the article type. For
	 * example, going from -1 to 0 with no map hides the table, skips the un-highlight and sets
	 * mCurState to 0.
	 */
	private void setupForState(int state, HashMap<String, Object> b){
		if (mCurState != state){
			if (b == null) {
				if (mCurState == STATE_ANATOMICUS) {
					vgAllTableView.setVisibility(LinearLayout.VISIBLE);
					mTableView.setArticleType(articleTypes[state]);
				} else if (state == STATE_ANATOMICUS) {
					vgAllTableView.setVisibility(LinearLayout.GONE);
				} else {
					mTableView.setArticleType(articleTypes[state]);
				}
				if (mCurState >= 0){
					mActivity.findViewById(buttonIDs[mCurState]).setBackgroundResource(R.drawable.tab_view_background);
					mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
				}
				mCurState = state;					
			} else {
				mCurState = (Integer)b.get(BUNDLE_KEY_CURR_STATE);
				if (mCurState == STATE_ANATOMICUS){
					vgAllTableView.setVisibility(LinearLayout.GONE);
				}
				else
					mTableView.restoreState(b);
			}
			// From here on mCurState holds the new state, so the highlight, banner and tracking
			// name all follow it.
			mTableView.hideSoftKeyboard();
			mActivity.findViewById(buttonIDs[mCurState]).setBackgroundResource(R.drawable.tab_view_active_background);
			mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
			trackingName = trackNames[mCurState];
			EasyTracker.getTracker().trackPageView(trackingName);
		}
	}
	
	@Override
	public void onGone(){
		mTableView.hideSoftKeyboard();
	}
	
	@Override
	public void saveState(){
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", 4);
		savedState.put(BUNDLE_KEY_CURR_STATE, mCurState);
		
		if (mCurState == STATE_ANATOMICUS){
			savedState.put(BUNDLE_KEY_IS_FEMALE, isFemale);				
			savedState.put(BUNDLE_KEY_IS_FORWARD, isForward);
		}
		else
			mTableView.saveState(savedState);
	}

	OnClickListener btnStateListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if (o != null){
				// The tag must be a numeral from 0 to 3, since it indexes the state arrays; a
				// button without a tag is ignored.
				int state = Integer.parseInt(o.toString());
				setupForState(state, null);
			}
		}
	};
	
	OnClickListener btnSwitchListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The facing is kept, so the figure jumps to the still frame of the same side in the
			// other sex.
			isFemale = !isFemale;
			seekToBeginning();
			btnSwitch.setImageResource(isFemale ? R.drawable.anatomy_btn_female : R.drawable.anatomy_btn_male);
			String msgForTracking = (isFemale ? "Anatomicus Female selected." : "Anatomicus Male selected.");
			EasyTracker.getTracker().trackEvent("AnatomicusSexSwitched", trackingName, msgForTracking, -1);
		}
	};
	
	/**
	 * Counts calls to setImageBitmap so that System.gc runs on every third one: 1 becomes 2, 2
	 * becomes 3, and 3 triggers the collection and resets to 1.
	 */
	int collectorCounter = 1;
	
	private void setImageBitmap(final String imageName) {
		final String defType = "drawable"; // где ищем
        final String defPackage = mActivity.getPackageName(); // текущий пакет 
        // The frame is looked up by name at run time, so a drawable with exactly this name must
        // exist in the app's package.
        final int drawable_res = res.getIdentifier(imageName, defType, defPackage);
        imageViewVideoSplash.setImageResource(drawable_res);
        if (collectorCounter%3 == 0){
        	collectorCounter = 1;
        	System.gc();
        }
        else
        	collectorCounter++;
	}

	private void seekToBeginning(){
		
		// The front still frame is 0 and the back still frame is 10, which are the two resting
		// points of the rotation.
		play(isForward ? 0 : ANIMATION_NUM_FRAMES);
	}
	
	private void play(int to){
		
		// Frame numbers below 10 are zero-padded: frame 5 of the male figure is symptome_ml_05,
		// and frame 10 is symptome_ml_10.
		final String imageName = ("symptome_" + (isFemale ? "fm" : "ml") + (to > 9 ? "_" : "_0") + to);		
		setImageBitmap(imageName);
	}

	private void playBody(int to){
		
		// The male highlight prefix is "m", not the "ml" used by rotation frames, and pos numbers
		// the image.
		final String imageName = ("symptome_anatomy_" + (isFemale ? "fm" : "m") + "_" + to);		
		setImageBitmap(imageName);	
	}
	
	/**
	 * Chooses the touch table for the figure now shown, so a touch is tested only against the
	 * areas of that sex and side.
	 */
	private PartOfBody[] getCuttentPartsBody(){
		return 	isFemale ? (isForward ? fm_front_bodyParts : fm_back_bodyParts) :
												(isForward ? ml_front_bodyParts : ml_back_bodyParts);
	}
	
	long sleepedTime = 0;
	
	View.OnTouchListener videoOnTouchListener = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are ignored while a rotation runs (frame not -1). The method returns true
			// for every event, which keeps the later MOVE and UP events coming to this view.
			if (currAnimationFrame == -1){
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						Log.d("onTouch", event.toString());
						// Converts to percent of the view, as the areas are stored: a touch at x
						// 150 on a 300-pixel-wide view gives 50.
						float x = event.getX()/imageViewVideoSplash.getWidth()*100;
						float y = event.getY()/imageViewVideoSplash.getHeight()*100;
						PartOfBody bodyPart = null;
						// The first area that contains the point wins, so the order of entries in
						// each array matters where areas overlap.
						for (PartOfBody bp : getCuttentPartsBody()){								
							if (bp.isInBorder(x, y)){
								bodyPart = bp;
								break;
							}
						}
						if (bodyPart != null){
							Log.d("onTouch", "ID" + bodyPart.id);
							playBody(bodyPart.pos);
						}
						break;
						
					case MotionEvent.ACTION_UP:
						Log.d("onTouch", event.toString());
						x = event.getX()/imageViewVideoSplash.getWidth()*100;
						y = event.getY()/imageViewVideoSplash.getHeight()*100;
						bodyPart = null;
						for (PartOfBody bp : getCuttentPartsBody()){								
							if (bp.isInBorder(x, y)){
								bodyPart = bp;
								break;
							}
						}
						final PartOfBody fBodyPart = bodyPart;
						if (fBodyPart != null){
							Log.d("onTouch", "ID" + fBodyPart.id);
							// Disabling the image view keeps further taps off the figure during
							// the one-second delay before the overview opens.
							imageViewVideoSplash.setEnabled(false);
							// The part id indexes the body_part_names_array resource, so that
							// array must have an entry for every id used in the tables.
							String selectedBodyPartName = res.getStringArray(R.array.body_part_names_array)[fBodyPart.id];
							EasyTracker.getTracker().trackEvent("AnatomicusBodyPartSelected", trackingName, selectedBodyPartName, -1);
							Handler h = new Handler();
							h.postDelayed(new Runnable(){
								@Override
								public void run() {
									// The state is saved first, so coming back lands on the
									// anatomy tab with the same sex and facing.
									saveState();
									mActivity.symptomeOverviewType = fBodyPart.id;
									mActivity.handleMenuItemSelection(16);
								}
							}, 1000);
						}
						else{
							//ein Überziehen der Figur führt zu einem Zurücksetzen der Animation auf ihre Standartstellung.
							seekToBeginning();
						}
						break;
						
					case MotionEvent.ACTION_MOVE:
						Log.d("onTouch", event.toString());
						x = event.getX()/imageViewVideoSplash.getWidth()*100;
						y = event.getY()/imageViewVideoSplash.getHeight()*100;
						bodyPart = null;
						for (PartOfBody bp : getCuttentPartsBody()){								
							if (bp.isInBorder(x, y)){
								bodyPart = bp;
								break;
							}
						}
						if (bodyPart != null){
							Log.d("onTouch", "ID" + bodyPart.id);
							playBody(bodyPart.pos);
						}
						else{							
							//ein Überziehen der Figur führt zu einem Zurücksetzen der Animation auf ihre Standartstellung.
							seekToBeginning();
						}
						break;
						
					case MotionEvent.ACTION_CANCEL:
						break;
				}
			}
			return true;
		}
		
	};
	
	/**
	 * -1 means idle; from 0 to 10 while a rotation runs. The touch listener and the rotate button
	 * both check this before they act.
	 */
	int currAnimationFrame = -1;

	private Handler mAnimationhHandler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_ANIMATION_START:
					// The first frame change comes after one frame time, so the still frame stays
					// on screen for 50 ms.
					currAnimationFrame = 0;
					sleepedTime = System.currentTimeMillis();
					mAnimationhHandler.sendEmptyMessageDelayed(MSG_ANIMATION_NEXT_FRAME, ANIMATION_FRAME_TIME);
					break;
				case MSG_ANIMATION_NEXT_FRAME:
					sleepedTime = System.currentTimeMillis();
					++currAnimationFrame;
					boolean bShowNextFrame = currAnimationFrame < ANIMATION_NUM_FRAMES;
					// Forward runs show frames 1 to 9 and backward runs show frames 11 to 19, so
					// frames 0 to 19 make one full turn.
					int nFrameId = currAnimationFrame + (isForward ? 0 : ANIMATION_NUM_FRAMES);
					// On the tenth step the figure lands on the other still frame, 10 when it
					// started forward and 0 when it started backward, and the facing flips.
					if (currAnimationFrame == ANIMATION_NUM_FRAMES){
						nFrameId = (isForward ? ANIMATION_NUM_FRAMES : 0);
						isForward = !isForward;
					}
					play(nFrameId);
					if (bShowNextFrame){		            	
						// sleepedTime holds the time this frame's handling began and becomes the
						// remaining delay. If handling took 20 ms, the next frame waits 30 ms; 5
						// ms or less is sent at once.
						sleepedTime = ANIMATION_FRAME_TIME - (System.currentTimeMillis() - sleepedTime);
						if (sleepedTime > 5){
							mAnimationhHandler.sendEmptyMessageDelayed(MSG_ANIMATION_NEXT_FRAME, sleepedTime);
						}
						else
							mAnimationhHandler.sendEmptyMessage(MSG_ANIMATION_NEXT_FRAME);
					}					
		            else{
		            	// The run ends after frame 10 is shown, which frees touches and the rotate
		            	// button again.
		            	currAnimationFrame = -1;
		            }
					break;
			}
		}
	};
	
	OnClickListener btnRotateListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			
			if (currAnimationFrame == -1){				
				// The message names the side reached after the turn: a figure now facing back
				// turns to the front.
				String msgForTracking = (!isForward ? "Front-turned Anatomicus selected." : "Back-turned Anatomicus selected.");
				EasyTracker.getTracker().trackEvent("AnatomicusRotated", trackingName, msgForTracking, -1);				
				mAnimationhHandler.sendEmptyMessage(MSG_ANIMATION_START);
			}
		}
	};

	// Touch areas of the body parts, coordinates in percent of the image size
	private final static PartOfBody[] fm_front_bodyParts = { new PartOfBody(0, 4, 1.22f, 33.6f, 17.57f, 27.66f),
						 new PartOfBody(0, 4, 61.71f, 34.22f, 17.7f, 27.11f), 
						 
						 new PartOfBody(7, 6, 34.42f, 27.09f, 41.08f, 9.96f),
						 new PartOfBody(4, 7, 40.33f, 15.68f, 1.94f, 14.94f),
						 new PartOfBody(2, 8, 26.07f, 43.38f, 51.18f, 42.32f),
						 
						 new PartOfBody(3, 5, 35.85f, 25.25f, 17.29f, 12.45f),
						 new PartOfBody(1, 9, 37.68f, 21.79f, 30.29f, 10.79f)
					 };

	/**
	 * Each table is paired with one sex and one side through getCuttentPartsBody, and the back
	 * tables have no entry with 1 as the first value.
	 */
	final private static PartOfBody[] fm_back_bodyParts = { new PartOfBody(0, 10, 7.33f, 28.11f, 16.87f, 28.91f),
						 new PartOfBody(0, 10, 61.51f, 30.55f, 16.46f, 29.46f), 
						 
						 new PartOfBody(7, 12, 34.62f, 27.29f, 37.48f, 14.38f),
						 new PartOfBody(4, 13, 38.7f, 18.53f, 0.83f, 13.97f),
						 new PartOfBody(2, 14, 27.7f, 42.77f, 51.59f, 41.77f),
						 
						 new PartOfBody(5, 11, 35.85f, 24.44f, 14.66f, 24.2f),
					 };

	final private static PartOfBody[] ml_front_bodyParts = { new PartOfBody(0, 4, 4.68f, 31.36f, 18.4f, 28.91f),
																	 new PartOfBody(0, 4, 63.14f, 31.98f, 18.4f, 28.08f), 
																	 
																	 new PartOfBody(6, 6, 37.88f, 22.81f, 40.8f, 9.27f),
																	 new PartOfBody(4, 7, 42.16f, 14.26f, 3.18f, 14.11f),
																	 new PartOfBody(2, 8, 24.24f, 50.51f, 49.93f, 43.57f),
																	 
																	 new PartOfBody(3, 5, 35.64f, 27.7f, 16.87f, 11.48f),
																	 new PartOfBody(1, 9, 36.66f, 25.46f, 27.66f, 13.83f)
															 };
	
	final private static PartOfBody[] ml_back_bodyParts = { new PartOfBody(0, 10, 8.76f, 26.88f, 17.84f, 28.91f),
																	 new PartOfBody(0, 10, 62.73f, 28.51f, 17.7f, 29.46f), 
																	 
																	 new PartOfBody(6, 12, 36.05f, 26.68f, 38.04f, 12.03f),
																	 new PartOfBody(4, 13, 42.36f, 13.85f, 3.87f, 11.48f),
																	 new PartOfBody(2, 14, 25.25f, 48.07f, 50.48f, 42.6f),
																	 
																	 new PartOfBody(5, 11, 35.44f, 27.49f, 15.49f, 23.24f),
															 };
}
