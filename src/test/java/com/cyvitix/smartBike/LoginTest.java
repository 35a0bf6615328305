/*
 * Robolectric tests of login, session lifetime, logout, OTP and PIN entry, and token refresh, each
 * run against a new AppDriver and its backend stub. Tests walk through OTPActivity's fragments,
 * found by tag, and follow each finishing activity to the next one it starts. They then check what
 * the app stored through ApplicationSettings, and check the backend's view of the session through
 * sessionOpen. Backend failures are forced with stub calls, such as revoking IoT tokens, deleting
 * the gateway or expiring tokens. driver.idleFor and advanceClock then carry the app and backend
 * past their timers.
 */
package com.cyvitix.smartBike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyvitix.gateway_library.utility.Crypto;
import com.hbb20.CountryCodePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubs.app.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Upper bound for each driver.waitFor, in milliseconds.
     */
    private static final long WAIT = 10_000;

    private AppDriver driver;
    /**
     * Reads the same settings store the app writes, so assertions see what the app saved.
     */
    private ApplicationSettings settings;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        settings = new ApplicationSettings(driver.app);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    // ---- login, session and logout ----

    @Test
    public void otpLoginCreatesThePinAndOpensMainActivity() {
        // logIn() goes all the way through the OTP, PIN creation and MainActivity.
        Activity main = driver.logIn();

        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertTrue(ShadowToast.showedToast("Logged In"));
        assertTrue(settings.getAppSettingBoolean(ApplicationSettings.BOOL_PIN_CREATED));
        assertEquals(String.valueOf(driver.userId), settings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID));
        assertEquals(AppDriver.USER_NAME, settings.getAppSettingString(ApplicationSettings.LOGIN_USERNAME));
        assertEquals(AppDriver.PHONE, settings.getAppSettingString(ApplicationSettings.LOGIN_MOBILE_NUMBER));
        // The company name is stored in lower case, whatever case was typed.
        assertEquals(AppDriver.COMPANY.toLowerCase(), settings.getAppSettingString(ApplicationSettings.STRING_COMPANY_NAME));
        // The PIN is kept only encrypted.
        String storedPin = settings.getAppSettingString(ApplicationSettings.STRING_PIN);
        // The stored PIN differs from the typed one, yet Crypto.decrypt with the app context gives
        // it back.
        assertNotEquals(AppDriver.PIN, storedPin);
        assertEquals(AppDriver.PIN, Crypto.decrypt(driver.app, storedPin));
        assertTrue(refreshTokenIsValid(settings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN)));
        // IoT credentials as parsed from the SAS token the login handed out.
        assertEquals(driver.backend.iotHost(), ApplicationSettings.getSharedPref(driver.app, "iotHost"));
        // The gateway id is derived from the user id, e.g. user 7 gives "gw-7".
        assertEquals("gw-" + driver.userId, ApplicationSettings.getSharedPref(driver.app, "gatewayId"));
        assertTrue(ApplicationSettings.getSharedPref(driver.app, "sasKey").startsWith("SharedAccessSignature sr="));
    }

    @Test
    public void pinLoginAfterARestartAndARotationVerifiesWithTheBackend() {
        // Rotation recreates OTPActivity; the count below shows the PIN fragment was restored once
        // and not added again.
        OTPActivity otp = (OTPActivity) driver.rotate(logInLogOutAndRestart());
        // The rotated activity shows the PIN screen it had, once.
        assertEquals(1, otp.getSupportFragmentManager().getFragments().size());
        // Taken before the PIN login, to show that it issues a new refresh token.
        String oldRefresh = settings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN);
        Fragment enterPin = otp.getSupportFragmentManager().findFragmentByTag("enter pin fragment");
        assertTrue(enterPin.isVisible());
        assertEquals("Enter pin to login for " + AppDriver.USER_NAME,
                ((TextView) otp.findViewById(R.id.textIntent)).getText().toString());

        ((EditText) otp.findViewById(R.id.enter_edit)).setText(AppDriver.PIN);
        otp.findViewById(R.id.confirmButton).performClick();
        // Wait until OTPActivity finishes, then follow to the activity it started.
        assertTrue(driver.waitFor(otp::isFinishing, WAIT));
        Activity main = driver.follow(otp);

        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertTrue(ShadowToast.showedToast("Logged In"));
        String newRefresh = settings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN);
        // A PIN login opens a new backend session: the refresh token changes and the new one is
        // valid.
        assertNotEquals(oldRefresh, newRefresh);
        assertTrue(refreshTokenIsValid(newRefresh));
    }

    @Test
    public void expiredAuthAsksForANewPinAndLogsInAgain() throws Exception {
        int bike = driver.backend.addBike(AppDriver.COMPANY, "SBM-0001", "AA:BB:CC:DD:EE:01");
        driver.backend.assignBike(bike, driver.userId, "primary");
        MainActivity main = (MainActivity) driver.logIn();
        // Kept to show that the PIN re-authentication later leaves the access token as it was.
        String accessToken = settings.getAppSettingString(ApplicationSettings.ACCESS_TOKEN);

        // The IoT hub stops taking the SAS token; the next telemetry upload is refused with 401.
        driver.backend.revokeIotTokens();
        uploadOneRecord();
        // The upload's 401 is recorded as the BOOL_AUTH_EXPIRED flag, which MainActivity acts on
        // later.
        assertTrue(settings.getAppSettingBoolean(ApplicationSettings.BOOL_AUTH_EXPIRED));

        // MainActivity logs out 70 s after Auth_Expired.
        driver.idleFor(71_000);
        assertTrue(driver.waitFor(main::isFinishing, WAIT));
        Activity shown = driver.follow(main);
        assertTrue(shown instanceof OTPActivity);
        OTPActivity otp = (OTPActivity) shown;
        // After an expiry the "pin fragment", which creates a new PIN, is shown with the
        // session-expired text, not the enter-pin screen.
        assertTrue(otp.getSupportFragmentManager().findFragmentByTag("pin fragment").isVisible());
        assertEquals("Session expired. Enter a 6 digit pin to login again for " + AppDriver.USER_NAME,
                ((TextView) otp.findViewById(R.id.pinTextIntent)).getText().toString());

        // Two equal six-digit entries; the decrypt check below shows the new PIN replaced the old
        // one.
        enterPins(otp, "135790", "135790");
        assertTrue(driver.waitFor(otp::isFinishing, WAIT));
        Activity again = driver.follow(otp);

        assertTrue(again instanceof MainActivity);
        assertFalse(again.isFinishing());
        // Re-authenticating clears the auth-expired flag.
        assertFalse(settings.getAppSettingBoolean(ApplicationSettings.BOOL_AUTH_EXPIRED));
        assertEquals("135790", Crypto.decrypt(driver.app, settings.getAppSettingString(ApplicationSettings.STRING_PIN)));
        // The re-authentication keeps the stored tokens; with the new IoT credentials the refused
        // message, kept by the app, reaches the hub.
        assertEquals(accessToken, settings.getAppSettingString(ApplicationSettings.ACCESS_TOKEN));
        // Exactly one message reaches the hub, the record refused earlier, so it was kept and sent
        // once.
        assertTrue(driver.waitFor(() -> driver.backend.messages().size() == 1, WAIT));
    }

    @Test
    public void aDeletedIotDeviceLogsOutToTheOtpScreenAndTheNextLoginRegistersItAgain() throws Exception {
        MainActivity main = (MainActivity) driver.logIn();

        // The hub no longer knows the phone's device id; the next telemetry upload gets 404.
        driver.backend.deleteGateway(driver.userId);
        uploadOneRecord();
        assertTrue(settings.getAppSettingBoolean(ApplicationSettings.BOOL_IOT_DEVICE_DELETED));

        // MainActivity logs out 70 s after Device_deleted; with the device gone the PIN is not
        // offered, the OTP login starts again.
        driver.idleFor(71_000);
        assertTrue(driver.waitFor(main::isFinishing, WAIT));
        OTPActivity otp = (OTPActivity) driver.follow(main);
        // With the device gone the app starts over at the OTP fetch, not the PIN screen.
        assertTrue(otp.getSupportFragmentManager().findFragmentByTag("otp fetch fragment").isVisible());

        // Moves the backend clock on 61 s, so logIn's new OTP request is not refused as too soon
        // after the first login's, the refusal otpAskedAgainTooSoonIsRefused shows.
        driver.backend.advanceClock(61_000);
        assertTrue(driver.logIn() instanceof MainActivity);
        assertFalse(settings.getAppSettingBoolean(ApplicationSettings.BOOL_IOT_DEVICE_DELETED));
        // After the gateway is registered again, the record that got the 404 arrives, once.
        assertTrue(driver.waitFor(() -> driver.backend.messages().size() == 1, WAIT));
    }

    @Test
    public void theSessionLastsTheAutoLogoutMinutesAcrossAnAbsence() {
        MainActivity main = (MainActivity) driver.logIn();
        // The app's clock, as it stored it when MainActivity showed.
        long now = settings.getAppSetting(ApplicationSettings.LONG_LAST_LOGIN);
        settings.setAppSetting(ApplicationSettings.LONG_LOGOUT, 30L);

        settings.setAppSetting(ApplicationSettings.LONG_LAST_LOGIN, now - 1000);
        // The check runs when the activity comes back, so each case is set up before leaving and
        // returning.
        driver.leaveAndReturn(main);
        assertFalse("1000 s away, within 30 minutes", main.isFinishing());

        settings.setAppSetting(ApplicationSettings.LONG_LAST_LOGIN, now - 1900);
        driver.leaveAndReturn(main);
        assertTrue("1900 s away, past 30 minutes", main.isFinishing());
        assertTrue(driver.follow(main) instanceof OTPActivity);
    }

    @Test
    public void logoutEndsTheSessionStopsTheServiceAndShowsTheOtpScreen() {
        MainActivity main = (MainActivity) driver.logIn();
        String refreshToken = settings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN);
        // The service runs while logged in; logout must stop it.
        assertNotNull(driver.service(TagLinkService.class));

        Menu menu = ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu();
        assertTrue(menu.findItem(R.id.logout).isVisible());
        // Triggers the toolbar's logout item as a tap on the menu would.
        menu.performIdentifierAction(R.id.logout, 0);
        assertTrue(driver.waitFor(main::isFinishing, WAIT));
        Activity shown = driver.follow(main);

        assertTrue(shown instanceof OTPActivity);
        // The PIN stays stored, so the OTP screen asks for it.
        assertTrue(((OTPActivity) shown).getSupportFragmentManager().findFragmentByTag("enter pin fragment").isVisible());
        // The backend no longer accepts the old refresh token.
        assertFalse(refreshTokenIsValid(refreshToken));
        assertNull(driver.service(TagLinkService.class));
        // Logout resets the last-login time to 0.
        assertEquals(0L, (long) settings.getAppSetting(ApplicationSettings.LONG_LAST_LOGIN));
    }

    // ---- OTP fetch and validation ----

    @Test
    public void otpFetchRefusesEmptyFieldsUnknownCompanyAndUnknownUser() {
        OTPActivity otp = otpFetchScreen();
        // With both fields empty only the company error is checked; the mobile error is checked
        // after the company is filled.
        otp.findViewById(R.id.otp_send).performClick();
        assertEquals("Enter company name", ((EditText) otp.findViewById(R.id.customer_edit)).getError().toString());

        ((EditText) otp.findViewById(R.id.customer_edit)).setText(AppDriver.COMPANY);
        otp.findViewById(R.id.otp_send).performClick();
        assertEquals("Enter Valid Mobile No.", ((EditText) otp.findViewById(R.id.users_choice_for_login)).getError().toString());

        // Both requests pass the local checks and are refused by the backend, shown by their
        // toasts.
        sendOtp(otp, "Unknown Cycles", AppDriver.PHONE);
        assertTrue(driver.waitFor(() -> "Invalid Company Name".equals(ShadowToast.getTextOfLatestToast()), WAIT));

        sendOtp(otp, AppDriver.COMPANY, "9000000001");
        assertTrue(driver.waitFor(() -> "Invalid Mobile Number".equals(ShadowToast.getTextOfLatestToast()), WAIT));

        // An unknown email, then back to mobile mode with the number left empty.
        loginUsing(otp, "Email ID");
        ((EditText) otp.findViewById(R.id.user_email_for_login)).setText("nobody@acme.example");
        // In email mode an unknown address is refused with a toast of its own.
        otp.findViewById(R.id.otp_send).performClick();
        assertTrue(driver.waitFor(() -> "Invalid Email ID".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        loginUsing(otp, "Mobile No.");
        // Cleared, so the null check below proves the empty-number tap made no toast at all.
        ShadowToast.reset();
        otp.findViewById(R.id.otp_send).performClick();
        assertEquals("Enter Valid Mobile No.", ((EditText) otp.findViewById(R.id.users_choice_for_login)).getError().toString());
        // The condition is always false, so this waits the full 300 ms to let any late toast
        // appear; the result is ignored.
        driver.waitFor(() -> false, 300);
        assertNull(ShadowToast.getTextOfLatestToast());

        assertTrue(otp.getSupportFragmentManager().findFragmentByTag("otp fetch fragment").isVisible());
        // None of the refused requests made the backend create an OTP for the user.
        assertNull(driver.backend.lastOtp(driver.userId));
    }

    @Test
    public void otpAskedAgainTooSoonIsRefused() {
        OTPActivity otp = otpFetchScreen();
        sendOtp(otp, AppDriver.COMPANY, AppDriver.PHONE);
        awaitFragment(otp, "otp input fragment");
        String first = driver.backend.lastOtp(driver.userId);

        // Back leaves the OTP input and returns to the fetch fragment with the fields still
        // filled, so the same request is sent again.
        otp.onBackPressed();
        driver.idle();
        assertTrue(otp.getSupportFragmentManager().findFragmentByTag("otp fetch fragment").isVisible());
        sendOtp(otp, AppDriver.COMPANY, AppDriver.PHONE);

        assertTrue(driver.waitFor(() -> "Please Wait! OTP has been recently generated for this user."
                .equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertTrue(otp.getSupportFragmentManager().findFragmentByTag("otp fetch fragment").isVisible());
        // The refused request leaves the first OTP in place.
        assertEquals(first, driver.backend.lastOtp(driver.userId));
    }

    @Test
    public void wrongOtpIsRefused() {
        OTPActivity otp = otpFetchScreen();
        sendOtp(otp, AppDriver.COMPANY, AppDriver.PHONE);
        awaitFragment(otp, "otp input fragment");

        otp.findViewById(R.id.loginButton).performClick();
        // An empty OTP is refused on the field, before any backend call.
        assertEquals("Enter valid Input", ((EditText) otp.findViewById(R.id.mobile_edit)).getError().toString());

        String right = driver.backend.lastOtp(driver.userId);
        ((EditText) otp.findViewById(R.id.mobile_edit)).setText(right.equals("000000") ? "111111" : "000000");
        // The typed value always differs from the right OTP: "000000" unless that is the right
        // one, otherwise "111111".
        otp.findViewById(R.id.loginButton).performClick();

        assertTrue(driver.waitFor(() -> "OTP Mismatch".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertTrue(otp.getSupportFragmentManager().findFragmentByTag("otp input fragment").isVisible());
        // The PIN step is never reached after a mismatch.
        assertNull(otp.getSupportFragmentManager().findFragmentByTag("pin fragment"));
    }

    @Test
    public void expiredTxnIdAsksForAResendWhichLogsInAfterTheTimer() {
        OTPActivity otp = otpFetchScreen();
        sendOtp(otp, AppDriver.COMPANY, AppDriver.PHONE);
        awaitFragment(otp, "otp input fragment");
        String expired = driver.backend.lastOtp(driver.userId);
        View resend = otp.findViewById(R.id.resendButton);
        // The resend button starts hidden and appears only after a timer.
        assertEquals(View.GONE, resend.getVisibility());

        // Six minutes on the backend clock, enough for the OTP and its transaction to expire.
        driver.backend.advanceClock(6 * 60_000L);
        ((EditText) otp.findViewById(R.id.mobile_edit)).setText(expired);
        otp.findViewById(R.id.loginButton).performClick();
        assertTrue(driver.waitFor(() -> "OTP has expired. Please click on RESEND OTP"
                .equals(ShadowToast.getTextOfLatestToast()), WAIT));

        // After 120 s the timer shows the resend button.
        driver.idleFor(120_000);
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // Resend shows a new input fragment, so the button is looked up again and must be a
        // different view, with a new OTP generated.
        assertTrue(driver.waitFor(() -> !expired.equals(driver.backend.lastOtp(driver.userId))
                && otp.findViewById(R.id.resendButton) != resend, WAIT));
        awaitFragment(otp, "otp input fragment");

        ((EditText) otp.findViewById(R.id.mobile_edit)).setText(driver.backend.lastOtp(driver.userId));
        otp.findViewById(R.id.loginButton).performClick();
        // The new OTP logs in and leads to PIN creation.
        awaitFragment(otp, "pin fragment");
    }

    // ---- PIN ----

    @Test
    public void pinCreationRefusesPinsThatDifferOrAreNotSixDigits() {
        OTPActivity otp = otpFetchScreen();
        sendOtp(otp, AppDriver.COMPANY, AppDriver.PHONE);
        awaitFragment(otp, "otp input fragment");
        ((EditText) otp.findViewById(R.id.mobile_edit)).setText(driver.backend.lastOtp(driver.userId));
        otp.findViewById(R.id.loginButton).performClick();
        awaitFragment(otp, "pin fragment");
        assertEquals("Create a 6 digit pin", ((TextView) otp.findViewById(R.id.pinTextIntent)).getText().toString());

        // Five digits, then six characters with a letter, are both refused as not six digits.
        enterPins(otp, "12345", "12345");
        assertEquals("Pin should be of 6 digits", ShadowToast.getTextOfLatestToast());
        enterPins(otp, "12345a", "12345a");
        assertEquals("Pin should be of 6 digits", ShadowToast.getTextOfLatestToast());
        // Two valid but different PINs are refused as a mismatch.
        enterPins(otp, "123456", "123465");
        assertEquals("Pins do not match", ShadowToast.getTextOfLatestToast());

        // A full 300 ms wait: none of the refused entries finishes the activity or marks the PIN
        // as created.
        driver.waitFor(() -> false, 300);
        assertFalse(otp.isFinishing());
        assertFalse(settings.getAppSettingBoolean(ApplicationSettings.BOOL_PIN_CREATED));
    }

    @Test
    public void wrongStoredPinIsRefusedAndADifferentUserStartsAtTheOtpScreen() {
        OTPActivity otp = logInLogOutAndRestart();

        ((EditText) otp.findViewById(R.id.enter_edit)).setText("12345");
        // The stored-PIN screen checks the length first.
        otp.findViewById(R.id.confirmButton).performClick();
        assertEquals("Pin should be of 6 digits", ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.enter_edit)).setText(AppDriver.PIN.equals("000000") ? "111111" : "000000");
        // Chosen to differ from the real PIN, so the backend check fails.
        otp.findViewById(R.id.confirmButton).performClick();
        assertEquals("Pin verification Failed", ShadowToast.getTextOfLatestToast());
        driver.waitFor(() -> false, 300);
        assertFalse(otp.isFinishing());

        // Logging in as a different user drops the stored PIN and goes back to the OTP fetch.
        otp.findViewById(R.id.loginDiffButton).performClick();
        driver.idle();
        assertTrue(otp.getSupportFragmentManager().findFragmentByTag("otp fetch fragment").isVisible());
        assertFalse(settings.getAppSettingBoolean(ApplicationSettings.BOOL_PIN_CREATED));
        // The cleared PIN reads as the empty string.
        assertEquals("", settings.getAppSettingString(ApplicationSettings.STRING_PIN));
    }

    // ---- tokens ----

    @Test
    public void anExpiredAccessTokenIsRefreshedOnceAndTheCallSucceeds() {
        int bike = driver.backend.addBike(AppDriver.COMPANY, "SBM-0001", "AA:BB:CC:DD:EE:01");
        driver.backend.assignBike(bike, driver.userId, "primary");
        MainActivity main = (MainActivity) driver.logIn();
        String oldAccess = settings.getAppSettingString(ApplicationSettings.ACCESS_TOKEN);
        String oldRefresh = settings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN);
        // Only the access tokens expire, so the app's refresh call still succeeds.
        driver.backend.expireAccessTokens();

        // The bike list screen refreshes the user's bikes (sbm/sbmTree, which needs the login).
        driver.idleFor(600);
        // The barcode in SBM_LIST shows the bike-list call worked after the refresh.
        assertTrue(driver.waitFor(() -> settings.getAppSettingString(ApplicationSettings.SBM_LIST).contains("SBM-0001"), WAIT));

        String newAccess = settings.getAppSettingString(ApplicationSettings.ACCESS_TOKEN);
        String newRefresh = settings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN);
        // Both tokens are replaced, and the old refresh token no longer opens a session.
        assertNotEquals(oldAccess, newAccess);
        assertNotEquals(oldRefresh, newRefresh);
        assertFalse(refreshTokenIsValid(oldRefresh));
        assertTrue(refreshTokenIsValid(newRefresh));
        // No failure toast: the retried call succeeded on the first refresh.
        assertFalse(ShadowToast.showedToast("Failed to refresh Bikes!"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aRefusedRefreshLogsOut() {
        MainActivity main = (MainActivity) driver.logIn();
        // With refresh tokens refused, the next call that needs the login can't recover.
        driver.backend.expireRefreshTokens();

        driver.idleFor(600);
        assertTrue(driver.waitFor(main::isFinishing, WAIT));
        Activity shown = driver.follow(main);

        // The app marks the refused refresh in a static flag on ApplicationSettings.
        assertTrue(ApplicationSettings.REFRESH_TOKEN_FLAG);
        assertTrue(shown instanceof OTPActivity);
        assertNull(driver.service(TagLinkService.class));
        assertEquals(0L, (long) settings.getAppSetting(ApplicationSettings.LONG_LAST_LOGIN));
    }

    // ---- helpers ----

    /** One telemetry record posted as the app posts them, off the main thread. */
    private void uploadOneRecord() throws InterruptedException {
        // Posts one empty record through CloudInterface on its own thread, as the app does, so the
        // backend stub's reply drives the flags checked next.
        Thread upload = new Thread(() -> new CloudInterface(driver.app)
                .postSynchronousToCloud(Collections.singletonList(new JSONObject())));
        upload.start();
        // Bounded by WAIT so a hung upload cannot block the test.
        upload.join(WAIT);
    }

    /** The app's start with the permissions granted: the OTP fetch screen. */
    private OTPActivity otpFetchScreen() {
        // Permissions are granted first, so the app starts at the OTP screen and not at a
        // permission prompt.
        driver.grantPermissions();
        Activity shown = driver.startApp();
        assertTrue(shown instanceof OTPActivity);
        return (OTPActivity) shown;
    }

    /**
     * Sets the country code as well as the number, so the full phone number goes with the OTP
     * request.
     */
    private void sendOtp(OTPActivity otp, String company, String phone) {
        ((EditText) otp.findViewById(R.id.customer_edit)).setText(company);
        ((CountryCodePicker) otp.findViewById(R.id.ccp)).setCountryForPhoneCode(AppDriver.COUNTRY_CODE);
        ((EditText) otp.findViewById(R.id.users_choice_for_login)).setText(phone);
        otp.findViewById(R.id.otp_send).performClick();
    }

    /** Picks the login mode from the drop-down. */
    private void loginUsing(OTPActivity otp, String mode) {
        // Opens the drop-down, then writes the mode's label into the field the drop-down fills.
        otp.findViewById(R.id.login_dropDown).performClick();
        ((EditText) otp.findViewById(R.id.login_using)).setText(mode);
    }

    /**
     * The same helper serves PIN creation and the session-expired PIN screen.
     */
    private void enterPins(OTPActivity otp, String pin, String confirm) {
        ((EditText) otp.findViewById(R.id.pin_edit)).setText(pin);
        ((EditText) otp.findViewById(R.id.pin_confirm_edit)).setText(confirm);
        otp.findViewById(R.id.pinConfirmButton).performClick();
    }

    private void awaitFragment(OTPActivity otp, String tag) {
        // The failure message includes the latest toast, which usually tells why the fragment was
        // not reached.
        assertTrue(tag + " not shown; toast: " + ShadowToast.getTextOfLatestToast(), driver.waitFor(() -> {
            Fragment f = otp.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isVisible();
        }, WAIT));
    }

    /** Logs in, logs out from the menu, and starts the app again: the PIN screen. */
    private OTPActivity logInLogOutAndRestart() {
        // Logs in, logs out from the toolbar and starts the app again; with a PIN stored, it opens
        // on the PIN entry screen.
        MainActivity main = (MainActivity) driver.logIn();
        ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertTrue(driver.waitFor(main::isFinishing, WAIT));
        driver.follow(main);
        Activity shown = driver.startApp();
        assertTrue(shown instanceof OTPActivity);
        return (OTPActivity) shown;
    }

    private boolean refreshTokenIsValid(String refreshToken) {
        // A refresh token is valid while the backend stub still has a session open for it.
        return driver.backend.sessionOpen(refreshToken);
    }
}
