/*
 * Runs the bike connection flow against a stub backend and a simulated bike module,
 * BikeModuleStub. Each test registers one bike with a fixed barcode and MAC, usually assigns it to
 * the logged-in user, logs in and presses submit on the bike list. It then waits on screen text,
 * toasts, stored settings and the stub's link state. Fragments are found by tag. Each wait is
 * bounded by WAIT_MS, while idleFor moves the clock past the app's longer timeouts.
 */
package com.cyvitix.smartBike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.app.AppDriver;
import stubs.bike.BikeModuleStub;

/** Choose a bike, connect to it, disconnect; the warning when no advertisement is seen. */
@RunWith(RobolectricTestRunner.class)
public class BikeConnectionTest {
    private static final String BARCODE = "BIKE-0042";
    private static final String MAC = "C4:7F:51:00:12:34";
    /**
     * The firmware version the stub reports; after connecting it must appear in the
     * FIRMWARE_VERSION setting.
     */
    private static final String FIRMWARE = "1.2.7";
    /**
     * Upper bound in milliseconds for each waitFor.
     */
    private static final long WAIT_MS = 10_000;

    private AppDriver driver;
    /**
     * The id the backend gives the bike; assignBike needs it.
     */
    private int sbmId;
    private ApplicationSettings settings;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The bike is registered under AppDriver.COMPANY but belongs to no user until a test calls
        // assignBike.
        sbmId = driver.backend.addBike(AppDriver.COMPANY, BARCODE, MAC);
        settings = new ApplicationSettings(driver.app);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void chooseBikeConnectAndDisconnect() {
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        BikeModuleStub bike = bikeOfTheUser();
        bike.advertise();
        MainActivity main = driver.logInToBikeList();

        AutoCompleteTextView bikeName = main.findViewById(R.id.Add_Bike_Tagname_AutoCompleteTextview);
        assertEquals(BARCODE, bikeName.getText().toString());
        // With one assigned bike, the list has one entry and the field is already filled with its
        // barcode.
        assertEquals(1, bikeName.getAdapter().getCount());
        assertTrue(ShadowToast.showedToast("Assigned Bike's Refreshed"));

        main.findViewById(R.id.submit_detail).performClick();
        driver.follow(main);
        // IN RANGE is the last sign of the connection that the test waits for; the checks below
        // assume the connection is complete.
        assertTrue("connected with the range shown", driver.waitFor(() -> "IN RANGE".equals(text(main, R.id.bikeRangeStatusTextView)), WAIT_MS));

        assertTrue(isShown(main, "show sbm fragment"));
        assertEquals(BARCODE, text(main, R.id.bikeName));
        assertEquals(MAC, text(main, R.id.address));
        assertEquals("CONNECTED", text(main, R.id.bikeStatusTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.force_disconnect).getVisibility());
        assertTrue(ShadowToast.showedToast("SBM CONNECTED"));
        // After connecting, the firmware version and the MAC are stored, and the stub records the
        // user id as its authorised user.
        assertEquals(FIRMWARE, settings.getAppSettingString(Constants.FIRMWARE_VERSION));
        assertEquals(MAC, settings.getAppSettingString(ApplicationSettings.PERSIST_SBM));
        assertEquals(String.valueOf(driver.userId), bike.authorisedUser());

        main.findViewById(R.id.force_disconnect).performClick();
        assertTrue("back to the bike list", driver.waitFor(() -> isShown(main, "enter sbm fragment"), WAIT_MS));
        assertEquals("SBM DISCONNECTED", ShadowToast.getTextOfLatestToast());
        assertFalse(bike.isConnected());
        assertEquals(View.GONE, main.findViewById(R.id.force_disconnect).getVisibility());
        // A disconnect chosen by the user sets both stored bike settings to empty strings.
        assertEquals("", settings.getAppSettingString(ApplicationSettings.PERSIST_SBM));
        assertEquals("", settings.getAppSettingString(ApplicationSettings.BARCODE_ID_PERSIST));
    }

    @Test
    public void noAssignedBikeLogsOut() {
        // No bike is assigned to this user; idleFor lets 600 ms pass before the wait for the
        // activity to finish.
        MainActivity main = (MainActivity) driver.logIn();
        driver.idleFor(600);
        assertTrue(driver.waitFor(main::isFinishing, WAIT_MS));
        assertTrue(ShadowToast.showedToast("ERROR! Assigned Bikes are Revoked"));
        // follow returns the activity started next, which is the OTP screen again.
        assertTrue(driver.follow(main) instanceof OTPActivity);
    }

    @Test
    public void unknownBikeNameIsRefused() {
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        BikeModuleStub bike = bikeOfTheUser();
        bike.advertise();
        MainActivity main = driver.logInToBikeList();

        // This barcode was never registered with the backend.
        this.<TextView>view(main, R.id.Add_Bike_Tagname_AutoCompleteTextview).setText("BIKE-0043");
        main.findViewById(R.id.submit_detail).performClick();
        driver.follow(main);

        assertEquals("SBM Tag doesn't exists", ShadowToast.getTextOfLatestToast());
        assertTrue(isShown(main, "enter sbm fragment"));
        assertFalse(bike.isConnected());
        assertEquals("", settings.getAppSettingString(ApplicationSettings.PERSIST_SBM));
    }

