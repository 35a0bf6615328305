/*
 * Shows a bottom sheet with the bike's firmware version and the contact details of the primary,
 * secondary and tertiary users, all read from ApplicationSettings. onCreateView finds the views
 * and creates applicationSettings. It shows the two edit buttons only when edit access is granted,
 * then fills the views through prefillData and wires the buttons. Each edit button opens a
 * SearchUserSheet as a child fragment and passes a "user_type" argument naming the slot to edit.
 * onCreateDialog waits for the dialog to appear, then stretches the sheet to the window height and
 * expands it.
 */
package com.cyvitix.smartBike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

/**
 * Holds view references and a settings reader that onCreateView sets up, so they are usable only
 * after the view has been created.
 */
public class BikeSettingsSheet extends BottomSheetDialogFragment {
    private TextView firmware;
    /**
     * GeneralTextView fields show the user details; the firmware field is a plain TextView.
     */
    private GeneralTextView customerUsername, customerPhoneNumber, customerEmailID, secondaryUsername, secondaryPhoneNumber,
            secondaryEmailID, tertiaryUsername, tertiaryPhoneNumber, tertiaryEmailID;
    private Button secondaryEdit, tertiaryEdit;
    /**
     * Containers for each extra user block, hidden by prefillData when that user has no stored
     * details.
     */
    private LinearLayout secondaryLayout, tertiaryLayout;
    /**
     * Created in onCreateView and read by prefillData; it is the only data source for this sheet.
     */
    private ApplicationSettings applicationSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view to its container
        // itself.
        View v =  inflater.inflate(R.layout.open_bike_settings, container, false);
        firmware = v.findViewById(R.id.firmware);
        customerUsername = v.findViewById(R.id.customer_username);
        customerPhoneNumber  = v.findViewById(R.id.customer_phoneNumber);
        customerEmailID = v.findViewById(R.id.customer_emailID);

        secondaryUsername = v.findViewById(R.id.secondary_username);
        secondaryPhoneNumber = v.findViewById(R.id.secondary_phoneNumber);
        secondaryEmailID = v.findViewById(R.id.secondary_emailID);

        tertiaryUsername = v.findViewById(R.id.tertiary_username);
        tertiaryPhoneNumber = v.findViewById(R.id.tertiary_phoneNumber);
        tertiaryEmailID = v.findViewById(R.id.tertiary_emailID);

        secondaryEdit = v.findViewById(R.id.edit_secondary_user);
        tertiaryEdit = v.findViewById(R.id.tertiary_edit_user);

        secondaryLayout = v.findViewById(R.id.secondary_user_layout);
        tertiaryLayout = v.findViewById(R.id.tertiary_user_layout);

        // Throws NullPointerException if the fragment is not attached to an activity at this
        // point.
        applicationSettings = new ApplicationSettings(Objects.requireNonNull(getActivity()));

        // Both buttons start hidden and become visible only when the edit-access key exists and
        // its stored boolean is true, so a missing key keeps them hidden.
        secondaryEdit.setVisibility(View.GONE);
        tertiaryEdit.setVisibility(View.GONE);
        if(applicationSettings.containsKey(ApplicationSettings.BIKE_SETTINGS_EDIT_ACCESS) &&
                    applicationSettings.getAppSettingBoolean(ApplicationSettings.BIKE_SETTINGS_EDIT_ACCESS)) {
            secondaryEdit.setVisibility(View.VISIBLE);
            tertiaryEdit.setVisibility(View.VISIBLE);
        }

        // Must run after every findViewById above, because prefillData and the listener setup
        // write to those fields.
        prefillData();
        addOnClickListenerOfEditTertiaryUser();
        addOnClickListenerOfEditSecondaryUser();

