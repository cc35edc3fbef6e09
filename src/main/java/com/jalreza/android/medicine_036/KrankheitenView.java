/*
 * Shows a disease listing with three tabs, A–Z, most frequent and children, which share one
 * CustomTableView. mCurrentType holds the active tab and drives the table's article type, the
 * tracked page name, the ad page id and the button highlighting. The constructor starts with the
 * type at -1, then either applies a type handed over in the saved-state map, restores a previously
 * saved state, or opens A–Z.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.HashMap;

public class KrankheitenView extends MiddleViewTemplate {
    private CustomTableView mTableView;
    private int mCurrentType;
    private final int TYPE_AZ = 0;
    private final int TYPE_HAUFIGSTE = 1;
    private final int TYPE_KINDER = 2;

    public KrankheitenView(MedicineActivity activity, HashMap<String, Object> bundleSavedState) {
        super(activity, R.string.topPanelLabelDiseasess, true, R.string.topPanelButtonMenu, -1);
        trackingName = "/Krankheiten";
        EasyTracker.getTracker().trackPageView(trackingName);

        // Set to -1 so that the first setType call sees a change and treats it as the initial tab,
        // which skips the banner refresh.
        mCurrentType = -1;
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_krankheiten"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mTableView = new CustomTableView(mActivity);

        setupView();
        mActivity.updateNaviItemsHihglighting(5);
        // A GLOBAL_KEY_AD_PARAM_CHILD entry selects a tab directly. Any other non-null map is
        // treated as state written by saveState.
        if (bundleSavedState != null) {
            if (bundleSavedState.containsKey("GLOBAL_KEY_AD_PARAM_CHILD")) {
                setType((Integer)bundleSavedState.get("GLOBAL_KEY_AD_PARAM_CHILD"));
            }
            else
                restoreFromSavedState(bundleSavedState);
        }
        else
            setType(TYPE_AZ);
    }

    @Override
    public int getSmartAdPageID() {
      // A–Z is the fallback for any type other than the two checked below, including -1.
      int result = SmartAdServerHelper.PAGE_ID_KRANKHEITEN_A_BIS_Z;

      switch (mCurrentType) {
          case TYPE_HAUFIGSTE:
              result = SmartAdServerHelper.PAGE_ID_KRANKHEITEN_HAUFIGSTE;
              break;
          case TYPE_KINDER:
              result = SmartAdServerHelper.PAGE_ID_KRANKHEITEN_KINDER;
              break;
      }
      return result;
    }

    private void setupView() {
        mActivity.findViewById(R.id.btnAZ).setOnClickListener(btnStateListener);
        mActivity.findViewById(R.id.btnHaufigste).setOnClickListener(btnStateListener);
        mActivity.findViewById(R.id.btnKinder).setOnClickListener(btnStateListener);
    }

    View.OnClickListener btnStateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null) {
                // Each button's tag must hold its type number as text. Untagged views are ignored,
                // and non-numeric tags make parseInt throw.
                int type = Integer.parseInt(tag.toString());

                setType(type);
             }
        }
    };

    private void setType(int type) {
        // Reselecting the current tab does nothing. Type must be 0–2, since trackNames is indexed
        // by it.
        if (mCurrentType != type) {
            int prevType = mCurrentType;
            mCurrentType = type;

            View currView;
            int articleType = -1;

            switch (type) {
                case TYPE_AZ:
                    currView = mActivity.findViewById(R.id.btnAZ);
                    articleType = 2;
                    break;
                case TYPE_HAUFIGSTE:
                    currView = mActivity.findViewById(R.id.btnHaufigste);
                    articleType = 3;
                    break;
                default:
                    currView = mActivity.findViewById(R.id.btnKinder);
                    articleType = 4;
                    break;
            }

            trackingName = trackNames[mCurrentType];
            EasyTracker.getTracker().trackPageView(trackingName);

            mTableView.setArticleType(articleType);

            if (currView != null) {
                currView.setBackgroundResource(R.drawable.tab_view_active_background);

                // From the initial -1, getPanelID returns the children button. Switching to A–Z or
                // most frequent therefore resets that button's background, while switching to
                // children skips it because it is the current view.
                View oldView = mActivity.findViewById(getPanelID(prevType));
                if (oldView != currView) {
                    oldView.setBackgroundResource(R.drawable.tab_view_background);
                }
            }

            // The ad banner is refreshed only on a real tab switch, not when the first tab is set.
            if (prevType >= 0) {
                mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
            }

            mTableView.hideSoftKeyboard();
        }
    }

    private int getPanelID(int type) {
        // Any type other than A–Z or most frequent, including -1, maps to the children button.
        return type == TYPE_AZ ? R.id.btnAZ : type == TYPE_HAUFIGSTE ? R.id.btnHaufigste : R.id.btnKinder;
    }

    @Override
    public void onGone() {
        mTableView.hideSoftKeyboard();
    }

    @Override
    public void saveState() {
        savedState = new HashMap<String, Object>();
        savedState.put("GLOBAL_KEY_VIEW_ID", 5);
        savedState.put("KRAN_CURR_TYPE", mCurrentType);
        // The table adds its own entries to the same map after the view id and current type.
        mTableView.saveState(savedState);
    }

    private void restoreFromSavedState(HashMap<String, Object> bundleSavedState) {
        // Sets the type directly, bypassing setType. So no setArticleType call or banner refresh
        // happens here, and only the active button's background is changed.
        mCurrentType = (Integer)bundleSavedState.get("KRAN_CURR_TYPE");
        trackingName = trackNames[mCurrentType];
        EasyTracker.getTracker().trackPageView(trackingName);

        mTableView.restoreState(bundleSavedState);
        mActivity.findViewById(getPanelID(mCurrentType)).setBackgroundResource(R.drawable.tab_view_active_background);
    }

    /**
     * Order must match TYPE_AZ, TYPE_HAUFIGSTE and TYPE_KINDER. It is initialised before the
     * constructor body runs, so setType can use it there.
     */
    private final String[] trackNames = new String[]{"/Krankheiten/AZ", "/Krankheiten/Häufigste", "/Krankheiten/Kinder"};
}
