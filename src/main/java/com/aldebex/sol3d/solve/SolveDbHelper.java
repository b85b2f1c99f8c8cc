package com.aldebex.sol3d.solve;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldebex.sol3d.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The solutions database ships prebuilt in the app assets and is copied into the databases folder;
 * version 1 is fixed here.
 */
public class SolveDbHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	private final Context context;
		
	final SolveDbAdapter adapter;
	
	// Name of the database file, in the assets and in the databases folder
	private static final String DB_NAME = "solitaire3d.db";
	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application
	 * assets and resources.
	 * @param context
	 */
	public SolveDbHelper(SolveDbAdapter adapter, Context context) {
		super(context, DB_NAME, null, 1);
		this.adapter=adapter;
		this.context = context;
	}
	
	/**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * @throws IOException 
     */
    public void createIfMissing() throws IOException {
    	// The copy is made only when the file is missing, so an existing file is replaced only
    	// through the corrupt-file path in querySolution.
    	if(!databaseExists()) {
    		// By calling this method and empty database will be created into the default system path
               // of your application so we are gonna be able to overwrite that database with our database.
               this.getReadableDatabase();
               // Closed so that no handle stays on the file that is about to be overwritten.
               close();
               try {
               		copyFromAssets();
               		
               		Logger.error("SolveDbAdapter", "createDatabase database created");
               } catch (IOException e) {
               		// The IOException becomes an Error, which the Solver constructor catches to
               		// disable solving.
               		throw new Error("ErrorCopyingDatabase");
               }
    	}
    }
    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {
        return context.getDatabasePath(DB_NAME).exists();
    }
    
    /**
     * Copies the database from the local assets-folder over the database file.
     * This is done by transferring a bytestream.
     * */
    final void copyFromAssets() throws IOException {
    	
    	//Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
 
        // Path to the just created empty db
        File file = context.getDatabasePath(DB_NAME);
        String outFileName=file.getAbsolutePath();
 
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies 1024 bytes at a time until read reports end of stream.
        while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
        }
 
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    
    /**
     * Opens by path, apart from the helper's own handle; the handle is kept so that close()
     * releases it too.
     */
    public boolean openDatabase() {
        //Open the database
        String myPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        Logger.info("SolveDbAdapter", "DBPath = "+myPath);
        // CREATE_IF_NECESSARY opens an empty file instead of failing if the copy is missing.
        database = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
        return (database!=null); 
    }
    
    @Override
	public synchronized void close() {
    	
    	    if(database != null)
    		    database.close();
    	    
    	    super.close();
    	    
	}

	@Override
	public void onCreate(SQLiteDatabase db) {	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Logger.warn("SolveDbAdapter", "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SolveDbAdapter.SOLUTIONS_TABLE);
		onCreate(db);
	}

}