        return v;
    }

    /**
     * Wires secondaryEdit, and sends user_type "secondary" to the search sheet.
     */
    private void addOnClickListenerOfEditSecondaryUser() {
        secondaryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUserSheet searchUserSheet = new SearchUserSheet();
                Bundle bundle = new Bundle();
                bundle.putString("user_type", "secondary");
                searchUserSheet.setArguments(bundle);
                // The child fragment manager ties the search sheet to this fragment's lifecycle;
                // both edit buttons use the same tag.
                searchUserSheet.show(getChildFragmentManager(),"UserSettings sheet");
            }
        });
    }

    /**
     * Same as the secondary handler, except it passes "tertiary" as user_type.
     */
    private void addOnClickListenerOfEditTertiaryUser() {
        tertiaryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUserSheet searchUserSheet = new SearchUserSheet();
                Bundle bundle = new Bundle();
                bundle.putString("user_type", "tertiary");
                searchUserSheet.setArguments(bundle);
                searchUserSheet.show(getChildFragmentManager(),"UserSettings sheet");
            }
        });
    }

    /**
     * Suppresses the lint warning about setting concatenated text, such as the built phone numbers
     * below.
     */
    @SuppressLint("SetTextI18n")
    private void prefillData() {
        //firmware
        if(applicationSettings.getAppSettingString("firmware_version") != null &&
                !applicationSettings.getAppSettingString("firmware_version").equalsIgnoreCase("")) {
            // A null or empty firmware_version leaves the field blank instead of showing a value.
            String firmwareVersion = applicationSettings.getAppSettingString("firmware_version");
            firmware.setText(firmwareVersion);
        } else {
            firmware.setText("");
        }

        //customer
        System.out.println("USERNAME " + applicationSettings.getAppSettingString(ApplicationSettings.PRIMARY_USERNAME));
        customerUsername.setText(applicationSettings.getAppSettingString(ApplicationSettings.PRIMARY_USERNAME));
        // Built as "+" followed by the country code and the number, so code 91 with number
        // "9876543210" displays "+919876543210". The primary fields are written without the empty
        // checks the other users get.
        String concatenatePhoneNumber = "+" + applicationSettings.getAppSettingInt(ApplicationSettings.PRIMARY_COUNTRY_CODE) +
                    applicationSettings.getAppSettingString(ApplicationSettings.PRIMARY_PHONE_NUMBER);
        customerPhoneNumber.setText(concatenatePhoneNumber);
        customerEmailID.setText(applicationSettings.getAppSettingString(ApplicationSettings.PRIMARY_EMAIL_ID));

        // Counts how many of the secondary user's three fields hold a non-empty value. An empty
        // username keeps the layout's default text rather than "NA".
        int secLayout = 0;
        //secondary
        if(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME) != null &&
                !applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME).equals("")) {
            secondaryUsername.setText(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_USERNAME));
            secLayout ++;
        }

        if(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_PHONE_NUMBER) != null &&
                    !applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_PHONE_NUMBER).equals("")) {
            // Uses the same "+" + country code + number format as the primary phone, but only when
            // a secondary number is stored.
            concatenatePhoneNumber = "+" +  applicationSettings.getAppSettingInt(
                    ApplicationSettings.SECONDARY_COUNTRY_CODE) +
                        applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_PHONE_NUMBER);
            secondaryPhoneNumber.setText(concatenatePhoneNumber);
            secLayout ++;
        } else {
            secondaryPhoneNumber.setText("NA");
        }

        if(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_EMAIL_ID) != null &&
                !applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_EMAIL_ID).equals("")) {
            secondaryEmailID.setText(applicationSettings.getAppSettingString(ApplicationSettings.SECONDARY_EMAIL_ID));
            secLayout ++;
        } else {
            secondaryEmailID.setText("NA");
        }

        // The block is hidden only if all three fields were empty. If only the email is set, the
        // count is 1, so the block stays visible and the phone field shows "NA".
        if(secLayout == 0) {
            secondaryLayout.setVisibility(View.GONE);
        }

        // Repeats the secondary counting for the tertiary user; zero filled fields hides
        // tertiaryLayout.
        int tertLayout = 0;
        //tertiary
        if(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME) != null &&
                !applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME).equals("")) {
            tertiaryUsername.setText(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_USERNAME));
            tertLayout ++;
        }

        if(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_PHONE_NUMBER) != null &&
                !applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_PHONE_NUMBER).equals("")) {
            concatenatePhoneNumber = "+" + applicationSettings.getAppSettingInt(
                    ApplicationSettings.TERTIARY_COUNTRY_CODE) +
                        applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_PHONE_NUMBER);
            tertiaryPhoneNumber.setText(concatenatePhoneNumber);
            tertLayout++;
        } else {
            tertiaryPhoneNumber.setText("NA");
        }

        if(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_EMAIL_ID) != null &&
                !applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_EMAIL_ID).equals("")) {
            tertiaryEmailID.setText(applicationSettings.getAppSettingString(ApplicationSettings.TERTIARY_EMAIL_ID));
            tertLayout ++;
        } else {
            tertiaryEmailID.setText("NA");
        }

        if(tertLayout == 0) {
            tertiaryLayout.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet's container view exists only once the dialog is shown, so the height change is
        // deferred to the show listener.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The cast holds because BottomSheetDialogFragment's onCreateDialog returns a
                // BottomSheetDialog.
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                setupFullHeight(d);

            }
        });
        return dialog;
    }

    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the Material library's id for the frame that wraps this
        // fragment's view.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        // Sets the sheet's height to the full display height. If the layout params are null, the
        // height is not changed and the same params are set back.
        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);

        // Opens the sheet fully expanded rather than at its collapsed peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Casts the context to Activity to reach its window manager and returns the default display's
     * height in pixels.
     */
    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
