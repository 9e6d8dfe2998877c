/*
 * Shows a live, sorted list of nearby beacons during a tutorial step. When the view is created, it
 * binds views, switches Bluetooth on if it is off, loads saved beacons and subscribes to a beacon
 * ranging stream on the main thread. Each accepted range result rebuilds a de-duplicated ECBeacon
 * list and passes it to the adapter that the RecyclerView also shows. The subscription is disposed
 * in onDestroyView, and the receiver built in onResume disposes it on a "next" action. Tapping the
 * help view, which appears after a delay once the page is visible, opens a help dialog or a dialog
 * that asks for location permission. Phone and SMS permission requests are spaced out using dates
 * kept in the session.
 */
package com.brasadex.elliscar.ui.welcome;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.devicesAdapter.BeaconTutorialDevicesAdapter;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.utils.ECBeaconComparator;
import com.brasadex.elliscar.utils.RxBeacon;
import com.brasadex.elliscar.utils.RxBeaconRange;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.altbeacon.beacon.Beacon;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static com.brasadex.elliscar.common.LogUtils.LOGD;

public class BeaconTutorial2Fragment extends SelelctBeaconBaseTutorial {

    /**
     * Day threshold checked against getDayCountBetweenCurrentDateAndParam. Because that count is
     * whole days plus one, a phone or SMS request is offered again only when at least three whole
     * days have passed since the stored date.
     */
    private static final int REQUEST_PERMISSIONS_TIMEOUT = 3;
    /**
     * Request code given to ActivityCompat.requestPermissions, so the activity's result callback
     * receives this value.
     */
    private static final int PERMISSION_CODE = 2;

