package com.raltalin.enceinte.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.HashMap;

/**
 * Database access helper for weight (poids) and size (taille) records.
 * Defines the basic CRUD operations on both tables.
 */
public class DbAdapter {

    public static final String KEY_POIDS = "poids";
    public static final String KEY_TAILLE = "taille";
    public static final String KEY_DATE = "date";

    /**
     * This is SQLite's usual row id column name, and cursor-based adapters expect it.
     */
    private static final String KEY_ROWID = "_id";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
     

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE =
        "create table poids (_id integer primary key autoincrement, date text not null, poids text not null);";

    /**
     * Index creation sql statement
     */
    private static final String DATABASE_INDEX_DATE =
        "CREATE INDEX date_idx ON poids(date);";
    
    
    /**
     * The file name and version are shared by both tables, so any schema change must raise
     * DATABASE_VERSION to reach onUpgrade.
     */
    public static final String DATABASE_NAME = "pregnant";
    private static final String DATABASE_TABLE = "poids";
    private static final int DATABASE_VERSION = 2;

    /**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE_TAILLE =
	"create table taille (_id integer primary key autoincrement, date text not null, taille text not null);";
	
	private static final String DATABASE_INDEX_DATE_TAILLE =
		"CREATE INDEX date_taille_idx ON taille(date);";
	
	private static final String DATABASE_TABLE_TAILLE = "taille";
	
    private final Context mCtx;

    /**
     * Constant defining projection map from a query cursor
     */
    private static final HashMap<String, String> mColumnMap = buildColumnMap();
    
    /**
     * Build projection map
     * 
     * @return the projection map
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> lTable = new HashMap<String, String>();
        lTable.put(KEY_DATE, KEY_DATE);
        lTable.put(KEY_POIDS, KEY_POIDS);
        lTable.put(KEY_TAILLE, KEY_TAILLE);
        // The projection maps "_id" to "rowid AS _id". Both tables declare _id as an integer
        // primary key, which makes it an alias of rowid, so the value is the same.
        lTable.put(KEY_ROWID, "rowid AS " + KEY_ROWID);
        return lTable;
    }
    
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // On a fresh install both tables and both date indexes are created. The upgrade path
            // below creates only the taille ones.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE_TAILLE);
            db.execSQL(DATABASE_INDEX_DATE);
            db.execSQL(DATABASE_INDEX_DATE_TAILLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("Enceinte", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Going from version 1 to 2 adds the taille table and its index. The poids table and
            // its rows are left as they are. The version only ever reaches 2.
            db.execSQL(DATABASE_CREATE_TAILLE);
            db.execSQL(DATABASE_INDEX_DATE_TAILLE);
        }
    }    

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
        
        // The database is opened as soon as the adapter is built, so callers can query right away.
        // They must call close, as TailleActivity does in onDestroy.
        open();    
    }
    
    /**
     * Close the database connection
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Open the database, creating it if needed.
     */
    public void open() {
    	// Each call builds a new helper and replaces the previous one without closing it.
    	mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
    }
    
