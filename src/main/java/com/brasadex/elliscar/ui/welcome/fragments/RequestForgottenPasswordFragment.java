/*
 * Lets a user ask for a password reset by email. A click checks the email format, then either
 * shows a toast or sends a ForgottenPasswordRequest. A successful reply moves the welcome flow to
 * CompleteForgottenPasswordFragment, while an error reported through the response listener is
 * logged and shown in an alert. Loading is shown by rotating an image in the layout rather than by
 * a dialog.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.ForgottenPasswordRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.common.UpperCaseWhiteSpacesFilter;
import com.brasadex.elliscar.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for restore user password.
 */

public class RequestForgottenPasswordFragment extends BasePagerFragment {

	private EditText emailEditText;
	private ImageView rotationImage;

	@Override
	public String getPreviousFragmentName() {
		return LoginFragment.class.getCanonicalName();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_request_forgotten_password;
	}

	@Override
	public int[] getViewIdsForOnClick() {
		return new int[]{R.id.fragment_forgotten_password_button};
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		rotationImage = (ImageView) view.findViewById(R.id.fragment_forgotten_password_loading_image_view);
		emailEditText = (EditText) view.findViewById(R.id.fragment_forgotten_password_email_edit_text);
		emailEditText.setFilters(new InputFilter[] { new UpperCaseWhiteSpacesFilter() });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_forgotten_password_button:
				requestPassword();
				break;
		}
	}

	@Override
	public void startLoadingAnimation() {
		// Loads the rotate animation on each call and makes the image visible before starting it;
		// stopLoadingAnimation undoes both steps.
		Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		rotationImage.setVisibility(View.VISIBLE);
		rotationImage.startAnimation(rotation);
	}

	@Override
	public void stopLoadingAnimation() {
		rotationImage.clearAnimation();
		// INVISIBLE rather than GONE keeps the image's space in the layout, so hiding it does not
		// shift the form.
		rotationImage.setVisibility(View.INVISIBLE);
	}

	@Override
	public void parseResponse(JSONObject response) throws JSONException {
		// Does not call super.parseResponse; a reply passed here only triggers navigation.
		getWelcomeActivity().moveToFragment(CompleteForgottenPasswordFragment.class.getCanonicalName());
	}

	@Override
	protected boolean isScrollViewNeed() {
		return false;
	}


	private void requestPassword() {
		String email = emailEditText.getText().toString();
		if (!TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			// Only onError is overridden, to log the message and show the alert; other failures
			// are left to BaseFragment.ErrorListener.
			ForgottenPasswordRequest forgottenPasswordRequest = new ForgottenPasswordRequest(new BaseFragment.ResponseListener() {
				@Override
				public void onError(String message) {
					LogUtils.LOGD(TAG, "requestPassword: " + message);
					showErrorAlert();
				}
			}, new BaseFragment.ErrorListener());
			forgottenPasswordRequest.setEmail(email);
			addRequest(forgottenPasswordRequest);
		} else {
			CommonUtils.showToast(getString(R.string.RequestForgottenPasswordFragment_error_email_format));
		}
	}

	private void showErrorAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.RequestForgottenPasswordFragment_error_alert).setPositiveButton(getResources().getString(R.string.xee_toke_expired_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The single button only closes the alert, leaving the user on this screen
						// to try again.
						dialog.cancel();
					}
				});
		builder.show();
	}
}
