/*
 * Robolectric tests that drive the app's bike screen against stubs for the backend, the bike
 * module and Play services, and then check both sides of each action. Each test gets a new
 * AppDriver and a bike registered to the logged-in user. connect() logs in, picks the bike and
 * waits until it shows IN RANGE and a state before any button is tapped. Assertions read screen
 * texts and toasts, then the stubs' view of the result: the bike's state, database rows keyed by
 * MAC, settings and hub messages. driver.waitFor polls a condition for up to WAIT_MS, and idleFor
 * lets a set span of time pass for timed app work.
 */
package com.cyvitix.smartBike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import stubs.app.AppDriver;
import stubs.backend.BackendStub;
import stubs.bike.BikeModuleStub;
import stubs.play.PlayServicesStub;

/**
 * On a connected bike: start and stop, learn mode, locking range, geofence, parked location, and
 * the bike-state records they leave.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeControlsTest {
    private static final String BARCODE = "BIKE-0042";
    private static final String MAC = "C4:7F:51:00:12:34";
    private static final String FIRMWARE = "1.2.7";
    /**
     * Upper bound for every driver.waitFor below; a condition still false after this long fails
     * the surrounding assertTrue.
     */
    private static final long WAIT_MS = 10_000;
    /** Where the phone is: near the bike, and about 1.1 km from there. */
    private static final double HOME_LAT = 12.9716, HOME_LONG = 77.5946;
    /**
     * Only the latitude differs, by 0.01 degrees, which at about 111 km per degree of latitude
     * gives the 1.1 km; that is outside both the 250.5 m and 500 m radii the geofence tests use.
     */
    private static final double AWAY_LAT = 12.9816, AWAY_LONG = 77.5946;

    /**
     * All three are rebuilt in setUp, so no state carries from one test to the next.
     */
    private AppDriver driver;
    private BikeModuleStub bike;
    private PlayServicesStub playServices;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The id addBike returns is what links the bike to the driver's user with the "primary"
        // role; the MAC given here is the key later database lookups use.
        int sbmId = driver.backend.addBike(AppDriver.COMPANY, BARCODE, MAC);
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        // The stub is bound to the same MAC, and to the user id as a string, so the app finds it
        // as the assigned bike when it scans.
        bike = new BikeModuleStub(driver.app, MAC, FIRMWARE, String.valueOf(driver.userId));
        playServices = new PlayServicesStub(driver.app);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, so the driver is closed even when an
        // assertion throws.
        driver.close();
    }

    // ---- controls ----

    @Test
    public void startAndStopTheBike() throws JSONException {
        // Ignition is on before connecting, so the first tap moves the bike to STARTED ("Bike
        // Started") rather than to the UNLOCKED state the ignition-off tests reach.
        bike.ignition(true);
        MainActivity main = connect();
        assertEquals("Bike Stopped", text(main, R.id.geofenceValidityTextView));

        main.findViewById(R.id.bikeStartStopButton).performClick();
        // The screen updates only after the bike answers, so the text is polled rather than read
        // at once.
        assertTrue(driver.waitFor(() -> "Bike Started".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));
        assertEquals(BikeModuleStub.STARTED, bike.state());

        main.findViewById(R.id.bikeStartStopButton).performClick();
        assertTrue(driver.waitFor(() -> "Bike will lock at Ignition Off".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));
        assertEquals(BikeModuleStub.LOCKS_AT_IGNITION_OFF, bike.state());

        // Turning the ignition off from LOCKS_AT_IGNITION_OFF is what moves the bike on to
        // STOPPED_AT_IGNITION_OFF, without a tap.
        bike.ignition(false);
        assertTrue(driver.waitFor(() -> "Bike Stopped".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));
        assertEquals(BikeModuleStub.STOPPED_AT_IGNITION_OFF, bike.state());

        // Every state the bike reported went to the IoT hub as an SBMData record: previous > current.
        Set<String> expected = new HashSet<>();
        // A set, so the order in which records arrive and any repeated record do not matter; -1
        // stands as the previous state of the first record.
        expected.add("-1>0");
        expected.add("0>2");
        expected.add("2>5");
        expected.add("5>3");
        // The boolean result is dropped on purpose; the assertEquals after it reports the sets
        // themselves when they differ.
        driver.waitFor(() -> stateRecords().equals(expected), WAIT_MS);
        assertEquals(expected, stateRecords());
    }

    @Test
    public void sendLearnMode() {
        bike.ignition(true);
        MainActivity main = connect();

        main.findViewById(R.id.send_learn_mode).performClick();
        // The toast appears only after the bike confirms, so it is polled like the screen texts.
        assertTrue(driver.waitFor(() -> "Learn Mode Sent".equals(ShadowToast.getTextOfLatestToast()), WAIT_MS));
        assertTrue(bike.learnModeWritten());
        // The progress dialog opened for the command must be closed once it succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setTheLockingRange() {
        // Set before connecting: -75 still counts as IN RANGE under the default range, so
        // connect()'s range check passes.
        bike.rssi(-75);
        MainActivity main = connect();
        SmartDatabaseHandler db = new SmartDatabaseHandler(driver.app);
        assertEquals("DEFAULT", text(main, R.id.rssi_user_set_value));

        main.findViewById(R.id.set_rssi_range).performClick();
        // The positive button picks TIGHT, which the database stores as the threshold "-70".
        rangeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work, so the label and the database row are written before
        // the asserts read them.
        driver.idle();
        assertEquals("TIGHT", text(main, R.id.rssi_user_set_value));
        assertEquals("-70", db.getBikeRssiParameters(MAC));
        // Worked case: -75 dBm is weaker than the tight -70 threshold, so the next signal reading
        // flips the label to OUT OF RANGE.
        assertTrue("-75 dBm is out of the tight range", awaitRange(main, "OUT OF RANGE"));

        main.findViewById(R.id.set_rssi_range).performClick();
        // The negative button goes back to DEFAULT, stored as "-80"; -75 is stronger than -80, so
        // the range returns to IN RANGE.
        rangeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.idle();
        assertEquals("DEFAULT", text(main, R.id.rssi_user_set_value));
        assertEquals("-80", db.getBikeRssiParameters(MAC));
        assertTrue(awaitRange(main, "IN RANGE"));
    }

    @Test
    public void setAGeofenceAndBeToldInside() throws JSONException {
        // Set before connecting so the geofence dialog can prefill the phone's position.
        phoneAt(HOME_LAT, HOME_LONG);
        MainActivity main = connect();

        main.findViewById(R.id.bikeGeofence).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The geofence dialog reuses the ids customer_edit, user_edit and staff_id_edit for
        // latitude, longitude and radius.
        assertEquals(String.valueOf(HOME_LAT), field(dialog, R.id.customer_edit).getText().toString());
        assertEquals(String.valueOf(HOME_LONG), field(dialog, R.id.user_edit).getText().toString());
        // The prefilled radius is 1000, the largest value geofenceRadiusIsChecked lets through.
        assertEquals("1000", field(dialog, R.id.staff_id_edit).getText().toString());
        // A decimal radius is accepted and kept as the same string in both stores checked below.
        field(dialog, R.id.staff_id_edit).setText("250.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle();

        assertFalse(dialog.isShowing());
        ApplicationSettings settings = new ApplicationSettings(driver.app);
        assertEquals(String.valueOf(HOME_LAT), settings.getAppSettingString(ApplicationSettings.STRING_GEOFENCE_LATITUDE));
        assertEquals("250.5", settings.getAppSettingString(ApplicationSettings.STRING_GEOFENCE_RADIUS));
        // The geofence is also saved as JSON in the database under the bike's MAC, with "long" and
        // "radius" keys.
        JSONObject stored = new JSONObject(new SmartDatabaseHandler(driver.app).getGeofenceParameters(MAC));
        assertEquals(String.valueOf(HOME_LONG), stored.getString("long"));
        assertEquals("250.5", stored.getString("radius"));

        // Play services reports to the PendingIntent the app registered with it.
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, playServices.phoneAt(MAC, HOME_LAT, HOME_LONG, 250.5f, location(HOME_LAT, HOME_LONG)));
        assertTrue(driver.waitFor(() -> "Inside geofence".equals(text(main, R.id.geofenceBreachTextView)), WAIT_MS));

        main.findViewById(R.id.bikeStartStopButton).performClick();
        // With the ignition off, a start allowed inside the fence ends in "Bike Unlocked", not
        // "Bike Started".
        assertTrue("start allowed inside", driver.waitFor(() -> "Bike Unlocked".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));
    }

    @Test
    public void parkedLocationIsStoredAndOpensMaps() throws JSONException {
        // The phone starts at home and is moved before the stop, so the parked location must be
        // taken at stop time.
        phoneAt(HOME_LAT, HOME_LONG);
        bike.ignition(true);
        MainActivity main = connect();
        main.findViewById(R.id.bikeStartStopButton).performClick();
        assertTrue(driver.waitFor(() -> "Bike Started".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));

        // Moving before the second tap is what puts AWAY_LAT and AWAY_LONG into the stored parked
        // location.
        phoneAt(AWAY_LAT, AWAY_LONG);
        main.findViewById(R.id.bikeStartStopButton).performClick();
        assertTrue(driver.waitFor(() -> "Bike will lock at Ignition Off".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));

        JSONObject parked = new JSONObject(new SmartDatabaseHandler(driver.app).getBikeLocation(MAC));
        assertEquals(String.valueOf(AWAY_LAT), parked.getString("lat"));
        assertEquals(String.valueOf(AWAY_LONG), parked.getString("long"));
        // The stored timestamp is epoch milliseconds as a string; it is formatted with the
        // screen's pattern in the default locale and time zone, so the test matches the shown text
        // exactly.
        String shownTime = new SimpleDateFormat("MMM dd,yyyy hh:mm a").format(new Date(Long.parseLong(parked.getString("timestamp"))));
        assertTrue(driver.waitFor(() -> shownTime.equals(text(main, R.id.last_known_parked_location_value)), WAIT_MS));

        main.findViewById(R.id.bikeLocation).performClick();
        // follow() handles the intent the tap started; one aimed outside the app is appended to
        // driver.outside, so the last entry is the maps request.
        driver.follow(main);
        Intent maps = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // With the away point this is "geo:12.9816,77.5946?q=12.9816,77.5946&z=21", using Java's
        // default double-to-string form on both sides.
        assertEquals("geo:" + AWAY_LAT + "," + AWAY_LONG + "?q=" + AWAY_LAT + "," + AWAY_LONG + "&z=21", maps.getDataString());
    }

    // ---- refusals and failures ----

    @Test
    public void outOfRangeStartIsRefused() {
        // Connect at the default signal first so connect()'s IN RANGE check passes, and only then
        // weaken it to -95, below the -80 default.
        MainActivity main = connect();
        bike.rssi(-95);
        assertTrue(awaitRange(main, "OUT OF RANGE"));

        main.findViewById(R.id.bikeStartStopButton).performClick();
        // Gives the app time to act; the asserts then show the tap was refused and neither the
        // bike nor the label changed.
        driver.idleFor(1000);
        assertEquals("OPERATION NOT ALLOWED , MOVE CLOSER TO BIKE", ShadowToast.getTextOfLatestToast());
        assertEquals(BikeModuleStub.STOPPED, bike.state());
        assertEquals("Bike Stopped", text(main, R.id.geofenceValidityTextView));
    }

    @Test
    public void outsideTheGeofenceStartIsRefused() {
        phoneAt(HOME_LAT, HOME_LONG);
        MainActivity main = connect();
        main.findViewById(R.id.bikeGeofence).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        field(dialog, R.id.staff_id_edit).setText("500");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle();

        // A 500 m fence around home with the phone about 1.1 km away gives an EXIT transition.
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, playServices.phoneAt(MAC, HOME_LAT, HOME_LONG, 500, location(AWAY_LAT, AWAY_LONG)));
        assertTrue(driver.waitFor(() -> "Outside geofence".equals(text(main, R.id.geofenceBreachTextView)), WAIT_MS));

        main.findViewById(R.id.bikeStartStopButton).performClick();
        driver.idleFor(1000);
        assertEquals("You are outside geofence", ShadowToast.getTextOfLatestToast());
        assertEquals(BikeModuleStub.STOPPED, bike.state());
    }

    @Test
    public void pleaseWaitUntilTheBikeAnswers() {
        MainActivity main = connect();

        // Two taps with no idling between, so the second arrives before the bike has answered the
        // first and is turned away with a toast.
        main.findViewById(R.id.bikeStartStopButton).performClick();
        main.findViewById(R.id.bikeStartStopButton).performClick();
        assertEquals("Please Wait!", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.waitFor(() -> "Bike Unlocked".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));
        assertEquals(BikeModuleStub.UNLOCKED, bike.state());

        // The answer made the button usable again: the next tap stops the bike.
        main.findViewById(R.id.bikeStartStopButton).performClick();
        // From UNLOCKED the same button stops the bike, which shows it is no longer blocked.
        assertTrue(driver.waitFor(() -> "Bike Stopped".equals(text(main, R.id.geofenceValidityTextView)), WAIT_MS));
        assertEquals(BikeModuleStub.STOPPED, bike.state());
    }

    @Test
    public void learnModeNeedsAReadableIgnitionThatIsOn() {
        // Ignition is never turned on here, so the first learn-mode attempt hits the ignition
        // check.
        MainActivity main = connect();

        main.findViewById(R.id.send_learn_mode).performClick();
        assertTrue(driver.waitFor(() -> "Please Turn on the Ignition".equals(ShadowToast.getTextOfLatestToast()), WAIT_MS));

        // After this the ignition can't be read at all, which gives a different toast from "off".
        bike.ignitionUnreadable();
        main.findViewById(R.id.send_learn_mode).performClick();
        assertTrue(driver.waitFor(() -> "Failed to Check the State".equals(ShadowToast.getTextOfLatestToast()), WAIT_MS));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(bike.learnModeWritten());
    }

    @Test
    public void learnModeFailsWhenTheIgnitionGoesOffMeanwhile() {
        bike.ignition(true);
        MainActivity main = connect();
        // The rider turns the ignition off just after the module said it was on.
        LocalBroadcastManager.getInstance(driver.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bike.ignition(false);
            }
        }, new IntentFilter(Constants.IGNITION_CHECKED));

        main.findViewById(R.id.send_learn_mode).performClick();
        assertTrue(driver.waitFor(() -> "Failed to Send Learn Mode".equals(ShadowToast.getTextOfLatestToast()), WAIT_MS));
        assertFalse(bike.learnModeWritten());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void geofenceRadiusIsChecked() {
        phoneAt(HOME_LAT, HOME_LONG);
        MainActivity main = connect();

        // Each call opens a new dialog; the empty, zero and over-1000 cases set an error on the
        // radius field.
        assertEquals("Radius is required", refusedRadius(main, ""));
        // Non-numeric text sets no field error, and the checks below show nothing was stored
        // either.
        assertNull("not numeric: nothing set", refusedRadius(main, "abc"));
        assertEquals("Radius cannot be zero", refusedRadius(main, "0"));
        assertEquals("Radius can be up to max 1000m", refusedRadius(main, "1001"));

        // An unset radius setting reads as the empty string, while the database returns null for
        // the missing geofence row.
        assertEquals("", new ApplicationSettings(driver.app).getAppSettingString(ApplicationSettings.STRING_GEOFENCE_RADIUS));
        assertNull(new SmartDatabaseHandler(driver.app).getGeofenceParameters(MAC));
        // -1 from the stub means no geofence was ever registered with Play services.
        assertEquals("no geofence registered", -1, playServices.phoneAt(MAC, HOME_LAT, HOME_LONG, 1000, location(HOME_LAT, HOME_LONG)));
    }

    @Test
    public void noStoredLocation() {
        MainActivity main = connect();
        // Record the count, so only intents started by this tap are measured.
        int outside = driver.outside.size();

        main.findViewById(R.id.bikeLocation).performClick();
        // The message is looked for among the activity's texts through AppDriver.texts rather than
        // as a toast.
        assertTrue(driver.waitFor(() -> AppDriver.texts(main).contains("Location Not Available! Please Try Again"), WAIT_MS));
        driver.follow(main);
        assertEquals("maps not opened", outside, driver.outside.size());
    }

    // ---- helpers ----

    /** Logs in, chooses the bike from the list and waits until it is connected and its state shown. */
    private MainActivity connect() {
        // The bike must advertise before login so that it shows in the bike list.
        bike.advertise();
        MainActivity main = driver.logInToBikeList();
        // submit_detail confirms the chosen bike; follow() then moves on to the activity it
        // starts.
        main.findViewById(R.id.submit_detail).performClick();
        driver.follow(main);
        // Both parts are needed: IN RANGE shows the link is up, and a non-empty state text shows
        // the bike's state has been read.
        assertTrue("connected", driver.waitFor(() -> "IN RANGE".equals(text(main, R.id.bikeRangeStatusTextView))
                && !text(main, R.id.geofenceValidityTextView).isEmpty(), WAIT_MS));
        // The screen refreshes the bike's users from the backend half a second after it shows.
        driver.idleFor(600);
        assertTrue(driver.waitFor(() -> ShadowToast.showedToast("Bike's data updated"), WAIT_MS));
        return main;
    }

    /** Lets the phone read the bike's signal (every 2 s) until the range text is this one. */
    private boolean awaitRange(MainActivity main, String range) {
        // Up to 10 rounds of 2000 ms, 20 s in all, stopping as soon as the text matches.
        for (int i = 0; i < 10 && !range.equals(text(main, R.id.bikeRangeStatusTextView)); i++) {
            driver.idleFor(2000);
        }
        // Read again after the loop, so a range never reached returns false instead of failing
        // here.
        return range.equals(text(main, R.id.bikeRangeStatusTextView));
    }

    /** Opens the geofence dialog, enters the radius and taps Set; returns the error the radius field shows. */
    private String refusedRadius(MainActivity main, String radius) {
        main.findViewById(R.id.bikeGeofence).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = field(dialog, R.id.staff_id_edit);
        field.setText(radius);
        // Without this, an error left from an earlier call would be returned for a radius the app
        // did not refuse, such as "abc".
        field.setError(null); // as typing into the field clears the last error
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle();
        // null means the radius field showed no error for this input.
        return field.getError() == null ? null : field.getError().toString();
    }

    /** The phone's location provider reports this place. */
    private void phoneAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) driver.app.getSystemService(Context.LOCATION_SERVICE);
        Location location = location(latitude, longitude);
        // Setting the last-known fix and also sending a location update covers code that reads
        // either.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 5 m accuracy and the current time make the fix look fresh and precise.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The SBMData records the hub received, as "previous>current" state codes. */
    private Set<String> stateRecords() {
        Set<String> records = new HashSet<>();
        // Every hub message is scanned; bodies that are not JSON arrays throw and are skipped in
        // the catch.
        for (BackendStub.HubMessage message : driver.backend.messages()) {
            try {
                JSONArray array = new JSONArray(message.body);
                for (int i = 0; i < array.length(); i++) {
                    // Items without an SBMData object, or for another MAC, are ignored.
                    JSONObject sbm = array.getJSONObject(i).optJSONObject("SBMData");
                    if (sbm != null && MAC.equals(sbm.getString("NdId"))) {
                        // getString and getInt throw when a key is missing, and the catch then
                        // drops the rest of that message, not just this item.
                        records.add(sbm.getInt("SBMPrevState") + ">" + sbm.getInt("SBMState"));
                    }
                }
            } catch (JSONException e) {
                // not a batch of records
            }
        }
        return records;
    }

    private static androidx.appcompat.app.AlertDialog rangeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The latest dialog is asserted open and cast to the androidx AlertDialog; any other
        // dialog type would throw here.
        return (androidx.appcompat.app.AlertDialog) dialog;
    }

    private static EditText field(Dialog dialog, int id) {
        // The lookup is done in the dialog's own views, not the activity's.
        return dialog.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Gives null when the view is absent; callers call equals on the literal, so a null does
        // not throw.
        return view == null ? null : view.getText().toString();
    }
}
