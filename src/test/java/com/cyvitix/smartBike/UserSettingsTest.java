/*
 * Robolectric tests that drive the app through AppDriver against a backend server that each test
 * starts afresh. Each test logs in, opens the bike screen and then Bike Settings, searches for a
 * user by phone or email for the secondary or tertiary slot, and confirms the change on the OTP
 * sheet. It then checks the toasts, the sheets' fields and the user_list that the backend keeps
 * for the bike. The helpers depend on call order: logInToBikeList sets main, which every later
 * helper reads, and chooseBike must run before openBikeSettings. The refusal tests compare the
 * backend's functionality string before and after.
 */
package com.cyvitix.smartBike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hbb20.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.UnaryOperator;

import stubs.app.AppDriver;

/**
 * View one's own details (menu User Settings on the bike list) and manage the users
 * of the bike shown (menu Bike Settings), each change confirmed with an OTP sent to the user's own
 * phone.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {
    /**
     * The tag name that the bike list must offer after login, as checked in logInToBikeList.
     */
    private static final String BIKE = "SBM-0001";
    private static final String RAVI = "Ravi Kumar";
    private static final String RAVI_PHONE = "9123456780";
    private static final String RAVI_EMAIL = "ravi@acme.example";

    private AppDriver driver;
    private MainActivity main;
    /**
     * The id the backend returns for the bike, used to read its functionality.
     */
    private int sbmId;
    /**
     * Compared with the user_id stored in a slot to prove the searched user was the one added.
     */
    private int raviId;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Registers the bike under the company, and the next line makes the driver's user its
        // primary user, so the login helper finds it on the list.
        sbmId = driver.backend.addBike(AppDriver.COMPANY, BIKE, "AA:BB:CC:DD:EE:01");
        driver.backend.assignBike(sbmId, driver.userId, "primary");
        // Ravi belongs to the same company but is assigned to no bike, so a search can find him
        // and put him in a slot.
        raviId = driver.backend.addUser(AppDriver.COMPANY, RAVI, 91, RAVI_PHONE, RAVI_EMAIL);
    }

    @After
    public void tearDown() {
        // Stops activities, services and the backend, so the next test's constructor starts from
        // fresh state.
        driver.close();
    }

    // ---- own details and bike users ----

    @Test
    public void viewOwnDetails() {
        logInToBikeList();
        chooseBike();
        // The User Settings menu item is used from the bike list, so the test returns there after
        // choosing the bike.
        backToBikeList();

        menu(R.id.user_settings_menu);
        Fragment sheet = sheet(main.getSupportFragmentManager(), "UserSettings sheet");
        assertEquals(AppDriver.USER_NAME, text(sheet, R.id.user_name));
        assertEquals(AppDriver.PHONE, text(sheet, R.id.phone_number));
        assertEquals(AppDriver.EMAIL, text(sheet, R.id.email_id));
        // The picker gives the code as a string without the plus sign.
        assertEquals("91", this.<CountryCodePicker>view(sheet, R.id.ccp_user_settings).getSelectedCountryCode());
        // The submit button is hidden, so one's own details are only shown on this sheet, not
        // edited.
        assertEquals(View.GONE, view(sheet, R.id.submit_user_settings).getVisibility());
    }

    @Test
    public void makeAUserFoundByPhoneTheSecondaryUser() {
        logInToBikeList();
        chooseBike();

        Fragment bikeSettings = openBikeSettings();
        // texts collects visible TextView text, or the hint where the text is empty; the phone is
        // shown as "+91" joined to the number.
        List<String> shown = AppDriver.texts(bikeSettings.requireView());
        assertTrue(shown.contains(AppDriver.USER_NAME));
        assertTrue(shown.contains("+91" + AppDriver.PHONE));
        assertTrue(shown.contains(AppDriver.EMAIL));
        assertFalse(shown.contains(RAVI));

        // The found-user sheet is added to the activity's fragment manager, not to the child
        // manager of Bike Settings.
        search(bikeSettings, R.id.edit_secondary_user, RAVI_PHONE);
        Fragment found = awaitSheet(main.getSupportFragmentManager(), "UserSettings sheet");
        // ShadowToast keeps only the latest toast, so this check must come before any later toast.
        assertEquals("User Data Found", ShadowToast.getTextOfLatestToast());
        assertEquals(RAVI, text(found, R.id.user_name));
        assertEquals(RAVI_PHONE, text(found, R.id.phone_number));
        assertEquals(RAVI_EMAIL, text(found, R.id.email_id));
        click(found, R.id.submit_user_settings);
        // identity types the OTP exactly as the backend sent it to the logged-in user's phone, not
        // to Ravi's.
        enterOtp(UnaryOperator.identity());

        awaitToast("Details Updated SuccessFully");
        JsonObject secondary = user("secondary");
        assertEquals(raviId, secondary.get("user_id").getAsInt());
        assertEquals(RAVI, secondary.get("user_name").getAsString());
        // Filling the secondary slot leaves the primary user unchanged.
        assertEquals(driver.userId, user("primary").get("user_id").getAsInt());
        List<String> after = AppDriver.texts(sheet(main.getSupportFragmentManager(), "BikeSettings Sheet").requireView());
        assertTrue(after.contains(RAVI));
        assertTrue(after.contains("+91" + RAVI_PHONE));
        assertTrue(after.contains(RAVI_EMAIL));
    }

    // ---- search, creation and refusals ----

    @Test
    public void searchByEmailRefusesAnInvalidOneAndFindsAValidOneWithHisCountryCode() {
        // Code 44 differs from the search picker's default of 91, so a found 44 must come from the
        // backend's record.
        int oliverId = driver.backend.addUser(AppDriver.COMPANY, "Oliver Grant", 44, "7700900123", "oliver@acme.example");
        logInToBikeList();
        chooseBike();
        Fragment bikeSettings = openBikeSettings();
        click(bikeSettings, R.id.tertiary_edit_user);
        Fragment search = sheet(bikeSettings.getChildFragmentManager(), "UserSettings sheet");
        click(search, R.id.search_dropDown);
        // Choosing "Email ID" hides the phone input layout and shows the email field.
        this.<AutoCompleteTextView>view(search, R.id.search_using).setText("Email ID");
        assertEquals(View.GONE, view(search, R.id.layout_user_input_search).getVisibility());
        assertEquals(View.VISIBLE, view(search, R.id.search_user_email).getVisibility());
        // The keyboard shown for it is a text keyboard for an email address.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                this.<EditText>view(search, R.id.search_user_email).getInputType());

        // An address with no top-level domain gets an error on the field, and the search sheet
        // stays open.
        type(search, R.id.search_user_email, "oliver@acme");
        click(search, R.id.search_user);
        assertEquals("Enter Valid Email ID", error(search, R.id.search_user_email));
        assertTrue(search.isAdded());

        // The test expects a padded, mixed-case address to still find Oliver.
        type(search, R.id.search_user_email, " Oliver@Acme.Example ");
        click(search, R.id.search_user);
        Fragment found = awaitSheet(main.getSupportFragmentManager(), "UserSettings sheet");
        assertEquals("Oliver Grant", text(found, R.id.user_name));
        assertEquals("7700900123", text(found, R.id.phone_number));
        assertEquals("44", this.<CountryCodePicker>view(found, R.id.ccp_user_settings).getSelectedCountryCode());
        click(found, R.id.submit_user_settings);
        enterOtp(UnaryOperator.identity());

        awaitToast("Details Updated SuccessFully");
        JsonObject tertiary = user("tertiary");
        assertEquals(oliverId, tertiary.get("user_id").getAsInt());
        // The slot stores the country code as a number.
        assertEquals(44, tertiary.get("country_code").getAsInt());
    }

    @Test
    public void aUserNotFoundIsCreatedAsTheTertiaryUser() {
        logInToBikeList();
        chooseBike();
        Fragment bikeSettings = openBikeSettings();
        // An unregistered number gives "No User Found" and an empty sheet for creating the user.
        search(bikeSettings, R.id.tertiary_edit_user, "9000000001");
        Fragment create = awaitSheet(main.getSupportFragmentManager(), "UserSettings sheet");
        assertEquals("No User Found", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(create, R.id.user_name));

        type(create, R.id.user_name, "Meera Das");
        type(create, R.id.phone_number, "9000000001");
        type(create, R.id.email_id, "meera@acme.example");
        click(create, R.id.submit_user_settings);
        enterOtp(UnaryOperator.identity());

        awaitToast("Details Updated SuccessFully");
        JsonObject tertiary = user("tertiary");
        int newId = tertiary.get("user_id").getAsInt();
        // userDetails returns JSON with the keys name, phone and countryCode.
        JsonObject created = JsonParser.parseString(driver.backend.userDetails(newId)).getAsJsonObject();
        assertEquals("Meera Das", created.get("name").getAsString());
        assertEquals("9000000001", created.get("phone").getAsString());
        // The country code of the created user was never changed from the default 91.
        assertEquals(91, created.get("countryCode").getAsInt());
        // the new account's password is not written to the log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg != null && log.msg.contains("\"password\"")));
        assertTrue(AppDriver.texts(sheet(main.getSupportFragmentManager(), "BikeSettings Sheet").requireView())
                .contains("Meera Das"));
    }

    @Test
    public void searchedUserWhoIsOneselfOrAlreadyTheOtherSlotIsRefused() {
        // Ravi is already secondary before login, so the bike screen lists him.
        driver.backend.assignBike(sbmId, raviId, "secondary");
        logInToBikeList();
        chooseBike();
        Fragment bikeSettings = openBikeSettings();
        assertTrue(AppDriver.texts(bikeSettings.requireView()).contains(RAVI));
        String before = driver.backend.functionality(sbmId);

        // Searching for oneself in the tertiary slot is refused with the same toast as searching
        // for the user already in the secondary slot.
        search(bikeSettings, R.id.tertiary_edit_user, AppDriver.PHONE);
        awaitToast("Searched User is already added onto your Bike");

        // Clears the latest toast, so the next awaitToast cannot pass on the first refusal's
        // toast.
        ShadowToast.reset();
        search(bikeSettings, R.id.tertiary_edit_user, RAVI_PHONE);
        awaitToast("Searched User is already added onto your Bike");

        // Neither refused search opened a found-user sheet.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("UserSettings sheet"));
        assertEquals(before, driver.backend.functionality(sbmId));
    }

    @Test
    public void aWrongOtpChangesNothing() {
        logInToBikeList();
        chooseBike();
        String before = driver.backend.functionality(sbmId);
        Fragment bikeSettings = openBikeSettings();
        search(bikeSettings, R.id.edit_secondary_user, RAVI_PHONE);
        click(awaitSheet(main.getSupportFragmentManager(), "UserSettings sheet"), R.id.submit_user_settings);
        // Keeps six digits but makes them wrong: a sent 123456 becomes 123457, and 999999 becomes
        // 1000000 % 1000000 = 0, formatted as "000000".
        enterOtp(otp -> String.format("%06d", (Integer.parseInt(otp) + 1) % 1_000_000));

        awaitToast("OTP Mismatch");
        assertEquals(before, driver.backend.functionality(sbmId));
        // The locally stored secondary user name stays empty.
        assertEquals("", new ApplicationSettings(main).getAppSettingString(ApplicationSettings.SECONDARY_USERNAME));
        // The OTP sheet stays added, so the user can type the OTP again.
        assertTrue(sheet(main.getSupportFragmentManager(), "Enter OTPPin Sheet").isAdded());
    }

    @Test
    public void creatingAUserWithoutTheRightIsRefused() {
        // The refusal comes only after the OTP, when the backend is asked to register Kiran.
        driver.backend.forbidUserRegistration(driver.userId);
        logInToBikeList();
        chooseBike();
        String before = driver.backend.functionality(sbmId);
        Fragment bikeSettings = openBikeSettings();
        search(bikeSettings, R.id.edit_secondary_user, "9000000002");
        Fragment create = awaitSheet(main.getSupportFragmentManager(), "UserSettings sheet");
        type(create, R.id.user_name, "Kiran Rao");
        type(create, R.id.phone_number, "9000000002");
        type(create, R.id.email_id, "kiran@acme.example");
        click(create, R.id.submit_user_settings);
        enterOtp(UnaryOperator.identity());

        awaitToast("Error! You are not authorized to perform this operation");
        assertEquals(before, driver.backend.functionality(sbmId));
        assertEquals("", new ApplicationSettings(main).getAppSettingString(ApplicationSettings.SECONDARY_USERNAME));
    }

    // ---- helpers ----

    /** Logs in (the bike is assigned to the user as primary) and waits for the bike list to offer it. */
    private void logInToBikeList() {
        // Every later helper reads main.
        main = driver.logInToBikeList();
        AutoCompleteTextView bikes = main.findViewById(R.id.Add_Bike_Tagname_AutoCompleteTextview);
        assertEquals(BIKE, bikes.getText().toString());
        // A minute later: the backend gives the user a new OTP only a minute after the login one.
        driver.backend.advanceClock(61_000);
    }

    /** Submits the bike on the list; the bike screen shows and refreshes the bike's users. */
    private void chooseBike() {
        // performClick does not run started services, so runStartedServices creates them right
        // after.
        main.findViewById(R.id.submit_detail).performClick();
        driver.runStartedServices();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("show sbm fragment");
        assertTrue(shown != null && shown.isVisible());
        // Advances the main looper 600 ms so delayed work on the bike screen runs before waiting
        // for the toast.
        driver.idleFor(600);
        awaitToast("Bike's data updated");
    }

    /** Back on the bike screen disconnects and shows the bike list again, which refreshes the bikes. */
    private void backToBikeList() {
        main.onBackPressed();
        assertTrue(driver.waitFor(() -> {
            Fragment list = main.getSupportFragmentManager().findFragmentByTag("enter sbm fragment");
            return list != null && list.isVisible();
        }, 10_000));
        // Checked right after the wait, before the refresh toast replaces it.
        assertEquals("SBM DISCONNECTED", ShadowToast.getTextOfLatestToast());
        driver.idleFor(600);
        awaitToast("Assigned Bike's Refreshed");
    }

    private Fragment openBikeSettings() {
        menu(R.id.bike_settings_menu);
        Fragment sheet = sheet(main.getSupportFragmentManager(), "BikeSettings Sheet");
        // For the primary user, both slots' Edit buttons are shown.
        assertEquals(View.VISIBLE, view(sheet, R.id.edit_secondary_user).getVisibility());
        assertEquals(View.VISIBLE, view(sheet, R.id.tertiary_edit_user).getVisibility());
        return sheet;
    }

    /** Taps the slot's Edit on the bike settings sheet and searches by mobile number. */
    private void search(Fragment bikeSettings, int editButton, String phone) {
        click(bikeSettings, editButton);
        Fragment search = sheet(bikeSettings.getChildFragmentManager(), "UserSettings sheet");
        // Every phone number used in these tests is searched under the picker's default code.
        assertEquals("91", this.<CountryCodePicker>view(search, R.id.ccp_search_user).getSelectedCountryCode());
        type(search, R.id.users_choice_for_search, phone);
        click(search, R.id.search_user);
    }

    /** Waits for the OTP sheet, then types the OTP the backend sent to the user's own phone (as typed) and submits it. */
    private void enterOtp(UnaryOperator<String> typed) {
        Fragment sheet = awaitSheet(main.getSupportFragmentManager(), "Enter OTPPin Sheet");
        // lastOtp is looked up by the driver's phone, because the OTP goes to the logged-in user
        // and not to the user being added.
        String sent = driver.backend.lastOtp(AppDriver.PHONE);
        assertNotNull(sent);
        type(sheet, R.id.otp_pin, typed.apply(sent));
        click(sheet, R.id.submit_otp_pin);
    }

    private void awaitToast(String text) {
        // The result of waitFor is ignored, so on time-out the assertEquals below reports the
        // toast actually shown.
        driver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private void menu(int itemId) {
        Menu menu = ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu();
        // Fails if the item is hidden on the current screen.
        assertTrue(menu.findItem(itemId).isVisible());
        // Runs the item as if tapped; idle then runs the posted work that adds the sheet.
        menu.performIdentifierAction(itemId, 0);
        driver.idle();
    }

    /** The bike's user of that type in the functionality the backend keeps. */
    private JsonObject user(String type) {
        // The functionality JSON holds a user_list array of objects, each with a user_type.
        JsonObject functionality = JsonParser.parseString(driver.backend.functionality(sbmId)).getAsJsonObject();
        for (JsonElement e : functionality.getAsJsonArray("user_list")) {
            if (type.equals(e.getAsJsonObject().get("user_type").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // The first matching entry is returned; if none matches, the failure message shows the
        // whole JSON.
        throw new AssertionError("no " + type + " user in " + functionality);
    }

    /**
     * Checks only what is already added and does not wait; used after a click has already idled
     * the looper.
     */
    private static Fragment sheet(FragmentManager fm, String tag) {
        Fragment sheet = fm.findFragmentByTag(tag);
        assertNotNull("no " + tag + " shown", sheet);
        assertTrue(sheet.isAdded());
        return sheet;
    }

    private Fragment awaitSheet(FragmentManager fm, String tag) {
        // Also waits for getView to be non-null, since callers read the sheet's views at once; the
        // failure message includes the latest toast.
        assertTrue("no " + tag + " shown: " + ShadowToast.getTextOfLatestToast(), driver.waitFor(() -> {
            Fragment sheet = fm.findFragmentByTag(tag);
            return sheet != null && sheet.isAdded() && sheet.getView() != null;
        }, 10_000));
        // Looked up again because the lambda cannot return the fragment it found.
        return fm.findFragmentByTag(tag);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Fragment sheet, int id) {
        View view = sheet.requireView().findViewById(id);
        assertNotNull(view);
        // The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller.
        return (T) view;
    }

    private String text(Fragment sheet, int id) {
        return this.<EditText>view(sheet, id).getText().toString();
    }

    private String error(Fragment sheet, int id) {
        CharSequence error = this.<EditText>view(sheet, id).getError();
        // Returns null when the field has no error set.
        return error == null ? null : error.toString();
    }

    private void type(Fragment sheet, int id, String text) {
        // Sets the text directly, with no focus or key events.
        this.<EditText>view(sheet, id).setText(text);
    }

    private void click(Fragment sheet, int id) {
        View button = view(sheet, id);
        // A hidden button cannot be pressed here, so tests only press what a user could see.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Runs the work the click posted on the main looper.
        driver.idle();
    }
}
