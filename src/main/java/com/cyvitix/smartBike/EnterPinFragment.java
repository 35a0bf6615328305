/*
 * The PIN login screen for a returning user: it shows the saved username, keeps the typed PIN in
 * enterPin, and on confirm compares it with the stored PIN after decrypting it. A match passes the
 * saved company name and the PIN to the host's onRefreshToken. The other button clears the saved
 * settings and asks the host to start a login as a different user. The host activity must
 * implement OnPinVerifiedListener, and onAttach sets it before the view is built.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.cyvitix.gateway_library.utility.Crypto;

public class EnterPinFragment extends Fragment{

    /**
     * Set in onAttach and used only by the different-user button; onCreateView and the login
     * listener each build their own local ApplicationSettings.
     */
    private ApplicationSettings applicationSettings;
    private AppCompatEditText enterEditText;
    private String enterPin;
    private AppCompatButton loginButton,loginDiffButton;
    private AppCompatTextView appCompatTextView;
    private String mobileNumber;
    public OnPinVerifiedListener onPinVerifiedListener;






    public EnterPinFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView= inflater.inflate(R.layout.fragment_enter_pin, container, false);

        enterEditText=rootView.findViewById(R.id.enter_edit);
        loginButton=rootView.findViewById(R.id.confirmButton);
        loginDiffButton=rootView.findViewById(R.id.loginDiffButton);
        appCompatTextView=rootView.findViewById(R.id.textIntent);
        addLoginButtonListener();
        addLoginDiffButtonListener();
        addEnterEditTextChangeListener();
        // This local variable hides the field of the same name.
        ApplicationSettings applicationSettings=new ApplicationSettings(getActivity());
        String username = applicationSettings.getAppSettingString(ApplicationSettings.LOGIN_USERNAME);
        // String concatenation turns a missing username into the text "null".
        appCompatTextView.setText("Enter pin to login for " + username);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnPinVerifiedListener.
        onPinVerifiedListener= (OnPinVerifiedListener)context;
        applicationSettings=new ApplicationSettings(context);

    }

    /**
     * Callbacks to the host; this fragment calls onRefreshToken and onLoginAsDifferentUser, but
     * never onPinVerfied.
     */
    public interface OnPinVerifiedListener {
        void onPinVerfied();
        void onRefreshToken(String companyName, String userPin, boolean tokenExpired);
        void onLoginAsDifferentUser();
    }

    public void addLoginButtonListener(){
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: "12345a" has six characters and goes on to the
                // comparison, while "12345" shows the six-digit toast.
                if(enterPin!= null && enterPin.length()==6) {
                    ApplicationSettings applicationSettings=new ApplicationSettings(getActivity());
                    String savedPin= applicationSettings.getAppSettingString(ApplicationSettings.STRING_PIN);
                    String verifyPin= Crypto.decrypt(getActivity(), savedPin);
                    // Exact, case-sensitive match with the decrypted stored PIN; on success the
                    // host gets the company name, the PIN as typed, and false as the third
                    // argument.
                    if(verifyPin.equals(enterPin.toString())){
                        String comapnyCode = applicationSettings.getAppSettingString(ApplicationSettings.STRING_COMPANY_NAME);
                        onPinVerifiedListener.onRefreshToken(comapnyCode, enterPin, false);
                    }
                    else Toast.makeText(getContext(),"Pin verification Failed",Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(getContext(),"Pin should be of 6 digits",Toast.LENGTH_LONG).show();
            }
        });
    }

    public void addLoginDiffButtonListener(){
        loginDiffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are cleared before the host is told, so the host's handler already sees
                // them empty.
                applicationSettings.ClearApplicationSettings(getContext().getApplicationContext());
                onPinVerifiedListener.onLoginAsDifferentUser();
            }
        });
    }

    public void addEnterEditTextChangeListener(){
        enterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field empties enterPin, so a deleted PIN is not checked.
                if (s.length() != 0) {
                    // Saves the text on each change, so the confirm button always reads the
                    // field's current contents.
                    enterPin = s.toString();
                } else {
                    enterPin = "";
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }




}
