/*
 * Copies user rows out of an old SQLite database into memory and later writes them into a fresh
 * database. onUpgrade picks one of two readers by the old version number: below 23 it reads only
 * two columns from each of bioparams, menu, tools_hausapo and tools_reiseapo, plus four tables
 * read whole, and from 23 on it reads the *_val tables instead. Either reader replaces backMap
 * with a new map from table key to rows, each row a String array in column order.
 * restoreFromBackup then inserts every stored row into target tables named like the keys, so it
 * must run on the same instance after onUpgrade. DataBaseHelper.createDataBase calls onUpgrade on
 * the installed file before deleting it, and restoreFromBackup on the newly copied one.
 */
package com.jalreza.android.medicine_036.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no database handle; backMap is the only state carried between calls, so one instance must
 * serve both the backup and the restore of a single upgrade.
 */
public class CompatibilityModule {

	/**
	 * Null until a backup runs, which makes restoreFromBackup do nothing. A table whose read threw
	 * has no key at all, while a table with zero rows maps to an empty list.
	 */
	private Map<String,ArrayList<String[]>> backMap = null;
	
	
	/**
	 * newVersion is not read; only oldVersion chooses which table layout to read. Example: a file
	 * reporting version 22 goes to the unlocalized reader, and one reporting 23 or higher goes to
	 * the localized reader.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if( oldVersion < 23 )
			makeBackUpUnlocalizedDB( db );
		else
			makeBackUpLocalizedDB( db );

	}

	//Making a backup of old user's data
	private void makeBackUpUnlocalizedDB( SQLiteDatabase db ){
		// Start time for the duration printed at the end; the timing has no effect on the backup.
		long startBTime =System.currentTimeMillis();
		// A new map on each call, so rows from any earlier backup on this instance are dropped.
		backMap = new HashMap<String, ArrayList<String[]>>();
		
		
		// Each table is read inside its own try. A query error from rawQuery or a bad column index
		// skips only that table's key, and the remaining tables are still saved.
		try {
			// The capacity of 6 only sizes the list at first; more rows still fit.
			ArrayList<String[]> bioparams_val = new ArrayList<String[]>(6);
			// Old layout: only id and value are taken from bioparams. They are saved under the key
			// bioparams_val so that restore writes them into the table of that name.
			String query = "SELECT id, value from bioparams";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					// moveToFirst is false for an empty result, so the loop body runs only when
					// there is at least one row; otherwise the list stays empty but is still
					// stored.
					do{
						// Both columns go through getInt and are stored as decimal text, e.g. id 3
						// with value 70 becomes {"3", "70"}. The array length must equal the
						// placeholder count used on restore.
						String [] vals = new String[] {  Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1) ) };
						
						bioparams_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put("bioparams_val" , bioparams_val );
			
			System.out.println("makeBackUp success in bioparams_val; rows = " +bioparams_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in bioparams_val");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> bmi_verlauf = new ArrayList<String[]>();
			// SELECT * ties the reads below to column position: index 1 is read as a float and
			// index 6 as text. A change in the table's column order shifts what each array slot
			// holds.
			String query = "SELECT * from bmi_verlauf";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						// Seven slots in column order. Float.toString keeps the decimal part, e.g.
						// 23.5 is saved as "23.5", while columns 0 and 2 to 5 go through getInt.
						String [] vals = new String[] { 
								
								Integer.toString( c.getInt(0)) ,
								Float.toString( c.getFloat(1)),								
								Integer.toString( c.getInt(2)), 								
								Integer.toString( c.getInt(3)), 								
								Integer.toString( c.getInt(4)), 								
								Integer.toString( c.getInt(5)),								
								c.getString(6)								
						};
						
						bmi_verlauf.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put("bmi_verlauf" , bmi_verlauf );
			
			System.out.println("makeBackUp success in bmi_verlauf; rows = " +bmi_verlauf.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in bmi_verlauf");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> bookmarks = new ArrayList<String[]>();
			// Four slots: columns 0, 1 and 3 as int text and column 2 as the cursor's string
			// value, matching the four placeholders used on restore.
			String query = "SELECT * from bookmarks";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {   
								
								Integer.toString( c.getInt(0)) ,								
								Integer.toString( c.getInt(1)),								
								c.getString(2),								
								Integer.toString( c.getInt(3))		
						};
						
						bookmarks.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put("bookmarks" , bookmarks );
			
			System.out.println("makeBackUp success in bookmarks; rows = " +bookmarks.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in bookmarks");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> drinks = new ArrayList<String[]>();
			// Only column 0 goes through getInt; columns 1 to 3 are kept as the cursor's strings,
			// so their text passes through unchanged.
			String query = "SELECT * from drinks";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								c.getString(1)    ,
								c.getString(2),    
								c.getString(3)        
						};
						
						drinks.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "drinks" , drinks );
			
			System.out.println("makeBackUp success in drinks; rows = " +drinks.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in drinks");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> menu_val = new ArrayList<String[]>();
			// From the old menu table only id and barPosition are kept, saved under menu_val to
			// match the table restored into.
			String query = "SELECT id,barPosition from menu";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1))        
						};
						
						menu_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "menu_val" , menu_val );
			
			System.out.println("makeBackUp success in menu_val; rows = " +menu_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in menu_val");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> schedule = new ArrayList<String[]>();
			// Five slots mixing text (columns 1, 2 and 4) and int text (columns 0 and 3), in the
			// order the five placeholders expect on restore.
			String query = "SELECT * from schedule";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								c.getString(1) ,
								c.getString(2),
								Integer.toString( c.getInt(3)) ,
								c.getString(4)        
						};
						
						schedule.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "schedule" , schedule );
			
			System.out.println("makeBackUp success in schedule; rows = " +schedule.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in schedule");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> tools_hausapo_val = new ArrayList<String[]>();
			// id and state from tools_hausapo go under the key tools_hausapo_val, the table name
			// used on restore.
			String query = "SELECT id, state from tools_hausapo";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1))        
						};
						
						tools_hausapo_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "tools_hausapo_val" , tools_hausapo_val );
			
			System.out.println("makeBackUp success in tools_hausapo_val; rows = " +tools_hausapo_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_hausapo_val");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> tools_reiseapo_val = new ArrayList<String[]>();
			// Same two-column copy as the block above, from tools_reiseapo into the key
			// tools_reiseapo_val.
			String query = "SELECT id, state from tools_reiseapo";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1))        
						};
						
						tools_reiseapo_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "tools_reiseapo_val" , tools_reiseapo_val );
			
			System.out.println("makeBackUp success in tools_reiseapo_val; rows = " +tools_reiseapo_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_reiseapo_val");
			e.printStackTrace();
		}
		
		// Elapsed milliseconds, used only for the log line.
		long len = System.currentTimeMillis()-startBTime;
		System.out.println("makeBackUp finished! Lenght in TimeMillis="+len);
	}
	
	//Making a backup of old user's data for versions from 23 on
	private void makeBackUpLocalizedDB( SQLiteDatabase db ){
		// Same steps as the unlocalized reader, except that bioparams, menu and the two tools
		// tables are read whole from their *_val tables. The keys and array shapes are identical,
		// so restoreFromBackup needs no branch for the source version.
		long startBTime =System.currentTimeMillis();
		// Replaces any earlier backup, as the other reader does.
		backMap = new HashMap<String, ArrayList<String[]>>();
		
		
		try {
			ArrayList<String[]> bioparams_val = new ArrayList<String[]>(6);
			// SELECT *, but only columns 0 and 1 are read, so any further columns of bioparams_val
			// are not in the backup.
			String query = "SELECT * from bioparams_val";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {  Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1) ) };
						
						bioparams_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put("bioparams_val" , bioparams_val );
			
			System.out.println("makeBackUp success in bioparams_val; rows = " +bioparams_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in bioparams_val");
			e.printStackTrace();
		}
		// bmi_verlauf, bookmarks, drinks and schedule are read with the same queries and slot
		// layout as in the unlocalized reader.
		try {
			ArrayList<String[]> bmi_verlauf = new ArrayList<String[]>();
			String query = "SELECT * from bmi_verlauf";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] { 
								
								Integer.toString( c.getInt(0)) ,
								Float.toString( c.getFloat(1)),								
								Integer.toString( c.getInt(2)), 								
								Integer.toString( c.getInt(3)), 								
								Integer.toString( c.getInt(4)), 								
								Integer.toString( c.getInt(5)),								
								c.getString(6)								
						};
						
						bmi_verlauf.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put("bmi_verlauf" , bmi_verlauf );
			
			System.out.println("makeBackUp success in bmi_verlauf; rows = " +bmi_verlauf.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in bmi_verlauf");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> bookmarks = new ArrayList<String[]>();
			String query = "SELECT * from bookmarks";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {   
								
								Integer.toString( c.getInt(0)) ,								
								Integer.toString( c.getInt(1)),								
								c.getString(2),								
								Integer.toString( c.getInt(3))		
						};
						
						bookmarks.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put("bookmarks" , bookmarks );
			
			System.out.println("makeBackUp success in bookmarks; rows = " +bookmarks.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in bookmarks");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> drinks = new ArrayList<String[]>();
			String query = "SELECT * from drinks";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								c.getString(1)    ,
								c.getString(2),    
								c.getString(3)        
						};
						
						drinks.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "drinks" , drinks );
			
			System.out.println("makeBackUp success in drinks; rows = " +drinks.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in drinks");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> menu_val = new ArrayList<String[]>();
			// As with bioparams_val, only the first two columns by position are kept.
			String query = "SELECT * from menu_val";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1))        
						};
						
						menu_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "menu_val" , menu_val );
			
			System.out.println("makeBackUp success in menu_val; rows = " +menu_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in menu_val");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> schedule = new ArrayList<String[]>();
			String query = "SELECT * from schedule";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								c.getString(1) ,
								c.getString(2),
								Integer.toString( c.getInt(3)) ,
								c.getString(4)        
						};
						
						schedule.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "schedule" , schedule );
			
			System.out.println("makeBackUp success in schedule; rows = " +schedule.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in schedule");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> tools_hausapo_val = new ArrayList<String[]>();
			// Only the first two columns by position are kept, giving the same shape as the old id
			// and state pair.
			String query = "SELECT * from tools_hausapo_val";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1))        
						};
						
						tools_hausapo_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "tools_hausapo_val" , tools_hausapo_val );
			
			System.out.println("makeBackUp success in tools_hausapo_val; rows = " +tools_hausapo_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_hausapo_val");
			e.printStackTrace();
		}
		try {
			ArrayList<String[]> tools_reiseapo_val = new ArrayList<String[]>();
			// Same two-column copy as the block above, for the reiseapo table.
			String query = "SELECT * from tools_reiseapo_val";
			Cursor c =  db.rawQuery(query, null);
			//STEP1 CREATE STRINGS with argumetns and insert into the ArrayList
			
			if (c!=null )
				if(c.moveToFirst()){
					do{
						String [] vals = new String[] {    
								Integer.toString( c.getInt(0)) , 
								Integer.toString( c.getInt(1))        
						};
						
						tools_reiseapo_val.add(vals);
						
					}while (c.moveToNext());
				}
			//STEP 2 CLOSE CURSOR
			if (c!=null)
				c.close();
			//Saving rows to backMap	
			backMap.put( "tools_reiseapo_val" , tools_reiseapo_val );
			
			System.out.println("makeBackUp success in tools_reiseapo_val; rows = " +tools_reiseapo_val.size());
		}
		
		catch (Exception e) {
			System.out.println("makeBackUp Exception in tools_reiseapo_val");
			e.printStackTrace();
		}
		
		long len = System.currentTimeMillis()-startBTime;
		System.out.println("makeBackUp finished! Lenght in TimeMillis="+len);
	}
	
	/**
	 * Writes every saved row back with one INSERT OR REPLACE per row. A saved row that collides
	 * with an existing row on a primary or unique key replaces it; other rows are added.
	 */
	public void restoreFromBackup(SQLiteDatabase db){
		// Null means no backup ran. An empty map means all eight table reads threw, since a read
		// that completes always puts its key. In either case nothing is written.
		if (backMap!=null && !backMap.isEmpty()){
			long startBTime =System.currentTimeMillis();
			
			// Each table is restored in its own try. A failed insert stops the rest of that
			// table's rows, with its earlier rows already committed because there is no
			// surrounding transaction, while later tables still run. A key missing from backMap
			// yields null, and iterating it throws a NullPointerException that this catch also
			// absorbs.
			try {
				ArrayList<String[]> bioparams_val = backMap.get("bioparams_val");
				for(String [] strings : bioparams_val ){
					// VALUES without a column list fills every column in table order. So two
					// placeholders need bioparams_val to have exactly two columns and each saved
					// array to hold two entries.
					String statement = "INSERT OR REPLACE INTO "+"bioparams_val"+" VALUES (?,?)";
					
					// The strings are bound as text, and SQLite's column affinity decides how each
					// is stored; "70" bound to an INTEGER column is stored as the integer 70.
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in bioparams_val; rows = " +bioparams_val.size());
			}
			
			catch (Exception e) {
				System.out.println("restoreFromBackup Exception in bioparams_val");
				e.printStackTrace();
			}
			try {
				ArrayList<String[]> bmi_verlauf = backMap.get("bmi_verlauf");
				for(String [] strings : bmi_verlauf ){
					// Seven placeholders for the seven-slot arrays built by both readers.
					String statement = "INSERT OR REPLACE INTO "+"bmi_verlauf"+" VALUES (?,?,?,?,?,?,?)";
					
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in bmi_verlauf; rows = " +bmi_verlauf.size());
			}
			
			catch (Exception e) {
				System.out.println("restoreFromBackup Exception in bmi_verlauf");
				e.printStackTrace();
			}
			try {
				ArrayList<String[]> bookmarks = backMap.get("bookmarks");
				for(String [] strings : bookmarks ){
					// Four placeholders, one per slot of a saved bookmarks row.
					String statement = "INSERT OR REPLACE INTO "+"bookmarks"+" VALUES (?,?,?,?)";
					
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in bookmarks; rows = " +bookmarks.size());
			}
			
			catch (Exception e) {
				System.out.println("restoreFromBackup Exception in bookmarks");
				e.printStackTrace();
			}
			try {
				ArrayList<String[]> drinks = backMap.get("drinks");
				for(String [] strings : drinks ){
					// Four placeholders matching the id plus three text columns saved for drinks.
					String statement = "INSERT OR REPLACE INTO "+"drinks"+" VALUES (?,?,?,?)";
					
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in drinks; rows = " +drinks.size());
			}
			
			catch (Exception e) {
				System.out.println("restoreFromBackup Exception in drinks");
				e.printStackTrace();
			}
			try {
				ArrayList<String[]> menu_val = backMap.get("menu_val");
				for(String [] strings : menu_val ){
					// menu_val rows carry id and barPosition from old files, or the first two
					// columns by position from newer ones.
					String statement = "INSERT OR REPLACE INTO "+"menu_val"+" VALUES (?,?)";
					
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in menu_val; rows = " +menu_val.size());
			}
			
			catch (Exception e) {
				System.out.println("restoreFromBackup Exception in menu_val");
				e.printStackTrace();
			}
			try {
				ArrayList<String[]> schedule = backMap.get("schedule");
				for(String [] strings : schedule ){
					// Five placeholders for the five-slot schedule arrays.
					String statement = "INSERT OR REPLACE INTO "+"schedule"+" VALUES (?,?,?,?,?)";
					
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in schedule; rows = " +schedule.size());
			}
			
			catch (Exception e) {
				System.out.println("restoreFromBackup Exception in schedule");
				e.printStackTrace();
			}
			try {
				ArrayList<String[]> tools_hausapo_val = backMap.get("tools_hausapo_val");
				for(String [] strings : tools_hausapo_val ){
					// Two placeholders for each id and state pair.
					String statement = "INSERT OR REPLACE INTO "+"tools_hausapo_val"+" VALUES (?,?)";
					
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in tools_hausapo_val; rows = " +tools_hausapo_val.size());
			}
			
			catch (Exception e) {
				System.out.println("restoreFromBackup Exception in tools_hausapo_val");
				e.printStackTrace();
			}
			try {
				ArrayList<String[]> tools_reiseapo_val = backMap.get("tools_reiseapo_val");
				for(String [] strings : tools_reiseapo_val ){
					// Two placeholders, as for the other tools table.
					String statement = "INSERT OR REPLACE INTO "+"tools_reiseapo_val"+" VALUES (?,?)";
					
					db.execSQL(statement, strings);
				}
				System.out.println("restoreFromBackup success in tools_reiseapo_val; rows = " +tools_reiseapo_val.size());
			}
			
			catch (Exception e) {
				System.out.println("tools_reiseapo_val Exception in tools_reiseapo_val");
				e.printStackTrace();
			}
			
			// Elapsed time of the whole restore, used only for the log line.
			long len = System.currentTimeMillis()-startBTime;
			System.out.println("tools_reiseapo_val finished! Lenght in TimeMillis="+len);
		}
	}
}
