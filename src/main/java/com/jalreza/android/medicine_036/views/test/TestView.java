/*
 * Runs one health test as a series of question pages inside the activity's content area and, after
 * the last page, hands the collected answers to ResultsFactory. The constructor inflates the test
 * layout and wires the two tab buttons. setupCurrentTest must be called afterwards: it loads the
 * test's info text and counts its questions, and restartTest then shows question 0. showQuestion
 * builds either a page of single- or multiple-choice answers or a page of three numeric or two-way
 * bio parameters that are set with a wheel. Each page stores its answers in ansverList at the
 * current question index, and currentTestState decides what the back button does.
 */
package com.jalreza.android.medicine_036.views.test;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.BMIWheelCtrl;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Ad page IDs, keywords, database queries and the special-case branches are all keyed on test_id.
 * Bio-parameter editing uses a wheel in an overlay container on large screens and a separate
 * details page on small screens.
 */
public class TestView extends MiddleViewTemplate {

    /**
     * tab1 holds the current question page and is cleared and rebuilt on every question; while
     * tab2 is visible, the back button leaves the test instead of stepping back.
     */
    private LinearLayout tab1;
    private LinearLayout tab2;
    private Button buttonTab1;
    private Button buttonTab2;

    private TextView textViewInfoTitle;
    private TextView textViewInfoText;

    /**
     * Assigned only by showBioparamsDetails and written by updateStatus on small screens;
     * showBioparamsQuestion uses a local array of the same name instead.
     */
    private TextView[] textViewBioParamValues;

    private LinearLayout linearLayoutWheelContainer;
    private BMIWheelCtrl bioParamsWheelCtrl;
    private WheelView wheelView;
    private Button nextButton;
    private LinearLayout nextButtonLayout;
    /**
     * Zero-based index of the page being shown, counted before the blood-pressure skip in
     * showQuestion shifts it.
     */
    private int question_number;
    /**
     * Number of pages to show before results; it starts as test_questions_count and can be lowered
     * or overridden by the answer to question 0.
     */
    private int questions_count;
    /**
     * Raw number of question rows in the database for this test, used to restore questions_count
     * whenever question 0 is answered again.
     */
    private int test_questions_count;
    /**
     * Entry i holds the answers given on page i; entries are replaced on revisits and appended in
     * page order, so the list index always matches question_number.
     */
    ArrayList <Answer[]> ansverList ;
    private TestState currentTestState;

    private LayoutInflater inflater;

    private DbWork db;

    /**
     * Bio parameters of the set on the current page, in cursor order; lookups by row tag and by
     * pos treat the list index and each entry's pos as the same number.
     */
    private ArrayList<BioParameter> bioParameters;

    /**
     * Both fields take the constructor argument; position indexes the test name array and test_id
     * keys the database and the switches below.
     */
    private int test_id;
    private int position;

    /**
     * Filled only on large screens, from the inline table rows that updateStatus writes into.
     */
    private TextView[] bioParamsNames;
    private TextView[] bioParamsInputs;

    /**
     * SIMPLE_QUESTION covers both answer pages and the bio-parameter overview page, because
     * showQuestion always sets it; BIOPARAMS_DETAILS is the small-screen edit page; RESULTS
     * follows showResults.
     */
    private enum TestState {
        SIMPLE_QUESTION,
        BIOPARAMS_DETAILS,
        RESULTS
    }

    /**
     * Maps test ids 0 to 16 to their ad page; any other id keeps PAGE_ID_NONE.
     */
    @Override
    public int getSmartAdPageID() {
        int id = SmartAdServerHelper.PAGE_ID_NONE;
        switch (test_id) {
            case 0 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_ALKOHOL_RISIKOTEST;
                break;
            case 1 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_ALLERGIE_RISIKOTEST;
                break;
            case 2 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_ALZHEIMERTEST;
                break;
            case 3 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_BIOLOGISCHES_ALTER;
                break;
            case 4 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_BLUTHOCHDRUCK_RISIKOTEST;
                break;
            case 5 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_BMI_RECHTER;
                break;
            case 6 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_BURNOUT;
                break;
            case 7 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_DIABETES_RISIKOTEST;
                break;
            case 8 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_FITNESS_TEST;
                break;
            case 9 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_GEISTIGE_FITNESS;
                break;
            case 10 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_HAARASFALL;
                break;
            case 11 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_HAUTTYPENTEST;
                break;
            case 12 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_HERZ_KREISLAUF_CHECK;
                break;
            case 13 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_KALORIENVERBRAUCHS_CHECK;
                break;
            case 14 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_SCHLAFSTORUNGEN;
                break;
            case 15 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_SONNENSCHUTZTEST;
                break;
            case 16 :
                id = SmartAdServerHelper.PAGE_ID_TESTS_WAIST_TO_HIP;
                break;
        }
        return id;
    }

