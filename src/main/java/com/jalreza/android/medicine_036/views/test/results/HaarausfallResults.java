/*
 * Scores the hair-loss test into two sums, one for the first three questions and one for the rest,
 * using each question's first answer. It then picks one of nine text resources from a
 * three-by-three grid of the two sums. The title and image depend on the first sum alone. No
 * database lookup is involved.
 */
package com.jalreza.android.medicine_036.views.test.results;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class HaarausfallResults extends Results {

    public HaarausfallResults(int test_id, ArrayList<Answer[]> answersArray,
            MedicineActivity mActivity) {
        super(test_id, answersArray, mActivity);
    }

    @Override
    public void showResults() {

        int r1 = 0, r2 = 0;
        String _resultText;
        String _resultTitle;
        // Scores of the first three questions and of the rest are summed separately
        for (int i = 0; i < answersArray.size(); i++) {
            Answer[] answers = answersArray.get(i);
            // answers[0] is read without a length check, so every question of this test must have
            // at least one answer; the other result classes skip empty arrays.
            Answer answer = answers[0];
            if (answer.checked) {
                if (i < 3)
                    r1 += answer.score;
                else
                    r2 += answer.score;
            }
        }

        String _image;
        // Each sum falls into one of three bands: 0, 1 to 2, or anything else (including 3 and
        // above). For example, r1 = 2 and r2 = 4 give the results5 title, haarausfall_2.jpg and
        // the results8 text.
        if (r1 == 0) {
            // The trailing newline adds an empty line under the title in its TextView.
            _resultTitle = mActivity.getString(R.string.haarausfall_results1)
                    + "\n";
            _image = "haarausfall_1.jpg";
            if (r2 == 0) {
                _resultText = mActivity.getString(R.string.haarausfall_results2);
            } else if (r2 == 1 || r2 == 2) {
                _resultText = mActivity.getString(R.string.haarausfall_results3);
            } else {
                _resultText = mActivity.getString(R.string.haarausfall_results4);
            }
        } else if (r1 == 1 || r1 == 2) {
            _resultTitle = mActivity.getString(R.string.haarausfall_results5)
                    + "\n";
            _image = "haarausfall_2.jpg";
            if (r2 == 0) {
                _resultText = mActivity.getString(R.string.haarausfall_results6);
            } else if (r2 == 1 || r2 == 2) {
                _resultText = mActivity.getString(R.string.haarausfall_results7);
            } else {
                _resultText = mActivity.getString(R.string.haarausfall_results8);
            }
        } else {
            _resultTitle = mActivity.getString(R.string.haarausfall_results9)
                    + "\n";
            _image = "haarausfall_3.jpg";
            if (r2 == 0) {
                _resultText = mActivity
                        .getString(R.string.haarausfall_results10);
            } else if (r2 == 1 || r2 == 2) {
                _resultText = mActivity
                        .getString(R.string.haarausfall_results11);
            } else {
                _resultText = mActivity
                        .getString(R.string.haarausfall_results12);
            }
        }

        // The text comes from string resources, so any literal backslash-n in them is turned into
        // a line break by initwithResults.
        initwithResults(_resultText, _resultTitle, _image);

    }
}
