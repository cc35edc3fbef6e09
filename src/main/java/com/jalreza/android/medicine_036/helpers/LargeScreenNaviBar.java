/*
 * Wires twelve navigation buttons so that each click asks the hosting activity to open a menu
 * item. setupPanel tags the buttons 1 to 12 in array order, and the shared listener passes that
 * tag to handleMenuItemSelection.
 */
package com.jalreza.android.medicine_036.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;

public class LargeScreenNaviBar {

	private Activity mActivity;

	private View.OnClickListener mNaviOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Object tag = v.getTag();

			// Clicks are ignored unless the activity is a MedicineActivity and the tag is an
			// Integer.
			if (mActivity != null && mActivity instanceof MedicineActivity
					&& tag != null && tag instanceof Integer) {

				((MedicineActivity) mActivity)
						.handleMenuItemSelection(((Integer) tag).intValue());

			}

		}
	};

	public LargeScreenNaviBar(Activity activity) {

		mActivity = activity;
		setupPanel();

	}

	private void setupPanel() {

		Button naviButton;

		int[] resIds = { R.id.MenuItemButton1, R.id.MenuItemButton2,
				R.id.MenuItemButton3, R.id.MenuItemButton4,
				R.id.MenuItemButton5, R.id.MenuItemButton6,
				R.id.MenuItemButton7, R.id.MenuItemButton8,
				R.id.MenuItemButton9, R.id.MenuItemButton10,
				R.id.MenuItemButton11, R.id.MenuItemButton12 };

		for (int i = 0; i < resIds.length; i++) {

			naviButton = ((Button) mActivity.findViewById(resIds[i]));
			// The tag is one-based: MenuItemButton1 selects item 1, and MenuItemButton12 selects
			// item 12.
			naviButton.setTag((i + 1));
			naviButton.setOnClickListener(mNaviOnClickListener);

		}

	}

}
