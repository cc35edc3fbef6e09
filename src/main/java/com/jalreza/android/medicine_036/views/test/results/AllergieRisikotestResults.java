/*
 * Scores the allergy risk test by summing the score of each question's first answer when it is
 * checked. It then looks up the stored result row for that total and shows the row's text followed
 * by the description of every checked answer.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class AllergieRisikotestResults extends Results {

    public AllergieRisikotestResults(int test_id,
            ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
        super(test_id, answersArray, mActivity);
    }

    @Override
    public void showResults() {
        StringBuilder descAnswersStr = new StringBuilder(
                "<div style=\"margin-bottom:20px;\"></div>");
        int result = 0;
        // Only answers[0] of each question is read, so every question counts as a single yes/no
        // item; questions with no answers are skipped. For example, checked first answers scoring
        // 2 and 3 give a total of 5.
        for (Answer[] answers : answersArray) {
            if (answers.length != 0) {
                Answer answer = answers[0];
                if (answer.checked) {
                    result += answer.score;
                    descAnswersStr
                            .append(String
                                    .format("<div style=\"margin-bottom:20px;\">%s</div>",
                                            answer.result_description));
                }
            }
        }
        String _resultTitle = null;
        String _resultText = null;
        String _image = null;
        DbWork dbWork = mActivity.getDB();
        Cursor data = dbWork.getResults(test_id, result);
        // Title, text and image are taken from the first matching row. The cursor is closed
        // whether or not a row was found.
        if (data != null && data.moveToFirst()) {
            _resultTitle = data.getString(data.getColumnIndex("title"));
            _resultText = data.getString(data.getColumnIndex("text"));
            _image = data.getString(data.getColumnIndex("image"));
        }
        if (data != null) {
            data.close();
        }

        // The answer descriptions follow the stored text after a line break; the empty leading div
        // in descAnswersStr adds spacing above them.
        _resultText += String.format("<br />%s", descAnswersStr);
        initwithResults(_resultText, _resultTitle, _image);
    }
}
