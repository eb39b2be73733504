/*
 * Connects to a chosen Bluetooth LE device in up to three attempts, waiting ten seconds after each
 * connectGatt call and judging the outcome from the shared BleManager's connectState. Each
 * attempt's outcome goes into the scan activity's retryCount, 0 for success and -1 for failure,
 * and the loop stops at the first 0. Afterwards the progress dialog is dismissed on the UI thread
 * and either NetworkConfigActivity is started for the device or a failure toast is shown. Because
 * of the waits, run blocks its own thread for up to about thirty seconds.
 */
package app.printer.ops;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import app.ble.BleManager;
import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.BluetoothScanActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;
import com.xprint.sdk.PrinterNativeClass;

public final class BleConnectTask implements Runnable {
    public final BluetoothScanActivity activity;
    public final BluetoothDevice device;

    @Override
    public final void run() {
        for (int count = 0; count < 3; ++count) {
            int nativeStatus = PrinterNativeClass.a;
            BleManager manager = BleManager.INSTANCE;
            BluetoothAdapter adapter = manager.adapter;
            if (adapter != null && adapter.isDiscovering()) {
                manager.stopScan();
            }
            BluetoothGatt gatt = null;
            // Clearing gatt and resetting connectState to 0 before each attempt keeps a value left
            // by an earlier attempt from being taken as this attempt's result.
            manager.gatt = null;
            manager.connectState = 0;
            if (device == null) {
                Log.e("BLEManager", "connectBleDevice()-->bluetoothDevice == null");
            } else if (activity != null) {
                Log.d("BLEManager", "开始准备连接：" + device.getName() + "-->" + device.getAddress());
                try {
                    BluetoothGattCallback gattCallback = manager.gattCallback;
                    // API 26 and above also pass the phy, PHY_LE_1M_MASK. Older devices use
                    // connectGatt with the LE transport only.
                    manager.gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? device.connectGatt(activity, false, gattCallback, BluetoothDevice.TRANSPORT_LE,
                                    BluetoothDevice.PHY_LE_1M_MASK)
                            : device.connectGatt(activity, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                } catch (Exception e) {
                    Log.e("BLEManager", "e:" + e.getMessage());
                }
                // gatt stays null if connectGatt threw or if the device or activity was null, and
                // then the attempt skips the wait and counts as failed.
                gatt = manager.gatt;
            } else {
                Log.e("BLEManager", "connectBleDevice()-->mContext == null");
            }

            // Wait for the connection state, -1 means failure
            int result = -1;
            if (gatt != null) {
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // After the wait, -1 means failure. 0, still the reset value, is treated as no
                // connection and the link is dropped with disconnect. Any other value counts as
                // connected.
                int state = manager.connectState;
                if (state != -1) {
                    if (state == 0) {
                        manager.disconnect();
                    } else {
                        result = 0;
                    }
                }
            }
            // Only the last attempt's result stays in retryCount, and the UI runnable below reads
            // it from there.
            activity.retryCount = result;
            if (activity.retryCount == 0) {
                break;
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                DialogUtils.dismissDialog(activity.progressDialog);
                Toast toast;
                // On success the device name is passed to NetworkConfigActivity in Bluetooth
                // config mode.
                if (activity.retryCount == 0) {
                    Intent intent = new Intent(activity, NetworkConfigActivity.class);
                    intent.putExtra("networkSettingsMode", "BluetoothConfig");
                    intent.putExtra("bluetoothName", device.getName());
                    activity.startActivity(intent);
                    toast = Toast.makeText(activity,
                            activity.getString(R.string.bluetooth_connect_success),
                            Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(activity,
                            activity.getString(R.string.bluetooth_connect_fail),
                            Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    public BleConnectTask(BluetoothScanActivity context, BluetoothDevice device) {
        this.activity = context;
        this.device = device;
    }
}
