/*
 * Runs a three-tab screen whose first tab is a step-by-step policy application wizard and whose
 * second tab shows a terms page that can be shared as a PDF. Every wizard step clears content[0]
 * and rebuilds it through setupVertag, which is driven by currVertagState. Answers are kept in the
 * shared Settings dict under string keys and saved as the user moves forward. Field edits swap the
 * step for a generic edit screen backed by a RichTableDescriptor. handleBackBtn then rebuilds the
 * step with bFromEditScreen set, so the descriptor's values can be merged in. The agreement step
 * computes the yearly amounts and posts the form through ConnectionManager.requestMail; a non-null
 * result leads to an HTML confirmation.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.ConnectionManager;
import com.jalreza.android.medicine_036.GesundApp;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.RichTableDescriptor;
import com.jalreza.android.medicine_036.data.helpers.RichTableRow;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.data.validators.BirthYearValidator;
import com.jalreza.android.medicine_036.data.validators.DigitsValidator;
import com.jalreza.android.medicine_036.data.validators.EmailValidator;
import com.jalreza.android.medicine_036.data.validators.InputValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lives as the activity's middle view, so tab state, wizard step and edit mode are all instance
 * fields that survive only while this object exists; saveState keeps just the current tab.
 */
public class AuslandsKranken extends MiddleViewTemplate
{
	/**
	 * Tab indices double as positions in tabs, content and trackNames, so they must stay 0, 1 and
	 * 2.
	 */
	private static final int TYPE_VERTAG = 0;
	private static final int TYPE_BEDINGUNGEN = 1;
	private static final int TYPE_INFORMATIONEN = 2;

	/**
	 * Starts at -1 so that the first setType call has no previous tab to deactivate.
	 */
	private int currTabID;
	// Vertag Children's state (has it's own many internal states)
	private int currVertagState;
	/**
	 * Step values run in wizard order; handleBackBtn and the confirmation/agreement back path
	 * compute the previous step as currVertagState - 1, so reordering these breaks back
	 * navigation.
	 */
	private static final int VERTAG_STATE_INFO = 0;
	private static final int VERTAG_STATE_VETRAGSDAUER = 1;
	private static final int VERTAG_STATE_TARIFWAHL = 2;
	private static final int VERTAG_STATE_PERSON_DATEN = 3;
	private static final int VERTAG_STATE_KONTAKTDATEN = 4;
	private static final int VERTAG_STATE_OTHER_PERSONS = 5;
	private static final int VERTAG_STATE_VERIFY_DATA = 6;
	private static final int VERTAG_STATE_AGRREMENT = 7;
	private static final int VERTAG_STATE_CONFIRMATION = 8;

	/**
	 * True while an edit screen from showEditScreen replaces the step, which tells handleBackBtn
	 * to rebuild the step instead of going one step back.
	 */
	private boolean bVertagInEdit;

	/**
	 * tabs[2] stays null on large screens because setupView only looks that button up on small
	 * ones.
	 */
	private View[] tabs;
	private ViewGroup[] content;
	static public final String PDF_FILE_BEDINGUNGEN = "AR_App_BEDINGUNGEN_2013.pdf";
	/**
	 * Records whether the co-insured persons step was opened from the verify step (true) or from
	 * the contact step (false), so back returns to the right place.
	 */
	boolean bInVerifyData;

	LayoutInflater inflater;

	/**
	 * Holds the edit screen's rows between showEditScreen and the rebuild of the step, which reads
	 * the typed values and then sets it to null.
	 */
	RichTableDescriptor descriptor;
	/**
	 * Which table of the current step was tapped (0, 1 or 2); it picks the offset at which the
	 * edited values are written back into sectionValues.
	 */
	int editedSection;
	/**
	 * Snapshot of all section values taken when editing starts, so fields outside the edited
	 * section keep their values when the step is rebuilt.
	 */
	String[] editStrings;

	private CheckBox checkBoxEmail;
	private CheckBox checkBoxAgree;
	private Button btnEmailSend;

	/**
	 * Tracking page names for the three tabs, indexed by tab id; the first is never sent by
	 * setType because the wizard tracks its own steps.
	 */
	private final String[] trackNames = {"/SDKService/Auslands/Auslandskrankenversicherung",
			"/SDKService/Auslands/Bedingungen",
			"/SDKService/Auslands/Informationen"};
	/**
	 * One tracking name per wizard step, indexed by step value; entries 2 and 3 are filled in when
	 * the policy term and type are chosen, and empty entries are skipped by setupVertag's length
	 * check.
	 */
	private String[] vertagTrackNames = {"/SDKService/Auslands/Auslandskrankenversicherung"
			, "/SDKService/Auslands/Vertragsdauer", "", "",
			"/SDKService/Auslands/KontaktBank", "", "", "", ""};

	
	/**
	 * The layout must be inflated and added to the activity before setupView, because setupView
	 * finds the tab buttons and content groups by id in that layout.
	 */
	public AuslandsKranken(final MedicineActivity theAct, HashMap<String, Object> params) {
		super(theAct, MedicineActivity.is_large_screen ? R.string.topPanelLabelSDKAuslandskrankenversicherung : R.string.topPanelLabelSDKAuslandskrankenversicherungBreaked, true, R.string.topPanelLabelMenuBack, -1);

		trackingName = "/SDKService/Auslands";
		EasyTracker.getTracker().trackPageView(trackingName);

		currTabID = -1;
		currVertagState = VERTAG_STATE_INFO;
		inflater = (LayoutInflater) theAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		theAct.getLinearLayoutContent().removeAllViews();
		theAct.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_auslands"), null), 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		setupView();

		theAct.updateNaviItemsHihglighting(11);
		// Without a saved tab the wizard tab opens; a restore only brings back the tab, and the
		// wizard restarts at VERTAG_STATE_INFO because currVertagState was just reset.
		if (params == null || !params.containsKey("AUSLAND_CURR_TYPE")) {
			setType(TYPE_VERTAG);
		}
		else {
			restoreFromSavedState(params);
		}
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_NONE;
	}

	@Override
	public String getKeyword() {
		return "auslandskv";
	}

	/**
	 * On large screens only two tabs are wired up, so setType must never be given
	 * TYPE_INFORMATIONEN there; the tab buttons' tags are read by btnStateListener as the tab id.
	 */
	private void setupView() {
		tabs = new View[3];
		tabs[0] = mActivity.findViewById(R.id.btnTab0);
		tabs[1] = mActivity.findViewById(R.id.btnTab1);
		if (!MedicineActivity.is_large_screen) {
			tabs[2] = mActivity.findViewById(R.id.btnTab2);
			mActivity.findViewById(R.id.btnTab2).setOnClickListener(btnStateListener);
		}

		content = new ViewGroup[3];
		content[0] = (ViewGroup) mActivity.findViewById(R.id.llContent0);
		content[1] = (ViewGroup) mActivity.findViewById(R.id.llContent1);
		content[2] = (ViewGroup) mActivity.findViewById(R.id.llContent2);

		mActivity.findViewById(R.id.btnTab0).setOnClickListener(btnStateListener);
		mActivity.findViewById(R.id.btnTab1).setOnClickListener(btnStateListener);
	}

	/**
	 * Plain step change that ignores any pending edit screen values.
	 */
	private void setupVertag(int vertagState) {
		setupVertag(vertagState, false);
	}

