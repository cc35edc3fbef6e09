/*
 * Shows a list of rows filtered by the text in the activity's edtTableFilter. setArticleType
 * resolves a section's id set through DmsMap and keeps the database topics whose ids are in it.
 * applyFilter then copies the matching titles into the adapter and their row objects into
 * shownRows at the same positions, so a click position maps back to its row object. Subclasses
 * fill rows through clearRows and addRow and override onRowClick. saveState and restoreState put
 * the type and filter text into a map shared with the hosting screen.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DmsMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * The article list of a screen: the topics of one DmsMap section, filtered by the text typed
 * above it. A row opens its article. Subclasses list other rows the same way.
 */
public class CustomTableView {

	/**
	 * These keys sit in the same map as the hosting screen's own keys, such as SectionView's
	 * SECTION_CURR_TAB.
	 */
	private static final String KEY_ARTICLE_TYPE = "TABLE_ARTICLE_TYPE";
	private static final String KEY_FILTER = "TABLE_FILTER";

	/** DmsMap worksheet and set of the article types 0-11. */
	private static final int[] SECTION_MAPS = { DmsMap.TYPE_BEHANDLUNG, DmsMap.TYPE_ERSTEHILFE,
			DmsMap.TYPE_KRANKENHEITEN, DmsMap.TYPE_KRANKENHEITEN, DmsMap.TYPE_KRANKENHEITEN,
			DmsMap.TYPE_FIT_ACTIVE, DmsMap.TYPE_FIT_ACTIVE, DmsMap.TYPE_FIT_ACTIVE, DmsMap.TYPE_FIT_ACTIVE,
			DmsMap.TYPE_SYMPTOME, DmsMap.TYPE_SYMPTOME, DmsMap.TYPE_SYMPTOME };
	/**
	 * Indexed by article type, like SECTION_MAPS; the value picks setID0 to setID3 of that map.
	 * Example: type 7 uses TYPE_FIT_ACTIVE and set 2, so setID2.
	 */
	private static final int[] SECTION_SETS = { 0, 0, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2 };

	protected final MedicineActivity mActivity;
	private final EditText edtFilter;
	private final ListView lvArticles;
	private final ArrayAdapter<String> adapter;

	/**
	 * Stays -1 until setArticleType is first called.
	 */
	protected int mArticleType = -1;
	/** Each row: a topic id here, whatever a subclass lists there, with its title. */
	private final ArrayList<Object> typeRows = new ArrayList<Object>();
	private final ArrayList<String> typeTitles = new ArrayList<String>();
	/**
	 * Kept index-for-index with the adapter's items by applyFilter.
	 */
	private final ArrayList<Object> shownRows = new ArrayList<Object>();

	public CustomTableView(MedicineActivity activity) {
		mActivity = activity;
		edtFilter = (EditText) activity.findViewById(R.id.edtTableFilter);
		lvArticles = (ListView) activity.findViewById(R.id.lvTableArticles);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lvArticles.setAdapter(adapter);
		lvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideSoftKeyboard();
				// The position is an adapter position, which matches shownRows because both are
				// filled together.
				onRowClick(shownRows.get(position));
			}
		});
		edtFilter.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				applyFilter();
			}
		});
	}

	protected void onRowClick(Object row) {
		// Saves the current screen's state first, because ArticleView takes it as its previous
		// state and uses it when back is pressed.
		mActivity.getMiddleView().saveState();
		mActivity.showArticleView((Integer) row);
	}

	/**
	 * Loads the topics of one section: 0 Behandlung; 1 Erste Hilfe; 2-4 Krankheiten A-Z,
	 * Häufigste, Kinder; 5-8 Fit & Aktiv Sportarten, Vorbeugen, Rücken, Fit im Büro; 9-11
	 * Symptome A-Z, Allgemein, Haut; 12-19 the symptoms of one body part.
	 */
	public void setArticleType(int type) {
		mArticleType = type;
		HashSet<Integer> ids = getSectionIds(type);
		clearRows();
		Cursor c = mActivity.getDB().getTopics();
		// A null cursor leaves the list empty; the filter still runs and clears the old items.
		if (c != null) {
			while (c.moveToNext()) {
				// Keeps only topics in the section's set, in the order the cursor returns them.
				if (ids.contains(c.getInt(0))) {
					addRow(c.getInt(0), c.getString(1));
				}
			}
			c.close();
		}
		applyFilter();
	}

	protected void clearRows() {
		typeRows.clear();
		typeTitles.clear();
	}

	protected void addRow(Object row, String title) {
		typeRows.add(row);
		typeTitles.add(title);
	}

	private HashSet<Integer> getSectionIds(int type) {
		if (type >= 12) {
			// Body-part types map onto the symptom overview sets. Example: type 14 uses
			// setSymptOverviews[2].
			return new DmsMap(mActivity, DmsMap.TYPE_SYMPTOME).setSymptOverviews[type - 12];
		}
		DmsMap map = new DmsMap(mActivity, SECTION_MAPS[type]);
		HashSet<Integer>[] sets = new HashSet[] { map.setID0, map.setID1, map.setID2, map.setID3 };
		return sets[SECTION_SETS[type]];
	}

	protected void applyFilter() {
		// Both the filter and the titles are lowercased with the German locale, so matching
		// ignores case. An empty filter matches every title, because contains("") is true.
		String filter = edtFilter.getText().toString().toLowerCase(Locale.GERMAN);
		shownRows.clear();
		adapter.clear();
		for (int i = 0; i < typeRows.size(); i++) {
			if (typeTitles.get(i).toLowerCase(Locale.GERMAN).contains(filter)) {
				shownRows.add(typeRows.get(i));
				adapter.add(typeTitles.get(i));
			}
		}
	}

	public void saveState(HashMap<String, Object> state) {
		state.put(KEY_ARTICLE_TYPE, mArticleType);
		state.put(KEY_FILTER, edtFilter.getText().toString());
	}

	public void restoreState(HashMap<String, Object> state) {
		// The filter text is set first, and its watcher filters the old rows. setArticleType then
		// reloads the rows and filters them again with the restored text.
		edtFilter.setText((String) state.get(KEY_FILTER));
		setArticleType((Integer) state.get(KEY_ARTICLE_TYPE));
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the filter field's window token.
		imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), 0);
	}
}
