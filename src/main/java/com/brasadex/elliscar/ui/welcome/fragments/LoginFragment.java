/*
 * Drives the sign-in screen: email and password login, Facebook and Google login through the
 * hosting BaseActivity, a password-reset link, a no-account info dialog and a support email. When
 * parseResponse receives the login reply, it stores the user's name and vehicle data in the
 * session. It then sends a Xee status request whose result sets serviceEnable, and finishLogin
 * reads that flag to open either the terms screen or the tutorial. Only one progress dialog is
 * held at a time, shown by startLoadingAnimation and dismissed by stopLoadingAnimation. The
 * session is cleared each time the view is created and on each login error that carries a message
 * string.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.XeeStatusRequest;
import com.brasadex.elliscar.api.objects.XeeStatus;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.BaseActivity;
import com.brasadex.elliscar.ui.common.Login;
import com.brasadex.elliscar.ui.common.LoginCallback;
import com.brasadex.elliscar.ui.common.UpperCaseWhiteSpacesFilter;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.ui.welcome.TermsAndAgreementsActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for login in app.
 */

public class LoginFragment extends BaseLoginFragment implements LoginCallback {
	private static final String TAG = LoginFragment.class.getSimpleName();
	/**
	 * Keys read from the login reply in parseResponse; each must be present, since
	 * JSONObject.getString throws JSONException for a missing key.
	 */
	private static final String FIRST_NAME_KEY = "firstName";
	private static final String LAST_NAME_KEY = "lastName";
	private static final String BRAND_KEY = "Brand";
	private static final String MODEL_KEY = "Model";
	private static final String CREATED_KEY = "Created";
	private EditText emailEditText;
	private EditText passwordEditText;
	private TextInputLayout textInputLayout;
	private Button contactUs;
	private CompanyTextView contactUsText;

	/**
	 * Set to null by stopLoadingAnimation, and replaced in startLoadingAnimation whenever it is
	 * null or no longer showing.
	 */
	private Dialog progressDialog;


	@Override
	public int getLayoutResId() {
		return R.layout.activity_login;
	}

	@Override
	public int[] getViewIdsForOnClick() {
		// Lists the same six ids that onClick switches on.
		return new int[]{R.id.nextLoginButtonImage, R.id.forgot_password, R.id.google_login_button, R.id.facebook_login_button, R.id.bottomButtonImage, R.id.contactUs};
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emailEditText = (EditText) view.findViewById(R.id.loginEmailEditText);
		passwordEditText = (EditText) view.findViewById(R.id.loginPasswordEditText);
		textInputLayout = (TextInputLayout) view.findViewById(R.id.text_input_password_toggle);
		emailEditText.setFilters(new InputFilter[]{new UpperCaseWhiteSpacesFilter()});
		textInputLayout.setPasswordVisibilityToggleEnabled(true);
		// Clears any session left from an earlier login each time the view is created, so
		// returning to this screen starts from an empty session.
		getSession().clear();
		contactUs = view.findViewById(R.id.contactUs);

		contactUsText = view.findViewById(R.id.contactUsText);
		// The hint text is stored as HTML in resources, so Html.fromHtml turns its markup into
		// styling instead of showing raw tags.
		contactUsText.setText(Html.fromHtml(getResources().getString(R.string.login_have_issue_part1)));
	}

	@Override
	public String getPreviousFragmentName() {
		// Reports no previous fragment, while the register and password-reset screens both name
		// this one as theirs.
		return null;
	}

