/*
 * Scores the fitness test from the user's BMI plus the answers. Weight and height from the stored
 * bioparameters give a BMI. The BMI sets a base score of 0, 2 or 4 and picks one of three BMI
 * texts. Checked answers from the second question onward add their scores. The question at index 7
 * allows several answers with a combined text, and the description for index 8 goes into a
 * separate block. The total only selects the closing text from the database. No title or image is
 * passed on, so both are hidden.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.database.Cursor;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.profile.BMICalculator;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class FitnesstestResults extends Results {

    public FitnesstestResults(int test_id, ArrayList<Answer[]> answersArray,
            MedicineActivity mActivity) {
        super(test_id, answersArray, mActivity);
    }

    @Override
    public void showResults() {
        StringBuilder descAnswersStr = new StringBuilder(
                "<div style=\"margin-bottom:20px;\"></div>");

        // This second block collects only the descriptions for the question at index 8, under its
        // own bold heading from result1.
        StringBuilder descNineQuestionAnswer = new StringBuilder(
                "<div style=\"margin-bottom:20px;\"></div>");

        DbWork dbWork = mActivity.getDB();
        // Bioparameter 1 is read as the weight and 2 as the height, the same pairing used by the
        // cardiovascular check.
        int weight = dbWork.getBioparameterValue(1);
        int height = dbWork.getBioparameterValue(2);
        float bmi = BMICalculator.calcBmiForWeight(weight, height);

        descNineQuestionAnswer
                .append(String
                        .format("<div>%s</div>",
                                "<b>"
                                        + mActivity
                                                .getString(R.string.fitnesstest_results_result1)
                                        + "</b> <br/>"));

        int result;
        // The BMI sets the starting score: below 25 adds nothing, 25 to under 30 adds 2, and 30 or
        // more adds 4. For example, a BMI of 27.3 starts at 2.
        if (bmi < 25) {

            result = 0;
        } else if (bmi < 30) {
            result = 2;
        } else {
            result = 4;
        }

        String bmiResultText;

        // The text bands differ from the score bands: under 18.5 uses result3, 18.5 to under 25
        // uses result4, and 25 or more uses result5, each after the bold result2 heading.
        if (bmi < 18.5) {
            bmiResultText = "\n <b> "
                    + mActivity
                            .getString(R.string.fitnesstest_results_result2)
                    + " </b> <br />"
                    + mActivity
                            .getString(R.string.fitnesstest_results_result3);
        } else if (bmi < 25) {
            bmiResultText = "<br /> <b> "
                    + mActivity
                            .getString(R.string.fitnesstest_results_result2)
                    + " </b> <br />"
                    + mActivity
                            .getString(R.string.fitnesstest_results_result4);
        } else {
            bmiResultText = "<br /> <b> "
                    + mActivity
                            .getString(R.string.fitnesstest_results_result2)
                    + " </b> <br />"
                    + mActivity
                            .getString(R.string.fitnesstest_results_result5);
        }

        // The loop starts at 1, so the first question's answers never add to the score or the
        // descriptions; the BMI is scored in their place.
        for (int i = 1; i < answersArray.size(); i++) {
            Answer[] answers = answersArray.get(i);
            if (answers.length != 0) {

                // At index 7 every checked answer adds its score. When more than one is checked, a
                // fixed text from result6 and result7 replaces the individual descriptions;
                // otherwise the description at idx is used. With none checked, idx stays 0, so the
                // first answer's description is appended.
                if (i == 7) {
                    int num_checked = 0;
                    int idx = 0;
                    for (int j = 0; j < answers.length; j++) {
                        if (answers[j].checked) {
                            result += answers[j].score;
                            ++num_checked;
                            idx = j;
                        }
                    }
                    if (num_checked > 1) {
                        descAnswersStr
                                .append(String
                                        .format("<b>"
                                                + mActivity
                                                        .getString(R.string.fitnesstest_results_result6)
                                                + "</b>  <br/> "
                                                + mActivity
                                                        .getString(R.string.fitnesstest_results_result7)));
                    } else {

                        descAnswersStr
                                .append(String
                                        .format("%s", answers[idx].result_description));
                    }

                } else {

                    // All other questions count every checked answer, not just the first. The
                    // description goes to the index 8 block or to the main block, depending on the
                    // question.
                    for (Answer answer : answers) {
                        if (answer.checked) {
                            result += answer.score;
                            if (i == 8) {
                                descNineQuestionAnswer
                                        .append(String
                                                .format("<div style=\"margin-bottom:20px;\">%s</div>",
                                                        answer.result_description));
                            } else {
                                descAnswersStr
                                        .append(String
                                                .format("<div style=\"margin-bottom:20px;\">%s</div>",
                                                        answer.result_description));
                            }
                        }
                    }

                }

            }
        }

        String _resultTitle = null;
        String _resultText;
        String _image = null;
        String endText = null;

        // Only the text column is read here; the title and image stay null, so initwithResults
        // hides both views.
        Cursor data = dbWork.getResults(test_id, result);
        if (data != null && data.moveToFirst()) {
            endText = data.getString(data.getColumnIndex("text"));
        }
        if (data != null) {
            data.close();
        }

        // The display order is: BMI text, answer descriptions, the index 8 block, then the stored
        // closing text for the total.
        _resultText = bmiResultText
                + String.format("<br />%s", descAnswersStr)
                + String.format("<br />%s",
                        descNineQuestionAnswer) + endText;
        initwithResults(_resultText, _resultTitle, _image);

    }
}
