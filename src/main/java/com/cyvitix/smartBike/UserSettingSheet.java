/*
 * Bottom sheet for viewing or editing a user's name, phone number, email and country code; the
 * host activity does the saving through UserManagementInterface. onCreateView picks a mode from
 * the arguments. With fromSearchUser true it edits or creates another user and shows submit. With
 * it false it fills the fields from the logged-in user's saved settings and hides submit and
 * preferences. A TextWatcher on each field copies its text into a String field, and the submit
 * check and navigateToAnotherPage read those strings, not the views.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.hbb20.CountryCodePicker;
import com.cyvitix.smartBike.Network.UserManagementInterface;

import java.util.Objects;

public class UserSettingSheet extends BottomSheetDialogFragment {

    private TextView heading;
    private GeneralTextView subHeading;
    private GeneralTextView prefHeading;
    private AppCompatEditText userName;
    private AppCompatEditText phoneNumber;
    private AppCompatEditText emailID;
    private AppCompatEditText preferences;
    private AppCompatButton submitButton;
    private LinearLayout preferencesLayout;
    private UserManagementInterface userManagementInterface;
    /**
     * Current field values, mirrored from the EditTexts by the text watchers; an empty string
     * means the field is blank.
     */
    private String userNameText = "";
    private String phoneNumberText = "";
    private String emailIDText = "";
    private String preferencesText = "";
    private String countryCode = "";
    /**
     * Values shown when the sheet opened; in own-profile mode they let navigateToAnotherPage
     * reject an unchanged submission.
     */
    private String savedUsername = "";
    private String savedPhoneNumber = "";
    private String savedEmailID = "";
    private CountryCodePicker ccp;
    /**
     * In search mode this is secondary or tertiary for an existing user, or the argument's value
     * when creating one; in own-profile mode it is sent empty.
     */
    private String userType = "";
    private String userId = "";
    /**
     * True when the arguments carried no username, meaning a new user is to be created rather than
     * an existing one edited.
     */
    private boolean createUser = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement UserManagementInterface, otherwise this cast throws
        // ClassCastException at attach time.
        userManagementInterface = (UserManagementInterface) context;
    }

    private ApplicationSettings applicationSettings;
    private boolean fromSearchPage = false;


    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.user_settings, container, false);
        heading = itemView.findViewById(R.id.textIntentHeading);
        subHeading = itemView.findViewById(R.id.customer_header_user);
        prefHeading = itemView.findViewById(R.id.pref);
        userName = itemView.findViewById(R.id.user_name);
        phoneNumber = itemView.findViewById(R.id.phone_number);
        emailID = itemView.findViewById(R.id.email_id);
        preferences = itemView.findViewById(R.id.preferences);
        submitButton = itemView.findViewById(R.id.submit_user_settings);
        preferencesLayout = itemView.findViewById(R.id.preferences_layout);
        ccp = itemView.findViewById(R.id.ccp_user_settings);


        // requireNonNull throws if the fragment is not attached to an activity at this point.
        applicationSettings = new ApplicationSettings(Objects.requireNonNull(getActivity()));
        Bundle bundle = getArguments();
        // With no arguments neither branch runs: every field stays empty, submit stays visible and
        // fromSearchPage stays false.
        if (bundle != null && bundle.getBoolean("fromSearchUser")) {
            fromSearchPage = true;
            heading.setText("USER CHANGE");
            subHeading.setText("NEW USER DETAILS");
            if (bundle.getString("username") != null) {
                // The chained assignment fills both the saved and current copies. The text
                // watchers are added only after this, so the setText calls below do not update
                // these strings themselves.
                savedUsername = userNameText = bundle.getString("username");
                savedPhoneNumber = phoneNumberText = bundle.getString("phoneNumber");
                savedEmailID = emailIDText = bundle.getString("email");
                countryCode = bundle.getString("countryCode");
                // getInt yields 0 when the key is absent, giving userId "0".
                userId = String.valueOf(bundle.getInt("userId"));
                // Any user type other than secondary, ignoring case, is treated as tertiary.
                if (bundle.getString("userType").equalsIgnoreCase("secondary")) {
                    userType = "secondary";
                    // A stored country code of 0 is skipped. Either way, the parseInt call after
                    // this branch then sets the picker from the argument's countryCode, which must
                    // be a numeric string.
                    if (applicationSettings.getAppSettingInt(ApplicationSettings.SECONDARY_COUNTRY_CODE) != 0) {
                        ccp.setCountryForPhoneCode(applicationSettings.getAppSettingInt(ApplicationSettings.SECONDARY_COUNTRY_CODE));
                    }
                } else {
                    userType = "tertiary";
                    if (applicationSettings.getAppSettingInt(ApplicationSettings.TERTIARY_COUNTRY_CODE) != 0) {
                        ccp.setCountryForPhoneCode(applicationSettings.getAppSettingInt(ApplicationSettings.TERTIARY_COUNTRY_CODE));
                    }
                }
                ccp.setCountryForPhoneCode(Integer.parseInt(countryCode));
                userName.setText(userNameText);
                phoneNumber.setText(phoneNumberText);
                emailID.setText(emailIDText);
                createUser = false;
            } else {
                createUser = true;
                userType = bundle.getString("userType");
            }
            preferencesLayout.setVisibility(View.GONE);
        } else if (bundle != null && !bundle.getBoolean("fromSearchUser")) {
            // Own-profile mode: the saved login details fill the form, and the current values
            // start equal to them.
            savedUsername = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USERNAME);
            savedPhoneNumber = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_MOBILE_NUMBER);
            savedEmailID = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_EMAIL_ID);
            userNameText = savedUsername;
            phoneNumberText = savedPhoneNumber;
            emailIDText = savedEmailID;
            ccp.setCountryForPhoneCode(applicationSettings.getAppSettingInt(ApplicationSettings.LOGIN_COUNTRY_CODE));
            fromSearchPage = false;
            userName.setText(savedUsername);
            phoneNumber.setText(savedPhoneNumber);
            emailID.setText(savedEmailID);
            preferencesLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);

        }
        //adding the on click listeners to the corresponding view
        addOnClickListenerOfSubmitButton();
        addOnClickListenerOfUsername();
        addOnClickListenerOfPhoneNumber();
        addOnClickListenerOfEmailID();
        addOnClickListenerOfPreferences();

        return itemView;
    }


    private void addOnClickListenerOfSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs all three fields non-empty; otherwise only the first empty one,
                // in name, phone, email order, gets an error. Example: with the name filled and
                // phone and email blank, only the phone field is marked.
                if (!userNameText.equals("") &&
                        !phoneNumberText.equals("") &&
                        !emailIDText.equals("")) {
                    navigateToAnotherPage();
                } else {
                    if (userNameText.equals("")) {
                        userName.setError("Enter Username");
                    } else if (phoneNumberText.equals("")) {
                        phoneNumber.setError("Enter Phone Number");
                    } else if (emailIDText.equals("")) {
                        emailID.setError("Enter Email ID");
                    }
                }
            }
        });
    }

    private void navigateToAnotherPage() {
        // Search mode: the sheet is dismissed first, then the host gets the values with the
        // picker's selected country code, userType, userId and the createUser flag. Nothing
        // happens when no fragment manager is attached.
        if (fromSearchPage) {
            if (null != getFragmentManager()) {
                //close the bottom sheet dialog fragment on submitting the details
                dismiss();
                userManagementInterface.editUserDetails(userNameText, phoneNumberText, emailIDText,
                        ccp.getSelectedCountryCode(), userType, userId, createUser);
            }
        } else {
            // Compared case-insensitively, so changing only letter case counts as no change:
            // "Rider" against a saved "rider" gives the error toast.
            if (userNameText.toLowerCase().equals(savedUsername.toLowerCase()) &&
                    phoneNumberText.toLowerCase().equals(savedPhoneNumber.toLowerCase()) &&
                    emailIDText.toLowerCase().equals(savedEmailID.toLowerCase())
            ) {
                Toast.makeText(getActivity(), "Error! Details Are Same", Toast.LENGTH_LONG).show();
            } else {
                // For the logged-in user, userId comes from settings and userType is sent empty.
                userId = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USER_ID);
                if (null != getFragmentManager()) {
                    //hand the edited details to the host activity through the interface
                    userManagementInterface.editUserDetails(userNameText, phoneNumberText, emailIDText,
                            ccp.getSelectedCountryCode(), "", userId, createUser);
                }
            }
        }
    }


    private void addOnClickListenerOfPhoneNumber() {
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable paramEditable) {
                // Clearing the field stores "", which the submit check treats as missing.
                if (paramEditable.length() != 0) {
                    phoneNumberText = paramEditable.toString();
                } else {
                    phoneNumberText = "";
                }
            }
        });
    }

    private void addOnClickListenerOfEmailID() {
        emailID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable paramEditable) {
                // Same mirroring as the phone watcher; an empty field leaves emailIDText as "".
                if (paramEditable.length() != 0) {
                    emailIDText = paramEditable.toString();
                } else {
                    emailIDText = "";
                }
            }
        });
    }

    private void addOnClickListenerOfUsername() {
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Keeps userNameText in step with the field, so the submit check sees the latest
                // name.
                if (s.length() != 0) {
                    userNameText = s.toString();
                } else {
                    userNameText = "";
                }
            }
        });
    }

    private void addOnClickListenerOfPreferences() {
        preferences.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable paramEditable) {
                // Kept in preferencesText even though the preferences row is hidden in both
                // argument-driven modes.
                if (paramEditable.length() != 0) {
                    preferencesText = paramEditable.toString();
                } else {
                    preferencesText = "";
                }

            }
        });
    }

}