	@Override
	public void onLoginError() {
		LogUtils.LOGV(TAG, "Error in login...");
		new InfoAlertDialog(getContext(),
				getString(R.string.fragment_login_error_title),
				getString(R.string.fragment_login_error_massage));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.nextLoginButtonImage:
				checkLogin();
				break;
			case R.id.forgot_password:
				getWelcomeActivity().moveToFragment(RequestForgottenPasswordFragment.class.getCanonicalName());
				break;
			case R.id.facebook_login_button:
				((BaseActivity) getActivity()).login(Login.FACEBOOK_READ_PROFILE, this);
				break;
			case R.id.google_login_button:
				((BaseActivity) getActivity()).login(Login.GOOGLE, this);
				break;
			case R.id.bottomButtonImage:
				showNoAccountInfo();
				break;
			case R.id.contactUs:
				Intent intent = new Intent(Intent.ACTION_SEND);
				// EXTRA_EMAIL takes a String array of recipients, and the message/rfc822 type asks
				// for apps that handle email messages.
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[]{getString(R.string.contact_email)});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Support Login");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				intent.setType("message/rfc822");
				startActivity(Intent.createChooser(intent, "Choose an Email client :"));
				break;
		}
	}

	private void showNoAccountInfo() {
		new InfoAlertDialog(getContext(), "Info", getContext().getResources().getString(R.string.no_account)).show();
	}

	private void checkLogin() {
		String email = emailEditText.getText().toString();
		String password = passwordEditText.getText().toString();

		// Only the email format is checked locally; the password goes to checkLoginValidity as
		// typed, even when empty. Example: "a@b" has no dot after the @, fails EMAIL_ADDRESS and
		// shows the restrictions dialog with no login attempt.
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			new InfoAlertDialog(getContext(),
					getString(R.string.fragment_login_error_title),
					getString(R.string.fragment_login_email_restrictions_massage));
			return;
		}

		checkLoginValidity(email, password);
		// These two preferences are written right after checkLoginValidity returns, whatever the
		// later outcome of the login.
		SharedPreferencesUtils.updateLongPrefs("battery_optimization_detector", System.currentTimeMillis());
		SharedPreferencesUtils.updateBoolPrefs("service_active", true);
	}

	@Override
	public void startLoadingAnimation() {
		// Repeated calls while a dialog is showing do nothing, so this fragment keeps at most one
		// dialog on screen.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = getBaseActivity().getProgressDialog();
			progressDialog.show();
		}
	}

	@Override
	public void stopLoadingAnimation() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Dropping the reference makes the next startLoadingAnimation fetch a new dialog
			// instead of reshowing this one.
			progressDialog = null;
		}
	}

	@Override
	public void parseResponse(JSONObject response) throws JSONException {
		// The base handler runs first; then all five user fields must be in the reply, or
		// getString throws before setUserData is reached.
		super.parseResponse(response);
		String firstName = response.getString(FIRST_NAME_KEY);
		String lastName = response.getString(LAST_NAME_KEY);
		String brand = response.getString(BRAND_KEY);
		String model = response.getString(MODEL_KEY);
		String created = response.getString(CREATED_KEY);
		LogUtils.LOGD(TAG, response.toString());
		getSession().setUserData(firstName, lastName, brand, model, created);
		// An account that the server marks as Xee records no trips here: it goes to the app tutorial.
		addRequestWithoutAnimation(new XeeStatusRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				XeeStatus status = new Gson().fromJson(response, XeeStatus.class);
				// Comparing from the constant side means a missing xee value (null) gives false,
				// so serviceEnable becomes true and finishLogin opens the terms screen; only "1"
				// turns the service off.
				getSession().setServiceEnable(!"1".equals(status.getXee()));
				finishLogin();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed status request still finishes the login, and this request leaves
				// serviceEnable unchanged.
				finishLogin();
			}
		}));
	}

	@Override
	public void onLoginSuccess() {
		// Delegates to the inherited autoLogin once social login reports success.
		autoLogin();
	}

	@Override
	public void onLoginError(String message) {
		LogUtils.LOGE(TAG, "onLoginError: " + message);
		getSession().clear();
		stopLoadingAnimation();
		// An empty or null message only clears the session and stops the loader, with no dialog;
		// any other message is shown with an empty title.
		if (!TextUtils.isEmpty(message)) {
			new InfoAlertDialog(getContext(), "", message);
		}
	}

	@Override
	public void onStartLogin() {
		startLoadingAnimation();
	}

	/**
	 * Both outcomes of the Xee status request end here, so the progress dialog is dismissed here
	 * and not when the login reply arrives. TutorialFragment also picks its texts by this same
	 * flag.
	 */
	private void finishLogin() {
		stopLoadingAnimation();

		if (getSession().isServiceEnable()) {
			getWelcomeActivity().moveToFragment(TermsAndAgreementsActivity.class.getCanonicalName());
		} else {
			getWelcomeActivity().moveToFragment(TutorialFragment.class.getCanonicalName());
		}
	}
}
