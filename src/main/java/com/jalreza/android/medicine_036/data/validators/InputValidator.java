package com.jalreza.android.medicine_036.data.validators;

/**
 * A rule for the text of an input field.
 */
public interface InputValidator {

	boolean isValid(String text);
}
