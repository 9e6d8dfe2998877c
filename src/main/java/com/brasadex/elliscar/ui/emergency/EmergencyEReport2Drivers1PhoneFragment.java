/*
 * Lists the witnesses saved in shared preferences and lets the user add, edit or remove them
 * before moving on. Each stored record is a ';'-separated string split into the eight Witness
 * constructor arguments. The list is rebuilt from storage in onViewCreated, onResume, refreshView
 * and when the preference key "witness" changes. The witnesses field holds the loaded list, while
 * WitnessAdapter draws the rows and its remove dialog reads names from witnesses by row position.
 * Whether the add controls and the next button act depends on how many witnesses are stored.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.brasadex.elliscar.utils.Witness;

import java.util.ArrayList;
import java.util.Set;

public class EmergencyEReport2Drivers1PhoneFragment extends BaseEmergencyFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{

    private static final String FONTS_FOLDER = "fonts/";
    private static final int rowHeight = 275;
    public static final String TAG = EmergencyEReport2Drivers1PhoneFragment.class.getSimpleName();

    LinearLayout options;
    RelativeLayout left;
    CompanyTextView left_text, title, subtext, right_text;
    ArrayList<Witness> witnesses;
    /**
     * Kept from onViewCreated so onResume can look the views up again.
     */
    View mainView;
    ListView listView;
    WitnessAdapter witnessAdapter;
    EmergencyMenu emergencyMenu;
    ViewGroup cont;
    RelativeLayout right;

    public EmergencyEReport2Drivers1PhoneFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The menu bar carries previous and next labels; its left and right buttons get their
        // listeners in onViewCreated.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        // The menu is added straight to the container, beside the fragment's own view rather than
        // inside it.
        container.addView(emergencyMenu.getEmergencyMenu());


        cont = container;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.e_report_fragment_2, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        super.onViewCreated(view, savedInstanceState);
        mainView = view;

        // initUI must run first, because setFonts and the listeners below dereference the fields
        // it fills.
        initUI(mainView);
        setFonts();

        witnesses = new ArrayList<>();

        Set<String> witnessSet = SharedPreferencesUtils.getSavedWitnesses();

        if (witnessSet != null)
        {
            // Each saved witness is stored as ';'-separated fields
            for (String s : witnessSet)
            {
                String[] splitpos = s.split(";");

                // Each record must split into at least eight parts or the indexing throws;
                // String.split drops trailing empty strings, so a record such as "a;b;c;d;e;f;g;"
                // gives only seven parts. The eighth part is the id.
                witnesses.add(new Witness(splitpos[0], splitpos[1], splitpos[2], splitpos[3], splitpos[4], splitpos[5], splitpos[6], splitpos[7]));
            }
        }
        witnessAdapter = new WitnessAdapter(getActivity().getApplicationContext(), witnesses);
        listView.setAdapter(witnessAdapter);

        // Four is the cap: with three saved witnesses the add controls show, and with four they
        // are hidden.
        if (witnesses.size() < 4)
        {
            showAdd();
        }
        else if (witnesses.size() >= 4)
        {
            hideAdd();
        }

        // Passes the highest id among the saved witnesses as the base for the new one, and "0" when
        // the list is empty: rows come in the set's order, so the last row's id may not be the highest.
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int lastId = 0;
                for (Witness witness : witnesses)
                {
                    // parseInt throws on an id that is not a decimal integer. Example: ids "2",
                    // "5", "3" give lastId 5, which is passed on as "5".
                    lastId = Math.max(lastId, Integer.parseInt(witness.id));
                }
                Navigator.navigateToEmergencyEReport2Drivers2PhonesFormFragment(getActivity(), String.valueOf(lastId));
            }
        });

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The previous button behaves like the system back key.
                getActivity().onBackPressed();
            }
        });

        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no witnesses saved, a tap on next does nothing.
                if (witnesses.size() > 0)
                {
                    Navigator.navigateToEmergencyEReportInsuranceRegistrationsE1(getActivity());
                }
            }
        });

    }


    /**
     * Runs each time the fragment resumes, including just after onViewCreated, so the list, the
     * adapter and the add controls are rebuilt from storage whenever the screen comes back.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Looks the views up again in the stored main view and reapplies the fonts before
        // rebinding.
        initUI(mainView);
        setFonts();

        witnesses = new ArrayList<>();

        Set<String> witnessSet = SharedPreferencesUtils.getSavedWitnesses();

        if (witnessSet != null)
        {
            for (String s : witnessSet)
            {
                String[] splitpos = s.split(";");

                witnesses.add(new Witness(splitpos[0], splitpos[1], splitpos[2], splitpos[3], splitpos[4], splitpos[5], splitpos[6], splitpos[7]));
            }
        }
        witnessAdapter = new WitnessAdapter(getActivity().getApplicationContext(), witnesses);
        listView.setAdapter(witnessAdapter);

        if (witnesses.size() < 4)
        {
            showAdd();
        }
        else if (witnesses.size() >= 4)
        {
            hideAdd();
        }

    }

    /**
     * Binds the view fields; left and right hold the add controls that showAdd and hideAdd toggle,
     * and right also starts the add flow.
     */
    private void initUI(View view)
    {
        options = (LinearLayout) view.findViewById(R.id.options);
        left = (RelativeLayout) view.findViewById(R.id.left);
        right = (RelativeLayout) view.findViewById(R.id.right);

        title = (CompanyTextView) view.findViewById(R.id.title);
        subtext = (CompanyTextView) view.findViewById(R.id.subtext);
        left_text = (CompanyTextView) view.findViewById(R.id.left_text);
        right_text = (CompanyTextView) view.findViewById(R.id.right_text);
        listView = (ListView) view.findViewById(R.id.list_view);

    }

    private void setFonts()
    {

        // Both typefaces are loaded from the app's assets on every call.
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Bold.otf");

        title.setTypeface(bold);
        right_text.setTypeface(bold);
        subtext.setTypeface(regular);
        left_text.setTypeface(bold);


    }


    /**
     * Creates a new Typeface on each call; getView calls these helpers four times per row.
     */
    private Typeface getFontRegular()
    {
        return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Regular.otf");
    }

    private Typeface getFontBold()
    {
        return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + "AvenirNextLTPro-Bold.otf");
    }


    /**
     * Inflates a fresh witness_item row on each getView call, ignoring convertView. arrayList is
     * the very list passed to the constructor, so refreshView refills it in place.
     */
    private class WitnessAdapter extends ArrayAdapter<Witness>
    {
        private Context context;
        private final String TAG = getClass().getSimpleName();
        private ArrayList<Witness> arrayList;

        public WitnessAdapter(Context context, ArrayList<Witness> values)
        {
            super(context, R.layout.witness_item, values);
            this.context = context;
            this.arrayList = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.witness_item, parent, false);

            // A row whose witness is null is returned as the bare inflated layout, with no text or
            // listeners.
            Witness current = arrayList.get(position);
            if (current != null)
            {
                TextView nameTextView = (TextView) rowView.findViewById(R.id.first_name);
                TextView surnameTextView = (TextView) rowView.findViewById(R.id.last_name);


                LinearLayout edit = (LinearLayout) rowView.findViewById(R.id.edit);
                LinearLayout removeFromList = (LinearLayout) rowView.findViewById(R.id.remove_from_list);


                TextView editText = (TextView) rowView.findViewById(R.id.edit_text);
                TextView removeText = (TextView) rowView.findViewById(R.id.remove_text);


                nameTextView.setText(arrayList.get(position).getName());
                surnameTextView.setText(arrayList.get(position).getSurname());

                edit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Hands the row's witness to the form screen for editing.
                        Navigator.navigateToEmergencyEReport2Drivers2PhonesFormFragmentEdit(getActivity(), arrayList.get(position));
                    }
                });


                removeFromList.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog names the witness from the witnesses field at this row's
                        // position, not from the adapter's own list.
                        final InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_remove_dialog_title), getResources().getString(R.string.ereport_remove_dialog_desc) + " " + witnesses.get(position).getName() + " " + witnesses.get(position).getSurname(), true);

                        infoAlertDialog.findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // Deletes from storage first; refreshView then reloads the list
                                // half a second later, while the dialog is dismissed right away.
                                SharedPreferencesUtils.deleteWitness(witnesses.get(position));
                                witnessAdapter.refreshView();
                                infoAlertDialog.dismiss();
                            }
                        });


                    }
                });


                surnameTextView.setTypeface(getFontRegular());
                nameTextView.setTypeface(getFontBold());
                editText.setTypeface(getFontRegular());
                removeText.setTypeface(getFontRegular());
            }


            return rowView;
        }

        // Reloads the saved witnesses after a short delay and refreshes the list
        public void refreshView()
        {
            // The Handler is tied to the looper of the calling thread, here the main thread, so
            // the runnable may change views; it runs 500 ms after the call.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reloads the whole list from storage with the same parsing and eight-part
                    // rule as onViewCreated.
                    witnesses = new ArrayList<>();

                    Set<String> witnessSet = SharedPreferencesUtils.getSavedWitnesses();

                    if (witnessSet != null)
                    {
                        for (String s : witnessSet)
                        {
                            String[] splitpos = s.split(";");

                            witnesses.add(new Witness(splitpos[0], splitpos[1], splitpos[2], splitpos[3], splitpos[4], splitpos[5], splitpos[6], splitpos[7]));
                        }
                    }

                    // The adapter draws its own list, so it takes the reloaded witnesses too.
                    arrayList.clear();
                    arrayList.addAll(witnesses);
                    notifyDataSetChanged();

                    // Same four-witness cap as in onViewCreated.
                    if (witnesses.size() < 4)
                    {
                        showAdd();
                    }
                    else
                    {
                        hideAdd();
                    }
                }
            }, 500);

        }
    }

    /**
     * Acts only on the "witness" key. It loads the list and sets a new adapter at once, then
     * refreshView loads it again 500 ms later and updates the add controls.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {

        if (key.equals("witness"))
        {


            witnesses = new ArrayList<>();

            Set<String> witnessSet = SharedPreferencesUtils.getSavedWitnesses();

            if (witnessSet != null)
            {
                for (String s : witnessSet)
                {
                    String[] splitpos = s.split(";");

                    witnesses.add(new Witness(splitpos[0], splitpos[1], splitpos[2], splitpos[3], splitpos[4], splitpos[5], splitpos[6], splitpos[7]));
                }
            }

            LogUtils.LOGD(TAG, "" + witnesses.size());

            witnessAdapter = new WitnessAdapter(getActivity().getApplicationContext(), witnesses);
            listView.setAdapter(witnessAdapter);

            witnessAdapter.refreshView();
        }
    }

    /**
     * INVISIBLE hides the controls but keeps their layout space, unlike GONE.
     */
    private void hideAdd()
    {
        left.setVisibility(View.INVISIBLE);
        right.setVisibility(View.INVISIBLE);
    }

    private void showAdd()
    {
        right.setVisibility(View.VISIBLE);
        left.setVisibility(View.VISIBLE);
    }


}
