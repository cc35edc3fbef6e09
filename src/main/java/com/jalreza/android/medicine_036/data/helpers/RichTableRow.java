/*
 * Builds one row of an edit table. It sets the row's prompt, then sets up the EditText's length
 * filter and input mode. It keeps isValid current by re-checking the text after every change.
 * RichTableDescriptor reads isValid and edtField from here to move focus and to decide whether all
 * rows are valid.
 */
package com.jalreza.android.medicine_036.data.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.data.validators.InputValidator;

/**
 * A row of an edit table: its prompt and field. The field is valid when it is empty and not
 * mandatory, or when it has minChars to maxChars characters (-1: no limit) that its validator
 * accepts. Input types: 0 text, 1 digits, 3 Anrede (Herr or Frau, chosen from a list).
 */
public class RichTableRow {

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_ANREDE = 3;

	public EditText edtField;
	public boolean isValid;

	private final InputValidator validator;
	private final boolean mandatory;
	private final int minChars;
	private final int maxChars;

	public RichTableRow(RichTableDescriptor descriptor, TableRow row, InputValidator validator, String prompt, int inputType,
			boolean mandatory, int minChars, int maxChars, String value) {
		this.validator = validator;
		this.mandatory = mandatory;
		this.minChars = minChars;
		this.maxChars = maxChars;
		((TextView) row.findViewById(R.id.rowPrompt)).setText(prompt);
		edtField = (EditText) row.findViewById(R.id.rowEdit);
		// The length filter is set only for a positive maxChars, so -1 leaves typing open. With 0
		// no filter is set either, but validate then accepts only empty text.
		if (maxChars > 0) {
			edtField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
		}
		if (inputType == TYPE_NUMBER) {
			edtField.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (inputType == TYPE_ANREDE) {
			// No keyboard input type, so the text is set by the chooser dialog below rather than
			// typed.
			edtField.setInputType(InputType.TYPE_NULL);
			edtField.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// The labels are read from resources on each tap. The dialog's index picks
					// from this array, so 0 sets Herr and 1 sets Frau.
					final String[] anreden = { v.getContext().getString(R.string.herr), v.getContext().getString(R.string.frau) };
					new AlertDialog.Builder(v.getContext()).setItems(anreden, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							edtField.setText(anreden[which]);
						}
					}).show();
				}
			});
		}
		// Re-runs validate after any change, whether typed or set by the dialog, so isValid always
		// follows the current text.
		edtField.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				validate();
			}
		});
		// A null value starts the field empty. The explicit validate after this makes isValid
		// right for the initial text before the user edits anything.
		edtField.setText(value != null ? value : "");
		validate();
	}

	private void validate() {
		String text = edtField.getText().toString();
		// Empty text skips the length and validator checks. For example, an empty optional field
		// is valid and an empty mandatory one is not.
		if (text.length() == 0) {
			isValid = !mandatory;
		} else {
			// A bound of -1 is skipped and a null validator accepts anything within the bounds.
			// Example: minChars 4, maxChars -1, text "12" gives 2 >= 4 false, so the row is
			// invalid.
			isValid = (minChars < 0 || text.length() >= minChars) && (maxChars < 0 || text.length() <= maxChars)
					&& (validator == null || validator.isValid(text));
		}
	}
}
