package com.jalreza.android.medicine_036.data.validators;

/**
 * An e-mail address: name@domain.tld, without spaces.
 */
public class EmailValidator implements InputValidator {

	public boolean isValid(String text) {
		return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}");
	}
}