    /**
     * Create a new Poids using the poids and date provided. If the Poids is
     * successfully created return the new rowId for that record, otherwise return
     * a -1 to indicate failure.
     * 
     * @param poids The weight
     * @param date The date 
     * @return rowId or -1 if failed
     */
    public long createPoids(String poids, String date) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_POIDS, poids);
        initialValues.put(KEY_DATE, date);

        // insert returns -1 when the row could not be written.
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Create a new Taille using the size and date provided. If the Taille is
     * successfully created return the new rowId for that record, otherwise return
     * a -1 to indicate failure.
     * 
     * @param taille The taille
     * @param date The date 
     * @return rowId or -1 if failed
     */
    public long createTaille(String taille, String date) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TAILLE, taille);
        initialValues.put(KEY_DATE, date);

        return mDb.insert(DATABASE_TABLE_TAILLE, null, initialValues);
    }
    
    /**
     * Delete the Poids with the given rowId
     * 
     * @param rowId id of Poids to delete
     * @return true if deleted, false otherwise
     */
    public boolean deletePoids(long rowId) {

        // rowId is a long, so concatenating it into the where clause can only produce a number.
        // The result is true when at least one row was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the Taille with the given rowId
     * 
     * @param rowId id of Taille to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteTaille(long rowId) {

        return mDb.delete(DATABASE_TABLE_TAILLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
        
    /**
     * Return true if table empty
     */
    public boolean isEmpty() {
        // lResult becomes true when rows exist, and the method returns its inverse, so true means
        // the poids table has no rows.
        boolean lResult = false;
        Cursor lResultTemp;

        lResultTemp = fetchAllPoidsByDate("asc");
        if (lResultTemp.getCount() > 0) {
            lResult = true;
        }
        lResultTemp.close();

        return !lResult;
    }

    /**
     * Return true if table empty
     */
    public boolean isEmptyTaille() {
        boolean lResult = false;
        Cursor lResultTemp;

        lResultTemp = fetchAllTailleByDate("asc");
        if (lResultTemp.getCount() > 0) {
            lResult = true;
        }
        
        lResultTemp.close();

        return !lResult;
    }
    
    /**
     * Return true if a Poids already exists for the given date.
     */
    public boolean existsPoids(String aDate) {
        // This returns true when at least one poids row already has exactly this date string. A
        // null cursor or no match gives false.
        boolean lResult = false;
                
        // The date is bound as a parameter, so it is compared as text exactly as it was stored.
        String lQuery = KEY_DATE + "=?";
        
        SQLiteQueryBuilder lBuilder = new SQLiteQueryBuilder();    
        lBuilder.setTables(DATABASE_TABLE);
        
        lBuilder.setProjectionMap(mColumnMap);
        
        Cursor c = lBuilder.query(mDbHelper.getReadableDatabase(), 
                new String[] {KEY_ROWID}, lQuery, 
                new String[] {String.valueOf(aDate)}, null, null, null);
        
        if (c == null) {
            lResult = false;
        } else if (!c.moveToFirst()) {
            lResult = false;
            c.close();
        } else {
            lResult = true;
            c.close();
        }
        
        return lResult;
    }

    /**
     * Return true if a Taille already exists for the given date.
     */
    public boolean existsTaille(String aDate) {
        // This applies the same rule as existsPoids to the taille table: true means a row with this
        // exact date string already exists.
        boolean lResult = false;
                
        String lQuery = KEY_DATE + "=?";
        
        SQLiteQueryBuilder lBuilder = new SQLiteQueryBuilder();    
        lBuilder.setTables(DATABASE_TABLE_TAILLE);
        
        lBuilder.setProjectionMap(mColumnMap);
        
        Cursor c = lBuilder.query(mDbHelper.getReadableDatabase(), 
                new String[] {KEY_ROWID}, lQuery, 
                new String[] {String.valueOf(aDate)}, null, null, null);
        
        if (c == null) {
            lResult = false;
        } else if (!c.moveToFirst()) {
            lResult = false;
            c.close();
        } else {
            lResult = true;
            c.close();
        }
        
        return lResult;
    }
    
    /**
     * Return a Cursor over the list of all Poids in the database ordered by date 
     * 
     * @return Cursor over all Poids
     */
    public Cursor fetchAllPoidsByDate(String psort) {

        SQLiteQueryBuilder lBuilder = new SQLiteQueryBuilder();
        
        lBuilder.setTables(DATABASE_TABLE);
        
        lBuilder.setProjectionMap(mColumnMap);
        
        Cursor lCursor =
            lBuilder.query(mDbHelper.getReadableDatabase(),
                    new String[] {KEY_ROWID, KEY_POIDS, KEY_DATE}, 
                    null,
                    null, 
                    null, 
                    null, 
                    KEY_DATE + " " + psort,
                    null);
        
        if (lCursor != null) {
            // The cursor is placed on its first row so callers can loop with isAfterLast without
            // calling moveToFirst themselves. On an empty result it is already after-last.
            lCursor.moveToFirst();
        }

        return lCursor;
    }

    /**
     * Return a Cursor over the list of all Taille in the database ordered by date 
     * 
     * @return Cursor over all Taille
     */
    public Cursor fetchAllTailleByDate(String psort) {

        SQLiteQueryBuilder lBuilder = new SQLiteQueryBuilder();
        
        lBuilder.setTables(DATABASE_TABLE_TAILLE);
        
        lBuilder.setProjectionMap(mColumnMap);
        
        Cursor lCursor =
            lBuilder.query(mDbHelper.getReadableDatabase(),
                    new String[] {KEY_ROWID, KEY_TAILLE, KEY_DATE}, 
                    null,
                    null, 
                    null, 
                    null, 
                    KEY_DATE + " " + psort,
                    null);
        
        if (lCursor != null) {
            // This is positioned the same way as fetchAllPoidsByDate. TailleActivity's grouping
            // loop depends on it.
            lCursor.moveToFirst();
        }

        return lCursor;
    }

    
    /**
     * Update the Poids using the details provided. The record to be updated is
     * specified using the rowId, and it is altered to use the poids and date
     * values passed in
     * 
     * @param rowId id of poids to update
     * @param poids value to set weight to
     * @param date value to set date to
     * @return true if the record was successfully updated, false otherwise
     */
    public boolean updatePoids(long rowId, String poids, String date) {
    	
        ContentValues args = new ContentValues();
        args.put(KEY_POIDS, poids);
        args.put(KEY_DATE, date);

        // The result is true when at least one row with this id was changed. Both columns are
        // always overwritten.
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Update the Taille using the details provided. The record to be updated is
     * specified using the rowId, and it is altered to use the taille and date
     * values passed in
     * 
     * @param rowId id of taille to update
     * @param taille value to set size to
     * @param date value to set date to
     * @return true if the record was successfully updated, false otherwise
     */
    public boolean updateTaille(long rowId, String taille, String date) {
    	
        ContentValues args = new ContentValues();
        args.put(KEY_TAILLE, taille);
        args.put(KEY_DATE, date);

        return mDb.update(DATABASE_TABLE_TAILLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }
        
    /**
     * Return a Cursor positioned on the Poids with the given rowId
     * 
     * @param rowId id of poids to select
     * @return Cursor over the selected poids
     */
    public Cursor fetchPoids(long rowId) throws SQLException {
    	
    	Cursor lCursor =
    		mDb.query(true, 
    				DATABASE_TABLE,
    				new String[] { KEY_ROWID, KEY_POIDS, KEY_DATE}, 
    				KEY_ROWID + "=" + rowId, 
    				null,
    				null,
    				null,
    				null, 
    				null);
    	
        if (lCursor != null) {
            lCursor.moveToFirst();
        }

        return lCursor;
    }

    /**
     * Return a Cursor positioned on the Taille with the given rowId
     * 
     * @param rowId id of taille to select
     * @return Cursor over the selected taille
     */
    public Cursor fetchTaille(long rowId) throws SQLException {
    	
    	Cursor lCursor =
    		mDb.query(true, 
    				DATABASE_TABLE_TAILLE,
    				new String[] { KEY_ROWID, KEY_TAILLE, KEY_DATE}, 
    				KEY_ROWID + "=" + rowId, 
    				null,
    				null,
    				null,
    				null, 
    				null);
    	
        if (lCursor != null) {
            lCursor.moveToFirst();
        }

        return lCursor;
    }  
}
