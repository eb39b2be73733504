/*
 * Collects scanned Bluetooth LE devices into the manager's scanDevices list. It keeps only named
 * devices whose name starts with one of two prefixes and skips devices already listed.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

public final class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
  private final BleManager manager;

  public DeviceScanCallback(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    if (device != null) {
      if (device.getName() != null) {
        if (device.getName().startsWith("LPC2180") || device.getName().startsWith("LPP2170")) {
          // contains uses equals, so a device reported again during scanning is not added twice.
          if (!this.manager.scanDevices.contains(device)) {
            Log.d("BLEManager", device.getName() + "-->" + device.getAddress());
            this.manager.scanDevices.add(device);
          }

        }
      }
    }
  }
}
