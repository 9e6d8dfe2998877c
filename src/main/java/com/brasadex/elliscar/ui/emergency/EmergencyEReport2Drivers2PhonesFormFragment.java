/*
 * Fills in one witness in a form that runs in two modes, picked from the hosting activity's intent
 * extras. When "last_witness_id" is present, the validate button saves a new witness whose id is
 * that value plus one; otherwise it saves an edit under the id in "edit_witness_id". In both modes
 * the edit_witness_* extras prefill the fields, and validate checks them in a fixed order and
 * leaves errorText for the error dialog. A successful save finishes the activity, and the back
 * button finishes it without saving.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.view.CompanyEditText;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.brasadex.elliscar.utils.Witness;

import java.util.regex.Pattern;

public class EmergencyEReport2Drivers2PhonesFormFragment extends BaseEmergencyFragment
{

    private static final String FONTS_FOLDER = "fonts/";
    public static final String TAG = EmergencyEReport2Drivers2PhonesFormFragment.class.getSimpleName();

    CompanyTextView title, subtext, start, t1, t2, t3, t4, t5, t6, t7, t8;

    CompanyEditText name, adresse, tel, surname, ville, email, postal;
    EmergencyMenu emergencyMenu;
    /**
     * Set by validate to the message for the first failing field and read by the error dialog;
     * empty after a successful check.
     */
    String errorText = "";

    public EmergencyEReport2Drivers2PhonesFormFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The menu bar carries back and validate labels; its buttons get their listeners in
        // onViewCreated.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.emergency_menu_back), getResources().getString(R.string.emergency_menu_validate));
        // Added directly to the container, beside the inflated form.
        container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // initUI must run before setFonts and before the listeners, which read the fields it
        // fills.
        initUI(view);
        setFonts();

        // Mode and prefill both come from the activity's intent, not from fragment arguments.
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null)
        {
            // A non-null value selects add mode; a null one selects edit mode in the else branch.
            final String lastWitnessId = extras.getString("last_witness_id");

            if (lastWitnessId != null)
            {

                LogUtils.LOGD(TAG, lastWitnessId + "new");

                String n = extras.getString("edit_witness_name");
                String s = extras.getString("edit_witness_surname");
                String ph = extras.getString("edit_witness_tel");
                String em = extras.getString("edit_witness_email");
                String ad = extras.getString("edit_witness_addresse");
                String cp = extras.getString("edit_witness_postal");
                final String v = extras.getString("edit_witness_ville");
                // Prefill needs both name and surname; if either is missing, the other extras are
                // ignored too. Each remaining field is set only when its extra is present.
                if (n != null && s != null)
                {
                    name.setText(n);
                    surname.setText(s);

                    if (ph != null)
                    {
                        tel.setText(ph);
                    }

                    if (em != null)
                    {
                        email.setText(em);
                    }

                    if (ad != null)
                    {
                        adresse.setText(ad);
                    }

                    if (cp != null)
                    {
                        postal.setText(cp);
                    }

                    if (v != null)
                    {
                        ville.setText(v);
                    }

                }

                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (validate())
                        {
                            // The eighth argument is the new id: lastWitnessId "5" gives "6".
                            // Integer.valueOf throws on a value that is not a decimal integer,
                            // which ends the click before anything is saved.
                            Witness w = new Witness(name.getText().toString(),
                                    surname.getText().toString().trim(),
                                    tel.getText().toString().trim(),
                                    email.getText().toString().trim(),
                                    adresse.getText().toString().trim(),
                                    postal.getText().toString().trim(),
                                    ville.getText().toString().trim(),
                                    String.valueOf(Integer.valueOf(lastWitnessId) + 1)
                            );

                            // The save happens before finish, so the record is stored by the time
                            // the activity closes.
                            SharedPreferencesUtils.addWitness(w);

                            getActivity().finish();
                            LogUtils.LOGD(TAG, "adding witness " + w.toString());
                        }
                        else
                        {
                            // errorText was set by the validate call that just failed.
                            new InfoAlertDialog(getActivity(), getActivity().getResources().getString(R.string.ereport_validate_error), errorText);
                        }
                    }

                });
            }
            else
            {
                LogUtils.LOGD(TAG, "edit");

                String n = extras.getString("edit_witness_name");
                String s = extras.getString("edit_witness_surname");
                String ph = extras.getString("edit_witness_tel");
                String em = extras.getString("edit_witness_email");
                String ad = extras.getString("edit_witness_addresse");
                String cp = extras.getString("edit_witness_postal");
                final String v = extras.getString("edit_witness_ville");
                // Same prefill rule as in add mode.
                if (n != null && s != null)
                {
                    name.setText(n);
                    surname.setText(s);

                    if (ph != null)
                    {
                        tel.setText(ph);
                    }

                    if (em != null)
                    {
                        email.setText(em);
                    }

                    if (ad != null)
                    {
                        adresse.setText(ad);
                    }

                    if (cp != null)
                    {
                        postal.setText(cp);
                    }

                    if (v != null)
                    {
                        ville.setText(v);
                    }

                }

                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (validate())
                        {
                            // Keeps the id passed in edit_witness_id, so the saved record carries
                            // the edited witness's own id instead of a new one.
                            Witness w = new Witness(name.getText().toString(),
                                    surname.getText().toString().trim(),
                                    tel.getText().toString().trim(),
                                    email.getText().toString().trim(),
                                    adresse.getText().toString().trim(),
                                    postal.getText().toString().trim(),
                                    ville.getText().toString().trim(),
                                    extras.getString("edit_witness_id"));

                            SharedPreferencesUtils.editWitness(w);

                            getActivity().finish();
                            LogUtils.LOGD(TAG, "editing witness " + w.toString());
                        }
                        else
                        {
                            new InfoAlertDialog(getActivity(), getActivity().getResources().getString(R.string.ereport_validate_error), errorText);
                        }
                    }

                });

            }
        }

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the activity without validating or saving.
                getActivity().finish();
            }
        });
    }

    /**
     * Checks name, surname, tel, email, adresse and ville in that order and stops at the first
     * failure, so one message at a time is reported; postal is not checked. Example: name "Ana",
     * surname "Li", tel "06 12" fails on tel because of the space.
     */
    private boolean validate()
    {
        Resources resources = getActivity().getResources();
        // Cleared first so a message from an earlier check does not survive.
        errorText = "";

        // Only length is checked, so a field holding just spaces passes.
        if (name.getText().toString() == null || name.getText().toString().length() == 0)
        {
            errorText = resources.getString(R.string.ereport_validate_name_error);
            return false;
        }

        if (surname.getText().toString() == null || surname.getText().toString().length() == 0)
        {
            errorText = resources.getString(R.string.ereport_validate_surname_error);
            return false;
        }

        if (!validatePhone(tel.getText().toString()))
        {
            errorText = resources.getString(R.string.ereport_validate_tel_error);
            return false;
        }

        if (!validateEmail(email.getText().toString()))
        {
            errorText = resources.getString(R.string.ereport_validate_email_error);
            return false;
        }
        // adresse and ville, like name and surname, need only at least one character.
        if (adresse.getText().toString() == null || adresse.getText().toString().length() == 0)
        {
            errorText = resources.getString(R.string.ereport_validate_addresse_error);
            return false;
        }

        if (ville.getText().toString() == null || ville.getText().toString().length() == 0)
        {
            errorText = resources.getString(R.string.ereport_validate_ville_error);
            return false;
        }

        errorText = "";
        // Reached only when every checked field has passed.
        return true;
    }

    /**
     * Binds the labels and edit fields; validate, setFonts and the save listeners read these
     * fields, so this must run first.
     */
    void initUI(View view)
    {
        title = (CompanyTextView) view.findViewById(R.id.title);
        subtext = (CompanyTextView) view.findViewById(R.id.subtext);
        start = (CompanyTextView) view.findViewById(R.id.start);
        t1 = (CompanyTextView) view.findViewById(R.id.textview_name);
        t2 = (CompanyTextView) view.findViewById(R.id.textview_surname);
        t3 = (CompanyTextView) view.findViewById(R.id.textview_tel);
        t4 = (CompanyTextView) view.findViewById(R.id.textview_email);
        t5 = (CompanyTextView) view.findViewById(R.id.textview_adresse);
        t6 = (CompanyTextView) view.findViewById(R.id.textview_postal);
        t7 = (CompanyTextView) view.findViewById(R.id.textview_ville);

        name = (CompanyEditText) view.findViewById(R.id.ereport_form_name);
        surname = (CompanyEditText) view.findViewById(R.id.ereport_form_surname);
        tel = (CompanyEditText) view.findViewById(R.id.ereport_form_tel);
        // TYPE_CLASS_PHONE gives a phone keypad. setRawInputType changes the keyboard type without
        // changing the field's key listener. The postal field below uses the same type.
        tel.setRawInputType(InputType.TYPE_CLASS_PHONE);
        email = (CompanyEditText) view.findViewById(R.id.ereport_form_email);
        adresse = (CompanyEditText) view.findViewById(R.id.ereport_form_adresse);
        postal = (CompanyEditText) view.findViewById(R.id.ereport_form_postal);
        postal.setRawInputType(InputType.TYPE_CLASS_PHONE);
        ville = (CompanyEditText) view.findViewById(R.id.ereport_form_ville);
    }

    /**
     * The labels get the bold face and the subtitle the regular one; the edit fields keep their
     * own typeface.
     */
    void setFonts()
    {
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Bold.otf");

        title.setTypeface(bold);
        subtext.setTypeface(regular);
        start.setTypeface(bold);
        t1.setTypeface(bold);
        t2.setTypeface(bold);
        t3.setTypeface(bold);
        t4.setTypeface(bold);
        t5.setTypeface(bold);
        t6.setTypeface(bold);
        t7.setTypeface(bold);
    }

    /**
     * matches tests the whole string, so it takes only ASCII digits, at least one: "0612345678"
     * passes, while "", "+33612" and "06 12" fail.
     */
    private boolean validatePhone(String phoneNumber)
    {
        return phoneNumber.matches("[0-9]+");
    }

    // The e-mail format is not enforced
    private boolean validateEmail(String email)
    {
        return true;
    }

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

}
