/*
 * Android started service that switches Bluetooth on, starts a Bluetooth LE scan and listens for
 * classic discovery broadcasts. onCreate fetches the adapter and scanner and registers the
 * receiver, onStartCommand enables the adapter and launches the scan on a background thread, and
 * onDestroy stops the scan and unregisters the receiver. Each device found during discovery is
 * appended to two parallel lists, and after every find the whole accumulated list is broadcast
 * under the "DevicesData" action.
 */
package com.brasadex.elliscar.devicesAdapter.bluetoothService;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.utils.DeviceListConverter;
import com.brasadex.elliscar.utils.DeviceObjectModel;

import java.util.ArrayList;

public class BluetoothService extends Service{
    private BluetoothAdapter mBluetoothAdapter;
    BluetoothLeScanner btScanner;
    /**
     * Parallel to btDevices: entry i here is the model built from entry i there, and both are
     * appended and cleared together so their indexes stay aligned.
     */
    ArrayList<DeviceObjectModel> devices = new ArrayList<>();
    ArrayList<BluetoothDevice> btDevices = new ArrayList<>();


    private static final String targetMAC = "Sample Device";

    /**
     * A new discovery round empties both lists so that results from an earlier round are not sent
     * again.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                devices.clear();
                btDevices.clear();
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){

            }else if(BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                DeviceObjectModel deviceObjectModel = new DeviceObjectModel(device.getName(), device.getAddress(), device.getBondState());
                devices.add(deviceObjectModel);
                btDevices.add(device);
                Toast.makeText(context, ""+device.getAddress(), Toast.LENGTH_SHORT).show();
                // Sends the full lists so far, not just this device, so a receiver gets three
                // entries after the third find.
                sendMessageToActivity(devices, btDevices);
            }

        }
    };

    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
        }
    };

    /**
     * Packs both lists into the intent through DeviceListConverter and broadcasts it through the
     * application context, so a receiver registered for "DevicesData" reads the "Devices" and
     * "BTDevices" extras.
     */
    private void sendMessageToActivity(ArrayList<DeviceObjectModel> devices, ArrayList<BluetoothDevice> btDevices){
        Intent intent = new Intent("DevicesData");
        DeviceListConverter deviceListConverter = new DeviceListConverter();
        intent.putExtra("Devices", deviceListConverter.setArray(devices));
        intent.putExtra("BTDevices", deviceListConverter.setDevicesArray(btDevices));
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.LOGD("PrinterService", "Service started");
        super.onCreate();
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The adapter is null on hardware without Bluetooth, so the scanner is only fetched when
        // an adapter exists.
        btScanner = mBluetoothAdapter != null ? mBluetoothAdapter.getBluetoothLeScanner() : null;


        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // This registration is paired with unregisterReceiver in onDestroy, and the receiver must
        // be unregistered once per registration.
        registerReceiver(bluetoothReceiver, filter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Started!", Toast.LENGTH_LONG).show();

        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }

        // startScan re-checks isEnabled on its own thread, so the LE scan only begins if the
        // adapter is already on when that task runs.
        startScan();

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast.makeText(this, "No BT Support.", Toast.LENGTH_SHORT).show();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the scan.
        return START_STICKY;
    }

    private void startScan(){
        Toast.makeText(this, "Scanning", Toast.LENGTH_SHORT).show();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The scanner fetched in onCreate may be null if Bluetooth was off at that time,
                // so it is fetched again here.
                if (btScanner == null && mBluetoothAdapter != null) {
                    btScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                if (btScanner != null && mBluetoothAdapter.isEnabled()) {
                    btScanner.startScan(leScanCallback);
                }
            }
        });
    }



    @Override
    public boolean stopService(Intent name) {
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        if (btScanner != null && mBluetoothAdapter.isEnabled()) {
            // stopScan must receive the same callback instance that was passed to startScan so the
            // platform can match and stop that scan.
            btScanner.stopScan(leScanCallback);
        }
        unregisterReceiver(bluetoothReceiver);
        LogUtils.LOGD("Printer Service", "Destroyed");
        super.onDestroy();
    }

    public static void write(byte[] out) {
    }
}
