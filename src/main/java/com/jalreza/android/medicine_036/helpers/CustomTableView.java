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
 * above it. A row opens its article.
 */
public class CustomTableView {

	private static final String KEY_ARTICLE_TYPE = "TABLE_ARTICLE_TYPE";
	private static final String KEY_FILTER = "TABLE_FILTER";

	private final MedicineActivity mActivity;
	private final EditText edtFilter;
	private final ListView lvArticles;
	private final ArrayAdapter<String> adapter;

	private int mArticleType = -1;
	private final ArrayList<Integer> typeIds = new ArrayList<Integer>();
	private final ArrayList<String> typeTitles = new ArrayList<String>();
	private final ArrayList<Integer> shownIds = new ArrayList<Integer>();

	public CustomTableView(MedicineActivity activity) {
		mActivity = activity;
		edtFilter = (EditText) activity.findViewById(R.id.edtTableFilter);
		lvArticles = (ListView) activity.findViewById(R.id.lvTableArticles);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lvArticles.setAdapter(adapter);
		lvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideSoftKeyboard();
				mActivity.getMiddleView().saveState();
				mActivity.showArticleView(shownIds.get(position));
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

	/**
	 * Loads the topics of one section: 2-4 Krankheiten A-Z, Häufigste, Kinder; 9-11 Symptome A-Z,
	 * Allgemein, Haut; 12-19 the symptoms of one body part.
	 */
	public void setArticleType(int type) {
		mArticleType = type;
		HashSet<Integer> ids = getSectionIds(type);
		typeIds.clear();
		typeTitles.clear();
		Cursor c = mActivity.getDB().getTopics();
		if (c != null) {
			while (c.moveToNext()) {
				if (ids.contains(c.getInt(0))) {
					typeIds.add(c.getInt(0));
					typeTitles.add(c.getString(1));
				}
			}
			c.close();
		}
		applyFilter();
	}

	private HashSet<Integer> getSectionIds(int type) {
		if (type >= 12) {
			return new DmsMap(mActivity, DmsMap.TYPE_SYMPTOME).setSymptOverviews[type - 12];
		}
		if (type >= 9) {
			return getSet(new DmsMap(mActivity, DmsMap.TYPE_SYMPTOME), type - 9);
		}
		return getSet(new DmsMap(mActivity, DmsMap.TYPE_KRANKENHEITEN), type - 2);
	}

	private static HashSet<Integer> getSet(DmsMap map, int index) {
		HashSet<Integer>[] sets = new HashSet[] { map.setID0, map.setID1, map.setID2, map.setID3 };
		return sets[index];
	}

	private void applyFilter() {
		String filter = edtFilter.getText().toString().toLowerCase(Locale.GERMAN);
		shownIds.clear();
		adapter.clear();
		for (int i = 0; i < typeIds.size(); i++) {
			if (typeTitles.get(i).toLowerCase(Locale.GERMAN).contains(filter)) {
				shownIds.add(typeIds.get(i));
				adapter.add(typeTitles.get(i));
			}
		}
	}

	public void saveState(HashMap<String, Object> state) {
		state.put(KEY_ARTICLE_TYPE, mArticleType);
		state.put(KEY_FILTER, edtFilter.getText().toString());
	}

	public void restoreState(HashMap<String, Object> state) {
		edtFilter.setText((String) state.get(KEY_FILTER));
		setArticleType((Integer) state.get(KEY_ARTICLE_TYPE));
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), 0);
	}
}
