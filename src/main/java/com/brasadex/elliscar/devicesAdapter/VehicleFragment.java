/*
 * Shows the user's vehicle beacons as a sorted list and keeps the locally saved set in step with
 * the server. onViewCreated first shows the set saved in shared preferences. It then queues Volley
 * requests for the server's vehicle list and for stolen vehicles. VehicleListListener merges the
 * server list into savedBeacons, writes it back as JSON under "list_of_saved_beacons" and starts
 * icon downloads, one request per make at a time. Adding a vehicle needs GPS; while userClickedAdd
 * is set, onConnected of the location client opens the add dialog. onResume registers a broadcast
 * receiver that reloads the list, and onPause unregisters it and disconnects the client.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.devicesAdapter.accelerometor.OnRemoveBeaconListener;
import com.brasadex.elliscar.model.beaconModel.BeaconListRequest;
import com.brasadex.elliscar.model.beaconModel.BeaconListResponse;
import com.brasadex.elliscar.model.beaconModel.LastPositionRequest;
import com.brasadex.elliscar.model.beaconModel.LastPositionResponse;
import com.brasadex.elliscar.model.beaconModel.StolenVehicleRequest;
import com.brasadex.elliscar.model.beaconModel.StolenVehiclesResponse;
import com.brasadex.elliscar.model.beaconModel.VehicleIconRequest;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.ui.common.BaseActivity;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.ECBeaconComparator;
import com.brasadex.elliscar.utils.ImageUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import static com.brasadex.elliscar.common.LogUtils.LOGD;
import static com.brasadex.elliscar.common.LogUtils.LOGE;
import static com.brasadex.elliscar.common.LogUtils.LOGI;
import static com.brasadex.elliscar.common.LogUtils.LOGW;

/**
 * The fragment is the adapter's remove, new-vehicle and expand callback all at once, which is why
 * getSelectedBeaconsAdapter passes this three times.
 */
public class VehicleFragment extends BaseMainFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnRemoveBeaconListener, OnNewVehicleAddedListener, OnExpanded {
    public static final String TAG = "VehicleFragment";
    private static final String FONTS_FOLDER = "fonts/";
    @BindView(R.id.paired_beacons_rv)
    RecyclerView savedBeaconsRV;
    @BindView(R.id.add)
    View add;
    @BindView(R.id.no_beacon_text)
    TextView noBeaconText;
    @BindView(R.id.add_button_text)
    TextView addBeaconText;
    BroadcastReceiver broadcastReceiver;
    SelectedBeaconsAdapter selectedBeaconsAdapter;
    /**
     * Working copy of the saved vehicles. Several methods replace it wholesale with a fresh read
     * from shared preferences, while removals and additions change it in place before it is
     * written back as JSON.
     */
    private HashSet<ECBeacon> savedBeacons = new HashSet<>();
    /**
     * Makes whose icon request is in flight. A make is added right after its request is queued and
     * removed on success (in a finally block) or on error, so each make has at most one request
     * pending at a time.
     */
    private HashSet<String> makesBeingDownloaded = new HashSet<>();
    /**
     * Major and minor of the first beacon in sorted order, set in onViewCreated; showLastPosition
     * sends them as "major/minor". Both stay 0 when no beacon is saved.
     */
    private int VCMajor;
    private int VCMinor;
    private GoogleApiClient googleApiClient;
    /**
     * Set when an add button is pressed and cleared once the add dialog is shown or the GPS
     * dialog's action has run; onConnected opens the add dialog only while it is still true.
     */
    private boolean userClickedAdd = false;

