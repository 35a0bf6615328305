/*
 * Manages the users attached to the record identified by the stored SBM_ID. It searches for a user
 * by email or phone, requests and checks an OTP, creates an account, rewrites the stored user
 * list, fetches the SBM tree and logs out. Each public method builds a JSON body, enqueues an
 * asynchronous Retrofit call and reports the outcome through the UserManagementInterface callbacks
 * of the Context given to the constructor. The usual order is toSearchUser, then getOTP, which
 * hands back a txnId in onOTPSent, then validateOTP. On success that call goes to createUser when
 * userStatus is true, and createUser then calls updateUserDetails with the new id; otherwise it
 * goes straight to updateUserDetails. ApplicationSettings is the shared state: methods read the
 * logged-in, secondary and tertiary users from it, and a successful updateUserDetails writes the
 * edited slot back.
 */
package com.cyvitix.smartBike.Network;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyvitix.smartBike.ApplicationSettings;

import java.math.BigInteger;
import java.security.SecureRandom;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserManagementTask {

    ApplicationSettings applicationSettings;
    ApiInterface apiInterface;
    JsonParser jsonParser;
    /**
     * Every result of every request is delivered through this listener; it is the same object as
     * the Context passed to the constructor.
     */
    UserManagementInterface userManagementInterface;
    Context context;
    /**
     * Read once when the object is built, so getOTP and validateOTP keep using this value even if
     * the setting changes later; createUser reads the setting again per call.
     */
    String companyName = "";


    public UserManagementTask(Context context) {
        this.context = context;
        applicationSettings = new ApplicationSettings(context);
        companyName = applicationSettings.getAppSettingString(ApplicationSettings.STRING_COMPANY_NAME);
        apiInterface = RetrofitClient.getInstance(context).getClient();
        jsonParser = new JsonParser();
        // The Context must also implement UserManagementInterface, or this cast throws
        // ClassCastException and the task cannot be constructed.
        userManagementInterface = (UserManagementInterface) context;
    }

    /**
     * Looks up one existing user by email or by phone number, then checks whether the match may
     * fill the slot named by userType. It ends with exactly one of userAlreadyExists, onSearched
     * or searchedUserNotFound, except for a 200 reply with a null body or a non-success status,
     * which calls none of them.
     */
    public void toSearchUser(Context context, String toSearch, boolean isEmailId, String userType, String countryCode) {

        Log.d("UserManagementTask", toSearch + " " + isEmailId + " " + applicationSettings.getAppSettingInt(ApplicationSettings.PRIMARY_COUNTRY_CODE));
        Log.d("toSearchUserTask", toSearch + " " + isEmailId + " " + userType + " " + countryCode);
        RequestBody requestBody;

        JSONObject jsonObject = new JSONObject();
        try {
            // The flag picks the body shape: either only "email", or "phoneNumber" plus
            // "countryCode"; the two are never sent together.
            if (isEmailId) {
                jsonObject.put("email", toSearch);
            } else {
                // BigInteger keeps numbers above the int and long range as a JSON number, for
                // example "9876543210" becomes 9876543210. Non-digit text throws
                // NumberFormatException, which the catch below swallows, so the request then goes
                // out as an empty object "{}".
                BigInteger phoneNumber = new BigInteger(toSearch);
                jsonObject.put("phoneNumber", phoneNumber);
                // Parsed to an int so the server gets a number, for example "91" becomes 91; a
                // non-numeric code is handled like a bad phone number above.
                jsonObject.put("countryCode", Integer.parseInt(countryCode));
            }
        } catch (Exception e) {
            System.out.println("toSearch " + e);
            e.printStackTrace();
        }

        requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        apiInterface.searchUser(requestBody).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responseSearchUser", response.code() + response.message());
                    // Only 200 counts as a found user here; every other code, 201 included, is
                    // handled as an error reply in the else branch.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            Log.d("responseSearchUser", "" + response.body());
                            JsonElement responseBody = response.body();
                            JsonObject loginResponse = jsonParser.parse(responseBody.toString()).getAsJsonObject();
                            String status = loginResponse.get("status").getAsString();
                            if (status.equalsIgnoreCase("success")) {
                                // Only the first element of "data" is used. An empty array or a
                                // missing field throws, and the catch reports it as
                                // searchedUserNotFound(true, userType).
                                JsonObject dataObj = responseBody.getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
                                JsonElement usernameElement = dataObj.get("username");
                                JsonElement phoneNumberElement = dataObj.get("contact_number");
                                JsonElement emailIdElement = dataObj.get("email");
                                JsonElement countryCodeElement = dataObj.get("country_code");
                                JsonElement userIdElement = dataObj.get("id");
                                String username = usernameElement.getAsString();
                                // contact_number must be numeric, or getAsBigInteger throws and
                                // the search is reported as failed.
                                BigInteger mobileNumber = phoneNumberElement.getAsBigInteger();
                                String emailId = emailIdElement.getAsString();
                                String countryCode = countryCodeElement.getAsString();
                                String phoneNumberStr = String.valueOf(mobileNumber);
                                int userId = userIdElement.getAsInt();
                                // Searching for yourself is rejected. LOGIN_USER_ID is stored as
                                // text and parsed here, so a missing value throws and ends in the
                                // catch.
                                if (userId == Integer.parseInt(applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID))) {
                                    userManagementInterface.userAlreadyExists();
                                } else {
                                    if (userType.equalsIgnoreCase("secondary")) {
                                        // When adding a secondary, a match that already sits in
                                        // the tertiary slot is refused. A tertiary counts as
                                        // present only when its stored username is non-null and
                                        // non-empty. Example: stored tertiary id 42 and a search
                                        // returning id 42 gives userAlreadyExists.
                                        if (!(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME) == null || applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME).equals("")) && userId == applicationSettings.getAppSettingInt(ApplicationSettings.TERTIARY_USERID)) {
                                            userManagementInterface.userAlreadyExists();
                                        } else {
                                            userManagementInterface.onSearched(username, phoneNumberStr, emailId, countryCode, userId, userType);
                                        }
                                    } else if (userType.equalsIgnoreCase("tertiary")) {
                                        // Mirror of the check above: a tertiary candidate is
                                        // refused if it is already the stored secondary.
                                        if (!(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME) == null || applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME).equals("")) && userId == applicationSettings.getAppSettingInt(ApplicationSettings.SECONDARY_USERID)) {
                                            userManagementInterface.userAlreadyExists();
                                        } else {
                                            userManagementInterface.onSearched(username, phoneNumberStr, emailId, countryCode, userId, userType);
                                        }
                                    } else {
                                        // Any other userType, including the empty string, skips
                                        // the slot checks and passes the match straight on.
                                        userManagementInterface.onSearched(username, phoneNumberStr, emailId, countryCode, userId, userType);
                                    }

                                }
                            }
                        }
                    } else {
                        // The error body is expected to be JSON with a "message". A
                        // case-insensitive "no user found" gives false; any other message gives
                        // true. The same true value is used for exceptions and network failures
                        // below.
                        JsonObject loginResponse = jsonParser.parse(response.errorBody().string()).getAsJsonObject();
                        String message = loginResponse.get("message").getAsString();
                        if (message.toLowerCase().contains("no user found")) {
                            userManagementInterface.searchedUserNotFound(false, userType);
                        } else {
                            userManagementInterface.searchedUserNotFound(true, userType);
                        }

                    }
                } catch (Exception e) {
                    Log.d("searchUserExc", e.toString());
                    e.printStackTrace();
                    userManagementInterface.searchedUserNotFound(true, userType);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Transport failures such as no network are reported the same way as an unexpected
                // server error.
                userManagementInterface.searchedUserNotFound(true, userType);
            }
        });
    }

    /**
     * Asks the server to send an OTP and returns its transaction id through onOTPSent together
     * with the unchanged arguments. userStatus is the flag validateOTP later uses to choose
     * between createUser and updateUserDetails.
     */
    public void getOTP(String username, String phoneNumber, String emailId, String countryCode, String userType, String userId, boolean userStatus) {
        Log.d("getOTPTask", username + " " + phoneNumber + " " + emailId + " " + countryCode + " " + userType + " " + userId + " " + userStatus);
        RequestBody requestBody;

        JSONObject jsonObject = new JSONObject();
        try {
            // The OTP is sent to the logged-in user's own phone, not to the person being added or
            // edited. username, phoneNumber, emailId and the rest are not sent. They only pass
            // through to onOTPSent, so the caller can hand them back to validateOTP.
            jsonObject.put("phone", applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_MOBILE_NUMBER));
            jsonObject.put("appId", "tag-sync");
            jsonObject.put("authType", "phone-email");
            // The stored integer code gets a leading plus sign, for example 91 becomes "+91"; the
            // phone number itself is sent as stored.
            jsonObject.put("code", "+" + applicationSettings.getAppSettingInt(ApplicationSettings.LOGIN_COUNTRY_CODE));
        } catch (Exception e) {
            System.out.println("GetOTP " + e);
            e.printStackTrace();
        }
        requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // The company name read at construction is passed with the request.
        apiInterface.getOtp(requestBody, companyName).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responseGetOTP", response.code() + response.message());
                    // Both 200 and 201 are accepted as success here.
                    if (response.code() == 200 || response.code() == 201) {
                        if (response.body() != null) {
                            Log.d("responseOTP2", "" + response.body());
                            JsonElement responseBody = response.body();
                            JsonObject loginResponse = jsonParser.parse(responseBody.toString()).getAsJsonObject();
                            String status = loginResponse.get("status").getAsString();
                            if (status.equalsIgnoreCase("success")) {
                                // The txnId comes from the first element of "data". If it is
                                // missing, the exception path reports onOTPFailure, so the caller
                                // never gets a null txnId.
                                JsonObject dataObj = responseBody.getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
                                JsonElement txnIdElement = dataObj.get("txnId");
                                String txnId = txnIdElement.getAsString();

                                userManagementInterface.onOTPSent(txnId, username, phoneNumber, emailId, countryCode, userType, userId, userStatus);
                            }

                        }
                    } else {
                        // No detail is given to the listener; every failure of this call looks the
                        // same to it.
                        userManagementInterface.onOTPFailure();
                    }
                } catch (Exception e) {
                    Log.d("login exception", e.toString());
                    e.printStackTrace();
                    userManagementInterface.onOTPFailure();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                userManagementInterface.onOTPFailure();
            }
        });
    }

    /**
     * Checks the OTP the user typed against txnId and, on success, continues the add or edit flow
     * with the values passed through from getOTP. Failures are reported through
     * onOTPValidationFailed with a message ready to show.
     */
    public void validateOTP(String txnId, String token, String username, String phoneNumber, String emailId, String countryCode, String userType, String userId, boolean userStatus) {
        Log.d("validateOTPTask", txnId + " " + username + " " + phoneNumber + " " + emailId + " " + countryCode + " " + userType + " " + userId + " " + userStatus);
        RequestBody requestBody;


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("txnId", txnId);
        } catch (Exception e) {
            System.out.println("ValidateOTP " + e);
            e.printStackTrace();
        }
        requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        apiInterface.validateOTP(requestBody, companyName).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responseGetOTP", response.code() + response.message());
                    // Only the status code is checked; the reply body is not read before the next
                    // request starts.
                    if (response.code() == 200 || response.code() == 201) {

                        // true runs createUser, which makes an account and then calls
                        // updateUserDetails with the server-assigned id; false updates the slot
                        // directly with the given userId.
                        if (userStatus) {
                            createUser(username, phoneNumber, emailId, countryCode, userType, userId);
                        } else {
                            updateUserDetails(username, phoneNumber, emailId, countryCode, userType, userId);
                        }

                    } else {
                        // For 457 the server message is matched exactly, ignoring case, against
                        // two known texts. Any rewording on the server side falls through to the
                        // generic "Failed to validate OTP".
                        if (response.code() == 457) {
                            JsonObject loginResponse = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
                            String message = loginResponse.get("message").getAsString();
                            if (message.equalsIgnoreCase("Token could not be validated"))
                                userManagementInterface.onOTPValidationFailed("OTP Mismatch");
                            else if (message.equalsIgnoreCase("Txn Id sent is invalid or expired."))
                                userManagementInterface.onOTPValidationFailed("OTP has expired. Please click on RESEND OTP");
                            else
                                userManagementInterface.onOTPValidationFailed("Failed to validate OTP");
                        } else if (response.code() == 456) {
                            // 456 and 459 have fixed messages; any other non-2xx code gets the
                            // timeout message below.
                            userManagementInterface.onOTPValidationFailed("OTP validation Failed. Email us at support@company.example");
                        } else if (response.code() == 459) {
                            userManagementInterface.onOTPValidationFailed("OTP has been generated recently");
                        } else
                            userManagementInterface.onOTPValidationFailed("Connection timed out while validating otp." + " If this persists, email us at support@company.example");

                    }
                } catch (Exception e) {
                    Log.d("getOTPUserManage", e.toString());
                    e.printStackTrace();
                    // Reached when, for example, the error body is not JSON or has no "message"
                    // field.
                    userManagementInterface.onOTPValidationFailed("Please try again later!" + " If issue persist email us at support@company.example");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                userManagementInterface.onOTPValidationFailed("Please try again later!" + " If issue persist email us at support@company.example");
            }
        });
    }

    /**
     * Sends the complete user list for the stored SBM_ID, not just the changed user. The slot
     * named by userType takes its values from the arguments; every other slot is rebuilt from
     * stored settings. On success the edited slot is written back to settings and onDetailsUpdated
     * fires; otherwise onDetailsUpdatedFailed fires with an empty message.
     */
    public void updateUserDetails(String username, String phoneNumber, String emailId, String countryCode, String userType, String userId) {
        Log.d("updateUserDetailsTask", username + " " + phoneNumber + " " + emailId + " " + countryCode + " " + userType + " " + userId);
        RequestBody requestBody;
        JSONObject jsonObject = new JSONObject();
        JSONObject functionality = new JSONObject();
        JSONArray userList = new JSONArray();
        JSONObject primaryObj = new JSONObject();
        JSONObject secondaryObj = new JSONObject();
        JSONObject tertiaryObj = new JSONObject();
        try {
            jsonObject.put("sbm_id", applicationSettings.getAppSettingInt(ApplicationSettings.SBM_ID));
            // An empty userType means the primary user itself is being edited, so its entry comes
            // from the arguments. Otherwise the primary entry always comes from the logged-in
            // user's stored details.
            if (userType.equalsIgnoreCase("")) {
                primaryObj.put("user_id", Integer.parseInt(userId));
                primaryObj.put("email", emailId);
                primaryObj.put("user_name", username);
                primaryObj.put("user_type", "primary");
                primaryObj.put("country_code", Integer.parseInt(countryCode));
                BigInteger phoneNumberBigInt = new BigInteger(phoneNumber);
                primaryObj.put("phone_number", phoneNumberBigInt);
            } else {
                primaryObj.put("user_id", Integer.parseInt(applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID)));
                primaryObj.put("email", applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_EMAIL_ID));
                primaryObj.put("user_name", applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USERNAME));
                primaryObj.put("user_type", "primary");
                primaryObj.put("country_code", applicationSettings.getAppSettingInt(ApplicationSettings.LOGIN_COUNTRY_CODE));
                // The stored login phone number must be digits only, or BigInteger throws and the
                // catch ends the building of the body.
                BigInteger phoneNumberBigInt = new BigInteger(applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_MOBILE_NUMBER));
                primaryObj.put("phone_number", phoneNumberBigInt);
            }


            // The secondary entry comes from the arguments when it is the slot being edited.
            // Otherwise it is copied from settings, but only when a non-empty secondary username
            // is stored, so an empty slot is left out of the list.
            if (userType.equalsIgnoreCase("secondary")) {
                secondaryObj.put("user_id", Integer.parseInt(userId));
                secondaryObj.put("email", emailId);
                secondaryObj.put("user_name", username);
                secondaryObj.put("user_type", "secondary");
                secondaryObj.put("country_code", Integer.parseInt(countryCode));
                BigInteger phoneNumberBigInt = new BigInteger(phoneNumber);
                secondaryObj.put("phone_number", phoneNumberBigInt);
                userList.put(secondaryObj);
            } else if (!(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME) == null || applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME).equals(""))) {
                secondaryObj.put("user_id", applicationSettings.getAppSettingInt(ApplicationSettings.SECONDARY_USERID));
                secondaryObj.put("email", applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_EMAIL_ID));
                secondaryObj.put("user_name", applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME));
                secondaryObj.put("user_type", "secondary");
                secondaryObj.put("country_code", applicationSettings.getAppSettingInt(ApplicationSettings.SECONDARY_COUNTRY_CODE));
                BigInteger phoneNumberBigInt = new BigInteger(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_PHONE_NUMBER));
                secondaryObj.put("phone_number", phoneNumberBigInt);
                userList.put(secondaryObj);
            }

            // Same rule for the tertiary slot: arguments when edited, stored values when present,
            // omitted otherwise.
            if (userType.equalsIgnoreCase("tertiary")) {
                tertiaryObj.put("user_id", Integer.parseInt(userId));
                tertiaryObj.put("email", emailId);
                tertiaryObj.put("user_name", username);
                tertiaryObj.put("user_type", "tertiary");
                tertiaryObj.put("country_code", Integer.parseInt(countryCode));
                BigInteger phoneNumberBigInt = new BigInteger(phoneNumber);
                tertiaryObj.put("phone_number", phoneNumberBigInt);
                userList.put(tertiaryObj);
            } else if (!(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME) == null || applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME).equals(""))) {
                tertiaryObj.put("user_id", applicationSettings.getAppSettingInt(ApplicationSettings.TERTIARY_USERID));
                tertiaryObj.put("email", applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_EMAIL_ID));
                tertiaryObj.put("user_name", applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME));
                tertiaryObj.put("user_type", "tertiary");
                tertiaryObj.put("country_code", applicationSettings.getAppSettingInt(ApplicationSettings.TERTIARY_COUNTRY_CODE));
                BigInteger phoneNumberBigInt = new BigInteger(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_PHONE_NUMBER));
                tertiaryObj.put("phone_number", phoneNumberBigInt);
                userList.put(tertiaryObj);
            }
            // The primary entry is always appended last. Example: editing the tertiary while a
            // secondary is stored gives [secondary from settings, tertiary from arguments, primary
            // from login settings].
            userList.put(primaryObj);
            functionality.put("user_list", userList);
            jsonObject.put("functionality", functionality);
        } catch (Exception e) {
            System.out.println("UploadFunctionality " + e);
            e.printStackTrace();
        }

        requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Log.d("UprequestBody_Func", jsonObject.toString());
        apiInterface.updateSettingsData(requestBody).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responseUpdateData", response.code() + response.message());
                    if (response.code() == 200 || response.code() == 201) {
                        if (response.body() != null) {
                            Log.d("responseUpdateData_1", "" + response.body());
                            JsonElement responseBody = response.body();
                            JsonObject loginResponse = jsonParser.parse(responseBody.toString()).getAsJsonObject();
                            String status = loginResponse.get("status").getAsString();
                            // Settings are changed only after the server reports "success", so
                            // local values follow only changes the server accepted.
                            if (status.equalsIgnoreCase("success")) {

                                // Editing the primary updates both the LOGIN_* and PRIMARY_* keys
                                // so both stay in step. No user id is written for the primary,
                                // because its id does not change.
                                if (userType.equalsIgnoreCase("")) {
                                    applicationSettings.setAppSetting(ApplicationSettings.LOGIN_EMAIL_ID, emailId);
                                    applicationSettings.setAppSetting(ApplicationSettings.LOGIN_USERNAME, username);
                                    applicationSettings.setAppSetting(ApplicationSettings.LOGIN_MOBILE_NUMBER, phoneNumber);
                                    applicationSettings.setAppSetting(ApplicationSettings.LOGIN_COUNTRY_CODE, Integer.parseInt(countryCode));

                                    applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_USERNAME, username);
                                    applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_EMAIL_ID, emailId);
                                    applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_PHONE_NUMBER, phoneNumber);
                                    applicationSettings.setAppSetting(ApplicationSettings.PRIMARY_COUNTRY_CODE, Integer.parseInt(countryCode));
                                } else if (userType.equalsIgnoreCase("secondary")) {
                                    applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_USERNAME, username);
                                    applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_PHONE_NUMBER, phoneNumber);
                                    applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_EMAIL_ID, emailId);
                                    // Secondary and tertiary ids are stored as ints; userId must
                                    // therefore be numeric text, which createUser ensures by
                                    // passing the server's uuid.
                                    applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_USERID, Integer.parseInt(userId));
                                    applicationSettings.setAppSetting(ApplicationSettings.SECONDARY_COUNTRY_CODE, Integer.parseInt(countryCode));
                                } else if (userType.equalsIgnoreCase("tertiary")) {
                                    applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_USERNAME, username);
                                    applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_PHONE_NUMBER, phoneNumber);
                                    applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_EMAIL_ID, emailId);
                                    applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_USERID, Integer.parseInt(userId));
                                    applicationSettings.setAppSetting(ApplicationSettings.TERTIARY_COUNTRY_CODE, Integer.parseInt(countryCode));
                                }

                                // Called after all writes, so the listener reads the new values
                                // when it reacts.
                                userManagementInterface.onDetailsUpdated();
                            }

                        }
                    } else {
                        // An empty message is passed for every failure of this call; only
                        // createUser supplies a non-empty one.
                        userManagementInterface.onDetailsUpdatedFailed("");
                    }
                } catch (Exception e) {
                    Log.d("getOTPUserManage", e.toString());
                    e.printStackTrace();
                    userManagementInterface.onDetailsUpdatedFailed("");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                userManagementInterface.onDetailsUpdatedFailed("");
            }
        });
    }


    /**
     * Creates a new account for the person being added, with a random password, one group mapping
     * and one role mapping. On success it chains into updateUserDetails using the id the server
     * returns, so the new account is placed in the userType slot. The userId argument is only
     * logged; the server's id replaces it.
     */
    public void createUser(String username, String phoneNumber, String emailId, String countryCode, String userType, String userId) {
        Log.d("createUserTask", username + " " + phoneNumber + " " + emailId + " " + countryCode + " " + userType + " " + userId);
        RequestBody requestBody;
        JSONObject jsonObject = new JSONObject();
        JSONObject userObj = new JSONObject();
        JSONArray userRoleMapping = new JSONArray();
        JSONArray userGroupMapping = new JSONArray();
        JSONObject user_role = new JSONObject();
        JSONObject user_group = new JSONObject();
        try {

            // Fixed group and role ids, each wrapped in a one-element array.
            user_group.put("id", 6);
            userGroupMapping.put(user_group);

            user_role.put("id", 7);
            userRoleMapping.put(user_role);

            // The phone number goes into this body as a string, unlike the numeric phone fields of
            // the other requests.
            userObj.put("phoneNumber", phoneNumber);
            userObj.put("username", username);
            userObj.put("email", emailId);
            // The password is generated here and not kept or passed to anyone, so the new user's
            // login relies on some other route than this password.
            userObj.put("password", newAccountPassword());
            // firstName repeats the username, and lastName is always empty.
            userObj.put("firstName", username);
            userObj.put("lastName", "");
            userObj.put("userTypeId", 0);

            jsonObject.put("userData", userObj);
            jsonObject.put("userRoleMapping", userRoleMapping);
            jsonObject.put("userGroupMapping", userGroupMapping);
        } catch (Exception e) {
            System.out.println("CreateUser " + e);
        }

        requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        Log.d("CreateUser", username);
        // The company name is read from settings again here instead of using the field filled at
        // construction.
        apiInterface.createUser(requestBody, applicationSettings.getAppSettingString(ApplicationSettings.STRING_COMPANY_NAME)).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responseCreateUser", response.code() + response.message());
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            Log.d("responseCreateUser", "" + response.body());
                            JsonElement responseBody = response.body();

                            JsonObject msg = jsonParser.parse(responseBody.toString()).getAsJsonObject();
                            // This endpoint reports success as a boolean "success" field and gives
                            // its messages under "msg", unlike the "status" and "message" fields
                            // used by the other calls.
                            boolean status = msg.get("success").getAsBoolean();
                            if (status) {
                                // The new id must fit an int; it is turned back into text because
                                // updateUserDetails takes its ids as strings and parses them
                                // again.
                                int userId = msg.get("uuid").getAsInt();
                                updateUserDetails(username, phoneNumber, emailId, countryCode, userType, String.valueOf(userId));

                            } else if (msg.get("msg").getAsString().equalsIgnoreCase("Not authorised for this operation.")) {
                                userManagementInterface.onDetailsUpdatedFailed("Error! You are not authorized to perform this operation");
                            } else
                                userManagementInterface.onDetailsUpdatedFailed("");
                        }
                    } else {
                        userManagementInterface.onDetailsUpdatedFailed("");
                    }
                } catch (Exception e) {
                    Log.d("createUserExc", e.toString());
                    e.printStackTrace();
                    userManagementInterface.onDetailsUpdatedFailed("");
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                userManagementInterface.onDetailsUpdatedFailed("");

            }
        });

    }

    /**
     * BigInteger with 130 bits from SecureRandom, printed in base 32, gives at most 26 characters
     * (130 / 5). Leading zero bits make it shorter. A fixed suffix is then added.
     */
    private static String newAccountPassword() {
        return new BigInteger(130, new SecureRandom()).toString(32) + "SBM123";
    }

    /**
     * Fetches the SBM tree and stores it. When title is "userId" (case ignored), the query uses
     * the logged-in user's id and data is ignored; for any other title, data is sent and the user
     * id is null. Exactly one of the two query values is ever non-null.
     */
    public void fetchSBMTree(String title, String data) {
        String userId = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID);
        Call<JsonElement> call;
        if (title.equalsIgnoreCase("userId"))
            call = apiInterface.getSBMTree(userId, null);
        else
            call = apiInterface.getSBMTree(null, data);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("responseFetchSBMTree", response.code() + response.message());
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            Log.d("responseFetchSBMTree", "" + response.body());
                            JsonElement responseBody = response.body();
                            JsonObject loginResponse = jsonParser.parse(responseBody.toString()).getAsJsonObject();
                            String status = loginResponse.get("status").getAsString();
                            if (status.equalsIgnoreCase("success")) {
                                // getAsJsonArray returns null when "data" is absent, and that case
                                // is reported as onSBMTreeCalled(false).
                                if (responseBody.getAsJsonObject().getAsJsonArray("data") != null) {
                                    JsonArray data = responseBody.getAsJsonObject().getAsJsonArray("data");
                                    // A non-empty list is saved as its JSON text under SBM_LIST
                                    // before the success callback, so the listener can read it at
                                    // once. An empty list does not overwrite SBM_LIST and fires
                                    // onSBMTreeRevoked instead.
                                    if (data.size() > 0) {
                                        applicationSettings.setAppSetting(ApplicationSettings.SBM_LIST, data.toString());
                                        userManagementInterface.onSBMTreeCalled(true);
                                    } else {
                                        userManagementInterface.onSBMTreeRevoked();
                                    }
                                } else
                                    userManagementInterface.onSBMTreeCalled(false);
                            } else
                                userManagementInterface.onSBMTreeCalled(false);

                        }
                    } else {
                        // Non-200 codes, exceptions and network failures all report false with no
                        // more detail.
                        userManagementInterface.onSBMTreeCalled(false);
                    }
                }catch (Exception e) {
                    Log.d("getSBMTree", e.toString());
                    e.printStackTrace();
                    userManagementInterface.onSBMTreeCalled(false);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                userManagementInterface.onSBMTreeCalled(false);
            }
        });
    }

    /**
     * Ends the session on the server using the stored refresh token. The reply's "status" field,
     * not the HTTP code alone, decides what is reported.
     */
    public void onLogout() {
        RequestBody requestBody;

        // A zero-length body with no content type; the refresh token goes as a separate argument
        // instead of in the body.
        requestBody = RequestBody.create(null, new byte[]{});
        apiInterface.onLogout(requestBody,applicationSettings.getAppSettingString(ApplicationSettings.REFRESH_TOKEN)).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    Log.d("onLogout", response.code() + response.message());
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            Log.d("responseOnLogout", "" + response.body());
                            JsonElement responseBody = response.body();
                            JsonObject loginResponse = jsonParser.parse(responseBody.toString()).getAsJsonObject();
                            String status = loginResponse.get("status").getAsString();
                            // status is compared as text, so "202" and "401" both report true,
                            // that is, logged out. Any other status on a 200 reply calls neither
                            // callback.
                            if(status.equalsIgnoreCase("202"))
                                userManagementInterface.onLoggedOut(true);
                            else if(status.equalsIgnoreCase("401"))
                                userManagementInterface.onLoggedOut(true);
                        }
                    } else {
                        // Every non-200 HTTP code reports false, and so do exceptions and network
                        // failures.
                        userManagementInterface.onLoggedOut(false);
                    }
                } catch (Exception e) {
                    Log.d("logout exception", e.toString());
                    e.printStackTrace();
                    userManagementInterface.onLoggedOut(false);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                userManagementInterface.onLoggedOut(false);
            }
        });
    }

}
