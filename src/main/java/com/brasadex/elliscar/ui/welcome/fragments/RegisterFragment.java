/*
 * Collects sign-up data: email, the password typed twice, first and last name, an age from a
 * spinner and a vehicle type from a list. It validates this locally and sends a RegisterRequest.
 * Email is checked first, then the password, then the remaining fields, and only the first problem
 * found is reported. Values that pass are copied into fields before the request is added, because
 * parseResponse later writes exactly those into the session as the login, names and Android
 * account type, then moves the welcome flow to BeaconOrNotFragment.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.RegisterRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.common.UpperCaseWhiteSpacesFilter;
import com.brasadex.elliscar.ui.welcome.BeaconOrNotFragment;
import com.brasadex.elliscar.ui.welcome.adapters.AgeAdapter;
import com.brasadex.elliscar.ui.welcome.adapters.VehicleTypeAdapter;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for user registration.
 */

public class RegisterFragment extends BasePagerFragment {

	/**
	 * Account type stored in the session after a successful registration.
	 */
	private static final String ACCOUNT_TYPE = "Android";
	private EditText emailEditText;
	private EditText passwordEditText;
	private EditText passwordConfirmEditText;
	private EditText firstNameEditText;
	private EditText secondNameEditText;
	private TextInputLayout passwordInputLayout;
	private TextInputLayout confirmPasswordInputLayout;
	private Spinner spinner;
	private VehicleTypeAdapter vehicleTypeAdapter;
	/**
	 * Copies of the validated input, set in register just before the request is added and read
	 * back by parseResponse; they stay null until a registration passes validation.
	 */
	private String email;
	private String firstName;
	private String secondName;
	private String password;
	@Override
	public int getLayoutResId() {
		return R.layout.fragment_register;
	}

	@Override
	public int[] getViewIdsForOnClick() {
		return new int[]{R.id.fragment_register_subscribe_button};
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initVehicleList(view);
		initAgeSpinner(view);
		initEditTextViews(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_register_subscribe_button:
				register();
				break;
		}
	}

	@Override
	public void parseResponse(JSONObject response) throws JSONException {
		super.parseResponse(response);
		LogUtils.LOGD(TAG, "parseResponse: " + response);
		SessionManager session = getSession();
		session.setLogin(email, password);
		session.setFirstName(firstName);
		session.setLastName(secondName);
		session.setAccountType(ACCOUNT_TYPE);
		getWelcomeActivity().moveToFragment(BeaconOrNotFragment.class.getCanonicalName());
	}

	@Override
	public String getPreviousFragmentName() {
		// Back navigation from registration leads to the login screen.
		return LoginFragment.class.getCanonicalName();
	}

	@Override
	protected boolean isScrollViewNeed() {
		return false;
	}

	private void initVehicleList(View view) {
		RecyclerView vehicleTypeList = (RecyclerView) view.findViewById(R.id.fragment_register_vehicle_recycler_view);
		vehicleTypeAdapter = new VehicleTypeAdapter();
		vehicleTypeList.setAdapter(vehicleTypeAdapter);
	}

	private void initAgeSpinner(View view) {
		AgeAdapter ageAdapter = new AgeAdapter(getContext());
		spinner = (Spinner) view.findViewById(R.id.fragment_register_age_spinner);
		spinner.setAdapter(ageAdapter);
		spinner.setSelection(ageAdapter.getCount()); // set to hint
	}

	private void initEditTextViews(View view) {
		emailEditText = (EditText) view.findViewById(R.id.fragment_register_email_edit_text);
		passwordEditText = (EditText) view.findViewById(R.id.fragment_register_password_edit_text);
		passwordConfirmEditText = (EditText) view.findViewById(R.id.fragment_register_password_confirm_edit_text);
		passwordInputLayout = (TextInputLayout) view.findViewById(R.id.text_input_password_toggle);
		confirmPasswordInputLayout = (TextInputLayout) view.findViewById(R.id.text_input_confirm_password_toggle);
		firstNameEditText = (EditText) view.findViewById(R.id.fragment_register_first_name_edit_text);
		secondNameEditText = (EditText) view.findViewById(R.id.fragment_register_second_name_edit_text);
		emailEditText.setFilters(new InputFilter[] { new UpperCaseWhiteSpacesFilter() });
		passwordInputLayout.setPasswordVisibilityToggleEnabled(true);
		passwordInputLayout.setHintEnabled(false);
		confirmPasswordInputLayout.setPasswordVisibilityToggleEnabled(true);
		confirmPasswordInputLayout.setHintEnabled(false);
	}

