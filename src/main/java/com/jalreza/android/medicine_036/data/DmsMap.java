package com.jalreza.android.medicine_036.data;

import android.content.Context;

import com.gesund.android.medicine_036.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

/**
 * Loads one semicolon-separated worksheet at construction and sorts its article ids into sets by
 * worksheet type. The sets are only ever filled, never cleared.
 */
public class DmsMap {
	
	/**
	 * Type values double as indexes into resourceIDS and IdsPositions, so their order must match
	 * those arrays.
	 */
	public static int TYPE_BEHANDLUNG = 0;
	public static int TYPE_ERSTEHILFE = 1;
	public static int TYPE_FIT_ACTIVE = 2;
	public static int TYPE_KRANKENHEITEN= 3;
	public static int TYPE_TESTS = 4;
	public static int TYPE_SYMPTOME = 5;
	
	private final int resourceIDS[] = new int[]{R.raw.dms_map_behandlungen,R.raw.dms_map_erstehilfe,
			R.raw.dms_map_fitaktiv, R.raw.dms_map_krankheiten,R.raw.dms_map_selbstests,R.raw.dms_map_symptome};
	
	/**
	 * Zero-based column that holds the article id for each type. Every worksheet keeps it in the
	 * third column.
	 */
	private final int[] IdsPositions = new int[]{2,2,2,2,2,2};
	
	private final String DELIMETER = ";";
	/**
	 * Cells keep their quotes after splitting, so a marked cell reads "x" with the quotes
	 * included.
	 */
	private final String YES_MARK = "\"x\""; 
	
	private Context mContext; 
	
	private int mType; 
	
	//these are sets with ids of articles which belong to a certain worksheet.
	//Which ids go into which set depends on the worksheet type; the sets are
	//queried by methods like isKrankheiten(paramId)
	public HashSet<Integer> setID0;//all ids of the worksheet (fit aktiv: item types 868 and 1002)
	public HashSet<Integer> setID1;//krankheiten top, symptome column 11, fit aktiv item type 1004
	public HashSet<Integer> setID2;//krankheiten kinder, symptome column 12, fit aktiv item type 1000
	public HashSet<Integer> setID3;//fit aktiv item type 1512
	
	//this set array is used only for worksheet "symptome"
	//every position i indicates a overview i corresponding to a column "overview i" in dms_map_symptome file
	//in column "overview i" there is an x symbol on position n for the row id; this means that the
	// article with that id belogs to overview i.
	public HashSet<Integer>[] setSymptOverviews;
	public static final int NUM_SYMPTOME_OVERVIEWS = 8;
	
	@SuppressWarnings("unchecked")
	public DmsMap(Context context, int type){
		mContext = context;
		mType = type;
		setID0 = new HashSet();
		setID1 = new HashSet();
		setID2 = new HashSet();
		setID3 = new HashSet();
		
		setSymptOverviews = new HashSet[NUM_SYMPTOME_OVERVIEWS];
		for (int i = 0; i<NUM_SYMPTOME_OVERVIEWS; ++i){
			setSymptOverviews[i] = new HashSet();
		}
		// A type outside 0..5 throws here, outside the try in readFile.
		readFile(resourceIDS[type], IdsPositions[type]);
	}
	
	
	
	private void readFile(int resID, int idIndex){
		try{
			InputStream is = mContext.getResources().openRawResource(resID);
		     InputStreamReader inputreader = new InputStreamReader(is, "UTF-8");
		     BufferedReader buffreader = new BufferedReader(inputreader);
		     String line;
		      
		     try {
		    	  buffreader.readLine(); //skip first line
		          while (( line = buffreader.readLine()) != null) {
		           // Split the line into different tokens (using the semicolon as a separator).
		           String[] splits = line.split(DELIMETER);
		 
		           // A missing or non-numeric id throws, and the outer catch ends reading. Rows
		           // read before that stay in the sets.
		           Integer id = new Integer(splits[idIndex]);
		           
		           // For TYPE_TESTS no branch matches, so every set stays empty.
		           if (mType == TYPE_KRANKENHEITEN){
		        	   setID0.add(id);
		        	   // String.split drops trailing empty cells, so a row can be shorter than the
		        	   // header. The length checks guard these indexes.
		        	   if ( (splits.length >= 11) && (splits[10].equals(YES_MARK)) )
		        		   setID1.add(id);
		        	   if ( (splits.length >= 12) &&  splits[11].equals(YES_MARK) )
		        		   setID2.add(id);
		         }
		         else
		        	if (mType == TYPE_BEHANDLUNG || mType == TYPE_ERSTEHILFE)
		         	   setID0.add(id);
		         else
		        	 if (mType == TYPE_FIT_ACTIVE){ 
		        		 Integer itemType = new Integer(splits[0]);
		        		 if ( (itemType == 868) || (itemType == 1002))
		        			 setID0.add(id);
		        		 else if (itemType == 1004)
			        		 setID1.add(id);
		        		 else if (itemType == 1000){
		        			 if (id != 4415)//4415 is excluded
		        				 setID2.add(id);
		        		 }
		        		 else if (itemType == 1512)
		        			 setID3.add(id);
		        	 }
		        	 else
		        		 if (mType == TYPE_SYMPTOME){
		        			 setID0.add(id);
		 		        	 if ( (splits.length >= 12) && (splits[11].equals(YES_MARK)) )
		 		        		 setID1.add(id);
		 		        	 if ( (splits.length >= 13) && splits[12].equals(YES_MARK) )
		 		        		 setID2.add(id);
		 		        	 // Overview i sits at index 13+i, so overview 0 is at index 13 and
		 		        	 // overview 7 at index 20.
		 		        	 for (int i = 0; i<8; ++i){
		 		        		 if (splits.length <= 13+i){//the row has no more overview columns
		 		        			 System.out.println("strange symptome: not enought content: " + id);
		 		        			 break;
		 		        		 }
		 		        		 if (splits[13+i].equals(YES_MARK))
		 		        			 setSymptOverviews[i].add(id);
		 		        	 }
		 		        	 //the id 9730 (Soor_Baby) is never part of overview 8
		 		        	 setSymptOverviews[7].remove(9730);
		        		 }
		          }
		     }
		     catch (IOException ex) {
		          ex.printStackTrace();
		     }
		     finally {
		          buffreader.close();
		     }
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
			
	}
	
	
	/**
	 * Reads setID0 whatever the type, so for another worksheet this answers for that worksheet's
	 * ids.
	 */
	public boolean isKrankheiten(int id){
		return setID0.contains(id);
	}
	public boolean isKrankheitenTop(int id){
		return setID1.contains(id);
	}
	public boolean isKrankheitenKinder(int id){
		return setID2.contains(id);
	}
	
	
}
