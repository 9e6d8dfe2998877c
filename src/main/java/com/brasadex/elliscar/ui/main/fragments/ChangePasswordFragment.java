/*
 * Change-password screen. It checks the three fields locally, then sends the old and new password
 * in a ChangePasswordRequest with the id taken from the session. checkPasswords stores the
 * accepted password in newPassword before the request goes out. parseResponse later writes that
 * password into the session login and shows a success dialog that closes the host activity. Any
 * error shows one fixed failure message.
 */
package com.brasadex.elliscar.ui.main.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.ChangePasswordRequest;
import com.brasadex.elliscar.ui.common.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * A whole-string match requires at least one ASCII letter and one digit in either order:
     * abc123 and 1a2b3c pass, while abcdefg and 123456 fail.
     */
    private static final String TEXT_PATTERN = "^.*[a-zA-Z]+.*[0-9]+.*|.*[0-9]+.*[a-zA-Z]+.*$";
    private EditText newPasswordEditText;
    private EditText repeatPasswordEditText;
    private EditText oldPasswordEditText;
    private TextInputLayout oldPasswordInputLayout;
    private TextInputLayout newPasswordInputLayout;
    private TextInputLayout confirmPasswordInputLayout;
    private ImageView rotationImage;

    /**
     * Password accepted by checkPasswords, kept so parseResponse can save it after the server
     * replies.
     */
    private String newPassword;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened change password fragment (from settings)z");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        initEditTextFields(view);
        initLoadingContent(view);
        view.findViewById(R.id.password_change_confirm).setOnClickListener(this);
    }

    private void initEditTextFields(@NonNull final View view) {
        oldPasswordEditText = view.findViewById(R.id.old_password_edit_text);
        newPasswordEditText = view.findViewById(R.id.new_password_edit_text);
        repeatPasswordEditText =  view.findViewById(R.id.confirm_password_edit_text);
        oldPasswordInputLayout = view.findViewById(R.id.old_password_text_input_layout);
        newPasswordInputLayout = view.findViewById(R.id.new_password_text_input_layout);
        confirmPasswordInputLayout = view.findViewById(R.id.confirm_password_text_input_layout);
        // Each password field gets a show/hide toggle.
        oldPasswordInputLayout.setPasswordVisibilityToggleEnabled(true);
        newPasswordInputLayout.setPasswordVisibilityToggleEnabled(true);
        confirmPasswordInputLayout.setPasswordVisibilityToggleEnabled(true);
    }

    private void initLoadingContent( @NonNull final View view) {
        rotationImage = view.findViewById(R.id.loadingImage);
    }

    /**
     * Shows loadingImage and starts R.anim.rotate on it; stopLoadingAnimation clears the animation
     * and hides the image with INVISIBLE, so its layout space is kept.
     */
    @Override
    public void startLoadingAnimation() {

        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate );
        rotationImage.setVisibility(View.VISIBLE);
        rotationImage.startAnimation(rotation);
    }

    @Override
    public void stopLoadingAnimation() {
        rotationImage.clearAnimation();
        rotationImage.setVisibility(View.INVISIBLE);
    }

    /**
     * The response content is not read. The session keeps its id and gets the new password, and
     * confirming the dialog finishes the activity.
     */
    @Override
    public void parseResponse(@NonNull final JSONObject response) throws JSONException {
        getSession().setLogin(getSession().getId(), newPassword);

        new InfoAlertDialog(getContext(), "",
                getString(R.string.fragment_change_password_successful),
                new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
    }

    /**
     * The server's errorString is not shown; the user sees one fixed message.
     */
    @Override
    public void showError(@NonNull final String errorString) {
        new InfoAlertDialog(getContext(), "",
                getString(R.string.fragment_change_password_error));
    }

    @Override
    public int getTitleId() {
        return R.string.fragment_settings_change_password;
    }

    @Override
    public void onClick(@NonNull final View view) {
        // Only the confirm button is handled; other ids fall through.
        switch (view.getId()) {
            case R.id.password_change_confirm:
                checkPasswords();
                break;
            default:
                break;
        }
    }

    private void checkPasswords() {
        final String oldPassword = oldPasswordEditText.getText().toString();
        final String newPasswordString = newPasswordEditText.getText().toString();
        final String repeatPassword =  repeatPasswordEditText.getText().toString();

        // An empty old or new password, or a repeat that differs, gives the same dialog; an empty
        // repeat with a non-empty new password fails the equals check.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPasswordString)
                || !newPasswordString.equals(repeatPassword)) {
            new InfoAlertDialog(getContext(), getString(R.string.fragment_change_password_error_empty_fields_title),
                    getString(R.string.fragment_change_password_error_passwords_wrong));
        } else {
            final Pattern pattern = Pattern.compile(TEXT_PATTERN);
            final Matcher matcher = pattern.matcher(newPasswordString);
            // Both the pattern and a minimum of six characters must pass: ab1 has a letter and a
            // digit but is too short, and abcdef is long enough but has no digit.
            if (matcher.matches() && newPasswordString.length() >= 6) {
                newPassword = newPasswordString;
                changePasswords(getSession().getId(), oldPassword, newPasswordString);
            } else {
                new InfoAlertDialog(getContext(), getString(R.string.fragment_change_password_error_empty_fields_title),
                        getString(R.string.fragment_change_password_error_passwords_not_good));
            }
        }
    }

    /**
     * Builds the request with BaseFragment's response and error listeners and hands it to
     * addRequest; the id comes from the session in checkPasswords.
     */
    public void changePasswords(@NonNull final String id,
                                @NonNull final String oldPassword,
                                @NonNull final String newPassword) {
        final ChangePasswordRequest request = new ChangePasswordRequest(
                new BaseFragment.ResponseListener(), new BaseFragment.ErrorListener());

        request.setId(id);
        request.setNewPassword(newPassword);
        request.setOldPassword(oldPassword);
        addRequest(request);
    }
}
