package com.aldebex.sol3d.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldebex.sol3d.actor.Actor;
import com.aldebex.sol3d.solve.GameState;

import java.util.ArrayList;

/**
 * The game database for Sol3D
 */
public class GameDatabase extends SQLiteOpenHelper
{
	public static final int DB_VERSION = 1; // Database version.
	public static final String DB_NAME = "data.db"; // Database filename.

	/// Database table names.
	private static final String game_TABLE = "game";
    private static final String undo_TABLE = "undo";
    private static final String history_TABLE = "history";

	public static GameDatabase instance;

	public GameDatabase(Context context)
	{
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here makes onCreate or onUpgrade run now rather than at the first load or save.
        getReadableDatabase();
    }
	
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + game_TABLE
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "game_key TEXT,"
                + "Pile0 TEXT,"
                + "Pile1 TEXT,"
                + "Pile2 TEXT,"
                + "Pile3 TEXT,"
                + "Pile4 TEXT,"
                + "Pile5 TEXT,"
                + "Pile6 TEXT,"
                + "Pile7 TEXT,"
                + "Pile8 TEXT,"
                + "Pile9 TEXT,"
                + "Pile10 TEXT,"
                + "Pile11 TEXT,"
                + "Pile12 TEXT,"
                + "Pile13 TEXT,"
                + "FaceDowns TEXT,"
                + "FaceUps TEXT,"
                + "Cards TEXT,"
                + "OffsetPile9Top INTEGER,"
                + "GameOver INTEGER)");

        db.execSQL("CREATE TABLE " + undo_TABLE
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "undo_key TEXT,"
                + "UndoCount INTEGER,"
                + "UndoFrom TEXT,"
                + "UndoTo TEXT,"
                + "UndoNumCards TEXT,"
                + "UndoFlip TEXT,"
                + "OffsetPile9 TEXT,"
                + "UndoScore TEXT,"
                + "UndoRedealCount INTEGER,"
                + "UndoPointer INTEGER)");

        db.execSQL("CREATE TABLE " + history_TABLE
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "history_key TEXT,"
                + "SolveDifficulty INTEGER,"
                + "SolvePaidForSolution INTEGER,"
                + "Played TEXT)");
    }

    /**
     * Any version change drops all three tables and recreates them, so saved games, undo lists and
     * history are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + game_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + undo_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + history_TABLE);
        onCreate(db);
    }

    /**
     * Returns the _id of the first row whose key column equals keyValue, or -1 when no row matches
     * or the query fails.
     */
    private int getId(String tableName, String keyName, String keyValue)
	{
		int id = -1;
		Cursor c = null;
		try
		{
            SQLiteDatabase db = this.getReadableDatabase();
			if (db != null)
			{
				c = db.query(
                        true, 		// distinct
						tableName, 	// table
						null, 		// columns[]
						keyName + "=?", // selection
						new String[] {keyValue}, // selectionArgs
						null, 		// groupBy
						null, 		// having
						null, 		// orderBy
						null); 		// limit

				if ((c != null) && c.moveToFirst())
				{
                    id = c.getInt(c.getColumnIndex("_id"));
				}
			}
		}
		catch (Exception | Error e)
		{
			Logger.error("DbAdapter", "GetID()", e);
		}
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

		return id;
	}

	/*
	Creates an entry in the specified SQLite table or updates it if it already exists.
	@param tableString The SQLite table in which to write data.
	@param keyString The key for identifying an existing entry.
	@param keyId The value for identifying an existing entry.
	@param contentValues The data to be entered into the SQLite table.
	*/
	void insertOrUpdate(String tableString, String keyString, String keyId, ContentValues contentValues)
	{
		// First try to get the id with which to identify the table entry to update
		int id = this.getId(tableString, keyString, keyId);

		// Failures are logged and swallowed, so the caller cannot tell whether the row was
		// written.
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null)
			{
				if (id == -1)
				{
					// if the id is -1, then we need to create a new entry
					db.insert(tableString, null, contentValues);
				}
				else
				{
					// update the entry in the table with the matching id
					db.update(tableString, contentValues, "_id" + "=?", new String[] {Integer.toString(id)});
				}
			}
		}
		catch (Exception | Error e)
		{
			Logger.error("DbAdapter", "InsertOrUpdate()", e);
		}
	}

    /**
     * Gets the cursor for reading the deal data from the "game" SQLite table.
     * @param gameKey The key for identifying the table entry for this deal.
     * @return A cursor for reading from the "game" SQLite table.
     */
	public Cursor loadGame(String gameKey)
	{
		Cursor c = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null)
		{
            c = db.query(
                    true, 		// distinct
                    game_TABLE, 	// table
                    null, 		// columns[]
                    "game_key=?", // selection
                    new String[] {gameKey}, // selectionArgs
                    null, 		// groupBy
                    null, 		// having
                    null, 		// orderBy
                    null); 		// limit

			if (c != null)
			{
				// The cursor is left on the first row. If no row matches, it is empty and the
				// caller must check before reading. The caller owns the cursor and must close it.
				c.moveToFirst();
			}

		}
		return c;
	}

	public void saveGame(String game_key, GameState deal, Actor[] cards, int offset, boolean game_over)
	{
		// Returns at once. deal and cards are read when the thread runs, not when this is called.
		new Thread(new GameSaveTask(this, game_key, deal, cards, offset, game_over)).start();
	}

    /** Gets the cursor for reading the undo data from the "undo" SQLite table.
     * @param undoKey The key for identifying the table entry for this list.
     * @return  A cursor for reading from the "undo" SQLite table.
     */
	public Cursor loadUndo(String undoKey)
	{
		Cursor c = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null)
			{
                c = db.query(
                        true, 		// distinct
                        undo_TABLE, 	// table
                        null, 		// columns[]
                        "undo_key=?", // selection
                        new String[] {undoKey}, // selectionArgs
                        null, 		// groupBy
                        null, 		// having
                        null, 		// orderBy
                        null); 		// limit

				if (c != null)
				{
					c.moveToFirst();
				}

			}
		}
		catch (Exception | Error e)
		{
			Logger.error("DbAdapter", "LoadUndo()", e);
		}

		// Unlike loadGame and loadHistory, a query failure here is logged and null is returned.
		return c;
	}

	public void saveUndo(String undoKey, ArrayList undoList, int redealCount, int undoPointer)
	{
		new Thread(new UndoSaveTask(this, undoList, undoKey, redealCount, undoPointer)).start();
	}

	/*
	Gets the cursor for reading the current difficulty level and solve history from the SQLite database
	@return A cursor for reading the current difficulty level and solve history from the SQLite database
	*/
	public Cursor loadHistory()
	{
		Cursor c = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null)
		{
            // History is a single row keyed "current", the same key HistorySaveTask writes.
            c = db.query(
                    true, 		// distinct
                    history_TABLE, 	// table
                    null, 		// columns[]
                    "history_key=?", // selection
                    new String[] {"current"}, // selectionArgs
                    null, 		// groupBy
                    null, 		// having
                    null, 		// orderBy
                    null); 		// limit

			if (c != null)
			{
				c.moveToFirst();
			}
		}
		return c;
	}

	public void saveHistory(int level, boolean paidForSolution, int[] played)
	{
		new Thread(new HistorySaveTask(this, level, paidForSolution, played)).start();
	}

	/*
	* Closes the SQLite database for this adapter.
	*/
	public synchronized void closeDatabase()
	{
		try
		{
			// Fetching the database here may open it only to close it again.
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null)
			{
				if (db.isOpen())
				{
					db.close();
				}
			}
		}
		catch (Exception | Error e)
		{
			Logger.error("DbAdapter", "closeDB()", e);
		}
	}

	/**
	 * Reverses Arrays.toString, so "[3, -1, 7]" gives {3, -1, 7}. An empty "[]" leaves one empty
	 * token, and Integer.parseInt throws NumberFormatException. Null input throws
	 * NullPointerException.
	 */
	public static int[] parseIntArray(String stringArray)
	{
		String strippedArray = stringArray.replace("[", "");
		strippedArray = strippedArray.replace("]", "");
		String[] ints = strippedArray.split(",");

		int returnArray[] = new int[ints.length];
		for (int i = 0; i < returnArray.length; i++)
		{
			returnArray[i] = Integer.parseInt(ints[i].trim());
		}

		return returnArray;
	}

	public static int[] getIntArray(Cursor c, String key)
	{
		return parseIntArray(c.getString(c.getColumnIndex(key)));
	}

	public static int getInt(Cursor c, String key)
	{
		return c.getInt(c.getColumnIndex(key));
	}

	public static boolean getBoolean(Cursor c, String key)
	{
		// Booleans are stored as 1 or 0. Any value other than 1 reads as false.
		return (getInt(c, key) == 1);
	}
}
