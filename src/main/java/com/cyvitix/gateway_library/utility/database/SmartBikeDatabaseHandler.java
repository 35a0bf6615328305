/*
 * Stores one row per bike, keyed by MAC, in a shared SQLite database, and reads or updates single
 * fields of that row. Every handler shares one static helper, built lazily by getInstance. That
 * helper opens the database, turns on write-ahead logging and creates the table if missing. Each
 * handler keeps its own writable handle. Each public data method fetches the handle again through
 * getInstance when close() has set it to null, so calls after close still work. Metrics, geofence
 * and RSSI values are kept as text, the geofence value as a JSON object built by
 * setGeofenceParameters.
 */
package com.cyvitix.gateway_library.utility.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvitix.gateway_library.models.SmartBikeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartBikeDatabaseHandler {
    /**
     * Static, so assigning it in any constructor, or clearing it in close(), changes it for every
     * handler.
     */
    private static SmartBikeDatabaseManager mDbManager;
    /**
     * Kept only so the handle can be fetched again after close() has cleared it.
     */
    private Context context;
    private static final String TABLE_SMART_BIKE_DATA = "smartBikeData";

    private static final String KEY_SMART_BIKE_NAME = "name";
    private static final String KEY_SMART_BIKE_MAC = "mac";
    private static final String KEY_SMART_BIKE_PREFERRED = "preferred";
    private static final String KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP = "lastSeen";
    private static final String KEY_SMART_BIKE_ID = "id";
    private static final String KEY_SMART_BIKE_METRICS = "metrics";
    private static final String KEY_SMART_BIKE_GEOFENCE_METRICS = "geofenceMetrics";
    private static final String KEY_SMART_BIKE_RSSI_METRICS = "rssiMetrics";
    private static final String KEY_SMART_BIKE_VALIDITY_IN_MINS = "validityInMins";

    /**
     * Per-handler handle. It is null after close() and is taken again on the next data call.
     */
    private SQLiteDatabase mDb;

    public SmartBikeDatabaseHandler(Context context) {
        // The manager is created once per process and shared by every handler.
        mDbManager = SmartBikeDatabaseManager.getInstance(context);
        mDb = mDbManager.getWritableDatabase();
        try {
            // Only enabled when off, because the helper's constructor already turns it on. The
            // catch keeps a failure here from stopping construction.
            if (!mDb.isWriteAheadLoggingEnabled()) {
                mDb.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            Log.e("dberror", e.toString());
        }
        this.context = context;
    }

    /**
     * Is the database open?
     */
    public boolean isOpen() {
        return (mDb != null) && mDb.isOpen();
    }

    /**
     * Close the database. Only this handler's handle is dropped: the database and its manager are
     * shared by every handler and stay open, and the next call on this handler takes them again.
     */
    public void close() {
        if (isOpen()) {
            mDb = null;
            if (null != mDbManager) {
                mDbManager = null;
            }

        }
    }

    private void checkDbState() {
        if (mDb == null || !mDb.isOpen()) {
            throw new IllegalStateException("The database has not been opened");
        }
    }

    /**
     * The MAC is the primary key, so inserting an existing MAC hits a conflict.
     * SQLiteDatabase.insert reports this by returning -1 rather than throwing. Any other exception
     * is logged.
     */
    public void addSmartBikeData(SmartBikeModel data) {

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SMART_BIKE_NAME, data.getName());
            values.put(KEY_SMART_BIKE_MAC, data.getMacId());
            values.put(KEY_SMART_BIKE_PREFERRED, data.getPrefered());
            values.put(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP, data.getTimestamp());
            values.put(KEY_SMART_BIKE_METRICS, data.getMetrics());

            // With a null handle the shared helper is fetched again and the insert runs on the new
            // handle.
            if (mDb != null) {
                mDb.insert(TABLE_SMART_BIKE_DATA, null, values);
            } else {
                Log.e("error", "recreating db");
                mDbManager = SmartBikeDatabaseManager.getInstance(context);
                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_SMART_BIKE_DATA, null, values);
            }
        } catch (Exception exception) {
            Log.e("addSmartBikeData", exception.toString());
        }
    }

    /**
     * Returns every row with name, MAC, preferred, last-seen and metrics filled in. The geofence,
     * RSSI and validity columns are not read here. Any exception ends the loop without logging,
     * and the rows already added are returned.
     */
    public List<SmartBikeModel> getAllSmartBikeData() {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        List<SmartBikeModel> smartBikeModels = new ArrayList<SmartBikeModel>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SMART_BIKE_DATA;

        Cursor cursor = mDb.rawQuery(selectQuery, null);

        try {
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    SmartBikeModel smartBikeModel = new SmartBikeModel();
                    smartBikeModel.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    smartBikeModel.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    // preferred was written as a boolean, which SQLite stores as 1 or 0, so getInt
                    // reads back that number.
                    smartBikeModel.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    smartBikeModel.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    smartBikeModel.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                    smartBikeModels.add(smartBikeModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        // return smart bike list
        return smartBikeModels;
    }

    /**
     * Removes every bike row. Errors are logged, not thrown.
     */
    public void deleteAllSmartBikeData() {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        try {
            mDb.delete(TABLE_SMART_BIKE_DATA, null, null);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Replaces the metrics text and sets lastSeen to now. For a MAC with no row the update matches
     * zero rows and changes nothing.
     */
    public void updateBikeLocationData(String bikeMac, String metrics) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SMART_BIKE_METRICS, metrics);
            long l = System.currentTimeMillis();
            // Converts milliseconds to whole seconds. For example, 1700000000999 / 1000 gives
            // 1700000000, because integer division drops the fraction.
            l = l/1000;
            // Passed as text, but the column's INTEGER affinity makes SQLite store a numeric
            // string like this as an integer.
            values.put(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP,String.valueOf(l));
            mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{bikeMac});
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Updates only lastSeen, in the same seconds format as updateBikeLocationData, and leaves the
     * metrics untouched.
     */
    public void updateBikeTimeStampData(String bikeMac) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            long l = System.currentTimeMillis();
            l = l/1000;
            values.put(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP, String.valueOf(l));
            mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{bikeMac});
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }


    /**
     * Returns 1 when a row with this MAC exists and 0 otherwise. Because MAC is the primary key,
     * the count is 0 or 1. The cursor is closed on both branches.
     */
    public int checkTagExists(String macId) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SMART_BIKE_DATA + " WHERE "
            + KEY_SMART_BIKE_MAC + "=?";
        String[] selectionArg = {macId};
        Cursor cursor = mDb.rawQuery(selectQuery, selectionArg);

        if(cursor.getCount()>0){
            cursor.close();
            return 1;
        }else{
            cursor.close();
            return 0;
        }
    }

    /**
     * Returns the metrics text for this MAC. The MAC is the primary key, so the loop body runs at
     * most once. With no match, or after a swallowed exception, the result is whatever a new
     * SmartBikeModel returns from getMetrics.
     */
    public String getBikeLocation(String MAC){
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SMART_BIKE_DATA + " WHERE "
            + KEY_SMART_BIKE_MAC + " =?";
        String[] selectionArg = {MAC};
        Cursor cursor = mDb.rawQuery(selectQuery, selectionArg);

        SmartBikeModel smartBikeModel = new SmartBikeModel();

        try {
            if (cursor.moveToFirst()) {
                do {
                    smartBikeModel.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    smartBikeModel.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    smartBikeModel.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    smartBikeModel.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    smartBikeModel.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        return smartBikeModel.getMetrics();
    }

    /**
     * Returns the stored geofence JSON text for this MAC, as written by setGeofenceParameters.
     * Other columns are copied into the model but not returned. No match behaves as in
     * getBikeLocation.
     */
    public String getGeofenceParameters(String MAC){
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SMART_BIKE_DATA + " WHERE "
            + KEY_SMART_BIKE_MAC + " =?";
        String[] selectionArg = {MAC};
        Cursor cursor = mDb.rawQuery(selectQuery, selectionArg);

        SmartBikeModel smartBikeModel = new SmartBikeModel();

        try {
            if (cursor.moveToFirst()) {
                do {
                    smartBikeModel.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    smartBikeModel.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    smartBikeModel.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    smartBikeModel.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    smartBikeModel.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                    smartBikeModel.setGeofenceMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_GEOFENCE_METRICS)));
                    smartBikeModel.setRssiMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_RSSI_METRICS)));
                    smartBikeModel.setValidityInMins(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_VALIDITY_IN_MINS)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        return smartBikeModel.getGeofenceMetrics();
    }

    /**
     * Returns the RSSI text for this MAC, as written by setRssiParameters. With no match the
     * result comes from a new SmartBikeModel.
     */
    public String getBikeRssiParameters(String MAC){
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SMART_BIKE_DATA + " WHERE "
            + KEY_SMART_BIKE_MAC + " =?";
        String[] selectionArg = {MAC};
        Cursor cursor = mDb.rawQuery(selectQuery, selectionArg);

        SmartBikeModel smartBikeModel = new SmartBikeModel();

        try {
            if (cursor.moveToFirst()) {
                do {
                    smartBikeModel.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    smartBikeModel.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    smartBikeModel.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    smartBikeModel.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    smartBikeModel.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                    smartBikeModel.setGeofenceMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_GEOFENCE_METRICS)));
                    smartBikeModel.setRssiMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_RSSI_METRICS)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        return smartBikeModel.getRssiMetrics();
    }

    /**
     * A value of 1 stores true and 0 stores false. Any other value leaves the ContentValues empty,
     * and SQLiteDatabase.update throws IllegalArgumentException on empty values. The catch logs
     * that exception and the row stays unchanged.
     */
    public void setPrefered(String MAC,int prefered){
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            if(prefered==1) {
                values.put(KEY_SMART_BIKE_PREFERRED, true);
            }
            else if(prefered==0) {
                values.put(KEY_SMART_BIKE_PREFERRED, false);
            }
            mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{MAC});
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * Builds a JSON object with lat, long, radius, validity, timestamp and validityInMins, then
     * replaces geofenceMetrics with its text. validityInMins goes into the JSON, not into the
     * column of that name. Unlike the setters above, nothing here is caught, so exceptions from
     * the update reach the caller.
     */
    public void setGeofenceParameters(String MAC,String lat,String longitude, String radius,String validity, String validityInMins)throws JSONException{
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        JSONObject obj = new JSONObject();
        // On a new object with distinct keys, accumulate stores each value as put would.
        obj.accumulate("lat", lat);
        obj.accumulate("long", longitude);
        obj.accumulate("radius", radius);
        obj.accumulate("validity", validity);

        // Same seconds conversion as updateBikeLocationData, stored as a string inside the JSON.
        long l = System.currentTimeMillis();
        l = l/1000;
        obj.accumulate("timestamp", String.valueOf(l));
        obj.accumulate("validityInMins",validityInMins);

        ContentValues values = new ContentValues();
        values.put(KEY_SMART_BIKE_GEOFENCE_METRICS, obj.toString());
        mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{MAC});
    }

    /**
     * Stores the integer as decimal text, so -67 becomes "-67". That text is what
     * getBikeRssiParameters returns.
     */
    public void setRssiParameters(String MAC,int rssi)throws JSONException{
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SMART_BIKE_RSSI_METRICS, String.valueOf(rssi));
        mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{MAC});
    }

    /**
     * Helper that exists once per process. DATABASE_NAME is static and set by getInstance, which
     * must run first because the constructor passes the name to SQLiteOpenHelper.
     */
    static class SmartBikeDatabaseManager extends SQLiteOpenHelper {
        private static SmartBikeDatabaseManager mInstance;
        // Database Version
        private static final int DATABASE_VERSION = 1;
        // Database Name
        private static String DATABASE_NAME;

        public SmartBikeDatabaseManager(Context context) {
            // Schema version 1 under the name getInstance has just set.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            Log.d("databaseName",DATABASE_NAME);
            // Opens the database immediately, so WAL is on and the table exists before any handler
            // uses it.
            SQLiteDatabase db = this.getWritableDatabase();
            db.enableWriteAheadLogging();
            createSmartBikeTable(db);
        }

        public static synchronized SmartBikeDatabaseManager getInstance(Context context) {
            // Assigned on every call, before the null check, so the name is set the first time the
            // constructor runs.
            DATABASE_NAME = "SmartBikeData";
            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            if (null == mInstance) {
                // The method is synchronized, so concurrent first calls still build only one
                // helper.
                mInstance = new SmartBikeDatabaseManager(context.getApplicationContext());
            }

            return mInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSmartBikeTable(db);
        }

        /**
         * Runs only when DATABASE_VERSION is raised above the stored version. It drops every bike
         * row and rebuilds the table empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // on upgrade drop older tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMART_BIKE_DATA);

            // Create tables again
            onCreate(db);
        }

        //create smart bike info table
        private void createSmartBikeTable(SQLiteDatabase db) {
            // MAC is TEXT PRIMARY KEY, so a second insert with the same MAC fails. All other
            // columns accept NULL.
            String CREATE_SMART_BIKE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_SMART_BIKE_DATA + "(" + KEY_SMART_BIKE_NAME + " TEXT,"
                + KEY_SMART_BIKE_MAC + " TEXT PRIMARY KEY," + KEY_SMART_BIKE_PREFERRED + " BOOLEAN,"
                + KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP + " INTEGER," + KEY_SMART_BIKE_GEOFENCE_METRICS + " TEXT,"
                + KEY_SMART_BIKE_RSSI_METRICS + " TEXT," + KEY_SMART_BIKE_VALIDITY_IN_MINS + " TEXT,"
                +KEY_SMART_BIKE_METRICS + " TEXT)";
            db.execSQL(CREATE_SMART_BIKE_DATA_TABLE);
        }

    }
}
