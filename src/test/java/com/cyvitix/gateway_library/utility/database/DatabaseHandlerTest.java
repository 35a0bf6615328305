/*
 * Drives DatabaseHandler against a real SQLite database under Robolectric. Each test adds rows to
 * one table, reads them back and checks either that the read emptied the table or that deletes
 * left the right rows. setUp builds a new handler, and tearDown closes it and clears the shared
 * DatabaseManager helper, so every test starts on an empty store. The last two tests also use
 * SmartBikeDatabaseHandler and MdbtScanHandler. They check that closing one handler leaves other
 * handlers working, and that hop scan rows the handler cannot read stay in their file.
 */
package com.cyvitix.gateway_library.utility.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cyvitix.gateway_library.models.MTagData;
import com.cyvitix.gateway_library.models.PostMessageData;
import com.cyvitix.gateway_library.models.SBMData;
import com.cyvitix.gateway_library.models.SmartBikeModel;
import com.cyvitix.gateway_library.models.SensorData;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gateway telemetry store: what the app adds through DatabaseHandler is read back and
 * deleted — post messages kept for re-sending, bike state records and a sensor table.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * The Robolectric application; it is passed to the constructor and again to the add methods
     * that take a context.
     */
    private Context context;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHandler(context);
    }

    /**
     * DatabaseManager keeps its helper in a static field for the whole process; each test has a
     * fresh application, so the helper is dropped to give every test its own empty database.
     */
    @After
    public void tearDown() throws Exception {
        db.close();
        // getDeclaredField reaches the private static field, and get(null) and set(null, null)
        // pass null as the target because the field belongs to the class, not to an instance.
        Field instance = DatabaseHandler.DatabaseManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        ((DatabaseHandler.DatabaseManager) instance.get(null)).close();
        // Closing the helper is not enough on its own: the field must be cleared so the next
        // test's constructor builds a new helper for its new application.
        instance.set(null, null);
    }

    /**
     * The hash code is the key the tests use for duplicate checks and for deletePostMessageData;
     * the text is stored as given, whether it is JSON or not.
     */
    private static PostMessageData message(int hashCode, String text) {
        PostMessageData data = new PostMessageData();
        data.setHashCode(hashCode);
        data.setPostMessage(text);
        return data;
    }

    @Test
    public void postMessagesAreKeptUntilReadThenDeleted() {
        // Two different hash codes go in; the third add below reuses 11 with other text.
        db.addPostMessage(message(11, "{\"GwId\":\"gw\",\"seq\":1}"), context);
        db.addPostMessage(message(12, "{\"GwId\":\"gw\",\"seq\":2}"), context);
        // the same hash code again is ignored and the first message stays
        db.addPostMessage(message(11, "{\"GwId\":\"gw\",\"seq\":99}"), context);

        // reading on stop leaves the queue as it is
        assertEquals(2, db.getAllPostMessagesOnStop().size());

        // getAllPostMessageData returns rows in insertion order and removes what it returns,
        // unlike getAllPostMessagesOnStop, as the empty reads that follow show.
        List<PostMessageData> read = db.getAllPostMessageData();
        assertEquals(2, read.size());
        assertEquals(11, read.get(0).getHashCode());
        // The text for 11 is still seq 1, not 99, so the duplicate was dropped rather than written
        // over the first row.
        assertEquals("{\"GwId\":\"gw\",\"seq\":1}", read.get(0).getPostMessage());
        assertEquals(12, read.get(1).getHashCode());

        // Both readers now see nothing, so a batch read hands each message out only once.
        assertTrue(db.getAllPostMessageData().isEmpty());
        assertTrue(db.getAllPostMessagesOnStop().isEmpty());
    }

    @Test
    public void postMessagesAreHandedOutInBatchesOfAHundred() {
        // Adds 105 messages with hash codes 1 to 105.
        for (int i = 1; i <= 105; i++) {
            db.addPostMessage(message(i, "{\"seq\":" + i + "}"), context);
        }

        // Each read hands out at most 100 rows: of 105 rows, 100 are handed out and 5 remain for
        // the next read.
        assertEquals(100, db.getAllPostMessageData().size());
        List<PostMessageData> rest = db.getAllPostMessageData();
        assertEquals(5, rest.size());
        // The second batch starts at hash code 101, so batches follow insertion order.
        assertEquals(101, rest.get(0).getHashCode());
        assertTrue(db.getAllPostMessageData().isEmpty());
    }

    @Test
    public void postMessageThatIsNotJsonIsHandedOutOnceWithTheOthers() {
        db.addPostMessage(message(1, "{\"seq\":1}"), context);
        // A non-JSON message sits between two JSON ones and must neither be skipped nor end the
        // read early.
        db.addPostMessage(message(2, "not json"), context);
        db.addPostMessage(message(3, "{\"seq\":3}"), context);

        assertEquals(3, db.getAllPostMessagesOnStop().size());
        List<PostMessageData> read = db.getAllPostMessageData();
        assertEquals(3, read.size());
        // It comes back at index 1, in insertion order, with its text unchanged.
        assertEquals("not json", read.get(1).getPostMessage());
        assertEquals("{\"seq\":3}", read.get(2).getPostMessage());
        assertTrue(db.getAllPostMessageData().isEmpty());
    }

    @Test
    public void deletingPostMessagesThatAreNotThereChangesNothing() {
        // Deleting from an empty table, or with an empty id list, must not throw.
        db.deleteAllPostMessageData();
        db.deletePostMessageData("");

        db.addPostMessage(message(5, "{\"seq\":5}"), context);
        // The id list is comma-separated hash codes; 6 and 7 do not exist, so the row with 5
        // stays.
        db.deletePostMessageData("6,7");
        assertEquals(1, db.getAllPostMessagesOnStop().size());

        db.deletePostMessageData("5");
        assertTrue(db.getAllPostMessagesOnStop().isEmpty());

        // what MainActivity does after a successful re-send
        db.addPostMessage(message(8, "{\"seq\":8}"), context);
        db.addPostMessage(message(9, "{\"seq\":9}"), context);
        db.deleteAllPostMessageData();
        assertTrue(db.getAllPostMessagesOnStop().isEmpty());
    }

    @Test
    public void bikeStateRecordsAreReadBackOnceAndCanBeCleared() {
        // The first record fills every field; the second sets only the address and the two states.
        SBMData started = new SBMData();
        started.set_devAddress("AA:BB:CC:DD:EE:FF");
        started.set_previousState("0");
        started.set_currentState("2");
        started.set_timeStamp("1700000000");
        started.set_rssi("-61");
        started.set_lastParkedLocation("12.97,77.59");
        started.set_locData("{\"acc\":\"5.0\"}");
        db.addSBMData(started);
        SBMData stopped = new SBMData();
        stopped.set_devAddress("AA:BB:CC:DD:EE:FF");
        stopped.set_previousState("2");
        stopped.set_currentState("3");
        db.addSBMData(stopped);

        // Both records come back in insertion order, and the read empties the table.
        List<SBMData> read = db.getAllSBMData();
        assertEquals(2, read.size());
        SBMData first = read.get(0);
        assertEquals("AA:BB:CC:DD:EE:FF", first.get_devAddress());
        assertEquals("0", first.get_previousState());
        assertEquals("2", first.get_currentState());
        assertEquals("1700000000", first.get_timeStamp());
        assertEquals("-61", first.get_rssi());
        assertEquals("12.97,77.59", first.get_lastParkedLocation());
        assertEquals("{\"acc\":\"5.0\"}", first.get_locData());
        assertEquals("3", read.get(1).get_currentState());
        // rssi was never set on the second record, so it reads back as null rather than as an
        // empty string.
        assertNull(read.get(1).get_rssi());
        assertTrue(db.getAllSBMData().isEmpty());

        // The same record is added again and then cleared without being read first.
        db.addSBMData(stopped);
        db.deleteAllSBMData();
        assertTrue(db.getAllSBMData().isEmpty());
    }

    @Test
    public void sensorReadingsAreCountedReadBackAndDrained() {
        // An empty sensor table gives a count of 0 and an empty list.
        assertEquals(0, db.getSenseDataCount());
        assertTrue(db.getAllSenseData().isEmpty());

        SensorData reading = new SensorData();
        reading.setDeviceAddress("C1:00:00:00:00:01");
        reading.setTempData("24.5");
        reading.setHumidityData("61");
        reading.setTimestamp("1700000100");
        reading.setBatteryLevel("87");
        reading.setRssi("-70");
        reading.setRecordKey(42L);
        db.addSenseData(reading, context);
        // Adding the same object twice gives two rows: sensor rows have no duplicate check, unlike
        // post messages.
        db.addSenseData(reading, context);
        assertEquals(2, db.getSenseDataCount());

        List<SensorData> read = db.getAllSenseData();
        assertEquals(2, read.size());
        SensorData first = read.get(0);
        assertEquals("C1:00:00:00:00:01", first.getDeviceAddress());
        assertEquals("24.5", first.getTempData());
        assertEquals("61", first.getHumidityData());
        assertEquals("1700000100", first.getTimestamp());
        assertEquals("87", first.getBatteryLevel());
        assertEquals("-70", first.getRssi());
        // recordKey comes back as the long 42.
        assertEquals(42L, first.getRecordKey());
        // The count falls to 0 after getAllSenseData, so reading drains the sensor table too.
        assertEquals(0, db.getSenseDataCount());
    }

    @Test
    public void tagScanWithoutMotionOrLocationReadsBackWithoutThem() {
        // The first tag has a location fix and a motion value; the second has only an address.
        MTagData withFix = new MTagData();
        withFix.set_devAddress("C2:00:00:00:00:02");
        withFix.setLatitude(12.5);
        withFix.setLongitude(77.25);
        withFix.setAccuracy(4.0);
        withFix.setMotion(3L);
        db.addMTagData(withFix, context);
        MTagData withoutFix = new MTagData();
        withoutFix.set_devAddress("C2:00:00:00:00:03");
        db.addMTagData(withoutFix, context);

        List<MTagData> read = db.getAllMTagData();
        assertEquals(2, read.size());
        assertEquals(Double.valueOf(12.5), read.get(0).getLatitude());
        assertEquals(Double.valueOf(77.25), read.get(0).getLongitude());
        assertEquals(Long.valueOf(3L), read.get(0).getMotion());
        // Latitude and motion that were never set read back as null, not as 0.
        assertNull(read.get(1).getLatitude());
        assertNull(read.get(1).getMotion());
        assertTrue(db.getAllMTagData().isEmpty());
    }

    @Test
    public void tagLogIsUpdatedPerNodeAndAnUnknownNodeHasNone() {
        // An unknown node has no tag log entry, even before any entry exists.
        assertNull(db.getTagLogData("C3:00:00:00:00:04"));

        db.addTagLogData("C3:00:00:00:00:04", "tag", 5, 1700000000L, 1);
        // A second call for the same node updates its entry: there is still one row, with counter
        // 6 and the second timestamp.
        db.addTagLogData("C3:00:00:00:00:04", "renamed", 6, 1700000060L, 0);

        assertEquals(1, db.getAllTagLogData().size());
        assertEquals(6, db.getTagLogData("C3:00:00:00:00:04").lastCounter);
        assertEquals(1700000060L, db.getTagLogData("C3:00:00:00:00:04").uploadTimestamp);
        assertNull(db.getTagLogData("C3:00:00:00:00:05"));
    }

    @Test
    public void addingAfterCloseReopensTheDatabase() {
        // After close, isOpen reports false.
        db.close();
        assertFalse(db.isOpen());

        // An add on the closed handler reopens it: isOpen is true again and the message can be
        // read.
        db.addPostMessage(message(21, "{\"seq\":21}"), context);

        assertTrue(db.isOpen());
        assertEquals(21, db.getAllPostMessageData().get(0).getHashCode());
    }

    @Test
    public void closingOneHandlerLeavesTheOthersWorkingAndTheClosedOneReopens() {
        // Both handlers use the same database, so closing db must not break other.
        DatabaseHandler other = new DatabaseHandler(context);
        db.close();
        other.addPostMessage(message(31, "{\"seq\":31}"), context);
        assertEquals(1, other.getAllPostMessagesOnStop().size());

        SmartBikeModel bike = new SmartBikeModel();
        bike.setName("SBM-1");
        bike.setMacId("AA:BB:CC:DD:EE:01");
        SmartBikeDatabaseHandler bikes = new SmartBikeDatabaseHandler(context);
        SmartBikeDatabaseHandler otherBikes = new SmartBikeDatabaseHandler(context);
        bikes.close();
        otherBikes.addSmartBikeData(bike);
        assertEquals(1, otherBikes.getAllSmartBikeData().size());
        // bikes was closed, yet checkTagExists returns 1 for the row added through otherBikes, so
        // the closed handler reopens when it is used.
        assertEquals(1, bikes.checkTagExists("AA:BB:CC:DD:EE:01"));

        MdbtScanHandler firstScan = new MdbtScanHandler(context, new File(context.getFilesDir(), "scan1.db").getPath());
        // The two scan handlers use separate files; closing the first must leave the second open
        // and readable.
        MdbtScanHandler secondScan = new MdbtScanHandler(context, new File(context.getFilesDir(), "scan2.db").getPath());
        firstScan.close();
        assertTrue(secondScan.isOpen());
        assertTrue(secondScan.getAllMTagData().isEmpty());
        secondScan.close();
    }

    @Test
    public void hopScanRowsThatCannotBeReadStayInTheTable() {
        // a scan file from a gateway whose hopScanData table has no ExcCount column
        File file = new File(context.getFilesDir(), "oldscan.db");
        // Builds the scan file by hand with plain SQLite, so the table has only id, nodeId and
        // NdTs.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE hopScanData(id INTEGER PRIMARY KEY AUTOINCREMENT, nodeId TEXT, NdTs TEXT)");
        old.execSQL("INSERT INTO hopScanData(nodeId, NdTs) VALUES ('C4:00:00:00:00:06', '1700000200')");
        // setVersion writes 4 into the file's user_version header.
        old.setVersion(4);
        old.close();

        MdbtScanHandler scan = new MdbtScanHandler(context, file.getPath());
        // The row cannot be read, so getAllHopScanData returns an empty list instead of throwing.
        assertTrue(scan.getAllHopScanData().isEmpty());
        scan.close();

        // Opens the file read-only and counts rows without the handler: the unread row is still
        // there, so the failed read did not delete it.
        SQLiteDatabase reopened = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(reopened, "hopScanData"));
        reopened.close();
    }
}
