/*
 * Stores sensor readings, tag logs and outgoing messages in one SQLite file and hands them back in
 * batches. Each add method maps one model object onto a ContentValues row of its own table. Most
 * getAll methods read a whole table into model objects and empty it inside one transaction. The
 * raw mTag rows and post messages are instead read in batches of up to 100 and deleted by key
 * afterwards, and tag log rows are updated in place. All handlers share one nested
 * DatabaseManager, a per-process SQLiteOpenHelper that creates every table and drops them all when
 * the schema version rises, while each handler keeps its own SQLiteDatabase handle, which inserts
 * taking a Context reopen after close().
 */
package com.cyvitix.gateway_library.utility.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyvitix.gateway_library.constants.ApplicationSettings;
import com.cyvitix.gateway_library.constants.Constants;
import com.cyvitix.gateway_library.models.AccelerometerData;
import com.cyvitix.gateway_library.models.BMPData;
import com.cyvitix.gateway_library.models.CharFeedback;
import com.cyvitix.gateway_library.models.DoorStatus;
import com.cyvitix.gateway_library.models.EMONData;
import com.cyvitix.gateway_library.models.GyroData;
import com.cyvitix.gateway_library.models.HopData;
import com.cyvitix.gateway_library.models.HopPowerData;
import com.cyvitix.gateway_library.models.HopScanData;
import com.cyvitix.gateway_library.models.InternalTempData;
import com.cyvitix.gateway_library.models.LightData;
import com.cyvitix.gateway_library.models.LocationData;
import com.cyvitix.gateway_library.models.MTagData;
import com.cyvitix.gateway_library.models.MTagRawData;
import com.cyvitix.gateway_library.models.MXException;
import com.cyvitix.gateway_library.models.MXShockData;
import com.cyvitix.gateway_library.models.MXTempData;
import com.cyvitix.gateway_library.models.MotionData;
import com.cyvitix.gateway_library.models.PostMessageData;
import com.cyvitix.gateway_library.models.ProbeData;
import com.cyvitix.gateway_library.models.RawShock;
import com.cyvitix.gateway_library.models.SBMData;
import com.cyvitix.gateway_library.models.SensorData;
import com.cyvitix.gateway_library.models.ShockData;
import com.cyvitix.gateway_library.models.TagLogData;
import com.cyvitix.gateway_library.models.TempData;
import com.cyvitix.gateway_library.models.ZModData;
import com.cyvitix.gateway_library.models.ZoneData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every handler in a process gets its helper from DatabaseManager.getInstance, so all of them
 * write to the same file and tables. Each drain method runs its read and its delete on this
 * handler's own mDb, and the transaction it opens belongs to that handle. A read and its matching
 * delete therefore have to run on the same handler.
 */
public class DatabaseHandler {


    // table for storing the sensor sense data
    private static final String TABLE_SENSOR_DATA = "sensorData";

    // Table for shock data
    private static final String TABLE_SHOCK_DATA = "shockData";

    // Table for mxshock data
    private static final String TABLE_MXSHOCK_DATA = "MXShockData";

    /**
     * Table names are joined into raw SQL without quoting or binding, so each must stay a bare
     * SQLite identifier. Renaming one changes the add, getAll, deleteAll, create and drop code
     * together. On an existing file the constructor's IF NOT EXISTS call then creates the new
     * name, the old table keeps its rows, and onUpgrade no longer drops it.
     */
    private static final String TABLE_MXEXCEPTION = "MXException";

    private static final String TABLE_MTAG_DATA = "mTagScanData";

    private static final String TABLE_ZMOD_TABLE = "zmodData";

    private static final String TABLE_HOP_SCAN_DATA = "hopScanData";

    private static final String TABLE_MTAG_RAW_DATA = "mTagRawData";

    /**
     * Keyed by hashCode instead of an AUTOINCREMENT id. That key lets addPostMessage drop a
     * repeated message and lets deletePostMessageData remove exactly the codes it was given.
     */
    private static final String TABLE_POST_MESSAGE_DATA = "postMessageData";

    private static final String TABLE_TEMP_DATA = "tempData";

    private static final String TABLE_PROBE_DATA = "probeData";

    private static final String TABLE_MX_TEMP_DATA = "mxTempData";

    private static final String TABLE_MX_BMP_DATA = "mxBMPData";

    private static final String TABLE_LIGHT_DATA = "lightData";

    private static final String TABLE_EMON_DATA = "emonData";

    private static final String TABLE_GYRO_DATA = "gyroData";

    private static final String TABLE_INTERNAL_TEMP_DATA = "internalTempData";

    private static final String TABLE_LOCATION_DATA = "locationData";

    private static final String TABLE_SBM_DATA = "sbmData";

    private static final String TABLE_DOOR_STATUS_DATA = "doorStatusData";

    private static final String TABLE_ACCELEROMETER_DATA = "accelerometerData";

    /**
     * MXHop and MXZone have the same column layout, and their add and getAll methods mirror each
     * other line for line, so a column change to one table is matched by the same change in the
     * other's code.
     */
    private static final String TABLE_MXHOP = "MXHop";

    private static final String TABLE_MXZONE = "MXZone";

    /**
     * Unlike MXHop, rows here carry motion and ExcCount and have no StTs, minRssi or maxRssi
     * columns.
     */
    private static final String TABLE_MXHOP_POWER = "MXHopPw";

    private static final String TABLE_RAW_SHOCK = "RawShockData";

    private static final String TABLE_CHAR_FEED_DATA = "charFeedData";

    private static final String TABLE_MOTION_DATA = "MotionData";



    /**
     * The only table that is updated in place. addTagLogData updates the row it finds for a nodeId
     * instead of adding another, and no getAll method empties this table.
     */
    private static final String TABLE_TAG_LOG_DATA = "tagLogData";


    /**
     * Static, so every handler shares this one reference. The constructor and any reopening insert
     * overwrite it, and close() on any handler sets it to null for all of them. The helper object
     * itself stays cached in DatabaseManager.mInstance either way, so getInstance hands the same
     * one back.
     */
    private static DatabaseManager mDbManager;
    /**
     * Per-handler handle. It is null when the constructor could not open the file, and after
     * close(). Inserts that take a Context reopen it in that state; every other method
     * dereferences it directly.
     */
    private SQLiteDatabase mDb;
    /**
     * Read back by getAllCharFeedData. addCharFeedData never writes it, so rows written by that
     * method come back with a null char_uuid.
     */
    private static final String KEY_CHAR_UUID = "char_uuid";

    /**
     * addCharFeedData stores its charData argument in this column.
     */
    private static final String KEY_CHAR_VALUE = "char_value";
    /**
     * The message text and its hash. The hash is the table's INTEGER PRIMARY KEY, so it also
     * serves as the rowid.
     */
    private static final String KEY_POST_MESSAGE = "postMessage";
    private static final String KEY_HASH_CODE = "hashCode";

    /**
     * A char feedback row keeps its status text under status and its integer statusCode under
     * code.
     */
    private static final String KEY_STATUS = "status";
    private static final String KEY_STATUS_CODE = "code";
    /**
     * Six constants name the same column, id, which is the AUTOINCREMENT key of every table that
     * has one. Each method uses the alias that matches its table.
     */
    private static final String KEY_DOOR_STATUS_ID = "id";
    private static final String KEY_SBM_ID = "id";
    private static final String KEY_POST_MESSAGE_ID = "id";
    private static final String KEY_LOCATION_ID = "id";
    private static final String KEY_TAG_LOG_ID = "id";
    private static final String KEY_SENSOR_ID = "id";

    /**
     * Every table except locationData and postMessageData has a nodeId TEXT column. The add
     * methods fill it from the model's address getter.
     */
    private static final String KEY_NODE_ID = "nodeId";
    /**
     * Written by addTagLogData as a long into an INTEGER column. getAllTagLogData reads it back
     * through Integer.parseInt, while getTagLogData uses getInt.
     */
    private static final String KEY_LAST_COUNTER = "lastCounter";

    private static final String KEY_TAG_FLAG = "tagUploadFlag";
    private static final String KEY_UPLOAD_TIMESTAMP = "uploadTimestamp";


    /**
     * Written only when addTagLogData inserts a new row. Updates leave the name that was first
     * stored, and neither tag log reader loads it.
     */
    private static final String KEY_TAG_NAME = "friendlyName";
    /**
     * actionName receives the feedData argument of addCharFeedData. actionType is read back by
     * getAllCharFeedData but is never written in this class.
     */
    private static final String KEY_ACTION_NAME = "actionName";
    private static final String KEY_ACTION_TYPE = "actionType";

    /**
     * An slf4j logger used alongside android.util.Log. Open and insert failures reach both
     * outputs. Read and delete failures are either swallowed or logged only through Log.
     */
    private final static Logger LOG = LoggerFactory.getLogger(DatabaseHandler.class);

    /**
     * Opens the shared helper's writable database and turns on write-ahead logging the first time.
     * Getting the helper may build it, and building it opens the file and creates every table, so
     * the first handler in a process does that work. On failure mDb stays null. A file that cannot
     * be opened also sends the restart broadcast with Type GwDbClear; any other exception is only
     * logged.
     */
    public DatabaseHandler(Context context) {

        mDbManager = DatabaseManager.getInstance(context);
        try {

            mDb = mDbManager.getWritableDatabase();
            if (mDb != null) {
                // The WAL setting belongs to the shared SQLiteDatabase, so later handlers find it
                // already on and skip the call. The lock check avoids switching journal mode while
                // this thread holds the database lock, for example inside a transaction.
                if (!mDb.isWriteAheadLoggingEnabled() && !mDb.isDbLockedByCurrentThread()) {
                    mDb.enableWriteAheadLogging();
                }
            }
        } catch (SQLiteCantOpenDatabaseException ex) {
            // This catch must come before the general one: SQLiteCantOpenDatabaseException is
            // itself an Exception, and Java rejects a subclass catch placed after its superclass.
            Log.d("database exc init", ex.toString());
            // This class only sends the broadcast and then carries on with mDb null. What happens
            // next is up to whatever receives the action.
            Intent restartIntent = new Intent("com.cyvitix.intent.gateway_restart");
            restartIntent.putExtra("Type", "GwDbClear");
            context.sendBroadcast(restartIntent);
            LOG.error("database exc init" + ex.toString());
        } catch (Exception e) {

            // Other failures leave mDb null without any broadcast. The next insert that takes a
            // Context tries to open the database again.
            Log.d("database exception245", e.toString());
            Log.d("database exception246", "creating");
        }
    }

    /**
     * True only while this handler holds a handle that SQLite still reports as open. The drain
     * methods test it in their finally blocks before calling endTransaction, so a null handle is
     * never dereferenced there.
     */
    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    /**
     * Drops this handler's handle only. The SQLiteDatabase and its helper are shared by every
     * handler, so they stay open for the others; an insert with a Context takes the handle again.
     */
    public void close() {
        // If the handle is already null or closed, nothing happens, so calling close() twice is
        // harmless.
        if (isOpen()) {
            mDb = null;

            if (mDbManager != null) {
                mDbManager = null;
            }
        }
    }

