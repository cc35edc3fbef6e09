/*
 * Scores the cardiovascular check, starting from a base score set by BMI with the same thresholds
 * as the fitness test. It then adds the score of each question's checked first answer. For the
 * first question, the shown description is fetched from the answers table by the user's BMI group
 * for their age rather than taken from the answer. The total selects the result row, whose title
 * is formatted with the total and whose text is followed by the descriptions.
 */
package com.jalreza.android.medicine_036.views.test.results;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.views.profile.BMICalculator;
import com.jalreza.android.medicine_036.views.test.Answer;
import com.jalreza.android.medicine_036.views.test.Results;

import java.util.ArrayList;

public class HerzKreislaufCheckResults extends Results {

    public HerzKreislaufCheckResults(int test_id,
            ArrayList<Answer[]> answersArray, MedicineActivity mActivity) {
        super(test_id, answersArray, mActivity);
    }

    @Override
    public void showResults() {

        StringBuilder descAnswersStr = new StringBuilder(
                "<div style=\"margin-bottom:20px;\"></div>");
        DbWork dbWork = mActivity.getDB();
        // Bioparameters are read as 0 = age, 2 = height and 1 = weight; height and weight feed
        // both the BMI and the age-based group.
        int age = dbWork.getBioparameterValue(0);
        int my_height = dbWork.getBioparameterValue(2);
        int weight = dbWork.getBioparameterValue(1);
        float bmi = BMICalculator.calcBmiForWeight(weight, my_height);
        int result;
        // For example, weight 80 and height 175 give a BMI of about 26.1 if the calculator uses
        // kilograms and centimetres, which starts the score at 2.
        if (bmi < 25) {
            result = 0;
        } else if (bmi < 30) {
            result = 2;
        } else {
            result = 4;
        }
        // The group uses age as well as height and weight; it is used only to choose the first
        // question's description below.
        int grp = BMICalculator.bmiGroupForAge(age, my_height, weight);

        for (int i = 0; i < answersArray.size(); i++) {
            Answer[] answers = answersArray.get(i);
            if (answers.length != 0) {
                Answer answer = answers[0];
                if (answer.checked) {
                    result += answer.score;
                    if (i == 0) {
                        // The first question's description depends on the BMI group for the age
                        Cursor record = dbWork.executeQuery(String
                                .format("SELECT result_description FROM %s WHERE question_id=%d AND number=%d AND %s ORDER BY number",
                                        "answers",
                                        answer.question_id, grp - 1,
                                        MedicineActivity.getWhereLocaleQ()));
                        // If no row matches the group, nothing is appended for the first question,
                        // although its score has already been added.
                        if (record != null && record.moveToFirst()) {
                            descAnswersStr
                                    .append(String
                                            .format("<div style=\"margin-bottom:20px;\">%s</div>",
                                                    record.getString(0)));
                        }
                        if (record != null) {
                            record.close();
                        }
                    } else {
                        descAnswersStr.append(String.format(
                                "<div style=\"margin-bottom:20px;\">%s</div>",
                                answer.result_description));
                    }
                }
            }
        }

        String _resultTitle = null;
        String _resultText = null;
        String _image = null;
        Cursor data = dbWork.getResults(test_id, result);
        if (data != null && data.moveToFirst()) {
            // The stored title is itself a format string that receives the total. For example, a
            // title with %d and a total of 7 shows 7.
            _resultTitle = String.format(
                    data.getString(data.getColumnIndex("title")), result);
            _resultText = data.getString(data.getColumnIndex("text"));
            _image = data.getString(data.getColumnIndex("image"));
        }
        if (data != null) {
            data.close();
        }

        // The descriptions collected above follow the stored text after a line break.
        _resultText += String.format("<br />%s", descAnswersStr);
        initwithResults(_resultText, _resultTitle, _image);

    }
}
