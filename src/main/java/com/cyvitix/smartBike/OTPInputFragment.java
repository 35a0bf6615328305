/*
 * Shows the OTP entry screen once a code has been requested. It reads the mode string, user input,
 * company name and transaction id from its arguments, copies the typed code, and hands it to the
 * host on login. A two-minute countdown hides the resend button. When it ends the button appears,
 * and a tap restarts the countdown and asks the host to resend with the original values. The host
 * must implement OnCLickLoginListener.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

public class OTPInputFragment extends Fragment {
    private String userChoice;
    private String userInput;
    private String companyname;
    private AppCompatEditText appCompatEditText;
    private AppCompatButton loginButton, resendButton;
    private String otpInput;
    public OnCLickOTPListener onCLickOTPListener;
    public OnCLickLoginListener onCLickLoginListener;
    private GeneralTextView otpTimer;
    private String transactionId;


    @Nullable
    @Override
    public View onCreateView(@NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_otp, container, false);
        // Arguments must be set with keys "userChoice", "userInput", "companyName" and "txn-id";
        // with no arguments getArguments() returns null and this throws.
        this.userChoice = getArguments().getString("userChoice");
        this.userInput = getArguments().getString("userInput");
        this.companyname = getArguments().getString("companyName");
        transactionId = getArguments().getString("txn-id");
        loginButton = view.findViewById(R.id.loginButton);
        resendButton = view.findViewById(R.id.resendButton);
        // Stays hidden until the countdown finishes.
        resendButton.setVisibility(View.GONE);
        appCompatEditText = view.findViewById(R.id.mobile_edit);
        otpTimer = view.findViewById(R.id.otp_timer_status);
        addEditTextChangeListener();
        addLoginButtonListener();
        addResendButtonListener();
        startTimer();
        return view;
    }


    /**
     * At most one countdown runs; startTimer cancels any earlier one before replacing it.
     */
    CountDownTimer cTimer = null;
    private void startTimer() {
        // A timer left from an earlier view of this fragment would update the new view.
        cancelTimer();
        resendButton.setVisibility(View.GONE);
        // 120000 ms in 1000 ms steps. Integer division drops the fraction, so 119400 ms left shows
        // "Resend OTP in: 119".
        cTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                otpTimer.setText("Resend OTP in: " + millisUntilFinished / 1000);
            }

            // The countdown text is hidden here, so the resend handler has to make it visible
            // again.
            public void onFinish() {
                resendButton.setVisibility(View.VISIBLE);
                otpTimer.setVisibility(View.GONE);

            }
        };
        cTimer.start();
    }

    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }




    @Override
    public void onAttach(@NonNull @org.jetbrains.annotations.NotNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnCLickLoginListener.
        this.onCLickLoginListener = (OnCLickLoginListener) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks after the fragment is destroyed so they do not update its old views.
        cancelTimer();
    }

    public void addLoginButtonListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a non-empty code and a user input from the arguments; otherwise only an
                // error is shown.
                if (otpInput != null && userInput != null && !otpInput.equals("")) {
                    otpInput = otpInput.trim();
                    onCLickLoginListener.onLoginCLick(otpInput,transactionId,companyname);
                } else {
                    appCompatEditText.setError("Enter valid Input");
                }
            }
        });


    }

    public void addResendButtonListener(){
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the countdown before the resend request; the timer text must be shown
                // again because onFinish hid it.
                startTimer();
                otpTimer.setVisibility(View.VISIBLE);
                onCLickLoginListener.resendOTP(userChoice, userInput , companyname);

            }
        });
    }

    public void addEditTextChangeListener() {
        appCompatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets to "" on an empty field so a cleared code fails the login check.
                if (s.length() != 0) {
                    otpInput = s.toString();
                } else {
                    otpInput = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    public interface OnCLickOTPListener {

        void onLoginOTP(String otp);

    }

    /**
     * The host implements this; resendOTP receives the same three values that started this screen.
     */
    public interface OnCLickLoginListener {
        void onLoginCLick(String otpInput,String transactionID,String companyname);
        void resendOTP(String userChoice, String userInput, String companyName);
    }
}
