package com.cyvitix.smartBike.Network;

/**
 * Result callbacks for OTP, user search, logout, SBM tree and profile updates.
 */
public interface UserManagementInterface {

    void editUserDetails(String tenantId, String userId, String firstName, String lastName, String emailId, String token, boolean fromCreatepin_updatePin_case);

    void onOTPSent(String phoneNumber, String email, String token, String details, String otpId, String first_name, String last_name, boolean editUser);

    void onOTPFailure();

    /**
     * Same values as onOTPSent plus the edited first and last name.
     */
    void onValidateOTP(String phoneNumber, String email, String token, String details, String otpId, String first_name, String last_name, String editedFirstAndLastName, boolean editUser);

    void onOTPValidationFailed(String message);

    void onLoggedOut(boolean isLoggedOut);

    void onSBMTreeCalled(boolean isCalled);

    void onSBMTreeRevoked();

    void onDetailsUpdated();

    void onDetailsUpdatedFailed(String errerMessage);

    void searchUser(String type, boolean isMobileEntered, String text, String token);

    void onSearched(String phoneNumber, String email, String firstName, String lastName, int isBusiness, String imagePath);

    void searchedUserNotFound(boolean userNotFound, String message);

    void userAlreadyExists();
}
