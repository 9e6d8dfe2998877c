/*
 * Dialog that scans for nearby beacons and lists those not already saved, so the user can pick one
 * to add as a vehicle. onViewCreated binds the views, tries to switch Bluetooth on, starts the
 * scan and attaches the DevicesAdapter. Each scan result is handled on the main thread: it
 * rebuilds the beacons list from that scan, skips saved beacons and duplicates, sorts the list and
 * hands it to the adapter. Picking a device opens AddVehicleDialogFragment with the stored
 * listener, stops the scan and closes this dialog; the scan is also disposed in onDestroy.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.ui.welcome.NoBeaconDialogFragment;
import com.brasadex.elliscar.utils.ECBeaconComparator;
import com.brasadex.elliscar.utils.RxBeacon;
import com.brasadex.elliscar.utils.RxBeaconRange;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.altbeacon.beacon.Beacon;

public class AddBeaconsDialogFragment extends DialogFragment implements OnConnectClickedListener {

    @BindView(R.id.devices_rv)
    RecyclerView devicesRecyclerView;
    @BindView(R.id.tuto1a)
    View whyNoBeaconsView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.scanning)
    TextView scanning;
    /**
     * Created on first use by getDeviceAdapter, so the RecyclerView and the scan updates share
     * this one instance.
     */
    DevicesAdapter devicesAdapter;
    /**
     * Set by startToScan and disposed both on connect and on destroy.
     */
    Disposable scanSubscription;
    /**
     * Beacons already stored in shared preferences, reloaded on view creation and on each scan
     * result and used to keep those beacons out of the list.
     */
    private HashSet<ECBeacon> savedBeacons = new HashSet();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The list handed to the adapter; it is cleared and refilled on each non-empty accepted scan
     * result.
     */
    private ArrayList<ECBeacon> beacons = new ArrayList<>();
    /**
     * Passed on to AddVehicleDialogFragment when a beacon is picked, so it must be set through
     * setListener before the dialog is shown.
     */
    private OnNewVehicleAddedListener onNewVehicleAddedListener;
    /**
     * lastUpdate and firstTime throttle list refreshes. Only the first result bypasses the 5 second
     * gap.
     */
    long lastUpdate = System.currentTimeMillis();
    boolean firstTime = true;
    private final String TAG = getClass().getSimpleName();

    @OnClick(R.id.no_beacon)
    void showPopUp() {
        NoBeaconDialogFragment noBeaconDialogFragment = new NoBeaconDialogFragment();
        noBeaconDialogFragment.showDialog(getActivity().getFragmentManager());
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // getDefaultAdapter returns null on devices without Bluetooth; turnOnBt then only logs the
        // resulting exception.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        turnOnBt();
        scanning.setText(getResources().getString(R.string.scanning));
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.icons_trips), PorterDuff.Mode.SRC_IN);
        progressBar.setIndeterminate(true);
        // After 9 seconds the hint explaining why no beacons appear is shown, whether or not any
        // beacons were found.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                whyNoBeaconsView.setVisibility(View.VISIBLE);
            }
        }, 9000);
        // Results arrive on the main thread, so none can reach the adapter before the lines below
        // finish, and getDeviceAdapter creates the adapter on first use either way.
        startToScan();
        devicesRecyclerView.setAdapter(getDeviceAdapter());
        devicesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        savedBeacons = SharedPreferencesUtils.getSavedBeacons();
    }

    public void setListener(OnNewVehicleAddedListener onNewVehicleAddedListener) {
        this.onNewVehicleAddedListener = onNewVehicleAddedListener;
    }

    /**
     * Builds and shows a new instance carrying the listener; the instance this is called on is not
     * itself shown.
     */
    public void showDialog(FragmentManager fragmentManager, OnNewVehicleAddedListener onNewVehicleAddedListener) {
        AddBeaconsDialogFragment addBeaconsDialogFragment = new AddBeaconsDialogFragment();
        addBeaconsDialogFragment.setListener(onNewVehicleAddedListener);
        addBeaconsDialogFragment.show(fragmentManager, "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_beacon_popup, container, false);
    }

    public DevicesAdapter getDeviceAdapter() {
        if (devicesAdapter == null) {
            devicesAdapter = new DevicesAdapter(this);
        }
        return devicesAdapter;
    }

    /**
     * Builds the scan from the application context, the value 3000 and the given beacon layout,
     * then subscribes on the main thread.
     */
    public void startToScan() {
        try {
            // If setup throws, the error is only logged and scanSubscription stays null. The dispose
            // calls below catch that case.
            scanSubscription = RxBeacon.with(getActivity().getApplicationContext(), 3000)
                    .addBeaconParser("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
                    .beaconsInRegion()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<RxBeaconRange>() {
                        @Override
                        public void accept(RxBeaconRange rxBeaconRange) throws Exception {
                            // Example: with lastUpdate at 10000, a result at 14000 is skipped
                            // because the gap is 4000, while one at 15001 is handled and becomes
                            // the new lastUpdate.
                            long now = System.currentTimeMillis();
                            // Reloaded on every result, so beacons saved in the meantime drop out
                            // of the next refresh.
                            savedBeacons = SharedPreferencesUtils.getSavedBeacons();
                            // refresh the list at most every 5 seconds, except the first time
                            if ((now - lastUpdate > 5000) || firstTime) {
                                lastUpdate = now;
                                firstTime = false;

                                // An empty result leaves the shown list unchanged, although the
                                // throttle time has already been moved forward.
                                if (rxBeaconRange.getBeacons().size() > 0) {
                                    LogUtils.LOGD(TAG, "It is scanning, but not finding the beacon you have");
                                    turnOnBt();
                                    ArrayList<Beacon> beaconList = new ArrayList();
                                    beaconList.addAll(rxBeaconRange.getBeacons());
                                    // The list is rebuilt from this scan alone, so beacons no
                                    // longer seen disappear from it.
                                    beacons.clear();
                                    for (Beacon b : beaconList) {
                                        ECBeacon beacon = new ECBeacon(b);
                                        LogUtils.LOGD(TAG, "Beacons found = " + beacon);
                                        LogUtils.LOGD(TAG, "and savedBeacons = " + savedBeacons);
                                        LogUtils.LOGD(TAG, "and beacons = " + beacons);

                                        // Both checks rely on ECBeacon equality, and the saved-set
                                        // check also relies on its hashCode.
                                        if (!beacons.contains(beacon) && (!savedBeacons.contains(beacon))) {
                                            beacons.add(beacon);
                                            LogUtils.LOGD(TAG, "Beacon matching ! " + beacon);
                                        }
                                        // Sorting and setData run once per scanned beacon, so
                                        // after the last one the adapter holds the full sorted
                                        // list.
                                        Collections.sort(beacons, new ECBeaconComparator());
                                        getDeviceAdapter().setData(beacons);
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "Error: the scanning has failed e = " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            scanSubscription.dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectClicked(ECBeacon beacon, int position) {
        AddVehicleDialogFragment addVehicleDialogFragment = new AddVehicleDialogFragment();
        // Hands the picked beacon and the stored listener to the next dialog before this one is
        // dismissed.
        addVehicleDialogFragment.showDialog(getFragmentManager(), beacon, onNewVehicleAddedListener);
        try {
            // Stops scanning so that no further results update the adapter while the dialog
            // closes.
            scanSubscription.dispose();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.toString());
        }
        dismiss();
    }

    /**
     * Enables Bluetooth only when it is off, and runs again on every non-empty scan result. Any
     * failure, such as a null adapter, is only logged.
     */
    private void turnOnBt() {
        try {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "turnOnBt encountered an issue e = " + e);
        }
    }
}
