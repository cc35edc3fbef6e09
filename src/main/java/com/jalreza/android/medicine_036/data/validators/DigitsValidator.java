package com.jalreza.android.medicine_036.data.validators;

/**
 * Only digits, from min to max of them.
 */
public class DigitsValidator implements InputValidator {

	private final int min;
	private final int max;

	public DigitsValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public boolean isValid(String text) {
		return text.matches("[0-9]{" + min + "," + max + "}");
	}
}