    @Override
    public void onResume() {
        super.onResume();
        // onPause disconnects the client, so each resume has to connect it again.
        initGoogleApiClient();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tddc.ellis_car.action.updatebeaconsstatus");
        // Reloads the saved beacons list when their status changes
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter holds only this action, and the check repeats it before the list is
                // reloaded and resorted.
                if (intent.getAction().equals("tddc.ellis_car.action.updatebeaconsstatus")) {
                    savedBeacons = SharedPreferencesUtils.getSavedBeacons();
                    ArrayList<ECBeacon> sortedSavedBeacons = new ArrayList<>(savedBeacons);
                    Collections.sort(sortedSavedBeacons, new ECBeaconComparator());
                    getSelectedBeaconsAdapter().setData(sortedSavedBeacons);
                }
            }
        };
        // Registered on every resume and paired with the unregister in onPause, so the receiver is
        // never registered twice.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initGoogleApiClient() {
        // The client is built once and kept, but connect runs on every call so that it reconnects
        // after an onPause disconnect.
        if (googleApiClient == null) {
            LOGD(TAG, "Starting initGoogleApiClient");
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        googleApiClient.connect();
    }

    /**
     * Same flow as addABeacon; one handler serves the floating button and the other serves the
     * inline button.
     */
    @OnClick(R.id.add_beacon_fab)
    void addABeaconFab() {
        userClickedAdd = true;
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the add dialog is not shown. The info dialog's action reconnects the
        // location client and clears the flag instead.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LOGD(TAG, "GPS OFF");
            InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getActivity(), getActivity().getString(R.string.my_vehicles_turn_on_gps_title), getActivity().getString(R.string.my_vehicles_turn_on_gps_text),
                    new Runnable() {
                        @Override
                        public void run() {
                            initGoogleApiClient();
                            userClickedAdd = false;
                        }
                    });
            infoAlertDialog.show();
        } else {
            LOGD(TAG, "GPS ON");
            AddBeaconsDialogFragment addBeaconsDialogFragment = new AddBeaconsDialogFragment();
            addBeaconsDialogFragment.setListener(this);
            // The dialog is shown through the activity's platform fragment manager, and this
            // fragment is its listener for new vehicles.
            addBeaconsDialogFragment.showDialog(getActivity().getFragmentManager(), this);
            userClickedAdd = false;
        }
    }

    @OnClick(R.id.add_beacon)
    void addABeacon() {
        userClickedAdd = true;
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LOGD(TAG, "GPS OFF");
            InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getActivity(), getActivity().getString(R.string.my_vehicles_turn_on_gps_title), getActivity().getString(R.string.my_vehicles_turn_on_gps_text),
                    new Runnable() {
                        @Override
                        public void run() {
                            initGoogleApiClient();
                            userClickedAdd = false;
                        }
                    });
            infoAlertDialog.show();
        } else {
            LOGD(TAG, "GPS ON");
            AddBeaconsDialogFragment addBeaconsDialogFragment = new AddBeaconsDialogFragment();
            addBeaconsDialogFragment.setListener(this);
            addBeaconsDialogFragment.showDialog(getActivity().getFragmentManager(), this);
            userClickedAdd = false;
        }
    }

    void showLastPosition() {
        // The beacon key is built from the first saved beacon, for example major 12 and minor 34
        // give "12/34". The context must be a BaseActivity to reach the session credentials.
        LastPositionRequest request = new LastPositionRequest(((BaseActivity) getContext()).getSessionManager().getUserID(), ((BaseActivity) getContext()).getSessionManager().getPassword(), VCMajor + "/" + VCMinor, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LastPositionResponse lastPosition = new Gson().fromJson(jsonObject.toString(), LastPositionResponse.class);
                    if (!lastPosition.isError()) {
                        // The map URI is the query prefix from string resources followed by
                        // "&query=lat,lon", and it is opened with ACTION_VIEW.
                        String uri = getActivity().getString(R.string.google_maps) + "&query=" + lastPosition.getLastPosition().latitude + "," + lastPosition.getLastPosition().longitude;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        getContext().startActivity(intent);
                        stopLoadingAnimation();
                    } else {
                        stopLoadingAnimation();
                        new InfoAlertDialog(getActivity(), "", getActivity().getString(R.string.not_driven_yet));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopLoadingAnimation();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingAnimation();
                LOGE(TAG, "Last position request failed: " + error);
            }
        });
        // The request is queued under TAG and the loading animation starts after it. Each listener
        // branch above stops the animation again.
        App.getInstance().getVolleyProvider().addRequest(request, TAG);
        startLoadingAnimation();
    }

    /**
     * Created lazily so the broadcast receiver, network listeners and view setup all share one
     * adapter, whichever of them touches it first.
     */
    public SelectedBeaconsAdapter getSelectedBeaconsAdapter() {
        if (selectedBeaconsAdapter == null) {
            selectedBeaconsAdapter = new SelectedBeaconsAdapter(this, this, this);
        }
        return selectedBeaconsAdapter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initGoogleApiClient();
        // Binding must come before the list requests and setup below, because their callbacks
        // write to noBeaconText, addBeaconText and savedBeaconsRV.
        ButterKnife.bind(this, view);
        loadBeaconsList(getSession().getUserID(), getSession().getPassword());

        loadLostVehicles(getSession().getUserID(), getSession().getPassword());

        savedBeaconsRV.setAdapter(getSelectedBeaconsAdapter());
        savedBeaconsRV.setLayoutManager(new LinearLayoutManager(getContext()));

        TextView addBeacon = view.findViewById(R.id.add_beacon_textView);
        addBeacon.setTypeface(getFont());
        // The locally saved vehicles are shown at once, before the server list arrives and gets
        // merged.
        savedBeacons = SharedPreferencesUtils.getSavedBeacons();

        ArrayList<ECBeacon> sortedSavedBeacons = new ArrayList<>(savedBeacons);
        Collections.sort(sortedSavedBeacons, new ECBeaconComparator());
        getSelectedBeaconsAdapter().setData(sortedSavedBeacons);
        // Only the first beacon after sorting feeds the last-position lookup.
        if (sortedSavedBeacons.size() > 0) {
            ECBeacon ecBeacon = sortedSavedBeacons.get(0);
            if (ecBeacon != null) {
                LOGD(TAG, "first");
                VCMajor = ecBeacon.getBeaconMajor();
                VCMinor = ecBeacon.getBeaconMinor();
            }
        }
        // Here only one text is toggled: an empty set shows noBeaconText, and a non-empty set
        // hides addBeaconText. updateBeaconSavedList later sets both texts.
        if (savedBeacons.size() == 0) {
            noBeaconText.setVisibility(View.VISIBLE);
        } else {
            addBeaconText.setVisibility(View.GONE);
        }
        // The tutorial overlay appears only when the fragment was created with the "for_tutorial"
        // argument, and tapping the target opens the add dialog directly.
        if (getArguments() != null && getArguments().containsKey("for_tutorial")) {
            TapTargetView.showFor(getBaseActivity(),
                    TapTarget.forView(add, "Oops! No Vehicles", "Click here to go to vehicles")
                            .outerCircleColor(R.color.tutorial_color)
                            .outerCircleAlpha(0.36f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(20)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(16)
                            .descriptionTextColor(R.color.white)
                            .textColor(R.color.white)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(R.color.aviva_black)
                            .drawShadow(true)
                            .cancelable(true)
                            .tintTarget(false)
                            .transparentTarget(true),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            view.dismiss(true);
                            AddBeaconsDialogFragment addBeaconsDialogFragment = new AddBeaconsDialogFragment();
                            addBeaconsDialogFragment.setListener(VehicleFragment.this);
                            addBeaconsDialogFragment.showDialog(getActivity().getFragmentManager(), VehicleFragment.this);
                        }
                    }
            );
        }
        refreshVehicleIcons();

        // When the hosting activity's intent has extras and exactly one vehicle is saved, the map
        // for that vehicle opens at once. With two or more vehicles nothing happens, since it
        // would be unclear which one to show.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            boolean whereIsMyCar = extras.getBoolean("where_is_my_car");
            LOGD(TAG, String.valueOf(whereIsMyCar));
            if (savedBeacons.size() == 1) {
                LOGD(TAG, "Show map directly !");
                showLastPosition();
            }
        }
    }

    private Typeface getFont() {
        // The first entry of the fonts array names the asset file under fonts/.
        String[] fontsArray = getCustomToolbarActivity().getResources().getStringArray(R.array.fonts);
        return Typeface.createFromAsset(getCustomToolbarActivity().getAssets(), FONTS_FOLDER + fontsArray[0]);
    }

    /**
     * Each saved beacon is collapsed, then its make is looked up in the cached icon files. With no
     * stored path and no cached file, one request per make is queued. With a cached file, its path
     * is copied onto the beacon. Example: two beacons of the same make without icons start one
     * request, because the second finds the make already in makesBeingDownloaded.
     */
    public void refreshVehicleIcons() {
        try {
            savedBeacons = SharedPreferencesUtils.getSavedBeacons();
            for (final ECBeacon ecBeacon : savedBeacons) {
                ecBeacon.setExpanded(false);
                String iconPath = ImageUtils.checkIconExisting(ecBeacon.getMake());

                if (ecBeacon.getIconPath() == null && iconPath == null) {
                    if (!makesBeingDownloaded.contains(ecBeacon.getMake())) {
                        // The error listener removes the make again so that a later refresh can
                        // retry it.
                        addRequest(new VehicleIconRequest(getSession().getUserID(), getSession().getPassword(), ecBeacon.getMake(), new VehicleIconListener(ecBeacon), new BaseFragment.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                makesBeingDownloaded.remove(ecBeacon.getMake());
                                super.onErrorResponse(error);
                            }
                        }));
                        // The make is marked right after queuing, inside the same loop, so later
                        // beacons of that make in this pass are skipped.
                        makesBeingDownloaded.add(ecBeacon.getMake());
                    }
                } else if (!makesBeingDownloaded.contains(ecBeacon.getMake())) {
                    if (iconPath != null) {
                        ecBeacon.setIconPath(iconPath);
                    }
                }
            }
        } catch (Exception e) {
            stopLoadingAnimation();
            LOGE(TAG, "An exception occurred in the logos icons loading process. error = " + e.toString());
            e.printStackTrace();
        }
    }

    public void loadBeaconsList(String id, String password) {
        // The response is merged into the saved list by VehicleListListener.
        addRequest(new BeaconListRequest(id, password, new VehicleListListener(), new BaseFragment.ErrorListener()));
    }

    public void loadLostVehicles(String id, String password) {
        // The response is stored in preferences by StolenVehiclesListener, and failures are only
        // logged.
        addRequest(new StolenVehicleRequest(id, password, new StolenVehiclesListener(), new BaseFragment.ErrorListener()));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LOGI(TAG, "onConnected ! bundle = " + bundle);
        // This is reached after a reconnect. The add dialog appears only while userClickedAdd is
        // still set, and the flag is cleared so it opens once.
        if (userClickedAdd) {
            AddBeaconsDialogFragment addBeaconsDialogFragment = new AddBeaconsDialogFragment();
            addBeaconsDialogFragment.setListener(this);
            addBeaconsDialogFragment.showDialog(getActivity().getFragmentManager(), this);
            userClickedAdd = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        LOGW(TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LOGE(TAG, "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onExpanded(ECBeacon ecBeacon, boolean isExpanded) {
        // The expanded state lives on the beacon object itself, and refreshVehicleIcons resets it
        // to false for every saved beacon.
        ecBeacon.setExpanded(isExpanded);
    }

    @Override
    public void parseResponse(JSONObject jsonObject) throws JSONException {
        super.parseResponse(jsonObject);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beacon, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter stops the rows' "last seen" animations.
        savedBeaconsRV.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (googleApiClient != null) {
            // Paired with the connect in onResume.
            googleApiClient.disconnect();
        }
        // unregisterReceiver throws when the receiver is not registered, so the failure is caught
        // and logged and super.onPause still runs.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            LOGE(TAG, "An error occured in onStop e = " + e);
        }
        super.onPause();
    }

    /**
     * Reloads from preferences, resorts, and shows both empty-state texts when no vehicle is left
     * or hides both otherwise.
     */
    public void updateBeaconSavedList() {
        savedBeacons = SharedPreferencesUtils.getSavedBeacons();
        ArrayList<ECBeacon> sortedSavedBeacons = new ArrayList<>(savedBeacons);
        Collections.sort(sortedSavedBeacons, new ECBeaconComparator());
        getSelectedBeaconsAdapter().setData(sortedSavedBeacons);
        if (savedBeacons.size() == 0) {
            noBeaconText.setVisibility(View.VISIBLE);
            addBeaconText.setVisibility(View.VISIBLE);
        } else {
            noBeaconText.setVisibility(View.GONE);
            addBeaconText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRemoveClickListener(final ECBeacon ecBeacon, View view) {
        // Only the positive button acts; the negative button shares this listener but falls
        // through the switch and does nothing.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        savedBeacons.remove(ecBeacon);
                        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(savedBeacons));
                        updateBeaconSavedList();
                        // Removing the last vehicle also clears the "tripStarted" flag.
                        if (savedBeacons.isEmpty()) {
                            SharedPreferencesUtils.updateBoolPrefs("tripStarted", false);
                        }
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        // A stronger warning is shown when the vehicle being removed is the only one saved.
        if (savedBeacons.size() == 1) {
            builder.setMessage(getResources().getString(R.string.remove_last_beacon_warning)).setPositiveButton(R.string.yes_i_am_sure, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener);
        } else {
            builder.setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes_i_am_sure, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener);
        }
        builder.show();
    }

    @Override
    public void onNewVehicleAdded(ECBeacon ecBeacon) {
        // HashSet.add keeps an existing equal element, so the old entry is removed first to make
        // the new object, with its new details, the one stored.
        savedBeacons.remove(ecBeacon);
        savedBeacons.add(ecBeacon);
        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(savedBeacons));
        // The set is reloaded from preferences so the list shows exactly what was just persisted.
        savedBeacons.clear();
        savedBeacons = SharedPreferencesUtils.getSavedBeacons();
        ArrayList<ECBeacon> sortedSavedBeacons = new ArrayList<>(savedBeacons);
        ecBeacon.setExpanded(false);
        Collections.sort(sortedSavedBeacons, new ECBeaconComparator());
        getSelectedBeaconsAdapter().setData(sortedSavedBeacons);
        noBeaconText.setVisibility(View.GONE);
        addBeaconText.setVisibility(View.GONE);
        // Fetches an icon for the new vehicle's make when none is cached.
        refreshVehicleIcons();
        stopLoadingAnimation();
    }

    /**
     * Receives a vehicle icon as a Base64 string, saves it as an image file for the make and sets
     * its path on every saved beacon of that make.
     */
    private class VehicleIconListener implements Response.Listener<String> {
        ECBeacon ecBeacon;

        public VehicleIconListener(ECBeacon ecBeacon) {
            super();
            this.ecBeacon = ecBeacon;
        }


        @Override
        public void onResponse(String response) {
            LOGD(TAG, "response = " + response);
            try {
                // If the fragment is detached, the response is dropped, but the finally block
                // still frees the make for a later retry.
                if (getContext() != null) {
                    LOGD(TAG, "Response received ! response = " + response);
                    String iconPath;
                    // The decoded bytes become a Bitmap that ImageUtils saves under the make name,
                    // and the returned file path is then assigned.
                    byte[] decodedString = Base64.decode(response, Base64.DEFAULT);
                    Bitmap icon = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    iconPath = ImageUtils.saveIcon(icon, ecBeacon.getMake());
                    for (ECBeacon savedBeacon : savedBeacons) {
                        // The match ignores case, so beacons whose make differs only in case all
                        // get the same icon.
                        if (savedBeacon.getMake().equalsIgnoreCase(ecBeacon.getMake())) {
                            LOGD(TAG, "We just changed the status of icon make  = " + ecBeacon.getMake());
                            savedBeacon.setIconPath(iconPath);
                        }
                    }
                    final ArrayList<ECBeacon> sortedBeacons = new ArrayList<>(savedBeacons);
                    Collections.sort(sortedBeacons, new ECBeaconComparator());
                    // We save the icons !
                    SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(savedBeacons));
                    getSelectedBeaconsAdapter().setData(sortedBeacons);
                }
            } catch (Exception e) {
                LOGE(TAG, "EXCEPTION = " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // Runs on success and on failure, so a make is never left marked as downloading
                // after its response.
                makesBeingDownloaded.remove(ecBeacon.getMake());
            }
        }
    }

    private class VehicleListListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            LOGD(TAG, "response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                BeaconListResponse beaconListResponse = new Gson().fromJson(jsonObject.toString(), BeaconListResponse.class);
                // The server list goes into a set, so a saved beacon is matched by ECBeacon
                // equality.
                HashSet<ECBeacon> ecBeaconHashSet = new HashSet<>(beaconListResponse.getDriverVehicles());
                LOGD(TAG, "savedBeacon before cleaning = " + String.valueOf(savedBeacons));
                // The loop walks a copy because removing from savedBeacons while iterating it
                // would throw ConcurrentModificationException.
                HashSet<ECBeacon> savedBeaconsHashSet = new HashSet<>(savedBeacons);
                for (ECBeacon savedBeacon : savedBeaconsHashSet) {
                    // The server doesn't have the vehicle anymore. So we delete it
                    if (!savedBeacon.isPersonal() && !ecBeaconHashSet.contains(savedBeacon)) {
                        savedBeacons.remove(savedBeacon);
                        LOGD(TAG, "savedBeacon removed !" + savedBeacon);
                    }
                    // If we add a personal vehicle we are going to update it as a business vehicle. So we delete the current personal one
                    else if (savedBeacon.isPersonal() && ecBeaconHashSet.contains(savedBeacon)) {
                        savedBeacons.remove(savedBeacon);
                        LOGD(TAG, "savedBeacon removed !" + savedBeacon);
                    } else if (ecBeaconHashSet.contains(savedBeacon)) {
                        // We update the originals HashSets with the new values !
                        for (ECBeacon ecBeacon : ecBeaconHashSet) {
                            if (savedBeacon.equals(ecBeacon)) {
                                if (!savedBeacon.getModel().equals(ecBeacon.getModel()) || (!savedBeacon.getLicencePlate().equals(ecBeacon.getLicencePlate()))) {
                                    savedBeacons.remove(savedBeacon);
                                }
                            }
                        }
                    }
                }

                // addAll keeps equal elements that are already present, so only removed entries
                // are replaced by server copies. Example: local {A, personal P} and server {A with
                // a new plate, B} become {server A, P, B}.
                savedBeacons.addAll(ecBeaconHashSet);
                SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(savedBeacons));
                updateBeaconSavedList();
                refreshVehicleIcons();
                stopLoadingAnimation();
                // The empty-state texts are set again after the icon refresh has started.
                if (savedBeacons == null || savedBeacons.size() == 0) {
                    noBeaconText.setVisibility(View.VISIBLE);
                    addBeaconText.setVisibility(View.VISIBLE);
                } else {
                    noBeaconText.setVisibility(View.GONE);
                    addBeaconText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                stopLoadingAnimation();
                LOGE(TAG, "EXCEPTION = " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Stores the server's stolen-vehicle list as JSON under "list_of_lost_vehicles", with
     * duplicates dropped by the set.
     */
    private class StolenVehiclesListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                StolenVehiclesResponse stolenVehicles = new Gson().fromJson(jsonObject.toString(), StolenVehiclesResponse.class);
                HashSet<ECBeacon> stolenBeacons = new HashSet<>(stolenVehicles.getStolenVehicles());
                SharedPreferencesUtils.updateStringPrefs("list_of_lost_vehicles", new Gson().toJson(stolenBeacons));
            } catch (Exception e) {
                e.printStackTrace();
                LOGE(TAG, "An error happened in StolenVehiclesListener e = " + e);
            }
        }
    }
}
