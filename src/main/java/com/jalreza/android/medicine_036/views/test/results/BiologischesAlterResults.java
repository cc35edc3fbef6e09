/*
 * Scores the biological-age test the same way as the other single-answer tests, by summing the
 * scores of checked first answers. It then reads the stored age and fetches the result row for the
 * total. Before the answer descriptions are appended and shown, the score band decides which age
 * values fill the format placeholders of the row's text.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class BiologischesAlterResults extends Results {

    public BiologischesAlterResults(int test_id,
            ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
        super(test_id, answersArray, mActivity);
    }

    @Override
    public void showResults() {
        StringBuilder descAnswersStr = new StringBuilder(
                "<div style=\"margin-bottom:20px;\"></div>");
        int result = 0;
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
        // Bioparameter 0 is used as the age that is inserted into the result text.
        int age = dbWork.getBioparameterValue(0);

        Cursor data = dbWork.getResults(test_id, result);
        if (data != null && data.moveToFirst()) {
            _resultTitle = data.getString(data.getColumnIndex("title"));
            _resultText = data.getString(data.getColumnIndex("text"));
            _image = data.getString(data.getColumnIndex("image"));
        }
        if (data != null) {
            data.close();
        }

        // The score band picks the age values passed to the text's placeholders. With age 40, a
        // total of 10 passes 40, 38, 42, and a total of 2 passes 40, 45. Negative totals and
        // totals above 16 fall to the last branch. String.format ignores extra arguments but
        // throws if the stored text asks for more than its band supplies.
        if (result >= 0 && result <= 3) {
            _resultText = String.format(_resultText, age, age + 5);
        } else if (4 <= result && result <= 7) {
            _resultText = String.format(_resultText, age, age + 3, age + 4);
        } else if (8 <= result && result <= 12) {
            _resultText = String.format(_resultText, age, age - 2, age + 2);
        } else if (13 <= result && result <= 16) {
            _resultText = String.format(_resultText, age, age - 4, age - 3);
        } else {
            _resultText = String.format(_resultText, age, age - 5);
        }

        // The descriptions are appended only after formatting, so a percent sign inside an answer
        // description is never read as a placeholder.
        _resultText += String.format("<br />%s", descAnswersStr);
        initwithResults(_resultText, _resultTitle, _image);

    }
}
