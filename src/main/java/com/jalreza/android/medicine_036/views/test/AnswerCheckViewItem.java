/*
 * Builds one horizontal row for a multi-select answer, with the answer text on the left taking the
 * spare width and a checkbox image on the right. The Answer is stored as the row's tag and the row
 * is clickable, so a listener can find which answer was tapped. The row keeps no checked state of
 * its own. onClick only redraws the box from the flag it is given.
 */
package com.jalreza.android.medicine_036.views.test;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;

public class AnswerCheckViewItem extends LinearLayout {

    MedicineActivity context;
    Answer answer;
    TextView textViewAnsver;
    ImageView imageViewCheckBox;

    public AnswerCheckViewItem(MedicineActivity context, Answer answer, boolean isFirst,
            boolean isLast) {
        super(context);
        this.context = context;
        this.answer = answer;

        textViewAnsver = new TextView(context);
        textViewAnsver.setTextColor(Color.BLACK);
        // setTextSize is given raw pixels here, so the 16 dp size is first converted through
        // getDip using this screen's density.
        textViewAnsver.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDip(16));
        textViewAnsver.setText(answer.text);

        imageViewCheckBox = new ImageView(context);
        imageViewCheckBox.setBackgroundResource(answer.checked ? R.drawable.checkbox_plain_on
                : R.drawable.checkbox_plain_off);

        setClickable(true);
        setTag(answer);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);

        // On large screens the first and last items get their own backgrounds
        if (MedicineActivity.is_large_screen) {
        	// isFirst is tested before isLast, so a question with a single answer (both flags
        	// true) gets the top background.
        	if (isFirst)
        		setBackgroundResource(R.drawable.answer_top_background);
        	else if (isLast)
        		setBackgroundResource(R.drawable.answer_bottom_background);
        	else
        		setBackgroundResource(R.drawable.answer_mid_background);
        } else {
        	setBackgroundResource(R.drawable.answer_mid_background);
        }

        // A width of 1 with weight 1 lets the text take all the width the checkbox leaves over.
        // The margins are raw pixels, not dp.
        LayoutParams params = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(10, 10, 10, 10);
        addView(textViewAnsver, params);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 10, 0, 10);
        addView(imageViewCheckBox, params);

    }

    /**
     * Converts a dp count to pixels with the activity's display metrics. For example, 16 dp at
     * density 2.0 gives 32.0 px.
     */
    private float getDip(int i) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Only swaps the drawable and leaves answer.checked untouched, so whoever calls this must keep
     * the flag and the image in step.
     */
    public void onClick(boolean checked) {

        imageViewCheckBox.setBackgroundResource(checked ? R.drawable.checkbox_plain_on
                : R.drawable.checkbox_plain_off);

    }

}