    /**
     * Returns the keyword for test ids 0 to 16 and falls back to "hometest" for any other id.
     */
    @Override
    public String getKeyword() {
        String id = "";
        switch (test_id) {
            case 0 :
                id = "alkohol";
                break;
            case 1 :
                id = "allergie";
                break;
            case 2 :
                id = "alzheimertest";
                break;
            case 3 :
                id = "bioalter";
                break;
            case 4 :
                id = "bluthochdruck";
                break;
            case 5 :
                id = "bmirechner";
                break;
            case 6 :
                id = "burnout";
                break;
            case 7 :
                id = "diabetes";
                break;
            case 8 :
                id = "geistigefitness";
                break;
            case 9 :
                id = "fitnesstest";
                break;
            case 10 :
                id = "haarausfall";
                break;
            case 11 :
                id = "hauttypentest";
                break;
            case 12 :
                id = "herzkreislauf";
                break;
            case 13 :
                id = "kalorienverbrauch";
                break;
            case 14 :
                id = "schlafstoerung";
                break;
            case 15 :
                id = "sonnenschutztest";
                break;
            case 16 :
                id = "waisttohip";
                break;
                default:
                    id = "hometest";
                    break;
        }
        return id;
    }

    /**
     * The layout is inflated and added before setupView, because setupView finds the tab and info
     * views through the activity. Questions are not loaded here; setupCurrentTest does that.
     */
    public TestView(MedicineActivity activity, int position) {
        super(activity, View.NO_ID, true, R.string.topPanelLabelMenuBack, View.NO_ID);

        this.position = position;
        test_id = position;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears whatever view the content area showed before, so the test layout becomes its only
        // child, added at index 0 and filling the area.
        mActivity.getLinearLayoutContent().removeAllViews();

        mActivity.getLinearLayoutContent().addView(
                inflater.inflate(MedicineActivity.getLayoutId("content_test"), null),
                0,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        db = mActivity.getDB();
        setupView();

        saveState();

        // Uses the same 8 that saveState records as the view id and that the back paths pass to
        // handleMenuItemSelection to leave the test.
        mActivity.updateNaviItemsHihglighting(8);

    }

    /**
     * While the info tab is open, back always leaves the test. Otherwise it goes back one page,
     * returns from the edit page to the question page, or, from results, reshows the last page,
     * since showNextQuestion never moves question_number past the last index.
     */
    @Override
    public void handleBackBtn() {
        if (tab2.getVisibility() == View.VISIBLE) {
            mActivity.handleMenuItemSelection(8);
        }
        else if (currentTestState == TestState.SIMPLE_QUESTION) {
            handleBackBtnSimpleQuestion();
        }
        else if (currentTestState == TestState.BIOPARAMS_DETAILS) {
            handleBackBtnBioparams();
        }
        else if (currentTestState == TestState.RESULTS) {
            showQuestion(question_number);
        }
    }

    /**
     * Hides the large-screen wheel overlay first so it does not stay over the previous page; the
     * field is null until a bio-parameter row has been tapped.
     */
    private void handleBackBtnSimpleQuestion() {
        if (MedicineActivity.is_large_screen  &&  linearLayoutWheelContainer != null) {
            linearLayoutWheelContainer.setVisibility(View.GONE);
        }
        showPrevQuestion();
    }

    /**
     * showQuestion rebuilds the same page, which reloads bioParameters from the database and
     * resets the top panel.
     */
    private void handleBackBtnBioparams() {
        if (MedicineActivity.is_large_screen  &&  linearLayoutWheelContainer != null) {
            linearLayoutWheelContainer.setVisibility(View.GONE);
        }
        showQuestion(question_number);
    }

    /**
     * Looks the views up through the activity, so this only works after content_test has been
     * inflated into the content area.
     */
    public void setupView() {
        tab1 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab1);
        tab2 = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTab2);
        buttonTab1 = (Button) mActivity.findViewById(R.id.btnTop0);
        buttonTab2 = (Button) mActivity.findViewById(R.id.btnTop1);

        buttonTab1.setOnClickListener(tabClickListener);
        buttonTab2.setOnClickListener(tabClickListener);

