/*
 * Gives read access to a prebuilt solutions table. openOrCreate has the helper copy the database
 * from the app assets when no file exists, open then reopens it read-only, and querySolution
 * fetches the row whose key column matches. open must run before querySolution, since the database
 * field is set only there.
 */
package com.aldebex.sol3d.solve;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.aldebex.sol3d.log.Logger;

import java.io.IOException;

public class SolveDbAdapter
{
	
	public static final String SOLUTIONS_ID_KEY		="_id";
	public static final String SOLUTIONS_KEY_KEY	="key";
	public static final String SOLUTIONS_DATA_KEY	="data";
	public static final String SOLUTIONS_TABLE="solutions";
	
	private SolveDbHelper helper;
	private SQLiteDatabase database;
			
	public SolveDbAdapter(Context context) {
		helper=new SolveDbHelper(this, context);
	}
	
	public SolveDbAdapter openOrCreate() {
		try {
			helper.createIfMissing();
		} catch (IOException e) {
			Logger.error("SolveDbAdapter", e.toString()+"  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}
	
	public SolveDbAdapter open() { 	
		try {
			helper.openDatabase();
			
			// Close so we can later open read-only
			helper.close();
			database = helper.getReadableDatabase();
			return this;
		} catch (SQLException sqle) {
			Logger.error("SolveDbAdapter", "open >>" + sqle.toString());
			throw sqle;
		}
	}
	
	public void close() {
		helper.close();
	}

	public Cursor querySolution(String key) {
		Cursor c=database.query(true, SOLUTIONS_TABLE, 
				// columns : 	
				new String[] {SOLUTIONS_ID_KEY,SOLUTIONS_KEY_KEY,SOLUTIONS_DATA_KEY},
				//selection : 
				SOLUTIONS_KEY_KEY+"=?",
				// selection args:
				new String[] {String.valueOf(key)},
				// groupBy:
				null,
				// having:
				null,
				// order by:
				null,
				// limit:
				null
				);
		if (c != null) {
			try {
				try {
					c.moveToFirst();
				}
				catch(SQLiteDatabaseCorruptException e) {
					// A corrupt file shows up when the cursor first reads; the file is replaced by
					// the asset copy and reopened, but this call still returns null, so the caller
					// gets no row.
					c.close();
					try {
						this.close();
					} catch(Exception | Error e2) {}
					helper.copyFromAssets();
					this.open();
					c=null;		
				}
			} catch(Exception | Error e) {c.close(); c=null;}
		}
		// Returns a cursor moved to its first row, or null after any failure; the caller must
		// close it.
		return c;
	}
}