    @Test
    public void bikeRefusingTheUserIsDisconnectedAfter90Seconds() {
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        // The stub accepts only user 999, not the logged-in user, so authorisation cannot succeed.
        BikeModuleStub bike = new BikeModuleStub(driver.app, MAC, FIRMWARE, "999");
        bike.advertise();
        MainActivity main = driver.logInToBikeList();

        main.findViewById(R.id.submit_detail).performClick();
        driver.follow(main);
        assertTrue(driver.waitFor(() -> ShadowToast.showedToast("Please Wait. While we ready Tag for you!"), WAIT_MS));
        driver.idleFor(1000);
        assertTrue(bike.isConnected());
        assertNull(bike.authorisedUser());
        // After 1 s the link is up, but no user is authorised and WRITE_AFTER_AUTHORIZE stays
        // false.
        assertFalse(ApplicationSettings.WRITE_AFTER_AUTHORIZE);

        // Moves the clock forward 90 s, the time after which the app gives up on the bike.
        driver.idleFor(90_000);
        assertTrue(driver.waitFor(() -> "Failed to connect to SBM!".equals(ShadowToast.getTextOfLatestToast()), WAIT_MS));
        assertFalse(bike.isConnected());
        assertEquals("DISCONNECTED", text(main, R.id.bikeStatusTextView));
        assertEquals(View.GONE, main.findViewById(R.id.force_disconnect).getVisibility());
        assertEquals("", settings.getAppSettingString(ApplicationSettings.PERSIST_SBM));
    }

    @Test
    public void lostLinkShowsTheBikeDisconnected() {
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        BikeModuleStub bike = bikeOfTheUser();
        MainActivity main = connectFromTheList(bike);

        bike.stopAdvertising();
        // Advertising stops before the link drops, so the bike is not seen again straight away.
        bike.dropLink();
        assertTrue(driver.waitFor(() -> "DISCONNECTED".equals(text(main, R.id.bikeStatusTextView)), WAIT_MS));
        assertEquals("SBM DISCONNECTED", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.bikeRangeStatusTextView));
        assertEquals(View.GONE, main.findViewById(R.id.force_disconnect).getVisibility());
        assertFalse(ApplicationSettings.WRITE_AFTER_AUTHORIZE);
        // Unlike a disconnect chosen by the user, a lost link keeps PERSIST_SBM, which the next
        // test needs for its reconnect on resume.
        assertEquals(MAC, settings.getAppSettingString(ApplicationSettings.PERSIST_SBM));
    }

    @Test
    public void persistedBikeReconnectsOnResume() {
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        BikeModuleStub bike = bikeOfTheUser();
        MainActivity main = connectFromTheList(bike);
        bike.stopAdvertising();
        bike.dropLink();
        assertTrue(driver.waitFor(() -> "DISCONNECTED".equals(text(main, R.id.bikeStatusTextView)), WAIT_MS));

        bike.advertise();
        // Pauses and resumes MainActivity while the stored MAC is still set.
        driver.leaveAndReturn(main);
        driver.follow(main);
        driver.idleFor(2500);
        // Both the CONNECTED status and the static flag set after authorisation must hold.
        assertTrue(driver.waitFor(() -> "CONNECTED".equals(text(main, R.id.bikeStatusTextView)) && ApplicationSettings.WRITE_AFTER_AUTHORIZE, WAIT_MS));
        assertTrue(bike.isConnected());
        assertEquals(String.valueOf(driver.userId), bike.authorisedUser());
        assertEquals(BARCODE, text(main, R.id.bikeName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.force_disconnect).getVisibility());
    }

    @Test
    public void advWarningShownWhileNoDeviceAdvertises() {
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        BikeModuleStub bike = bikeOfTheUser();
        MainActivity main = driver.logInToBikeList();
        main.findViewById(R.id.submit_detail).performClick();
        driver.follow(main);
        // The bike never advertises in this test.
        View warning = main.findViewById(R.id.adv_warning);
        assertTrue(driver.waitFor(() -> isShown(main, "show sbm fragment"), WAIT_MS));
        assertEquals(View.GONE, warning.getVisibility());

        // After 31 s with no advertisement, the warning must appear.
        driver.idleFor(31_000);
        assertTrue("warning shown", driver.waitFor(() -> warning.getVisibility() == View.VISIBLE, WAIT_MS));

        // One advertisement is enough to hide the warning again.
        bike.advertise();
        assertTrue("warning hidden", driver.waitFor(() -> warning.getVisibility() == View.GONE, WAIT_MS));
    }

    /**
     * A stub that accepts the logged-in user's id.
     */
    private BikeModuleStub bikeOfTheUser() {
        return new BikeModuleStub(driver.app, MAC, FIRMWARE, String.valueOf(driver.userId));
    }

    /** Logs in, chooses the only bike on the list and waits until it is connected with RSSI readings. */
    private MainActivity connectFromTheList(BikeModuleStub bike) {
        bike.advertise();
        MainActivity main = driver.logInToBikeList();
        main.findViewById(R.id.submit_detail).performClick();
        driver.follow(main);
        assertTrue("connected", driver.waitFor(() -> "IN RANGE".equals(text(main, R.id.bikeRangeStatusTextView)), WAIT_MS));
        return main;
    }

    /**
     * Returns false both when no fragment has the tag and when it exists but is not visible.
     */
    private static boolean isShown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Returns null when the view is absent, which is why callers compare with "TEXT".equals(...).
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * The cast is unchecked; the caller chooses T with an explicit type argument.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
