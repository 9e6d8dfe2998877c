/*
 * Lets the user type a bus line name and direction, fetches the existing bus lines from the
 * server, and opens BusLineCreatorMap only when that name and direction pair is not already among
 * them. The start button handler set up in onResume calls loadBuslines, whose BuslineRequest
 * reports back through ResponseListener into parseResponse and then launchBusLineCreatorMap. A
 * network error goes through ErrorListener instead, which opens the map as if no lines existed.
 * The EditText references and context are shared fields filled in onResume and read later by the
 * click handler and the launch check.
 */
package com.brasadex.elliscar.ui.BusLineCreator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.common.BaseResponseListener;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Navigation.BuslineModel;
import com.brasadex.elliscar.ui.Navigation.BuslineRequest;
import com.brasadex.elliscar.ui.Navigation.BuslineResponse;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BusLineCreator extends BaseMainFragment {
    /**
     * Simple class name, used as the log tag for the bus line and error logs.
     */
    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private EditText busLine, busLineDirections;
    private RadioButton chosenDirection;
    private Button startButton;
    private ArrayList<String> directionsArray;
    private View view;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContainer = container;
        // Inflated with attachToRoot false because the fragment system adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_bus_line_creator, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up through the activity rather than the fragment's own view, so this
        // runs only while attached; the click listener is also registered again on every resume,
        // replacing the previous one.
        if (getActivity() != null) {
            context = getContext();
            busLine = (EditText) getActivity().findViewById(R.id.busLine);
            busLineDirections = (EditText) getActivity().findViewById(R.id.busDirection);

            startButton = (Button) getActivity().findViewById(R.id.start_navigation);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both fields must be non-empty before any network request is made; text made
                    // only of spaces still counts as non-empty.
                    if (!busLine.getText().toString().isEmpty() && !busLineDirections.getText().toString().isEmpty()) {
                        loadBuslines();
                    } else {

                        Toast.makeText(FacebookSdk.getApplicationContext(), context.getString(R.string.fragment_navigation_bus_direction_not_selected), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }
    private void launchBusLineCreatorMap(ArrayList<BuslineModel> busline) {

        // Starts true so that a null or empty list, as passed from ErrorListener, counts as a new
        // direction.
        boolean buslineDirectionNotExist = true;
        if (busline != null && busline.size()>0) {
            for (BuslineModel buslineModel: busline) {
                // The match is exact and case-sensitive on both fields: an existing line named 12
                // heading North does not block 12 heading north.
                if (buslineModel.getBusName().equals(busLine.getText().toString()) && buslineModel.getBusDirection().equals(busLineDirections.getText().toString())) {
                    buslineDirectionNotExist = false;
                    break;
                }
            }
        }

        if (buslineDirectionNotExist) {
            // Passes the typed name and direction to the map fragment, which replaces whatever is
            // in navigation_container; addToBackStack lets Back return to this form.
            BusLineCreatorMap busLineCreatorMap = new BusLineCreatorMap(busLine.getText().toString(), busLineDirections.getText().toString());
            FragmentManager fm = getBaseActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.navigation_container,busLineCreatorMap, "findThisFragment");
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), context.getString(R.string.fragment_navigation_bus_direction_already_exist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);
        ArrayList<BuslineModel> busline = null;
        // A response without the bus_lines key is ignored, so neither the map nor the duplicate
        // toast appears.
        if (response.has("bus_lines")) {
            // Gson maps the whole response object onto BuslineResponse, whose getBusline list
            // drives the duplicate check.
            BuslineResponse buslineResponse = new Gson().fromJson(response.toString(), BuslineResponse.class);
            busline = buslineResponse.getBusline();
            LogUtils.LOGD(TAG, "bus_lines = "+busline);
            launchBusLineCreatorMap(busline);

        }

    }
    private void loadBuslines() {

        // Sends the session credentials; the result arrives asynchronously through the two
        // listener instances defined below.
        addRequest(new BuslineRequest(getSession().getUserID(),
                getSession().getPassword(),
                new ResponseListener(),
                new ErrorListener()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ResponseListener extends BaseResponseListener<String> {
        @Override
        public boolean isActive() {
            // Reports the listener as active only while the fragment is attached to an activity.
            return getActivity() != null && getActivity().getApplicationContext() != null;
        }

        @Override
        public void stopLoading() {
            stopLoadingAnimation();
        }

        @Override
        public void parseResponse(JSONObject response) throws JSONException {
            // Delegates to the fragment's own parseResponse so the bus line check runs against the
            // fragment's fields.
            BusLineCreator.this.parseResponse(response);
        }

        @Override
        public void onError(String error) {
            showError(error);
        }

        @Override
        public void logout() {
            BusLineCreator.this.logout();
        }
    }

    public class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.LOGE(TAG, "ErrorListener = " + error);
            LogUtils.LOGE(TAG, "Log- Error: " + error.getMessage());

            // Skips everything once the fragment has left its activity, since launching the map
            // needs the activity's fragment manager.
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                if ((error.getCause() instanceof ConnectException) ||
                        (error.getCause() instanceof UnknownHostException)) {
                    stopLoadingAnimation();
                } else if (error.getMessage() != null) {
                    stopLoadingAnimation();
                } else {
                    stopLoadingAnimation();
                }
                // without a bus line list the map is opened as for a new direction
                launchBusLineCreatorMap(null);
            }
        }
    }
}