        textViewInfoTitle = (TextView) mActivity.findViewById(R.id.textViewInfoTitle);
        textViewInfoText = (TextView) mActivity.findViewById(R.id.textViewInfoText);
    }

    /**
     * Shows the tab whose button was clicked, hides the other and gives only the clicked button
     * the active background.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            tab1.setVisibility(v.getId() == R.id.btnTop0 ? View.VISIBLE : View.GONE);
            tab2.setVisibility(v.getId() == R.id.btnTop1 ? View.VISIBLE : View.GONE);

            buttonTab1.setBackgroundResource(v.getId() == R.id.btnTop0 ? R.drawable.tab_view_active_background : R.drawable.tab_view_background);
            buttonTab2.setBackgroundResource(v.getId() == R.id.btnTop1 ? R.drawable.tab_view_active_background : R.drawable.tab_view_background);
        }
    };

    public LinearLayout getTab1() {
        return tab1;
    }

    /**
     * Loads the test row, fills the info texts and the left tab label, tracks the start, then
     * counts the question rows and restarts the test. If the test row is missing, nothing beyond
     * the top panel is set and no question is shown.
     */
    public void setupCurrentTest() {
        mActivity.updateTopPanelLabelsAndVisibility(this);
        mActivity.setTopLabel(mActivity.getResources().getStringArray(R.array.test_names_array)[position]);

        Cursor c = db.getTest(test_id);
        if (c != null  &&  c.moveToFirst()) {
            String info_text = c.getString(c.getColumnIndex("info_text"));
            // Stored text holds a literal backslash followed by n; this turns each such pair into
            // a real line break.
            info_text = info_text.replace("\\n", "\n");
            String info_title = c.getString(c.getColumnIndex("info_title"));
            info_title = info_title.replace("\\n", "\n");

            textViewInfoTitle.setText(info_title);
            textViewInfoText.setText(info_text);

            buttonTab1.setText(c.getString(c.getColumnIndex("left_tab_text")));

            trackingName = c.getString(c.getColumnIndex("tracking_name"));
            EasyTracker.getTracker().trackPageView(trackingName);
            EasyTracker.getTracker().trackEvent("TestStarted", trackingName, null, -1);
            if (c != null) c.close();

            // Counts rows by stepping through the cursor; for example, 10 rows set both
            // questions_count and test_questions_count to 10.
            int q_count = 0;

            c = db.getAllQuestions(test_id);

            if (c != null) {
                while (c.moveToNext()) {
                    q_count++;
                }
                c.close();

                questions_count = test_questions_count = q_count;

                restartTest();
            }
        } else if (c != null) {
            c.close();
        }
    }

    /**
     * Starts over at page 0 with an empty answer list; the capacity of 20 is only an initial size
     * and the list grows as needed.
     */
    public void restartTest() {
        currentTestState = TestState.SIMPLE_QUESTION;
        question_number = 0;
        ansverList = new ArrayList<Answer[]>(20);
        showQuestion(question_number);
    }

    /**
     * Advances only while another page exists; with 12 pages and question_number 11, 12 < 12 fails
     * and results are shown, leaving question_number at 11.
     */
    private void showNextQuestion() {
        if (question_number + 1 < questions_count) {
            question_number++;
            showQuestion(question_number);
        } else {
            // show results
            showResults();
        }
    }

    /**
     * Going back from the first page leaves the test through the menu selection.
     */
    private void showPrevQuestion() {
        if (question_number != 0) {
            question_number--;
            showQuestion(question_number);
        } else {
            mActivity.handleMenuItemSelection(8);
        }
    }

    /**
     * Passes the whole answer list, indexed by page, to the results chosen for this test id.
     */
    private void showResults() {
        EasyTracker.getTracker().trackEvent("TestCompleted", trackingName, null, -1);
        currentTestState = TestState.RESULTS;
        Results r = ResultsFactory.getResults(test_id, ansverList, mActivity);
        r.showResults();
    }

     /**
      * Set by the first answer in test 4; while true, every page after the first loads the next
      * database question, so page 1 shows question 2 and question 1 is never shown.
      */
     private boolean bluthochdruckMaleFlag = false;

    /**
     * Loads the question row for the page and picks the page type. The loop keeps the values of
     * the last row returned. With no rows, q_id stays 0 and bioparamsset_id stays -1, so a simple
     * page with null text is built.
     */
    private void showQuestion(int number) {
        currentTestState = TestState.SIMPLE_QUESTION;
        int q_id = 0;
        String text = null;
        boolean is_multichoose = false;
        int bioparamsset_id = -1;

        // in the blood pressure test male users skip the question following the first one
        if (test_id == 4  &&  number > 0  &&  bluthochdruckMaleFlag) {
            number ++;
        }

        Cursor c = db.getQuestion(test_id, number);
        if (c != null) {
            while (c.moveToNext()) {
                q_id = c.getInt(c.getColumnIndex("id"));
                // In test 8, page 2 uses the following question id when the first bio parameter
                // has value 1; this relies on bioParameters having been filled by an earlier
                // bio-parameter page of the same test.
                if (test_id == 8  &&  number == 2  &&  this.bioParameters.get(0).value == 1) {
                    q_id ++;
                }

                is_multichoose = c.getInt(c.getColumnIndex("multichoose")) == 1 ? true : false;
                bioparamsset_id = c.getInt(c.getColumnIndex("bioparamsset_id"));

                text = c.getString(c.getColumnIndex("text"));
            }
            c.close();

            // A non-negative set id marks a bio-parameter page; -1, the default, means an ordinary
            // answer list.
            if (bioparamsset_id >= 0) {
                showBioparamsQuestion(q_id, bioparamsset_id, text);
            } else {
                showSimpleQuestion(q_id, text, is_multichoose);
            }
        }
    }


    /**
     * Toggles one multiple-choice answer and shows the Next button only while at least one answer
     * on the page is checked. For example, with A0 and A2 stored as checked, tapping A2 unchecks
     * it, A0 keeps Next visible, and tapping A1 grows the stored array to three.
     */
    View.OnClickListener ansverSimpleCheckClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Answer ansver = (Answer) v.getTag();
            if (ansverList.size() >  question_number) {
                boolean addFlag = true;
                Answer[] saved = ansverList.get(question_number);
                // Matches by answer number rather than by object, so an answer restored from an
                // earlier visit is toggled in place.
                for (Answer ans : saved) {
                    if (ans.number == ansver.number) {
                        addFlag = false;
                        ans.checked = !ans.checked;
                    }
                }
                // An answer tapped for the first time is appended checked, and the larger array
                // replaces the old one in the list.
                if (addFlag) {
                    Answer[] temp = new Answer[saved.length+1];
                    for (int i=0; i < saved.length; i ++) {
                        temp[i] = saved[i];
                    }
                    ansver.checked = true;
                    temp[saved.length] = ansver;
                    saved = temp;
                    ansverList.set(question_number, saved);
                }

                boolean hasChecked = false;
                for (Answer a : saved) {
                    if (a.checked) hasChecked = true;
                }
                nextButtonLayout.setVisibility(hasChecked ? View.VISIBLE : View.GONE);
            }
            else {
                // ArrayList.add at an index throws when the index exceeds the size; here size is
                // at most question_number, so this only succeeds when they are equal, appending
                // the page's first entry.
                ansver.checked = true;
                Answer[] saved = {ansver};
                ansverList.add(question_number, saved);
                nextButtonLayout.setVisibility(View.VISIBLE);
            }

            ((AnswerCheckViewItem)v).onClick(ansver.checked);
        }
    };


    /**
     * Stores the tapped choice as the page's only answer and moves on at once, so no Next button
     * is needed. The tapped item stops taking clicks, so a repeated tap cannot store and advance
     * again.
     */
    View.OnClickListener ansverSimpleRadioClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            v.setClickable(false);
            Answer answer = (Answer) v.getTag();
            answer.checked = true;
            // set throws IndexOutOfBoundsException when the page has no entry yet; the fallback
            // appends it instead.
            try {
                ansverList.set(question_number, new Answer[]{answer});
            } catch (Exception e) {
                ansverList.add(question_number, new Answer[]{answer});
            }

            // Each answer to the first question starts again from the test's full count.
            if (question_number == 0) questions_count = test_questions_count;

            // In test 15, first answers 6, 7 and 8 drop one page, so results come one page
            // earlier.
            if (test_id == 15  &&  question_number == 0  &&  (answer.number == 6 || answer.number == 7 || answer.number == 8)) {
                questions_count --;
            }

            // In test 4, answer 0 turns on the skip and drops one page, and answer 1 turns it off
            // and fixes the count at 12. For instance, with 13 question rows both answers lead to
            // 12 pages.
            if (test_id == 4  &&  question_number == 0  &&  answer.number == 0) {
                bluthochdruckMaleFlag = true;
                questions_count --;
            }
            else if (test_id == 4  &&  question_number == 0  &&  answer.number == 1) {
                bluthochdruckMaleFlag = false;
                questions_count = 12;
            }
            showNextQuestion();
        }
    };


    /**
     * Rebuilds tab1 as a scrollable column: the question in bold, one item per answer row and, for
     * multiple choice, a right-aligned Next button.
     */
    private void showSimpleQuestion(int q_id, String q_text, boolean is_multichoose) {
        tab1.removeAllViews();

        TextView textViewQuestion = new TextView(this.mActivity);
        textViewQuestion.setTextColor(Color.BLACK);

        // Converts 16 dp to pixels so the text size is the same on every screen density.
        textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.mActivity.getResources().getDisplayMetrics())
        );
        textViewQuestion.setTypeface(null, Typeface.BOLD);

        textViewQuestion.setText(q_text);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);

        LinearLayout content_layout = new LinearLayout(this.mActivity);
        content_layout.setOrientation(LinearLayout.VERTICAL);
        content_layout.addView(textViewQuestion, params);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Cursor c = db.getAnsvers(q_id);
        if (c != null) {
            while (c.moveToNext()) {

                // On large screens the first item gets a top margin and the last a bottom margin,
                // so the answers form one padded block; on small screens every item shares the
                // margin-free params set above.
                if (MedicineActivity.is_large_screen) {
                    if (c.isFirst()) {
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        params.setMargins(30, 30, 30, 0);
                    }
                    else if (c.isLast()) {
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        params.setMargins(30, 0, 30, 30);
                    }
                    else {
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        params.setMargins(30, 0, 30, 0);
                    }
                }

                // Reuses the stored Answer with the same number when one exists, so earlier ticks
                // reappear, and the object the listener toggles is the one kept in ansverList.
                if (is_multichoose) {
                    Answer ansver = new Answer(c);
                    if (ansverList.size() > question_number) {
                        Answer[] saved = ansverList.get(question_number);
                        for (Answer ans : saved) {
                            if (ans.number == ansver.number) {
                                ansver = ans;
                            }
                        }
                    }
                    LinearLayout item = new AnswerCheckViewItem(this.mActivity, ansver, c.isFirst(), c.isLast());
                    item.setOnClickListener(ansverSimpleCheckClickListener);
                    content_layout.addView(item, params);
                }
                else {
                    // A new Answer is created every time, so an earlier single choice is not shown
                    // as selected when the page is revisited.
                    LinearLayout item = new AnswerRadioViewItem(this.mActivity, new Answer(c), c.isFirst(), c.isLast());
                    item.setOnClickListener(ansverSimpleRadioClickListener);
                    content_layout.addView(item, params);
                }
            }
            c.close();
        }

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ScrollView content_scroll = new ScrollView(this.mActivity);
        content_scroll.setVerticalScrollBarEnabled(false);
        content_scroll.setLayoutParams(params2);
        content_scroll.addView(content_layout, params2);

        // A height of 1 with weight 1 lets the scroll view take all the space left in tab1.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, 1);
        tab1.addView(content_scroll, params3);

        if (is_multichoose) {
            Button bNext = new Button(this.mActivity);
            bNext.setText(this.mActivity.getString(R.string.weiter));
            bNext.setBackgroundResource(R.drawable.blue_btn_background);
            bNext.setTextColor(Color.WHITE);
            bNext.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.mActivity.getResources().getDisplayMetrics())
            );
            bNext.setPadding(50, 10, 50, 10);

            bNext.setTypeface(null, Typeface.BOLD);

            bNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextQuestion();
                }
            });

            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            params.topMargin = 10;

            nextButtonLayout = new LinearLayout(mActivity);
            nextButtonLayout.setGravity(Gravity.RIGHT);
            nextButtonLayout.addView(bNext, params);

            // Next starts hidden unless the stored entry still has a checked answer; a revisited
            // page whose answers were all unchecked again keeps it hidden.
            boolean state = false;
            if (ansverList.size() > question_number) {
                Answer[] saved = ansverList.get(question_number);
                for (Answer a : saved) {
                    if (a.checked) state = true;
                }
            }
            nextButtonLayout.setVisibility(state ? View.VISIBLE : View.GONE);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            content_layout.addView(nextButtonLayout, params4);
        }
    }


    /**
     * Inflates the bio-parameter page and shows up to three parameter names and values. On large
     * screens each row opens the wheel overlay; on small screens a tap anywhere on the set opens
     * the details page. Next stores the question's answer rows unchanged as this page's answer and
     * is shown only when every parameter has a value.
     */
    private void showBioparamsQuestion(int q_id, final int bioparamsset_id, String q_text) {
        tab1.removeAllViews();

        tab1.addView(inflater.inflate(MedicineActivity.getLayoutId("test_bioparams_layout"), null), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (MedicineActivity.is_large_screen) {
            TableLayout tl = (TableLayout) tab1.findViewById(R.id.tableTestBioparamsInput);

            bioParamsNames = new TextView[3];
            bioParamsNames[0] = (TextView) tab1.findViewById(R.id.textViewBioParam1);
            bioParamsNames[1] = (TextView) tab1.findViewById(R.id.textViewBioParam2);
            bioParamsNames[2] = (TextView) tab1.findViewById(R.id.textViewBioParam3);

            bioParamsInputs = new TextView[3];
            bioParamsInputs[0] = (TextView) tab1.findViewById(R.id.textViewBioParamValue1);
            bioParamsInputs[1] = (TextView) tab1.findViewById(R.id.textViewBioParamValue2);
            bioParamsInputs[2] = (TextView) tab1.findViewById(R.id.textViewBioParamValue3);

            TableRow [] tableRowBioParams = {(TableRow) tl.findViewById(R.id.row0),
                    (TableRow) tl.findViewById(R.id.row1),
                    (TableRow) tl.findViewById(R.id.row2)};

            // Each row is tagged with its index 0 to 2, which the click listener uses as the
            // bioParameters index.
            for (int i=0; i < bioParamsInputs.length; i++) {
                tableRowBioParams[i].setTag(i);
                tableRowBioParams[i].setOnClickListener(largeBioParamsClickListener);
            }
        }
        else {
            LinearLayout linearLayoutBioparamsSet = (LinearLayout) tab1.findViewById(R.id.linearLayoutBioparamsSet);
            linearLayoutBioparamsSet.setClickable(true);
            linearLayoutBioparamsSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBioparamsDetails(bioparamsset_id);
                }
            });
        }

        // Places each answer at the slot given by its number, so numbers are taken to run from 0
        // to count minus 1. With no cursor, the page's answer is stored as null.
        Cursor c = db.getAnsvers(q_id);
        Answer[] saved = null;
        if (c != null) {
            saved = new Answer[c.getCount()];
            while (c.moveToNext()) {
                Answer ansver = new Answer(c);
                saved[ansver.number] = ansver;
            }
            c.close();
        }
        final Answer[] fsaved = saved;

        TextView textViewQuest = (TextView) tab1.findViewById(R.id.textViewQuestion);
        textViewQuest.setText(q_text);

        nextButton = (Button) tab1.findViewById(R.id.buttonNext);
        // The button label comes from the parameter set.
        nextButton.setText(db.getBioparamsSetButton(bioparamsset_id));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same set-or-append rule as the single-choice listener: replace an existing
                // entry, otherwise append.
                try {
                    ansverList.set(question_number, fsaved);
                } catch (Exception e) {
                    ansverList.add(question_number, fsaved);
                }
                if (MedicineActivity.is_large_screen  &&  linearLayoutWheelContainer != null) {
                    linearLayoutWheelContainer.setVisibility(View.GONE);
                }
                showNextQuestion();
            }
        });

        TextView[] textViewBioParams = {(TextView) tab1.findViewById(R.id.textViewBioParam1),
                (TextView) tab1.findViewById(R.id.textViewBioParam2),
                (TextView) tab1.findViewById(R.id.textViewBioParam3)};

        TextView[] textViewBioParamValues = {(TextView) tab1.findViewById(R.id.textViewBioParamValue1),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue2),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue3)};

        // Rebuilt from the database on every visit to this page, replacing any list kept from an
        // earlier page.
        bioParameters = new ArrayList<BioParameter>();
        c = db.getBioparams(bioparamsset_id);
        if (c != null) {
            while (c.moveToNext()) {
                BioParameter bp = new BioParameter(c);
                bioParameters.add(bp);
                // Names and numeric values are placed by cursor position, text values by bp.pos. A
                // value of -1 means not entered and shows empty. A text parameter shows one of two
                // strings for 0 and 1, and test 8 uses its own pair.
                textViewBioParams[c.getPosition()].setText(bp.text);
                if (bp.is_text) {
                    if (test_id == 8) textViewBioParamValues[bp.pos].setText(
                            bp.value == 0 ?
                                    mActivity.getString(R.string.mann) :
                                    (bp.value == 1 ?
                                            mActivity.getString(R.string.frau) :
                                            ""));
                    else textViewBioParamValues[bp.pos].setText(bp.value == 0 ? mActivity.getString(R.string.male) :
                            (bp.value == 1 ? mActivity.getString(R.string.female) : ""));
                }
                else textViewBioParamValues[c.getPosition()].setText(bp.value == -1 ? "" : bp.value + "");
            }
            c.close();
        }

        // On small screens an untouched set shows only a prompt in the middle value slot, with the
        // other two blank.
        if (!MedicineActivity.is_large_screen  &&  isBioparamsTotallyEmpty()) {
            textViewBioParamValues[0].setText("");
            textViewBioParamValues[1].setText(mActivity.getString(R.string.eintragen));
            textViewBioParamValues[2].setText("");
        }
        nextButton.setVisibility(isBioparamsTotallyFilled() ? View.VISIBLE : View.GONE);

        // Clears the top button label and turns search back on, undoing what the details page set.
        iTopBtnLabelResId = View.NO_ID;
        bIsTopSearchEnabled = true;
        mActivity.updateTopPanelLabelsAndVisibility(this);
        mActivity.setTopLabel(mActivity.getResources().getStringArray(R.array.test_names_array)[position]);
    }

    /**
     * Opens the wheel overlay beside the tapped row and loads the wheel with that parameter's
     * choices. showLargeBioparamsDetails runs first because it looks up the container and wheel
     * used just below.
     */
    View.OnClickListener largeBioParamsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLargeBioparamsDetails();
            final int tag = (Integer) v.getTag();
            linearLayoutWheelContainer.setVisibility(View.VISIBLE);
            bioParamsWheelCtrl.setNameBmiHeader(bioParamsNames[tag].getText().toString());

            // calculating top margin for the wheel control container
            Rect rectgle= new Rect();
            Window window= mActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            int StatusBarHeight= rectgle.top;
            int TitleBarHeight= StatusBarHeight;
            int statusBarHeight = mActivity.getLinearLayoutTop().getHeight();
            int[] coordinates = {0, 0};
            bioParamsNames[tag].getLocationOnScreen(coordinates);
            int margin = coordinates[1] - TitleBarHeight - statusBarHeight;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayoutWheelContainer.getLayoutParams();
            params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
            linearLayoutWheelContainer.setLayoutParams(params);

            linearLayoutWheelContainer.setVisibility(View.VISIBLE);

            wheelView.addChangingListener(changedListener);
            wheelView.addScrollingListener(scrolledListener);
            wheelView.setVisibility(View.VISIBLE);

            // currentBioparamPos takes bp.pos, which updateStatus uses both as the list index and
            // as the index of the value view to write.
            BioParameter bp; bp = bioParameters.get((Integer) v.getTag());
            if (bp != null) {
                currentBioparamPos = bp.pos;
                if (bp.is_text) {
                    String[] items;
                    if (test_id == 8) items = new String[] {mActivity.getString(R.string.mann), mActivity.getString(R.string.frau)};
                    else items = new String[] {mActivity.getString(R.string.male), mActivity.getString(R.string.female)};
                    // For a two-way parameter the wheel index is the value itself; an unset value
                    // (-1) starts at the first item.
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, items);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    if (bp.value != -1) wheelView.setCurrentItem(bp.value);
                    else wheelView.setCurrentItem(0);
                }
                else {
                    // For a numeric parameter the wheel index is value minus min_value; with min
                    // 100 and value 175 the wheel starts at item 75.
                    NumericWheelAdapter adapter = new NumericWheelAdapter(mActivity, bp.min_value, bp.max_value);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    if (bp.value != -1) wheelView.setCurrentItem(bp.value - bp.min_value);
                    else wheelView.setCurrentItem(0);
                }
                // Writes the wheel's current item straight back into the parameter, so just
                // opening an unset row gives it a value, such as min_value for a numeric one.
                updateStatus();
            }
        }
    };

    /**
     * Finds the overlay container and wheel through the activity. The accept action hides the
     * overlay, saves all three values and rechecks whether Next can be shown, so bioParameters
     * must hold at least three entries.
     */
    private void showLargeBioparamsDetails() {
        linearLayoutWheelContainer = (LinearLayout) mActivity.findViewById(R.id.linearLayoutWheelContainer);
        bioParamsWheelCtrl = (BMIWheelCtrl) mActivity.findViewById(R.id.bmiWheelControl);
        bioParamsWheelCtrl.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutWheelContainer.setVisibility(View.GONE);

                db.setBioparameterValue(
                        bioParameters.get(0).id, bioParameters.get(0).value,
                        bioParameters.get(1).id, bioParameters.get(1).value,
                        bioParameters.get(2).id, bioParameters.get(2).value);

                nextButton.setVisibility(isBioparamsTotallyFilled() ? View.VISIBLE : View.GONE);

            }
        });
        wheelView = bioParamsWheelCtrl.getWheelView();
    }

    /**
     * True when no parameter is -1; an empty list also counts as filled.
     */
    private boolean isBioparamsTotallyFilled() {
        for (BioParameter bp : bioParameters) {
            if (bp.value == -1) return false;
        }
        return true;
    }

    /**
     * True when no parameter has a non-negative value; an empty list also counts as empty.
     */
    private boolean isBioparamsTotallyEmpty() {
        for (BioParameter bp : bioParameters) {
            if (bp.value >= 0) return false;
        }
        return true;
    }

    /**
     * Small-screen edit page: one tappable row per parameter and a wheel that stays hidden until a
     * row is tapped. Back returns to the question page, while the top button saves the values
     * first.
     */
    private void showBioparamsDetails(int bioparamsset_id) {

        currentTestState = TestState.BIOPARAMS_DETAILS;

        tab1.removeAllViews();

        tab1.addView(inflater.inflate(MedicineActivity.getLayoutId("test_bioparams_layout_details"), null), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        wheelView = (WheelView) tab1.findViewById(R.id.wheelView);
        wheelView.setVisibility(View.GONE);

        TextView[] textViewBioParams = {(TextView) tab1.findViewById(R.id.textViewBioParam1),
                (TextView) tab1.findViewById(R.id.textViewBioParam2),
                (TextView) tab1.findViewById(R.id.textViewBioParam3)};

        // Assigns the field that updateStatus writes into on small screens, so this must run
        // before any wheel event on this page.
        textViewBioParamValues = new TextView[] {(TextView) tab1.findViewById(R.id.textViewBioParamValue1),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue2),
                (TextView) tab1.findViewById(R.id.textViewBioParamValue3)};

        LinearLayout[] linearLayoutBioParams = {(LinearLayout) tab1.findViewById(R.id.linearLayoutBioParam1),
                (LinearLayout) tab1.findViewById(R.id.linearLayoutBioParam2),
                (LinearLayout) tab1.findViewById(R.id.linearLayoutBioParam3)};

        for (BioParameter bp : bioParameters) {
            textViewBioParams[bp.pos].setText(bp.text);
            if (bp.is_text) {
                if (test_id == 8) textViewBioParamValues[bp.pos].setText(
                        bp.value == 0 ?
                                mActivity.getString(R.string.mann) :
                                (bp.value == 1 ?
                                        mActivity.getString(R.string.frau) :
                                        ""));
                else textViewBioParamValues[bp.pos].setText(bp.value == 0 ? mActivity.getString(R.string.male) :
                        (bp.value == 1 ? mActivity.getString(R.string.female) : ""));
            }
            else textViewBioParamValues[bp.pos].setText(bp.value == -1 ? "" : bp.value + "");

            // Tags each row with its pos, the index the row listener uses to fetch the parameter.
            linearLayoutBioParams[bp.pos].setTag(bp.pos);
            linearLayoutBioParams[bp.pos].setOnClickListener(linearLayoutBioParamsClickListener);
        }


        // Shows a stop-edit label on the top button and turns search off; handleTopBtn handles
        // that button.
        iTopBtnLabelResId = R.string.topPanelBtnStopEdit;
        bIsTopSearchEnabled = false;
        mActivity.updateTopPanelLabelsAndVisibility(this);
        mActivity.setTopLabel(mActivity.getResources().getStringArray(R.array.test_names_array)[position]);
    }

    /**
     * -1 until a row is tapped; updateStatus uses it as a list index, so it must only run after a
     * row listener sets it, and only those listeners attach the wheel listeners.
     */
    private int currentBioparamPos = -1;

    /**
     * Same wheel setup as the large-screen listener, without positioning an overlay; the wheel
     * sits inside the details page.
     */
    View.OnClickListener linearLayoutBioParamsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            wheelView.addChangingListener(changedListener);
            wheelView.addScrollingListener(scrolledListener);
            wheelView.setVisibility(View.VISIBLE);

            BioParameter bp; bp = bioParameters.get((Integer) v.getTag());
            if (bp != null) {
                currentBioparamPos = bp.pos;
                if (bp.is_text) {
                    String[] items;
                    if (test_id == 8) items = new String[] {mActivity.getString(R.string.mann), mActivity.getString(R.string.frau)};
                    else items = new String[] {mActivity.getString(R.string.male), mActivity.getString(R.string.female)};
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, items);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    if (bp.value != -1) wheelView.setCurrentItem(bp.value);
                    else wheelView.setCurrentItem(0);
                }
                else {
                    NumericWheelAdapter adapter = new NumericWheelAdapter(mActivity, bp.min_value, bp.max_value);
                    adapter.setTextSize(24);
                    wheelView.setViewAdapter(adapter);
                    if (bp.value != -1) wheelView.setCurrentItem(bp.value - bp.min_value);
                    else wheelView.setCurrentItem(0);
                }
                updateStatus();
            }
        }
    };

    /**
     * True while the wheel is being dragged, so onChanged skips intermediate positions and only
     * the final stop updates the value.
     */
    private boolean wheelScrolled = false;

    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
        }
    };

    OnWheelClickedListener wheelClickedListener = new OnWheelClickedListener() {
        public void onItemClicked(WheelView wheel, int itemIndex) {
            updateStatus();
        }
    };

    /**
     * Applies changes that do not come from a drag, such as programmatic setCurrentItem calls.
     */
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                updateStatus();
            }
        }
    };

    /**
     * Saves the three current values between showing and hiding the progress bar, then acts as
     * back, which in the edit state returns to the question page. At least three parameters must
     * be loaded.
     */
    @Override
    public void handleTopBtn() {
        mActivity.showGlobalProgressBar();
        
        db.setBioparameterValue(
                bioParameters.get(0).id, bioParameters.get(0).value,
                bioParameters.get(1).id, bioParameters.get(1).value,
                bioParameters.get(2).id, bioParameters.get(2).value);
        
        mActivity.hideGlobalProgressBar();
        handleBackBtn();
    }

    /**
     * Copies the wheel's selection into the current parameter and its value text, using the inline
     * table views on large screens and the details page views on small ones. A two-way value is
     * the item index, 0 showing the first string and any other index the second. A numeric value
     * is index plus min_value, so min 30 at item 5 gives 35.
     */
    private void updateStatus() {
        BioParameter bp = bioParameters.get(currentBioparamPos);
        if (MedicineActivity.is_large_screen) {
            if (bp.is_text) {
                int i = wheelView.getCurrentItem();
                bp.value = i;
                if (test_id == 8) bioParamsInputs[currentBioparamPos].setText(i == 0 ? mActivity.getString(R.string.mann) : mActivity.getString(R.string.frau));
                else bioParamsInputs[currentBioparamPos].setText(i == 0 ? mActivity.getString(R.string.male) : mActivity.getString(R.string.female));
            }
            else {
                int i = wheelView.getCurrentItem() + bp.min_value;
                bp.value = i;

                bioParamsInputs[currentBioparamPos].setText(i + "");
            }
        }
        else {
            if (bp.is_text) {
                int i = wheelView.getCurrentItem();
                bp.value = i;
                if (test_id == 8) textViewBioParamValues[currentBioparamPos].setText(i == 0 ? mActivity.getString(R.string.mann) : mActivity.getString(R.string.frau));
                else textViewBioParamValues[currentBioparamPos].setText(i == 0 ? mActivity.getString(R.string.male) : mActivity.getString(R.string.female));
            }
            else {
                int i = wheelView.getCurrentItem() + bp.min_value;
                bp.value = i;

                textViewBioParamValues[currentBioparamPos].setText(i + "");
            }
        }
    }

    /**
     * Records the view id 8 and the current test id; the constructor calls this once after
     * building the view.
     */
    @Override
    public void saveState() {
        savedState = new HashMap<>(4);
        savedState.put("GLOBAL_KEY_VIEW_ID", 8);
        savedState.put("TEST_ID", test_id);
    }
}
