/*
 * Runs a text search over topic and glossary titles and lists one row per matching topic, with the
 * matching glossary titles joined by commas under it. The Enter key, the keyboard's search action
 * and the search button all go through performSearch. performSearch queries on a background task
 * and skips a filter equal, ignoring case, to the last one whose results arrived.
 * SearchListAdapter adds a trailing web-search row, or a no-results row plus that row when the
 * list is empty, and the item click listener relies on those positions. Opening a topic first
 * calls saveState, whose keys restoreFromBundle reads when the constructor gets a bundle.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchView extends MiddleViewTemplate {

	private EditText edtFilter;
	private LayoutInflater inflater;
	private SearchListAdapter listAdapter; 
	private ListView lvResults;

	/**
	 * Hardware Enter handler: it consumes only the ACTION_DOWN event and only with non-empty text,
	 * so the matching ACTION_UP and every other key keep their default handling.
	 */
	View.OnKeyListener filterOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean bResult = false;
			
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				if (edtFilter.getText().length() > 0) {
					hideSoftKeyboard();
					performSearch(edtFilter.getText().toString());
					bResult = true;
				}
			} 
			
			return bResult;
		}
	}; 
	
	View.OnClickListener btnSearchClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (edtFilter.getText().length() > 0) {
				hideSoftKeyboard();
				performSearch(edtFilter.getText().toString());
			}
		}
	};
	
	 /**
	  * Keyboard search-action handler; with empty text it returns false and the editor keeps its
	  * default behaviour.
	  */
	 TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
	        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean bResult = false;            
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                if (edtFilter.getText().length() > 0) {
	                    hideSoftKeyboard();
	                    performSearch(edtFilter.getText().toString());
	                    bResult = true;
	                }
	            } 
	            return bResult;
	        }
	    };
	
	/**
	 * Set only in onPostExecute and reset to null by the constructor, so the first search,
	 * including one for a restored filter, always queries.
	 */
	private String mLastSearchString;
		
	public SearchView(MedicineActivity activity, HashMap<String, Object> bundle) {		
		super(activity, R.string.topPanelLabelSearch, false, R.string.topPanelButtonMenu, -1);
		
		trackingName = "/Suche";
        
	 	// This local inflater shadows the field; getView uses the field assigned in setupView
	 	// instead.
	 	LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews(); 
		mActivity.getLinearLayoutContent().addView(
		inflater.inflate(MedicineActivity.getLayoutId("content_search"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLastSearchString = null;
		
		// setupView must run after the layout is added, because it finds its views through the
		// activity, and before restoreFromBundle, which writes into those views and the adapter.
		setupView();
		
		mActivity.updateNaviItemsHihglighting(2);
		
		if (bundle != null)
		restoreFromBundle(bundle);
		
		EasyTracker.getTracker().trackPageView(trackingName);
	}	
		
	@Override
	public int getSmartAdPageID() {		
		return SmartAdServerHelper.PAGE_ID_SUCHEN;
	}
	
	@Override
	public void handleBackBtn() {		
		clearSavedState();
		mActivity.handleMenuItemSelection(13);
	}
	
	private void setupView() {
				
		edtFilter = (EditText) mActivity.findViewById(R.id.editTextSearchFilter);
		edtFilter.setOnEditorActionListener(onEditorActionListener);
		
		edtFilter.setOnKeyListener(filterOnKeyListener);
	
		edtFilter.requestFocus();
				
		listAdapter = new SearchListAdapter();
		// The adapter's getView inflates every row with this inflater, so it must be set before
		// the list first draws.
		inflater = mActivity.getLayoutInflater();
		
		lvResults = (ListView) mActivity.findViewById(R.id.listViewSearchResults);
		// A cache colour hint of 0 makes the hint transparent, so the list background stays
		// visible while scrolling.
		lvResults.setCacheColorHint(0);        
        lvResults.setAdapter(listAdapter);
        lvResults.setOnItemClickListener(onItemClickListener);
		
		mActivity.findViewById(R.id.editBtnSearch).setOnClickListener(btnSearchClicked);
	}
	
    private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), 0);
	}
    
    private void performSearch(final String filter) {
    	// Comparison ignores case, so searching "Asma" after "asma" does nothing; the last filter
    	// is stored only when results arrive, so a second request while a task runs starts another
    	// query.
    	if (mLastSearchString == null || !mLastSearchString.equalsIgnoreCase(filter)) {
    		
    		new AsyncTask<String, Void, ArrayList<SearchItemsData>>() {
    			    			
    			@Override
    			protected void onPreExecute() {    				
    				// Runs on the UI thread before the query; the progress bar shown here is
    				// hidden again in onPostExecute.
    				clearSavedState();
    				mActivity.showGlobalProgressBar();
    			};
    			
                protected ArrayList<SearchItemsData> doInBackground(String... args) {
                    DbWork db = mActivity.getDB();
                    // strip accents so the filter matches the normalised titles in the query
                    String curFilter = args[0].replace("á", "a");
                    curFilter = curFilter.replace("ã", "a");
                    curFilter = curFilter.replace("â", "a");
                    curFilter = curFilter.replace("é", "e");
                    curFilter = curFilter.replace("ê", "e");
                    curFilter = curFilter.replace("í", "i");
                    curFilter = curFilter.replace("ó", "o");
                    curFilter = curFilter.replace("õ", "o");
                    curFilter = curFilter.replace("ô", "o");
                    curFilter = curFilter.replace("ú", "u");
                    // Only lowercase accented letters are mapped, the same set the SQL applies
                    // after lower(), so both sides end up in the same form.
                    curFilter = curFilter.replace("ñ", "n");
                    // escape quotes for the SQL string literal
                    curFilter = curFilter.replace("'", "''");
                    
                    ArrayList<SearchItemsData> results = new ArrayList<SearchView.SearchItemsData>();
                    // Each title goes through lower() and the same replace chain as the filter, so
                    // filter "gástrica" becomes "gastrica" and matches the stored title "úlcera
                    // gástrica" through LIKE '%gastrica%'. Sorting by t.title, t.id keeps all rows
                    // of a topic together, which the grouping loop below needs.
                    String query = "select distinct t.id, t.title, g.title as gtitle from topics t inner join glossary g on t.id = g.topic " 
                    +" where ("
                    +" replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(t.title), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ñ','n') LIKE " 
                    +" '%" + curFilter + "%'" 
                    +" or " 
                    +" replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(g.title), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ñ','n') LIKE " 
                    +" '%" + curFilter + "%')" 
                    + " AND g."+MedicineActivity.getWhereLocaleQ() +" AND t."+ MedicineActivity.getWhereLocaleQ()
                    + "order by t.title, t.id;";
                       
                    
                    Cursor c = db.executeQuery(query);
                    // Merges consecutive rows that share a topic id: rows (5,"Asma","A"),
                    // (5,"Asma","B"), (7,"Gripe","A") become two items with modules "A, B" and
                    // "A". An item is added only once the next id appears, so the last one is
                    // added after the loop.
                    int curArticleID = -1;
                    SearchItemsData item = null;
                    // With a null cursor the list stays empty, and the adapter then shows its
                    // no-results row.
                    if (c != null) {
                        while (c.moveToNext()) {
                            int itemId = c.getInt(0);
                            if (itemId != curArticleID) {
                                if (item!=null)
                                    results.add(item);
                                item = new SearchItemsData(c.getInt(0), c.getString(1), c.getString(2));
                                curArticleID = itemId;
                                
                            } else {
                                item.addModule(c.getString(2));
                            }
                        }
                        if (item!=null)
                            results.add(item);
                        c.close();
                    }
                    
                    return results;
                }

                protected void onPostExecute(ArrayList<SearchItemsData> result) {
                	// Runs on the UI thread; storing the filter here, after the results exist,
                	// makes it the reference for skipping repeat searches.
                	mLastSearchString = filter;
                	mActivity.hideGlobalProgressBar();
                	listAdapter.setItems(result);
        			listAdapter.notifyDataSetChanged();
                }
             }.execute(filter);
    		
    	}
	}
    
    private View.OnClickListener webSearchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			performWebSearch();
		}
	};
	
	private void performWebSearch() {
		// Leaving ":/?=" unencoded keeps the scheme, path and query separators intact while the
		// typed text is escaped, for example a space becomes %20 and "&" becomes %26.
		String url = Uri.encode("http://www.onmeda.de/suche/?q=" + edtFilter.getText().toString(), ":/?=");
		Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
		mActivity.startActivity(i);
	}
	
	/**
	 * Holds the first visible list position at the time of a click, not the clicked row;
	 * restoreFromBundle passes it to setSelection so the list reopens at the same scroll position.
	 */
	private int selectedPos = -1;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {			
			hideSoftKeyboard();
			
			// Row layout: with no results, row 0 is the notice and row 1 is web search; with n
			// results, rows 0 to n-1 are topics and row n (numItems - 1) is web search, so with 3
			// results row 3 is web search.
			if (listAdapter.bNoResultsAfterSearch) {
				if (position == 1) { 
					performWebSearch();
				} 
			} else {
				if (position == listAdapter.numItems - 1) {
					performWebSearch();
				} else {
					SearchItemsData item = (SearchItemsData) listAdapter.getItem(position);
					if (item != null) {										
						selectedPos = ((ListView) parentView).getFirstVisiblePosition();
						// State is saved before the article view replaces this screen, so the
						// filter, results and scroll position are recorded while they are still
						// present.
						saveState();
						mActivity.showArticleView(item.topicID);
					}
				}
			}
			
		}	
	};	
	
	@Override
	public void saveState() {
		
		// restoreFromBundle reads EDIT_TEXT, VALUES and SELECTED_ITEM back; VALUES holds the
		// adapter's own list object as returned by getItems.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", 2);
		savedState.put("EDIT_TEXT", edtFilter.getText().toString());
		savedState.put("SELECTED_ITEM", selectedPos);
		savedState.put("VALUES", listAdapter.getItems());
	}
	
	private void restoreFromBundle(HashMap<String, Object> bundle) {
		// Needs all three keys written by saveState; a missing SELECTED_ITEM fails when the
		// Integer is unboxed.
		edtFilter.setText((String) bundle.get("EDIT_TEXT"));
		listAdapter.setItems((ArrayList<SearchItemsData>) bundle.get("VALUES"));
		lvResults.setSelection((Integer) bundle.get("SELECTED_ITEM"));
	}
	
	public void onGone() {
		hideSoftKeyboard();
	}

	/**
	 * One result row: a topic id and title plus the comma-joined titles of every glossary entry
	 * that matched for that topic.
	 */
	private class SearchItemsData {
		public int topicID;
		public String topicTitle;
		public String modules;
		
		public SearchItemsData(int topicID, String topicTitle, String glossaryTitle) {
			this.topicID = topicID;
			this.topicTitle = topicTitle;
			this.modules = glossaryTitle;
		}
		
		public void addModule(String glossaryTitle) {
			// Appends with a comma separator: modules "A" followed by addModule("B") gives "A, B".
			this.modules = this.modules.concat(String.format(", %s",glossaryTitle));
		}
	}
	
	private class SearchListAdapter extends BaseAdapter {
		
		class ViewHolder {
			TextView tvTopic;
			TextView tvModules;			
		}
		/**
		 * Starts empty with numItems 0, so before setItems runs the list shows no rows at all, not
		 * even the web-search row.
		 */
		private ArrayList<SearchItemsData> elems = new ArrayList<SearchItemsData>(1); 
		int numItems = 0;
		private boolean bNoResultsAfterSearch = false;
		
		public SearchListAdapter() {}
		
		public ArrayList<SearchItemsData> getItems() {
			return elems;
		}
		
		/**
		 * Count is the results plus one web-search row, and an empty list gets one more row for
		 * the notice: 0 results give 2 rows with the flag set, 3 results give 4 rows.
		 */
		public void setItems(ArrayList<SearchItemsData> items) {
			elems = items;
			numItems = elems.size() + 1;
			
			if (numItems == 1) {
				numItems += 1;
				bNoResultsAfterSearch = true;
			} else {
				bNoResultsAfterSearch = false;
			}
		}
		
		public int getCount() {			
			return numItems;
		}

		public Object getItem(int pos) {
			// Returns "" for the notice and web-search rows, so callers cast to SearchItemsData
			// only for topic positions.
			return bNoResultsAfterSearch ? "" : (pos >= numItems - 1) ? "" : elems.get(pos);
		}

		public long getItemId(int pos) {
			return 0;
		}
		
		/**
		 * Returning false makes the ListView ask isEnabled for each row.
		 */
		@Override
		public boolean areAllItemsEnabled() {				
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// The web-search row is disabled as a list item; its tap is handled by the click
			// listener getView puts on its textView1. The no-results notice stays enabled through
			// the base implementation.
			return (bNoResultsAfterSearch && position == 1) ? false : (!bNoResultsAfterSearch && position == numItems - 1) ? false 
					: super.isEnabled(position);
		}
		
		public View getView(int pos, View v, ViewGroup p) {	
			View view;			
			// The notice and web-search rows are inflated anew on every call; only topic rows
			// reuse the recycled view through the ViewHolder tag.
			if (bNoResultsAfterSearch || pos >= (numItems-1)) {
				if (bNoResultsAfterSearch && pos == 0) {
					view = inflater.inflate(MedicineActivity.getLayoutId("search_result_item_no_results"), p, false);
				} else {
					view = inflater.inflate(MedicineActivity.getLayoutId("search_result_item_web_button"), p, false);
					view.findViewById(R.id.textView1).setOnClickListener(webSearchListener);
				}
			} else {
				ViewHolder holder;
				if (v == null) {
					v = inflater.inflate(MedicineActivity.getLayoutId("search_result_item"), p, false);
					holder = new ViewHolder();
					holder.tvTopic = (TextView) v.findViewById(R.id.firstLineTopic);
					holder.tvModules = (TextView) v.findViewById(R.id.secondLineModules);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
					// A recycled notice or web-search row carries no ViewHolder tag, so a fresh
					// topic row is inflated instead of reusing it.
					if (holder == null){
						v = inflater.inflate(MedicineActivity.getLayoutId("search_result_item"), p, false);
						holder = new ViewHolder();
						holder.tvTopic = (TextView) v.findViewById(R.id.firstLineTopic);
						holder.tvModules = (TextView) v.findViewById(R.id.secondLineModules);
						v.setTag(holder);	
					}
				}
				
				SearchItemsData item = (SearchItemsData) this.getItem(pos);
				holder.tvTopic.setText(item.topicTitle);
				holder.tvModules.setText(item.modules);
				view = v;
			}
						
			return view;
		}
	}	
	
}
