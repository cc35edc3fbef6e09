/*
 * Builds one horizontal row for a single-choice answer: the answer text fills the spare width, and
 * a bold white letter on a marker background sits on the right. The Answer is attached as the
 * row's tag and the row is clickable, so a listener can find which answer was tapped. Unlike the
 * checkbox row, it draws no selection state and has no method to update itself after a click. On
 * large screens the background depends on whether the row is first, last or in between.
 */
package com.jalreza.android.medicine_036.views.test;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;

public class AnswerRadioViewItem extends LinearLayout {

    MedicineActivity context;
    Answer answer;
    TextView textViewAnsver;
    TextView textViewLetter;

    public AnswerRadioViewItem(MedicineActivity context, Answer answer, boolean isFirst,
            boolean isLast) {
        super(context);
        this.context = context;
        this.answer = answer;

        textViewAnsver = new TextView(context);
        textViewAnsver.setTextColor(Color.BLACK);
        textViewAnsver.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDip(16));
        textViewAnsver.setText(answer.text);

        textViewLetter = new TextView(context);
        textViewLetter.setTextColor(Color.WHITE);
        // The letter uses 24 dp, converted to pixels like the 16 dp answer text, so it stands out
        // from the answer.
        textViewLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDip(24));
        textViewLetter.setTypeface(null, Typeface.BOLD);
        // Answer number shown as a letter: 0 -> 'A', 1 -> 'B', ...
        textViewLetter.setText(Character.toString((char)(answer.number + 65)));
        textViewLetter.setGravity(Gravity.CENTER);
        textViewLetter.setBackgroundResource(R.drawable.marker_letter);
        setClickable(true);
        setTag(answer);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);

        // On large screens the first and last items get their own backgrounds
        if (MedicineActivity.is_large_screen) {
        	// isFirst is tested before isLast, so when a question has only one answer and both
        	// flags are true, the top background wins.
        	if (isFirst)
        		setBackgroundResource(R.drawable.answer_top_background);
        	else if (isLast)
        		setBackgroundResource(R.drawable.answer_bottom_background);
        	else
        		setBackgroundResource(R.drawable.answer_mid_background);
        } else {
        	setBackgroundResource(R.drawable.answer_mid_background);
        }

        // Width 1 with weight 1 makes the text absorb all the width not used by the letter marker.
        // The margin values are raw pixels.
        LayoutParams params = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(10, 10, 10, 10);
        addView(textViewAnsver, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 10, 0, 10);
        addView(textViewLetter, params);

    }

    /**
     * Converts dp to pixels with the activity's display metrics. For example, 24 dp at density 1.5
     * gives 36.0 px.
     */
    private float getDip(int i) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
                context.getResources().getDisplayMetrics());
    }
}
