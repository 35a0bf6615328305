/*
 * A bottom-sheet dialog that collects an OTP or PIN and hands it, together with the account
 * details it was opened with, to the host activity. onAttach takes the host as a
 * UserManagementInterface, onCreateView loads the details from the fragment arguments, a
 * TextWatcher copies the typed text into otpInput, and the submit button reads otpInput and the
 * stored details to call onValidateOTP. Because onAttach runs before onCreateView, the host
 * reference is set before any button can be clicked.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyvitix.smartBike.Network.UserManagementInterface;

import java.util.Objects;

public class EnterOTPPinSheet extends BottomSheetDialogFragment {

    private String otpInput ;

    private AppCompatEditText enterOTPPin;
    private AppCompatButton submitButton;
    private UserManagementInterface userManagementInterface;

    private String username;
    private String phoneNumber;
    private String email;
    private String transactionId;
    private String countryCode;
    private String userType;
    private String userId;
    private boolean isCreatedUser;


    private ApplicationSettings applicationSettings;

    /**
     * Empty defaults mean that when no arguments are given, onValidateOTP receives empty strings
     * and false instead of null.
     */
    public EnterOTPPinSheet() {
        otpInput = "";
        username="";
        phoneNumber="";
        email="";
        transactionId="";
        countryCode="";
        userType="";
        userId = "";
        isCreatedUser = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement UserManagementInterface; any other host makes this cast
        // throw ClassCastException when the sheet is attached.
        userManagementInterface = (UserManagementInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.enter_otp_pin, container, false);
        enterOTPPin = v.findViewById(R.id.otp_pin);
        submitButton = v.findViewById(R.id.submit_otp_pin);
        // requireNonNull throws NullPointerException if the sheet has no activity at this point.
        applicationSettings = new ApplicationSettings(Objects.requireNonNull(getActivity()));
        Bundle information = getArguments();
        // Only the username key guards this block; inside it, a missing key makes Bundle.getString
        // return null, which replaces that field's empty default.
        if(information!=null && information.getString("username")!=null){
            username=information.getString("username");
            phoneNumber=information.getString("phoneNumber");
            email=information.getString("email");
            transactionId=information.getString("transactionId");
            countryCode=information.getString("countryCode");
            userType=information.getString("userType");
            userId=information.getString("userId");
            isCreatedUser=information.getBoolean("isCreatedUser");
        }
        addOnClickListenerOfSubmitButton();

        addTextChangeListenerOfOTPPin();
        return v;
    }

    private void addOnClickListenerOfSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // otpInput stays "" until something is typed, so a blank field shows an error
                // instead of calling the host.
                if(!otpInput.equals("")) {
                    userManagementInterface.onValidateOTP(transactionId,otpInput,username,phoneNumber,email,countryCode,userType
                    ,userId,isCreatedUser);
                }
                else {
                    enterOTPPin.setError("Enter OTP/ PIN");
                }
            }
        });
    }


    private void addTextChangeListenerOfOTPPin(){
        enterOTPPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text counts, including spaces; for example "  " is sent as the
                // OTP.
                if (editable.length()!=0) {
                    otpInput = editable.toString();
                }
                else{
                    otpInput="";
                }

            }
        });
    }
}