    /**
     * Keeps one log row per tag. The first row whose nodeId matches gets the new counter,
     * timestamp and flag; with no match, a full row including friendlyName is inserted. For
     * example, if tag A is stored with counter 10, a call with counter 12 and a different name
     * leaves that row at 12 with its original name. The method needs an open handle and does not
     * reopen one. Only SQLException inside the try is caught, so a failing lookup query reaches
     * the caller.
     */
    public void addTagLogData(String nodeId, String friendlyName, long lastCounter, long uploadTimestamp, int tagUploadFlag) {
        // LIMIT 1 picks a single row even when several share the nodeId, and only that row is
        // updated.
        String countQuery = "SELECT * FROM " + TABLE_TAG_LOG_DATA + " WHERE " + KEY_NODE_ID + " = ? LIMIT 1";
        // The id is bound as a parameter, so its characters are matched literally. String.valueOf
        // turns a null id into the text null, which matches only a stored text null.
        Cursor cursor = mDb.rawQuery(countQuery, new String[]{String.valueOf(nodeId)});

        try {
            if (cursor.moveToFirst()) {
                // The update is keyed on the found row's own id, so only that row changes, not
                // every row with this nodeId.
                long tagLogId = cursor.getLong(cursor.getColumnIndex(KEY_TAG_LOG_ID));

                ContentValues values;
                values = new ContentValues();

                values.put(KEY_LAST_COUNTER, lastCounter);
                values.put(KEY_UPLOAD_TIMESTAMP, uploadTimestamp);
                values.put(KEY_TAG_FLAG, tagUploadFlag);

                // The id comes from the database as a long, so appending it to the where text
                // yields a plain number. The row count that update returns is not checked.
                mDb.update(TABLE_TAG_LOG_DATA, values, KEY_TAG_LOG_ID + "=" + tagLogId, null);
            }
            else {
                ContentValues values = new ContentValues();
                values.put(KEY_NODE_ID, nodeId);
                values.put(KEY_TAG_NAME, friendlyName);
                values.put(KEY_LAST_COUNTER, lastCounter);
                values.put(KEY_UPLOAD_TIMESTAMP, uploadTimestamp);
                values.put(KEY_TAG_FLAG, tagUploadFlag);

                // insert reports failure by returning -1 rather than throwing, so a failed insert
                // here does not reach the catch.
                mDb.insert(TABLE_TAG_LOG_DATA, null, values);
            }
        } catch (SQLException ex) {
            Log.d("db exception", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void checkDbState() {
        if (mDb == null || !mDb.isOpen()) {
            throw new IllegalStateException("The database has not been opened");
        }
    }

    /**
     * Writes one sensorData row from a SensorData reading. This is the insert path most add
     * methods with a Context share: build the values first, then insert through mDb, reopening the
     * shared helper when mDb is null. Any exception, including a null sensorData, is logged to
     * both loggers and dropped, so the caller never learns that a row was lost.
     */
    public void addSenseData(SensorData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            // Column names must match createSensorDataTable. A name the table lacks makes insert
            // fail, and insert reports that by returning -1, so the row is lost without reaching
            // the catch.
            values.put(KEY_NODE_ID, sensorData.getDeviceAddress());
            values.put("Temp", sensorData.getTempData());
            values.put("Hum", sensorData.getHumidityData());
            values.put("NdTs", sensorData.getTimestamp());
            values.put("NdBat", sensorData.getBatteryLevel());
            values.put("NdRssi", sensorData.getRssi());
            values.put("recKey", sensorData.getRecordKey());

            // mDb is null here only after close() ran or after the constructor could not open the
            // file.
            if(mDb != null)
            {
                mDb.insert(TABLE_SENSOR_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                // getInstance returns the cached helper when one exists, so this does not rebuild
                // it or rerun table creation. A new helper is built only if none exists yet in the
                // process.
                mDbManager = DatabaseManager.getInstance(context);

                // getWritableDatabase returns the helper's shared open database, so this handler
                // rejoins the handle the others use. If opening fails, the exception lands in the
                // catch and the row is dropped.
                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_SENSOR_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " sensor");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Same insert-or-reopen path as addSenseData, for internalTempData. It stores temperature,
     * timestamp, battery, RSSI and record key, with no humidity. These columns match
     * createInternalTempDataTable one for one, apart from the generated id.
     */
    public void addInternalTempData(InternalTempData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("Temp", tempD.getTempData());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdBat", tempD.getBatteryLevel());
            values.put("NdRssi", tempD.getRssi());
            values.put("recKey", tempD.getRecordKey());

            if(mDb != null)
            {
                mDb.insert(TABLE_INTERNAL_TEMP_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_INTERNAL_TEMP_DATA, null, values);
            }
        } catch (Exception ex) {
            // Every add method logs under the same ExceptionMtag tag, so the suffix after the
            // exception text is what tells the callers apart in the Android log.
            Log.e("ExceptionMtag", ex.toString() + " internalTemp");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Writes one mTagScanData row, including location and motion. Lat, Long and Accu are REAL
     * columns and motion is an INTEGER column. If a getter yields null, that column is stored as
     * NULL, which getAllMTagData skips on the way back.
     */
    public void addMTagData(MTagData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, sensorData.get_devAddress());
            values.put("Temp", sensorData.getTemperature());
            values.put("Intensity", sensorData.getIntensity());
            values.put("NdTs", sensorData.get_dateTime());
            values.put("NdBat", sensorData.get_battery());
            values.put("Lat", sensorData.getLatitude());
            values.put("Long", sensorData.getLongitude());
            values.put("Accu", sensorData.getAccuracy());
            // Constants.KEY_MOTION names this column here, in createMTagDataTable and in the
            // readers, so all of them stay in step through that one constant.
            values.put(Constants.KEY_MOTION, sensorData.getMotion());
            values.put("NdRssi", sensorData.get_rssi());
            values.put("recKey", sensorData.getRecordKey());

            if(mDb != null)
            {
                mDb.insert(TABLE_MTAG_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MTAG_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mtag");
            LOG.error("exceptionMtag" +ex.toString());
            // Only this insert, the hop scan insert and the raw mTag insert also print the stack
            // trace.
            ex.printStackTrace();
        }
    }

    /**
     * Writes one hopScanData row with ExcCount and motion as INTEGER columns. getAllHopScanData
     * reads Long and Accu only when Lat is non-NULL, so a row stored without a latitude comes back
     * without longitude or accuracy as well.
     */
    public void addHopScanData(HopScanData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, sensorData.get_devAddress());
            values.put("ExcCount", sensorData.getExcCount());
            values.put("NdTs", sensorData.get_dateTime());
            values.put("NdBat", sensorData.get_battery());
            values.put("Lat", sensorData.getLatitude());
            values.put("Long", sensorData.getLongitude());
            values.put("Accu", sensorData.getAccuracy());
            values.put("NdRssi", sensorData.get_rssi());
            values.put("recKey", sensorData.getRecordKey());
            values.put(Constants.KEY_MOTION, sensorData.getMotion());

            if(mDb != null)
            {
                mDb.insert(TABLE_HOP_SCAN_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_HOP_SCAN_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mtag");
            LOG.error("exceptionMtag" +ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Writes one unprocessed reading to mTagRawData from getTicks, getGwEpoch, getRawData,
     * getTagType, the timestamp and getSource. No record key is stored. The row is identified
     * later by its AUTOINCREMENT id, which getAllMTagRawData returns and deleteRawDataByIds takes.
     */
    public void addMTagRawData(MTagRawData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, sensorData.get_devAddress());
            values.put("NdTk", sensorData.getTicks());
            values.put("GwEp", sensorData.getGwEpoch());
            values.put("NdRw", sensorData.getRawData());
            values.put("TgTp", sensorData.getTagType());
            values.put("NdTs", sensorData.get_dateTime());
            values.put("Src", sensorData.getSource());


            if(mDb != null)
            {
                mDb.insert(TABLE_MTAG_RAW_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MTAG_RAW_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mtag");
            LOG.error("exceptionMtag" +ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Writes one tempData row with temperature, humidity, battery, RSSI and record key, through
     * the same insert-or-reopen path as addSenseData.
     */
    public void addTempData(TempData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("Temp", tempD.getTempData());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdBat", tempD.getBatteryLevel());
            values.put("NdRssi", tempD.getRssi());
            values.put("Hum", tempD.getHumidity());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_TEMP_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_TEMP_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " temp");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Like addTempData, but for probeData. That table has no NdBat column, so no battery value is
     * written.
     */
    public void addProbeData(ProbeData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("Temp", tempD.getTempData());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdRssi", tempD.getRssi());
            values.put("Hum", tempD.getHumidity());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_PROBE_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_PROBE_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " probe");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Uses the same columns as addProbeData but writes to mxTempData; the two tables have
     * identical layouts.
     */
    public void addMXTempData(MXTempData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("Temp", tempD.getTempData());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdRssi", tempD.getRssi());
            values.put("Hum", tempD.getHumidity());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_MX_TEMP_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MX_TEMP_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxTemp");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * mxBMPData has the probe layout plus a Pressure column. The pressure value goes into a TEXT
     * column, so getAllBMPData returns it as a string.
     */
    public void addBMPData(BMPData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("Temp", tempD.getTempData());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdRssi", tempD.getRssi());
            values.put("Hum", tempD.getHumidity());
            values.put("Pressure", tempD.getPressure());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_MX_BMP_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MX_BMP_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " bmp");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Stores the three clamp current values in ClAmp1, ClAmp2 and ClAmp3 of emonData, next to
     * node, timestamp, RSSI and record key.
     */
    public void addEMONData(EMONData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdRssi", tempD.getRssi());
            values.put("ClAmp1", tempD.getClampCurrent1());
            values.put("ClAmp2", tempD.getClampCurrent2());
            values.put("ClAmp3", tempD.getClampCurrent3());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_EMON_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_EMON_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " bmp");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Writes GyroX, GyroY and GyroZ of one reading into gyroData. These are TEXT columns, so
     * getAllGyroData reads the values back as strings.
     */
    public void addGyroData(GyroData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdRssi", tempD.getRssi());
            values.put("GyroX", tempD.getGyroX());
            values.put("GyroY", tempD.getGyroY());
            values.put("GyroZ", tempD.getGyroZ());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_GYRO_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_GYRO_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " bmp");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Writes the single zMod value of a reading into zmodData, with the usual node, timestamp,
     * RSSI and record key columns.
     */
    public void addZModData(ZModData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdRssi", tempD.getRssi());
            values.put("zMod", tempD.getzModValue());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_ZMOD_TABLE, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_ZMOD_TABLE, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " bmp");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Writes one lightData row: the isEvt flag, trigger, intensity, the getVoltage value under
     * Vth, range, battery, RSSI and record key.
     */
    public void addLightData(LightData tempD, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, tempD.getDeviceAddress());
            values.put("isEvt", tempD.getIsEvent());
            values.put("trigger", tempD.getTrigger());
            values.put("Intensity", tempD.getIntensity());
            values.put("Vth", tempD.getVoltage());
            values.put("NdTs", tempD.getTimestamp());
            values.put("NdBat", tempD.getBatteryLevel());
            values.put("NdRssi", tempD.getRssi());
            values.put("range", tempD.getRange());
            values.put("recKey", tempD.getRecordKey());
            values.put("recKey", tempD.getRecordKey());
            values.put("NdRssi", tempD.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_LIGHT_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_LIGHT_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " light");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Writes one accelerometerData row. Having no Context, it cannot reopen the database: with mDb
     * null, the NullPointerException is swallowed and the row is dropped. No record key is stored,
     * because this table has no recKey column.
     */
    public void addAccelerometerData(AccelerometerData sensorData) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, sensorData.getDeviceAddress());
            values.put("AccX", sensorData.getAccX());
            values.put("AccY", sensorData.getAccY());
            values.put("AccZ", sensorData.getAccZ());
            values.put("NdTs", sensorData.getTimestamp());
            values.put("NdBat", sensorData.getBatteryLevel());
            values.put("NdRssi", sensorData.getRssi());

            mDb.insert(TABLE_ACCELEROMETER_DATA, null, values);
        } catch (Exception ex) {
            // insert failures are ignored
        }
    }



    /**
     * Get all the database entries
     *
     * Fetch the database entries on querying database from table
     * return allSenseData
     */
    public List<SensorData> getAllSenseData() {
        // Reading drains the table: every row is read and then the whole table is emptied, so each
        // row is handed out once. Read and delete run in one transaction, so a row inserted
        // meanwhile waits for the next call. After an exception nothing is deleted.
        Cursor cursor = null;
        List<SensorData> allSenseData = new ArrayList<SensorData>();
        try {

            // The query runs after beginTransaction, so the read and the delete below share one
            // transaction on this handle.
            String selectQuery = "SELECT  * FROM " + TABLE_SENSOR_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    SensorData allSenseDataObj = new SensorData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTempData(cursor.getString(cursor.getColumnIndex("Temp")));
                    allSenseDataObj.setHumidityData(cursor.getString(cursor.getColumnIndex("Hum")));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setBatteryLevel(cursor.getString(cursor.getColumnIndex("NdBat")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    // getColumnIndex returns -1 for a column the table lacks, and the getter then
                    // throws. That ends the loop in the catch, so the rows built so far are
                    // returned and none are deleted.
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            // deleteAllSensorData catches its own failures. A failed delete therefore still lets
            // setTransactionSuccessful run, and those rows are returned again on the next call.
            deleteAllSensorData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            // With mDb null, beginTransaction throws at once, the catch swallows it, and isOpen is
            // false here, so an empty list comes back. inTransaction guards against calling
            // endTransaction when no transaction was ever begun.
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains tempData the same way getAllSenseData drains sensorData, mapping each row onto a
     * TempData. An empty table gives an empty list and runs a delete that removes nothing.
     */
    public List<TempData> getAllTempData() {
        Cursor cursor = null;
        List<TempData> allSenseData = new ArrayList<TempData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_TEMP_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    TempData allSenseDataObj = new TempData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTempData(cursor.getString(cursor.getColumnIndex("Temp")));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setBatteryLevel(cursor.getString(cursor.getColumnIndex("NdBat")));
                    allSenseDataObj.setHumidity(cursor.getString(cursor.getColumnIndex("Hum")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllTempData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }
    /**
     * Drains mxTempData into MXTempData objects. The table has no NdBat column, so no battery is
     * read.
     */
    public List<MXTempData> getAllMXTEmpData() {
        Cursor cursor = null;
        List<MXTempData> allSenseData = new ArrayList<MXTempData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MX_TEMP_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MXTempData allSenseDataObj = new MXTempData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTempData(cursor.getString(cursor.getColumnIndex("Temp")));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setHumidity(cursor.getString(cursor.getColumnIndex("Hum")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMXTempData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains mxBMPData, including Pressure, in one transaction. There is no ORDER BY, so the list
     * comes in whatever order SQLite returns the rows.
     */
    public List<BMPData> getAllBMPData() {
        Cursor cursor = null;
        List<BMPData> allSenseData = new ArrayList<BMPData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MX_BMP_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    BMPData allSenseDataObj = new BMPData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTempData(cursor.getString(cursor.getColumnIndex("Temp")));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setHumidity(cursor.getString(cursor.getColumnIndex("Hum")));
                    allSenseDataObj.setPressure(cursor.getString(cursor.getColumnIndex("Pressure")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllBMPData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains emonData and returns the three clamp values exactly as the stored strings.
     */
    public List<EMONData> getAllEMONData() {
        Cursor cursor = null;
        List<EMONData> allSenseData = new ArrayList<EMONData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_EMON_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    EMONData allSenseDataObj = new EMONData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setClampCurrent1(cursor.getString(cursor.getColumnIndex("ClAmp1")));
                    allSenseDataObj.setClampCurrent2(cursor.getString(cursor.getColumnIndex("ClAmp2")));
                    allSenseDataObj.setClampCurrent3(cursor.getString(cursor.getColumnIndex("ClAmp3")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllEMONData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains gyroData, copying node, timestamp, the three axis strings and the record key into
     * each GyroData.
     */
    public List<GyroData> getAllGyroData() {
        Cursor cursor = null;
        List<GyroData> allSenseData = new ArrayList<GyroData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_GYRO_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    GyroData allSenseDataObj = new GyroData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setGyroX(cursor.getString(cursor.getColumnIndex("GyroX")));
                    allSenseDataObj.setGyroY(cursor.getString(cursor.getColumnIndex("GyroY")));
                    allSenseDataObj.setGyroZ(cursor.getString(cursor.getColumnIndex("GyroZ")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllGyroData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains zmodData; each ZModData gets node, timestamp, the zMod string and the record key.
     */
    public List<ZModData> getAllZModData() {
        Cursor cursor = null;
        List<ZModData> allSenseData = new ArrayList<ZModData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_ZMOD_TABLE;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ZModData allSenseDataObj = new ZModData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setzModValue(cursor.getString(cursor.getColumnIndex("zMod")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllZModData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains probeData into ProbeData objects with temperature, humidity, RSSI and record key.
     */
    public List<ProbeData> getAllProbeData() {
        Cursor cursor = null;
        List<ProbeData> allSenseData = new ArrayList<ProbeData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_PROBE_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ProbeData allSenseDataObj = new ProbeData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTempData(cursor.getString(cursor.getColumnIndex("Temp")));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setHumidity(cursor.getString(cursor.getColumnIndex("Hum")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllProbeData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains internalTempData, including the battery column that addInternalTempData writes.
     */
    public List<InternalTempData> getAllInternalTempData() {
        Cursor cursor = null;
        List<InternalTempData> allSenseData = new ArrayList<InternalTempData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_INTERNAL_TEMP_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    InternalTempData allSenseDataObj = new InternalTempData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTempData(cursor.getString(cursor.getColumnIndex("Temp")));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setBatteryLevel(cursor.getString(cursor.getColumnIndex("NdBat")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllInternalTempData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains mTagScanData. Motion, Lat, Long and Accu are copied only when they are not NULL, so a
     * row stored without them leaves those fields as a fresh MTagData has them.
     */
    public List<MTagData> getAllMTagData() {
        Cursor cursor = null;
        List<MTagData> allSenseData = new ArrayList<MTagData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MTAG_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MTagData allSenseDataObj = new MTagData();
                    allSenseDataObj.set_devAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTemperature(cursor.getString(cursor.getColumnIndex("Temp")));
                    allSenseDataObj.setIntensity(cursor.getString(cursor.getColumnIndex("Intensity")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.set_battery(cursor.getString(cursor.getColumnIndex("NdBat")));

                    // isNull is tested first because Cursor leaves what getLong or getDouble
                    // return for NULL to the implementation. Skipping the setter keeps the model's
                    // own default instead.
                    if(!cursor.isNull(cursor.getColumnIndex(Constants.KEY_MOTION)))
                        allSenseDataObj.setMotion(cursor.getLong(cursor.getColumnIndex(Constants.KEY_MOTION)));

                    if(!cursor.isNull(cursor.getColumnIndex("Lat")))
                        allSenseDataObj.setLatitude(cursor.getDouble(cursor.getColumnIndex("Lat")));


                    if(!cursor.isNull(cursor.getColumnIndex("Long")))
                         allSenseDataObj.setLongitude(cursor.getDouble(cursor.getColumnIndex("Long")));


                    if(!cursor.isNull(cursor.getColumnIndex("Accu")))
                        allSenseDataObj.setAccuracy(cursor.getDouble(cursor.getColumnIndex("Accu")));

                    allSenseDataObj.set_rssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMTagData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Drains hopScanData. ExcCount and motion each get their own NULL check, while one check on
     * Lat gates the whole location block.
     */
    public List<HopScanData> getAllHopScanData() {
        Cursor cursor = null;
        List<HopScanData> allSenseData = new ArrayList<HopScanData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_HOP_SCAN_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HopScanData allSenseDataObj = new HopScanData();
                    allSenseDataObj.set_devAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    if(!cursor.isNull(cursor.getColumnIndex("ExcCount")))
                        allSenseDataObj.setExcCount(cursor.getLong(cursor.getColumnIndex("ExcCount")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.set_battery(cursor.getString(cursor.getColumnIndex("NdBat")));

                    // Lat alone decides this block. When it is set, Long and Accu are copied too,
                    // whatever they hold.
                    if(!cursor.isNull(cursor.getColumnIndex("Lat"))) {
                        allSenseDataObj.setLatitude(cursor.getDouble(cursor.getColumnIndex("Lat")));
                        allSenseDataObj.setLongitude(cursor.getDouble(cursor.getColumnIndex("Long")));
                        allSenseDataObj.setAccuracy(cursor.getDouble(cursor.getColumnIndex("Accu")));
                    }
                    allSenseDataObj.set_rssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    if(!cursor.isNull(cursor.getColumnIndex(Constants.KEY_MOTION)))
                        allSenseDataObj.setMotion(cursor.getInt(cursor.getColumnIndex(Constants.KEY_MOTION)));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllHopScanData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Deletes mTagRawData rows by id once the caller has handled a batch from getAllMTagRawData.
     * The ids text is placed after IN as it is, so it must carry its own parentheses, for example
     * (3,4,9); deletePostMessageData, by contrast, adds them itself. Failures are logged and
     * dropped, and the rows stay to be read again.
     */
    public void deleteRawDataByIds(String ids) {

        try {

            String query = "DELETE FROM " + TABLE_MTAG_RAW_DATA + " WHERE " + KEY_SENSOR_ID + " IN " + ids;

            mDb.execSQL(query);
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Reads up to 100 raw rows with their ids and deletes nothing, so rows stay queued until
     * deleteRawDataByIds removes them. There is no transaction. Because the delete names ids, rows
     * inserted between the read and the delete are left alone. With 250 rows queued, three rounds
     * of reading and deleting by id take out 100, 100 and then 50.
     */
    public List<MTagRawData> getAllMTagRawData() {
        Cursor cursor = null;
        List<MTagRawData> allSenseData = new ArrayList<MTagRawData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MTAG_RAW_DATA + " LIMIT 100";
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MTagRawData allSenseDataObj = new MTagRawData();
                    // The AUTOINCREMENT id is the only key for deleting this row later.
                    // AUTOINCREMENT never reuses an id, so an id read here cannot match a newer
                    // row.
                    allSenseDataObj.setId(cursor.getLong(cursor.getColumnIndex(KEY_SENSOR_ID)));
                    allSenseDataObj.set_devAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setTicks(cursor.getLong(cursor.getColumnIndex("NdTk")));
                    allSenseDataObj.setGwEpoch(cursor.getLong(cursor.getColumnIndex("GwEp")));
                    allSenseDataObj.setTagType(cursor.getString(cursor.getColumnIndex("TgTp")));
                    allSenseDataObj.setRawData(cursor.getString(cursor.getColumnIndex("NdRw")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setSource(cursor.getInt(cursor.getColumnIndex("Src")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return allSenseData;
    }

    /**
     * Drains lightData into LightData objects in one transaction, reading intensity, Vth, trigger,
     * isEvt, battery, RSSI, range and record key.
     */
    public List<LightData> getAllLightData() {
        Cursor cursor = null;
        List<LightData> allSenseData = new ArrayList<LightData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_LIGHT_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    LightData allSenseDataObj = new LightData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setIntensity(cursor.getString(cursor.getColumnIndex("Intensity")));
                    allSenseDataObj.setVoltage(cursor.getString(cursor.getColumnIndex("Vth")));
                    allSenseDataObj.setTrigger(cursor.getString(cursor.getColumnIndex("trigger")));
                    allSenseDataObj.setIsEvent(cursor.getString(cursor.getColumnIndex("isEvt")));
                    allSenseDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setBatteryLevel(cursor.getString(cursor.getColumnIndex("NdBat")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setRange(cursor.getString(cursor.getColumnIndex("Vth")));
                    allSenseDataObj.setRange(cursor.getString(cursor.getColumnIndex("range")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllLightData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the database entries
     *
     * Fetch the database entries on querying database from table
     * return allAccelerometerData
     */
    public List<AccelerometerData> getAllAccelerometerData() {


        List<AccelerometerData> allAccelerometerData = new ArrayList<AccelerometerData>();
        // Here the transaction begins and the query runs before the try, so a failure in either of
        // them reaches the caller rather than the catch below.
        String selectQuery = "SELECT  * FROM " + TABLE_ACCELEROMETER_DATA;
        mDb.beginTransaction();
        Cursor cursor = mDb.rawQuery(selectQuery, null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    AccelerometerData allAccelerometerDataObj = new AccelerometerData();
                    allAccelerometerDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allAccelerometerDataObj.setAccX(cursor.getString(cursor.getColumnIndex("AccX")));
                    allAccelerometerDataObj.setAccY(cursor.getString(cursor.getColumnIndex("AccY")));
                    allAccelerometerDataObj.setAccZ(cursor.getString(cursor.getColumnIndex("AccZ")));
                    allAccelerometerDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allAccelerometerDataObj.setBatteryLevel(cursor.getString(cursor.getColumnIndex("NdBat")));
                    allAccelerometerDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));

                    allAccelerometerData.add(allAccelerometerDataObj);
                } while (cursor.moveToNext());
            }

            // Like the other drains, the emptying runs inside the transaction, so the rows read
            // and the rows deleted are the same set.
            deleteAllAccelerometerData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allAccelerometerData;
    }

    /**
     * Get all the database entries
     *
     * Fetch the database entries on querying database from table
     * return allTagLogData
     */
    public List<TagLogData> getAllTagLogData() {
        List<TagLogData> allTagLogData = new ArrayList<TagLogData>();
        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_TAG_LOG_DATA, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    TagLogData allTagLogDataObj = new TagLogData();
                    allTagLogDataObj.setNodeId(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allTagLogDataObj.setLastCounter(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_LAST_COUNTER))));
                    allTagLogDataObj.setUploadTimestamp(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_UPLOAD_TIMESTAMP))));
                    allTagLogDataObj.setTagUploadFlag(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_TAG_FLAG))));

                    allTagLogData.add(allTagLogDataObj);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.d("taglistEx", "" + allTagLogData.size());
        } finally {
            Log.d("taglist", "" + allTagLogData.size());
            if (cursor != null)
                cursor.close();
        }
        return allTagLogData;
    }

    /**
     * Get all the database count
     *
     * Fetch the database count
     * return value
     */
    public long getSenseDataCount() {
        // Counts sensorData rows without reading or deleting any. queryNumEntries runs a COUNT
        // query on this handle, so mDb must be open.
        long cnt = DatabaseUtils.queryNumEntries(mDb, TABLE_SENSOR_DATA);
        if (cnt > 0) {
            return cnt;
        }
        return 0;
    }

    /**
     * Get all the database entries
     *
     * Fetch the database entries on querying database from table
     * deviceId passed as parameter to the query
     * return tagLogData
     */
    public TagLogData getTagLogData(String deviceId) {
        // Returns the first tag log row for deviceId. It returns null when no row matches or when
        // the query fails with an SQLException. Fields are assigned directly rather than through
        // setters, and friendlyName is not loaded.
        String selectQuery = "SELECT * FROM " + TABLE_TAG_LOG_DATA + " WHERE " + KEY_NODE_ID + " = ?";
        Cursor cursor = null;
        TagLogData tagLogData = null;
        try {
            cursor = mDb.rawQuery(selectQuery, new String[]{String.valueOf(deviceId)});
            if (cursor.moveToFirst()) {
                tagLogData = new TagLogData();
                tagLogData.nodeId = cursor.getString(cursor.getColumnIndex(KEY_NODE_ID));
                // getInt reads the INTEGER column directly here, where getAllTagLogData parses the
                // same column from text.
                tagLogData.lastCounter = cursor.getInt(cursor.getColumnIndex(KEY_LAST_COUNTER));
                tagLogData.uploadTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_UPLOAD_TIMESTAMP));
                tagLogData.tagUploadFlag = cursor.getInt(cursor.getColumnIndex(KEY_TAG_FLAG));
            }
        } catch (SQLException e) {
            Log.d("db exception", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tagLogData;
    }

    /**
     * Delete all the sensor database entries
     */
    public void deleteAllSensorData() {
        // Delete failures are logged and not rethrown. When getAllSenseData calls this inside its
        // transaction, that transaction still commits, and undeleted rows are returned again.
        try {
            mDb.delete(TABLE_SENSOR_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllTempData() {
        try {
            // Swallows failures like deleteAllSensorData, so getAllTempData commits even when
            // nothing was deleted.
            mDb.delete(TABLE_TEMP_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllProbeData() {
        try {
            // Empties probeData for getAllProbeData, logging rather than rethrowing any failure.
            mDb.delete(TABLE_PROBE_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllMXTempData() {
        try {
            // Empties mxTempData; a logged failure leaves the rows to be drained again.
            mDb.delete(TABLE_MX_TEMP_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllBMPData() {
        try {
            mDb.delete(TABLE_MX_BMP_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }


    public void deleteAllEMONData() {
        try {
            // Empties emonData inside the caller's transaction when it is called from
            // getAllEMONData.
            mDb.delete(TABLE_EMON_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllGyroData() {
        try {
            mDb.delete(TABLE_GYRO_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllZModData() {
        try {
            mDb.delete(TABLE_ZMOD_TABLE, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllInternalTempData() {
        try {
            mDb.delete(TABLE_INTERNAL_TEMP_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllMTagData() {
        try {
            // Empties mTagScanData. Its failures are swallowed like those of the other guarded
            // deletes.
            mDb.delete(TABLE_MTAG_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllHopScanData() {
        try {
            mDb.delete(TABLE_HOP_SCAN_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllMTagRawData() {
        try {
            // Empties the whole raw table, including rows that getAllMTagRawData has not handed
            // out yet; deleteRawDataByIds removes only named ids.
            mDb.delete(TABLE_MTAG_RAW_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    public void deleteAllLightData() {
        try {
            mDb.delete(TABLE_LIGHT_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Delete all the accelerometer database entries
     */
    public void deleteAllAccelerometerData() {
        try {
            // Empties accelerometerData; getAllAccelerometerData calls it inside its transaction.
            mDb.delete(TABLE_ACCELEROMETER_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Insert Location data into database.
     *
     * @param locationData location data object.
     */
    public void addLocationData(LocationData locationData) {
        try {
            ContentValues values = new ContentValues();
            values.put("Lat", locationData.getLatitude());
            values.put("Long", locationData.getLongitude());
            values.put("NdTs", locationData.getTimestamp());
            values.put("Accu", locationData.get_accuracy());
            values.put("Prov", locationData.get_provider());
            values.put("Spd", locationData.getSpeed());

            mDb.insert(TABLE_LOCATION_DATA, null, values);
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Insert sbm data into database.
     *
     * @param sBMData sbm data object.
     */
    public void addSBMData(SBMData sBMData) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, sBMData.get_devAddress());
            values.put("SBMPrevState", sBMData.get_previousState());
            values.put("SBMState", sBMData.get_currentState());
            values.put("LastParkLoc", sBMData.get_lastParkedLocation());
            values.put("NdTs", sBMData.get_timeStamp());
            values.put("NdRssi", sBMData.get_rssi());
            values.put("LocData", sBMData.get_locData());

            mDb.insert(TABLE_SBM_DATA, null, values);
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Get all sbm data from the database entries.
     *
     * @return sBMDataList of sbmdata from database.
     */
    public List<SBMData> getAllSBMData() {
        List<SBMData> sBMDataList = new ArrayList<SBMData>();
        // The transaction begins and the query runs before the try, so failures here reach the
        // caller.
        mDb.beginTransaction();
        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_SBM_DATA, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SBMData sbmObj = new SBMData();
                    sbmObj.set_devAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    sbmObj.set_previousState(cursor.getString(cursor.getColumnIndex("SBMPrevState")));
                    sbmObj.set_currentState(cursor.getString(cursor.getColumnIndex("SBMState")));
                    sbmObj.set_lastParkedLocation(cursor.getString(cursor.getColumnIndex("LastParkLoc")));
                    sbmObj.set_timeStamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    sbmObj.set_rssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    sbmObj.set_locData(cursor.getString(cursor.getColumnIndex("LocData")));

                    sBMDataList.add(sbmObj);
                } while (cursor.moveToNext());
            }
            // deleteAllSBMData swallows its failures, so the commit below still happens even when
            // the table was not emptied.
            deleteAllSBMData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return sBMDataList;
    }

    /**
     * Delete all the database entries from sbm Table.
     */
    public void deleteAllSBMData() {
        // Logs and swallows failures; getAllSBMData relies on this to reach its commit.
        try {
            mDb.delete(TABLE_SBM_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Get all location data from the database.
     *
     * @return locationDataList of location from database.
     */
    public List<LocationData> getAllLocationData() {
        List<LocationData> locationDataList = new ArrayList<LocationData>();
        mDb.beginTransaction();
        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_LOCATION_DATA, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    LocationData locObj = new LocationData();
                    locObj.setLatitude(cursor.getString(cursor.getColumnIndex("Lat")));
                    locObj.setLongitude(cursor.getString(cursor.getColumnIndex("Long")));
                    locObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));
                    locObj.set_accuracy(cursor.getString(cursor.getColumnIndex("Accu")));
                    locObj.set_provider(cursor.getString(cursor.getColumnIndex("Prov")));
                    // Spd is a REAL column, so getFloat narrows it to a float.
                    locObj.setSpeed(cursor.getFloat(cursor.getColumnIndex("Spd")));

                    locationDataList.add(locObj);
                } while (cursor.moveToNext());
            }
            deleteAllLocationData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return locationDataList;
    }

    /**
     * Writes one shockData row: Samples, isEvt, the StdDev and AmpJerk values overall and per
     * axis, the StAcc and EnAcc values per axis, battery, RSSI and record key. All of these
     * statistics go into TEXT columns and come back as strings from getAllShockData.
     */
    public void addShockData(ShockData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, sensorData.getTagAddress());
            values.put("Samples", sensorData.getSamples());
            values.put("isEvt", sensorData.getIsEvent());
            values.put("StdDev", sensorData.getStdDev());
            values.put("StdDevX", sensorData.getStdDevX());
            values.put("StdDevY", sensorData.getStdDevY());
            values.put("StdDevZ", sensorData.getStdDevZ());
            values.put("AmpJerkX", sensorData.getAmpJerkX());
            values.put("AmpJerkY", sensorData.getAmpJerkY());
            values.put("AmpJerkZ", sensorData.getAmpJerkZ());
            values.put("NdTs", sensorData.getDate_time());
            values.put("NdBat", sensorData.getBattery());
            values.put("NdRssi", sensorData.getRssi());
            values.put("StAccX", sensorData.getStartAccX());
            values.put("StAccY", sensorData.getStartAccY());
            values.put("StAccZ", sensorData.getStartAccZ());
            values.put("EnAccX", sensorData.getEndAccX());
            values.put("EnAccY", sensorData.getEndAccY());
            values.put("EnAccZ", sensorData.getEndAccZ());
            values.put("recKey", sensorData.getRecordKey());

            if(mDb != null)
            {
                mDb.insert(TABLE_SHOCK_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_SHOCK_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " shock");
            LOG.error("exceptionMtag" +ex.toString());
        }

    }

    /**
     * Uses the same columns as addShockData, writing to MXShockData; the two tables share one
     * layout.
     */
    public void addMXShockData(MXShockData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put(KEY_NODE_ID, sensorData.getTagAddress());
            values.put("Samples", sensorData.getSamples());
            values.put("isEvt", sensorData.getIsEvent());
            values.put("StdDev", sensorData.getStdDev());
            values.put("StdDevX", sensorData.getStdDevX());
            values.put("StdDevY", sensorData.getStdDevY());
            values.put("StdDevZ", sensorData.getStdDevZ());
            values.put("AmpJerkX", sensorData.getAmpJerkX());
            values.put("AmpJerkY", sensorData.getAmpJerkY());
            values.put("AmpJerkZ", sensorData.getAmpJerkZ());
            values.put("NdTs", sensorData.getDate_time());
            values.put("NdBat", sensorData.getBattery());
            values.put("NdRssi", sensorData.getRssi());
            values.put("StAccX", sensorData.getStartAccX());
            values.put("StAccY", sensorData.getStartAccY());
            values.put("StAccZ", sensorData.getStartAccZ());
            values.put("EnAccX", sensorData.getEndAccX());
            values.put("EnAccY", sensorData.getEndAccY());
            values.put("EnAccZ", sensorData.getEndAccZ());
            values.put("recKey", sensorData.getRecordKey());
            values.put("NdRssi", sensorData.getRssi());

            if(mDb != null)
            {
                mDb.insert(TABLE_MXSHOCK_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MXSHOCK_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxshock");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Stores the getExceptionValue number in the INTEGER Exception column, together with tag,
     * timestamp and record key.
     */
    public void addMXException(MXException sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put("NdTs", sensorData.getDate_time());
            values.put("Exception", sensorData.getExceptionValue());
            values.put("recKey", sensorData.getRecordKey());
            values.put(KEY_NODE_ID, sensorData.getTagAddress());

            if(mDb != null)
            {
                mDb.insert(TABLE_MXEXCEPTION, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MXEXCEPTION, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxException");
            LOG.error("exceptionMtag" +ex.toString());
        }

    }

    /**
     * Writes one MXHop row: the scan id, getRssi, getMin_rssi and getMax_rssi into effRssi,
     * minRssi and maxRssi, the start time under StTs, and the record key.
     */
    public void addMXHop(HopData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put("NdTs", sensorData.get_dateTime());
            values.put("StTs", sensorData.get_startTime());
            values.put("ScanId", sensorData.getScanMacId());
            values.put("effRssi", sensorData.getRssi());
            values.put("minRssi", sensorData.getMin_rssi());
            values.put("maxRssi", sensorData.getMax_rssi());
            values.put("recKey", sensorData.getRecordKey());
            values.put(KEY_NODE_ID, sensorData.getDeviceAddress());

            if(mDb != null) {
                mDb.insert(TABLE_MXHOP, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MXHOP, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxException");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Identical to addMXHop except for its source type, ZoneData, and its target table, MXZone.
     */
    public void addMXZone(ZoneData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put("NdTs", sensorData.get_dateTime());
            values.put("StTs", sensorData.get_startTime());
            values.put("ScanId", sensorData.getScanMacId());
            values.put("effRssi", sensorData.getRssi());
            values.put("minRssi", sensorData.getMin_rssi());
            values.put("maxRssi", sensorData.getMax_rssi());
            values.put("recKey", sensorData.getRecordKey());
            values.put(KEY_NODE_ID, sensorData.getDeviceAddress());

            if(mDb != null) {
                mDb.insert(TABLE_MXZONE, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MXZONE, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxException");
            LOG.error("exceptionMtag" +ex.toString());
        }
    }

    /**
     * Writes one MXHopPw row with scan id, effRssi, motion and ExcCount, but no start time and no
     * min or max RSSI.
     */
    public void addMXHopPower(HopPowerData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put("NdTs", sensorData.get_dateTime());
            values.put("ScanId", sensorData.getScanMacId());
            values.put("effRssi", sensorData.getRssi());
            values.put("recKey", sensorData.getRecordKey());
            values.put(KEY_NODE_ID, sensorData.getDeviceAddress());
            values.put(Constants.KEY_MOTION, sensorData.getMotion());
            values.put("ExcCount", sensorData.getExcCount());

            if(mDb != null) {
                mDb.insert(TABLE_MXHOP_POWER, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MXHOP_POWER, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxException");
            LOG.error("exceptionMtag" +ex.toString());
        }

    }

    /**
     * The smallest row in this class: node, timestamp, record key and the motion value, in
     * MotionData.
     */
    public void addMotionData(MotionData sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put("NdTs", sensorData.get_dateTime());
            values.put("recKey", sensorData.getRecordKey());
            values.put(KEY_NODE_ID, sensorData.getDeviceAddress());
            values.put(Constants.KEY_MOTION, sensorData.getMotion());

            if(mDb != null) {
                mDb.insert(TABLE_MOTION_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_MOTION_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxException");
            LOG.error("exceptionMtag" +ex.toString());
        }

    }

    /**
     * Writes one RawShockData row. It holds the AccEnc and LnEnc text values and the same per-axis
     * StAcc and EnAcc values as the shock tables, with StdDevAccel and AmpAccel in place of StdDev
     * and AmpJerk.
     */
    public void addRawShockData(RawShock sensorData, Context context) {

        try {
            // Inserting Rows
            ContentValues values = new ContentValues();
            values.put("NdTs", sensorData.getDate_time());
            values.put("AccEnc", sensorData.getAccelEncodedData());
            values.put("recKey", sensorData.getRecordKey());
            values.put(KEY_NODE_ID, sensorData.getTagAddress());
            values.put("Samples", sensorData.getSamples());
            values.put("isEvt", sensorData.getIsEvent());
            values.put("StdDevAccel", sensorData.getStdDevAccel());
            values.put("AmpAccelX", sensorData.getAmpAccelX());
            values.put("AmpAccelY", sensorData.getAmpAccelY());
            values.put("AmpAccelZ", sensorData.getAmpAccelZ());
            values.put("NdTs", sensorData.getDate_time());
            values.put("LnEnc", sensorData.getLnEncoded());
            values.put("StAccX", sensorData.getStartAccX());
            values.put("StAccY", sensorData.getStartAccY());
            values.put("StAccZ", sensorData.getStartAccZ());
            values.put("EnAccX", sensorData.getEndAccX());
            values.put("EnAccY", sensorData.getEndAccY());
            values.put("EnAccZ", sensorData.getEndAccZ());

            if(mDb != null) {
                mDb.insert(TABLE_RAW_SHOCK, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_RAW_SHOCK, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxException");
            LOG.error("exceptionMtag" +ex.toString());
        }

    }

    /**
     * Get all the location database count
     *
     * Fetch the database count of locations
     * return value
     */
    public long getLocationDataCount() {
        // Counts queued location readings without draining them; mDb must be open.
        long cnt = DatabaseUtils.queryNumEntries(mDb, TABLE_LOCATION_DATA);
        if (cnt > 0) {
            return cnt;
        }
        return 0;
    }

    /**
     * Delete all the database location entries
     */
    public void deleteAllLocationData() {
        // Logs and swallows failures, so getAllLocationData commits even when this delete failed.
        try {
            mDb.delete(TABLE_LOCATION_DATA, null, null);

        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }



    /**
     * Writes one doorStatusData row with no try and no reopen, so a null handle or a null argument
     * throws to the caller. DoorSts is a TEXT column that getAllDoorStatusData parses with
     * Long.parseLong, so the stored value must read back as a decimal number.
     */
    public void addDoorStatusData(DoorStatus sensorData) {
        ContentValues values = new ContentValues();
        values.put(KEY_NODE_ID, sensorData.getTagAddress());
        values.put("DoorSts", sensorData.getDoorStatus());
        values.put("NdTs", sensorData.getTimestamp());

        // Inserting Rows
        mDb.insert(TABLE_DOOR_STATUS_DATA, null, values);

    }

    /**
     * Get all the database entries
     *
     * Fetch the database entries on querying database from table
     * return allDoorStatusData
     */
    public List<DoorStatus> getAllDoorStatusData() {
        // DoorSts is stored as TEXT and parsed with Long.parseLong here. A NULL or non-numeric
        // value stops the loop, and the table is then left as it is.
        List<DoorStatus> allDoorStatusData = new ArrayList<DoorStatus>();
        mDb.beginTransaction();
        Cursor cursor = mDb.rawQuery("SELECT  * FROM " + TABLE_DOOR_STATUS_DATA, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    DoorStatus allDoorStatusDataObj = new DoorStatus();
                    allDoorStatusDataObj.setDoorStatus(Long.parseLong(cursor.getString(cursor.getColumnIndex("DoorSts"))));
                    allDoorStatusDataObj.setTagAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allDoorStatusDataObj.setTimestamp(cursor.getString(cursor.getColumnIndex("NdTs")));

                    allDoorStatusData.add(allDoorStatusDataObj);
                } while (cursor.moveToNext());
            }
            deleteAllDoorStatusData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allDoorStatusData;
    }

    /**
     * Delete all the door status database entries
     */
    public void deleteAllDoorStatusData() {
        // There is no try here, so a failure reaches the caller. getAllDoorStatusData calls this
        // inside its own try, where the failure rolls the delete back.
        mDb.delete(TABLE_DOOR_STATUS_DATA, null, null);
    }

    /**
     * Insert a post message; an existing hash code is ignored.
     */
    public void addPostMessage(PostMessageData postMessageData, Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POST_MESSAGE, postMessageData.getPostMessage());
            values.put(KEY_HASH_CODE, postMessageData.getHashCode());

            if(mDb != null) {
                // With CONFLICT_IGNORE, a repeated hash code makes the insert return -1 and keeps
                // the message already stored. For example, if 17 is stored and a second message
                // also hashes to 17, the first text stays.
                mDb.insertWithOnConflict(TABLE_POST_MESSAGE_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insertWithOnConflict(TABLE_POST_MESSAGE_DATA, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }


    /**
     * Insert a characteristic feedback entry
     */
    public void addCharFeedData(String deviceId, String feedData, String charData, String timestamp, String status, int statusCode, Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("NdTs", timestamp);

            values.put("status", status);
            // The literal status used above is the same column name as KEY_STATUS on the read
            // side; statusCode goes to code.
            values.put(KEY_STATUS_CODE, statusCode);
            values.put(KEY_CHAR_VALUE, charData);
            values.put(KEY_ACTION_NAME, feedData);
            values.put(KEY_NODE_ID, deviceId);


            if(mDb != null) {
                mDb.insert(TABLE_CHAR_FEED_DATA, null, values);
            }
            else {
                LOG.error("exceptionMtag Recreating DB");
                mDbManager = DatabaseManager.getInstance(context);

                mDb = mDbManager.getWritableDatabase();
                mDb.insert(TABLE_CHAR_FEED_DATA, null, values);
            }
        } catch (Exception ex) {
            Log.e("ExceptionMtag", ex.toString() + " mxException");
        }
    }

    /**
     * get all the database entries
     *
     * Fetch the database entries
     * return postMessageData
     */
    public List<PostMessageData> getAllPostMessageData() {
        List<PostMessageData> postMessageData = new ArrayList<PostMessageData>();
        Cursor cursor = null;
        // A comma-separated list of hash codes to delete, built up as the rows are read.
        String hashCodes = "";

        try {

            String selectQuery = "SELECT  * FROM " + TABLE_POST_MESSAGE_DATA + " LIMIT 100";
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    PostMessageData postMessageDataObj = new PostMessageData();
                    postMessageDataObj.setPostMessage(cursor.getString(cursor.getColumnIndex(KEY_POST_MESSAGE)));
                    postMessageDataObj.setHashCode(cursor.getInt(cursor.getColumnIndex(KEY_HASH_CODE)));
                    postMessageData.add(postMessageDataObj);

                    // This parse only checks the message. A message that is not valid JSON is
                    // logged and still returned and deleted like the others.
                    JSONObject blob = new JSONObject();
                    try {
                        blob = new JSONObject(postMessageDataObj.getPostMessage());
                    } catch (JSONException e) {
                        Log.e("backUpRead", e.toString());
                    }

                    // No comma goes before the first code. Rows hashed 5, 9 and 12 build 5,9,12,
                    // which deletePostMessageData wraps as IN (5,9,12).
                    if (!hashCodes.trim().equals(""))
                        hashCodes += ",";
                    hashCodes += Long.toString(cursor.getInt(cursor.getColumnIndex(KEY_HASH_CODE)));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("backUpRead", ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Runs after the cursor is closed, even when the read failed. With no rows read the list
        // is empty, SQLite takes IN () as matching nothing, and nothing is deleted.
        deletePostMessageData(hashCodes);
        return postMessageData;
    }

    /**
     * get all the database entries
     *
     * Fetch the database entries
     * return postMessageData
     */
    public List<PostMessageData> getAllPostMessagesOnStop() {
        // Reads every post message with no limit and deletes nothing, so the rows stay queued. A
        // message that is not valid JSON is logged and returned like the others.
        List<PostMessageData> postMessageData = new ArrayList<PostMessageData>();
        Cursor cursor = null;
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_POST_MESSAGE_DATA;
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    PostMessageData postMessageDataObj = new PostMessageData();
                    postMessageDataObj.setPostMessage(cursor.getString(cursor.getColumnIndex(KEY_POST_MESSAGE)));
                    postMessageDataObj.setHashCode(cursor.getInt(cursor.getColumnIndex(KEY_HASH_CODE)));
                    postMessageData.add(postMessageDataObj);

                    JSONObject blob = new JSONObject();
                    try {
                        blob = new JSONObject(postMessageDataObj.getPostMessage());
                    } catch (JSONException e) {
                        Log.e("backUpRead", e.toString());
                    }

                    // A message that failed to parse logs as an empty object, because blob keeps
                    // its initial value.
                    Log.d("jsonStop", "" + blob);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("backUpRead", ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return postMessageData;
    }

    /**
     * Get all the shock database entries
     *
     * Fetch the database entries
     * return shock data
     */
    public List<ShockData> getAllShockData() {
        // Drains shockData like getAllSenseData. An error while emptying the table is caught
        // here and rolls the delete back, so the rows read are returned and also stay.
        Cursor cursor = null;
        List<ShockData> allSenseData = new ArrayList<ShockData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_SHOCK_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ShockData allSenseDataObj = new ShockData();
                    allSenseDataObj.setTagAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setSamples(cursor.getString(cursor.getColumnIndex("Samples")));
                    allSenseDataObj.setIsEvent(cursor.getString(cursor.getColumnIndex("isEvt")));
                    allSenseDataObj.setStdDev(cursor.getString(cursor.getColumnIndex("StdDev")));
                    allSenseDataObj.setStdDevX(cursor.getString(cursor.getColumnIndex("StdDevX")));
                    allSenseDataObj.setStdDevY(cursor.getString(cursor.getColumnIndex("StdDevY")));
                    allSenseDataObj.setStdDevZ(cursor.getString(cursor.getColumnIndex("StdDevZ")));
                    allSenseDataObj.setAmpJerkX(cursor.getString(cursor.getColumnIndex("AmpJerkX")));
                    allSenseDataObj.setAmpJerkY(cursor.getString(cursor.getColumnIndex("AmpJerkY")));
                    allSenseDataObj.setAmpJerkZ(cursor.getString(cursor.getColumnIndex("AmpJerkZ")));
                    allSenseDataObj.setDate_time(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setBattery(cursor.getString(cursor.getColumnIndex("NdBat")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setStartAccX(cursor.getString(cursor.getColumnIndex("StAccX")));
                    allSenseDataObj.setStartAccY(cursor.getString(cursor.getColumnIndex("StAccY")));
                    allSenseDataObj.setStartAccZ(cursor.getString(cursor.getColumnIndex("StAccZ")));
                    allSenseDataObj.setEndAccX(cursor.getString(cursor.getColumnIndex("EnAccX")));
                    allSenseDataObj.setEndAccY(cursor.getString(cursor.getColumnIndex("EnAccY")));
                    allSenseDataObj.setEndAccZ(cursor.getString(cursor.getColumnIndex("EnAccZ")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllShockData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the mx shock database entries
     *
     * Fetch the database entries
     * return mx shock data
     */
    public List<MXShockData> getAllMXShockData() {
        Cursor cursor = null;
        List<MXShockData> allSenseData = new ArrayList<MXShockData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MXSHOCK_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MXShockData allSenseDataObj = new MXShockData();
                    allSenseDataObj.setTagAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setSamples(cursor.getString(cursor.getColumnIndex("Samples")));
                    allSenseDataObj.setIsEvent(cursor.getString(cursor.getColumnIndex("isEvt")));
                    allSenseDataObj.setStdDev(cursor.getString(cursor.getColumnIndex("StdDev")));
                    allSenseDataObj.setStdDevX(cursor.getString(cursor.getColumnIndex("StdDevX")));
                    allSenseDataObj.setStdDevY(cursor.getString(cursor.getColumnIndex("StdDevY")));
                    allSenseDataObj.setStdDevZ(cursor.getString(cursor.getColumnIndex("StdDevZ")));
                    allSenseDataObj.setAmpJerkX(cursor.getString(cursor.getColumnIndex("AmpJerkX")));
                    allSenseDataObj.setAmpJerkY(cursor.getString(cursor.getColumnIndex("AmpJerkY")));
                    allSenseDataObj.setAmpJerkZ(cursor.getString(cursor.getColumnIndex("AmpJerkZ")));
                    allSenseDataObj.setDate_time(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setBattery(cursor.getString(cursor.getColumnIndex("NdBat")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("NdRssi")));
                    allSenseDataObj.setStartAccX(cursor.getString(cursor.getColumnIndex("StAccX")));
                    allSenseDataObj.setStartAccY(cursor.getString(cursor.getColumnIndex("StAccY")));
                    allSenseDataObj.setStartAccZ(cursor.getString(cursor.getColumnIndex("StAccZ")));
                    allSenseDataObj.setEndAccX(cursor.getString(cursor.getColumnIndex("EnAccX")));
                    allSenseDataObj.setEndAccY(cursor.getString(cursor.getColumnIndex("EnAccY")));
                    allSenseDataObj.setEndAccZ(cursor.getString(cursor.getColumnIndex("EnAccZ")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMXShockData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the mxexception database entries
     *
     * Fetch the database entries
     * return exception data
     */
    public List<MXException> getAllMXException() {
        Cursor cursor = null;
        List<MXException> allSenseData = new ArrayList<MXException>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MXEXCEPTION;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MXException allSenseDataObj = new MXException();
                    allSenseDataObj.setTagAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    // Exception is an INTEGER column, read here as a long.
                    allSenseDataObj.setExceptionValue(cursor.getLong(cursor.getColumnIndex("Exception")));
                    allSenseDataObj.setDate_time(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMXExceptionData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the mxhop database entries
     *
     * Fetch the database entries
     * return hop data
     */
    public List<HopData> getAllMXHop() {
        Cursor cursor = null;
        List<HopData> allSenseData = new ArrayList<HopData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MXHOP;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HopData allSenseDataObj = new HopData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setScanMacId(cursor.getString(cursor.getColumnIndex("ScanId")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("effRssi")));
                    allSenseDataObj.setMin_rssi(cursor.getString(cursor.getColumnIndex("minRssi")));
                    allSenseDataObj.setMax_rssi(cursor.getString(cursor.getColumnIndex("maxRssi")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.set_startTime(cursor.getString(cursor.getColumnIndex("StTs")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMXHopData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the mxzone database entries
     *
     * Fetch the database entries
     * return zone data
     */
    public List<ZoneData> getAllMXZone() {
        Cursor cursor = null;
        List<ZoneData> allSenseData = new ArrayList<ZoneData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MXZONE;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ZoneData allSenseDataObj = new ZoneData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setScanMacId(cursor.getString(cursor.getColumnIndex("ScanId")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("effRssi")));
                    allSenseDataObj.setMin_rssi(cursor.getString(cursor.getColumnIndex("minRssi")));
                    allSenseDataObj.setMax_rssi(cursor.getString(cursor.getColumnIndex("maxRssi")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.set_startTime(cursor.getString(cursor.getColumnIndex("StTs")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMXZoneData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the mxhoppower database entries
     *
     * Fetch the database entries
     * return hop power data
     */
    public List<HopPowerData> getAllMXHopPower() {
        Cursor cursor = null;
        List<HopPowerData> allSenseData = new ArrayList<HopPowerData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MXHOP_POWER;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HopPowerData allSenseDataObj = new HopPowerData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setScanMacId(cursor.getString(cursor.getColumnIndex("ScanId")));
                    allSenseDataObj.setExcCount(cursor.getLong(cursor.getColumnIndex("ExcCount")));
                    allSenseDataObj.setRssi(cursor.getString(cursor.getColumnIndex("effRssi")));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));

                    if(!cursor.isNull(cursor.getColumnIndex(Constants.KEY_MOTION)))
                        allSenseDataObj.setMotion(cursor.getLong(cursor.getColumnIndex(Constants.KEY_MOTION)));

                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMXHopPowerData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the motion database entries
     *
     * Fetch the database entries
     * return motion data
     */
    public List<MotionData> getAllMotionData() {
        Cursor cursor = null;
        List<MotionData> allSenseData = new ArrayList<MotionData>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_MOTION_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MotionData allSenseDataObj = new MotionData();
                    allSenseDataObj.setDeviceAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.set_dateTime(cursor.getString(cursor.getColumnIndex("NdTs")));

                    if(!cursor.isNull(cursor.getColumnIndex(Constants.KEY_MOTION)))
                        allSenseDataObj.setMotion(cursor.getLong(cursor.getColumnIndex(Constants.KEY_MOTION)));

                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllMotionData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // rows read so far are still returned
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the raw shock database entries
     *
     * Fetch the database entries
     * return raw shock data
     */
    public List<RawShock> getAllRawShock() {
        Cursor cursor = null;
        List<RawShock> allSenseData = new ArrayList<RawShock>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_RAW_SHOCK;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    RawShock allSenseDataObj = new RawShock();
                    allSenseDataObj.setTagAddress(cursor.getString(cursor.getColumnIndex(KEY_NODE_ID)));
                    allSenseDataObj.setAccelEncodedData(cursor.getString(cursor.getColumnIndex("AccEnc")));
                    allSenseDataObj.setDate_time(cursor.getString(cursor.getColumnIndex("NdTs")));
                    allSenseDataObj.setRecordKey(cursor.getLong(cursor.getColumnIndex("recKey")));

                    allSenseDataObj.setSamples(cursor.getString(cursor.getColumnIndex("Samples")));
                    allSenseDataObj.setIsEvent(cursor.getString(cursor.getColumnIndex("isEvt")));
                    allSenseDataObj.setStdDevAccel(cursor.getString(cursor.getColumnIndex("StdDevAccel")));
                    allSenseDataObj.setAmpAccelX(cursor.getString(cursor.getColumnIndex("AmpAccelX")));
                    allSenseDataObj.setAmpAccelY(cursor.getString(cursor.getColumnIndex("AmpAccelY")));
                    allSenseDataObj.setAmpAccelZ(cursor.getString(cursor.getColumnIndex("AmpAccelZ")));
                    allSenseDataObj.setStartAccX(cursor.getString(cursor.getColumnIndex("StAccX")));
                    allSenseDataObj.setStartAccY(cursor.getString(cursor.getColumnIndex("StAccY")));
                    allSenseDataObj.setStartAccZ(cursor.getString(cursor.getColumnIndex("StAccZ")));
                    allSenseDataObj.setEndAccX(cursor.getString(cursor.getColumnIndex("EnAccX")));
                    allSenseDataObj.setEndAccY(cursor.getString(cursor.getColumnIndex("EnAccY")));
                    allSenseDataObj.setEndAccZ(cursor.getString(cursor.getColumnIndex("EnAccZ")));
                    allSenseDataObj.setLnEncoded(cursor.getString(cursor.getColumnIndex("LnEnc")));

                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllRawShockData();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // Unlike most drains, this catch logs the failure. The rows read before it are still
            // returned, and the transaction rolls back, so the table is left as it was.
            Log.d("rawExc",ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Get all the charfeedback database entries
     *
     * Fetch the database entries
     * return charfeedback data
     */
    public List<CharFeedback> getAllCharFeedData() {
        Cursor cursor = null;
        List<CharFeedback> allSenseData = new ArrayList<CharFeedback>();
        try {

            String selectQuery = "SELECT  * FROM " + TABLE_CHAR_FEED_DATA;
            mDb.beginTransaction();
            cursor = mDb.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CharFeedback allSenseDataObj = new CharFeedback();
                    allSenseDataObj.actionName = (cursor.getString(cursor.getColumnIndex(KEY_ACTION_NAME)));
                    allSenseDataObj.actionType = (cursor.getString(cursor.getColumnIndex(KEY_ACTION_TYPE)));
                    allSenseDataObj.charUUID = (cursor.getString(cursor.getColumnIndex(KEY_CHAR_UUID)));
                    allSenseDataObj.charValue = (cursor.getString(cursor.getColumnIndex(KEY_CHAR_VALUE)));
                    allSenseDataObj.ndTimestamp = cursor.getString(cursor.getColumnIndex("NdTs"));
                    allSenseDataObj.deviceId = cursor.getString(cursor.getColumnIndex(KEY_NODE_ID));
                    allSenseDataObj.status = cursor.getString(cursor.getColumnIndex(KEY_STATUS));
                    // code is an INTEGER column, read with getInt into statusCode.
                    allSenseDataObj.statusCode = cursor.getInt(cursor.getColumnIndex(KEY_STATUS_CODE));


                    allSenseData.add(allSenseDataObj);
                } while (cursor.moveToNext());
            }

            deleteAllCharFeedback();
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // Logs only how many rows were read before the failure, not the exception itself.
            Log.d("charFeedEx",""+allSenseData.size());
        } finally {
            if (cursor != null)
                cursor.close();
            if (isOpen() && mDb.inTransaction())
                mDb.endTransaction();
        }
        return allSenseData;
    }

    /**
     * Delete all the shock database entries
     */
    public void deleteAllShockData() {
        // The deletes from here down have no try. A failure reaches the caller; the getAll
        // methods call them inside their own try, where the failure rolls the delete back.
        mDb.delete(TABLE_SHOCK_DATA, null, null);
    }

    public void deleteAllMXShockData() {
        mDb.delete(TABLE_MXSHOCK_DATA, null, null);
    }

    public void deleteAllMXExceptionData() {
        mDb.delete(TABLE_MXEXCEPTION, null, null);
    }

    public void deleteAllMXHopData() {
        mDb.delete(TABLE_MXHOP, null, null);
    }

    public void deleteAllMXZoneData() {
        mDb.delete(TABLE_MXZONE, null, null);
    }

    public void deleteAllMXHopPowerData() {
        mDb.delete(TABLE_MXHOP_POWER, null, null);
    }

    public void deleteAllMotionData() {
        mDb.delete(TABLE_MOTION_DATA, null, null);
    }

    public void deleteAllRawShockData() {
        mDb.delete(TABLE_RAW_SHOCK, null, null);
    }

    /**
     * Called by getAllCharFeedData inside its transaction, so a failure here rolls back the whole
     * drain.
     */
    public void deleteAllCharFeedback() {
        mDb.delete(TABLE_CHAR_FEED_DATA, null, null);
    }

    /**
     * Deletes post messages whose hash codes appear in ids, a comma-separated list without
     * parentheses; this method adds them, so 5,9 becomes IN (5,9). Errors are logged and dropped,
     * and those messages stay queued to be read again.
     */
    public void deletePostMessageData(String ids) {

        try {

            String query = "DELETE FROM " + TABLE_POST_MESSAGE_DATA + " WHERE " + KEY_HASH_CODE + " IN ("+ ids +")";

            mDb.execSQL(query);
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }

    /**
     * Empties the whole message queue, including messages that getAllPostMessageData has not yet
     * returned.
     */
    public void deleteAllPostMessageData() {
        try {
            mDb.delete(TABLE_POST_MESSAGE_DATA, null, null);
        } catch (Exception ex) {
            Log.d("Exception", ex.toString());
        }
    }



    /**
     * The per-process SQLiteOpenHelper behind every handler. Its constructor opens the file at
     * once and reruns every CREATE TABLE IF NOT EXISTS, so a table missing from an existing file
     * is added without a version change. onCreate builds the same tables for a new file, and
     * onUpgrade drops them all and rebuilds them. Any failure while opening sends the restart
     * broadcast with Type GwDbClear and leaves a helper whose tables may not exist.
     */
    public static class DatabaseManager extends SQLiteOpenHelper {

        /**
         * The fallback file name, used when the database name setting is null or empty.
         */
        private static final String DATABASE_NAME = "iotNetworkData";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file opens,
         * and that drops every table and all queued rows; a file at 68 opened with 69 is emptied
         * and rebuilt. CREATE TABLE IF NOT EXISTS leaves an existing table's columns alone, so a
         * new column needs this bump or an ALTER. Lowering the number makes the default
         * onDowngrade throw, which the constructor's catch turns into the restart broadcast.
         */
        private static final int DATABASE_VERSION = 69;
        /**
         * The cached helper. getInstance sets it once, and nothing in this class clears it.
         */
        private static DatabaseManager mInstance;

        public DatabaseManager(Context context , String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);

            try {
                // getWritableDatabase runs onCreate or onUpgrade first when needed, so the create
                // calls below only add tables that are still missing.
                SQLiteDatabase db = getWritableDatabase();

                // Create table available in the database
                createSensorDataTable(db);
                // Each create call uses IF NOT EXISTS, so rerunning all of them on every start
                // leaves existing tables and their rows untouched.
                createShockDataTable(db);
                createMXShockDataTable(db);
                createLocationTable(db);
                createSBMDataTable(db);
                createDoorStatusTable(db);
                createPostMessageTable(db);
                createTagLogTable(db);
                createAccelerometerDataTable(db);
                createInternalTempDataTable(db);

                createEMONDataTable(db);
                createMTagDataTable(db);
                createMTagRawDataTable(db);
                createTempDataTable(db);
                createProbeDataTable(db);
                createMXTempDataTable(db);
                createBMPDataTable(db);
                createLightDataTable(db);
                createMXExceptionTable(db);
                createRawShockTable(db);
                createGyroDataTable(db);
                createZModDataTable(db);
                createMXHopTable(db);
                createHopScanTable(db);
                createMXHopPowerTable(db);
                createMotionDataTable(db);

                createCharFeedbackTable(db);
                createMXZoneTable(db);

            }catch (SQLiteCantOpenDatabaseException ex) {
                // The catch order follows the class hierarchy: SQLiteCantOpenDatabaseException
                // extends SQLiteException, which is a RuntimeException, and Java rejects a
                // subclass catch placed after its superclass. Every branch sends the same
                // broadcast, so the order only changes the log text.
                Log.e("database exception",ex.toString());
                LOG.error("database exception1:" + ex.toString());
                Intent restartIntent = new Intent ("com.cyvitix.intent.gateway_restart");
                restartIntent.putExtra ("Type", "GwDbClear");
                context.sendBroadcast (restartIntent);
            }catch (SQLiteException ex) {
                Log.e("database exception",ex.toString());
                Intent restartIntent = new Intent ("com.cyvitix.intent.gateway_restart");
                restartIntent.putExtra ("Type", "GwDbClear");
                context.sendBroadcast (restartIntent);
                LOG.error("database exception1:" + ex.toString());
            }
            catch (RuntimeException ex) {
                // Catches runtime failures that are not SQLite exceptions, such as a
                // NullPointerException, and sends the same broadcast.
                Log.e("database exception12",ex.toString());
                Intent restartIntent = new Intent ("com.cyvitix.intent.gateway_restart");
                restartIntent.putExtra ("Type", "GwDbClear");
                context.sendBroadcast (restartIntent);
                LOG.error("database exception2:" + ex.toString());
                Log.e("database exception13",ex.toString());
            }
            catch (Exception ex) {
                Log.e("database exception2","2"+ex.toString());
                Intent restartIntent = new Intent ("com.cyvitix.intent.gateway_restart");
                restartIntent.putExtra ("Type", "GwDbClear");
                context.sendBroadcast (restartIntent);
                LOG.error("database exception4:" + ex.toString());
                Log.e("database exception3","2"+ex.toString());
            }
        }
        /**
         * There is one helper per process, and synchronized stops two threads from each building
         * one. The database name is read from settings only on the first call. mInstance is never
         * cleared in this class, so a later change to the setting has no effect in the same
         * process. DatabaseHandler.close() leaves this helper open and in mInstance.
         */
        public static synchronized DatabaseManager getInstance(Context context) {

            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            if (mInstance == null) {
                // Settings are consulted only while no helper exists. A null or empty name falls
                // back to DATABASE_NAME.
                ApplicationSettings appSettings = new ApplicationSettings(context);
                String database = appSettings.getAppSettingString(ApplicationSettings.STRING_DATABASE_NAME);
                if ( database != null && ! database.equals("") ) {
                    mInstance = new DatabaseManager(context.getApplicationContext(), database);
                } else {
                    mInstance = new DatabaseManager(context.getApplicationContext(), DATABASE_NAME);
                }
            }
            return mInstance;
        }
        /**
         * SQLiteOpenHelper calls this inside its own transaction when the file has no version yet,
         * and onUpgrade calls it after dropping the tables. It creates the same tables as the
         * constructor; the order does not matter, since no table refers to another.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // Create table available in the database
            createSensorDataTable(db);
            createShockDataTable(db);
            createBMPDataTable(db);
            createMXShockDataTable(db);
            createLocationTable(db);
            createSBMDataTable(db);
            createDoorStatusTable(db);
            createPostMessageTable(db);
            createTagLogTable(db);
            createMTagDataTable(db);
            createMTagRawDataTable(db);
            createAccelerometerDataTable(db);
            createInternalTempDataTable(db);
            createTempDataTable(db);
            createLightDataTable(db);
            createEMONDataTable(db);
            createProbeDataTable(db);
            createMXExceptionTable(db);
            createMXTempDataTable(db);
            createRawShockTable(db);
            createGyroDataTable(db);
            createZModDataTable(db);
            createMXHopTable(db);
            createMXHopPowerTable(db);
            createHopScanTable(db);
            createMotionDataTable(db);

            createCharFeedbackTable(db);
            createMXZoneTable(db);


        }

        /**
         * Discards all data instead of migrating it: every table this class creates is dropped,
         * and onCreate rebuilds them empty. If the integrity check fails, nothing is dropped, yet
         * the helper still records the new version, so later opens do not retry the upgrade.
         * Exceptions are caught, so the helper's transaction and version update go ahead with
         * whatever drops succeeded, and the constructor's IF NOT EXISTS calls then rebuild any
         * table left missing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {

            try {
                // isDatabaseIntegrityOk runs an integrity check over the whole file, so its time
                // grows with the number of queued rows.
                if (db != null && db.isDatabaseIntegrityOk()) {

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SENSOR_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOCK_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MXSHOCK_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SBM_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOOR_STATUS_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_MESSAGE_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCELEROMETER_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG_LOG_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIGHT_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERNAL_TEMP_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MTAG_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROBE_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MX_TEMP_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MXEXCEPTION);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MX_BMP_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MTAG_RAW_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMON_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_RAW_SHOCK);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_GYRO_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZMOD_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MXHOP);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MXHOP_POWER);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOTION_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOP_SCAN_DATA);

                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAR_FEED_DATA);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MXZONE);

                    onCreate(db);
                }
                else
                {
                    // The same log text is written whether db was null or the integrity check
                    // failed.
                    Log.d("dbUpgrade","null");
                }
            }catch (SQLiteCantOpenDatabaseException ex) {
                Log.e("database exception82",ex.toString());

                LOG.error("database exception1:" + ex.toString());
            }catch (SQLiteException ex) {
                Log.e("database exception82",ex.toString());
                LOG.error("database exception1:" + ex.toString());
            }
            catch (RuntimeException ex) {
                Log.e("database exception82",ex.toString());
                LOG.error("database exception2:" + ex.toString());
                Log.e("database exception13",ex.toString());
            }
            catch (Exception ex) {
                Log.e("database exception82","2"+ex.toString());

                LOG.error("database exception4:" + ex.toString());
                Log.e("database exception3","2"+ex.toString());
            }

        }

        /******** Creating Table ************/

        private void createSensorDataTable(SQLiteDatabase db) {
            // Every column except id and recKey is TEXT, so numeric readings are stored and
            // returned as text by SQLite's column affinity.
            String createSenseTable = "CREATE TABLE IF NOT EXISTS " + TABLE_SENSOR_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,recKey INTEGER,Temp TEXT,Hum TEXT,NdTs TEXT,NdBat TEXT,NdRssi TEXT)";

            db.execSQL(createSenseTable);
        }
        private void createLightDataTable(SQLiteDatabase db) {
            // Vth, range, trigger and isEvt match the keys used by addLightData and
            // getAllLightData.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_LIGHT_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,range TEXT,NdTs TEXT,recKey INTEGER,Vth TEXT,Intensity TEXT,isEvt TEXT,trigger TEXT,NdBat TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }
        private void createTempDataTable(SQLiteDatabase db) {
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_TEMP_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Hum TEXT,recKey INTEGER,Temp TEXT,NdTs TEXT,NdBat TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }

        private void createProbeDataTable(SQLiteDatabase db) {
            // There is no NdBat column, which matches addProbeData writing no battery value.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_PROBE_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Hum TEXT,recKey INTEGER,Temp TEXT,NdTs TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }

        private void createMXTempDataTable(SQLiteDatabase db) {
            // Same layout as probeData, column for column.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MX_TEMP_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Hum TEXT,recKey INTEGER,Temp TEXT,NdTs TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }
        private void createBMPDataTable(SQLiteDatabase db) {
            // The probe layout plus a Pressure column, which is also TEXT.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MX_BMP_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Hum TEXT,recKey INTEGER,Pressure TEXT,Temp TEXT,NdTs TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }

        private void createEMONDataTable(SQLiteDatabase db) {
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_EMON_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,recKey INTEGER,NdTs TEXT,ClAmp1 TEXT,ClAmp2 TEXT,ClAmp3 TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }
        private void createGyroDataTable(SQLiteDatabase db) {
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_GYRO_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,recKey INTEGER,NdTs TEXT,GyroX TEXT,GyroY TEXT,GyroZ TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }
        private void createZModDataTable(SQLiteDatabase db) {
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_ZMOD_TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,recKey INTEGER,NdTs TEXT,zMod TEXT,NdRssi TEXT)";

            db.execSQL(createTable);
        }
        private void createInternalTempDataTable(SQLiteDatabase db) {
            String createSenseTable = "CREATE TABLE IF NOT EXISTS " + TABLE_INTERNAL_TEMP_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Temp TEXT,NdTs TEXT,recKey INTEGER,NdBat TEXT,NdRssi TEXT)";

            db.execSQL(createSenseTable);
        }

        private void createMTagDataTable(SQLiteDatabase db) {
            // Long, Lat and Accu are REAL here, so coordinates keep their numeric form, unlike the
            // TEXT columns of locationData.
            String createSenseTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MTAG_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Temp TEXT,NdTs TEXT,Intensity TEXT,recKey INTEGER,"+ Constants.KEY_MOTION+" INTEGER,Long REAL,Lat REAL,Accu REAL,NdBat TEXT,NdRssi TEXT)";

            db.execSQL(createSenseTable);
        }
        private void createHopScanTable(SQLiteDatabase db) {
            // Same REAL location columns and motion column as mTagScanData, with an INTEGER
            // ExcCount in place of Temp and Intensity.
            String createSenseTable = "CREATE TABLE IF NOT EXISTS " + TABLE_HOP_SCAN_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,ExcCount INTEGER,NdTs TEXT,recKey INTEGER,"+ Constants.KEY_MOTION+" INTEGER,Long REAL,Lat REAL,Accu REAL,NdBat TEXT,NdRssi TEXT)";

            db.execSQL(createSenseTable);
        }

        private void createMTagRawDataTable(SQLiteDatabase db) {
            // NdTk, GwEp and Src are INTEGER columns, read back with getLong and getInt.
            String createSenseTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MTAG_RAW_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,NdTk INTEGER,GwEp INTEGER,TgTp TEXT,NdTs TEXT,Src INTEGER,Long REAL,Lat REAL,Accu REAL,NdRw TEXT)";

            db.execSQL(createSenseTable);
        }


        private void createAccelerometerDataTable(SQLiteDatabase db) {
            String createAccelerometerDataTable = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCELEROMETER_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,AccX TEXT,AccY TEXT,AccZ TEXT,NdTs TEXT,NdBat TEXT,NdRssi TEXT)";

            db.execSQL(createAccelerometerDataTable);
        }

        private void createTagLogTable(SQLiteDatabase db) {
            // lastCounter and uploadTimestamp are SQLite INTEGER columns, which hold up to 64
            // bits, so the long values from addTagLogData are stored whole.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_TAG_LOG_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,friendlyName TEXT,lastCounter INTEGER,uploadTimestamp INTEGER,tagUploadFlag INTEGER)";

            db.execSQL(createTable);
        }

        private void createLocationTable(SQLiteDatabase db) {
            // Lat, Long and Accu are TEXT here, while Spd is REAL and read back with getFloat.
            String createLocationTable = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,Lat TEXT,Accu TEXT,Prov TEXT,Spd REAL,Long TEXT,NdTs TEXT)";
            db.execSQL(createLocationTable);
        }
        private void createSBMDataTable(SQLiteDatabase db) {
            String createSBMDataTable = "CREATE TABLE IF NOT EXISTS " + TABLE_SBM_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,SBMPrevState TEXT,SBMState TEXT,LastParkLoc TEXT,LocData TEXT,NdTs TEXT,NdRssi TEXT)";
            db.execSQL(createSBMDataTable);
        }
        private void createDoorStatusTable(SQLiteDatabase db) {
            String createDoorStatusTable = "CREATE TABLE IF NOT EXISTS " + TABLE_DOOR_STATUS_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,DoorSts TEXT,NdTs TEXT)";

            db.execSQL(createDoorStatusTable);
        }
        private void createPostMessageTable(SQLiteDatabase db) {
            // hashCode INTEGER PRIMARY KEY makes the hash the rowid, so each code appears at most
            // once, and addPostMessage's CONFLICT_IGNORE keeps the first message stored under it.
            String createPostMessageTable = "CREATE TABLE IF NOT EXISTS " + TABLE_POST_MESSAGE_DATA + "(hashCode INTEGER PRIMARY KEY,postMessage TEXT)";
            db.execSQL(createPostMessageTable);
        }
        private void createShockDataTable(SQLiteDatabase db) {
            // Shares its layout with MXShockData; every statistic is TEXT and only id and recKey
            // are INTEGER.
            String createShockTable = "CREATE TABLE IF NOT EXISTS " + TABLE_SHOCK_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Samples TEXT,isEvt TEXT,StdDev TEXT,StdDevX TEXT,StdDevY TEXT,StdDevZ TEXT,AmpJerkX TEXT,AmpJerkY TEXT,AmpJerkZ TEXT,NdTs TEXT,recKey INTEGER,NdBat TEXT,NdRssi TEXT,StAccX TEXT,StAccY TEXT,StAccZ TEXT,EnAccX TEXT,EnAccY TEXT,EnAccZ TEXT)";
            db.execSQL(createShockTable);
        }
        private void createMXShockDataTable(SQLiteDatabase db) {
            String createShockTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MXSHOCK_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,Samples TEXT,isEvt TEXT,StdDev TEXT,StdDevX TEXT,StdDevY TEXT,StdDevZ TEXT,AmpJerkX TEXT,AmpJerkY TEXT,AmpJerkZ TEXT,NdTs TEXT,recKey INTEGER,NdBat TEXT,NdRssi TEXT,StAccX TEXT,StAccY TEXT,StAccZ TEXT,EnAccX TEXT,EnAccY TEXT,EnAccZ TEXT)";
            db.execSQL(createShockTable);
        }
        private void createMXExceptionTable(SQLiteDatabase db) {
            // Exception is INTEGER, matching the long that getAllMXException reads.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MXEXCEPTION + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,NdTs TEXT,recKey INTEGER,Exception INTEGER)";
            db.execSQL(createTable);
        }

        private void createMXZoneTable(SQLiteDatabase db) {
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MXZONE + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,NdTs TEXT,StTs TEXT,recKey INTEGER,ScanId TEXT,minRssi INTEGER,maxRssi INTEGER,effRssi INTEGER)";
            db.execSQL(createTable);
        }

        private void createMXHopTable(SQLiteDatabase db) {
            // Same columns as MXZone; minRssi, maxRssi and effRssi are INTEGER.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MXHOP + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,NdTs TEXT,StTs TEXT,recKey INTEGER,ScanId TEXT,minRssi INTEGER,maxRssi INTEGER,effRssi INTEGER)";
            db.execSQL(createTable);
        }
        private void createMXHopPowerTable(SQLiteDatabase db) {
            // Constants.KEY_MOTION is joined into the statement, so this column's name follows
            // that constant.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MXHOP_POWER + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,NdTs TEXT,recKey INTEGER,ExcCount INTEGER,"+ Constants.KEY_MOTION+" INTEGER,ScanId TEXT,effRssi INTEGER)";
            db.execSQL(createTable);
        }
        private void createMotionDataTable(SQLiteDatabase db) {
            String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_MOTION_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,NdTs TEXT,recKey INTEGER,"+ Constants.KEY_MOTION+" INTEGER)";
            db.execSQL(createTable);
        }
        private void createRawShockTable(SQLiteDatabase db) {
            // The statement is split over three literals joined with +. Each split falls inside
            // the column list, so the comma after the last column of one literal must stay when
            // columns are edited there.
            String createSenseTable = "CREATE TABLE IF NOT EXISTS " + TABLE_RAW_SHOCK + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,NdTs TEXT,Samples TEXT,isEvt TEXT,StdDevAccel TEXT," +
                    "AmpAccelX TEXT,AmpAccelY TEXT,AmpAccelZ TEXT,recKey INTEGER,StAccX TEXT,StAccY TEXT,StAccZ TEXT,EnAccX TEXT,EnAccY TEXT," +
                    "EnAccZ TEXT,LnEnc TEXT,AccEnc TEXT)";
            db.execSQL(createSenseTable);
        }

        private void createCharFeedbackTable(SQLiteDatabase db) {
            // The code column holds the integer status code, and status the text status written by
            // addCharFeedData.
            String createSenseTable = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAR_FEED_DATA + "(id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId TEXT,actionName TEXT,actionType TEXT,char_uuid TEXT,char_value TEXT,status TEXT,code INTEGER,NdTs TEXT)";
            db.execSQL(createSenseTable);
        }


    }
}
