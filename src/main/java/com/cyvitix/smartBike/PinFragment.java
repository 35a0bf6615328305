/*
 * Collects a six-digit PIN twice and hands it to the host activity, or clears the stored settings
 * when the user picks a different login. onAttach runs before onCreateView, so the listener and
 * the ApplicationSettings it sets are ready when the view is built and the expired-session text
 * reads the stored username. onCreateView reads the arguments, chooses the prompt and wires both
 * buttons. The confirm button passes !authExpired as isTryingToCreatePin, so renewing an expired
 * session is reported as false.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

/**
 * PIN creation screen, shown after a validated OTP and, with auth_expired true, when the login
 * has expired. It reads auth_expired and companyName from its arguments, and the host must
 * implement OnPinConfirmListener.
 */
public class PinFragment extends Fragment {

    private AppCompatEditText pinEditText, pinConfirmEditText;
    private AppCompatButton confirmButton, loginDiffButton;
    private AppCompatTextView appCompatTextView;
    /**
     * Stays false when the fragment has no arguments, so the creation prompt is shown.
     */
    private boolean authExpired;
    private String companyName;
    private ApplicationSettings applicationSettings;
    /**
     * Set in onAttach from the host context and used by both button handlers.
     */
    public OnPinConfirmListener onPinConfirmListener;

    public PinFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pin, container, false);
        if (getArguments() != null) {
            // Without a "companyName" argument this is null, and the null is passed to
            // onPinConfirm unchanged.
            authExpired = getArguments().getBoolean("auth_expired", false);
            companyName = getArguments().getString("companyName");
        }
        pinEditText = rootView.findViewById(R.id.pin_edit);
        pinConfirmEditText = rootView.findViewById(R.id.pin_confirm_edit);
        confirmButton = rootView.findViewById(R.id.pinConfirmButton);
        loginDiffButton = rootView.findViewById(R.id.pinLoginDiffButton);
        appCompatTextView = rootView.findViewById(R.id.pinTextIntent);
        if (authExpired) {
            // The username comes from stored settings, not from the arguments.
            String username = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USERNAME);
            appCompatTextView.setText("Session expired. Enter a 6 digit pin to login again for " + username);
        } else {
            appCompatTextView.setText("Create a 6 digit pin");
        }
        addConfirmButtonListener();
        addLoginDiffButtonListener();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPinConfirmListener, or this cast throws
        // ClassCastException.
        onPinConfirmListener = (OnPinConfirmListener) context;
        applicationSettings = new ApplicationSettings(context);
    }

    public interface OnPinConfirmListener {
        /**
         * isTryingToCreatePin is true for a new login and false when an expired login is renewed.
         */
        void onPinConfirm(String companyName, String pin, boolean isTryingToCreatePin);

        void onLoginAsDifferentUser();
    }

    public void addConfirmButtonListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null text counts as an empty string, so it fails the length check below rather
                // than throwing.
                String pin = pinEditText.getText() == null ? "" : pinEditText.getText().toString();
                String pinConfirm = pinConfirmEditText.getText() == null ? "" : pinConfirmEditText.getText().toString();
                // Format is checked before the match. "12345" fails the length test and "12345a"
                // fails isDigitsOnly; both show the same toast even when the two fields differ.
                if (pin.length() != 6 || !TextUtils.isDigitsOnly(pin)) {
                    Toast.makeText(getContext(), "Pin should be of 6 digits", Toast.LENGTH_LONG).show();
                } else if (!pin.equals(pinConfirm)) {
                    Toast.makeText(getContext(), "Pins do not match", Toast.LENGTH_LONG).show();
                } else {
                    // Only a valid PIN that matches its confirmation reaches the host.
                    onPinConfirmListener.onPinConfirm(companyName, pin, !authExpired);
                }
            }
        });
    }

    public void addLoginDiffButtonListener() {
        loginDiffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on EnterPinFragment, settings are cleared before the host is told.
                applicationSettings.ClearApplicationSettings(getContext().getApplicationContext());
                onPinConfirmListener.onLoginAsDifferentUser();
            }
        });
    }
}
