package com.jalreza.android.medicine_036.views.test;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.views.test.results.AllergieRisikotestResults;
import com.jalreza.android.medicine_036.views.test.results.BiologischesAlterResults;
import com.jalreza.android.medicine_036.views.test.results.FitnesstestResults;
import com.jalreza.android.medicine_036.views.test.results.HaarausfallResults;
import com.jalreza.android.medicine_036.views.test.results.HerzKreislaufCheckResults;

import java.util.ArrayList;

/**
 * Hands each test its results: the tests with rules of their own get their class, the others
 * the sum of the chosen answers' points, as the Allergie test counts them.
 */
public class ResultsFactory {

	public static Results getResults(int test_id, ArrayList<Answer[]> answers, MedicineActivity activity) {
		switch (test_id) {
		case 3:
			return new BiologischesAlterResults(test_id, answers, activity);
		case 8:
			return new FitnesstestResults(test_id, answers, activity);
		case 10:
			return new HaarausfallResults(test_id, answers, activity);
		case 12:
			return new HerzKreislaufCheckResults(test_id, answers, activity);
		default:
			return new AllergieRisikotestResults(test_id, answers, activity);
		}
	}
}
