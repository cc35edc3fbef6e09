/*
 * Drives a multi-step per-mille alcohol calculator in the activity's content area as a small state
 * machine. setupState hides the previous panel through disposePreviousState, then builds one of
 * seven panels indexed by the STATE_ constants. Weight, height and sex live in the three-slot data
 * array, which is loaded from and saved to database bioparameters and edited on a wheel whose
 * listeners write back through updateStatus. The drinking time and the two radio choices go into
 * the shared Settings dict, while drinks are rows of a drinks table shown through
 * DrinksDataAdapter. calculatePromilleValues combines all of this into the result fields that the
 * results panel lists, and on small screens tab buttons and the green top-bar button stand in for
 * several in-panel buttons.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.BMIWheelCtrl;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.views.sdk.Settings;
import com.jalreza.android.medicine_036.views.test.BioParameter;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class PromilleRechnerView extends MiddleViewTemplate {
	/**
	 * State ids double as indices into llMain, so they must stay 0 to 6 and match the slots filled
	 * in setupGenericView.
	 */
	final int STATE_PROMILLE = 0;
	final int STATE_PROMILLE_BIOPARAMS = 1;
	final int STATE_PROMILLE_GETRANK = 2;
	final int STATE_PROMILLE_TIME = 3;
	final int STATE_PROMILLE_GETRANK_INPUT = 4;
	final int STATE_PROMILLE_RESULT = 5;
	final int STATE_INFORMATIONEN = 6;
	/**
	 * mState is the panel now shown, or -1 before the first setupState. mPromillePrevSubstate
	 * keeps the last calculator panel so tab 0 can return to it from the information panel.
	 */
	private int mState;
	private int mPromillePrevSubstate;
	private LinearLayout[] llMain;
    private DbWork db;
    private LayoutInflater inflater;
    private TableLayout tableIhre;
    private TextView tvWeight;
    private TextView tvHeight;
    private TextView tvSex;
    private TextView tvTime;
    private TextView tvTimeInput;
    private TextView[] bioParamsInputs;
    private Button btnWiederholen;
    private Button btnAndern;
	private View btnGreen;
	private View btnSearch;
    private Button btnWeiterMain;
    private Button btnHinzufugen;
    private Button btnBerechnen;
    private Button btnTimeWeiter;
    private Button btnBioparamsWeiter;
    private Button btnZuruck;
    private TableLayout tableTime;
    private WheelView[] timeWheels;
    private WheelView[] litresWheels;
    private WheelView getrankWheel;
    private TextView[] getrankInputs;
    private LinearLayout llLitres;
    private WheelView bioParamsWheel;
    private BMIWheelCtrl bioParamsWheelCtrl;
    private LinearLayout linearLayoutWheelContainer;
    private String[] drinks;
	private String[] volumeprozents;
    private ArrayList<DrinkData> items;
    private ListView lvDrinks;
	private ExpandableListView lvResults;
    private DrinksDataAdapter adapter;
    private View[] tabButtons;
    /**
     * Weight, height and sex in slots 0, 1 and 2, with -1 meaning not entered. Sex 0 and 1 match
     * the male/female wheel item order.
     */
    private int[] data;
    /**
     * Set while the bio wheel is being dragged, so per-step change events are skipped and a single
     * update runs when scrolling ends.
     */
    private boolean wheelScrolled = false;
    private ArrayList<BioParameter> bioParameters;
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        // Scroll end is where the final value is applied, since changes during the drag were
        // ignored.
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            updateStatus();
        }
    };
    /**
     * A tap on a wheel item also commits its value.
     */
    OnWheelClickedListener wheelClickedListener = new OnWheelClickedListener() {
		@Override
		public void onItemClicked(WheelView wheel, int itemIndex) {
			updateStatus();
		}
	};	
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Changes that arrive while no drag is in progress update at once; changes during
                // a drag wait for onScrollingFinished.
                if (!wheelScrolled) {
                	updateStatus();
                }
			}
	};
	private View.OnClickListener tableRowBioParamsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rows are tagged with their position (0 weight, 1 height, 2 sex) in the bioparams
			// state. The tag picks the header text, the popup offset and the BioParameter to edit.
			int tag = (Integer)v.getTag();
            if (MedicineActivity.is_large_screen) {
	            linearLayoutWheelContainer.setVisibility(View.VISIBLE);
                bioParamsWheelCtrl.setNameBmiHeader(mActivity.getString(tag==0 ? R.string.my_weight : (tag==1 ? R.string.my_height : R.string.my_sex)));
	            
		        // Places the popup wheel below the tapped row: 1.1 row heights plus one row height
		        // per row above it. With 40 px rows, row 2 gives 44 + 80 = 124 px top margin.
		        int margin = (int)(bioParamsInputs[tag].getHeight() * 1.1 + bioParamsInputs[tag].getHeight() * tag);
		        ((RelativeLayout.LayoutParams)linearLayoutWheelContainer.getLayoutParams()).setMargins(0, margin, 0, 0);
	            
	            linearLayoutWheelContainer.setVisibility(View.VISIBLE);	            
            }			
			bioParamsWheel.addChangingListener(changedListener);
			bioParamsWheel.addScrollingListener(scrolledListener);
            bioParamsWheel.setVisibility(View.VISIBLE);            
            BioParameter bioParameter = bioParameters.get(tag);
            if (bioParameter != null) {
                // Remembered so updateStatus knows which slot of data and bioParamsInputs to
                // write.
                currentBioparamPos = bioParameter.pos;
                // Text parameters use a two-item male/female wheel whose item index is the stored
                // value itself.
                if (bioParameter.is_text) {
                    String[] sexes = {mActivity.getString(R.string.male), mActivity.getString(R.string.female)};
                    ArrayWheelAdapter<String> adapter =
                    new ArrayWheelAdapter<String>(mActivity, sexes);
                    adapter.setTextSize(24);
                    bioParamsWheel.setViewAdapter(adapter);
                    // -1 means not entered yet, so the wheel starts on its first item.
                    if (bioParameter.value != -1) {
                        bioParamsWheel.setCurrentItem(bioParameter.value);    
                    } else {
                    	bioParamsWheel.setCurrentItem(0);
                    }                    
                } else {
                    // Numeric wheels start at min_value, so the item index is the value minus
                    // min_value. With min 30 and a stored 80, the wheel shows item 50.
                    NumericWheelAdapter adapter = new NumericWheelAdapter(mActivity,
                        bioParameter.min_value, bioParameter.max_value);
                    adapter.setTextSize(24);
                    bioParamsWheel.setViewAdapter(adapter);
                    if (bioParameter.value != -1) {
                        bioParamsWheel.setCurrentItem(bioParameter.value - bioParameter.min_value);    
                    } else {
                        bioParamsWheel.setCurrentItem(0);
                    }
                }
            }
            // Writes the wheel's starting item back at once, so tapping a row without scrolling
            // still gives it a value.
            updateStatus();
		}
	};
    /**
     * Drinking duration picked on the time wheels. It is null until chosen or read from Settings,
     * and loadDrinks keeps Berechnen disabled while either part is null.
     */
    private Integer hours;
    private Integer min;
    private boolean timeScrolled = false;
    OnWheelChangedListener timeChangeListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		   // Same guard as for the bio wheel: steps during a drag are ignored, and the scroll
		   // listener writes the final value.
		   if (!timeScrolled) {
			   hours = timeWheels[0].getCurrentItem();
			   min = timeWheels[1].getCurrentItem();
			   tvTimeInput.setText(String.format(mActivity.getString(R.string.promile_format_time_input),
			      hours, min));
			}
		}
    };
    private OnWheelScrollListener timeScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			timeScrolled = true;
		}
	    public void onScrollingFinished(WheelView wheel) {
	        // Reads both wheels, not only the dragged one, so the label always shows the current
	        // pair.
	        hours = timeWheels[0].getCurrentItem();
	        min = timeWheels[1].getCurrentItem();
	        tvTimeInput.setText(String.format(mActivity.getString(
	 			R.string.promile_format_time_input), hours, min));
	        timeScrolled = false;
	    }
	};
	private boolean getrankScrolled = false;
	/**
	 * Active drink input row: 0 drink, 1 amount, 2 strength. It stays -1 until a row is tapped,
	 * which makes updateGetrankInputStatus do nothing.
	 */
	private int currentGetrankParamPos = -1;
    private OnWheelScrollListener getrankScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			getrankScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			updateGetrankInputStatus();
			getrankScrolled = false;
		}
    };
    /**
     * Copies the active wheel's selection into the input rows. For row 0, one index picks both the
     * drink name and its percent, so the drinks and alco_percents arrays must line up entry by
     * entry. For row 1, the amount is litres + "." + tenths, so wheels at 1 and 5 give "1.5". Row
     * 2 has no wheel and is filled only through row 0.
     */
    private void updateGetrankInputStatus() {
    	if (currentGetrankParamPos == 0) {
    	    int newGetrankValue = getrankWheel.getCurrentItem();
    		getrankInputs[0].setText(drinks[newGetrankValue]);
    		getrankInputs[2].setText(volumeprozents[newGetrankValue]);
            
    	} else if (currentGetrankParamPos == 1) {
            int newLitresValue = litresWheels[0].getCurrentItem();
            int newMilliValue = litresWheels[1].getCurrentItem();
            getrankInputs[1].setText(newLitresValue + "." + newMilliValue);
    	}    	
    }
    OnWheelChangedListener getrankChangeListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (!getrankScrolled) {
				updateGetrankInputStatus();
			}
		}
    };
    private View.OnClickListener tableRowGetrankParamsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows the wheel for the tapped row and hides the other. Row 2 hides both, since its
			// value follows the drink choice.
			currentGetrankParamPos = (Integer)v.getTag();
			if (currentGetrankParamPos == 0) {
				llLitres.setVisibility(View.GONE);
				getrankWheel.setVisibility(View.VISIBLE);
			} else if (currentGetrankParamPos == 1) {
				getrankWheel.setVisibility(View.GONE);
				llLitres.setVisibility(View.VISIBLE);
			} else if (currentGetrankParamPos == 2) {
				getrankWheel.setVisibility(View.GONE);
				llLitres.setVisibility(View.GONE);
			}
			// Fills the row from the wheel's current item at once, so a tap alone sets a value.
			updateGetrankInputStatus();
		}
	};
	/**
	 * Results written by calculatePromilleValues and handed to the results adapter. They keep the
	 * last calculation until it runs again.
	 */
	double P;
	double Pm;
	double Ag;
	double K;
	double Ft;
	double N;
	private android.widget.ExpandableListView.OnChildClickListener onResultChildClickListener = 
		new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Tapping a detail row closes its group; returning true marks the click as handled.
			parent.collapseGroup(groupPosition);
			return true;
		}
	};
	private View.OnClickListener mBtnBerechnenListener = new OnClickListener() {
		public void onClick(View v) {
			// The values must be computed before the state change, because the results panel
			// builds its adapter from these fields.
			calculatePromilleValues();
			setupState(STATE_PROMILLE_RESULT);
		}
	};
	OnClickListener mDeleteBtnListener = new OnClickListener() {
		public void onClick(View v) {
			System.out.println("Delete clicked!!!!");
			// Delete buttons are tagged with drink_id in getView, so the tag is a table id, not a
			// list position.
			Integer tag = (Integer)v.getTag();
			deleteDrink(tag);
		}
	};
	/**
	 * Delete icon whose button is currently open, so opening another row first closes this one.
	 */
	View lastV = null;
	private View.OnClickListener mBtnZuruckListener = new OnClickListener() {
		public void onClick(View v) {
			setupState(STATE_PROMILLE);
		}
	};
	private AdapterView.OnItemClickListener onGetrankItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent,
				View view, int position, long id) {
            // Position 0 is the header row added by DrinksDataAdapter. Only it opens the drink
            // input panel; drink rows react through their own icons.
            if (position == 0) {
            	setupState(STATE_PROMILLE_GETRANK_INPUT);
            }
		}
	};
	private View.OnClickListener mTableTimeClickListener = new OnClickListener() {

		public void onClick(View v) {
			setupState(STATE_PROMILLE_TIME);
		}
	};
	private View.OnClickListener mBtnWeiterMainListener = new OnClickListener() {
		public void onClick(View v) {
            setupState(STATE_PROMILLE_GETRANK);
		}
	};
	private View.OnClickListener mTableBioparamsClickListener = new OnClickListener() {
		public void onClick(View v) {
			setupState(STATE_PROMILLE_BIOPARAMS);
		}
	};
	private View.OnClickListener tabButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object o = v.getTag();
			if (o != null) {
			   // Parsing the tag's text accepts a String tag from the layout as well as an
			   // Integer.
			   int tag = Integer.parseInt(o.toString());
			   switch (tag) {
			   case 0:
				   // Tab 0 does nothing while a calculator panel is open. Only from the
				   // information panel does it restore the remembered panel.
				   if (mState == STATE_PROMILLE ||
					   mState == STATE_PROMILLE_BIOPARAMS ||
					   mState == STATE_PROMILLE_GETRANK ||
					   mState == STATE_PROMILLE_TIME ||
					   mState == STATE_PROMILLE_GETRANK_INPUT ||
					   mState == STATE_PROMILLE_RESULT
					   ) {
						// nothing
				   } else {
					   setupState(mPromillePrevSubstate);
				   }
				   break;
			   case 1:
				   setupState(STATE_INFORMATIONEN);
				   break;
			   }
	       }
		}
	};
	View.OnClickListener mBtnHinzufugenListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String getrank = getrankInputs[0].getText().toString();
			String litres = getrankInputs[1].getText().toString();
			// A drink is stored only with a name and a nonzero amount; "0.0" is what both amount
			// wheels at zero produce. handleTopBtn repeats the same check for the top-bar button.
			if (!getrank.equalsIgnoreCase("") && !litres.equalsIgnoreCase("") &&
			    !litres.equalsIgnoreCase("0.0")) {
				saveGetrankDataToDb();
		        setupState(STATE_PROMILLE_GETRANK);
			}
		}
	};
	View.OnClickListener mBtnTimeWeiterListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
            // Stores the chosen time in the Settings dict, where the drinks panel reads it back on
            // entry.
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("promille_hours", hours);
            settings.dict.put("promille_min", min);
            setupState(STATE_PROMILLE_GETRANK);
		}
	};
	
	View.OnClickListener mBtnBioparamsWeiterListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Persists the data array, which updateStatus has already changed, then hides the
			// popup wheel so it does not stay over the main panel.
			saveBioparamsDataToDb();
            linearLayoutWheelContainer.setVisibility(View.GONE);
            setupState(STATE_PROMILLE);
		}
	};

	/**
	 * Index of the bio row being edited; -1 until a row is tapped.
	 */
	private int currentBioparamPos = -1;
	
	
    /**
     * Order matters here. Panels must be looked up before setupState indexes llMain, and data must
     * be loaded before the main panel reads it. The drinks adapter comes last because only the
     * drinks panel uses it.
     */
    public PromilleRechnerView(MedicineActivity activity, HashMap<String, Object> bundle) {
        super(activity, R.string.topPanelLabelToolsPromilleRechner, true, R.string.topPanelLabelMenuBack, -1);
        db = mActivity.getDB();
        mState = -1;
        mPromillePrevSubstate = STATE_PROMILLE;
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces whatever the activity's content area shows with this tool's layout.
        mActivity.getLinearLayoutContent().removeAllViews();
        mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_promillerechner"), null), 
                                                   0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setupGenericView();
        loadBioparamsDataFromDb();
        setupState(STATE_PROMILLE);
        mActivity.updateNaviItemsHihglighting(99910);
        adapter = new DrinksDataAdapter();

    }

    
    /**
     * Collects the seven panels by state id. It also wires the parts that exist once per layout:
     * the information page, the tab buttons (present only on small screens) and the shared top-bar
     * buttons.
     */
    private void setupGenericView() {
    	llMain = new LinearLayout[7];
    	llMain[STATE_PROMILLE] = (LinearLayout)mActivity.findViewById(R.id.llPromilleRechnerMain);
    	llMain[STATE_PROMILLE_BIOPARAMS] = (LinearLayout)mActivity.findViewById(R.id.llPromilleRechnerInput);
    	llMain[STATE_PROMILLE_GETRANK] = (LinearLayout)mActivity.findViewById(R.id.llPromilleRechnerGetrank);
    	llMain[STATE_PROMILLE_TIME] = (LinearLayout)mActivity.findViewById(R.id.llPromilleRechnerTime);
    	llMain[STATE_PROMILLE_GETRANK_INPUT] = (LinearLayout)mActivity.findViewById(R.id.llPromilleRechnerGetrankInput);
    	llMain[STATE_PROMILLE_RESULT] = (LinearLayout)mActivity.findViewById(R.id.llPromilleRechnerResults);
    	llMain[STATE_INFORMATIONEN] = (LinearLayout)mActivity.findViewById(R.id.llPromilleRechnerInformation);
    	WebView wv = (WebView)mActivity.findViewById(R.id.wvPromilleRechnerInformation);
    	wv.loadUrl("file:///android_asset/promille_info.html");
    	// Large screens have no tab buttons, so tabButtons stays null there and each use checks
    	// is_large_screen first.
    	if (MedicineActivity.is_large_screen) {
    	    wv.setBackgroundColor(Color.TRANSPARENT);
    	} else {
    		tabButtons = new View[2];
    		tabButtons[0] = mActivity.findViewById(R.id.btnPromilleRechnerTab0);
    		tabButtons[1] = mActivity.findViewById(R.id.btnPromilleRechnerTab1);
    		tabButtons[0].setOnClickListener(tabButtonsListener);
    		tabButtons[1].setOnClickListener(tabButtonsListener);
    	}
    	btnGreen = mActivity.findViewById(R.id.topBarBtnGreen);
    	btnSearch = mActivity.findViewById(R.id.topBarBtnSearch);
    }
    
    
    /**
     * Switches panels and returns early when asked for the current state, so a panel is rebuilt
     * only when coming from another one. Each case finds its views, fills them and shows its
     * panel. All but the information case also record the state in mPromillePrevSubstate. mState
     * is set last so disposePreviousState still sees the old state.
     */
    @SuppressWarnings("deprecation")
	private void setupState(int state) {
        if (state == mState) {
        	return;
        }
        disposePreviousState(state);
        switch (state) {
        case STATE_PROMILLE:
        	{        	
        	LinearLayout ll = llMain[state];
        	final Settings settings = Settings.getInstance(mActivity);
        	tableIhre = (TableLayout)ll.findViewById(R.id.tablePromilleMainInput);
        	tableIhre.setOnClickListener(mTableBioparamsClickListener);
        	btnWeiterMain = (Button)ll.findViewById(R.id.btnPromilleRechnerMainWeiter);
        	tvWeight = (TextView)ll.findViewById(R.id.tvPromilleRechnerWeight);
        	tvHeight = (TextView)ll.findViewById(R.id.tvPromilleRechnerHeight);
        	tvSex = (TextView)ll.findViewById(R.id.tvPromilleRechnerSex);
        	// Weiter is enabled only when all three values are present; otherwise the drinks step
        	// cannot be reached from here.
        	boolean bTotallyFilled = isTotallyFilled(data);
        	boolean bTotallyEmpty = isTotallyEmpty(data);
        	if (bTotallyFilled) {
        	   btnWeiterMain.setEnabled(true);
        	   btnWeiterMain.setOnClickListener(mBtnWeiterMainListener);
        	} else {
        	   btnWeiterMain.setEnabled(false);
        	}
        	// An unset weight shows blank, while an unset height shows the eintragen prompt text.
        	tvWeight.setText(bTotallyEmpty ? "" : data[0]==-1 ? "" : data[0] + "");
        	tvHeight.setText(data[1]==-1 ? mActivity.getString(R.string.eintragen) : data[1] + "");
        	if (data[2] == -1) {
        		tvSex.setText("");
        	} else {
        		if (data[2] == 0) {
        		   tvSex.setText(mActivity.getString(R.string.male));
        		} else if (data[2] == 1) {
        			tvSex.setText(mActivity.getString(R.string.female));
        		}
        	}
        	RadioButton btnTrinkWenig = (RadioButton)ll.findViewById(R.id.rbPromilleTrink0);
        	RadioButton btnTrinkNormal = (RadioButton)ll.findViewById(R.id.rbPromilleTrink1);
        	RadioButton btnTrinkViel = (RadioButton)ll.findViewById(R.id.rbPromilleTrink2);
        	btnTrinkWenig.setTag(0);
        	btnTrinkNormal.setTag(1);
        	btnTrinkViel.setTag(2);
        	// With no stored choice, the middle option is checked and 1 is written into the
        	// settings dict, which calculatePromilleValues later reads.
        	Integer trink = (Integer)settings.getObject("trink");

        	if (trink != null) {
                btnTrinkWenig.setChecked(trink == 0);
                btnTrinkNormal.setChecked(trink == 1);
                btnTrinkViel.setChecked(trink == 2);
        	} else {
        		btnTrinkNormal.setChecked(true);
        		settings.dict.put("trink", 1);
        	}
            ((RadioGroup)ll.findViewById(R.id.rgPromille1)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				// Each change is written to the settings dict at once; these choices have no
				// separate save step.
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rbPromilleTrink0) {
						settings.dict.put("trink", 0);
					} else if (checkedId == R.id.rbPromilleTrink1) {
						settings.dict.put("trink", 1);
					} else {
						settings.dict.put("trink", 2);
					}
				}
			});
        	RadioButton btnGegessenNichts = (RadioButton)ll.findViewById(R.id.rbPromilleGegessen0);
        	RadioButton btnGegessenNormal = (RadioButton)ll.findViewById(R.id.rbPromilleGegessen1);
        	RadioButton btnGegessenViel = (RadioButton)ll.findViewById(R.id.rbPromilleGegessen2);
        	btnGegessenNichts.setTag(0);
        	btnGegessenNormal.setTag(1);
        	btnGegessenViel.setTag(2);
        	// Same default-to-1 handling as for the first radio group.
        	Integer gegessen = (Integer)settings.getObject("gegessen");
        	if (gegessen != null) {
        	    btnGegessenNichts.setChecked(gegessen == 0);
        	    btnGegessenNormal.setChecked(gegessen == 1);
        	    btnGegessenViel.setChecked(gegessen == 2);
        	} else {
        		btnGegessenNormal.setChecked(true);
        		settings.dict.put("gegessen", 1);
        	}
        	((RadioGroup)ll.findViewById(R.id.rgPromille2)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    	public void onCheckedChanged(RadioGroup group, int checkedId) {
		    		if (checkedId == R.id.rbPromilleGegessen0) {
		    			settings.dict.put("gegessen", 0);
		    		} else if (checkedId == R.id.rbPromilleGegessen1) {
		    			settings.dict.put("gegessen", 1);
		    		} else {
		    			settings.dict.put("gegessen", 2);
		    		}
				}
			});
            mPromillePrevSubstate = state;
            if (!MedicineActivity.is_large_screen) {
                tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
            }    
        	ll.setVisibility(View.VISIBLE);
        	break;
        	}
        case STATE_PROMILLE_BIOPARAMS:
        	{
        	LinearLayout ll = llMain[state];
        	TableLayout tl = (TableLayout)ll.findViewById(R.id.tablePromilleDataInput);
            // Large screens use the popup BMIWheelCtrl with its own accept and Weiter buttons.
            // Small screens use an inline wheel, hidden until a row is tapped, and turn the green
            // top-bar button into the done button.
            if (MedicineActivity.is_large_screen) {
	            linearLayoutWheelContainer = (LinearLayout)mActivity.findViewById(R.id.llPromilleWheelContainer);
	            bioParamsWheelCtrl = (BMIWheelCtrl)mActivity.findViewById(R.id.PromilleWheelControl);
	            bioParamsWheelCtrl.setAcceptListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	                    linearLayoutWheelContainer.setVisibility(View.GONE);
					}
				});
	            bioParamsWheel = bioParamsWheelCtrl.getWheelView();
	        	btnBioparamsWeiter = (Button)ll.findViewById(R.id.btnPromilleRechnerBioparamsWeiter);
	        	btnBioparamsWeiter.setOnClickListener(mBtnBioparamsWeiterListener);
            } else {
        		((Button)btnGreen).setText(R.string.topPanelBtnStopEdit);
        		btnGreen.setVisibility(View.VISIBLE);
        		btnSearch.setVisibility(View.GONE);
            	bioParamsWheel = (WheelView)ll.findViewById(R.id.promilleWheel1);
            	bioParamsWheel.setVisibility(View.GONE);
            	tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
            }
        	bioParamsInputs = new TextView[3];
        	bioParamsInputs[0] = (TextView)tl.findViewById(R.id.row0).findViewById(R.id.inputText);
        	bioParamsInputs[1] = (TextView)tl.findViewById(R.id.row1).findViewById(R.id.inputText);
        	bioParamsInputs[2] = (TextView)tl.findViewById(R.id.row2).findViewById(R.id.inputText);
        	TableRow[] tableRowBioParams = new TableRow[3];
        	tableRowBioParams[0] = (TableRow)tl.findViewById(R.id.row0);
        	tableRowBioParams[1] = (TableRow)tl.findViewById(R.id.row1);
        	tableRowBioParams[2] = (TableRow)tl.findViewById(R.id.row2);
            bioParameters = new ArrayList<BioParameter>();
        	// Each loaded BioParameter's pos places it in row 0 to 2. A row only gets a click
        	// listener if a parameter was loaded for it.
        	Cursor bioData = db.getBioparams(3);
        	if (data != null) {
        		while (bioData.moveToNext()) {
        			BioParameter bioParameter = new BioParameter(bioData);
                    bioParameters.add(bioParameter);
        		}
        		bioData.close();
        	}
            // Fills the rows from stored values. Numbers at -1, and any sex value other than 0 or
            // 1, show blank.
            for (BioParameter bioParameter : bioParameters) {
                if (bioParameter.is_text) {
                    bioParamsInputs[bioParameter.pos].setText(bioParameter.value==0 ? mActivity.getString(R.string.male) : (bioParameter.value==1 ? mActivity.getString(R.string.female) : ""));
                } else {
                	bioParamsInputs[bioParameter.pos].setText(bioParameter.value!=-1 ? bioParameter.value+"" : "");
                }
                tableRowBioParams[bioParameter.pos].setTag(bioParameter.pos);
                tableRowBioParams[bioParameter.pos].setOnClickListener(tableRowBioParamsClickListener);
            }
            mPromillePrevSubstate = state;
        	ll.setVisibility(View.VISIBLE);
        	break;
        	}
        case STATE_PROMILLE_GETRANK:
        	{
        	Settings settings = Settings.getInstance(mActivity);
        	LinearLayout ll = llMain[state];
        	tableTime = (TableLayout)ll.findViewById(R.id.tablePromilleTime);
        	tableTime.setOnClickListener(mTableTimeClickListener);
        	tvTime = (TextView)ll.findViewById(R.id.tvPromilleRechnerTime);
        	// The time may still be unset here; the label then shows the eintragen prompt.
        	hours = (Integer)settings.dict.get("promille_hours");
        	min = (Integer)settings.dict.get("promille_min");
        	if (hours != null && min != null) {
        		tvTime.setText(String.format(mActivity.getString(
        			    R.string.promile_format_time_input), hours, min));
        	} else {
        		tvTime.setText(mActivity.getString(R.string.eintragen));
        	}
        	btnBerechnen = (Button)ll.findViewById(R.id.btnGetrankBerechnen);
        	// btnBerechnen must be found before loadDrinks, which enables or disables it from the
        	// time and the drink list.
        	loadDrinks();
        	invalidateAdapter();
        	lvDrinks = (ListView)mActivity.findViewById(R.id.lvPromilleDrinks);
        	lvDrinks.setCacheColorHint(0);
        	lvDrinks.setAdapter(adapter);
        	lvDrinks.setOnItemClickListener(onGetrankItemClickListener);
        	btnZuruck = (Button)ll.findViewById(R.id.btnGetrankZuruck);
        	btnZuruck.setOnClickListener(mBtnZuruckListener);
        	mPromillePrevSubstate = state;
        	if (!MedicineActivity.is_large_screen) {
        	   tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
        	}
        	ll.setVisibility(View.VISIBLE);
        	break;
        	}
        case STATE_PROMILLE_TIME:
        	{
        	Settings settings = Settings.getInstance(mActivity);
        	LinearLayout ll = llMain[state];
        	if (MedicineActivity.is_large_screen) {
	        	btnTimeWeiter = (Button)ll.findViewById(R.id.btnPromilleRechnerTimeWeiter);
	        	btnTimeWeiter.setOnClickListener(mBtnTimeWeiterListener);
        	} else {
        		((Button)btnGreen).setText(R.string.topPanelBtnStopEdit);
        		btnGreen.setVisibility(View.VISIBLE);
        		btnSearch.setVisibility(View.GONE);
        	}
        	tvTimeInput = (TextView)ll.findViewById(R.id.tvPromilleRechnerTimeInput);
        	hours = (Integer)settings.dict.get("promille_hours");
        	min = (Integer)settings.dict.get("promille_min");
        	// Defaults both parts to 0 when nothing is saved, so the wheels and label start at
        	// zero.
        	if (hours == null || min == null) {
        		hours = Integer.valueOf(0);
        		min = Integer.valueOf(0);
        		tvTimeInput.setText(String.format(mActivity.getString(
        			 R.string.promile_format_time_input), hours, min));
        	}
            // Hours wheel 0 to 23 and minutes wheel 0 to 59, both cyclic and starting at 0, so
            // each item index equals its value.
            timeWheels = new WheelView[2];
            timeWheels[0] = (WheelView)mActivity.findViewById(R.id.promilleWheelHours);
            timeWheels[1] = (WheelView)mActivity.findViewById(R.id.promilleWheelMin);
            timeWheels[0].setVisibleItems(5);
            timeWheels[0].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 23));
            timeWheels[0].setCyclic(true);
	        timeWheels[1].setVisibleItems(5);
	        timeWheels[1].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 59));  
	        timeWheels[1].setCyclic(true);
            timeWheels[0].addChangingListener(timeChangeListener);
            timeWheels[0].addScrollingListener(timeScrollListener);
            timeWheels[1].addChangingListener(timeChangeListener);
            timeWheels[1].addScrollingListener(timeScrollListener);
            if (hours != null && min != null) {
               timeWheels[0].setCurrentItem(hours.intValue());
               timeWheels[1].setCurrentItem(min.intValue());
            } else {
            	timeWheels[0].setCurrentItem(0);
            	timeWheels[1].setCurrentItem(0);
            }
            mPromillePrevSubstate = state;
            if (!MedicineActivity.is_large_screen) {
                tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
            }
        	ll.setVisibility(View.VISIBLE);
            break;
        	}
        case STATE_PROMILLE_GETRANK_INPUT:
        	{
        	LinearLayout ll = llMain[state];
        	if (MedicineActivity.is_large_screen) {
	        	btnHinzufugen = (Button)ll.findViewById(R.id.btnPromilleRechnerHinzufugen);
	        	btnHinzufugen.setOnClickListener(mBtnHinzufugenListener);
        	} else {
        		((Button)btnGreen).setText(R.string.topPanelBtnStopEdit);
        		btnGreen.setVisibility(View.VISIBLE);
        		btnSearch.setVisibility(View.GONE);
        	}
        	TableLayout tl = (TableLayout)ll.findViewById(R.id.tablePromilleGetrankInput);
        	getrankInputs = new TextView[3];
        	getrankInputs[0] = (TextView)tl.findViewById(R.id.row0).findViewById(R.id.inputText);
        	getrankInputs[1] = (TextView)tl.findViewById(R.id.row1).findViewById(R.id.inputText);
        	getrankInputs[2] = (TextView)tl.findViewById(R.id.row2).findViewById(R.id.inputText);
        	TableRow[] tableRowGetrankParams = new TableRow[3];
        	tableRowGetrankParams[0] = (TableRow)tl.findViewById(R.id.row0);
        	tableRowGetrankParams[1] = (TableRow)tl.findViewById(R.id.row1);
        	tableRowGetrankParams[2] = (TableRow)tl.findViewById(R.id.row2);
        	// Row tags 0 to 2 tell tableRowGetrankParamsClickListener which wheel to show.
        	for (int i=0; i<3; i++) {
        		tableRowGetrankParams[i].setTag(i);
        		tableRowGetrankParams[i].setOnClickListener(tableRowGetrankParamsClickListener);
        	}
        	getrankWheel = (WheelView)ll.findViewById(R.id.promilleWheelDrinks);
        	getrankWheel.setVisibility(View.GONE);
        	getrankWheel.setVisibleItems(5);
        	Resources res = mActivity.getResources();
        	// Both arrays are read fresh on each entry and used index by index in
        	// updateGetrankInputStatus.
        	drinks = res.getStringArray(R.array.drinks);
        	volumeprozents = res.getStringArray(R.array.alco_percents);
            ArrayWheelAdapter<String> drinksAdapter =
            new ArrayWheelAdapter<String>(mActivity, drinks);
            drinksAdapter.setTextSize(24);        	
        	getrankWheel.setViewAdapter(drinksAdapter);
        	getrankWheel.addChangingListener(getrankChangeListener);
        	getrankWheel.addScrollingListener(getrankScrollListener);
        	llLitres = (LinearLayout)ll.findViewById(R.id.llPromilleLitres);
        	llLitres.setVisibility(View.GONE);
        	// The amount is split into a whole-litre wheel (0 to 99) and a tenths wheel (0 to 9),
        	// giving 0.0 to 99.9.
        	litresWheels = new WheelView[2];
        	litresWheels[0] = (WheelView)mActivity.findViewById(R.id.promilleWheelLitres);
        	litresWheels[1] = (WheelView)mActivity.findViewById(R.id.promilleWheelMilli);
        	litresWheels[0].setVisibleItems(5);
        	litresWheels[0].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 99));
        	litresWheels[0].addChangingListener(getrankChangeListener);
        	litresWheels[0].addScrollingListener(getrankScrollListener);
        	litresWheels[1].setVisibleItems(5);
        	litresWheels[1].setViewAdapter(new NumericWheelAdapter(mActivity, 0, 9));
        	litresWheels[1].addChangingListener(getrankChangeListener);
        	litresWheels[1].addScrollingListener(getrankScrollListener);
        	mPromillePrevSubstate = state;
            if (!MedicineActivity.is_large_screen) {
                tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
            }
        	ll.setVisibility(View.VISIBLE);
        	break;
        	}
        case STATE_PROMILLE_RESULT:
        	{
        	LinearLayout ll =  llMain[state];
        	lvResults = (ExpandableListView)ll.findViewById(R.id.lvPromilleResults);
        	// Builds a new results adapter from the fields that calculatePromilleValues set; both
        	// buttons on this panel return to the main panel.
        	PromilleExpandableListAdapter resultsAdapter = 
        		new PromilleExpandableListAdapter(mActivity, P, Pm, Ag, K, Ft, N); 
        	lvResults.setAdapter(resultsAdapter);
        	lvResults.setOnChildClickListener(onResultChildClickListener);
        	btnAndern = (Button)ll.findViewById(R.id.btnPromilleResultsAndern);
        	btnAndern.setOnClickListener(mBtnZuruckListener);
        	btnWiederholen = (Button)ll.findViewById(R.id.btnPromilleResultsWiederholen);
        	btnWiederholen.setOnClickListener(mBtnZuruckListener);
        	mPromillePrevSubstate = state;
        	if (!MedicineActivity.is_large_screen) {
                tabButtons[0].setBackgroundResource(R.drawable.tab_view_active_background);
         	}
        	ll.setVisibility(View.VISIBLE);
        	break;
        	}
        	
        // Leaves mPromillePrevSubstate untouched, so tab 0 can return to the calculator panel
        // shown before.
        case STATE_INFORMATIONEN:
        	{
        	LinearLayout ll =  llMain[state];
        	if (!MedicineActivity.is_large_screen) {
                tabButtons[1].setBackgroundResource(R.drawable.tab_view_active_background);
        	}
        	ll.setVisibility(View.VISIBLE);
        	break;
        	}        	
        }
        mState = state;
    	
    }
    
    /**
     * Removes the visible traces of the current state before setupState shows the next one. The
     * edit states drop their bio wheel and input references and swap the green button back for
     * search. Then the panel is hidden and, on small screens, its tab background is reset.
     */
    private void disposePreviousState(int newState) {
    	// Nothing is shown yet on the first call from the constructor.
    	if (mState < 0) {
    		return;
    	}
    	if (mState == STATE_PROMILLE_BIOPARAMS) {
    		bioParamsWheel = null;
    		bioParamsInputs = null;
            btnSearch.setVisibility(View.VISIBLE);
            btnGreen.setVisibility(View.GONE);
    	} else if (mState == STATE_PROMILLE_TIME) {
            btnSearch.setVisibility(View.VISIBLE);
    		btnGreen.setVisibility(View.GONE);
    	} else if (mState == STATE_PROMILLE_GETRANK_INPUT) {
            btnSearch.setVisibility(View.VISIBLE);
            btnGreen.setVisibility(View.GONE);
    	}
    	llMain[mState].setVisibility(View.GONE);
        if (!MedicineActivity.is_large_screen) {
        	// The information panel owns tab 1; every other panel uses tab 0.
        	int i = mState!=STATE_INFORMATIONEN ? 0 : 1;
            tabButtons[i].setBackgroundResource(R.drawable.tab_view_background);    
        }
    }

    
    /**
     * True when no slot holds 0 or more, e.g. {-1,-1,-1}; a single entered value makes it false.
     */
    private boolean isTotallyEmpty(int arr[]) {
    	for (int i=arr.length-1; i>=0; i--) {
    		if (arr[i] >= 0) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * True when no slot is -1, e.g. {80,180,0}. An empty array counts as both filled and empty.
     */
    private boolean isTotallyFilled(int arr[]) {
    	for (int i=arr.length-1; i>=0; i--) {
    		if (arr[i] == -1) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Database ids 1, 2 and 5 fill slots 0, 1 and 2; saveBioparamsDataToDb writes the same pairs
     * back.
     */
    private void loadBioparamsDataFromDb() {
    	data = new int[3];
        data[0] = db.getBioparameterValue(1);
        data[1] = db.getBioparameterValue(2);
        data[2] = db.getBioparameterValue(5);
        
    }
    
    /**
     * Needs currentBioparamPos set by a row tap. Writes the value to the BioParameter, the row
     * text and data together so the three stay in step. Numeric values add min_value back to the
     * item index, undoing the offset used when the wheel was opened: index 50 with min 30 gives
     * 80.
     */
    private void updateStatus() {
        // Update bioparam value
        BioParameter bioParameter = bioParameters.get(currentBioparamPos);
        if (bioParameter.is_text) {
            int newValue = bioParamsWheel.getCurrentItem();
            bioParameter.value = newValue;
            bioParamsInputs[currentBioparamPos].setText(newValue==0 ? mActivity.getString(R.string.male) : mActivity.getString(R.string.female));
            data[currentBioparamPos] = newValue;
        } else {
        	int newValue = bioParamsWheel.getCurrentItem() + bioParameter.min_value;
        	bioParameter.value = newValue;
            bioParamsInputs[currentBioparamPos].setText(newValue + "");
            data[currentBioparamPos] = newValue;
        }    		   
    }
    
    /**
     * Persists the in-memory data array only, using the same id-to-slot pairs as the load.
     */
    private void saveBioparamsDataToDb() {
     	db.setBioparameterValue(1, data[0],
                                2, data[1],
                                5, data[2]);
    }
    
    /**
     * Lists the loaded drinks behind one extra first row, so adapter position p maps to items
     * index p - 1.
     */
    private class DrinksDataAdapter extends BaseAdapter {

        public DrinksDataAdapter() {
        }        
        
		@Override
		public int getCount() {
			// The extra 1 is the header row at position 0.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				// The header row has no DrinkData.
				return null;
			} else {
			    return items.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Returns the adapter position of the drink with that drink_id (list index + 1), or -1 if
		 * it is not loaded.
		 */
		public int getPosForDrink(int drinkID) {
			for (int i=items.size()-1; i>=0; i--) {
				if (items.get(i).id == drinkID) {
					return i+1;
				}
			}
			return -1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // Position 0 gets the header layout with no data; every other position is inflated
            // from getrank_list_item and filled from its DrinkData.
            if (position == 0) {
            	v = inflater.inflate(MedicineActivity.getLayoutId("getrank_first_list_item"), null);
            } else {
                final DrinkData item = (DrinkData)getItem(position);
                v = inflater.inflate(MedicineActivity.getLayoutId("getrank_list_item"), parent, false);
                ((TextView)v.findViewById(R.id.tvGetrankName)).setText(item.name);
                ((TextView)v.findViewById(R.id.tvGetrankLitres)).setText(item.litres + " l " + item.volumeprozent + " Vol");
                v.findViewById(R.id.getrankDeleteIcon).setTag(item.id);
                final Button btnRealDel = (Button)v.findViewById(R.id.btnGetrankRealDelete);
                btnRealDel.setTag(item.id);
                v.findViewById(R.id.getrankDeleteIcon).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                       // Closes a previously opened row first. Clearing lastV before performClick
                       // keeps that nested click from reaching yet another row, and the nested
                       // click then runs the hide branch for its own button.
                       if (lastV != null && lastV != v) {
                           View temp = lastV;
                           lastV = null;
                           temp.performClick();
                       }
                       lastV = v;
                       // Opening slides the delete button in from one width to the right and turns
                       // the icon by -90 degrees over 500 ms. Fill-after keeps the end positions.
                       if (btnRealDel.getVisibility() == View.GONE) {
                    	      btnRealDel.setVisibility(View.VISIBLE);
                    	      // The real delete listener is attached only while the button is
                    	      // shown.
                    	      btnRealDel.setOnClickListener(mDeleteBtnListener);
                    	      TranslateAnimation tanim = new TranslateAnimation(
                                  Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                  Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                              	  tanim.setDuration(500);
                              	  tanim.setFillAfter(true);
                              	  btnRealDel.startAnimation(tanim);
                              	  RotateAnimation ranim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f,
                              			  Animation.RELATIVE_TO_SELF, 0.5f);
                              	ranim.setDuration(500);
                              	ranim.setFillAfter(true);
                              	v.startAnimation(ranim);
                       } else {
                    	      // Closing runs the reverse slide and rotation over 700 ms.
                    	      TranslateAnimation tanim = new TranslateAnimation(
                                  Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                                  Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                          	  tanim.setDuration(700);
                          	  btnRealDel.startAnimation(tanim);
                          	  tanim.setAnimationListener(new Animation.AnimationListener() {
                                  @Override
                                  public void onAnimationStart(Animation animation) {
                                  }
                                  @Override
                                  public void onAnimationRepeat(Animation animation) {
                                  }
                                  @Override
                                  public void onAnimationEnd(Animation animation) {
                                      // The listener is removed and the button hidden only once
                                      // the slide has ended.
                                      btnRealDel.setOnClickListener(null);
                                	  btnRealDel.setVisibility(View.GONE);
                                  }
                          	  });
                          	  RotateAnimation ranim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                          			  Animation.RELATIVE_TO_SELF, 0.5f);
                          	ranim.setDuration(700);
                          	ranim.setFillAfter(true);
                          	v.startAnimation(ranim);
                       }
                    }
                });
            }
		    return v;
		}
    
    }
    
    /**
     * One row of the drinks table. Amount and strength stay strings as stored and are parsed with
     * Float.parseFloat in calculatePromilleValues.
     */
    private class DrinkData {
    	private int id;
    	public String name;
    	public String litres;
    	public String volumeprozent;
    	
    	public DrinkData(int id, String name, String litres, String volumeprozent) {
    		this.id = id;
    		this.name = name;
    		this.litres = litres;
    		this.volumeprozent = volumeprozent;
    	}
    }
    
    /**
     * Must follow loadDrinks, which replaces items with a new list.
     */
    private void invalidateAdapter() {
    	adapter.notifyDataSetChanged();
    }
    
    /**
     * Removes the table row and reloads the list, which also rechecks whether Berechnen stays
     * enabled.
     */
    private void deleteDrink(int itemId) {
    	db.executeDDL("delete from drinks where drink_id = " + itemId);
    	loadDrinks();
    	invalidateAdapter();
    }
    
    /**
     * Rebuilds items from the drinks table in query order. Berechnen is enabled only when a time
     * exists and at least one drink is listed.
     */
    private void loadDrinks() {
    	Cursor c = db.executeQuery("select drink_id, name, litres, volumeprozent from drinks");
    	items = new ArrayList<DrinkData>();
    	if (c != null) {
    		while (c.moveToNext()) {
    			DrinkData item = new DrinkData(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
    			items.add(item);
    		}
    		c.close();
    	}
    	if (hours != null && min != null && !items.isEmpty()) {
    		btnBerechnen.setEnabled(true);
    		btnBerechnen.setOnClickListener(mBtnBerechnenListener);
    	} else {
    		btnBerechnen.setEnabled(false);
    	}
    }
    
    /**
     * Reads weight, height and sex from data, the two radio choices from Settings, the time from
     * hours and min, and every loaded drink, then sets P, Pm, Ag, K, Ft and N. Worked case: W 80,
     * H 180, sex 0, both choices 1, one drink of 0.5 and 5, time 1 h 0 min. This gives Ag 20, K
     * 142, Rf 0.76416, Pm about 0.327, Z 102, P about 0.072, N about 130.9 and Ft 0.
     */
    private void calculatePromilleValues() {
		int W = data[0];
		int H = data[1];
		int sex = data[2];
		Settings settings = Settings.getInstance(mActivity);
        Integer trink = (Integer)settings.getObject("trink");
        Integer gegessen = (Integer)settings.getObject("gegessen");
				
		double Tg = 0;
		double E = 0;
		
		// Tg comes from the first radio choice and sex, e.g. 0.15 for choice 1 and sex 0. Below it
		// is multiplied by Z / 60 and subtracted.
		switch (trink) {
		case 0:
			if (sex == 0) {
				Tg = 0.11;
			} else {
				Tg = 0.1;
			}
			break;
		case 1:
			if (sex == 0) {
				Tg = 0.15;
			} else {
				Tg = 0.12;
			}
			break;
		case 2:
			if (sex == 0) {
				Tg = 0.25;
			} else {
				Tg = 0.2;
			}
			break;			
		}
		
		// E is 15, 60 or 80 for the second radio choice and is added into Z below.
		switch (gegessen) {
		case 0:
			E = 15;
			break;
		case 1:
			E = 60;
			break;
		case 2:
			E = 80;
			break;		
		}

		// calculate alcohol consumption
		
		P = 0.0;
		
		// "Grundgleichungen" for each drink Ai = M x 100 x V x 0.08
		double Ai;
		Ag = 0;
		for (DrinkData item : items) {
			// M and V come from the stored strings: 0.5 and 5 give Ai = 0.5 x 100 x 5 x 0.08 = 20.
			float M = Float.parseFloat(item.litres);
			float V = Float.parseFloat(item.volumeprozent);
			Ai = M * 100.0f * V * 0.08;
			Ag += Ai;
		}
		
		// Promillewert also: K=Ag×7,1
		K = Ag * 7.1;
		
		// Distribution factor
		// männlich  0,31608 - 0,004821W + 0,004632H
		// weiblich  0,31223 - 0,006446W + 0,004466H;
		double Rf;
		
		// With W 80 and H 180, sex 0 gives 0.31608 - 0.38568 + 0.83376 = 0.76416.
		if (sex == 0) {
			Rf = 0.31608 - 0.004821 * W + 0.004632 * H;
		} else {
			Rf = 0.31223 - 0.006446 * W + 0.004466 * H;
		}
		
        // Total minutes, e.g. 1 h 30 min gives 90.
        int L = hours * 60 + min;
		
		// For L 60 and E 60, Z = 42 + 60 = 102.
		double Z = L * 0.7 + E;
		
		// Pm has no time deduction. P below subtracts Z / 60 x Tg and is clamped at 0: 20 / (80 x
		// 0.76416) is about 0.327, minus 1.7 x 0.15 = 0.255, leaving P about 0.072.
		Pm = Ag / (W * Rf);
		
		if (Pm - Z / 60.0 * Tg > 0.0) {
			  P = Ag / (W * Rf) - Z / 60.0 * Tg;
		} else {
			  P = 0.0;
		}
		
		// N is computed only when P is above 0.01: 0.072 / 0.15 x 60 + 102 is about 130.9.
		if (P > 0.01) {
			  N = P / Tg * 60.0 + Z;
		} else {
			  N = 0.0;
		}
		
		// Ft is computed only when P is above 0.3, so in the worked case it stays 0.
		if (P > 0.3) {
			  Ft = (P - 0.3) / (Tg - 0.01) * 60.0 + Z + E - 0.5 * Z;
		} else {
			  Ft = 0.0;
		}
    }
    
    /**
     * Inserts the three input rows' texts as one drinks row without an id, then prints the query.
     */
    private void saveGetrankDataToDb() {
    	// single quotes are doubled so the values stay inside the SQL string literals
    	String query = String.format("insert into drinks(name, litres, volumeprozent) values('%s', '%s', '%s')", 
    				    getrankInputs[0].getText().toString().replace("'", "''"),
    				    getrankInputs[1].getText().toString().replace("'", "''"),
    				    getrankInputs[2].getText().toString().replace("'", "''"));
    	System.out.println("Query: " + query);
    	db.executeDDL(query);
    }
    
    /**
     * Fixed SmartAdServerHelper page id for this view.
     */
    @Override
    public int getSmartAdPageID() {
        return SmartAdServerHelper.PAGE_ID_TOOLS_PROMILE_RECHTER;
    }
    
    
    /**
     * Fixed keyword string for this view.
     */
    @Override
    public String getKeyword() {
        return "promillerechner";
    }
    
    
    /**
     * Mirrors the in-panel buttons used on large screens: saves bio values, stores the time, or
     * adds a drink, with the same checks. Other states ignore it.
     */
    @Override
    public void handleTopBtn() {
    	if (mState == STATE_PROMILLE_BIOPARAMS) {
    		saveBioparamsDataToDb();
    		setupState(STATE_PROMILLE);
    	} else if (mState == STATE_PROMILLE_TIME) {
            Settings settings = Settings.getInstance(mActivity);
            settings.dict.put("promille_hours", this.hours);
            settings.dict.put("promille_min", this.min);
    		setupState(STATE_PROMILLE_GETRANK);
    	} else if (mState == STATE_PROMILLE_GETRANK_INPUT) {
			String getrank = getrankInputs[0].getText().toString();
			String litres = getrankInputs[1].getText().toString();
			if (!getrank.equalsIgnoreCase("") && !litres.equalsIgnoreCase("") &&
			    !litres.equalsIgnoreCase("0.0")) {
				saveGetrankDataToDb();
		        setupState(STATE_PROMILLE_GETRANK);
			}
    	}
    }
    
    /**
     * Back steps up one level. Bio edit and drinks go to the main panel; time, drink input and
     * results go to drinks. From the main or information panel, the activity's menu item 99910 is
     * selected.
     */
    @Override
    public void handleBackBtn() {
    	if (mState == STATE_PROMILLE_BIOPARAMS || mState == STATE_PROMILLE_GETRANK) {
    		setupState(STATE_PROMILLE);
    	} else if (mState == STATE_PROMILLE_TIME || 
    			   mState == STATE_PROMILLE_GETRANK_INPUT ||
    			   mState == STATE_PROMILLE_RESULT) {
    		setupState(STATE_PROMILLE_GETRANK);
    	} else {
            mActivity.handleMenuItemSelection(99910);
    	}
    }

}
