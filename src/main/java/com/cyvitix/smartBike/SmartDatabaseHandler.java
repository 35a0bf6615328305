/*
 * Stores one row per bike, keyed by MAC, in a single SQLite table and offers reads and column
 * updates by MAC. Each handler takes its writable database from a process-wide
 * SmartBikeDatabaseManager singleton, which creates the table when it is built. Methods that find
 * mDb null after close fetch it again from that singleton. Most methods catch and log or swallow
 * exceptions, while checkTagExists, setGeofenceParameters and setRssiParameters let them reach the
 * caller. Metrics, geofence and RSSI data are kept as text, the geofence data as a JSON object.
 */
package com.cyvitix.smartBike;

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

public class SmartDatabaseHandler{
    /**
     * Table and column names shared by the schema in createSmartBikeTable and every query below;
     * mac is the primary key.
     */
    private static final String TABLE_SMART_BIKE_DATA = "smartBikeData";
    private static final String KEY_SMART_BIKE_ID = "id";
    private static final String KEY_SMART_BIKE_NAME = "name";
    private static final String KEY_SMART_BIKE_MAC = "mac";
    private static final String KEY_SMART_BIKE_PREFERRED = "preferred";
    private static final String KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP = "lastSeen";
    private static final String KEY_SMART_BIKE_METRICS = "metrics";
    private static final String KEY_SMART_BIKE_GEOFENCE_METRICS = "geofenceMetrics";
    private static final String KEY_SMART_BIKE_RSSI_METRICS = "rssiMetrics";
    private static final String KEY_SMART_BIKE_VALIDITY_IN_MINS = "validityInMins";


    /**
     * Static and shared by every handler; close() on one handler leaves it open for the others.
     */
    private static SmartBikeDatabaseManager mDbManager;
    /**
     * This handler's writable handle; close sets it to null and the other methods fetch it again
     * on demand.
     */
    private SQLiteDatabase mDb;
    private Context context;

    /**
     * Opening goes through the singleton, so every handler in the process shares one database; if
     * enabling write-ahead logging fails, the error is logged and construction continues.
     */
    public SmartDatabaseHandler(Context cxt) {
        mDbManager = SmartBikeDatabaseManager.getInstance(cxt);
        mDb = mDbManager.getWritableDatabase();
        try{
            if(!mDb.isWriteAheadLoggingEnabled()){
                mDb.enableWriteAheadLogging();
            }
        }catch (Exception e){
            Log.e("dberror",e.toString());
        }
        context=cxt;

    }

    /**
     * False after close, since close drops mDb.
     */
    public boolean isOpen() {
        return (mDb != null && mDb.isOpen());
    }

    /**
     * closing the database: only this handler's handle is dropped. The database and its manager
     * are shared by every handler and stay open, and the next call on this handler takes them again.
     */
    public void close() {
        if (isOpen()) {
            mDb = null;
            if (mDbManager != null) {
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
     * Adding new smart bike data
     */
    public void addSmartBikeData(SmartBikeModel smartBikeModel) {
        // Geofence, RSSI and validity are not set, so a new row starts with those columns null. A
        // MAC already in the table breaks the primary key, and SQLiteDatabase.insert then returns
        // -1 instead of throwing, so the duplicate is dropped without notice.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SMART_BIKE_NAME, smartBikeModel.getName());
            values.put(KEY_SMART_BIKE_MAC, smartBikeModel.getMacId());
            values.put(KEY_SMART_BIKE_PREFERRED, smartBikeModel.getPrefered());
            values.put(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP, smartBikeModel.getTimestamp());
            values.put(KEY_SMART_BIKE_METRICS, smartBikeModel.getMetrics());
            // Insert Row
            if(mDb!=null){
                mDb.insert(TABLE_SMART_BIKE_DATA, null, values);
            }else {
                Log.e("error","recreating db");
                mDbManager =SmartBikeDatabaseManager.getInstance(context);
                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_SMART_BIKE_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("addSmartBikeData", ex.toString());
        }

    }


    /**
     * Returns every row with name, MAC, preferred, last seen and metrics filled; geofence, RSSI
     * and validity stay unset on the models. An error while reading returns the rows read so far,
     * and an empty table gives an empty list.
     */
    public List<SmartBikeModel> getAllSmartBikeData() {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        List<SmartBikeModel> smartBikeList = new ArrayList<>();

        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_SMART_BIKE_DATA, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SmartBikeModel obj = new SmartBikeModel();
                    obj.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    obj.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    // preferred is declared BOOLEAN, but SQLite keeps it as an integer, so it
                    // comes back from getInt as 1 or 0.
                    obj.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    obj.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    obj.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                    // Adding bike to list
                    smartBikeList.add(obj);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            //let it return empty list
        } finally {

            // Closing cursor
            cursor.close();

        }
        return smartBikeList;
    }

    /**
     * A null where clause selects every row, so the table is emptied.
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
     * Writes metrics and a new last-seen time for the row with this MAC; an unknown MAC matches no
     * row and changes nothing.
     */
    public void updateBikeLocationData(String bleTag, String bleStatus) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SMART_BIKE_METRICS, bleStatus);
            // Whole seconds since the epoch, as text: 1234567 ms becomes "1234".
            values.put(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP,String.valueOf(System.currentTimeMillis()/1000L));

            // updating row
            mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{bleTag});
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

