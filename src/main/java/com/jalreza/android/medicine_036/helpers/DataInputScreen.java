/*
 * Builds a data entry screen inside the activity's content area from a shared state map. The map's
 * type code picks the layout and which widgets are used, and its items array supplies the initial
 * values; edited values are written back into that same array. For TYPE_MEINE_DATEN and
 * TYPE_ALARM_INPUT, the third field is not typed but picked on wheels, which are shown while that
 * field has focus and hidden when it loses it. Wheel listeners copy the picked value into the
 * field. When the screen goes away, onGone hides the keyboard and copies the text back into
 * fields. Back navigation hands the same map to the activity under the screen id stored in
 * "GLOBAL_KEY_VIEW_ID".
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.InputFieldDescriptor;

import java.util.Date;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DataInputScreen extends MiddleViewTemplate {

	/**
	 * True while the list wheel is being dragged, so its change listener skips per-step updates
	 * and the final item is written once, when scrolling ends.
	 */
	private boolean bSpinnerScrolling;

	public static final String KEY_TYPE = "DATA_INPUT_KEY_TYPE";
	public static final String KEY_ITEMS = "DATA_INPUT_KEY_ITEMS";
	/**
	 * Holds the String[] entries offered by the list wheel for TYPE_MEINE_DATEN.
	 */
	public static final String KEY_SPINNER_DATA = "DATA_INPUT_KEY_SPINNER_ALUES";
	public static final String KEY_TITLE = "DATA_INPUT_KEY_TITLE";
	/**
	 * Set to true when alarm input is left through handleBackBtn without goBackListener having set
	 * bSaveData first.
	 */
	public static final String KEY_RETURN_VIA_BACK = "KEY_RETURN_VIA_BACK";

	/**
	 * Type codes read from KEY_TYPE; each one selects a layout, a set of widgets and which fields
	 * saveData copies back.
	 */
	public static final int TYPE_SINGLE_STRING = 0;
	public static final int TYPE_MEINE_DATEN = 1;
	public static final int TYPE_KONTAKTPERSON = 2;
	public static final int TYPE_ALARM_INPUT = 3;

	private int type;
	/**
	 * Taken from the state map and edited in place, so the caller sees the changes through the
	 * same map.
	 */
	InputFieldDescriptor fields[];

	private TableLayout table;
	private TableRow rows[];
	private EditText inputs[];
	private TextView prompts[];
	private TextView tvLabel;
	private WheelView wheels[];

	private int numFields;
	private LayoutInflater inflater;

	public DataInputScreen(MedicineActivity miditrineActivity,
			HashMap<String, Object> bundle) {
		super(miditrineActivity, -1, true, R.string.topPanelLabelMenuBack, -1);

		savedState = bundle;
		// The map must hold an Integer under KEY_TYPE, or unboxing fails.
		type = (Integer) savedState.get(KEY_TYPE);

		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The content area is cleared so the inflated layout becomes its only child at index 0.
		mActivity.getLinearLayoutContent().removeAllViews();

		// setupView finds every widget by id, so each id it looks up must exist in the layout
		// inflated here.
		if (type == TYPE_ALARM_INPUT) {
			mActivity.getLinearLayoutContent().addView(
					inflater.inflate(MedicineActivity
							.getLayoutId("alarm_input"), null), 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			mActivity.getLinearLayoutContent().addView(
					inflater.inflate(MedicineActivity
							.getLayoutId("data_type"), null), 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}

		// Must run after inflation, because it looks views up with findViewById.
		setupView();

		// Only alarm input starts with bSaveData false, which is what lets handleBackBtn tell a
		// plain back from the go back button.
		bSaveData = (type == DataInputScreen.TYPE_ALARM_INPUT) ? false : true;

	}

	@Override
	public int getSmartAdPageID() {
		return getCurrentSmartAdPageID();
	}

	private void setupView() {

		table = (TableLayout) mActivity.findViewById(R.id.tableDataInput);
		// Table and wheels start hidden; the switch below shows only what the current type needs.
		table.setVisibility(View.GONE);

		wheels = new WheelView[2];
		wheels[0] = (WheelView) mActivity.findViewById(R.id.wheel1);
		wheels[1] = (WheelView) mActivity.findViewById(R.id.wheel2);
		wheels[0].setVisibility(View.GONE);
		wheels[1].setVisibility(View.GONE);

		mActivity.findViewById(R.id.buttonGoBack).setOnClickListener(
				goBackListener);

		type = (Integer) savedState.get(KEY_TYPE);
		fields = (InputFieldDescriptor[]) savedState.get(KEY_ITEMS);
		// The table types index fields 0 to 2, so the items array must hold at least three
		// entries.
		numFields = fields.length;

		tvLabel = (TextView) mActivity.findViewById(R.id.tvDataInputCaption);
		if (tvLabel != null) {
			tvLabel.setText((String) savedState.get(KEY_TITLE));
		}

		switch (type) {

		case TYPE_SINGLE_STRING:

			// A single-line field whose text is not preloaded from fields; saveData later copies
			// it into fields[0].
			inputs = new EditText[1];

			inputs[0] = (EditText) mActivity
					.findViewById(R.id.inputDataSingleLine);
			inputs[0].setVisibility(View.VISIBLE);

			break;

		case TYPE_MEINE_DATEN:
		case TYPE_KONTAKTPERSON:

			table.setVisibility(View.VISIBLE);

			rows = new TableRow[3];
			rows[0] = (TableRow) mActivity.findViewById(R.id.row0);
			rows[1] = (TableRow) mActivity.findViewById(R.id.row1);
			rows[2] = (TableRow) mActivity.findViewById(R.id.row2);

			// Sized by numFields but filled for three rows, so numFields must be at least 3 here.
			prompts = new TextView[numFields];
			inputs = new EditText[3];

			for (int i = 0; i < 3; i++) {
				prompts[i] = (TextView) rows[i].findViewById(R.id.caption);

				// A null or empty prompt hides the caption, leaving only the input in that row.
				if (fields[i].prompt == null || fields[i].prompt.length() == 0) {
					prompts[i].setVisibility(View.GONE);
				} else {
					prompts[i].setText(fields[i].prompt);
				}

				inputs[i] = (EditText) rows[i].findViewById(R.id.inputText);
				inputs[i].setText(fields[i].value);
			}

			break;

		case TYPE_ALARM_INPUT:
			table.setVisibility(View.VISIBLE);

			rows = new TableRow[3];
			rows[0] = (TableRow) mActivity.findViewById(R.id.row0);
			rows[1] = (TableRow) mActivity.findViewById(R.id.row1);
			rows[2] = (TableRow) mActivity.findViewById(R.id.row2);

			inputs = new EditText[3];

			inputs[0] = (EditText) rows[0].findViewById(R.id.inputText);
			inputs[0].setText(fields[0].value);

			// Row 1 holds day buttons instead of text, so this slot stays null; hideSoftKeyboard
			// skips nulls, and saveData never reads it for alarm input.
			inputs[1] = null;
			inputs[2] = (EditText) rows[2].findViewById(R.id.inputText);

			inputs[2].setOnFocusChangeListener(spinnerFieldFocusListener);
			// TYPE_NULL keeps the soft keyboard from opening, so the time changes only through the
			// wheels.
			inputs[2].setInputType(InputType.TYPE_NULL);

			LinearLayout llButtons = (LinearLayout) rows[1]
					.findViewById(R.id.linearLayout2);

			// btnNum counts Button children only, so other views in the row do not shift the
			// index; fields[1].days needs one entry per button.
			int btnNum = 0;
			View v;
			for (int i = 0; i < llButtons.getChildCount(); i++) {
				v = llButtons.getChildAt(i);
				if (v instanceof Button) {
					Button btn = (Button) v;
					btn.setOnClickListener(dayBtnClickListener);
					// A days entry above zero means that day is selected.
					btn.setBackgroundResource((fields[1].days[btnNum] > 0) ? R.drawable.pillen_day_highlighted : R.drawable.pillen_day_normal);
					hlButton(btn, (fields[1].days[btnNum] > 0));
					btnNum++;
				}
			}
			// A stored value shorter than two characters counts as unset, and the current time in
			// "HH:mm" form is used instead.
			if (fields[2].value != null && fields[2].value.length() >= 2) {
				inputs[2].setText(fields[2].value);
			} else {
				inputs[2].setText(DateFormat.format("HH:mm", new Date()));
			}

			// A tap anywhere in the row moves focus to the time field, and the focus listener then
			// shows the wheels.
			rows[2].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					inputs[2].requestFocus();
				}
			});

			break;
		}

		// For TYPE_MEINE_DATEN the third value is picked from the list wheel, not typed.
		if (type == TYPE_MEINE_DATEN) {

			inputs[2].setOnFocusChangeListener(spinnerFieldFocusListener);
			inputs[2].setInputType(InputType.TYPE_NULL);

		} else if (type == TYPE_KONTAKTPERSON) {

			inputs[2].setInputType(InputType.TYPE_CLASS_PHONE);

		}

		// inputs is still null only when the type matched no case; an empty array keeps
		// hideSoftKeyboard's loop from failing.
		if (inputs == null) {
			inputs = new EditText[0];
		}
	}

	/**
	 * Buttons listeners
	 */

	private View.OnFocusChangeListener spinnerFieldFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus alone drives the wheels: gaining focus shows them, losing it hides them.
			if (hasFocus) {

				hideSoftKeyboard();
				showSpinners();
			} else {
				hideSpinners();
			}
		}
	};

	private View.OnClickListener goBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Marks an explicit save, so handleBackBtn does not set KEY_RETURN_VIA_BACK.
			bSaveData = true;
			handleBackBtn();

		}
	};

	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Skipped while dragging; onScrollingFinished writes the final value. With the wheels
			// at 7 and 5 the text becomes "07:05".
			if (!timeScrolled) {
				String time = String.format("%02d:%02d",
						wheels[0].getCurrentItem(), wheels[1].getCurrentItem());
				inputs[2].setText(time);
				fields[2].value = time;
			}

		}
	};

	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			timeScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

			String time = String.format("%02d:%02d",
					wheels[0].getCurrentItem(), wheels[1].getCurrentItem());
			inputs[2].setText(time);
			fields[2].value = time;

			timeScrolled = false;
		}
	};

	/**
	 * One flag shared by both time wheels.
	 */
	private boolean timeScrolled = false;

	private void showSpinners() {

		if (type == TYPE_MEINE_DATEN) { // meine Daten/Spinner + Spinner
			final String items[] = (String[]) savedState.get(KEY_SPINNER_DATA);

			wheels[0].setVisibleItems(3);
			wheels[0]
					.setViewAdapter(new ArrayWheelAdapter<String>(mActivity,
							items));
			wheels[0].addChangingListener(new OnWheelChangedListener() {

				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!bSpinnerScrolling) {
						inputs[2].setText(items[newValue]);
					}
				}
			});

			wheels[0].addScrollingListener(new OnWheelScrollListener() {

				@Override
				public void onScrollingStarted(WheelView wheel) {
					bSpinnerScrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					bSpinnerScrolling = false;
					inputs[2].setText(items[wheel.getCurrentItem()]);
				}
			});

			// Preselects the entry equal to the stored value; if none matches, the wheel keeps its
			// current item.
			String prevValue = fields[2].value;
			if (prevValue != null) {
				for (int i = 0; i < items.length; i++) {
					if (prevValue.equals(items[i])) {
						wheels[0].setCurrentItem(i);
						break;
					}
				}
			}

			wheels[0].setVisibility(View.VISIBLE);

		} else if (type == TYPE_ALARM_INPUT) { // Data_Input/Alarm dialogue, 2
												// wheels

			String time = inputs[2].getText().toString();
			// The field text must be two integers joined by ":"; setupView has set it to the
			// stored value or the current time, so "08:30" yields hour 8 and minute 30.
			String hhmm[] = time.split(":");

			wheels[0].setVisibleItems(5);
			// Hours run 0 to 23 and minutes 0 to 59; cyclic wheels wrap, so scrolling past 23
			// returns to 00.
			wheels[0].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 23,
					"%02d"));
			wheels[0].setCyclic(true);
			wheels[1].setVisibleItems(5);
			wheels[1].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 59,
					"%02d"));
			wheels[1].setCyclic(true);
			wheels[0].addChangingListener(wheelListener);
			wheels[0].addScrollingListener(scrollListener);
			wheels[1].addChangingListener(wheelListener);
			wheels[1].addScrollingListener(scrollListener);
			wheels[0].setVisibility(View.VISIBLE);
			wheels[1].setVisibility(View.VISIBLE);
			wheels[0].setCurrentItem(Integer.parseInt(hhmm[0]));
			wheels[1].setCurrentItem(Integer.parseInt(hhmm[1]));

		}
	}

	private void hideSpinners() {
		// Guards views that the layout may not provide.
		if (wheels[0] != null) {
			wheels[0].setVisibility(View.GONE);
		}
		if (wheels[1] != null) {
			wheels[1].setVisibility(View.GONE);
		}
	}

	private View.OnClickListener dayBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tagString = v.getTag();
			// Each day button's tag must parse as its index into days; a click toggles that entry
			// between 0 and 1.
			int tag = Integer.parseInt(tagString.toString());
			fields[1].days[tag] = (fields[1].days[tag] > 0) ? 0 : 1;

			v.setBackgroundResource((fields[1].days[tag] > 0) ? R.drawable.pillen_day_highlighted : R.drawable.pillen_day_normal);
			hlButton((Button)v, (fields[1].days[tag] > 0));
		}
	};

	private void hlButton(Button btn, boolean white) {

		// Selected days are drawn black and bold, others grey and normal.
		btn.setTextColor(((white) ? Color.BLACK : 0xffB6B6B6));
		btn.setTypeface(null, (white) ? Typeface.BOLD : Typeface.NORMAL);
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Walks every input, including a null slot, since any of them may hold the focus that
		// raised the keyboard.
		for (int i = inputs.length - 1; i >= 0; i--) {
			if (inputs[i] != null) {
				imm.hideSoftInputFromWindow(inputs[i].getWindowToken(), 0);
			}
		}
	}

	// save result in dataholder object
	private void saveData() {
		// For alarm input the days are already updated in place by the click listener, so only the
		// name and time are copied here.
		switch (type) {
		case TYPE_SINGLE_STRING:
			fields[0].value = inputs[0].getText().toString();
			break;
		case TYPE_MEINE_DATEN:
		case TYPE_KONTAKTPERSON:
			fields[0].value = inputs[0].getText().toString();
			fields[1].value = inputs[1].getText().toString();
			fields[2].value = inputs[2].getText().toString();
			break;
		case TYPE_ALARM_INPUT:
			fields[0].value = inputs[0].getText().toString();
			fields[2].value = inputs[2].getText().toString();

			break;
		}
	}

	@Override
	public void onGone() {
		super.onGone();
		hideSoftKeyboard();
		// Runs on every hide, whatever bSaveData says, so fields always carry the latest text.
		saveData();
	}

	@Override
	public void handleBackBtn() {

		// returning via back button
		// restore state of container view
		if (type == TYPE_ALARM_INPUT && !bSaveData) {
			savedState.put(KEY_RETURN_VIA_BACK, true);
		}

		// The map must hold an Integer under "GLOBAL_KEY_VIEW_ID"; that screen is shown again with
		// the map, now carrying the edited fields.
		int screenID = (Integer) savedState.get("GLOBAL_KEY_VIEW_ID");
		mActivity.handleMenuItemSelection(screenID, savedState);

	}

	boolean bSaveData;

}
