/*
 * Shows a calories calculator: the user picks one food from a checkbox-style list, presses
 * Calculate, and a second list shows how long each activity takes to burn that food's
 * kilocalories. The selected row index (checkedFood) and the calculated kilocalories (currentKCal,
 * -1 meaning not yet calculated) are shared between the two lists. Picking a food clears the
 * durations, and pressing Calculate fills them in. The constructor must build KalorienCtrl before
 * setupView, because the food adapter reads its list from it.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.data.KalorienCtrl;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class KalorienView extends MiddleViewTemplate {
    private LinearLayout tab1;
    private LinearLayout tab2;

    Button buttonTab1;
    Button buttonTab2;

    /**
     * Shows only the tab whose button was clicked and gives only that button the active
     * background. It is attached only on small screens, where the tab fields are assigned.
     */
    View.OnClickListener tabClickListener =  new View.OnClickListener() {
        public void onClick(View view) {
            tab1.setVisibility((view.getId() == R.id.btnKalorien0) ? View.VISIBLE : View.GONE);
            tab2.setVisibility((view.getId() == R.id.btnKalorien1) ? View.VISIBLE : View.GONE);
            buttonTab1.setBackgroundResource(view.getId() == R.id.btnKalorien0 ?
                                                        R.drawable.tab_view_active_background : R.drawable.tab_view_background);
            buttonTab2.setBackgroundResource(view.getId() == R.id.btnKalorien1 ?
                                                        R.drawable.tab_view_active_background : R.drawable.tab_view_background);
        }
    };

    private ListView foodsWheelView;
    private ListView activWheelView;
    private Button   buttonCalculate;

    private KalorienCtrl kalorienCtrl;

    /**
     * Index of the highlighted food row, or -1 while none has been picked.
     */
    private int     checkedFood = -1;
    /**
     * Kilocalories of the chosen food; -1 means the activity rows show empty durations.
     */
    private int     currentKCal = -1;

    private LayoutInflater inflater;

    // -------------------------------------------
    // ---------------- Public' part -------------
    // -------------------------------------------
    public KalorienView(MedicineActivity activity) {
        super(activity, R.string.topPanelLabelKalorienverbauch, true, R.string.topPanelLabelMenuBack, -1);

        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Replaces whatever the shared content area held with this view's layout, so the
        // findViewById calls in setupView resolve against it.
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("test_kalorien_view"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        kalorienCtrl = new KalorienCtrl(mActivity);
        setupView();

        saveState();
    }

    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK;
    }

    @Override
    public void handleBackBtn() {
        mActivity.handleMenuItemSelection(8);
    }

    public void setupView() {
        foodsWheelView = (ListView)mActivity.findViewById(R.id.foodsWheelView);
        foodsWheelView.setAdapter(new FoodAdapter(mActivity));
        foodsWheelView.setScrollingCacheEnabled(false);
        foodsWheelView.setDivider(null);
        // Choosing a food redraws the rows so the checkbox moves. It also resets currentKCal, so
        // old durations vanish until Calculate is pressed again.
        foodsWheelView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkedFood = position;
                foodsWheelView.invalidateViews();
                currentKCal = -1;
                updateKalories();
            }
        });

        activWheelView = (ListView)mActivity.findViewById(R.id.activWheelView);
        activWheelView.setScrollingCacheEnabled(false);
        activWheelView.setDivider(null);

        // The tab layouts and buttons are looked up only on small screens; on large screens tab1,
        // tab2 and the tab buttons stay null.
        if (!MedicineActivity.is_large_screen) {
            tab1 = (LinearLayout)mActivity.findViewById(R.id.linearLayoutTab1);
            tab2 = (LinearLayout)mActivity.findViewById(R.id.linearLayoutTab2);

            buttonTab1 = (Button)mActivity.findViewById(R.id.btnKalorien0);
            buttonTab2 = (Button)mActivity.findViewById(R.id.btnKalorien1);
            buttonTab1.setOnClickListener(tabClickListener);
            buttonTab2.setOnClickListener(tabClickListener);
        }

        buttonCalculate = (Button)mActivity.findViewById(R.id.buttonCalculateActivity);
        buttonCalculate.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View view) {
                currentKCal = kalorienCtrl.getFoodKalories(checkedFood);
                updateKalories();
            }});

        // Fills the activity list once with names and empty durations before anything is chosen.
        updateKalories();
    }


    // -------------------------------------------
    // --------------- Internal' part ------------
    // -------------------------------------------
    private void updateKalories() {
        // Rebuilds the activity list adapter from scratch on every call, turning each [name, kcal
        // per 10 min] pair into a row.
        ArrayList<String[]> activities_list = kalorienCtrl.getActivityList();

        String[] from={"name", "value"};
        int[] to={R.id.activ_name, R.id.activ_lenght};

        String value;

        ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;
        for (String[] activity : activities_list) {
            if (currentKCal!=-1)
              {
                // the activity value is the kcal burned per 10 minutes
                float kcal_val = Float.parseFloat(activity[1]);
                // Minutes needed = food kcal divided by kcal per 10 minutes, times 10. For
                // example, 500 kcal at 40 per 10 min gives 12.5 × 10 = 125.
                float result = (currentKCal / kcal_val)*10;

                float hours = 0;
                // Only totals strictly above 60 are split. For example, 125 becomes 2 hours and 5
                // minutes, while exactly 60 stays as 60 minutes.
                if (result > 60) {
                    hours = (float)Math.floor(result / 60.0);
                    result -= hours * 60;
               }

                String minutes_string = mActivity.getString(R.string.min);
                String hours_str = mActivity.getString(R.string.std);

                // The hours part is left out when zero, and minutes are rounded to whole numbers.
                // For example, 125 shows as "2 <hours label> 5 <minutes label>", and 50 shows as
                // "50 <minutes label>".
                value = String.format("%s%.0f " + minutes_string,
                      hours!=0 ? String.format("%.0f " + hours_str + " ", hours) : "", result);
              }
            else
                  value = "";


            map = new HashMap<String, String>();
            map.put("name", activity[0]);
            map.put("value", value);

            fillMaps.add(map);
        }

        SimpleAdapter lvAdapter = new SimpleAdapter(mActivity, fillMaps, MedicineActivity.getLayoutId("test_kalorien_activ_layout"), from, to);
        activWheelView.setAdapter(lvAdapter);

        if (currentKCal!=-1) {
            //random selection
            Random r = new Random();
            // Scrolls to a random activity row after a calculation. Random.nextInt needs a
            // non-empty activity list, or it throws.
            activWheelView.setSelection(r.nextInt(activities_list.size()));
        }
    }

    @Override
    public void saveState() {
        // Records this screen as view id 8 with test id 13. Nothing about the selected food is
        // saved.
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", 8);
        savedState.put("TEST_ID", 13);
    }

    // -------------------------------------------
    // ----------Internal's private part ----------
    // -------------------------------------------
    private class FoodAdapter extends BaseAdapter {
        public FoodAdapter(Context context) {
            factory = LayoutInflater.from(context);
        }

        public int getCount() {
            return foods.length;
        }

        public Object getItem(int i) {
            return foods[i];
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a fresh row on every call instead of reusing the recycled view. This way a row
         * that lost the selection never keeps the highlight text colour, which is set only for the
         * checked row.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = factory.inflate(MedicineActivity.getLayoutId("test_kalorien_food_layout"), null);

            int need_food = i;

            TextView valueTextView = (TextView) view.findViewById(R.id.food_name);
            valueTextView.setText(foods[i]);

            ImageView imgView = (ImageView) view.findViewById(R.id.flag);

            if (need_food == checkedFood) {
                valueTextView.setTextColor(0xFF003A4F);
                imgView.setImageResource(R.drawable.checkbox_plain_on);
            }
            else
                imgView.setImageResource(R.drawable.checkbox_plain_off);

            return view;
        }

        /**
         * The checked row is disabled, so clicking it again does not reset the calculated
         * durations.
         */
        public boolean isEnabled(int i) {
            return i != checkedFood;
        }

        private String[] foods;
        private LayoutInflater factory;
        {
            foods = kalorienCtrl.getFoodsList();
        }
    }
}
