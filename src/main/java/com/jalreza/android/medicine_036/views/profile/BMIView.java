/*
 * Drives a BMI screen whose panels (summary, value entry, result, history, info page) are switched
 * by setupState, which hides the old panel through disposePreviousState and then binds the new
 * one. Age, weight and height live in data, read from and written to the database's bioparameter
 * values, with -1 marking a missing value. While editing, the wheel writes into spinnerValues,
 * which is copied into data only when the edit is accepted. calculateBMI computes a result from
 * data, bindDataResults classifies it into resultId, and the user can store it as a history row.
 * The history panel shows those rows through VerlaufAdapter and keeps the list and chart highlight
 * in step.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.BMIWheelCtrl;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class BMIView extends MiddleViewTemplate {
	/**
	 * State constants double as indexes into llMain, so their values must stay 0 to 4 and match
	 * the array size of 5 set in setupGenericView.
	 */
	final int STATE_BMI = 0;
	final int STATE_BMI_INPUT = 1;
	final int STATE_BMI_RESULT = 2;
	final int STATE_VERLAUF = 3;
	final int STATE_INFORMATIONEN = 4;
	/**
	 * Starts at -1 in the constructor so the first setupState call is never treated as a repeat
	 * and disposePreviousState has nothing to hide.
	 */
	private int mState;
	/**
	 * The BMI substate (summary, input or result) last shown, which tab 0 returns to after the
	 * history or info tab.
	 */
	private int mBMIPrevSubstate = 0;
	private LinearLayout[] llMain;
	private View[] tabButtons;
	private DbWork db;
	private LayoutInflater inflater;
	private int currSpinner;
	private ListView lvVerlaufs;
	private GraphicView gvChart;
	/**
	 * Row id to paint blue in VerlaufAdapter.bindView; -1 highlights nothing.
	 */
	private int lvVerlaufHighlightedID;

	final String SHARED_PREFS_FILE = "PREFS_BMI";
	final String SHARED_PREFS_DATA = "DATA";

	/**
	 * Index 0 is age, 1 weight, 2 height, matching the bioparameter ids; -1 means not entered.
	 */
	private int[] data;

	private TextView resultDescription;
	/**
	 * Category 0 to 3 set by bindDataResults, saved with each history row and later used to index
	 * VerlaufAdapter.results.
	 */
	private int resultId;
	private ImageView resultIcon;
	private TextView resultFirstLine;
	private TextView resultSecondLine;

	private EditText[] inputs;
	/**
	 * Working copy edited by the wheel; null means the next edit starts from data.
	 */
	private int[] spinnerValues;
	private WheelView wheel;
	/**
	 * True while the wheel is flinging, so onChanged skips intermediate values and
	 * onScrollingFinished writes the final one.
	 */
	private boolean bSpinnerScrolling;

	View btnSearch;
	View btnGreen;

	private TextView tvAge;
	private TextView tvWeight;
	private TextView tvHeight;
	private Button btnBMIBerechnen;
	private TableLayout tableIhre;

	private Button resultBtnBMIInVerlauf;
	private Button resultBtnBMIWiederholen;
	private Button resultBtnBMIAndern;
	private float bmiIndex;

	private LinearLayout linearLayoutWheelContainer;

	private BMIWheelCtrl bmiWheelCtrl;

	/**
	 * Maps a list position to a history id for the chart and the highlight.
	 */
	AdapterView.OnItemClickListener lfVerlaufListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> _l, View _v, int _position,
				long id) {
			int itemMaxID;
			int itemID;
			itemMaxID = lvVerlaufs.getAdapter().getCount();
			// The query sorts ids descending, so the top row maps to the row count; with 5 rows,
			// position 0 gives 5 and position 4 gives 1.
			itemID = itemMaxID - _position;
			System.out.println(String.format(
					"onItemClick: pos: %d \t itemMaxID %d \t ID: %d", _position,
					itemMaxID, itemID));
			gvChart.scrollToButton(itemID);
			lvVerlaufHighlightedID = itemID;
			// Rebinds visible rows so bindView repaints them with the new highlight.
			lvVerlaufs.invalidateViews();
		}
	};

	private OnFocusChangeListener spinnerFieldFocusListener = new OnFocusChangeListener() {

		// On small screens focus reveals the wheel; on large screens losing focus hides the wheel
		// container. In both cases the wheel is stopped and rebound to the field whose tag is its
		// index.
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				if (!mActivity.is_large_screen)
					wheel.setVisibility(View.VISIBLE);
				wheel.stopScrolling();
				Integer tag = (Integer) v.getTag();
				showSpinner(tag);
			} else {
				if (mActivity.is_large_screen)
					linearLayoutWheelContainer.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Rows carry the same index tag as their field, so a row tap behaves like focusing that field.
	 */
	private View.OnClickListener onClickSpinnerFieldFocusListener = new View.OnClickListener() {

		public void onClick(View v) {
			spinnerFieldFocusListener.onFocusChange(v, true);
		}
	};

	private View.OnClickListener btnResultsAddToVerlaufListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Stores the shown result with the inputs it came from. Disabling the button prevents
			// saving the same result twice until the calculate button re-enables it.
			db.addBMIVerlauf(bmiIndex, data[0], data[1], data[2], resultId);
			resultBtnBMIInVerlauf.setEnabled(false);
		}
	};

	private View.OnClickListener btnResultsBackListener = new View.OnClickListener() {

		public void onClick(View v) {
			setupState(STATE_BMI);
		}
	};

	private OnClickListener mBtnBMIBerechnenListener = new OnClickListener() {

		public void onClick(View v) {
			// The result panel is bound first, then the save button is re-enabled for this new
			// calculation.
			setupState(STATE_BMI_RESULT);
			resultBtnBMIInVerlauf.setEnabled(true);
		}
	};

	private OnClickListener mTableEditClickListener = new OnClickListener() {

		public void onClick(View v) {
			setupState(STATE_BMI_INPUT);
		}
	};

	private OnClickListener tabButtonsListener = new OnClickListener() {

		public void onClick(View v) {
			// Tags 0, 1 and 2 select the BMI, history and info tabs. Tab 0 reopens the remembered
			// BMI substate only when the current state is not summary or input.
			Object o = v.getTag();
			if (o != null) {
				int tag = Integer.parseInt(o.toString());
				switch (tag) {
				case 0:
					if (mState != STATE_BMI && mState != STATE_BMI_INPUT
							&& mState != STATE_BMI_INPUT)
						setupState(mBMIPrevSubstate);
					break;
				case 1:
					setupState(STATE_VERLAUF);
					break;
				case 2:
					setupState(STATE_INFORMATIONEN);
					break;
				}
			}
		}
	};

	Cursor c;

	/**
	 * The order matters: the layout is inflated before setupGenericView looks up its panels, and
	 * data is loaded before setupState(STATE_BMI) renders it.
	 */
	public BMIView(MedicineActivity _mActivity, HashMap<String, Object> _args) {
		super(_mActivity, R.string.profilBMIVerlauf, true,
				R.string.topPanelLabelMenuBack, -1);
		mState = -1;
		db = mActivity.getDB();
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(MedicineActivity.getLayoutId("content_bmi"),
						null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		setupGenericView();
		loadDataFromPrefs();
		setupState(STATE_BMI);
		// The screen to return to comes from the ad arguments if present, otherwise from the
		// currently installed middle view's saved state. handleBackBtn and the navigation
		// highlight use it.
		if ((null != _args)
				&& _args
						.containsKey("GLOBAL_KEY_AD_PARAM_PREVIOUS")) {
			prevState = (Integer) _args
					.get("GLOBAL_KEY_AD_PARAM_PREVIOUS");
		} else {
			savedState = mActivity.getMiddleView().savedState;
			prevState = (Integer) savedState
					.get("GLOBAL_KEY_VIEW_ID");
		}
		mActivity.updateNaviItemsHihglighting(prevState);
	}
	
	@Override
	public int getSmartAdPageID() {
		// Picks the ad page id by whether the previous screen id equals 3.
		return (prevState.intValue() == 3)?
						SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_BMI: SmartAdServerHelper.PAGE_ID_TESTS_BMI_RECHTER;
	}

	private Integer prevState;

	private void setupGenericView() {
		// Panels are looked up once and reused by every state switch.
		llMain = new LinearLayout[5];
		llMain[STATE_BMI] = (LinearLayout) mActivity.findViewById(R.id.llBMI0);
		llMain[STATE_BMI_INPUT] = (LinearLayout) mActivity.findViewById(R.id.llMBIInput);
		llMain[STATE_BMI_RESULT] = (LinearLayout) mActivity.findViewById(R.id.llBMIResults);
		llMain[STATE_VERLAUF] = (LinearLayout) mActivity.findViewById(R.id.llBMIGraphic);
		llMain[STATE_INFORMATIONEN] = (LinearLayout) mActivity
				.findViewById(R.id.llBMIInformation);
		WebView wv = (WebView) mActivity.findViewById(R.id.wv1);
		// On large screens the info page uses its own asset and a transparent background.
		if (mActivity.is_large_screen){
			wv.loadUrl("file:///android_asset/bmi_info_large.html");
			wv.setBackgroundColor(0x00000000);
		}else
			wv.loadUrl("file:///android_asset/bmi_info.html");

		tabButtons = new View[3];
		tabButtons[0] = mActivity.findViewById(R.id.btnTab0);
		tabButtons[1] = mActivity.findViewById(R.id.btnTab1);
		tabButtons[2] = mActivity.findViewById(R.id.btnTab2);
		tabButtons[0].setOnClickListener(tabButtonsListener);
		tabButtons[1].setOnClickListener(tabButtonsListener);
		tabButtons[2].setOnClickListener(tabButtonsListener);

		btnGreen = mActivity.findViewById(R.id.topBarBtnGreen);
		btnSearch = mActivity.findViewById(R.id.topBarBtnSearch);
	}

	// bioparameters: 0 = age, 1 = weight, 2 = height
	private void loadDataFromPrefs() {
		// Each value is read separately from the database by bioparameter id; -1 is what the
		// display code treats as empty.
		data = new int[3];
		data[0] = db.getBioparameterValue(0);
		data[1] = db.getBioparameterValue(1);
		data[2] = db.getBioparameterValue(2);
	}

	private void saveDataToPrefs() {
		// Writes all three id/value pairs in a single call.
		db.setBioparameterValue(0, data[0],
				1, data[1],
				2, data[2]);
	}

	/**
	 * Switches to the requested panel: the old one is disposed first, the new one is bound, and
	 * only then is mState updated.
	 */
	private void setupState(int _state) {
		// Asking for the current state does nothing, so widgets are not rebound. The large-screen
		// accept listener relies on this: its setupState(STATE_BMI) is a no-op there, so it
		// updates the summary cells and the calculate button itself.
		if (_state == mState) {
			System.out.println("Tries to setup for an existing state, so return");
		} else {
			// Hides the old panel and resets its tab background before the new one is shown.
			disposePreviousState(_state);
			switch (_state) {
			case STATE_BMI: {
				// On large screens the summary and the value table share one panel, and the wheel
				// lives in a separate BMIWheelCtrl container.
				if (mActivity.is_large_screen) {
					// A negative index forces STATE_BMI_RESULT to recalculate from the current
					// data.
					bmiIndex = -1;
					LinearLayout lSubcontent = llMain[STATE_BMI];
					tableIhre = (TableLayout) lSubcontent
							.findViewById(R.id.tableBMIInput);
					tableIhre.setOnClickListener(mTableEditClickListener);
					btnBMIBerechnen = (Button) lSubcontent
							.findViewById(R.id.btnBMI_berechnen);
					tvAge = (TextView) lSubcontent.findViewById(R.id.tvDMIAge);
					tvWeight = (TextView) lSubcontent
							.findViewById(R.id.tvDMIWeight);
					tvHeight = (TextView) lSubcontent
							.findViewById(R.id.tvDMIHeight);
					// For data {30, -1, 180} neither check holds, so the calculate button is
					// hidden and the weight cell is blank. With all three at -1 the weight cell
					// shows the "eintragen" prompt instead.
					boolean bTotallyFilled = isTotallyFilled(data);
					boolean bTotallyEmpty = isTotallyEmpty(data);
					if (bTotallyFilled) {
						btnBMIBerechnen.setVisibility(View.VISIBLE);
						btnBMIBerechnen
								.setOnClickListener(mBtnBMIBerechnenListener);
					} else
						btnBMIBerechnen.setVisibility(View.GONE);
					tvAge.setText((data[0] == -1 ? "" : (data[0] + "")));
					tvWeight.setText(bTotallyEmpty ? mActivity
							.getString(R.string.eintragen) : (data[1] == -1 ? ""
							: (data[1] + "")));
					tvHeight.setText((data[2] == -1 ? "" : (data[2] + "")));
					mBMIPrevSubstate = _state;
					tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);

					TableLayout tl = (TableLayout) lSubcontent
							.findViewById(R.id.tableDataInput);
					inputs = new EditText[3];
					inputs[0] = (EditText) ((TableRow) tl
							.findViewById(R.id.row0))
							.findViewById(R.id.inputText);
					inputs[1] = (EditText) ((TableRow) tl
							.findViewById(R.id.row1))
							.findViewById(R.id.inputText);
					inputs[2] = (EditText) ((TableRow) tl
							.findViewById(R.id.row2))
							.findViewById(R.id.inputText);

					// An unfinished edit survives state changes; only a null array is reseeded
					// from data.
					if (null == spinnerValues) {
						spinnerValues = new int[] { data[0], data[1], data[2] };
					}
					for (int i = 0; i < 3; i++) {
						inputs[i]
								.setText((spinnerValues[i] == -1 ? "" : ""
										+ spinnerValues[i]));
						// TYPE_NULL keeps the soft keyboard away, so values can change only
						// through the wheel.
						inputs[i].setInputType(InputType.TYPE_NULL);
						// spinnerFieldFocusListener reads this tag to choose the range and the
						// value slot.
						inputs[i].setTag(Integer.valueOf(i));
						inputs[i]
								.setOnFocusChangeListener(spinnerFieldFocusListener);
					}

					TableRow row;
					row = (TableRow) tl.findViewById(R.id.row0);
					row.setClickable(true);
					row.setTag(Integer.valueOf(0));
					row.setOnClickListener(onClickSpinnerFieldFocusListener);

					row = (TableRow) tl.findViewById(R.id.row1);
					row.setClickable(true);
					row.setTag(Integer.valueOf(1));
					row.setOnClickListener(onClickSpinnerFieldFocusListener);

					row = (TableRow) tl.findViewById(R.id.row2);
					row.setClickable(true);
					row.setTag(Integer.valueOf(2));
					row.setOnClickListener(onClickSpinnerFieldFocusListener);
					
					linearLayoutWheelContainer = (LinearLayout) mActivity.findViewById(R.id.linearLayoutWheelContainer);
					
					bmiWheelCtrl = (BMIWheelCtrl) mActivity.findViewById(R.id.bmiWheelControl);
					
					// Accepting copies the wheel values into data and persists them; spinnerValues
					// keeps its contents here.
					bmiWheelCtrl.setAcceptListener(new OnClickListener() {
						public void onClick(View v) {
							data[0] = spinnerValues[0];
							data[1] = spinnerValues[1];
							data[2] = spinnerValues[2];
							saveDataToPrefs();
							setupState(STATE_BMI);
							// The setupState call above returned early because the state is
							// unchanged, so the summary cells and the calculate button are
							// refreshed here instead.
							if (mActivity.is_large_screen) {
								tvAge.setText((data[0] == -1 ? "" : (data[0] + "")));
								tvWeight.setText(isTotallyEmpty(data) ? mActivity
										.getString(R.string.eintragen) : (data[1] == -1 ? ""
										: (data[1] + "")));
								tvHeight.setText((data[2] == -1 ? "" : (data[2] + "")));
								if(isTotallyFilled(data)){
									btnBMIBerechnen.setVisibility(View.VISIBLE);
									btnBMIBerechnen.setOnClickListener(mBtnBMIBerechnenListener);
								}
								else
									btnBMIBerechnen.setVisibility(View.GONE);
							}
							// The wheel container is hidden once the values are taken over.
							linearLayoutWheelContainer.setVisibility(View.GONE);
						}
					});
					
					// showSpinner configures this wheel, so it must be fetched before any field
					// gets focus.
					wheel = bmiWheelCtrl.getWheelView();
					
					mBMIPrevSubstate = _state;
					tabButtons[0]
							.setBackgroundResource(R.drawable.tab_view_active_background);
					lSubcontent.setVisibility(View.VISIBLE);
				} else {
					// On small screens this panel is only a summary; tapping the table switches to
					// the separate input panel.
					bmiIndex = -1;
					LinearLayout lSubcontent = llMain[STATE_BMI];
					tableIhre = (TableLayout) lSubcontent
							.findViewById(R.id.tableBMIInput);
					tableIhre.setOnClickListener(mTableEditClickListener);
					btnBMIBerechnen = (Button) lSubcontent
							.findViewById(R.id.btnBMI_berechnen);
					tvAge = (TextView) lSubcontent.findViewById(R.id.tvDMIAge);
					tvWeight = (TextView) lSubcontent
							.findViewById(R.id.tvDMIWeight);
					tvHeight = (TextView) lSubcontent
							.findViewById(R.id.tvDMIHeight);
					boolean bTotallyFilled = isTotallyFilled(data);
					boolean bTotallyEmpty = isTotallyEmpty(data);
					if (bTotallyFilled) {
						btnBMIBerechnen.setVisibility(View.VISIBLE);
						btnBMIBerechnen
								.setOnClickListener(mBtnBMIBerechnenListener);
					} else
						btnBMIBerechnen.setVisibility(View.GONE);
					tvAge.setText((data[0] == -1 ? "" : (data[0] + "")));
					tvWeight.setText(bTotallyEmpty ? mActivity
							.getString(R.string.eintragen) : (data[1] == -1 ? ""
							: (data[1] + "")));
					tvHeight.setText((data[2] == -1 ? "" : (data[2] + "")));
					mBMIPrevSubstate = _state;
					tabButtons[0]
							.setBackgroundResource(R.drawable.tab_view_active_background);
					lSubcontent.setVisibility(View.VISIBLE);
				}
			}
				break;

			case STATE_BMI_INPUT: {
				((Button) btnGreen).setText(R.string.topPanelBtnStopEdit);
				btnGreen.setVisibility(View.VISIBLE);
				btnSearch.setVisibility(View.GONE);

				LinearLayout lSubcontent = llMain[STATE_BMI_INPUT];
				TableLayout tl = (TableLayout) lSubcontent
						.findViewById(R.id.tableDataInput);
				inputs = new EditText[3];
				inputs[0] = (EditText) ((TableRow) tl.findViewById(R.id.row0))
						.findViewById(R.id.inputText);
				inputs[1] = (EditText) ((TableRow) tl.findViewById(R.id.row1))
						.findViewById(R.id.inputText);
				inputs[2] = (EditText) ((TableRow) tl.findViewById(R.id.row2))
						.findViewById(R.id.inputText);

				if (null == spinnerValues)
					spinnerValues = new int[] { data[0], data[1], data[2] };
				for (int i = 0; i < 3; i++) {
					inputs[i].setText(spinnerValues[i] == -1 ? ""
							: spinnerValues[i] + "");
					inputs[i].setInputType(InputType.TYPE_NULL);
					inputs[i].setTag(i);
					inputs[i].setOnFocusChangeListener(spinnerFieldFocusListener);
				}

				TableRow row;
				row = (TableRow) tl.findViewById(R.id.row0);
				row.setClickable(true);
				row.setTag(0);
				row.setOnClickListener(onClickSpinnerFieldFocusListener);

				row = (TableRow) tl.findViewById(R.id.row1);
				row.setClickable(true);
				row.setTag(1);
				row.setOnClickListener(onClickSpinnerFieldFocusListener);

				row = (TableRow) tl.findViewById(R.id.row2);
				row.setClickable(true);
				row.setTag(2);
				row.setOnClickListener(onClickSpinnerFieldFocusListener);

				// The wheel stays hidden until a field gains focus.
				wheel = (WheelView) lSubcontent.findViewById(R.id.wheel1);
				wheel.setVisibility(View.GONE);

				mBMIPrevSubstate = _state;
				tabButtons[0]
						.setBackgroundResource(R.drawable.tab_view_active_background);
				lSubcontent.setVisibility(View.VISIBLE);
			}
				break;

			case STATE_BMI_RESULT: {
				// Recalculates only after STATE_BMI reset bmiIndex to -1. Returning from another
				// tab therefore keeps the earlier value.
				if (bmiIndex < 0)
					bmiIndex = calculateBMI();
				LinearLayout lSubcontent = llMain[STATE_BMI_RESULT];
				resultIcon = (ImageView) lSubcontent.findViewById(R.id.bmiIcon);
				resultFirstLine = (TextView) lSubcontent
						.findViewById(R.id.firstLine);
				resultSecondLine = (TextView) lSubcontent
						.findViewById(R.id.secondLine);
				resultDescription = (TextView) lSubcontent
						.findViewById(R.id.tvBMIResult);
				resultBtnBMIInVerlauf = (Button) lSubcontent
						.findViewById(R.id.btnBMI_im_verlauf_speichern);
				resultBtnBMIInVerlauf
						.setOnClickListener(btnResultsAddToVerlaufListener);
				resultBtnBMIAndern = (Button) lSubcontent
						.findViewById(R.id.btnBMI_andern);
				resultBtnBMIAndern.setOnClickListener(btnResultsBackListener);
				resultBtnBMIWiederholen = (Button) lSubcontent
						.findViewById(R.id.btnBMI_wiederholen);
				resultBtnBMIWiederholen.setOnClickListener(btnResultsBackListener);
				// Must follow the view lookups above, because bindDataResults writes into those
				// fields.
				bindDataResults();
				mBMIPrevSubstate = _state;
				tabButtons[0]
						.setBackgroundResource(R.drawable.tab_view_active_background);
				lSubcontent.setVisibility(View.VISIBLE);
			}
				break;

			case STATE_VERLAUF: {
				lvVerlaufHighlightedID = -1;
				LinearLayout lSubcontent = llMain[STATE_VERLAUF];
				lvVerlaufs = (ListView) lSubcontent
						.findViewById(R.id.listVerlaufs);
				gvChart = (GraphicView) lSubcontent
						.findViewById(R.id.graphicVerlauf);
				gvChart.setCallBack(this);
				// The previous cursor is closed before a new query replaces it.
				if (null != c) {
					c.close();
					c = null;
				}
				// bindView reads columns by position 0 to 6, so the column order here must stay in
				// step with it.
				c = db.executeQuery("select id as _id, bmi, age, weight, height, result_id, date from bmi_verlauf order by id DESC");

				VerlaufAdapter adapter = new VerlaufAdapter(mActivity, c);
				gvChart.setCursor(db);

				lvVerlaufs.setAdapter(adapter);
				lvVerlaufs.setOnItemClickListener(lfVerlaufListener);
				// The chart starts at the id that the list's top row maps to, which is the row
				// count.
				if (adapter.getCount() > 0)
					gvChart.buttonToScrollAtStart = adapter.getCount();
				tabButtons[1].setBackgroundResource(R.drawable.tab_view_active_background);
				lSubcontent.setVisibility(View.VISIBLE);
			}
				break;

			case STATE_INFORMATIONEN: {
				LinearLayout lSubcontent = llMain[STATE_INFORMATIONEN];
				tabButtons[2].setBackgroundResource(R.drawable.tab_view_active_background);
				lSubcontent.setVisibility(View.VISIBLE);
			}
				break;
			}
			// Set last, because disposePreviousState reads the old value on the next switch.
			mState = _state;
		}
	}

	private void disposePreviousState(int _newSate) {
		// A negative mState means nothing has been shown yet, so nothing is hidden.
		if (mState >= 0) {
			// special cases...
			if (mState == STATE_BMI_INPUT) {
				wheel = null;
				inputs = null;
				btnSearch.setVisibility(View.VISIBLE);
				btnGreen.setVisibility(View.GONE);
			}
			// high-level common things which shall be done for all tabs
			llMain[mState].setVisibility(View.GONE);
			// Maps a state to its tab: info to 2, history to 1, and every BMI substate to 0.
			int id = mState == STATE_INFORMATIONEN ? 2 : mState == STATE_VERLAUF ? 1
					: 0;
			tabButtons[id].setBackgroundResource(R.drawable.tab_view_background);
		}
	}

	/**
	 * True only when every entry is negative; an empty array also counts as empty.
	 */
	private boolean isTotallyEmpty(int[] _arr) {
		for (int i = _arr.length - 1; i >= 0; --i)
			if (_arr[i] >= 0)
				return false;
		return true;
	}

	/**
	 * Only -1 counts as missing here, while isTotallyEmpty treats any negative value as missing.
	 */
	private boolean isTotallyFilled(int[] _arr) {
		for (int i = _arr.length - 1; i >= 0; --i)
			if (_arr[i] == -1)
				return false;
		return true;
	}

	private void showSpinner(final int _tag) {
		// min/max pairs for age, weight and height
		final int[] values = { 19, 100, 30, 200, 100, 250 };
		// The tag picks a pair: tag 1 (weight) uses values[2] and values[3], giving a range of 30
		// to 200.
		currSpinner = _tag;
		wheel.setVisibleItems(5);
		wheel.setViewAdapter(new NumericWheelAdapter(mActivity,
				values[currSpinner * 2], values[currSpinner * 2 + 1]));
		int posToHL = 0;
		// The wheel position is the value minus the range minimum, so a weight of 75 gives
		// position 45. Without a stored value the field text is parsed, and with neither the wheel
		// shows the minimum.
		if (spinnerValues[currSpinner] >= 0) {
			posToHL = spinnerValues[currSpinner] - values[currSpinner * 2];
			System.out.println("have data, pos to HL: " + posToHL);
		} else {
			String str = inputs[currSpinner].getText().toString();
			if (null != str && str.length() > 0) {
				posToHL = Integer.parseInt(str) - values[currSpinner * 2];
				System.out.println("to previous: " + posToHL);
			}
		}
		wheel.setCurrentItem(posToHL);
		// Each step writes minimum plus index into spinnerValues and the field, unless a fling is
		// in progress.
		wheel.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!bSpinnerScrolling) {
					spinnerValues[currSpinner] = values[currSpinner * 2]
							+ newValue;
					inputs[currSpinner].setText(""
							+ spinnerValues[currSpinner]);
				}
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				bSpinnerScrolling = true;
			}

			// The final position is written when the fling ends; the null check covers
			// handleTopBtn having cleared spinnerValues.
			public void onScrollingFinished(WheelView wheel) {
				bSpinnerScrolling = false;
				if (null != spinnerValues) {
					spinnerValues[currSpinner] = wheel.getCurrentItem()
							+ values[currSpinner * 2];
					inputs[currSpinner]
							.setText("" + spinnerValues[currSpinner]);
				}
			}
		});
		wheel.setVisibility(View.VISIBLE);

		// Large screens label the wheel with the field name and move its container down next to
		// the chosen row.
		if (mActivity.is_large_screen) {
			bmiWheelCtrl.setNameBmiHeader(mActivity.getString(_tag == 0 ? R.string.my_age :  (_tag == 1 ? R.string.my_weight : R.string.my_height)));
			((NumericWheelAdapter)wheel.getViewAdapter()).setTextSize(24);
			

			 // With a field height of 40 and tag 2, the margin is 40*1.4 + 40*2*1.3 = 56 + 104 =
			 // 160 pixels.
			 int margin = (int) (inputs[currSpinner]
			 .getHeight() * 1.40 + inputs[currSpinner].getHeight() * _tag * 1.3);
			 ((LinearLayout.LayoutParams) linearLayoutWheelContainer.getLayoutParams()).setMargins(0, margin,0,0);
			 linearLayoutWheelContainer.setVisibility(View.VISIBLE);
		}
	}

	private float calculateBMI() {
		// Height is stored in centimetres and converted to metres: 81 kg at 180 cm gives 81 / 3.24
		// = 25.0.
		float h = ((float) data[2]) / 100;
		return data[1] / (h * h);
	}

	private void bindDataResults() {
		// Ages outside 19 to 64 keep age_min and age_max at 0 and use the default range of 22.0 to
		// 26.9.
		int age_min = 0, age_max = 0;
		int age = data[0];
		float height = ((float) data[2]) / 100;
		float bmi = bmiIndex;
		float bmi_min = 22.0f;
		float bmi_max = 26.9f;

		String result_title;
		String result;
		int textColor;
		int iconID;

		if ((age >= 19) && (age <= 24)) {
			age_min = 19;
			age_max = 24;
			bmi_min = 18.5f;
			bmi_max = 24.0f;
		} else if ((age > 24) && (age <= 34)) {
			age_min = 25;
			age_max = 34;
			bmi_min = 20.0f;
			bmi_max = 25.0f;
		} else if ((age > 34) && (age <= 44)) {
			age_min = 35;
			age_max = 44;
			bmi_min = 21.0f;
			bmi_max = 26.0f;
		} else if ((age > 44) && (age <= 54)) {
			age_min = 45;
			age_max = 54;
			bmi_min = 22.0f;
			bmi_max = 27.0f;
		} else if ((age > 54) && (age <= 64)) {
			age_min = 55;
			age_max = 64;
			bmi_min = 23.0f;
			bmi_max = 28.0f;
		}
		// The weight range is the normal BMI range scaled by height squared: at 1.8 m and 20.0 to
		// 25.0 this gives 64.8 to 81.0 kg.
		float weight_min = bmi_min * (height * height);
		float weight_max = bmi_max * (height * height);


		String result_bmi = String.format("%.1f " + mActivity.getString(R.string.kg_m2),
				bmi);

		// Below range gives 0 (the text differs above age 64), within range gives 1, above range
		// but under 30 gives 2, and anything else gives 3. Age 30 with a BMI of 25.0 falls in 20.0
		// to 25.0, so the result is 1.
		if (bmi < bmi_min && age <= 64) {
			resultId = 0;
			result_title = mActivity.getString(R.string.content_bmi_title1);
			result = String.format(mActivity.getString(R.string.content_bmi_text1), weight_min,
					weight_max);
			textColor = Color.rgb(215, 84, 16);
			iconID = R.drawable.bmi_2_icon;
		} else if (bmi < bmi_min && age > 64) {
			resultId = 0;
			result_title = mActivity.getString(R.string.content_bmi_title1);
			result = String.format(mActivity.getString(R.string.content_bmi_text2), weight_min,
					weight_max);
			textColor = Color.rgb(215, 84, 16);
			iconID = R.drawable.bmi_2_icon;
		} else if (bmi >= bmi_min && bmi <= bmi_max) {
			resultId = 1;
			result_title = mActivity.getString(R.string.content_bmi_title3);
			result = String.format(mActivity.getString(R.string.content_bmi_text3), weight_min,
					weight_max);
			textColor = Color.rgb(25, 28, 59);
			iconID = R.drawable.bmi_1_icon;
		} else if (bmi > bmi_max && bmi < 30) {
			resultId = 2;
			result_title = mActivity.getString(R.string.content_bmi_title4);
			result = String.format(mActivity.getString(R.string.content_bmi_text4), weight_min,
					weight_max);
			textColor = Color.rgb(215, 84, 16);
			iconID = R.drawable.bmi_2_icon;
		} else {
			resultId = 3;
			result_title = mActivity.getString(R.string.content_bmi_title5);
			result = String.format(mActivity.getString(R.string.content_bmi_text5), weight_min,
					weight_max);
			textColor = Color.rgb(156, 0, 19);
			iconID = R.drawable.bmi_3_icon;
		}

		// Appends the age bracket used, or a separate note for ages above 64.
		if (age <= 64) {
			result = result.concat(" "
					+ String.format(mActivity.getString(R.string.content_bmi_concat1), age_min,
							age_max));
		} else {
			result = result.concat(" " + mActivity.getString(R.string.content_bmi_concat2));
		}

		resultIcon.setImageResource(iconID);

		resultFirstLine.setTextColor(textColor);
		resultFirstLine.setText(result_bmi);

		resultSecondLine.setTextColor(textColor);
		resultSecondLine.setText(result_title);

		resultDescription.setText(result);

	}

	/**
	 * The chart receives this view as its callback; this method maps an id back to a list
	 * position, the inverse of lfVerlaufListener, and highlights that row.
	 */
	public void setSelectedID(int _itemID) {
		int itemMaxID;
		itemMaxID = lvVerlaufs.getAdapter().getCount();
		int position = itemMaxID - _itemID;

		lvVerlaufHighlightedID = _itemID;
		lvVerlaufs.setSelection(position);
		// The rows are refreshed after a 100 ms delay on the UI thread, so the highlight is
		// repainted once the selection has been applied.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				((VerlaufAdapter) lvVerlaufs.getAdapter())
						.notifyDataSetChanged();
			}
		}, 100);
	}

	@Override
	public void handleTopBtn() {// when in Edit mode
		// Commits the edit, then clears spinnerValues so the next edit starts from the saved data.
		data[0] = spinnerValues[0];
		data[1] = spinnerValues[1];
		data[2] = spinnerValues[2];
		spinnerValues = null;
		saveDataToPrefs();
		setupState(STATE_BMI);
	}

	@Override
	public void onGone() {
		// Closes the history cursor when this view leaves the screen.
		if (null != c) {
			c.close();
			c = null;
		}
		super.onGone();
	}

	@Override
	public void handleBackBtn() {
		// handle back button for below view states
			if(mState != STATE_BMI_INPUT && mState != STATE_BMI_RESULT) {  
		        // From the summary, history or info panel, back returns to the screen recorded in
		        // prevState. From input or result it returns to the summary.
		        final int screenID = prevState;
		                    mActivity.handleMenuItemSelection(screenID );
		    }else{
		    	setupState(STATE_BMI);
		    }
	}

	/**
	 * Binds history rows from the query in setupState to list items.
	 */
	class VerlaufAdapter extends CursorAdapter {
		public VerlaufAdapter(Context context, Cursor c) {
			super(context, c);
		}

		/**
		 * Indexed by the stored result_id, which bindDataResults keeps in the range 0 to 3.
		 */
		private final String[] results = {
				mActivity.getString(R.string.content_bmi_result1),
				mActivity.getString(R.string.content_bmi_result2),
				mActivity.getString(R.string.content_bmi_result3),
				mActivity.getString(R.string.content_bmi_result4)};

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = inflater.inflate(
					MedicineActivity.getLayoutId("verlauf_result_item"), null);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
			TextView tvBMI = (TextView) view.findViewById(R.id.tvBMI);
			TextView tvResultType = (TextView) view.findViewById(R.id.tvResultType);
			TextView tvAge = (TextView) view.findViewById(R.id.tvAge);
			TextView tvWeight = (TextView) view.findViewById(R.id.tvWeight);
			TextView tvHeight = (TextView) view.findViewById(R.id.tvHeight);

			// Columns are read by position, matching the select list: id, bmi, age, weight,
			// height, result_id, date.
			String id = c.getString(0);
			float bmi = c.getFloat(1);
			String formatBmi = String.format("%.1f "
					+ mActivity.getString(R.string.kg_m2), bmi);
			String age = c.getString(2);
			String weight = c.getString(3);
			String height = c.getString(4);
			int result_id = c.getInt(5);
			String date = c.getString(6);

			// The date cell is prefixed with the row id.
			tvDate.setText(id + " " + date);
			tvBMI.setText(formatBmi);
			tvResultType.setText(results[result_id]);
			tvAge.setText(age);
			tvWeight.setText(weight);
			tvHeight.setText(height);
			
		// The id string is parsed to compare it with the highlighted id, which either a list tap
		// or the chart callback sets.
		view.setBackgroundColor(lvVerlaufHighlightedID == Integer.parseInt(id) ? Color.BLUE : Color.WHITE); 
					
		}
	}
}
