package com.jalreza.android.medicine_036.data;

import java.io.Serializable;

/**
 * One field of DataInputScreen: its prompt and value, and for the weekday field the seven days
 * (Mo..So, 1 = chosen).
 */
public class InputFieldDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public String prompt;
	public String value;
	public int[] days;

	public InputFieldDescriptor(int type, String prompt, String value) {
		this(type, prompt, value, null);
	}

	public InputFieldDescriptor(int type, String prompt, String value, int[] days) {
		this.type = type;
		this.prompt = prompt;
		this.value = value;
		this.days = days;
	}
}
