/*
 * Hosts the video list and switches it between three types: an A-Z list, a category list and one
 * opened category. setType does most of the switching; it updates the back button, top bar, tab
 * backgrounds, page tracking and the table's article type, and refreshes the banner. The
 * constructor picks the starting type from params: a child type, a saved state, or A-Z by default.
 * List clicks arrive in onListItemClick from the VideoTableView, and handleBackBtn steps from an
 * opened category back to the category list.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.views.video.VideoTableView;

import java.util.HashMap;

public class VideoModuleView extends MiddleViewTemplate {

	public static final int TYPE_AZ = 0;
	public static final int TYPE_KATEGORIEN = 1;
	public static final int TYPE_OPEN_KATEGORIEN = 2;
	
	/**
	 * Starts at -1, so the first setType with a valid type goes through and can tell that no type
	 * was applied before.
	 */
	private int mCurrentType;
	private VideoTableView mTableView;
	
	public VideoModuleView(MedicineActivity activity, HashMap<String, Object> params) {
		super(activity, R.string.topPanelLabelVideomodul, true, R.string.topPanelButtonMenu, -1);

		trackingName = "/VideoModule";
		EasyTracker.getTracker().trackPageView(trackingName);
		
		mCurrentType = -1;

		LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		mActivity.getLinearLayoutContent().removeAllViews();
		View view = vi.inflate(MedicineActivity.getLayoutId("content_videomodule"), null);
		mActivity.getLinearLayoutContent().addView(
				view, 
				0, 
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.MATCH_PARENT
				)
		);
		
		mTableView = new VideoTableView(mActivity, this);
		
		setupView();
		
		// highlight the matching navigation item
		mActivity.updateNaviItemsHihglighting( 10 );
		
		// apply the last or current saved State
		if (params != null) {
			// A GLOBAL_KEY_AD_PARAM_CHILD entry selects the type directly; any other non-null
			// params are treated as a saved state and must contain KRAN_CURR_TYPE.
			if (params.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")) {
				setType((Integer) params.get("GLOBAL_KEY_AD_PARAM_CHILD"));
			} else {
				restoreFromSavedState(params);				
			}
		} else {
			setType(TYPE_AZ);
		}
	}
	
	@Override
	public int getSmartAdPageID() 
	{
		return SmartAdServerHelper.PAGE_ID_VIDEO;
	}

	public void onListItemClick(int typeCat, int catId, VideoTableView.VideoItem item) 
	{
		// In A-Z or an opened category a click plays the item's video when it has a URL; in the
		// category list it opens category catId instead.
		if (typeCat == TYPE_AZ || typeCat == TYPE_OPEN_KATEGORIEN) {
			if (item != null && item.video_url != null)
				VideoViewer.showVideo(mActivity, item.video_url);
		} else {
			mTableView.setVideoCategory( catId );
			setType(TYPE_OPEN_KATEGORIEN);
		}
	}

	View.OnClickListener btnStateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			
			if (o != null) {
				int tag = Integer.parseInt(o.toString());
				setType(tag);
			}
		}};

	private void setupView() {
		mActivity.findViewById(R.id.btnAZ).setOnClickListener(btnStateListener);
		mActivity.findViewById(R.id.btnHaufigste).setOnClickListener(btnStateListener);
	}
	
	/**
	 * Switches the list to the given type.
	 */
	private void setType( int type ) {

		if (mCurrentType != type) {
			
			
			// Kept to reset the old tab's background and to tell a first call (-1) from a later
			// switch.
			int prevTab = mCurrentType;
			mCurrentType = type;
			
			// update the back button label
			((Button)mActivity.findViewById(R.id.topBarBtnBack)).setText( ( mCurrentType == TYPE_OPEN_KATEGORIEN ? R.string.topPanelLabelMenuBack : R.string.topPanelButtonMenu ) );
			
			if (MedicineActivity.is_large_screen) {
				mActivity.findViewById(R.id.topBarBtnBack).setVisibility( type == TYPE_OPEN_KATEGORIEN ? View.VISIBLE : View.INVISIBLE );
				((Button)mActivity.findViewById(R.id.topBarBtnBack)) .setEnabled( type == TYPE_OPEN_KATEGORIEN );
			}
			
			int articleType = 0;
			
			View panelToHighlight = null;
			switch (type) 
			{
				case TYPE_AZ: {
					articleType = 0;
					panelToHighlight = mActivity.findViewById(R.id.btnAZ);
					
					mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.VISIBLE);
				} break;
				case TYPE_KATEGORIEN: {
					articleType = 1;
					panelToHighlight = mActivity.findViewById(R.id.btnHaufigste);
					
					mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.VISIBLE);
				} break;
				case TYPE_OPEN_KATEGORIEN: {
					articleType = 2;
					mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.GONE);
				} break;
			}
			
			// track events
			trackingName = trackNames [mCurrentType];
			EasyTracker.getTracker().trackPageView(trackingName);

			mTableView.setArticleType( articleType );
			// An opened category has no tab, so tab backgrounds stay as they were. Example: the
			// first setType(TYPE_AZ) has prevTab -1, getPanelID(-1) gives btnHaufigste, which gets
			// the inactive background while btnAZ becomes active.
			if ( panelToHighlight != null ) {
				
				panelToHighlight.setBackgroundResource(R.drawable.tab_view_active_background);
				View oldP = mActivity.findViewById( getPanelID(prevTab) );
				if ( oldP != panelToHighlight ) {
					oldP.setBackgroundResource(R.drawable.tab_view_background); 
				}
			}
			
			// Skipped while prevTab is -1, that is, when no type had been applied yet.
			if ( prevTab >= 0 )
				// Smart Ad
				mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
			
			mTableView.hideSoftKeyboard();
		}
	}

	@Override
	public void handleBackBtn() {
		
		// Back from an opened category returns to the category list instead of leaving the screen.
		if (mCurrentType == TYPE_OPEN_KATEGORIEN) {
			setType(TYPE_KATEGORIEN);
		} else {
			super.handleBackBtn();
		}
	}
	
	private int getPanelID(int type) {
		return (type == TYPE_AZ  ? R.id.btnAZ : R.id.btnHaufigste);
	}
	
	@Override
	public void onGone() {
		mTableView.hideSoftKeyboard();
	}
	
	/** Tracked page names, indexed by type. */
	private final String trackNames [] = new String [] {
			"/VideoModule/AZ",
			"/VideoModule/Kategorien",
			"/VideoModule/Kategorien"
	};

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", 10);
		
		savedState.put("KRAN_CURR_TYPE", mCurrentType);
		
		mTableView.saveState(savedState);
	}
	
	/**
	 * Restores the current type and the list state from a saved state.
	 * @param savedState
	 */
	private void restoreFromSavedState(HashMap<String, Object> savedState)
	{
		// Sets mCurrentType directly instead of through setType; the saved value must be 0 to 2,
		// because it indexes trackNames and picks the tab to highlight.
		mCurrentType = (Integer) savedState.get("KRAN_CURR_TYPE");
		
		// track events
		trackingName = trackNames [mCurrentType];
		EasyTracker.getTracker().trackPageView( trackingName );
		
		mTableView.restoreState(savedState);
		mActivity.findViewById(getPanelID(mCurrentType)).setBackgroundResource(R.drawable.tab_view_active_background); 
	}
}