    /**
     * The same last-seen update as updateBikeLocationData, leaving metrics untouched.
     */
    public void updateBikeTimeStampData(String bleTag) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP,String.valueOf(System.currentTimeMillis()/1000L));
            // updating row
            mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{bleTag});
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }

 
    /**
     * Returns 1 if a row with this MAC exists and 0 otherwise; since mac is the primary key, the
     * count is never above 1.
     */
    public int checkTagExists(String bleTag){
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        int i=0;
        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_SMART_BIKE_DATA +" WHERE "+KEY_SMART_BIKE_MAC+"=?", new String[]{bleTag});
        if(cursor.getCount()>0){
            i=1;
        }else{
            i=0;
        }
        cursor.close();
        return i;
    }

    /**
     * Returns the metrics text of the row with this MAC; the loop runs at most once because mac is
     * unique. With no match, the model stays freshly built and its default metrics value is
     * returned.
     */
    public String getBikeLocation(String bleTag) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();

        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_SMART_BIKE_DATA+" WHERE "+KEY_SMART_BIKE_MAC+" =?", new String[]{bleTag});
        SmartBikeModel obj = new SmartBikeModel();
        try {
            if (cursor.moveToFirst()) {
                do {

                    obj.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    obj.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    obj.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    obj.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    obj.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            //let it return null

        } finally {
            cursor.close();
        }

        return obj.getMetrics();
    }

    /**
     * Returns the geofence JSON text written by setGeofenceParameters, read the same way as in
     * getBikeLocation.
     */
    public String getGeofenceParameters(String bleTag) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();

        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_SMART_BIKE_DATA+" WHERE "+KEY_SMART_BIKE_MAC+" =?", new String[]{bleTag});
        SmartBikeModel obj = new SmartBikeModel();
        try {
            if (cursor.moveToFirst()) {
                do {
                    obj.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    obj.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    obj.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    obj.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    obj.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                    obj.setGeofenceMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_GEOFENCE_METRICS)));
                    obj.setRssiMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_RSSI_METRICS)));
                    obj.setValidityInMins(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_VALIDITY_IN_MINS)));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            //let it return null

        } finally {
            cursor.close();
        }

        return obj.getGeofenceMetrics();
    }

    /**
     * Returns the RSSI column text written by setRssiParameters, such as "-67" for an RSSI of -67.
     */
    public String getBikeRssiParameters(String bleTag) {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();

        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_SMART_BIKE_DATA+" WHERE "+KEY_SMART_BIKE_MAC+" =?", new String[]{bleTag});
        SmartBikeModel obj = new SmartBikeModel();
        try {
            if (cursor.moveToFirst()) {
                do {
                    obj.setName(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_NAME)));
                    obj.setMacId(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_MAC)));
                    obj.setPrefered(cursor.getInt(cursor.getColumnIndex(KEY_SMART_BIKE_PREFERRED)));
                    obj.setTimestamp(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP)));
                    obj.setMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_METRICS)));
                    obj.setGeofenceMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_GEOFENCE_METRICS)));
                    obj.setRssiMetrics(cursor.getString(cursor.getColumnIndex(KEY_SMART_BIKE_RSSI_METRICS)));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            //let it return null

        } finally {
            cursor.close();
        }

        return obj.getRssiMetrics();
    }

    /**
     * 1 stores true and 0 stores false, which SQLite keeps as 1 and 0. Any other value leaves
     * values empty, so update throws IllegalArgumentException and the catch only logs it.
     */
    public void setPrefered(String bleTag, int prefered){
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            if (prefered == 1 ) {
                values.put(KEY_SMART_BIKE_PREFERRED, true);
            }else if(prefered == 0) {
                values.put(KEY_SMART_BIKE_PREFERRED, false);
            }

            // updating row
            mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{bleTag});
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }


    /**
     * Replaces the whole geofence column with one JSON object, such as
     * {"lat":"12.5","long":"77.6","radius":"100",...}. Each key is new, so accumulate acts like
     * put. validityInMins goes only into the JSON; the separate column is not written. With no
     * catch here, errors from update reach the caller.
     */
    public void setGeofenceParameters(String mBleTag, String homeLat, String homeLong,String geofenceRadius, String validityTime,String Validity) throws JSONException {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();

        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("lat",homeLat);
        jsonObject.accumulate("long",homeLong);
        jsonObject.accumulate("radius",geofenceRadius);
        jsonObject.accumulate("validity",validityTime);
        jsonObject.accumulate("timestamp",String.valueOf(System.currentTimeMillis()/1000L));
        jsonObject.accumulate("validityInMins",Validity);
        ContentValues values = new ContentValues();
        values.put(KEY_SMART_BIKE_GEOFENCE_METRICS, String.valueOf(jsonObject));
        // updating row
        mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{mBleTag});
    }



    /**
     * Stores the integer RSSI as text for the row with this MAC; if no row has that MAC, nothing
     * changes.
     */
    public void setRssiParameters(String mBleTag, int RSSI) throws JSONException {
        if (mDb == null) mDb = SmartBikeDatabaseManager.getInstance(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SMART_BIKE_RSSI_METRICS, String.valueOf(RSSI));
        // updating row
        mDb.update(TABLE_SMART_BIKE_DATA, values, KEY_SMART_BIKE_MAC + "= ?", new String[]{mBleTag});

    }




    /**
     * SQLiteOpenHelper that getInstance keeps as one process-wide instance.
     */
    static class SmartBikeDatabaseManager extends SQLiteOpenHelper {
        private final static int DATABASE_VERSION = 1;
        private static String DATABASE_NAME;

        private static SmartBikeDatabaseManager mInstance;


        /**
         * Opens the database at once, enables write-ahead logging and creates the table if it is
         * absent, so an existing database file that lacks the table still gets it. DATABASE_NAME
         * must already be set, which getInstance does before calling this.
         */
        public SmartBikeDatabaseManager(Context cxt) {
            super(cxt, DATABASE_NAME, null, DATABASE_VERSION);
            Log.d("databaseName", DATABASE_NAME);
            SQLiteDatabase db = this.getWritableDatabase();
            db.enableWriteAheadLogging();
            createSmartBikeTable(db);


        }

        /**
         * Synchronized, so concurrent first calls build one helper, which holds the application
         * context rather than the caller's. A set SESSION_FLAG forces a new helper and is cleared,
         * so only the next call after it is set rebuilds.
         */
        public static synchronized SmartBikeDatabaseManager getInstance(Context context) {
            ApplicationSettings applicationSettings = new ApplicationSettings(context);
            applicationSettings.getAppSettingString(ApplicationSettings.STRING_CUSTOMER_NAME);
            DATABASE_NAME = "SmartBikeData";
            if (mInstance == null || ApplicationSettings.SESSION_FLAG) {
                ApplicationSettings.SESSION_FLAG=false;
                mInstance = new SmartBikeDatabaseManager(context.getApplicationContext());
            }

            return mInstance;

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSmartBikeTable(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops the table with all its rows before recreating it, so an upgrade loses the
            // stored bikes.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMART_BIKE_DATA);
            onCreate(db);


        }

        private void createSmartBikeTable(SQLiteDatabase db) {
            // lastSeen is declared INTEGER, so the seconds text written by the update methods is
            // stored as an integer by column affinity and read back as text by getString.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SMART_BIKE_DATA + "(" +
                    KEY_SMART_BIKE_NAME + " TEXT," + KEY_SMART_BIKE_MAC + " TEXT PRIMARY KEY," + KEY_SMART_BIKE_PREFERRED + " BOOLEAN,"
                    + KEY_SMART_BIKE_LAST_SEEN_TIMESTAMP + " INTEGER," + KEY_SMART_BIKE_GEOFENCE_METRICS + " TEXT,"  + KEY_SMART_BIKE_RSSI_METRICS + " TEXT," +  KEY_SMART_BIKE_VALIDITY_IN_MINS + " TEXT,"
                    + KEY_SMART_BIKE_METRICS + " TEXT" + ")");
        }

    }



}
