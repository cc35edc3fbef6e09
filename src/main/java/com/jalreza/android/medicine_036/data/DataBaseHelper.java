package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

/**
 * Ships a prebuilt database as a zip in assets and copies it to the app's database path on first
 * run. onCreate and onUpgrade are empty because the schema comes with the copied file.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
	 
    private  String DB_PATH;
 
    private  String DB_NAME;
 
    private SQLiteDatabase myDataBase; 
    
	private final Context myContext;
	
	final String SHARED_PREFS_VIDEO = "SHARED_PREFS_VIDEO";
	final String ML_VIDEO = "ML_VIDEO";
	final String FM_VIDEO = "FM_VIDEO";
	
	/**
	 * Static, so file copying and opening are serialized across all helper instances. Java
	 * monitors are reentrant, so createDataBase can call the other locked methods while holding
	 * this lock.
	 */
	private static Object lockObject = new Object();
	
	private final int MIN_DB_VERSION = 30;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
	public DataBaseHelper(Context context, String adb_path, String adb_name) {
 
    	// 1 is the helper's own version, separate from MIN_DB_VERSION written into the copied
    	// file.
    	super(context, adb_name, null, 1);
        this.myContext = context;
        this.DB_PATH = adb_path;
        this.DB_NAME = adb_name;
    }	
     
 
	private CompatibilityModule comp;

  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
	public synchronized boolean createDataBase() throws Exception{
		// Locks are taken in the order this helper, then lockObject, as in close; keeping that
		// order stops two threads from each holding one.
		synchronized (lockObject) {
			checkVideoResources();
			
			comp = new CompatibilityModule();
			
			// Returns true when the file already existed and nothing was copied, false after a
			// fresh copy.
			boolean dbExist = checkDataBase();
			if (dbExist) {
				// An installed database older than the shipped one hands its user rows to comp
				// and is replaced; restoreFromBackup below writes them into the new copy.
				SQLiteDatabase installed = SQLiteDatabase.openDatabase(this.myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				int version = installed.getVersion();
				if (version < MIN_DB_VERSION)
					comp.onUpgrade(installed, version, MIN_DB_VERSION);
				installed.close();
				if (version < MIN_DB_VERSION) {
					this.myContext.deleteDatabase(DB_NAME);
					dbExist = false;
				}
			}
			if(dbExist){
				//do nothing - database already exist
			}else{
				//By calling this method an empty database will be created into the default system path
			   //of your application so we are gonna be able to overwrite that database with our database.
				this.getReadableDatabase().close();
				
				
				
				try {
	 
					copyDataBase();
					// Opened directly rather than through the helper, so setting the version here
					// does not run this helper's onUpgrade.
					SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(this.myContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				    checkDB.setVersion(MIN_DB_VERSION);
					
					//copying old user's data here
				    comp.restoreFromBackup(checkDB);
					
					checkDB.close();
	    		
				} catch (IOException e) {
	        		// Only IOException is translated; other failures, such as an SQLException from
	        		// opening, reach the caller unchanged.
	        		throw new Exception("Error copying database");
	        	}
			}
	 
			return dbExist;
		}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() throws Exception{
 
    	synchronized (lockObject) {
			File file = this.myContext.getDatabasePath(DB_NAME);
			// A directory under that name counts as no database.
			if(file.exists() && !file.isDirectory())
				return  true;
			return false;
		}
 
    }
 
    
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    public void copyDataBase() throws Exception{
    	
    	synchronized (lockObject) {    		
			// Only the first entry of DB_NAME + ".zip" is read, and it becomes the database file
			// whatever its name inside the archive.
			ZipInputStream zip = new ZipInputStream(this.myContext.getAssets().open(DB_NAME + ".zip"));
			
			OutputStream myOutput = null;
	        // A copy that fails midway is deleted, so the next start copies again.
			boolean copied = false;
			try {
			zip.getNextEntry();
			
			boolean isSdCardPresent = this.myContext.getSharedPreferences("gesundapp.data", 0).getBoolean("GESUNDAPP.KEY.ISSDCARD", false);
			File file = null;
			file = new File(isSdCardPresent ? Environment.getExternalStorageDirectory() + DB_PATH : this.myContext.getFilesDir() + DB_PATH);
			if(!file.exists()) {
				file.mkdirs();
			}
			
	        // Path to the just created empty db
			myOutput = new FileOutputStream(this.myContext.getDatabasePath(DB_NAME).getPath());
			
			//transfer bytes from the inputfile to the outputfile
	        byte[] buffer = new byte[1024];
			int length;
	    	// read returns -1 at the end of the entry, which ends the loop.
	    	while ((length = zip.read(buffer))>0){
	    		myOutput.write(buffer, 0, length);
	    	}
	 
			myOutput.flush();
			copied = true;
			} finally {
			//Close the streams
			if (myOutput != null)
				myOutput.close();		
			zip.close();
			if (!copied)
				this.myContext.getDatabasePath(DB_NAME).delete();
			}
    	}
 
    }
 
    public void openDataBase() throws SQLException{
    	synchronized (lockObject) {
			//Open the database
			File dbFile = this.myContext.getDatabasePath(DB_NAME);
			
			// Read-only. NO_LOCALIZED_COLLATORS skips setting up the LOCALIZED collator, so
			// queries must not use COLLATE LOCALIZED.
			myDataBase = SQLiteDatabase.openDatabase( dbFile.getPath(),  null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
    }
 
    @Override
	public synchronized void close() {
       	// Closes the handle from openDataBase as well as any database the helper opened itself.
       	synchronized (lockObject) {
			if(myDataBase != null)
			    myDataBase.close();
		    super.close();
		}
	}
 
    @Override
	public void onCreate(SQLiteDatabase db) {}
 
        @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
 
        
       
        private void checkVideoResources(){
        	synchronized (lockObject) {
				this.myContext.getSharedPreferences(SHARED_PREFS_VIDEO, 0);
				// Failures are ignored, so a missing asset or unwritable storage does not stop
				// database creation. The PDF is copied only when absent.
				try {
					boolean isSdCardPresent = this.myContext.getSharedPreferences("gesundapp.data", 0).getBoolean("GESUNDAPP.KEY.ISSDCARD", false);
					File file = new File(isSdCardPresent ? Environment.getExternalStorageDirectory() + DB_PATH + "AR_App_BEDINGUNGEN_2013.pdf" : this.myContext.getFilesDir() + DB_PATH + "AR_App_BEDINGUNGEN_2013.pdf");
					if(!file.exists())
						copyResourceAssetsToSd("AR_App_BEDINGUNGEN_2013.pdf");
				}catch(Exception e) {}
			}
        }
        
        
private static final int KB = 1024;
		
		public void copyResourceAssetsToSd(String file_name) throws Exception {

			synchronized (lockObject) {
				InputStream is = this.myContext.getAssets().open(file_name);
				
				boolean isSdCardPresent = this.myContext.getSharedPreferences("gesundapp.data", 0).getBoolean("GESUNDAPP.KEY.ISSDCARD", false);
				// DB_PATH is appended as plain text, so it needs leading and trailing separators:
				// "/x/" puts the file at <files dir>/x/<name>.
				File file = new File(isSdCardPresent ? Environment.getExternalStorageDirectory() + DB_PATH : this.myContext.getFilesDir() + DB_PATH);
				if(!file.exists()) {
					file.mkdirs();
				}
				try (is; OutputStream output = new FileOutputStream(isSdCardPresent ? Environment.getExternalStorageDirectory() + DB_PATH + file_name : this.myContext.getFilesDir() + DB_PATH + file_name)) {
				byte[] buffer = new byte[KB];
				// read returns -1 at end of stream.
				for (int len; (len = is.read(buffer)) > 0;)
					output.write(buffer, 0, len);
				output.flush();
				}
			}
		}
	}
