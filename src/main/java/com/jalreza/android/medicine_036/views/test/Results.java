/*
 * Base for the result screens of a test. Each subclass scores the answer arrays in showResults and
 * hands text, title and image name to initwithResults. initwithResults replaces the contents of
 * the test view's first tab with the inflated results layout and fills it in. colorResults looks
 * up views of that inflated layout, so it only works after initwithResults has run. The next
 * button on the results screen logs an analytics event and restarts the test through the TestView.
 */
package com.jalreza.android.medicine_036.views.test;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class Results {

    protected int test_id = -1;

    /**
     * Holds one Answer array per question in question order; subclasses read it by position, so
     * the order matters.
     */
    protected ArrayList<Answer[]> answersArray;
    protected MedicineActivity mActivity;
    private LayoutInflater inflater;
    private TestView testView;

    public Results(int test_id, ArrayList<Answer[]> answersArray,
            MedicineActivity mActivity) {
        this.test_id = test_id;
        this.answersArray = answersArray;
        this.mActivity = mActivity;
        // The activity's middle view is cast to TestView, so a Results object can only be built
        // while that view is in place; any other view type throws ClassCastException.
        this.testView = (TestView) mActivity.getMiddleView();

        this.inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract void showResults();

    protected void initwithResults(String _resultText, String _resultTitle,
            String _image) {
        LinearLayout tab1 = testView.getTab1();
        // Clearing the tab first makes the results replace whatever it showed rather than stack
        // under it; the layout is inserted at index 0 and fills the tab.
        tab1.removeAllViews();
        tab1.addView(inflater.inflate(
                MedicineActivity.getLayoutId("test_results_layout"), null), 0,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        TextView textViewResultTitle = (TextView) tab1
                .findViewById(R.id.textViewResultTitle);
        ImageView imageViewResult = (ImageView) tab1
                .findViewById(R.id.imageViewResult);
        WebView webViewResult = (WebView) tab1
                .findViewById(R.id.webViewResult);
        Button buttonNext = (Button) tab1.findViewById(R.id.buttonNext);

        // A null or empty image name hides the image view. A failing asset load is only printed,
        // which leaves the view visible but empty.
        if (_image == null || _image.length() == 0) {
            imageViewResult.setVisibility(View.GONE);
        } else {
            try {
                // Image names are resolved relative to the "test/" folder of the app's assets.
                imageViewResult
                        .setImageBitmap(getBitmapFromAsset("test/" + _image));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (_resultTitle == null || _resultTitle.length() == 0) {
            textViewResultTitle.setVisibility(View.GONE);
        } else {
            textViewResultTitle.setText(_resultTitle);
        }

        // A color of 0 is fully transparent, so the layout's background shows behind the HTML.
        webViewResult.setBackgroundColor(0);
        // Turns the two-character sequence backslash plus n in the stored text into HTML line
        // breaks; real newline characters are left alone. _resultText must be non-null here.
        String res = _resultText.replace("\\n", "<br />");
        webViewResult.loadDataWithBaseURL("fake://not/needed", res,
                "text/html", "utf-8", "");

        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EasyTracker.getTracker().trackEvent("TestRepeat",
                        testView.trackingName, null, -1);
                testView.restartTest();
            }
        });
    }

    /**
     * Colors the title and reveals the second title line with result_wth in the same color; it
     * needs the views created by initwithResults.
     */
    protected void colorResults(int color, String result_wth) {
        LinearLayout tab1 = testView.getTab1();

        TextView textViewResultTitle = (TextView) tab1
                .findViewById(R.id.textViewResultTitle);
        textViewResultTitle.setTextColor(color);

        TextView textViewResultTitleWth = (TextView) tab1
                .findViewById(R.id.textViewResultTitleWth);
        textViewResultTitleWth.setVisibility(View.VISIBLE);

        textViewResultTitleWth.setTextColor(color);
        textViewResultTitleWth.setText(result_wth);
    }

    /**
     * The try-with-resources block closes the asset stream once decoding ends; decodeStream
     * returns null for data it cannot decode, and that null is what the image view receives.
     */
    private Bitmap getBitmapFromAsset(String strName) throws IOException {
        AssetManager assetManager = mActivity.getAssets();
        try (InputStream istr = assetManager.open(strName)) {
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        return bitmap;
        }
    }
}
