package com.jalreza.android.medicine_036.data.helpers;

import android.view.View;

import com.jalreza.android.medicine_036.MiddleViewTemplate;

import java.util.Vector;

/**
 * An edit table and the activity's done panel: Back and Next move between its rows, Done (or
 * Next on the last row) closes it through Weiter, which keeps its values; the screen's own back
 * closes it without them.
 */
public class RichTableDescriptor {

	public Vector<RichTableRow> rows = new Vector<RichTableRow>();
	public boolean bClosedViaWeiter = false;

	private final MiddleViewTemplate owner;

	public RichTableDescriptor(MiddleViewTemplate owner, Object unused, View btnBack, View btnNext, View btnDone) {
		this.owner = owner;
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveFocus(-1);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!moveFocus(1)) {
					closeViaWeiter();
				}
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeViaWeiter();
			}
		});
		((View) btnDone.getParent()).setVisibility(View.VISIBLE);
	}

	public void addRichTableRow(RichTableRow row) {
		rows.add(row);
	}

	public boolean isAllValid() {
		for (RichTableRow row : rows) {
			if (!row.isValid) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Focuses the row by step from the focused one; false when there is none.
	 */
	private boolean moveFocus(int step) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).edtField.hasFocus()) {
				int next = i + step;
				if (next >= 0 && next < rows.size()) {
					rows.get(next).edtField.requestFocus();
					return true;
				}
				return false;
			}
		}
		return false;
	}

	private void closeViaWeiter() {
		bClosedViaWeiter = true;
		owner.handleBackBtn();
	}
}