	/**
	 * Each step is built from scratch in content[0]; bVertagInEdit is cleared here because any
	 * edit screen has just been replaced.
	 */
	private void setupVertag(int vertagState, boolean bFromEditScreen) {
		bVertagInEdit = false;

		currVertagState = vertagState;

		content[0].removeAllViews();

		mActivity.showBottomPanel();

		switch (vertagState) {
			case VERTAG_STATE_INFO:
				setupVertagOne();
				break;
			case VERTAG_STATE_VETRAGSDAUER:
				setupVertagDauer();
				break;
			case VERTAG_STATE_TARIFWAHL:
				setupVertagTarifwall();
				break;
			case VERTAG_STATE_PERSON_DATEN:
				setupVertagPersonlicheDaten(bFromEditScreen);
				break;
			case VERTAG_STATE_KONTAKTDATEN:
				setupKondaktDaten(bFromEditScreen);
				break;
			case VERTAG_STATE_OTHER_PERSONS:
				setupOtherPersons(bFromEditScreen);
				break;
			case VERTAG_STATE_VERIFY_DATA:
				setupVerifyData(bFromEditScreen);
				break;
			case VERTAG_STATE_AGRREMENT:
				setupEmailer(bFromEditScreen);
				break;
			case VERTAG_STATE_CONFIRMATION:
				setupVertagConfirmation();
				break;
			default:
				break;
		}
		// Scroll reset applies only if content[0] is itself a ScrollView, so a new step does not
		// open at the previous step's scroll offset.
		ensureScrollIsReset(content[0]);

		// An empty name has length 0 and is skipped, so steps whose name was never set send
		// nothing.
		if (vertagTrackNames[vertagState].length() > 1)
			EasyTracker.getTracker().trackPageView(vertagTrackNames[vertagState]);
	}

