/*
 * Collects a company name and either a mobile number or an email address, checks them, and hands
 * them to the host activity so it can request a one-time password. A drop-down picks the login
 * mode. Tapping its button installs a watcher on the mode text that swaps the visible input,
 * clears both inputs and updates the hint. Other watchers copy the company, mobile and email
 * fields into string fields, which the send handler reads. The handler joins the mode label and
 * the picked country code as "mode-code" and passes it to the listener taken from the host in
 * onAttach.
 */
package com.cyvitix.smartBike;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class OTPFetchFragment extends Fragment {
    private ApplicationSettings applicationSettings;
    private AppCompatEditText userEditText, emailEditText,userChoiceTextField,userEmailTextField;
    private AppCompatEditText customerEditText;
    private AppCompatEditText mobileEditText;
    private AppCompatButton appCompatButton;
    private String emailID;
    /**
     * Starts empty, so the send handler rejects the form until the company field has text; its
     * watcher sets it back to "" when the field is cleared.
     */
    private String customerInput = "";
    private String userName;
    private String mobileInput;
    /**
     * Tracks the mobile input field's text. In email mode the send handler sends the lowercased
     * email instead.
     */
    private String mobileOrEmail = "";
    /**
     * Copied from the email field by its watcher. The send handler checks only its length; the
     * format check re-reads the view.
     */
    private String userEmailId = "";
    /**
     * Supplies the country code digits that the send handler puts after the "-" in the mode
     * string.
     */
    private CountryCodePicker ccp;
    public OnCLickOTPListener onCLickOTPListener;
    public OnCLickLoginListener onCLickLoginListener;
    /**
     * Index 0 must be the mobile label: every mode check compares the mode text with it, and any
     * other text counts as email mode.
     */
    List<String> userDropDownList;
    AutoCompleteTextView loginUsingField;
    ImageButton loginDropDown;
    private LinearLayout mobile_layout;
    /** The mode watcher added on the last drop-down tap; one at a time. */
    private TextWatcher modeWatcher;

    @Nullable
    @Override
    public View onCreateView(@NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fetch_otp, container, false);
        appCompatButton = view.findViewById(R.id.otp_send);
        customerEditText = view.findViewById(R.id.customer_edit);
        loginUsingField = view.findViewById(R.id.login_using);
        loginDropDown = view.findViewById(R.id.login_dropDown);
        userChoiceTextField = view.findViewById(R.id.users_choice_for_login);
        userEmailTextField = view.findViewById(R.id.user_email_for_login);
        mobile_layout = view.findViewById(R.id.layout_user_input);
        ccp = view.findViewById(R.id.ccp);



        userDropDownList = new ArrayList<>();
        userDropDownList.add("Mobile No.");
        userDropDownList.add("Email ID");
        // Starts in mobile mode. No mode watcher exists yet, so this neither clears inputs nor
        // toggles visibility; the starting visibility comes from the layout.
        loginUsingField.setText(userDropDownList.get(0));
        userChoiceTextField.setHint(loginUsingField.getText().toString());

        // requireNonNull throws if the fragment has no activity, which cannot be the case while
        // its view is being created.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()),
                android.R.layout.simple_dropdown_item_1line, userDropDownList);
        loginUsingField.setAdapter(adapter);

        loginDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking an item replaces the mode text, which fires the watcher added next; the
                // user picks only after this handler has returned.
                loginUsingField.showDropDown();

                // Runs on every tap, so the method drops the previous watcher first and leaves
                // only one attached.
                addOnTextChangeTextChangeListenerOfUserInput();
            }
        });

        addCustomerEditTextChangeListener();
        addButtonListener();
        addOnClickListenerofEmailInput();
        userName = "test";

        addOnClickListenerOfUserInputTextFeild();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs whether a rationale for fine location access should be shown; nothing here
        // depends on the result.
        Log.d("positionLocation",
                ActivityCompat.shouldShowRequestPermissionRationale(
                        getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) + "");
    }

    @Override
    public void onAttach(@NonNull @org.jetbrains.annotations.NotNull Context context) {
        super.onAttach(context);
        // The host context must implement OnCLickOTPListener; any other context makes this cast
        // throw ClassCastException.
        onCLickOTPListener = (OnCLickOTPListener) context;
    }

    /**
     * Checks run in a fixed order: company name, then the input for the current mode. Only the
     * first failure sets an error and nothing is sent; if all pass, the listener gets the values,
     * trimmed.
     */
    public void addButtonListener(){
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customerInput.length()>0){
                    // Only blankness is checked in mobile mode: "  " fails, but any non-blank
                    // text, digits or not, passes.
                    if (loginUsingField.getText().toString().equals(userDropDownList.get(0)) &&
                            mobileOrEmail.trim().equals("")){
                        userChoiceTextField.setError("Enter Valid Mobile No.");
                        return;

                    }

                    // Any other mode text is email mode, as the mode watcher and OTPFetchTask
                    // take it.
                    if (!loginUsingField.getText().toString().equals(userDropDownList.get(0))){
                        if (userEmailId.length() == 0){
                            userEmailTextField.setError("Enter Valid Email ID");
                            return;
                        }
                        else if (!validEmail(userEmailTextField.getText().toString().trim())){
                            userEmailTextField.setError("Enter Valid Email ID");
                            return;
                        }


                    }

                    // Mobile mode sends the copied field text. Email mode re-reads the view and
                    // lowercases with Locale.ROOT, so the result does not depend on the device
                    // language.
                    String userInput = mobileOrEmail;
                    if (!loginUsingField.getText().toString().equals(userDropDownList.get(0))){
                        userInput = userEmailTextField.getText().toString().trim().toLowerCase(Locale.ROOT);
                    }

                        // This overwrites the field itself, so the stored company name stays
                        // trimmed and lowercased until the next edit replaces it.
                        customerInput = customerInput.trim().toLowerCase(Locale.ROOT);
                        userInput = userInput.trim();
                        String codeNo = ccp.getSelectedCountryCode();
                        // With mobile mode and picker code 91 this gives "Mobile No.-91". Neither
                        // label contains a hyphen, so OTPFetchTask's split on "-" yields two parts
                        // and reads the code at index 1.
                        String userChoiceCode = loginUsingField.getText().toString()+"-"+codeNo;
                        Log.d("OnClickOfSendOTP", userChoiceCode+" "+userInput+" "+customerInput+" "+codeNo);
                        onCLickOTPListener.onSendOTPClick(userChoiceCode,userInput, customerInput);

                }else {
                    if (customerInput.length() == 0){
                        customerEditText.setError("Enter company name");
                    }
                }
            }
        });
    }

    /**
     * Keeps mobileOrEmail equal to the mobile field, with "" when it is empty, so the send handler
     * never sees stale text after the field is cleared.
     */
    private void addOnClickListenerOfUserInputTextFeild() {
        userChoiceTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    mobileOrEmail = editable.toString();
                }else {
                    mobileOrEmail = "";
                }
            }
        });
    }

    /**
     * Keeps userEmailId equal to the email field, with "" when it is empty; clearing the field on
     * a mode change resets it here.
     */
    private void addOnClickListenerofEmailInput() {
        userEmailTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    userEmailId = editable.toString();
                }else {
                    userEmailId = "";
                }
            }
        });
    }
     /**
      * Keeps customerInput equal to the company field; the send handler's length check depends on
      * the reset to "" when the field is cleared.
      */
     public void addCustomerEditTextChangeListener(){
         customerEditText.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

             @Override
             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

             @RequiresApi(api = Build.VERSION_CODES.KITKAT)
             @Override
             public void afterTextChanged(Editable editable) {
                 if (editable.length() != 0) {
                     customerInput = editable.toString();
                 }else {
                     customerInput = "";
                 }
             }
         });


     }

    /**
     * Swaps the watcher stored in modeWatcher: the earlier one is removed before a new one is
     * built and added.
     */
    private void addOnTextChangeTextChangeListenerOfUserInput() {
        loginUsingField.removeTextChangedListener(modeWatcher);
        modeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change to the mode text, so the hint always shows the current mode
                // label.
                userChoiceTextField.setHint(loginUsingField.getText().toString());

                // Clearing both inputs fires their watchers, which reset mobileOrEmail and
                // userEmailId to "". This stops text typed in one mode from being sent in the
                // other.
                if (userChoiceTextField.getText()!=null && userChoiceTextField.getText().length()>0){
                    userChoiceTextField.getText().clear();
                }

                if (userEmailTextField.getText()!=null && userEmailTextField.getText().length()>0){
                    userEmailTextField.getText().clear();
                }

                // Mobile mode shows the mobile layout and hides the email field; any other mode
                // text does the reverse.
                if (loginUsingField.getText().toString().equals(userDropDownList.get(0))){
                    mobile_layout.setVisibility(View.VISIBLE);
                    userEmailTextField.setVisibility(View.GONE);
                }else {
                    mobile_layout.setVisibility(View.GONE);
                    userEmailTextField.setVisibility(View.VISIBLE);

                }

            }
        };
        loginUsingField.addTextChangedListener(modeWatcher);
    }

    private boolean validEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Unlike the watchers above, this updates only on non-empty text, so clearing the field leaves
     * the last non-empty value in mobileInput.
     */
    public void addMobileEditTextChangeListener(){
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    mobileInput = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }
/**
 * Updates userName only on non-empty text, so clearing the field leaves its last non-empty value.
 */
public void addUserEditTextChangeListener(){
    userEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                userName = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    });


}
    /**
     * Updates emailID only on non-empty text, so clearing the field leaves its last non-empty
     * value.
     */
    public void addEmaildEditTextChangeListener(){
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    emailID = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    /**
     * The host implements this. userChoice is the "mode-code" string, and companyName has already
     * been trimmed and lowercased.
     */
    public interface OnCLickOTPListener{
        public void onSendOTPClick(String userChoice, String userInput,String companyName);

    }
    public interface OnCLickLoginListener{
        public void onLoginCLick();
    }
}
