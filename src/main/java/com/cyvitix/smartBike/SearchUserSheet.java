/*
 * Shows a bottom sheet where the user picks whether to search by mobile number or by email, enters
 * the value and submits it to the host activity. onAttach has to run first, because it casts the
 * host context to UserManagementInterface, and the submit handler calls searchUser on that. Text
 * watchers on the phone and email fields copy their text into userInput and userEmail, which the
 * submit handler checks. A further watcher on the selector is installed when the drop-down button
 * is tapped; it clears the old entry and swaps which field is visible. The optional "user_type"
 * argument is passed through unchanged.
 */
package com.cyvitix.smartBike;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.hbb20.CountryCodePicker;
import com.cyvitix.smartBike.Network.UserManagementInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SearchUserSheet extends BottomSheetDialogFragment {

    private AppCompatButton submitButton;
    private ImageButton searchDropDown;
    private AutoCompleteTextView searchUsing;
    private AppCompatEditText userChoiceTextField, emailTextField;
    private UserManagementInterface userManagementInterface;
    private List<String> userDropDownList;
    /**
     * Both start empty so the submit checks never meet null; on an email-mode submit userInput is
     * overwritten with the normalized email.
     */
    private String userInput = "", userEmail = "";
    private boolean isEmail = false;
    /**
     * Stays empty unless the "user_type" argument is present, and is forwarded to searchUser as
     * is.
     */
    private String userType = "";
    private LinearLayout phoneLayout;
    CountryCodePicker ccp;
    /** The mode watcher added on the last drop-down tap; one at a time. */
    private TextWatcher modeWatcher;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // UserManagementInterface, so the sheet can only work when shown from such an activity.
        userManagementInterface = (UserManagementInterface) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_user_change, container, false);
        submitButton = view.findViewById(R.id.search_user);
        searchDropDown = view.findViewById(R.id.search_dropDown);
        searchUsing = view.findViewById(R.id.search_using);
        userChoiceTextField = view.findViewById(R.id.users_choice_for_search);
        emailTextField = view.findViewById(R.id.search_user_email);
        ccp = view.findViewById(R.id.ccp_search_user);
        phoneLayout = view.findViewById(R.id.layout_user_input_search);
        // Index 0 is the phone option; every mode check compares the selector text against this
        // entry, so any other text counts as email mode.
        userDropDownList = new ArrayList<>();
        userDropDownList.add("Mobile No.");
        userDropDownList.add("Email ID");


        Bundle extras = getArguments();

        if (extras != null && extras.getString("user_type") != null) {
            userType = extras.getString("user_type");
        }

        // This runs before any selector watcher exists, so it clears no field and toggles no
        // visibility; the layout's own visibility applies until the first drop-down tap.
        searchUsing.setText(userDropDownList.get(0));
        userChoiceTextField.setHint(searchUsing.getText().toString());

        // Objects.requireNonNull throws if the fragment has no activity at this point.
        ArrayAdapter stateArrayAdapter = new ArrayAdapter(Objects.requireNonNull(getActivity()), android.R.layout.simple_dropdown_item_1line, userDropDownList);
        searchUsing.setAdapter(stateArrayAdapter);

        searchDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUsing.showDropDown();

                // The mode watcher is installed here, on each tap, so it is in place before the
                // user picks an entry from the list just shown.
                addOnTextChangeTextChangeListenerOfUserInput();
            }
        });
        userChoiceTextField.setHint("PhoneNumber");
        emailTextField.setHint("Email ID");
        userChoiceTextField.setInputType(InputType.TYPE_CLASS_PHONE);
        emailTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


        addOnClickListenerOfUserInputTextFeild();
        addOnClickListenerOfSubmitButton();
        addOnClickListenerOfEmail();


        return view;
    }

    private void addOnClickListenerOfSubmitButton() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In phone mode a blank or whitespace-only entry is rejected; the check trims, but
                // the number is later sent as typed, so " 98765" goes out with its leading space.
                if (searchUsing.getText().toString().equals(userDropDownList.get(0)) && userInput.trim().equals("")) {
                    userChoiceTextField.setError("Enter Valid Mobile No.");
                    return;
                } else if (!searchUsing.getText().toString().equals(userDropDownList.get(0))) {
                    // Any other selector text is email mode, as the field toggle shows it.
                    // userEmail mirrors the field through its watcher, so empty text is caught
                    // first. The pattern check then reads the field directly, trimmed.
                    if (userEmail.length() == 0) {
                        emailTextField.setError("Enter Valid Email ID");
                        return;
                    } else if (!validEmail(emailTextField.getText().toString().trim())) {
                        emailTextField.setError("Enter Valid Email ID");
                        return;
                    }
                }
                if (!searchUsing.getText().toString().equals(userDropDownList.get(0))) {

                    userInput = emailTextField.getText().toString().trim().toLowerCase(Locale.ROOT);
                    isEmail = true;

                } else {
                    isEmail = false;
                }
                // The sheet is dismissed before the host is called, and the picker's country code
                // is passed in both modes.
                dismiss();
                userManagementInterface.searchUser(userInput, isEmail, userType,ccp.getSelectedCountryCode());
            }
        });
    }

    private boolean validEmail(String email) {

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();


    }

    private void addOnClickListenerOfUserInputTextFeild() {

        userChoiceTextField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field resets userInput to empty, so a cleared entry fails the
                // phone-mode check on submit.
                if (editable.length() != 0) userInput = editable.toString();
                else userInput = "";
            }
        });
    }

    private void addOnClickListenerOfEmail() {

        emailTextField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    // userEmail only feeds the emptiness check on submit; the address that is sent
                    // is read again from the field itself.
                    userEmail = editable.toString();

                } else {
                    userEmail = "";
                }
            }
        });
    }


    private void addOnTextChangeTextChangeListenerOfUserInput() {

        searchUsing.removeTextChangedListener(modeWatcher);
        modeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // At most one field is cleared per mode change: the phone field if it holds text,
                // otherwise the email field. Clearing also fires that field's own watcher, which
                // empties its copied value too.
                if (userChoiceTextField.getText() != null && userChoiceTextField.getText().length() > 0) {
                    userChoiceTextField.getText().clear();
                    userInput = "";
                } else if (emailTextField.getText() != null && emailTextField.getText().length() > 0) {
                    emailTextField.getText().clear();
                    userEmail = "";
                }
                // Visibility follows the selector text: the phone option shows the phone layout,
                // and any other text shows the email field.
                if (searchUsing.getText().toString().equals(userDropDownList.get(0))) {
                    phoneLayout.setVisibility(View.VISIBLE);
                    emailTextField.setVisibility(View.GONE);

                } else {
                    phoneLayout.setVisibility(View.GONE);
                    emailTextField.setVisibility(View.VISIBLE);

                }
            }
        };
        searchUsing.addTextChangedListener(modeWatcher);
    }
}
