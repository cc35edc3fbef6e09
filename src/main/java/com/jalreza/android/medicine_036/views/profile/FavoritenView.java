/*
 * Lists the user's saved bookmarks from the local database and lets them be opened or deleted.
 * loadBookmarks runs two locale-filtered queries and turns each row into a Bookmark, whose date is
 * reformatted by a further query, then hands the list to BookmarksAdapter, which pads it with
 * blank rows to at least eight. The top button toggles edit mode, which swaps each row's
 * disclosure icon for a delete icon. Tapping that icon slides in a confirm button, and pressing it
 * deletes by topic id and reloads the list. Outside edit mode a row tap saves state and opens the
 * article.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.AbsoluteLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritenView extends MiddleViewTemplate {

    private AbsoluteLayout allContent;
    private View btnConfirm;

    private ListView lvResults;
    private LayoutInflater inflater;
    private View rotatedView;

    DbWork db;
    private boolean bEditMode;
    BookmarksAdapter adapter;

    /**
     * The button's tag holds the topic id set in getView, so deletion is keyed by topic rather
     * than by the bookmark's own id. The full reload afterwards rebuilds the list, its padding
     * rows and any open delete buttons.
     */
    View.OnClickListener mDeleteBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            System.out.println("Delete clicked!!!!");
            Integer topicID = (Integer) v.getTag();
            deleteBookmark(topicID);
            loadBookmarks();
        }
    };

    View.OnClickListener mConfirmButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            System.out.println("confirm button is clicked");
        }
    };

    /**
     * Acts only when rotatedView is set. It rotates that view back, hides the confirm overlay and
     * invalidates the adapter so the rows are rebuilt.
     */
    View.OnClickListener mWholeViewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            System.out.println("whole view is clicked");
            if (rotatedView != null) {
                rotatedView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_right));
                btnConfirm.setVisibility(View.GONE);
                allContent.setVisibility(View.GONE);
                rotatedView = null;
                adapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Order matters here. The layout must be inflated before setupView finds views by id, and
     * setupView must create the adapter before loadBookmarks fills it.
     */
    public FavoritenView(MedicineActivity act, HashMap<String, Object> reloadBundle) {
        super(act, R.string.profilFavoriten, false, R.string.topPanelLabelMenuBack,
                R.string.topPanelBtnStartEdit);

        mActivity.getLinearLayoutContent().removeAllViews();
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_favoriten"), null), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        bEditMode = false;

        db = mActivity.getDB();
        setupView();
        loadBookmarks();
        mActivity.updateNaviItemsHihglighting(3);
    }

    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_FAVORITEN;
    }

    private void setupView() {
        allContent = (AbsoluteLayout) mActivity.findViewById(R.id.confirmButtonLayout);
        allContent.setOnClickListener(mWholeViewClickListener);
        allContent.setVisibility(View.GONE);

        btnConfirm = mActivity.findViewById(R.id.btnDeleteConfirm);
        btnConfirm.setOnClickListener(mConfirmButtonClickListener);
        btnConfirm.setVisibility(View.GONE);

        lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
        // A cache colour hint of 0 is transparent, so the list does not paint a solid background
        // behind the rows while scrolling.
        lvResults.setCacheColorHint(0);
        adapter = new BookmarksAdapter();
        lvResults.setAdapter(adapter);

        lvResults.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Holds one row from the bookmark queries. glossaryTitle is either the glossary entry's title
     * or the sources label for bookmarks that have no glossary entry.
     */
    private class Bookmark {
        public int id;
        public int topicID;
        public int glossaryID;
        public String topicTitle;
        public String glossaryTitle;
        public String date;

        public Bookmark(int id, int topicID, int glossaryID, String date, String topicTitle, String glossaryTitle) {
            this.id = id;
            this.topicID = topicID;
            this.glossaryID = glossaryID;
            this.topicTitle = topicTitle;
            this.glossaryTitle = glossaryTitle;

            this.date = formatString(date);
        }

        /**
         * Splits a stored date-time into year, month and day using SQLite's strftime, then builds
         * "day. month year, ". The month name comes from the months_short array at index month
         * minus 1, so month 3 reads entry 2. If the query returns no row the result is empty. The
         * trailing comma and space are there because getView appends the glossary title directly
         * after this text.
         */
        private String formatString(String datetime) {
            String ret = "";

            String query = "SELECT strftime('%Y', '" + datetime + "'), strftime('%m', '" + datetime + "'), "
                    + "strftime('%d', '" + datetime + "')";
            Cursor c = db.executeQuery(query);
            if (c != null && c.moveToFirst()) {
                String year = c.getString(0);
                int monthNum = c.getInt(1);
                String month = mActivity.getResources().getStringArray(R.array.months_short)[monthNum - 1];
                String day = c.getString(2);
                c.close();
                ret = String.format("%s. %s %s, ", day, month, year);
            }
            return ret;
        }
    }

    /**
     * Rows that have a glossary entry are collected first and sources bookmarks after them, and
     * that order is the display order. A null cursor from either query just adds no rows, and the
     * adapter's list is replaced as a whole rather than merged.
     */
    private void loadBookmarks() {
        ArrayList<Bookmark> results = new ArrayList<Bookmark>();
        Bookmark item;
        String query = "select b.id, b.tid, b.gid, b.date_creation, "
                + "t.title as topicTitle, g.title as glossaryTitle "
                + "FROM bookmarks as b "
                + "inner join topics as t on b.tid=t.id "
                + "inner join glossary as g on b.gid=g.id"
                + " WHERE g." +  MedicineActivity.getWhereLocaleQ() + " AND t." + MedicineActivity.getWhereLocaleQ() + ";";

        Cursor c = db.executeQuery(query);

        if (c != null) {
            while (c.moveToNext()) {
                item = new Bookmark(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5));

                results.add(item);
            }
            c.close();
        }
        // Bookmarks without a glossary entry (gid == -1) are labelled as sources
        c = db.executeQuery("select b.id, b.tid, b.gid, b.date_creation, t.title as topicTitle FROM bookmarks " +
                "as b inner join topics as t on b.tid=t.id where b.gid == -1 AND t." +  MedicineActivity.getWhereLocaleQ() + ";");
        if (c != null) {
            while (c.moveToNext()) {
                item = new Bookmark(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), mActivity.getString(R.string.quellen));

                results.add(item);
            }
            c.close();
        }

        // Notifying after setItems makes the ListView ask getCount again and redraw every row with
        // the new padding.
        adapter.setItems(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the real bookmarks in elems and reports extra blank rows, so the list always shows at
     * least MIN_NUM_ITEMS rows.
     */
    private class BookmarksAdapter extends BaseAdapter {
        private ArrayList<Bookmark> elems;
        final int MIN_NUM_ITEMS = 8;
        int numItems;
        int numFakeItems;
        View lastV = null;

        public BookmarksAdapter() {
            elems = new ArrayList<Bookmark>(1);
            numItems = 0;
            numFakeItems = MIN_NUM_ITEMS;
        }

        public void setItems(ArrayList<Bookmark> items) {
            elems = items;
            numItems = elems.size();
            // With 3 bookmarks this gives 8 - 3 = 5 blank rows and a count of 8. With 10
            // bookmarks, max clamps the blank rows to 0 and the count is 10.
            numFakeItems = Math.max(MIN_NUM_ITEMS - numItems, 0);
        }

        public int getCount() {
            return numItems + numFakeItems;
        }

        class ViewHolder {
            TextView tvTopic;
            TextView tvModules;
            Button btnRealDelete;
            ImageView imgDelete;
            ImageView imgDisclousure;
        }


        public Object getItem(int position) {
            // Blank padding rows return null, and useBookmark checks for null before opening an
            // article.
            return (position < numItems) ? elems.get(position) : null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;
            // Padding rows use the same layout with its children removed, so they keep the size
            // and background of real rows but show no content.
            if (position >= numItems) {
                v = inflater.inflate(MedicineActivity.getLayoutId("favoriten_list_item"), parent, false);
                ((ViewGroup) v).removeAllViews();
            } else {
                v = inflater.inflate(MedicineActivity.getLayoutId("favoriten_list_item"), parent, false);
                Bookmark item = (Bookmark) getItem(position);
                ((TextView) v.findViewById(R.id.firstLine)).setText(item.topicTitle);
                ((TextView) v.findViewById(R.id.secondLine)).setText(item.date + item.glossaryTitle);

                // Edit mode shows the delete icon and hides the disclosure icon. The
                // notifyDataSetChanged call in switchEditMode rebuilds the rows so the swap takes
                // effect.
                v.findViewById(R.id.deleteIcon).setVisibility(bEditMode ? View.VISIBLE : View.GONE);
                v.findViewById(R.id.deleteIcon).setTag(item.topicID);
                v.findViewById(android.support.design.R.id.icon).setVisibility(!bEditMode ? View.VISIBLE : View.GONE);

                final Button btnRealDel = (Button) v.findViewById(R.id.buttonRealDelete);
                btnRealDel.setTag(item.topicID);
                v.findViewById(R.id.deleteIcon).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // lastV remembers the delete icon of the one row whose delete button is
                        // open. Tapping a different icon first replays a click on the old one to
                        // close it. lastV is cleared before that replay so the nested call does
                        // not try to close yet another row, and the nested call's close branch
                        // clears it again.
                        if (lastV != null && lastV != v) {
                            View temp = lastV;
                            lastV = null;
                            temp.performClick();
                        }
                        lastV = v;

                        if (btnRealDel.getVisibility() == View.GONE) {
                            btnRealDel.setVisibility(View.VISIBLE);
                            btnRealDel.setOnClickListener(mDeleteBtnListener);

                            // Slides the delete button in from one full width to the right of its
                            // place over 500 ms, while the icon turns 90 degrees anticlockwise.
                            // fillAfter keeps both at their end positions.
                            TranslateAnimation tanim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
                                    0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                                    0.0f);
                            tanim.setDuration(500);
                            tanim.setFillAfter(true);
                            btnRealDel.startAnimation(tanim);

                            RotateAnimation ranim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            ranim.setDuration(500);
                            ranim.setFillAfter(true);
                            v.startAnimation(ranim);
                        } else {
                            // A row that closes is no longer the open one.
                            lastV = null;
                            TranslateAnimation tanim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                    +1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                                    0.0f);
                            tanim.setDuration(700);

                            btnRealDel.startAnimation(tanim);

                            // The button is hidden and loses its listener only once the 700 ms
                            // slide-out has finished, so it stays on screen for the whole
                            // animation.
                            tanim.setAnimationListener(new Animation.AnimationListener() {

                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    btnRealDel.setOnClickListener(null);
                                    btnRealDel.setVisibility(View.GONE);
                                }
                            });

                            RotateAnimation ranim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            ranim.setDuration(700);
                            ranim.setFillAfter(true);
                            v.startAnimation(ranim);
                        }
                    }
                });
            }

            return v;
        }
    }

    private void deleteBookmark(int topicID) {
        db.clearBookmarks(topicID);
    }

    /**
     * Flips edit mode, relabels the top button to match, and rebuilds every row. handleTopBtn is
     * its only caller.
     */
    private void switchEditMode() {
        bEditMode = !bEditMode;
        mActivity.updateTopBtnLabel(bEditMode ? R.string.topPanelBtnStopEdit : R.string.topPanelBtnStartEdit);
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves state before showArticleView replaces this view. glossaryID is -1 for sources
     * bookmarks and is passed on unchanged.
     */
    private void useBookmark(int pos) {
        saveState();
        Bookmark bkm = (Bookmark) adapter.getItem(pos);
        if (bkm != null) {
            mActivity.showArticleView(bkm.topicID, false, bkm.glossaryID);
        }
    }

    @Override
    public void saveState() {
        // Only the view id 18 is stored here. The capacity of 4 is just the map's initial size.
        savedState = new HashMap<String, Object>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", Integer.valueOf(18));
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In edit mode row taps are ignored, so rows act only through their delete controls.
            if (!bEditMode) {
                useBookmark(position);
            }
        }
    };

    @Override
    public void handleBackBtn() {
        // Returns to menu selection 3, the same index this view highlights in the navigation when
        // it is created.
        mActivity.handleMenuItemSelection(3);
    }

    @Override
    public void handleTopBtn() {
        switchEditMode();
    }
}
