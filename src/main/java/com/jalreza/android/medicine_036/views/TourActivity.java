/*
 * Shows a swipeable gallery of tour images inside the main activity's content area. The
 * constructor replaces the content container's children with the inflated tour layout, logs a page
 * view and picks the image set by screen size, then wires up the gallery, back button and progress
 * overlay. ImageAdapter reads the chosen resource ids and builds one full-size image for each
 * position. Both the on-screen back button and the back key hand control to the activity with menu
 * selection 1.
 */
package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class TourActivity extends MiddleViewTemplate {
    private MedicineActivity mActivity;

    /**
     * Drawable ids shown by the gallery. They are set in the constructor before initLayout runs,
     * and the array length is the adapter's item count: 7 on large screens, 8 otherwise.
     */
    private Integer[] mImageIds;
    Gallery g;

    public TourActivity(MedicineActivity act, HashMap<String, Object> reloadBundle) {
        super(act, R.string.topPanelLabelTour, false, -1, -1);
        mActivity = act;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Clearing first leaves the tour layout as the only child, added at index 0 and stretched
        // to fill the container.
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("tour_view"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        EasyTracker.getTracker().trackPageView("/Start/Tour");
        if (MedicineActivity.is_large_screen) {
            mImageIds = new Integer[]{R.drawable.tour_01_large, R.drawable.tour_02_large, R.drawable.tour_03_large,
                    R.drawable.tour_04_large, R.drawable.tour_05_large, R.drawable.tour_06_large, R.drawable.tour_07_large};
        } else {
            mImageIds = new Integer[]{R.drawable.tour_01, R.drawable.tour_02, R.drawable.tour_03, R.drawable.tour_04,
                    R.drawable.tour_05, R.drawable.tour_06, R.drawable.tour_07, R.drawable.tour_08};
        }
        // This must run after the inflate above, because it looks up the gallery and buttons by id
        // in the activity's view tree.
        initLayout();
    }

    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_TOUR;
    }

    private void initLayout() {
        g = (Gallery) mActivity.findViewById(R.id.gallery);
        g.setAdapter(new ImageAdapter(mActivity));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            }
        });

        android.widget.Button button = (Button) mActivity.findViewById(R.id.TourViewBackButton);
        button.setOnClickListener(backClickListener);

        // The progress overlay is hidden at once, since the tour has nothing to load.
        LinearLayout progressBar = (LinearLayout) mActivity.findViewById(R.id.ProgressLayout);
        progressBar.setVisibility(View.GONE);

    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startMedicineActivity();
        }
    };

    /**
     * Scrolls the gallery to the given index, which should lie within the image count. It works
     * only after initLayout has assigned g.
     */
    public void setCurrent(int position) {
        g.setSelection(position);
    }

    private void startMedicineActivity() {
        mActivity.handleMenuItemSelection(1);
    }

    @Override
    public void handleBackBtn() {
        mActivity.handleMenuItemSelection(1);
    }

    private class ImageAdapter extends BaseAdapter {

        private Context mContext;
        int mGalleryItemBackground;
        private LayoutInflater factory;

        public ImageAdapter(Context c) {

            mContext = c;
        }

        public int getCount() {

            return mImageIds.length;
        }

        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Builds a new ImageView on each call. FIT_XY stretches it to fill the gallery cell
         * whatever the image's aspect ratio.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView prodView = new ImageView(mContext);
            prodView.setScaleType(ImageView.ScaleType.FIT_XY);
            prodView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            prodView.setAdjustViewBounds(true);

            prodView.setImageResource(mImageIds[position]);

            return prodView;
        }
    }
}