	private void register() {
		String email = emailEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPassword = passwordConfirmEditText.getText().toString();
		String firstName = firstNameEditText.getText().toString();
		String secondName = secondNameEditText.getText().toString();
		String age = getAgeFromSpinner();
		int typeOfCar = vehicleTypeAdapter.getSelectedIndex();

		// check valides
		final boolean isEmailOk = checkEmailValid(email);
		// password is only checked once the email is valid
		final boolean areUserLoginAndUserPasswordOK = isEmailOk && checkPasswordValid(password, confirmPassword);

		// These checks always run, but they only lead to a message when email and password both
		// passed, since the else-if below requires that.
		final boolean isFirstNameOk = checkStringValid(firstName);
		final boolean isSecondNameOk = checkStringValid(secondName);
		final boolean isAgeOk = checkAgeValid(age);
		// A negative selected index counts as no vehicle chosen; the index is sent to the server
		// as its decimal string.
		final boolean isTypeOfCarOk = typeOfCar >= 0;

		final boolean isUserAccountOk = areUserLoginAndUserPasswordOK && isFirstNameOk && isSecondNameOk && isAgeOk && isTypeOfCarOk;

		// do something based upon valid values
		if (isUserAccountOk) {
			// The method's locals shadow the fields of the same name, so these assignments are
			// what make the values visible to parseResponse.
			this.email = email;
			this.password = password;
			this.firstName = firstName;
			this.secondName = secondName;
			RegisterRequest registerRequest = new RegisterRequest(new BaseFragment.ResponseListener(),
					new BaseFragment.ErrorListener());
			registerRequest.setUser(email, password);
			registerRequest.setFirstName(firstName);
			registerRequest.setLastName(secondName);
			registerRequest.setAge(age);
			registerRequest.setTypeOfCar(String.valueOf(typeOfCar));
			addRequest(registerRequest);
		} else if (areUserLoginAndUserPasswordOK) {
			if (!isFirstNameOk) {
				getRegisterErrorDialog(R.string.fragment_register_error_first_name);
			} else if (!isSecondNameOk) {
				getRegisterErrorDialog(R.string.fragment_register_error_second_name);
			} else if (!isAgeOk) {
				getRegisterErrorDialog(R.string.fragment_register_error_age);
			} else { // !isVehicleOk
				getRegisterErrorDialog(R.string.fragment_register_error_vehicle);
			}
		}
	}

	public Dialog getRegisterErrorDialog(int messageId) {
		return new InfoAlertDialog(getContext(),
				getString(R.string.fragment_register_error_title),
				getString(messageId));
	}

	/**
	 * Empty and malformed addresses get different messages; the malformed case reuses the login
	 * screen's format message.
	 */
	private boolean checkEmailValid(String email) {
		if (TextUtils.isEmpty(email)) {
			getRegisterErrorDialog(R.string.fragment_register_error_email);
			return false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			getRegisterErrorDialog(R.string.fragment_login_email_restrictions_massage);
			return false;
		}
		return true;
	}

	private boolean checkPasswordValid(String password, String confirmPassword) {
		// An empty entry and a mismatch between the two entries give the same message, and this is
		// checked before password strength.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || !password.equals(confirmPassword)) {
			getPasswordErrorDialog(R.string.fragment_change_password_error_passwords_wrong);
			return false;
		}
		// Matches a letter followed later by a digit, or a digit followed later by a letter, so at
		// least one of each is required. With the length check, "abc123" passes, "abcdef" fails
		// for lack of a digit and "ab12" fails for being shorter than 6.
		Pattern passwordPattern = Pattern.compile("^.*[a-zA-Z]+.*[0-9]+.*|.*[0-9]+.*[a-zA-Z]+.*$");
		if (!passwordPattern.matcher(password).matches() || (password.length() < 6)) {
			getPasswordErrorDialog(R.string.fragment_change_password_error_passwords_not_good);
			return false;
		}
		return true;
	}

	public Dialog getPasswordErrorDialog(int messageId) {
		return new InfoAlertDialog(getContext(),
				getString(R.string.fragment_change_password_error_title),
				getString(messageId));
	}

	private boolean checkStringValid(String string) {
		return !TextUtils.isEmpty(string);
	}

	private boolean checkAgeValid(String age) {
		// An empty string or one containing "Ag" counts as no age chosen; getAgeFromSpinner
		// returns "Ag" when the selected item starts with those letters.
		return !age.contains("Ag") && !TextUtils.isEmpty(age);
	}

	private String getAgeFromSpinner() {
		Object item = spinner.getSelectedItem();
		// Takes the first two characters of a selected string longer than two characters, for
		// example "35 to 44" gives "35". A null item, a non-string item or a string of two
		// characters or fewer gives "", which checkAgeValid rejects.
		if (item != null && item instanceof String && ((String) item).length() > 2) {
			return ((String) item).substring(0, 2);
		}
		return "";
	}
}