	private void setupVertagOne() {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_one"), null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		content[0].findViewById(R.id.btnWeiter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setupVertag(VERTAG_STATE_VETRAGSDAUER);
			}
		});
	}

	/**
	 * The two buttons carry tags 0 and 1, which become the stored policeTerm; 0 later selects the
	 * second-year amount in calculate and the matching label on the agreement and confirmation
	 * screens.
	 */
	private void setupVertagDauer() {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_two"), null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		View v1 = content[0].findViewById(R.id.btnPageTwoDauerpolice);
		View v2 = content[0].findViewById(R.id.btnPageTwoKalenderjahrespolice);
		v1.setTag(0);
		v2.setTag(1);

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Integer tag = (Integer) arg0.getTag();
				Settings settings = Settings.getInstance(mActivity);
				// The tag is boxed as an Integer, and later readers either cast it back to Integer
				// or parse its toString.
				settings.dict.put("policeTerm", tag);// 0,1
				settings.save();

				if (tag == 0) {
					vertagTrackNames[2] = "/SDKService/Auslands/Dauerpolice";
				} else {
					vertagTrackNames[2] = "/SDKService/Auslands/Kalenderjahrespolice";
				}
				setupVertag(VERTAG_STATE_TARIFWAHL);
			}
		};
		v1.setOnClickListener(clickListener);
		v2.setOnClickListener(clickListener);
	}

	/**
	 * Tags 0, 1 and 2 become policeType; 0 skips the co-insured persons step, 1 allows one extra
	 * person and 2 requires at least two.
	 */
	private void setupVertagTarifwall() {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_three"), null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		View v1 = content[0].findViewById(R.id.btnPageThreeSingle);
		View v2 = content[0].findViewById(R.id.btnPageThreeSinglePartner);
		View v3 = content[0].findViewById(R.id.btnPageThreeFamilien);
		v1.setTag(0);
		v2.setTag(1);
		v3.setTag(2);

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Integer tag = (Integer) arg0.getTag();
				Settings settings = Settings.getInstance(mActivity);
				settings.dict.put("policeType", tag);// 0,1,2
				settings.save();

				if (tag == 0) {
					vertagTrackNames[3] = "/SDKService/Auslands/SinglePolice";
				} else if (tag == 1) {
					vertagTrackNames[3] = "/SDKService/Auslands/SinglePoliceMitPartner";
				} else {
					vertagTrackNames[3] = "/SDKService/Auslands/FamilienPolice";
				}
				setupVertag(VERTAG_STATE_PERSON_DATEN);
			}
		};
		v1.setOnClickListener(clickListener);
		v2.setOnClickListener(clickListener);
		v3.setOnClickListener(clickListener);

	}

	/**
	 * Shows the personal data as two tappable tables, names and birth year in section 0 and
	 * address in section 1, and enables Weiter only when all seven values are non-empty.
	 */
	private void setupVertagPersonlicheDaten(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_four"), null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		Settings settings = Settings.getInstance(mActivity);

		RadioButton btnHerr = (RadioButton) content[0].findViewById(R.id.radio0);
		RadioButton btnFrau = (RadioButton) content[0].findViewById(R.id.radio1);
		btnHerr.setTag(0);
		btnFrau.setTag(1);

		// With no stored choice the first radio button is checked and 0 is put into the dict; it
		// is only saved when Weiter is pressed.
		Integer sex = (Integer) settings.getObject("sex"); // 0, 1
		if (sex != null) {
			btnHerr.setChecked(sex == 0);
			btnFrau.setChecked(!btnHerr.isChecked());
		} else {
			btnHerr.setChecked(true);
			settings.dict.put("sex", 0); // 0, 1
		}

		RadioGroup radioGroup = (RadioGroup) content[0].findViewById(R.id.radioGroup1);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0) {
					settings.dict.put("sex", 0);
				}
				else {
					settings.dict.put("sex", 1);
				}
			}
		});

		String[] sectionKeys = {"nachname", "vorname", "geb", "strabe", "hausnummer", "plz", "ort"};
		final String[] labels = {mActivity.getString(R.string.name), mActivity.getString(R.string.vorname), mActivity.getString(R.string.geburtsjahr), mActivity.getString(R.string.strasse), mActivity.getString(R.string.hausnummer), mActivity.getString(R.string.plz), mActivity.getString(R.string.ort)};
		final String[] sectionValues = new String[7];
		// On return from an edit screen closed via Weiter with all rows valid, the snapshot is
		// restored and the edited section overwrites its slice; otherwise values come from
		// settings, with null turned into an empty string.
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			for (int i = 0; i < 7; i++) {
				sectionValues[i] = editStrings[i];
			}
			// Section 0 gives start 0 and count 3 (indices 0 to 2); section 1 gives start 3 and
			// count 4 (indices 3 to 6), matching the rows built in startEditListener.
			int start = editedSection * 3;
			int count = editedSection + 3;
			for (int i = 0; i < count; i++) {
				sectionValues[i + start] = descriptor.rows.elementAt(i).edtField.getText().toString();
			}
		} else {
			for (int i = 0; i < 7; i++) {
				sectionValues[i] = (String) settings.getObject(sectionKeys[i]);
				if (sectionValues[i] == null)
					sectionValues[i] = "";
			}
		}
		// Cleared so that a later rebuild without a fresh edit screen cannot merge stale rows.
		descriptor = null;

		View table1 = content[0].findViewById(R.id.include1);
		View table2 = content[0].findViewById(R.id.include2);

		// Copies the current values into editStrings before building the edit rows; each row array
		// is validator, label, input type, mandatory flag, min and max length, initial value, and
		// must keep that order because showEditScreen casts by position.
		OnClickListener startEditListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				editStrings = new String[7];
				for (int i = 0; i < 7; i++) {
					editStrings[i] = sectionValues[i];
				}

				Integer tag = (Integer) v.getTag();// 0 or 1
				editedSection = tag;

				if (tag == 0) {
					Object[][] params = new Object[][]
							{
									{null, labels[0], 0, true, 1, 36, editStrings[0]},
									{null, labels[1], 0, true, 1, 30, editStrings[1]},
									{new BirthYearValidator(16), labels[2], 1, true, 4, 4, editStrings[2]}
							};
					showEditScreen(params);
				} else {
					Object[][] params = new Object[][]
							{
									{null, labels[3], 0, true, 1, 36, editStrings[3]},
									{new DigitsValidator(1, 5), labels[4], 1, true, 1, 5, editStrings[4]},
									{new DigitsValidator(5, 5), labels[5], 1, true, 5, 5, editStrings[5]},
									{null, labels[6], 0, true, 1, 30, editStrings[6]}
							};
					showEditScreen(params);
				}
			}
		};

		// bEmpty stays true only while every value of the table is empty; then the hint view stays
		// visible.
		boolean bEmpty;
		{
			TableLayout tl = (TableLayout) table1.findViewById(R.id.tableTemplate);
			bEmpty = true;
			for (int i = 0; i < 3; i++) {
				View row = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				((TextView) row.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
				((TextView) row.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
				if (sectionValues[i].length() > 0)
					bEmpty = false;
				tl.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			if (!bEmpty) {
				table1.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
			}

			// The click target is the table's parent, tagged with the section number that
			// startEditListener turns into editedSection.
			View parent = (View) tl.getParent();
			parent.setTag(0);
			parent.setOnClickListener(startEditListener);
		}

		{
			TableLayout tl = (TableLayout) table2.findViewById(R.id.tableTemplate);
			bEmpty = true;
			for (int i = 3; i < 7; i++) {
				View row = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				((TextView) row.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
				((TextView) row.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
				if (sectionValues[i].length() > 0)
					bEmpty = false;
				tl.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			if (!bEmpty) {
				table2.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
			}

			View parent = (View) tl.getParent();
			parent.setTag(1);
			parent.setOnClickListener(startEditListener);
		}

		// Reused with the opposite sense: it ends true only if no value is empty, and it is then
		// used to enable Weiter.
		bEmpty = true;
		for (int i = 0; i < 7; i++) {
			if (sectionValues[i].length() == 0) {
				bEmpty = false;
				break;
			}
		}

		Button btnWeiter = (Button) content[0].findViewById(R.id.btnWeiter);
		btnWeiter.setEnabled(bEmpty);

		// Saves all seven values before checking the age rule, so the data is kept even when the
		// alert stops the flow.
		btnWeiter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < 7; i++) {
					settings.dict.put(sectionKeys[i], sectionValues[i]);
				}
				settings.save();

				// For policy type 2, a main person whose age (current year minus birth year)
				// exceeds 60 gets an alert and stays on this step; for example age 61 is refused,
				// 60 passes.
				if ((Integer)settings.getObject("policeType") == 2) {
					Calendar calendar = Calendar.getInstance();
					int year = Integer.parseInt(settings.getObject("geb").toString());
					if (calendar.get(Calendar.YEAR) - year > 60) {// Familien police is refused for users older than 60
						new AlertDialog.Builder(mActivity)
								.setTitle(R.string.sendebestatigung)
								.setMessage(R.string.auslands_kranken_message1)
								.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
						return;
					}
				}

				setupVertag(VERTAG_STATE_KONTAKTDATEN);
			}
		});
	}

	/**
	 * Section 0 holds email and phone, section 1 the four bank fields; Weiter is enabled only if
	 * the bank fields are all non-empty, since email and phone are edited as optional.
	 */
	private void setupKondaktDaten(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_five"), null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		final Settings settings = Settings.getInstance(mActivity);

		String[] sectionKeys = {"email", "telefon", "kontoinhaber", "bank", "kontonummer", "blz"};
		final String[] labels = {mActivity.getString(R.string.email), mActivity.getString(R.string.telefon), mActivity.getString(R.string.kontoinhaber), mActivity.getString(R.string.bank), mActivity.getString(R.string.kontonummer), mActivity.getString(R.string.blz)};
		final String[] sectionValues = new String[6];
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			for (int i = 0; i < 6; i++) {
				sectionValues[i] = editStrings[i];
			}
			// Section 0 gives start 0 and count 2 (indices 0 to 1); section 1 gives start 2 and
			// count 4 (indices 2 to 5).
			int start = editedSection * 2;
			int count = (editedSection == 0) ? 2 : 4;
			for (int i = 0; i < count; i++) {
				sectionValues[i + start] = descriptor.rows.elementAt(i).edtField.getText().toString();
			}
		} else {
			for (int i = 0; i < 6; i++) {
				sectionValues[i] = (String) settings.getObject(sectionKeys[i]);
				if (sectionValues[i] == null)
					sectionValues[i] = "";
			}
		}
		descriptor = null;

		View table1 = content[0].findViewById(R.id.include1);
		View table2 = content[0].findViewById(R.id.include2);

		OnClickListener startEditListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				editStrings = new String[6];
				for (int i = 0; i < 6; i++) {
					editStrings[i] = sectionValues[i];
				}

				Integer tag = (Integer) v.getTag();// 0 or 1
				editedSection = tag;

				if (tag == 0) {
					Object[][] params = new Object[][]
							{
									{new EmailValidator(), labels[0], 0, false, -1, -1, editStrings[0]},
									{null, labels[1], 0, false, 0, 16, editStrings[1]}
							};
					showEditScreen(params);
				} else {
					Object[][] params = new Object[][]
							{
									{null, labels[2], 0, true, 1, 67, editStrings[2]},
									{null, labels[3], 0, true, 1, 40, editStrings[3]},
									{new DigitsValidator(1, 10), labels[4], 1, true, 1, 10, editStrings[4]},
									{new DigitsValidator(8, 8), labels[5], 1, true, 8, 8, editStrings[5]}
							};
					showEditScreen(params);
				}
			}
		};

		// As in the personal data step, bEmpty true means every value of the table is empty and
		// the hint stays visible.
		boolean bEmpty;
		{
			TableLayout tl = (TableLayout) table1.findViewById(R.id.tableTemplate);
			bEmpty = true;
			for (int i = 0; i < 2; i++) {
				View row = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				((TextView) row.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
				((TextView) row.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
				if (sectionValues[i].length() > 0)
					bEmpty = false;
				tl.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			if (!bEmpty) {
				table1.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
			}

			View parent = (View) tl.getParent();
			parent.setTag(0);
			parent.setOnClickListener(startEditListener);
		}

		{
			TableLayout tl = (TableLayout) table2.findViewById(R.id.tableTemplate);
			bEmpty = true;
			for (int i = 2; i < 6; i++) {
				View row = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				((TextView) row.findViewById(R.id.rowTemplateLabel)).setText(labels[i]);
				((TextView) row.findViewById(R.id.rowTemplateValue)).setText(sectionValues[i]);
				if (sectionValues[i].length() > 0)
					bEmpty = false;
				tl.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			if (!bEmpty) {
				table2.findViewById(R.id.tvEintragen).setVisibility(View.GONE);
			}

			View parent = (View) tl.getParent();
			parent.setTag(1);
			parent.setOnClickListener(startEditListener);
		}

		// Only indices 2 to 5 are checked, so missing email or phone does not block Weiter.
		bEmpty = true;
		for (int i = 2; i < 6; i++) {
			if (sectionValues[i].length() == 0) {
				bEmpty = false;
				break;
			}
		}

		Button btnWeiter = (Button) content[0].findViewById(R.id.btnWeiter);
		btnWeiter.setEnabled(bEmpty);

		btnWeiter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (int i = 0; i < 6; i++) {
					settings.dict.put(sectionKeys[i], sectionValues[i]);
				}
				settings.save();

				// Type 0 skips the co-insured persons step; the other types enter it with
				// bInVerifyData false so back returns here.
				Integer type = (Integer) settings.getObject("policeType");
				if (type == 0)
					setupVertag(VERTAG_STATE_VERIFY_DATA);
				else {
					bInVerifyData = false;
					setupVertag(VERTAG_STATE_OTHER_PERSONS);
				}
			}
		});
		content[0].findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleBackBtn();
			}
		});
	}

	/**
	 * Keeps the co-insured persons list in settings under mitverPersonen, a Vector of Hashtables,
	 * and creates and saves an empty one on first entry.
	 */
	private void setupOtherPersons(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_six"), null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		final Settings settings = Settings.getInstance(mActivity);

		Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>) settings
				.getObject("mitverPersonen");

		if (persons == null) {
			persons = new Vector<Hashtable<String, Object>>();
			settings.dict.put("mitverPersonen", persons);
			settings.save();
		}
		// After the add-person edit screen every row must be valid; the four rows map in order to
		// salutation, name, first name and birth year.
		if (bFromEditScreen) {
			boolean bAllOk = true;
			for (int i = descriptor.rows.size() - 1; i >= 0; i--) {
				if (!descriptor.rows.elementAt(i).isValid) {
					bAllOk = false;
					break;
				}
			}
			if (bAllOk) {// add to data
				Hashtable<String, Object> person = new Hashtable<String, Object>(4);
				person.put("mitverAnrede", descriptor.rows.elementAt(0).edtField.getText().toString());
				person.put("mitverName", descriptor.rows.elementAt(1).edtField.getText().toString());
				person.put("mitverVorname", descriptor.rows.elementAt(2).edtField.getText().toString());
				person.put("mitverGeburtsjahr", descriptor.rows.elementAt(3).edtField.getText().toString());
				persons.add(person);
				if (persons.size() > 1) {
					// Sorts by birth year as strings; the edit rows limit it to exactly four
					// characters, so string order equals numeric order and the earliest year
					// (oldest person) comes first.
					Collections.sort(persons, new Comparator<Hashtable<String, Object>>() {
						@Override
						public int compare(Hashtable<String, Object> arg0, Hashtable<String, Object> arg1) {
							return
									(arg0.get("mitverGeburtsjahr").toString()).compareTo((arg1.get("mitverGeburtsjahr").toString()));
						}
					});
				}
				settings.dict.put("mitverPersonen", persons);
				settings.save();
			}
		}

		// Kept in a field so deleteListener can rebuild the same table after removing a person.
		tlPersons = (TableLayout) content[0].findViewById(R.id.tableNotfallBedarf);
		((TextView) tlPersons.getChildAt(0).findViewById(R.id.tvTableRow))
				.setText(R.string.person_hinzufugen);
		// The first row is the fixed add-person row; populateTable keeps it and rebuilds only the
		// rows after it.
		View firstRow = tlPersons.getChildAt(0);
		firstRow.setOnClickListener(addListener);
		populateTable(tlPersons, persons);

		content[0].findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handleBackBtn();
			}
		});

		// Checks the policy rules in order before moving to the verify step: type 1 allows at most
		// one person, type 2 needs at least two, the first of them at most 60 and each other at
		// most 18 years old.
		content[0].findViewById(R.id.btnWeiter).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Settings s = Settings.getInstance(mActivity);
				int policeType = Integer.parseInt(s.getObject("policeType").toString());
				Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>) s
						.getObject("mitverPersonen");
				if (policeType == 1 && persons != null
						&& persons.size() > 1) {
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.ausland_mitversicherte)
							.setMessage(R.string.die_single_police_mit)
							.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
					return;
				} else if (policeType == 2) {
					if (persons == null || persons.size() < 2) {
						new AlertDialog.Builder(mActivity)
								.setTitle(R.string.ausland_mitversicherte)
								.setMessage(R.string.die_familienpolice_gilt)
								.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
						return;
					} else {
						Calendar c = Calendar.getInstance();
						int currYear = c.get(Calendar.YEAR);

						// Because the list is sorted by birth year, index 0 is the oldest person;
						// for example with birth years giving ages 45 and 12, index 0 is checked
						// against 60 and the 12-year-old against 18.
						Hashtable<String, Object> dict = persons.get(0);
						int geburtsjahrVersicherten = Integer.parseInt(dict.get("mitverGeburtsjahr").toString());
						if (currYear - geburtsjahrVersicherten > 60) {
							new AlertDialog.Builder(mActivity)
									.setTitle(R.string.altersgrenze)
									.setMessage(R.string.das_mitversichern_von)
									.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									})
									.show();
							return;
						} else {
							for (int i = 1; i < persons.size(); i++) {
								dict = persons.elementAt(i);
								geburtsjahrVersicherten = Integer.parseInt(dict.get("mitverGeburtsjahr").toString());
								if (currYear - geburtsjahrVersicherten > 18) {
									new AlertDialog.Builder(mActivity)
											.setTitle(R.string.altersgrenze)
											.setMessage(R.string.die_familienpolice_gilt_nur)
											.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											})
											.show();
									return;
								}
							}
						}
					}
				}

				// Setting bInVerifyData here lets back from the verify step and tag 2 on the
				// verify step reach this step again.
				bInVerifyData = true;
				setupVertag(VERTAG_STATE_VERIFY_DATA);
			}
		});
	}

	/**
	 * Shows a summary in three tables; tapping the personal or bank table opens an edit screen,
	 * and tapping the persons table (tag 2) goes to the co-insured persons step.
	 */
	private void setupVerifyData(boolean bFromEditScreen) {
		content[0].addView(inflater.inflate(MedicineActivity.getLayoutId("ausland_seven"), null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		final Settings settings = Settings.getInstance(mActivity);

		String[] sectionKeys = {"nachname", "vorname", "geb", "strabe", "hausnummer", "plz", "ort", "kontoinhaber", "bank", "kontonummer", "blz"};
		final String[] labels = {mActivity.getString(R.string.name), mActivity.getString(R.string.vorname), mActivity.getString(R.string.geburtsjahr), mActivity.getString(R.string.strasse), mActivity.getString(R.string.hausnummer), mActivity.getString(R.string.plz), mActivity.getString(R.string.ort), mActivity.getString(R.string.kontoinhaber), mActivity.getString(R.string.bank), mActivity.getString(R.string.kontonummer), mActivity.getString(R.string.blz)};
		final String[] sectionValues = new String[11];
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			for (int i = 0; i < 11; i++) {
				sectionValues[i] = editStrings[i];
			}
			// section 0 holds the 7 personal fields, section 1 the 4 bank fields
			int start = editedSection * 7;
			int count = (editedSection == 0) ? 7 : 4;
			for (int i = 0; i < count; i++) {
				sectionValues[i + start] = descriptor.rows.elementAt(i).edtField.getText().toString();
			}
		} else {
			for (int i = 0; i < 11; i++) {
				sectionValues[i] = (String) settings.getObject(sectionKeys[i]);
				if (sectionValues[i] == null)
					sectionValues[i] = "";
			}
		}
		descriptor = null;

		View table1 = content[0].findViewById(R.id.include1);
		View table2 = content[0].findViewById(R.id.include2);
		View table3 = content[0].findViewById(R.id.include3);

		OnClickListener startEditListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				editStrings = new String[11];
				for (int i = 0; i < 11; i++) {
					editStrings[i] = sectionValues[i];
				}

				int tag = (Integer) v.getTag();// 0, 1 or 2
				editedSection = tag;

				if (tag == 0) {
					Object[][] params = new Object[][]
							{
									{null, labels[0], 0, true, 1, 36, editStrings[0]},
									{null, labels[1], 0, true, 1, 30, editStrings[1]},
									{new BirthYearValidator(16), labels[2], 1, true, 4, 4, editStrings[2]},
									{null, labels[3], 0, true, 1, 36, editStrings[3]},
									{new DigitsValidator(1, 5), labels[4], 1, true, 1, 5, editStrings[4]},
									{new DigitsValidator(5, 5), labels[5], 1, true, 5, 5, editStrings[5]},
									{null, labels[6], 0, true, 1, 30, editStrings[6]}
							};
					showEditScreen(params);
				} else if (tag == 1) {
					Object[][] params = new Object[][]
							{
									{null, labels[7], 0, true, 1, 67, editStrings[7]},
									{null, labels[8], 0, true, 1, 40, editStrings[8]},
									{new DigitsValidator(1, 10), labels[9], 1, true, 1, 10, editStrings[9]},
									{new DigitsValidator(8, 8), labels[10], 1, true, 8, 8, editStrings[10]}
							};
					showEditScreen(params);
				} else {
					bInVerifyData = true;
					setupVertag(VERTAG_STATE_OTHER_PERSONS);
				}

			}
		};

		{
			TableLayout tl = (TableLayout) table1.findViewById(R.id.tableTemplate);
			for (int i = 0; i < 2; i++) {
				View row = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				TextView tvCaption = (TextView) row.findViewById(R.id.rowTemplateLabel);
				tvCaption.setTextColor(0xff0098d4);
				String prompt;
				if (i == 0) {
					// The first summary row joins first name, name and birth year with the
					// localized birth abbreviation; the second joins street, house number,
					// postcode and town.
					prompt = String.format("%s %s, " + mActivity.getString(R.string.geb_cut) + ". %s", sectionValues[1], sectionValues[0], sectionValues[2]);
				} else {
					prompt = String.format("%s %s, %s %s", sectionValues[3], sectionValues[4], sectionValues[5], sectionValues[6]);
				}
				tvCaption.setText(prompt);
				((TextView) row.findViewById(R.id.rowTemplateValue)).setVisibility(View.GONE);

				tl.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			table1.findViewById(R.id.tvEintragen).setVisibility(View.GONE);

			View parent = (View) tl.getParent();
			parent.setTag(0);
			parent.setOnClickListener(startEditListener);
		}

		{
			TableLayout tl = (TableLayout) table2.findViewById(R.id.tableTemplate);
			String[] shortCaptions = new String[4];
			// Each caption ends with %s so String.format can put the value after the label.
			shortCaptions[0] = mActivity.getString(R.string.kontoinhaber) + ": %s";
			shortCaptions[1] = mActivity.getString(R.string.bank) + ": %s";
			shortCaptions[2] = mActivity.getString(R.string.kto_nr) + ": %s";
			shortCaptions[3] = mActivity.getString(R.string.blz) + ": %s";

			for (int i = 7; i < 11; i++) {
				View row = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				TextView tvCaption = (TextView) row.findViewById(R.id.rowTemplateLabel);
				tvCaption.setTextColor(0xff0098d4);
				String prompt = String.format(shortCaptions[i - 7], sectionValues[i]);
				tvCaption.setText(prompt);

				((TextView) row.findViewById(R.id.rowTemplateValue)).setVisibility(View.GONE);

				tl.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			table2.findViewById(R.id.tvEintragen).setVisibility(View.GONE);

			View parent = (View) tl.getParent();
			parent.setTag(1);
			parent.setOnClickListener(startEditListener);
		}

		Integer type = (Integer) settings.getObject("policeType");
		// Type 0 hides the persons table, so its click handler is never set and tag 2 cannot be
		// reached.
		if (type == 0) {// other persons are not needed
			table3.setVisibility(View.GONE);
			content[0].findViewById(R.id.tvOtherPersons).setVisibility(View.GONE);
		} else {
			Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>) settings
					.getObject("mitverPersonen");
			TableLayout tl = (TableLayout) table3.findViewById(R.id.tableTemplate);
			// The list is read directly from settings; for types 1 and 2 the previous step has
			// already created it.
			for (int i = 0; i < persons.size(); i++) {
				View row = inflater.inflate(MedicineActivity.getLayoutId("table_row_two_labels"), null);
				TextView tvCaption = (TextView) row.findViewById(R.id.rowTemplateLabel);
				tvCaption.setTextColor(0xff0098d4);
				Hashtable<String, Object> person = persons.elementAt(i);

				String prompt = String.format("%s %s, " + mActivity.getString(R.string.geb_cut) + ". %s",
						person.get("mitverName").toString(),
						person.get("mitverVorname").toString(),
						person.get("mitverGeburtsjahr").toString());
				tvCaption.setText(prompt);
				((TextView) row.findViewById(R.id.rowTemplateValue)).setVisibility(View.GONE);

				tl.addView(row, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			View parent = (View) tl.getParent();
			parent.setTag(2);
			parent.setOnClickListener(startEditListener);
		}

		// Weiter Button
		boolean bEmpty = true;
		for (int i = 0; i < 11; i++) {
			if (sectionValues[i].length() == 0) {
				bEmpty = false;
				break;
			}
		}
		Button btnWeiter = (Button) content[0].findViewById(R.id.btnWeiter);
		btnWeiter.setEnabled(bEmpty);

		btnWeiter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setupVertag(VERTAG_STATE_AGRREMENT);
			}
		});
		// BACK button
		content[0].findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleBackBtn();
			}
		});
	}

	/**
	 * Shared by both checkboxes; send is enabled only when both are checked, and btnEmailSend must
	 * already be set before either checkbox changes.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			btnEmailSend.setEnabled(checkBoxEmail.isChecked() && checkBoxAgree.isChecked());
		}
	};

	/**
	 * calculate runs first so that bei and bei2 hold the current amounts before they are formatted
	 * into the view.
	 */
	private void setupEmailer(boolean bFromEditScreen) {
		calculate();// to show bei, bei2 values

		// Clears again because calculate does not touch the view and setupVertag has already
		// emptied content[0]; this keeps exactly one child.
		content[0].removeAllViews();

		final ScrollView linearLayoutMailer = (ScrollView) inflater.inflate(MedicineActivity.getLayoutId("ausland_email"), null);
		content[0].addView(linearLayoutMailer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		Settings s = Settings.getInstance(mActivity);
		Hashtable<String, Object> d = s.dict;
		Calendar c = Calendar.getInstance();

		TextView tvPolice = (TextView) linearLayoutMailer.findViewById(R.id.tvVersicherungspolice);
		TextView tvKalendjahr = (TextView) linearLayoutMailer.findViewById(R.id.tvVersichertesKalenerjahr);
		TextView tvBei = (TextView) linearLayoutMailer.findViewById(R.id.tvJahresbeitrag);
		TextView tvBei2 = (TextView) linearLayoutMailer.findViewById(R.id.tvBei2);

		if (Integer.parseInt(d.get("policeTerm").toString()) == 0) {// Dauer-Police
			tvPolice.setText(R.string.SDKAuslandScreenTwoBtnDauerpolice);
		} else {
			tvPolice.setText(R.string.SDKAuslandScreenTwoBtnKalenderjahrespolice);
		}

		tvKalendjahr.setText("" + c.get(Calendar.YEAR));
		// Formats with two decimals and swaps the point for a comma, so 9.5 becomes "9,50".
		tvBei.setText(String.format("%.2f", bei).replace(".", ","));
		// A zero second-year amount means the term has no different later rate, and the extra line
		// stays hidden.
		if (bei2 != 0) {
			tvBei2.setVisibility(View.VISIBLE);
			String sBei2 = String.format("%.2f", bei2).replace(".", ",");
			tvBei2.setText(String.format(mActivity.getString(R.string.jahresbeitrag_ab_dem), sBei2));
		}

		// Returning from the single-row email edit screen stores the new address before it is read
		// back below.
		if (bFromEditScreen && descriptor.bClosedViaWeiter && descriptor.isAllValid()) {
			d.put("email", descriptor.rows.elementAt(0).edtField.getText().toString());
			s.save();
		}

		TextView textViewMailText = (TextView) linearLayoutMailer.findViewById(R.id.textViewMailText);
		textViewMailText.setText(R.string.ab_dem_versicherungsjahr);

		final String email = d.get("email").toString();
		TextView textViewEMailAddress = (TextView) linearLayoutMailer.findViewById(R.id.textViewEMailAddress);
		textViewEMailAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object[][] params = {{new EmailValidator(), null, 0, true, -1, -1, email}};
				showEditScreen(params, mActivity.getResources().getString(R.string.emailAdresse));
			}
		});

		checkBoxEmail = (CheckBox) linearLayoutMailer.findViewById(R.id.checkBoxEmail);
		checkBoxAgree = (CheckBox) linearLayoutMailer.findViewById(R.id.checkBoxAgree);
		checkBoxEmail.setOnCheckedChangeListener(onCheckedChangeListener);
		checkBoxAgree.setOnCheckedChangeListener(onCheckedChangeListener);

		// Addresses of three characters or fewer are not shown, and the email checkbox is made
		// non-clickable.
		if (email.length() > 3) {
			textViewEMailAddress.setText(email);
		} else {
			checkBoxEmail.setClickable(false);
		}

		Button btnEmailBack = (Button) linearLayoutMailer.findViewById(R.id.btnEmailBack);
		btnEmailBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleBackBtn();
			}
		});

		btnEmailSend = (Button) linearLayoutMailer.findViewById(R.id.btnEmailSend);
		// Starts disabled until onCheckedChangeListener sees both boxes checked.
		btnEmailSend.setEnabled(false);
		btnEmailSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendEmail();
			}
		});
	}

	/**
	 * Fills a raw HTML template with String.format; the template's placeholders must match the
	 * argument order below, and the amounts come from the values calculate stored in settings.
	 */
	private void setupVertagConfirmation() {
		WebView wv = new WebView(mActivity);
		wv.setBackgroundColor(0x00000000);

		content[0].addView(wv, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		InputStream inputStream;
		InputStreamReader inputreader;
		BufferedReader buffreader;
		String line;
		StringBuilder text;
		{
			inputStream = mActivity.getResources().openRawResource(R.raw.akv_onfirmation);
			inputreader = new InputStreamReader(inputStream);
			buffreader = new BufferedReader(inputreader);
		}

		String rawHtml = null;
		text = new StringBuilder();
		// The reader is closed when the block ends; on IOException rawHtml stays null.
		try (buffreader) {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			rawHtml = text.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Settings d = Settings.getInstance(mActivity);
		String encoding = "utf-8";
		String mimeType = "text/html";

		String strMitversicherte = "";
		// Any type other than 0 adds a heading and one line per co-insured person.
		if (Integer.parseInt(d.getObject("policeType").toString()) != 0) {
			strMitversicherte = "</br><b>" + mActivity.getString(R.string.ausland_mitversicherte) + "</b></br>";
			Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>) d.getObject("mitverPersonen");
			for (int i = 0; i < persons.size(); i++) {
				Hashtable<String, Object> dict = persons.elementAt(i);
				strMitversicherte =
						strMitversicherte.concat(String.format("%s %s, %s</br>",
								dict.get("mitverVorname"),
								dict.get("mitverName"),
								dict.get("mitverGeburtsjahr")));
			}
		}

		Calendar c = Calendar.getInstance();
		// bei and bei2 are cast to Float, which holds because calculate stores float values under
		// those keys.
		String strBei = String.format("%.2f", (Float) d.getObject("bei")).replace('.', ',');
		float bei2 = (Float) d.getObject("bei2");
		String strBei2 = "";
		if (bei2 != 0) {
			strBei2 = String.format(mActivity.getString(R.string.jahresbeitrag_ab_dem) + "</br>",
					String.format("%.2f", bei2).replace(".", ","));
		}

		// Arguments in order: salutation, first name, name, birth year, street, house number,
		// postcode, town, account holder, account number, bank, bank code, persons block, term
		// label, current year, amount and optional second-year line.
		String strHTML = String.format(rawHtml,
				Integer.parseInt(d.getObject("sex").toString()) == 0 ? mActivity.getString(R.string.herr) : mActivity.getString(R.string.frau),
				d.getObject("vorname").toString(),
				d.getObject("nachname").toString(),
				d.getObject("geb").toString(),
				d.getObject("strabe").toString(),
				d.getObject("hausnummer").toString(),
				d.getObject("plz").toString(),
				d.getObject("ort").toString(),
				d.getObject("kontoinhaber").toString(),
				d.getObject("kontonummer").toString(),
				d.getObject("bank").toString(),
				d.getObject("blz").toString(),
				strMitversicherte,
				Integer.parseInt(d.getObject("policeTerm").toString()) == 0 ? mActivity.getString(R.string.SDKAuslandScreenTwoBtnDauerpolice) : mActivity.getString(R.string.SDKAuslandScreenTwoBtnKalenderjahrespolice),
				String.format("%d", c.get(Calendar.YEAR)),
				strBei, strBei2);

		wv.loadDataWithBaseURL("fake://not/needed", strHTML, mimeType, encoding, "");
	}

	/**
	 * Builds the flat form expected by the mail request; every key is always put, with empty
	 * strings for unused options, and the listener decides between the confirmation step and an
	 * error dialog.
	 */
	private void sendEmail() {
		Settings s = Settings.getInstance(mActivity);
		final int policeType = Integer.parseInt(s.getObject("policeType").toString());
		final int policeTerm = Integer.parseInt(s.getObject("policeTerm").toString());

		Hashtable<String, Object> params = new Hashtable<>(26);
		params.put("WS_USER", "iphone");
		params.put("WS_PW", "YOUR_WS_PASSWORD");
		params.put("agb", "checked");
		params.put("dauer_police", policeTerm == 0 ? "dauer_police" : "");
		params.put("jahres_police", policeTerm == 1 ? "jahres_police" : "");
		params.put("single_police_b", policeType == 1 ? "single_police_b" : "");
		params.put("familie_police", policeType == 2 ? "familie_police" : "");
		params.put("jahres_police_next", "");
		params.put("anrede",
				Integer.parseInt(s.getObject("sex").toString()) == 0 ? mActivity.getString(R.string.herr) : mActivity.getString(R.string.frau));
		params.put("nachname", s.getObject("nachname").toString());
		params.put("vorname", s.getObject("vorname").toString());
		params.put("geburtsjahr", s.getObject("geb").toString());
		params.put("nation", "");

		Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>) s.getObject("mitverPersonen");
		String strIndex;
		Hashtable<String, Object> dict;
		// Four slots for co-insured persons; slot 0 uses no suffix and slots 1 to 3 append the
		// index, for example mit_nachname, mit_nachname1 and mit_nachname3.
		for (int i = 0; i < 4; i++) {
			if (i == 0)
				strIndex = "";
			else
				strIndex = String.format("%d", i);

			if (persons != null && i < persons.size()) {
				dict = persons.elementAt(i);
				// Only the first person can fill the single-partner fields (type 1) and the
				// salutation field (type 2); for other types these get empty strings.
				if (i == 0) {
					params.put("single_anrede", policeType == 1 ? dict.get("mitverAnrede") : "");
					params.put("single_nachname", policeType == 1 ? dict.get("mitverName") : "");
					params.put("single_vorname", policeType == 1 ? dict.get("mitverVorname") : "");
					params.put("single_geburtsjahr", policeType == 1 ? dict.get("mitverGeburtsjahr") : "");
					params.put("single_nation", "");
					params.put("mit_anrede", policeType == 2 ? dict.get("mitverAnrede") : "");
				}
				params.put(String.format("mit_nachname%s", strIndex), policeType == 2 ? dict.get("mitverName") : "");
				params.put(String.format("mit_vorname%s", strIndex), policeType == 2 ? dict.get("mitverVorname") : "");
				params.put(String.format("mit_geburtsjahr%s", strIndex), policeType == 2 ? dict.get("mitverGeburtsjahr") : "");
				params.put(String.format("mit_nation%s", strIndex), "");
			} else {
				if (i == 0) {
					params.put("single_anrede", "");
					params.put("single_nachname", "");
					params.put("single_vorname", "");
					params.put("single_geburtsjahr", "");
					params.put("single_nation", "");
					params.put("mit_anrede", "");
				}
				params.put(String.format("mit_nachname%s", strIndex), "");
				params.put(String.format("mit_vorname%s", strIndex), "");
				params.put(String.format("mit_geburtsjahr%s", strIndex), "");
				params.put(String.format("mit_nation%s", strIndex), "");
			}
		}

		// Street and house number are joined with one space into one field.
		params.put("strasse", s.getObject("strabe").toString() + " " + s.getObject("hausnummer").toString());
		params.put("plz", s.getObject("plz").toString());
		params.put("ort", s.getObject("ort").toString());
		params.put("telefon", s.getObject("telefon").toString());
		params.put("email", s.getObject("email").toString());
		params.put("familienstand", "");
		params.put("status", "");
		params.put("beruf", "");

		// The same comma-decimal amount fills both betrag and gesamtbeitragAR, and the donation
		// amount is always zero.
		String strBei = String.format("%.2f", bei).replace('.', ',');
		params.put("betrag", strBei);
		params.put("kontoinhaber", s.getObject("kontoinhaber").toString());
		params.put("bank", s.getObject("bank").toString());
		params.put("ktn", s.getObject("kontonummer").toString());
		params.put("blz", s.getObject("blz").toString());
		params.put("spendenBetrag", "0,00");
		params.put("gesamtbeitragAR", strBei);
		params.put("telefonwerbung_ja", "");
		params.put("umstellung", "");

		params.put("versicherungsnummer", "");
		params.put("beantragungstyp_online", "");
		params.put("beantragungstyp_bank", "");
		params.put("mitgliedsnummer", "");

		ConnectionManager mgr = ConnectionManager.getInstance(mActivity);
		ConnectionManager.OperationListener listener = mgr.new OperationListener() {
			@Override
			public void operationFinished(Object result) {
				// A null result counts as failure; the user stays on the agreement step and sees
				// an alert.
				if (result != null)
				{
					setupVertag(VERTAG_STATE_CONFIRMATION);
				} else {
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.ubertragungsfehler)
							.setMessage(R.string.die_daten_konnten)
							.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
			}
		};
		mgr.requestMail("akv", params, mActivity, listener);
	}

	private TableLayout tlPersons;

	/**
	 * Reads the clicked view's tag as the tab id; views without a tag are ignored.
	 */
	OnClickListener btnStateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if (o != null) {
				int tag = Integer.parseInt(o.toString());
				setType(tag);
			}
		}
	};

	/**
	 * The tag is the row index set in populateTable, which matches the list position only because
	 * the table is rebuilt after every change.
	 */
	private OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();

			Settings settings = Settings.getInstance(mActivity);
			Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>) settings
					.getObject("mitverPersonen");
			if (persons != null && persons.size() >= pos) {
				persons.remove(pos);
				settings.dict.put("mitverPersonen", persons);
				settings.save();
				populateTable(tlPersons, persons);
			}
		}
	};
	/**
	 * Allows up to four co-insured persons; the rows are salutation (input type 3), name, first
	 * name and birth year, and their results are merged by setupOtherPersons on return.
	 */
	View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Settings settings = Settings.getInstance(mActivity);
			final Vector<Object> persons = (Vector<Object>)settings.getObject("mitverPersonen");
			if (persons == null || persons.size() < 4) {
				final Object[][] params = new Object[][] {
						{null, mActivity.getString(R.string.anrede), 3, true, -1, -1, null},
						{null, mActivity.getString(R.string.name), 0, true, 1, 36, ""},
						{null, mActivity.getString(R.string.vorname), 0, true, 1, 30, ""},
						{new BirthYearValidator(0), mActivity.getString(R.string.geburtsjahr), 1, true, 4, 4, null}
				};
				showEditScreen(params);
			}
			else {
				new AlertDialog.Builder(mActivity)
						.setTitle(R.string.grenze_der_mitversicherten)
						.setMessage(R.string.in_der_familienpolice_konnen)
						.setPositiveButton(R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
			}
		}
	};

	/**
	 * The delete icon last tapped, so that opening another row's delete button first collapses the
	 * open one.
	 */
	private View imageViewLastPlus;
	/**
	 * Keeps child 0 (the add row) and adds a divider plus one row per person, so child positions
	 * are 1, 2 for person 0, then 3, 4 and so on.
	 */
	private void populateTable(TableLayout table, Vector<Hashtable<String, Object>> data) {
		if (table.getChildCount() > 1)
			table.removeViews(1, table.getChildCount() - 1);

		LayoutInflater inflater = mActivity.getLayoutInflater();
		View v;
		TextView tv;
		for (int i = 0; i < data.size(); i++) {
			View delimeter = new View(mActivity);
			delimeter.setBackgroundColor(0xffaaabad);
			table.addView(delimeter, new LayoutParams(LayoutParams.FILL_PARENT, 1));

			v = inflater.inflate(MedicineActivity.getLayoutId("table_row_icon_with_text"), null);
			v.findViewById(R.id.disclosure).setVisibility(View.INVISIBLE);
			ImageView icon = (ImageView)v.findViewById(R.id.imageView1);
			icon.setTag(i);
			icon.setImageResource(R.drawable.table_del);
			final Button btnRealDel = (Button)v.findViewById(R.id.buttonRealDelete);
			btnRealDel.setTag(i);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// collapse the delete button of the previously opened row
					if (imageViewLastPlus != null && imageViewLastPlus != v) {
						// The field is cleared before performClick so that the nested click skips
						// this branch and cannot recurse; since the older button is visible, that
						// click collapses it.
						View temp = imageViewLastPlus;
						imageViewLastPlus = null;
						temp.performClick();
					}
					imageViewLastPlus = v;
					// A hidden delete button slides in from the right while the icon turns -90
					// degrees; a visible one slides out and is hidden and unhooked only when its
					// animation ends.
					if (btnRealDel.getVisibility() == View.GONE) {
						btnRealDel.setVisibility(View.VISIBLE);
						btnRealDel.setOnClickListener(deleteListener);
						TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
						tanim.setDuration(500);
						tanim.setFillAfter(true);
						btnRealDel.startAnimation(tanim);
						RotateAnimation ranim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						ranim.setDuration(500);
						ranim.setFillAfter(true);
						v.startAnimation(ranim);
					} else {
						TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
						tanim.setDuration(700);
						btnRealDel.startAnimation(tanim);
						tanim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								btnRealDel.setOnClickListener(null);
								btnRealDel.setVisibility(View.GONE);
							}
						});
						RotateAnimation ranim = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						ranim.setDuration(700);
						ranim.setFillAfter(true);
						v.startAnimation(ranim);
					}
				}
			});
			tv = (TextView)v.findViewById(R.id.tvTableRow);
			Hashtable<String, Object> item = data.get(i);
			String str = String.format("%s %s, " + mActivity.getString(R.string.geb_cut) + ". %s",
					item.get("mitverName").toString(),
					item.get("mitverVorname").toString(),
					item.get("mitverGeburtsjahr").toString());
			tv.setText(str);
			table.addView(v);
		}
	}

	/**
	 * Inflates a section template and sets its caption; the footer is shown only when one is
	 * given.
	 */
	private View addSection(LayoutInflater inflater, String caption, String footer) {
		View v = inflater.inflate(MedicineActivity.getLayoutId("table_template"), null);
		((TextView)v.findViewById(R.id.tvDataInputCaption)).setText(caption);
		if (footer != null) {
			TextView tvFooter = (TextView)v.findViewById(R.id.tvDataInputBottomCaption);
			tvFooter.setText(footer);
			tvFooter.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * Every row after the first gets a one-pixel divider first; the new RichTableRow is registered
	 * with the descriptor so it shows up in descriptor.rows in insertion order.
	 */
	private RichTableRow addEditLine(int posInSection, RichTableDescriptor descriptor, View v,
	                                 LayoutInflater inflater, InputValidator validator, String prompt, int inputType, boolean bMandatory, int minCharsNum, int maxCharsNum, String value) {
		if (posInSection > 0) {
			((ViewGroup) v).addView(inflater.inflate(MedicineActivity.getLayoutId("table_template_divider"), null), new LayoutParams(LayoutParams.FILL_PARENT, 1));
		}
		TableRow tr = (TableRow) inflater.inflate(MedicineActivity.getLayoutId("table_template_row"), null);
		((ViewGroup) v).addView(tr);

		RichTableRow richRow = new RichTableRow(descriptor, tr, validator, prompt, inputType, bMandatory, minCharsNum, maxCharsNum, value);
		descriptor.addRichTableRow(richRow);
		return richRow;
	}

	private void showEditScreen(Object[][] descriptors) {
		showEditScreen(descriptors, null);
    }

	/**
	 * Replaces the current step with editable rows and sets bVertagInEdit, so handleBackBtn
	 * rebuilds the step instead of leaving it; descriptors must hold at least one row because the
	 * first one gets focus.
	 */
	private void showEditScreen(Object[][] descriptors, String sectionLabel) {
		bVertagInEdit = true;
		content[0].removeAllViews();

		descriptor = new RichTableDescriptor(this, null, mActivity.btnDonePanelBack, mActivity.btnDonePanelNext, mActivity.btnDonePanelDone);

		View v = addSection(inflater, sectionLabel, null);
		TableLayout tl = (TableLayout) v.findViewById(R.id.tableDataInput);
		for (int i = 0; i < descriptors.length; i++) {
			Object[] obj = descriptors[i];
			addEditLine(i, descriptor, tl, inflater,
					(InputValidator) obj[0], (String)obj[1],
					(Integer) obj[2], (Boolean) obj[3],
					(Integer) obj[4], (Integer) obj[5],
					(String)obj[6]);
		}

		content[0].addView(v);
		ensureScrollIsReset(content[0]);

		descriptor.rows.get(0).edtField.requestFocus();
	}

	/**
	 * Yearly amount and the lower amount from the second year on; bei2 stays 0 when the term has
	 * no such rate.
	 */
	private float bei;
	private float bei2;

	/**
	 * Both amounts are reset first, so a type 1 policy with no stored person leaves them at 0; the
	 * results are also put into settings for the confirmation page.
	 */
	private void calculate() {
		bei = 0;
		bei2 = 0;

		Calendar c = Calendar.getInstance();

		Settings settings = Settings.getInstance(mActivity);
		Hashtable<String, Object> d = settings.dict;

		// Age is current year minus birth year, so someone whose age works out to 61 is over the
		// 60 limit used below.
		int age = c.get(Calendar.YEAR) - Integer.parseInt(d.get("geb").toString());
		int policeType = Integer.parseInt(d.get("policeType").toString());// 0, 1 ,2
		Hashtable<String, Object> dict;

		switch (policeType) {
			case 0:
				if (age <= 60) {
					bei = 9.5f;
					bei2 = Integer.parseInt(d.get("policeTerm").toString()) == 0 ? 8.5f : 0;
				} else {
					bei = 19f;
					bei2 = Integer.parseInt(d.get("policeTerm").toString()) == 0 ? 17 : 0;
				}
				break;
			// With two persons the rate depends on how many are over 60: none gives 19, both give
			// 38, one gives 28.5; for example ages 65 and 55 with term 0 give bei 28.5 and bei2
			// 25.5.
			case 1: {
				Vector<Hashtable<String, Object>> persons = (Vector<Hashtable<String, Object>>) d.get("mitverPersonen");
				if (persons != null && persons.size() > 0) {
					dict = persons.elementAt(0);
					int age2 = c.get(Calendar.YEAR) - Integer.parseInt(dict.get("mitverGeburtsjahr").toString());

					if (age <= 60 && age2 <= 60) {
						bei = 19f;
						bei2 = Integer.parseInt(d.get("policeTerm").toString()) == 0 ? 17 : 0;
					} else {
						if (age > 60 && age2 > 60) {
							bei = 38f;
							bei2 = Integer.parseInt(d.get("policeTerm").toString()) == 0 ? 34f : 0;
						} else {
							bei = 28.5f;
							bei2 = Integer.parseInt(d.get("policeTerm").toString()) == 0 ? 25.5f : 0;
						}
					}
				}
			}
			break;
			// Type 2 has a flat rate regardless of age, because the persons step already enforces
			// the age limits.
			case 2:
				bei = 24f;
				bei2 = Integer.parseInt(d.get("policeTerm").toString()) == 0 ? 21.5f : 0;
				break;
		}

		d.put("bei", bei);// float
		d.put("bei2", bei2);// float
		settings.save();
	}

	/**
	 * Loads the terms page from the app assets with zoom enabled and scales it to the screen
	 * width.
	 */
	private void setupBedingungen() {
		WebView webview = (WebView) mActivity.findViewById(R.id.webviewBedin);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setBackgroundColor(Color.WHITE);
		webview.loadUrl("file:///android_asset/AR_Bedingungen_2011.htm");

		Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Double width = new Double(display.getWidth());
		if (MedicineActivity.is_large_screen)
			width -= width / 3;
		// The scale is the width over 595 as a percentage; for example width 1080 gives 181, and
		// on a large screen a third is removed first, so 720 gives 121.
		Double val = width / new Double(595);
		val = val * 100;
		webview.setInitialScale(val.intValue());
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(true);

		Button buttonBedinEmail = (Button) mActivity.findViewById(R.id.buttonBedinEmail);
		buttonBedinEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPdf();
			}
		});
	}

	/**
	 * Shares the PDF from a .MedicineData folder on external storage if present, otherwise in the
	 * app files folder; any exception while building or starting the intent is printed and
	 * ignored.
	 */
	private void sendPdf() {

		try {
			File file = new File(
					(GesundApp.getApplication().isSDCardPresent ? Environment.getExternalStorageDirectory() + "/.MedicineData/"
							: GesundApp.getApplication().getFilesDir() + "/.MedicineData/") + PDF_FILE_BEDINGUNGEN);

			Uri uri = Uri.fromFile(file);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			// An empty recipient array leaves the address for the user to fill in.
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.mail_title_sdk_bedingungen));
			sendIntent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.sent_from_my_android));

			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setType("application/pdf");

			mActivity.startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setupInformation() {

	}

	/**
	 * Does nothing if the tab is already active; otherwise it deactivates the previous tab, shows
	 * the new one and builds its content.
	 */
	private void setType(int type) {
		if (currTabID != type) {
			int prevTab = currTabID;
			currTabID = type;

			if (prevTab >= 0) {// will be -1 at the 1-st time call of setType()
				tabs[prevTab].setBackgroundResource(R.drawable.tab_view_background);
				content[prevTab].setVisibility(View.GONE);
			}

			tabs[type].setBackgroundResource(R.drawable.tab_view_active_background);
			content[type].setVisibility(View.VISIBLE);

			// The wizard resumes at the step it was last on, since currVertagState is kept across
			// tab switches.
			if (currTabID == TYPE_VERTAG) {
				setupVertag(currVertagState);
			} else if (currTabID == TYPE_BEDINGUNGEN) {
				setupBedingungen();
			} else {
				setupInformation();
			}

			if (currTabID != TYPE_VERTAG)
				EasyTracker.getTracker().trackPageView(trackNames[currTabID]);
		}
	}

	@Override
	public boolean isInsideEditTableView() {
		return true;
	}

	/**
	 * Inside the wizard after its first step, back either leaves an edit screen or goes to the
	 * previous step, taking the optional co-insured step into account; everywhere else it hands
	 * control to the activity's menu item 11.
	 */
	@Override
	public void handleBackBtn() {
		if (currTabID == TYPE_VERTAG && currVertagState > VERTAG_STATE_INFO) {
			if (bVertagInEdit) {
				// Leaving an edit screen rebuilds the same step with bFromEditScreen set, so the
				// descriptor's values are merged if it was closed via Weiter and all rows are
				// valid.
				mActivity.hideEditPanel();
				setupVertag(currVertagState, true);
			} else {
				// Steps 1 to 4 go back one step; for example the contact step returns to the
				// personal data step.
				if (currVertagState <= VERTAG_STATE_KONTAKTDATEN)
					setupVertag(currVertagState - 1);
				else if (currVertagState == VERTAG_STATE_OTHER_PERSONS) {
					if (bInVerifyData)
						setupVertag(VERTAG_STATE_VERIFY_DATA);
					else
						setupVertag(VERTAG_STATE_KONTAKTDATEN);
				} else if (currVertagState == VERTAG_STATE_VERIFY_DATA) {
					// Mirrors the forward path: type 0 came straight from the contact step, other
					// types came through the co-insured persons step.
					int type = (Integer) Settings.getInstance(mActivity).getObject("policeType");
					if (type == 0)
						setupVertag(VERTAG_STATE_KONTAKTDATEN);
					else {
						bInVerifyData = false;
						setupVertag(VERTAG_STATE_OTHER_PERSONS);
					}
				}
				else if (currVertagState == VERTAG_STATE_AGRREMENT || currVertagState == VERTAG_STATE_CONFIRMATION) {
					setupVertag(currVertagState - 1);
				}
			}
		} else
			mActivity.handleMenuItemSelection(11);
	}

	private void ensureScrollIsReset(ViewGroup vg) {
		if (vg instanceof ScrollView)
			((ScrollView) vg).scrollTo(0, 0);
	}

	/**
	 * Only the view id and current tab are stored; the constructor reads AUSLAND_CURR_TYPE back
	 * through restoreFromSavedState.
	 */
	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", 37);
		savedState.put("AUSLAND_CURR_TYPE", currTabID);
	}


	/**
	 * The stored value must be an Integer tab id valid for this screen size, because it is cast
	 * and passed directly to setType.
	 */
	private void restoreFromSavedState(HashMap<String, Object> params) {
		int state = (Integer) params.get("AUSLAND_CURR_TYPE");// 0,1, or 2

		setType(state);
	}
}
