/*
 * Turns six computed results into six groups of formatted text, each with one child that holds its
 * explanation. The constructor does all the formatting, and the getters only index the two arrays.
 * promille_results must give six format strings, and promille_results_info must hold at least six
 * entries.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;

/**
 * The Promillerechner's results: one group per value (‰ now, highest ‰, grams of alcohol, kcal,
 * time until below 0.3 ‰, time until sober), each with its explanation as child.
 */
public class PromilleExpandableListAdapter extends BaseExpandableListAdapter {

	private final String[] groups;
	private final String[] explanations;
	private final LayoutInflater inflater;

	public PromilleExpandableListAdapter(MedicineActivity activity, double P, double Pm, double Ag, double K,
			double Ft, double N) {
		inflater = activity.getLayoutInflater();
		String[] formats = activity.getResources().getStringArray(R.array.promille_results);
		// The cast binds before the division, so minutes are split by integer arithmetic: Ft =
		// 135.7 gives 135, that is 2 h 15 min.
		groups = new String[] { String.format(formats[0], P), String.format(formats[1], Pm),
				String.format(formats[2], Ag), String.format(formats[3], K),
				String.format(formats[4], (int) Ft / 60, (int) Ft % 60), String.format(formats[5], (int) N / 60, (int) N % 60) };
		explanations = activity.getResources().getStringArray(R.array.promille_results_info);
	}

	public int getGroupCount() {
		return groups.length;
	}

	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	public Object getChild(int groupPosition, int childPosition) {
		return explanations[groupPosition];
	}

	/**
	 * The ids are the positions. The data never changes after construction, so hasStableIds can
	 * return true.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view is inflated on each call, and convertView is not reused.
		TextView view = (TextView) inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		view.setText(groups[groupPosition]);
		return view;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		// The child at any position is the group's explanation, because each group has exactly one
		// child.
		view.setText(explanations[groupPosition]);
		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
