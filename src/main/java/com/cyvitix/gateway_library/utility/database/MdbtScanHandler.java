/*
 * Opens a SQLite file through its own helper and turns three scan tables into lists of model
 * objects. The constructor builds a fresh helper, which creates the three tables if they are
 * missing. It then keeps one writable handle that every read and delete uses until close()
 * releases both. Tag and raw reads leave their rows in place. The hop read empties its table
 * inside the same transaction that read it. Readers look up columns by name, so the column names
 * in the create statements and in the readers must stay in step.
 */
package com.cyvitix.gateway_library.utility.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvitix.gateway_library.constants.Constants;
import com.cyvitix.gateway_library.models.HopScanData;
import com.cyvitix.gateway_library.models.MTagData;
import com.cyvitix.gateway_library.models.MTagRawData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads gateway scan rows from the SQLite file named in the constructor. Each instance keeps the
 * manager it created.
 */
public class MdbtScanHandler {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseHandler.class);
    private static final String TABLE_MTAG_DATA = "mTagScanData";
    private static final String TABLE_MTAG_RAW_DATA = "mTagRawData";
    private static final String TABLE_HOP_SCAN_DATA = "hopScanData";
    private static final String KEY_SENSOR_ID = "id";
    private static final String KEY_NODE_ID = "nodeId";
    private static final String TABLE_LIGHT_DATA = "lightData";
    private MdbtDatabaseManager mDbManager;
    /**
     * Writable handle taken in the constructor and cleared by close(). Once it is cleared,
     * isOpen() reports false.
     */
    private SQLiteDatabase mDb;

    public MdbtScanHandler(Context context, String filename) {

        // Every getInstance call builds a new manager, so closing this handler closes only its own.
        mDbManager = MdbtDatabaseManager.getInstance(context, filename);
        // SQLiteOpenHelper caches the handle its constructor already opened, so this returns that
        // same open database.
        mDb = mDbManager.getWritableDatabase();
    }

    /**
     * Is the database open?
     */
    public boolean isOpen() {
        return (mDb != null) && mDb.isOpen();
    }

    /**
     * Close the database.
     */
    public void close() {
        // The handle and the helper are released only while the handle is still open, so a second
        // call does nothing.
        if (isOpen()) {
            mDb.close();
            mDb = null;
            if (null != mDbManager) {
                mDbManager.close();
                mDbManager = null;
            }
        }
    }

    /**
     * Returns every mTagScanData row, or an empty list when the table is empty. An exception while
     * mapping stops the loop and is logged, and the rows already added are still returned.
     */
    public List<MTagData> getAllMTagData() {
        List<MTagData> MTagDataList = new ArrayList<MTagData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_MTAG_DATA;

        Cursor cursor = mDb.rawQuery(selectQuery, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // moveToFirst is false on an empty table, so the body never runs and the empty
                // list is returned.
                do {
                    MTagData tagData = new MTagData();
                    // getColumnIndex returns -1 for a missing column, and reading index -1 throws.
                    // That exception ends the loop through the catch below.
                    tagData.set_devAddress(cursor.getString(cursor.getColumnIndex("nodeId")));
                    tagData.setTemperature(cursor.getString(cursor.getColumnIndex("Temp")));
                    tagData.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    tagData.set_battery(cursor.getString(cursor.getColumnIndex("NdBat")));
                    tagData.set_rssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    tagData.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    MTagDataList.add(tagData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("mTagRead", e.toString());
        } finally {
            // The cursor is closed on every path, including after a mapping exception.
            cursor.close();
        }

        // return tag data list
        return MTagDataList;
    }

    /**
     * Returns at most 100 mTagRawData rows. Without ORDER BY, SQLite does not promise which rows
     * or in what order. Rows are not removed, so repeated calls can return the same rows. As in
     * getAllMTagData, a mapping exception ends the loop and keeps the rows already added.
     */
    public List<MTagRawData> getAllMTagRawData() {
        List<MTagRawData> MTagRawDataList = new ArrayList<MTagRawData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_MTAG_RAW_DATA + " LIMIT 100";

        Cursor cursor = mDb.rawQuery(selectQuery, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    MTagRawData tagRawData = new MTagRawData();
                    tagRawData.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    tagRawData.set_devAddress(cursor.getString(cursor.getColumnIndex("nodeId")));
                    tagRawData.setTicks(cursor.getLong(cursor.getColumnIndex("NdTk")));
                    tagRawData.setGwEpoch(cursor.getLong(cursor.getColumnIndex("GwEp")));
                    tagRawData.setTagType(cursor.getString(cursor.getColumnIndex("TgTp")));
                    tagRawData.setRawData(cursor.getString(cursor.getColumnIndex("NdRw")));
                    tagRawData.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    // Every row from this reader is given source 0.
                    tagRawData.setSource(0);

                    MTagRawDataList.add(tagRawData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("mTagRawRead", e.toString());
        } finally {
            cursor.close();
        }

        // return mtag raw data list
        return MTagRawDataList;
    }

    /**
     * Reads every hopScanData row and then clears the table, in one transaction. After an
     * exception while mapping nothing is deleted, so no unread row is lost.
     */
    public List<HopScanData> getAllHopScanData() {
        List<HopScanData> hopDataList = new ArrayList<HopScanData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_HOP_SCAN_DATA;

        // beginTransaction opens an exclusive transaction, so no other connection can write
        // between this read and the delete below.
        mDb.beginTransaction();
        // The query is opened after the transaction starts, so the read and the delete see the
        // same rows.
        Cursor cursor = mDb.rawQuery(selectQuery, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    HopScanData tagData = new HopScanData();
                    tagData.set_devAddress(cursor.getString(cursor.getColumnIndex("nodeId")));

                    // A NULL ExcCount is skipped, which leaves the model's own default in place.
                    if(!cursor.isNull(cursor.getColumnIndex("ExcCount"))) {
                        tagData.setExcCount(cursor.getLong(cursor.getColumnIndex("ExcCount")));
                    }

                    tagData.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    tagData.set_battery(cursor.getString(cursor.getColumnIndex("NdBat")));
                    // Latitude and longitude are set together, and only the Lat column is checked
                    // for NULL.
                    if (!cursor.isNull(cursor.getColumnIndex("Lat"))) {
                        tagData.setLatitude(cursor.getDouble(cursor.getColumnIndex("Lat")));
                        tagData.setLongitude(cursor.getDouble(cursor.getColumnIndex("Long")));
                    }
                    tagData.set_rssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    tagData.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    // motion count
                    if (!cursor.isNull(cursor.getColumnIndex(Constants.KEY_MOTION))){
                        tagData.setMotion(cursor.getInt(cursor.getColumnIndex(Constants.KEY_MOTION)));
                    }

                    hopDataList.add(tagData);
                } while (cursor.moveToNext());
            }

            // rows are consumed once read
            deleteAllHopScanData();
            // Without this call endTransaction rolls back, which would undo the delete above.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("hopScanRead", e.toString());
        } finally {
            // The cursor is closed before endTransaction ends the transaction.
            cursor.close();
            mDb.endTransaction();
        }

        // return tag data list
        return hopDataList;
    }

    /**
     * Empties hopScanData. Called from getAllHopScanData, it runs inside that transaction and is
     * committed or rolled back with it. Errors are logged, not thrown.
     */
    public void deleteAllHopScanData() {
        try {
            mDb.delete(TABLE_HOP_SCAN_DATA, null, null);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Empties mTagScanData in its own implicit transaction. Errors are logged, not thrown.
     */
    public void deleteAllMTagData() {
        try {
            mDb.delete(TABLE_MTAG_DATA, null, null);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Helper opened at schema version 4 under the file name the caller passes in.
     */
    public static class MdbtDatabaseManager extends SQLiteOpenHelper {
        private static MdbtDatabaseManager mInstance;
        // Database Version
        private static final int DATABASE_VERSION = 58;
        // Database Name
        private static final String DATABASE_NAME = "iotNetworkData";

        public MdbtDatabaseManager(Context context, String name) {
            // The Context is wrapped in DatabaseContext before SQLiteOpenHelper receives it. The
            // version passed is 4.
            super(new DatabaseContext(context), name, null, 4);
            // Every create statement uses IF NOT EXISTS. Running them after onCreate changes
            // nothing, and a file already at version 4 without the tables still gets them.
            SQLiteDatabase db = this.getWritableDatabase();
            createMTagDataTable(db);
            createMTagRawDataTable(db);
            createHopScanTable(db);
        }

        /**
         * Each call builds a new helper and overwrites mInstance, so mInstance only holds the
         * latest helper.
         */
        public static synchronized MdbtDatabaseManager getInstance(Context context, String name) {
            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            mInstance = new MdbtDatabaseManager(context.getApplicationContext(), name);

            return mInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createMTagDataTable(db);
            createMTagRawDataTable(db);
            createHopScanTable(db);
        }

        /**
         * Runs when the stored version is below 4. All three tables are dropped with their rows
         * and then rebuilt empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // on upgrade drop older tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MTAG_DATA);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MTAG_RAW_DATA);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOP_SCAN_DATA);

            // Create tables again
            onCreate(db);
        }

        //create tag info table
        private void createMTagDataTable(SQLiteDatabase db) {
            // The id column is filled by AUTOINCREMENT and is not read by getAllMTagData.
            String CREATE_MTAG_DATA_TABLE = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_MTAG_DATA + "(id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,"
                    + "Temp TEXT,NdTs TEXT,recKey INTEGER,"
                    + "NdBat TEXT,NdRssi TEXT)";
            db.execSQL(CREATE_MTAG_DATA_TABLE);
        }

        //create hop scan info table
        private void createHopScanTable(SQLiteDatabase db) {
            // Lat and Long are REAL and may be NULL, which matches the isNull check in
            // getAllHopScanData.
            String CREATE_HOP_SCAN_DATA_TABLE = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_HOP_SCAN_DATA + "(id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,"
                    + "ExcCount INTEGER,NdTs TEXT,recKey INTEGER,"
                    + Constants.KEY_MOTION + " INTEGER,"
                    + "Long REAL,Lat REAL,"
                    + "NdBat TEXT,NdRssi TEXT)";
            db.execSQL(CREATE_HOP_SCAN_DATA_TABLE);
        }

        private void createMTagRawDataTable(SQLiteDatabase db) {
            // This table has no recKey column. Its reader takes id as the record identifier.
            String CREATE_MTAG_RAW_DATA_TABLE = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_MTAG_RAW_DATA + "(id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,"
                    + "NdTk INTEGER,GwEp INTEGER,"
                    + "TgTp TEXT,NdTs TEXT,NdRw TEXT" + ")";
            db.execSQL(CREATE_MTAG_RAW_DATA_TABLE);
        }
    }
}