    @BindView(R.id.beacons_rv)
    RecyclerView beaconsRv;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tuto1a)
    View whyNoBeaconsView;

    BeaconTutorialDevicesAdapter devicesAdapter;
    private BluetoothAdapter mBluetoothAdapter;


    /**
     * Handle on the ranging subscription. It stays null if subscribing throws, and it is disposed
     * in onDestroyView and by the "next" receiver.
     */
    Disposable subscribe;
    /**
     * Lets the very first range result through. Otherwise it would wait five seconds from
     * construction, because lastUpdate starts at construction time.
     */
    boolean firstTime = true;
    long lastUpdate = System.currentTimeMillis();
    /**
     * Same list instance on every update: it is cleared and refilled, then handed to the adapter
     * each time.
     */
    private ArrayList<ECBeacon> beacons = new ArrayList<>();
    /**
     * Reloaded from preferences at view creation and on each accepted result; the shown code only
     * logs it.
     */
    private HashSet<ECBeacon> savedBeacons = new HashSet<>();


    /**
     * Tap handler for the help view, wired through the view binding.
     */
    @OnClick(R.id.tuto1a)
    void showDialog() {
        if (isPermissionGranted(ACCESS_FINE_LOCATION)) {
            // Uses the activity's framework FragmentManager rather than a support one.
            new NoBeaconDialogFragment().showDialog(getActivity().getFragmentManager());
        } else {
            // The blank title leaves the dialog header empty while only fine location is
            // requested.
            showPermissionDialog(" "
                    , getString(R.string.fragment_main_request_permission_gps)
                    , new String[]{ACCESS_FINE_LOCATION});
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each call with true posts its own delayed reveal. The view is never hidden again here,
        // so once shown it stays visible.
        if (menuVisible) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    whyNoBeaconsView.setVisibility(View.VISIBLE);
                }
            }, BaseConstants.TIME.TIME_BEFORE_SHOWING_NO_BEACON_FOUND_DIALOG);
        }
    }

    private BroadcastReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is created on every resume. On an intent whose action is "next", it
        // stops the beacon subscription.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("next")) {
                    // Any exception from dispose is swallowed, including the NullPointerException
                    // raised when subscribe was never assigned.
                    try {
                        subscribe.dispose();
                    } catch (Exception ignore) {

                    }

                }
            }
        };
    }

    /**
     * Returns true only for READ_PHONE_STATE or READ_SMS when the permission is not granted and
     * its stored date is old enough. Any other permission, such as WRITE_EXTERNAL_STORAGE or
     * BLUETOOTH, falls through the switch and yields false.
     */
    private boolean isPermissionNeedRequestAccess(String perm) {

        if (!isPermissionGranted(perm)) {
            SessionManager session = getSession();

            switch (perm) {
                case READ_PHONE_STATE:
                    // Example: a date 4 days ago gives a count of 5, and 3 < 5 returns true. A
                    // date 2 days ago gives 3, which is not greater than 3, so the result is
                    // false.
                    final Date phonePermissionDate = session.getLastPhonePermissionDate();


                    int dayCountBetweenCurrentDateAndParam = getDayCountBetweenCurrentDateAndParam(
                            phonePermissionDate);

                    if (REQUEST_PERMISSIONS_TIMEOUT < dayCountBetweenCurrentDateAndParam) {

                        // The new date is stored as soon as true is decided, so a second call in
                        // the same run returns false even if no dialog is shown.
                        session.setLastPhonePermissionDate(Calendar.getInstance().getTime());
                        return true;
                    }


                    break;

                case READ_SMS:
                    final Date permissionDate = session.getLastSmsPermissionDate();


                    final int dayCountBetweenCurrentDateAndParam1 = getDayCountBetweenCurrentDateAndParam(
                            permissionDate);

                    if (REQUEST_PERMISSIONS_TIMEOUT < dayCountBetweenCurrentDateAndParam1) {

                        session.setLastSmsPermissionDate(Calendar.getInstance().getTime());
                        return true;
                    }

                    break;

            }
        }
        return false;
    }

    /**
     * Counts the whole days elapsed, plus one. A gap of 0 returns 1, and a 4-day gap returns 5.
     */
    private int getDayCountBetweenCurrentDateAndParam(Date param) {
        Calendar c = Calendar.getInstance();

        // The argument must be non-null, since getTime is called on it directly. The long is
        // divided before the cast, so partial days are dropped.
        return (int) ((c.getTimeInMillis() - param.getTime()) / DateUtils.DAY_IN_MILLIS) + 1;
    }

    @Override
    public void onDestroyView() {
        // Disposing before the superclass tears down the view stops later range results from
        // reaching the adapter.
        if (subscribe != null) {
            subscribe.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Picks one dialog by a fixed priority: location with phone and SMS; then location with phone,
     * with SMS, or alone; then phone with SMS or alone; then SMS, storage and Bluetooth. Only the
     * first matching branch runs. Example: if location and SMS are needed but not phone, the
     * dialog asks for ACCESS_FINE_LOCATION and READ_SMS.
     */
    private void checkPermissionsAndStartService() {

        boolean needAccessLocationPerm = !isPermissionGranted(ACCESS_FINE_LOCATION);
        // All flags are evaluated before branching. This stamps new phone and SMS dates whenever
        // they return true, even if the chosen dialog leaves those permissions out.
        boolean needAccessPhonePerm = isPermissionNeedRequestAccess(READ_PHONE_STATE);
        boolean needAccessSMSPerm = isPermissionNeedRequestAccess(READ_SMS);
        boolean needStoragePermission = isPermissionNeedRequestAccess(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean needBluetoothPermission = isPermissionNeedRequestAccess(Manifest.permission.BLUETOOTH);

        if (needAccessLocationPerm && needAccessPhonePerm
                && needAccessSMSPerm) {
            //            Request all
            showPermissionDialog(getString(R.string.fragment_main_request_permission_title)
                    , getString(R.string.fragment_main_request_permission_text)
                    , new String[]{ACCESS_FINE_LOCATION, READ_PHONE_STATE, READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH});

        } else if (needAccessLocationPerm) {
//            Request location
            if (needAccessPhonePerm) {
//                request location, phone
                showPermissionDialog(" "
                        , getString(R.string.fragment_main_request_permission_gps_and_phone)
                        , new String[]{ACCESS_FINE_LOCATION, READ_PHONE_STATE});
            } else if (needAccessSMSPerm) {
//                request location, sms
                showPermissionDialog(" "
                        , getString(R.string.fragment_main_request_permission_gps_and_sms)
                        , new String[]{ACCESS_FINE_LOCATION, READ_SMS});

            } else {
                showPermissionDialog(" "
                        , getString(R.string.fragment_main_request_permission_gps)
                        , new String[]{ACCESS_FINE_LOCATION});

            }
        } else if (needAccessPhonePerm) {
            //            request phone
            if (needAccessSMSPerm) {
//                request phone, sms
                showPermissionDialog(" "
                        , getString(R.string.fragment_main_request_permission_phone_and_sms)
                        , new String[]{READ_PHONE_STATE, READ_SMS});
            } else {
//                request phone
                showPermissionDialog(" "
                        , getString(R.string.fragment_main_request_permission_phone)
                        , new String[]{READ_PHONE_STATE});

            }
        } else if (needAccessSMSPerm) {
//            request sms
            showPermissionDialog(" "
                    , getString(R.string.fragment_main_request_permission_sms)
                    , new String[]{READ_SMS});
        } else if (needStoragePermission) {
            showPermissionDialog(" "
                    , getString(R.string.fragment_main_request_permission_storage)
                    , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else if (needBluetoothPermission) {
            showPermissionDialog(" "
                    , getString(R.string.fragment_main_request_permission_sms)
                    , new String[]{Manifest.permission.BLUETOOTH});
        }
    }

    /**
     * Hands the title, text and a RequestPermissionsTask for the permissions to InfoAlertDialog.
     * The callers shown here ignore the returned dialog.
     */
    private Dialog showPermissionDialog(String title
            , String text
            , String[] permission) {
        return new InfoAlertDialog(getContext(), title, text, new RequestPermissionsTask(permission));
    }

    private boolean isPermissionGranted(String permission) {
        // Needs a non-null getContext(), so it only works while the fragment is attached.
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first; the adapter is attached to beaconsRv at the end of this method.
        ButterKnife.bind(this, view);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Needs mBluetoothAdapter from the line above.
        turnOnBt();

        try {
            // If this fails, the error is only logged and savedBeacons keeps its empty initial
            // set.
            savedBeacons = SharedPreferencesUtils.getSavedBeacons();
        } catch (Exception e) {
            LOGD("BeaconTutorial2", "ERROR: SharedPreferencesUtils.getSavedBeacons() ERROR ! e = " + e.getStackTrace());

        }
        try {
            // The parser string is a beacon layout expression for the AltBeacon library. Results
            // are observed on the main thread, so the adapter and list can be updated directly in
            // the callback.
            subscribe = RxBeacon.with(getContext()).addBeaconParser("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24").beaconsInRegion()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxBeaconRange>() {
                        @Override
                        public void accept(RxBeaconRange rxBeaconRange) throws Exception {

                            // refresh the list at most every five seconds, except for the first result
                            long now = System.currentTimeMillis();
                            // With the last accepted result at 10 s, one at 14 s is dropped and
                            // one at 15.1 s is accepted. A result exactly 5 s later is also
                            // dropped, because the test is strictly greater.
                            if (now - lastUpdate > DateUtils.SECOND_IN_MILLIS * 5 || firstTime) {
                                lastUpdate = now;
                                firstTime = false;
                                // An empty result still advances lastUpdate but leaves the list as
                                // it was, so the last non-empty list stays on screen.
                                if (rxBeaconRange.getBeacons().size() > 0) {

                                    final List<Beacon> rangedBeacons = new ArrayList<>();

                                    rangedBeacons.addAll(rxBeaconRange.getBeacons());

                                    // The list is rebuilt from scratch, so beacons that leave
                                    // range disappear at the next accepted non-empty result.
                                    beacons.clear();
                                    savedBeacons = SharedPreferencesUtils.getSavedBeacons();
                                    for (Beacon scanResult : rangedBeacons) {
                                        ECBeacon beacon = new ECBeacon(scanResult);
                                        // Duplicates are judged by ECBeacon.equals, so ranged
                                        // beacons that compare equal appear once.
                                        if (!beacons.contains(beacon)) {
                                            beacons.add(beacon);
                                            LOGD("BeaconTutorial2", "Beacon matching ! " + beacon);

                                        }
                                        LOGD("BeaconTutorial2", "Beacons found = " + beacon);
                                        LOGD("BeaconTutorial2", "savedBeacons = " + savedBeacons);
                                        LOGD("BeaconTutorial2", "and beacons = " + beacons);
                                        // Sorting and setData run once per ranged beacon inside
                                        // the loop, so the adapter receives the same growing list
                                        // several times per result.
                                        Collections.sort(beacons, new ECBeaconComparator());
                                        getDeviceAdapter().setData(beacons);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while subscribing is only logged, and subscribe stays null.
            LOGD("BeaconTutorial2", "Beacon");
        }
        // getDeviceAdapter returns the same instance the range callback updates.
        beaconsRv.setAdapter(getDeviceAdapter());
        beaconsRv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void turnOnBt() {
        // enable is asynchronous, so Bluetooth may still be off when ranging starts on the next
        // lines.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

    }


    /**
     * Created lazily, so the RecyclerView and the range callback share one adapter whichever calls
     * first.
     */
    public BeaconTutorialDevicesAdapter getDeviceAdapter() {


        if (devicesAdapter == null) {
            devicesAdapter = new BeaconTutorialDevicesAdapter();
        }
        return devicesAdapter;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_beacon_tutorial2;
    }

    @Override
    int getContentTextViewId() {
        return R.id.tuto2Content;
    }


    /**
     * Runnable handed to the permission dialog. getActivity() must be non-null when it runs.
     */
    private class RequestPermissionsTask implements Runnable {
        private String[] permissions;

        private RequestPermissionsTask(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void run() {
            ActivityCompat.requestPermissions(getActivity(), permissions, PERMISSION_CODE);
        }
    }
}
