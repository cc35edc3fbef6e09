/*
 * Builds the main menu: up to twelve entries read from the database are bound to fixed button
 * slots, and tapping a slot passes that entry's id to the activity. The top-panel button switches
 * edit mode, which restyles every slot and lets the touch listener drag an icon. On ACTION_DOWN a
 * floating white copy of the icon is laid over frameLayout. ACTION_MOVE moves that copy and calls
 * dragMove, which highlights one of the first four bottom-panel cells. ACTION_UP or ACTION_CANCEL
 * calls dragFinished, which removes the copy and inserts the item into the highlighted cell. The
 * drag state fields are set on ACTION_DOWN and read by the later events, and setupView must fill
 * mainMenuItems before setIconsAndBackground reads them.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.MainMenuItem;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class MainMenuView extends MiddleViewTemplate {

	/**
	 * Icon resources indexed by slot position, matching the order of the MainMenuButton1..12
	 * layout ids used in setupView.
	 */
	private final int[] iconsGreen = {
			R.drawable.main_menu_icon_green_start,
			R.drawable.main_menu_icon_green_suchen,
			R.drawable.main_menu_icon_green_mein_profil,
			R.drawable.main_menu_icon_green_symptome,
			R.drawable.main_menu_icon_green_krankheiten,
			R.drawable.main_menu_icon_green_behanduling,
			R.drawable.main_menu_icon_green_fit_active,
			R.drawable.main_menu_icon_green_tests,
			R.drawable.main_menu_icon_green_erste_hilfe,
			R.drawable.main_menu_icon_green_tools,
			R.drawable.main_menu_icon_green_sdk,
			R.drawable.main_menu_icon_green_arztsuche
	};
	
	private final int[] iconsWhite = {
			R.drawable.main_menu_icon_white_start,
			R.drawable.main_menu_icon_white_suchen,
			R.drawable.main_menu_icon_white_mein_profil,
			R.drawable.main_menu_icon_white_symptome,
			R.drawable.main_menu_icon_white_krankheiten,
			R.drawable.main_menu_icon_white_behanduling,
			R.drawable.main_menu_icon_white_fit_active,
			R.drawable.main_menu_icon_white_tests,
			R.drawable.main_menu_icon_white_erste_hilfe,
			R.drawable.main_menu_icon_white_tools,
			R.drawable.main_menu_icon_white_sdk,
			R.drawable.main_menu_icon_white_arztsuche			
		};
	
	private boolean isEditMode;
	
	/**
	 * One entry per layout slot, filled in cursor row order by setupView, so index k is both the
	 * row number and the button slot.
	 */
	private MainMenuItem[] mainMenuItems;
	/**
	 * Maps a database menu id to its slot index, so a dragged item's id can pick the icon of the
	 * slot it sits in.
	 */
	private HashMap<Integer, Integer> idToPos;
	/**
	 * Tapping an image layout sends its tag, the database id stored by setupView, to the activity,
	 * whether or not edit mode is on.
	 */
	View.OnClickListener menuOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			
			if (tag != null && tag instanceof Integer) {
				System.out.println("clicked menu item with tag: " + tag);			
				mActivity.handleMenuItemSelection((Integer)tag);
			} else {
				System.out.println("Unknown action");
			}
		}
	};

	private ImageView draggedImage;
	/**
	 * Scaled copy of the dragged icon, held so dragFinished can recycle it once the drag ends.
	 */
	private Bitmap draggedImageBitmap;
	private FrameLayout frameLayout;
	private int startX;
	/**
	 * Screen Y of frameLayout's bottom edge, so a touch at or below it counts as over the bottom
	 * panel.
	 */
	private int maxY;
	private int startY;
	private ViewGroup.LayoutParams params;
	private int draggedItemType;
	/**
	 * Bottom-panel cell highlighted during the current drag, or -1 when none; dragFinished inserts
	 * the item only when this is 0 or more.
	 */
	private int prevSelectedBottomItem;
	
	private int dragStatus;
	private final int START_DRAGGING = 0;
	private final int STOP_DRAGGING = 1;

	
	View.OnTouchListener menuOnTouchListener = new View.OnTouchListener() {
		
		private boolean isCaptured = false;	


		/**
		 * The logic works so:
		 * 1. dragStatus values: 0 - dragging in progress, 1 - dragging stopped
		 * 2. if in "edit mode" - work with dragging, else - the event is not consumed
		 * 2.1. handled motion events: ACTION_DOWN, ACTION_UP and ACTION_MOVE
		 * 2.2. for ACTION_DOWN - set dragging start position relative to upper left view corner,
		 * 		create an ImageView with the icon and add it over the default one,
		 * 3. when ACTION_UP performed - stop dragging, remove the dragged ImageView and process the bottom panel
		 */
		public boolean onTouch(View v, MotionEvent me) {
			Log.e("MainMenuView", "frame layout counter:" + frameLayout.getChildCount());
			/**
			 * delete 'dragged' imageView if exists
			 */
			if (frameLayout.getChildCount() >= 3){
				frameLayout.removeViewAt(frameLayout.getChildCount()-2);
			}

			boolean res = false;
			if (isEditMode == true) {
				res = true;
				if (me.getAction() == MotionEvent.ACTION_DOWN){
					dragStatus = START_DRAGGING;
					isCaptured = true;
					// The touched view is the icon, and its parent image layout carries the
					// database id as its tag.
					ViewGroup pv = (ViewGroup)v.getParent();
					Object tag = pv.getTag();
					draggedItemType = (Integer)tag;
					
					// Scaling the decoded resource to the drawable's bounds makes the floating
					// copy the same size as the icon shown on screen.
					Rect iBounds = ((ImageView)v).getDrawable().getBounds();
					// idToPos turns the id into the slot index, because the icon arrays are
					// ordered by slot and not by id.
					draggedImageBitmap = BitmapFactory.decodeResource(mActivity.getResources(),
							iconsWhite[idToPos.get(draggedItemType)]);
					draggedImageBitmap = Bitmap.createScaledBitmap(draggedImageBitmap, iBounds.width(), iBounds.height(), false);
					draggedImage = new ImageView(mActivity);
					draggedImage.setImageBitmap(draggedImageBitmap);
					draggedImage.setScaleType(ImageView.ScaleType.CENTER);

					// Each drag starts with no bottom cell selected, so a drop without a move over
					// the panel inserts nothing.
					prevSelectedBottomItem = -1;
					startX = v.getLeft() + v.getWidth()/2;
					startY = v.getTop() + 2*v.getHeight(); //to not be under finger
					
					int[] coords = new int[2];
					// getLocationOnScreen yields raw screen coordinates, the same space as getRawX
					// and getRawY used by dragMove.
					frameLayout.getLocationOnScreen(coords);
					maxY = coords[1] + frameLayout.getHeight(); // top y position of bottom panel
					
					// The copy is placed through its left and top padding inside a wrap-content
					// frame, offset from the raw touch point by startX and startY; ACTION_MOVE
					// updates the same padding.
					draggedImage.setPadding((int)me.getRawX()-startX, (int)me.getRawY()-startY, 0, 0);
					frameLayout.addView(draggedImage, params);
					ImageView icon = (ImageView)v;
					icon.setImageResource(iconsGreen[draggedItemType-1]);
				}

				// A drag that the system cancels ends too, but drops nothing into the bar.
				if (me.getAction() == MotionEvent.ACTION_CANCEL)
					prevSelectedBottomItem = -1;
				if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
					dragStatus = STOP_DRAGGING;
					isCaptured = false;
					dragFinished();
				} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
					isCaptured = true;
					if (dragStatus == START_DRAGGING) {
						// Only a drag begun by ACTION_DOWN moves the copy and updates the
						// bottom-panel highlight.
						draggedImage.setPadding((int)me.getRawX()-startX, (int)me.getRawY()-startY, 0, 0);
						draggedImage.invalidate();
						dragMove((int)me.getRawX(), (int)me.getRawY());
					}
				}				
			}			
			return res;
		}
	};

	/**
	 * Constructor for main menu view
	 * @param act Activity - owner for the view
	 */
	public MainMenuView(MedicineActivity act) {
		super(act, R.string.topPanelLabelMenu, false, -1, R.string.topPanelBtnStartEdit);

		// The page path used both for the page view tracked below and by other views that report
		// the current screen.
		trackingName = "/Start";
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
		mActivity.getLinearLayoutContent().removeAllViews();
		// Replaces whatever the content area held with the menu layout, filling it in both
		// directions.
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_main_menu"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mActivity.getLinearLayoutContent().setBackgroundResource(R.drawable.main_menu_background);
		// This frame hosts the floating drag copy, and its height fixes where the bottom panel
		// starts.
		frameLayout = (FrameLayout) mActivity.getLinearLayoutContent().findViewById(R.id.frameLayoutAll);
		
		isEditMode = false;
		
		//for dragging
		params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);	
		

		// Both containers are sized to the twelve icons, one per button slot.
		mainMenuItems = new MainMenuItem[iconsGreen.length];
		idToPos = new HashMap<Integer, Integer>(iconsGreen.length);
		
		// setupView must run first, because setIconsAndBackground reads every slot that setupView
		// fills.
		setupView();
		setIconsAndBackground(isEditMode);
		
		// The top panel is shown here only on screens that are not large.
		if (!MedicineActivity.is_large_screen){
			mActivity.getLinearLayoutTop().setVisibility(View.VISIBLE);
		}
		mActivity.showBottomPanel();
		mActivity.updateNaviItemsHihglighting(13);
		EasyTracker.getTracker().trackPageView(trackingName);

	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_NONE;
	}
	
	/**
	 * Inits view items
	 * Do Db work to get values
	 */
	private void setupView() {
		// Cleared so that ids from an earlier run do not point to stale slots.
		idToPos.clear();
		DbWork dbW = mActivity.getDB();
		Cursor c = dbW.getMainMenuItems();
		// k counts cursor rows and picks the next button id, so the cursor must yield at most
		// twelve rows; a null cursor leaves every slot empty.
		int k = 0;
		int[] buttonsResIDs = {R.id.MainMenuButton1, R.id.MainMenuButton2, R.id.MainMenuButton3, R.id.MainMenuButton4, R.id.MainMenuButton5, 
				R.id.MainMenuButton6, R.id.MainMenuButton7, R.id.MainMenuButton8, R.id.MainMenuButton9, R.id.MainMenuButton10, R.id.MainMenuButton11,
				R.id.MainMenuButton12 };
		
		LinearLayout llContent = mActivity.getLinearLayoutContent();
		if(c != null) {
			while(c.moveToNext()) {
				// Column 0 holds the menu id and column 1 its title.
				final int id = c.getInt(0);
				final String title = c.getString(1);
								
				mainMenuItems[k] = new MainMenuItem(id, title);
				mainMenuItems[k].viewGroupItem = (ViewGroup)llContent.findViewById(buttonsResIDs[k]);
				mainMenuItems[k].llImageLayout = (LinearLayout)(mainMenuItems[k].viewGroupItem.findViewById(R.id.MainMenuBtnLLImage));
				mainMenuItems[k].imgIcon = (ImageView)(mainMenuItems[k].viewGroupItem.findViewById(R.id.MainMenuButtonImageView));				
				mainMenuItems[k].tvLabel = (TextView)(mainMenuItems[k].viewGroupItem.findViewById(R.id.MainMenuButtonTextView));
				mainMenuItems[k].tvLabel.setText(title);
				// The id goes on the image layout, where both the click listener and onTouch,
				// through the icon's parent, read it back.
				mainMenuItems[k].llImageLayout.setTag(Integer.valueOf(id));
				mainMenuItems[k].llImageLayout.setOnClickListener(menuOnClickListener);
				// The touch listener goes on the icon itself, so drags start from the image and
				// not from the label.
				mainMenuItems[k].imgIcon.setOnTouchListener(menuOnTouchListener);
				idToPos.put(id, k);
				k++;
			}
			// The cursor is closed only after all rows have been read into the slots.
			c.close();
		}		
	}
	
	private void setIconsAndBackground(final boolean isInEditMode){ // define icons and backgrounds
		
		// Walks all twelve slots and sets background, icon and label colour to match the mode
		// passed in.
		for (int i = iconsGreen.length-1; i >= 0 ; --i)
		{
			ImageView img = mainMenuItems[i].imgIcon;
			LinearLayout llBackground = mainMenuItems[i].llImageLayout;
			
			if (isInEditMode) {
				llBackground.setBackgroundDrawable(null);
				img.setImageResource(iconsWhite[i]);				
			} else {
				llBackground.setBackgroundResource(R.drawable.main_menu_blue_btn_background);
				llBackground.setPadding(0, 0, 0, 0);
				img.setImageResource(iconsWhite[i]);				
			}
			// White labels in edit mode and black labels otherwise.
			mainMenuItems[i].tvLabel.setTextColor(isInEditMode ? Color.WHITE : Color.BLACK);
			}
	}
	
	public boolean isInEditMode() {
		return isEditMode;
	}
	
	
	
	@Override
	public void handleTopBtn() {
		toggleEditMode();
	}
	
	@Override
	public void handleBackBtn() {
		// Back from the main menu ends the activity.
		mActivity.finish();
	}
	/**
	 * Toggle edit mode for main menu view
	 */
	private void toggleEditMode() {
		isEditMode = !isEditMode;
		// Restyles the slots before the content background changes.
		setIconsAndBackground(isEditMode);
		if (isEditMode){
			// An opaque solid colour replaces the menu background image while editing.
			mActivity.getLinearLayoutContent().setBackgroundColor(0xFF63A328);
		}else{
			mActivity.getLinearLayoutContent().setBackgroundResource(R.drawable.main_menu_background);
		}
		
		// The button and title texts follow the new mode, so the next press reads as the opposite
		// action.
		mActivity.updateTopBtnLabel(isEditMode ? R.string.topPanelBtnStopEdit : R.string.topPanelBtnStartEdit);
		mActivity.updateTopLabel(isEditMode ? R.string.topPanelLabelMenuEdit : R.string.topPanelLabelMenu);
	}	
	
	
	/**
	 * Handles possible drag movements
	 * 1. Checks whether dragging to the bottom panel or not
	 * 2. If drag to the bottom panel - check for drag between items
	 * 3. process items on the bottom panel highlighting in certain cases
	 * @param newX raw screen X of the touch
	 * @param newY raw screen Y of the touch
	 */
	private void dragMove(final int newX, final int newY){
		// Touches above maxY are over the menu, and below it over the bottom panel.
		if (newY >= maxY){
			// The panel is split into five equal columns: with a width of 1000 and newX 650,
			// 5*650/1000 is 3, so cell 3 is highlighted; newX 900 gives 4, which takes no drop.
			int posToHighlight = 5*newX/frameLayout.getWidth();
			if (prevSelectedBottomItem != posToHighlight){
				if (prevSelectedBottomItem == -1) {
					if (posToHighlight <= 3) {
						prevSelectedBottomItem = posToHighlight;
						mActivity.highlighNaviItemBackground(posToHighlight, true);
					}
				} else {
					// Moving to another column first clears the old highlight, so at most one cell
					// is lit at a time.
					mActivity.highlighNaviItemBackground(prevSelectedBottomItem, false);
					prevSelectedBottomItem = -1;
					if (posToHighlight <= 3) {
						prevSelectedBottomItem = posToHighlight;
						mActivity.highlighNaviItemBackground(posToHighlight, true);
					}
				}
			}
			
		} else {
			// Leaving the panel drops the selection, so releasing over the menu inserts nothing.
			if (prevSelectedBottomItem >= 0) { // left the bottom panel, clear highlighting
				mActivity.highlighNaviItemBackground(prevSelectedBottomItem, false);
				prevSelectedBottomItem = -1;
			}
		}
		
	}
	
	/**
	 * Finishes dragging
	 * 1. Remove image view from frameLayout from the view
	 * 2. Recycle bitmap
	 * 3. If was moved to the bottom panel - insert the item there
	 */
	private void dragFinished(){
		if (draggedImage != null) {
			// The copy is removed only while it is still attached to frameLayout.
			if (draggedImage.getParent() == frameLayout) {
				frameLayout.removeView(draggedImage);			
			}	    		
		}
		draggedImage = null;
		if (draggedImageBitmap != null) {
			draggedImageBitmap.recycle();
		}
		draggedImageBitmap = null;
		// Restores every slot's icon and background for the current mode once the floating copy is
		// gone.
		setIconsAndBackground(isEditMode);
		if (prevSelectedBottomItem >= 0){
			// The dragged id goes into the cell that was last highlighted.
			mActivity.insertItemIntoNaviPanel(prevSelectedBottomItem, draggedItemType);
		}
		// Refreshes the bottom-panel highlighting with the same value the constructor uses.
		mActivity.updateNaviItemsHihglighting(13);
	}
}
