/*
 * Drives app start-up through AppDriver, a Robolectric harness with a stub backend. The tests
 * check which screen follows the permission request, how the Bluetooth and network status lines
 * follow system broadcasts, and whether a stored crash report is uploaded and cleared. Each test
 * gets a new driver in setUp, and tearDown closes it.
 */
package com.cyvitix.smartBike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.app.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void startAsksForPermissionsThenShowsTheOtpFetchScreen() {
        Activity splash = driver.startApp();
        assertTrue(splash instanceof SplashActivity);
        // getLastRequestedPermission returns the last runtime permission request, and
        // BLUETOOTH_SCAN must be part of it.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(android.Manifest.permission.BLUETOOTH_SCAN));

        // Grants the request and returns the activity that is shown next.
        Activity shown = driver.allowRequestedPermissions(splash);

        assertTrue(shown instanceof OTPActivity);
        // The tag must match the one OTPActivity uses when it adds this fragment.
        Fragment fetch = ((OTPActivity) shown).getSupportFragmentManager().findFragmentByTag("otp fetch fragment");
        assertNotNull(fetch);
        assertTrue(fetch.isVisible());
    }

    @Test
    public void statusLinesFollowBluetoothAndNetwork() {
        driver.grantPermissions();
        // With permissions already granted and a last-login time of now, in seconds, startApp is
        // expected to open MainActivity.
        new ApplicationSettings(driver.app).setAppSetting(ApplicationSettings.LONG_LAST_LOGIN, System.currentTimeMillis() / 1000);
        Activity main = driver.startApp();
        assertTrue(main instanceof MainActivity);
        // The toast for missing BLE support must not appear.
        assertFalse(ShadowToast.showedToast("BLE Not Supported. Shutting down"));
        TextView bluetooth = main.findViewById(R.id.tv_bt_status);
        TextView network = main.findViewById(R.id.tv_net_status);
        assertEquals("On", bluetooth.getText().toString());
        assertEquals("Up", network.getText().toString());

        BluetoothAdapter.getDefaultAdapter().disable();
        driver.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Disabling the adapter changes nothing on screen until ACTION_STATE_CHANGED is broadcast
        // and idle runs the main looper.
        driver.idle();
        assertEquals("Off", bluetooth.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A Wi-Fi network reported as DISCONNECTED, then CONNECTIVITY_ACTION, must turn the line
        // to Down.
        driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.idle();
        assertEquals("Down", network.getText().toString());
    }

    @Test
    public void lastCrashReportIsPostedToTheCustomersServerAndCleared() {
        ApplicationSettings settings = new ApplicationSettings(driver.app);
        settings.setAppSetting(ApplicationSettings.LAST_KNOWN_EXCEPTION, "java.lang.IllegalStateException: boom");
        settings.setAppSetting(ApplicationSettings.STRING_CUSTOMER_NAME, AppDriver.COMPANY);
        driver.grantPermissions();
        driver.startApp();
        // Waits up to 10 s for the key to be removed; the backend must then hold exactly that one
        // report.
        assertTrue(driver.waitFor(() -> !settings.containsKey(ApplicationSettings.LAST_KNOWN_EXCEPTION), 10_000));
        assertEquals(java.util.Collections.singletonList("java.lang.IllegalStateException: boom"), driver.backend.crashReports());
        // the customer's server address is asked for over https
        assertTrue(driver.centralServerCalls.get(0).startsWith("https://" + AppDriver.CENTRAL_SERVER));
    }

    @Test
    public void crashReportIsKeptWhenTheCustomerIsUnknown() {
        ApplicationSettings settings = new ApplicationSettings(driver.app);
        settings.setAppSetting(ApplicationSettings.LAST_KNOWN_EXCEPTION, "java.lang.IllegalStateException: boom");
        settings.setAppSetting(ApplicationSettings.STRING_CUSTOMER_NAME, "Unknown Cycles");
        driver.grantPermissions();
        driver.startApp();
        // The condition is never true, so this simply lets 1.5 s pass for any upload attempt to
        // run.
        driver.waitFor(() -> false, 1500);
        // With an unknown customer the report stays stored and nothing reaches the backend.
        assertTrue(settings.containsKey(ApplicationSettings.LAST_KNOWN_EXCEPTION));
        assertTrue(driver.backend.crashReports().isEmpty());
    }
}
