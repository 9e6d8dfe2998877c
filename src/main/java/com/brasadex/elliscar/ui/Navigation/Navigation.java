/*
 * Fragment where the user picks a bus line and a direction, then opens NavigationMap for that
 * choice. Each onResume looks up the spinner, radio group and start button through the activity
 * and sends a BuslineRequest. The reply passes through ResponseListener to parseResponse, which
 * Gson-decodes it and calls addBusLineChoices. A Volley error calls the same method with null.
 * Picking a line rebuilds the direction radio buttons, and the start button replaces the container
 * with the map fragment on the back stack. The data model lives only between onResume and onPause.
 */
package com.brasadex.elliscar.ui.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.busLine.BusLineDataModelImpl;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Navigation extends BaseMainFragment {
    /**
     * Built from the runtime class name and used as the tag in every log line here.
     */
    private final String TAG = getClass().getSimpleName();
    private LayoutInflater mLayoutInflater;
    private ViewGroup mContainer;
    private View view;
    private Context context;
    private BusLineDataModelImpl model;
    private Spinner busLineChoices;
    private RadioGroup busLineDirections;
    private RadioButton chosenDirection;
    private Button startButton;
    private ArrayList<String> directionsArray;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContainer = container;
        // The widgets are found later through the activity in onResume, not from this inflated
        // view.
        view = inflater.inflate(R.layout.fragment_navigation, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Dropped on pause because onResume always builds a fresh one.
        if(model!=null){ model=null;}
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Setup is skipped while detached. Since every resume sends a new request, the spinner is
        // rebuilt each time the fragment returns.
        if(getActivity()!=null) {
            context = getContext();
            model = new BusLineDataModelImpl(FacebookSdk.getApplicationContext());
            busLineChoices = (Spinner) getActivity().findViewById(R.id.lines);
            busLineDirections= (RadioGroup) getActivity().findViewById(R.id.direction);
            startButton=(Button) getActivity().findViewById(R.id.start_navigation);
            loadBuslines();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter's last item is a hint string that getCount hides. Example: the four fixed lines
     * plus a server line "12" plus the hint make 6 items, so getCount returns 5. Index 5 is then
     * never listed, but selecting it shows the hint.
     */
    private void addBusLineChoices(final ArrayList<BuslineModel> busLines) {
        ArrayAdapter<String> busLineChoicesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The closed spinner asks for position getCount() when the hint is selected. The
                // text is blanked and the hint string is shown in hint style instead.
                if(position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }
                return v;
            }
            @Override
            public int getCount(){
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }
        };
        busLineChoicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<String> addedNames = new ArrayList<>();

        // These four names are always offered first. They are recorded in addedNames so matching
        // server entries are not listed twice.
        busLineChoicesAdapter.add("85");
        addedNames.add("85");
        busLineChoicesAdapter.add("24");
        addedNames.add("24");
        busLineChoicesAdapter.add("181");
        addedNames.add("181");
        busLineChoicesAdapter.add("172");
        addedNames.add("172");
        //Adding items not already present in the choice of bus line
        if(busLines!=null && busLines.size()>0) {
            // A name is added only once, even when the server sends one entry per direction, and
            // the reply's order is kept.
            for (BuslineModel busLine : busLines) { if (!addedNames.contains(busLine.getBusName())) {
                    busLineChoicesAdapter.add(busLine.getBusName());
                    addedNames.add(busLine.getBusName());
                }
            }
        }
        // The hint must be added last, because getCount hides exactly the final item.
        busLineChoicesAdapter.add(context.getString(R.string.fragment_navigation_bus_select_box));

           busLineChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                   // Selecting the hint, as setSelection does at the end of this method, must not
                   // build directions, so it is ignored here (case-insensitive).
                   if(!busLineChoices.getSelectedItem().toString().equalsIgnoreCase(context.getString(R.string.fragment_navigation_bus_select_box))){
                       directionsArray = new ArrayList<>();
                       if (busLines != null) {
                           // Every entry whose name equals the selected text adds its direction,
                           // so a line with two entries gets two radio buttons.
                           for(BuslineModel busLine : busLines){
                               if(busLineChoices.getSelectedItem().toString().equals(busLine.getBusName())){
                                   directionsArray.add(busLine.getBusDirection());
                               }
                           }
                       }
                       // A fixed line absent from the reply, or any line after an error (busLines
                       // null), finds no directions and gets these two defaults.
                       if (directionsArray.size()==0){
                           directionsArray.add("Sud");
                           directionsArray.add("Ouest");
                       }
                       // The group stays hidden until the first real line is chosen.
                       addBusLineDirections(directionsArray);
                       busLineDirections.setVisibility(View.VISIBLE);
                   }
               }
               @Override
               public void onNothingSelected(AdapterView<?> parent) {

               }
           });

        // simply add busLinesChoicesAdapter here.
        busLineChoices.setAdapter(busLineChoicesAdapter);
        // Selects the index equal to the reduced count, which is the hint's slot; in the example
        // above that is index 5.
        busLineChoices.setSelection(busLineChoicesAdapter.getCount()); //display hint

        View.OnClickListener okListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when no button is checked, so the user must pick a
                // direction before navigating.
                if(busLineDirections.getCheckedRadioButtonId() == -1){
                    // no radio buttons are checked
                    Toast.makeText(FacebookSdk.getApplicationContext(),context.getString(R.string.fragment_navigation_bus_direction_not_selected),Toast.LENGTH_SHORT).show();
                }
                else {
                    //getting the ID of checked button
                    int selectedId=busLineDirections.getCheckedRadioButtonId();
                    // find the radiobutton
                   chosenDirection =(RadioButton) view.findViewById(selectedId);
                    // The checked id was assigned by generateViewId in addBusLineDirections. The
                    // map fragment receives the visible line and direction texts.
                    Toast.makeText(FacebookSdk.getApplicationContext(),chosenDirection.getText().toString()+" is selected",Toast.LENGTH_SHORT).show();

                    //creating the object of the fragment
                    NavigationMap nm = new NavigationMap(busLineChoices.getSelectedItem().toString(), chosenDirection.getText().toString());

                    //sending param to the map fragment
                    FragmentTransaction ft = getBaseActivity().getSupportFragmentManager().beginTransaction();
                    // The tag lets the map fragment be found later by name.
                    ft.replace(R.id.navigation_container, nm, "findThisFragment");
                    // Putting the transaction on the back stack lets Back return to this chooser.
                    ft.addToBackStack(null);
                    ft.commit();
                    }
                }
        };

        // Each rebuild of the choices sets this listener again, replacing the previous one.
        startButton.setOnClickListener(okListener);

    }

    private void addBusLineDirections(ArrayList<String> directionsArray){
        // Cleared first so switching lines replaces the buttons instead of appending to them.
        busLineDirections.removeAllViews();
        for(int i =0;i<directionsArray.size();i++) {
            RadioButton rbn = new RadioButton(context);
            // Each button needs a distinct id so the group can keep only one checked and report it
            // through getCheckedRadioButtonId.
            rbn.setId(View.generateViewId());
            rbn.setText(directionsArray.get(i));
            busLineDirections.addView(rbn);
        }
    }


    /**
     * The base class parses first. Only a reply carrying bus_lines fills the spinner, and it is
     * re-serialised to a string so Gson can map it onto BuslineResponse.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);
        if(response.has("bus_lines")){
            //loaded buslines from response
            Gson gson = new Gson();
            BuslineResponse loadedList = gson.fromJson(response.toString(), BuslineResponse.class);
            // This can be null if the key's value is null, and addBusLineChoices accepts that.
            ArrayList<BuslineModel> busLines = loadedList.getBusline();
            LogUtils.LOGD(TAG,"bus_lines = "+busLines);
            addBusLineChoices(busLines);
        }
    }
    /**
     * Credentials come from the session. The reply goes to ResponseListener, and failures go to
     * ErrorListener.
     */
    private void loadBuslines(){
        addRequest(new BuslineRequest(getSession().getUserID(), getSession().getPassword(), new ResponseListener(),
                new ErrorListener()));
    }

    public class ErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGE(TAG, "ErrorListener = " + error);
            LogUtils.LOGE(TAG, "Log- Error: " + error.getMessage());
            // Every branch stops the loading animation in the same way, and only while attached.
            if(getActivity()!=null && getActivity().getApplicationContext()!=null) {
                if (error.getCause() instanceof ConnectException || error.getCause() instanceof UnknownHostException) {
                    //no network or server down
                    stopLoadingAnimation();
                } else if (error.getMessage() != null) {
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                }
            }
            // A failed load still fills the spinner, with just the four fixed lines and the hint,
            // so the screen stays usable.
            addBusLineChoices(null);
        }
    }

    /**
     * Adapts BaseResponseListener callbacks to this fragment: loading, errors, logout and parsing
     * are each forwarded to the fragment's own methods.
     */
    public class ResponseListener extends BaseResponseListener<String> {

        public ResponseListener() {
        }

        @Override
        public boolean isActive() {
            // Reports the listener active only while the fragment has an activity with an
            // application context.
            return (getActivity() != null && getActivity().getApplicationContext() != null);

        }

        @Override
        public void stopLoading() {
            stopLoadingAnimation();
        }

        @Override
        public void onError(String message) {
            showError(message);
        }

        @Override
        public void logout() {
            Navigation.this.logout();
        }

        @Override
        public void parseResponse(JSONObject response) throws JSONException {
            Navigation.this.parseResponse(response);
        }
    }
}
