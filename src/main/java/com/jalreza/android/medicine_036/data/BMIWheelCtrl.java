/*
 * A compound view that inflates a layout holding a wheel, two step buttons, an accept button and a
 * header text. The left button moves the wheel one item back and the right button moves it one
 * item forward, both animated and kept within the adapter's range. Callers supply the accept
 * handler and reach the wheel through getWheelView. The wheel needs a view adapter before the
 * right button is pressed, because the forward step reads its item count.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;

import kankan.wheel.widget.WheelView;

public class BMIWheelCtrl extends LinearLayout
{
	private LayoutInflater mInflater;
	private WheelView wheelView;
	private Button btOneUp;
	private Button btOneDown;
	private Button btAccept;
	private TextView bmiText;
	
	private Context mContext;

	public BMIWheelCtrl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout is found by name through MedicineActivity.getLayoutId and inflated directly
		// into this view.
		mInflater.inflate(MedicineActivity.getLayoutId("bmi_wheel_view_ctrl"), this);
		
		wheelView = (WheelView) findViewById(R.id.bmiWheelView);
		
		btOneUp = (Button) findViewById(R.id.bmiLeft);
		btOneUp.setOnClickListener(controlClickListener);
		
		btOneDown = (Button) findViewById(R.id.bmiRight);
		btOneDown.setOnClickListener(controlClickListener);
		
		btAccept = (Button) findViewById(R.id.bmiAccept);
		
		bmiText = (TextView) findViewById(R.id.bmiText);
	}
	
	public void setAcceptListener(View.OnClickListener onClickListener)
	{
		btAccept.setOnClickListener(onClickListener);
	}
	
	public void setNameBmiHeader(String headerName)
	{
		bmiText.setText(headerName);
	}
	
	private View.OnClickListener controlClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if(v.getId() == R.id.bmiLeft)
			{
				int curPosition = wheelView.getCurrentItem();
				if(curPosition >= 1)
					wheelView.setCurrentItem(curPosition-1, true);
			}
			else if(v.getId() == R.id.bmiRight)
			{
				int curPosition = wheelView.getCurrentItem();
				// The limit is count−2, so with 10 items (positions 0–9) a forward step happens
				// only from position 8 or lower. The left button similarly steps back only from
				// position 1 or higher.
				if(curPosition <= wheelView.getViewAdapter().getItemsCount()-2)
					wheelView.setCurrentItem(curPosition+1, true);
			}
		}
	};

	public WheelView getWheelView() 
	{
		return wheelView;
	}
}
