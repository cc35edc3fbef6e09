package com.jalreza.android.medicine_036.data.validators;

import java.util.Calendar;

/**
 * A birth year of someone at least minAge and at most 120 years old this year.
 */
public class BirthYearValidator implements InputValidator {

	private static final int MAX_AGE = 120;

	private final int minAge;

	public BirthYearValidator(int minAge) {
		this.minAge = minAge;
	}

	public boolean isValid(String text) {
		if (!text.matches("[0-9]{4}")) {
			return false;
		}
		int age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(text);
		return age >= minAge && age <= MAX_AGE;
	}
}
