/*
 * Password-change screen shared by subclasses. When the next button is tapped, the two fields are
 * checked in order: both non-empty, equal, then matching PATTERN with at least six characters. The
 * first failed check shows a dialog and stops. A valid password is kept in newPassword and handed
 * to the subclass's changePasswords, which sends it. On a successful response, parseResponse saves
 * it to the session and calls success(); on an error, showError returns to LoginFragment.
 */
package com.brasadex.elliscar.ui.welcome.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChangePasswordFragment extends BasePagerFragment {

    private EditText passwordEditText1;
    private EditText passwordEditText2;
    private ImageView rotationImage;
    private TextInputLayout newPasswordInputLayout;
    private TextInputLayout reEnterPasswordInputLayout;
    private String newPassword;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordEditText1 = view.findViewById(R.id.passwordChange1);
        passwordEditText2 = view.findViewById(R.id.passwordChange2);
        newPasswordInputLayout = view.findViewById(R.id.text_input_new_password_toggle);
        reEnterPasswordInputLayout = view.findViewById(R.id.text_input_re_enter_password_toggle);
        newPasswordInputLayout.setPasswordVisibilityToggleEnabled(true);
        reEnterPasswordInputLayout.setPasswordVisibilityToggleEnabled(true);
        rotationImage = view.findViewById(R.id.loadingImage);

        // Expects a non-empty first name; for example, "jEAN" becomes "Jean".
        String formattedFirstName = getFormattedFirstName(getSession().getFirstName());

        TextView subtitle = view.findViewById(R.id.fragment_change_password_subtitle);
        subtitle.setText(getString(R.string.fragment_change_password_subtitle, formattedFirstName));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.nextLoginButtonImage) {
            checkPasswords();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public int[] getViewIdsForOnClick() {
        return new int[] { R.id.nextLoginButtonImage };
    }

    @Override
    public void startLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        rotationImage.setVisibility(View.VISIBLE);
        rotationImage.startAnimation(animation);
    }

    @Override
    public void stopLoadingAnimation() {
        rotationImage.clearAnimation();
        rotationImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        // Relies on newPassword having been set by checkPasswords before the request was sent.
        getSession().setPassword(newPassword);
        success();
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        // After the base class reports the error, the user is sent back to the login page instead
        // of staying on this form.
        getWelcomeActivity().moveToFragment(LoginFragment.class.getCanonicalName());
    }

    @Override
    public String getPreviousFragmentName() {
        return LoginFragment.class.getCanonicalName();
    }

    private void checkPasswords() {
        final String pas1 = passwordEditText1.getText().toString();
        final String pas2 = passwordEditText2.getText().toString();

        if(!checkFieldsNotEmptyAndShowMessageIfNeed(pas1, pas2)) {
            return;
        }

        if(!checkFieldsEqualsAndShowMessageIfNeed(pas1, pas2)) {
            return;
        }

        if(!checkFieldsWithPatternAndShowMessageIfNeed(pas1)) {
            return;
        }

        // Stored before the request starts, because parseResponse needs it once the server
        // answers.
        newPassword = pas1;
        changePasswords(pas1);
    }

    /**
     * Subclasses send the actual request; success is then reported through parseResponse and
     * success().
     */
    abstract void changePasswords(String newPassword);

    abstract void success();

    private String getFormattedFirstName(String firstName) {
        return firstName.substring(0, 1).toUpperCase() + firstName.substring(1).toLowerCase();
    }

    private boolean checkFieldsNotEmptyAndShowMessageIfNeed(String pass1, String pas2) {
        boolean result = true;
        if (TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pas2)) {
            showErrorDialog(R.string.fragment_change_password_error_empty_fields_title,
                    R.string.fragment_change_password_error_empty_fields_message);
            result = false;
        }
        return result;
    }

    private boolean checkFieldsEqualsAndShowMessageIfNeed(String pass1, String pas2) {
        boolean result = true;
        if(!pass1.equals(pas2)) {
            showErrorDialog(R.string.fragment_change_password_error_title,
                    R.string.fragment_change_password_error_passwords_wrong);
            result = false;
        }
        return result;
    }

    private boolean checkFieldsWithPatternAndShowMessageIfNeed(String pass) {
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(pass);

        boolean result = true;
        // PATTERN demands at least one letter and at least one digit, in either order, and the
        // length check adds a minimum of six characters. For example, "abc123" passes, "abcdef"
        // fails for lack of a digit, and "a1" fails for length.
        if (!matcher.matches() || pass.length() < 6) {
            showErrorDialog(R.string.fragment_change_password_error_title,
                    R.string.fragment_change_password_error_passwords_not_good);
            result = false;
        }
        return result;
    }

    private void showErrorDialog(int titleId, int messageId) {
        new InfoAlertDialog(getContext(), getString(titleId), getString(messageId));
    }

    /**
     * Two alternatives: a letter followed later by a digit, or a digit followed later by a letter;
     * any other characters are allowed around them.
     */
    private static final String PATTERN = "^.*[a-zA-Z]+.*[0-9]+.*|.*[0-9]+.*[a-zA-Z]+.*$";
}
