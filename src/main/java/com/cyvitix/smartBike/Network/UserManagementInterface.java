/*
 * Callback contract for user-management flows: editing details, sending and validating OTPs,
 * searching for and creating users, logout, and SBM tree results. Many steps have a paired success
 * and failure callback.
 */
package com.cyvitix.smartBike.Network;

public interface UserManagementInterface {

    void editUserDetails(String username, String phoneNumber, String emailId, String countryCode, String userType, String userId, boolean isCreatedUser);

    /**
     * Adds a transaction id in front of the same user details that editUserDetails takes, in the
     * same order.
     */
    void onOTPSent(String txnId, String username, String phoneNumber, String emailId, String countryCode, String userType, String userId, boolean isCreatedUser);

    void onOTPFailure();

    /**
     * Same values as onOTPSent, with the entered OTP or PIN after the txnId.
     */
    void onValidateOTP(String txnId, String token, String username, String phoneNumber, String emailId, String countryCode, String userType, String userId, boolean isCreatedUser);

    void onOTPValidationFailed(String message);

    void onLoggedOut(boolean isLoggedOut);

    void onSBMTreeCalled(boolean isCalled);

    void onSBMTreeRevoked();

    void onDetailsUpdated();

    void onDetailsUpdatedFailed(String errerMessage);

    void searchUser(String searchText, boolean isEmail, String userType, String countryCode);

    /**
     * Unlike the other callbacks, this one receives userId as an int rather than a String.
     */
    void onSearched(String username, String phoneNumber, String emailId, String countryCode, int userId, String userType);

    void searchedUserNotFound(boolean searchFailed, String userType);

    void userAlreadyExists();
}
