/*
 * Keeps one shared Bluetooth LE connection to a device and reacts to its GATT callbacks. Reaching
 * the connected state starts service discovery. Discovery looks up one service and one
 * characteristic by UUID, turns on notifications and sets connectState to 1; if any lookup fails,
 * it disconnects and sets connectState to -1. A successful characteristic write is followed, after
 * a one second pause, by a read of the stored characteristic, and the read's bytes land in value.
 * DeviceScanCallback fills the scan list, and stopScan detaches that same callback from the
 * adapter.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import app.printer.client.PrinterClient;

public final class BleManager {
  private static final String TAG = "BLEManager";

  /**
   * Single shared instance; both the scan callback and the GATT callback point back at it.
   */
  public static final BleManager INSTANCE = new BleManager();

  /**
   * Devices accepted by DeviceScanCallback, kept in the order first seen.
   */
  public final ArrayList<BluetoothDevice> scanDevices = new ArrayList<>();
  public BluetoothAdapter adapter;
  /**
   * Characteristic found during service discovery; it is reset to null at the start of each lookup
   * and is read back after every successful write.
   */
  public BluetoothGattCharacteristic characteristic;
  /**
   * 0 before any outcome, 1 once notifications are set up, and -1 after a failed discovery or a
   * disconnect with status 133 or 62; other disconnects leave it unchanged.
   */
  public int connectState = 0;
  public BluetoothGatt gatt;
  public final DeviceScanCallback scanCallback = new DeviceScanCallback(this);
  /**
   * Bytes from the latest successful characteristic read; notifications do not update it.
   */
  public byte[] value;
  public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      String message;
      super.onCharacteristicRead(gatt, characteristic, status);
      Log.d(TAG, "读status: " + status);
      // Only a successful read updates value; failure and the not-permitted status are logged, and
      // any other status is dropped silently.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        byte[] result = characteristic.getValue();
        Log.w(TAG, "读取成功：" + PrinterClient.formatBytes(result.length, result));
        value = characteristic.getValue();
        return;
      } else if (status != BluetoothGatt.GATT_FAILURE) {
        if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
          message = "没有权限！";
        } else {
          return;
        }
      } else {
        message = "读取失败";
      }
      Log.e(TAG, message);
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      String message;
      super.onCharacteristicWrite(gatt, characteristic, status);
      if (status == BluetoothGatt.GATT_SUCCESS) {
        byte[] result = characteristic.getValue();
        Log.w(TAG, "写入成功：" + PrinterClient.formatBytes(result.length, result));

        try {
          // Waits one second before reading the characteristic back; an interrupt only prints the
          // stack trace, and the read still happens.
          Thread.sleep(1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Reads the characteristic kept from discovery, not the one passed in; the result arrives
        // in onCharacteristicRead and is stored in value.
        gatt.readCharacteristic(BleManager.this.characteristic);
        return;
      } else if (status != BluetoothGatt.GATT_FAILURE) {
        if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
          message = "没有权限！";
        } else {
          return;
        }
      } else {
        message = "写入失败";
      }

      Log.e(TAG, message);
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      super.onCharacteristicChanged(gatt, characteristic);
      byte[] newbt = characteristic.getValue();
      // Notified bytes are only logged.
      Log.w("TAG", "收到数据str:" + PrinterClient.formatBytes(newbt.length, newbt));
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      String message = null;
      super.onConnectionStateChange(gatt, status, newState);
      Log.d(TAG, "status:" + status);
      Log.d(TAG, "newState:" + newState);
      // Maps known status codes to their constant names for logging; codes that fall to the
      // default leave message null.
      switch (status) {
        case BluetoothGatt.GATT_SUCCESS:
          message = "BluetoothGatt.GATT_SUCCESS";
          break;
        case BluetoothGatt.GATT_READ_NOT_PERMITTED:
          message = "BluetoothGatt.GATT_READ_NOT_PERMITTED";
          break;
        case 4:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        default:
          break;
        case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
          message = "BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION";
          break;
        case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
          message = "BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED";
          break;
        case BluetoothGatt.GATT_INVALID_OFFSET:
          message = "BluetoothGatt.GATT_INVALID_OFFSET";
          break;
        case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
          message = "BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION";
          break;
        case BluetoothGatt.GATT_CONNECTION_CONGESTED:
          message = "BluetoothGatt.GATT_CONNECTION_CONGESTED";
          break;
        case BluetoothGatt.GATT_FAILURE:
          message = "BluetoothGatt.GATT_FAILURE";
      }

      // 未列出的状态码不打印
      if (message != null) {
        Log.w(TAG, message);
      }
      BluetoothDevice bluetoothDevice = gatt.getDevice();
      Log.d(TAG, "连接的设备：" + bluetoothDevice.getName() + "  " + bluetoothDevice.getAddress());
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        Log.w(TAG, "连接成功");
        // Setup continues in onServicesDiscovered once discovery completes.
        gatt.discoverServices();
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        try {
          // refresh is looked up by reflection; any exception during lookup or call is only
          // logged, and the disconnect handling goes on.
          Method localMethod = gatt.getClass().getMethod("refresh");
          if (localMethod != null) {
            localMethod.invoke(gatt, new Object[0]);
          }
        } catch (Exception e) {
          Log.i("Config", "An exception occured while refreshing device");
        }
        Log.e(TAG, "断开连接status:" + status);
        // The handle is closed on every disconnect, before the status check below.
        gatt.close();
        // Only status 133 or 62 is logged as an error and sets connectState to -1; for any other
        // status the method returns here with connectState unchanged.
        if (status == 133) {
          message = "连接失败status：" + status + "  " + bluetoothDevice.getAddress();
        } else {
          if (status != 62) {
            return;
          }
          message = "连接成功服务未发现断开status:" + status;
        }
        Log.e(TAG, message);
        BleManager.this.connectState = -1;
      } else if (newState == BluetoothProfile.STATE_CONNECTING) {
        message = "正在连接...";
        Log.d(TAG, message);
      } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
        message = "正在断开...";
        Log.d(TAG, message);
      }
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
      super.onMtuChanged(gatt, mtu, status);
      if (status == BluetoothGatt.GATT_SUCCESS) {
        // Logs mtu minus 3, so a reported 185 shows as 182; statuses other than success and
        // failure are ignored.
        Log.w(TAG, "设置MTU成功，新的MTU值：" + (mtu - 3) + ",status" + status);
      } else if (status == BluetoothGatt.GATT_FAILURE) {
        Log.e(TAG, "设置MTU值失败：" + (mtu - 3) + ",status" + status);
      }

    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      super.onServicesDiscovered(gatt, status);
      Log.d(TAG, "发现服务");
      // 查找服务与特征值，并为其开启通知
      boolean isEnableNotification;
      // Each failure branch below leaves the flag false, so the end of the method disconnects and
      // sets connectState to -1.
      if (gatt != null) {
        BluetoothGattService service = null;
        // Takes the first service whose UUID string matches exactly; UUID.toString yields
        // lowercase hex, which matches the lowercase literal.
        Iterator<BluetoothGattService> iterator = gatt.getServices().iterator();
        while (iterator.hasNext()) {
          BluetoothGattService candidate = iterator.next();
          if (candidate.getUuid().toString().equals("0000180a-0000-1000-8000-00805f9b34fb")) {
            service = candidate;
            break;
          }
        }
        if (service != null) {
          Log.d(TAG, "setupService()-->bluetoothGattService = " + service.toString());
          // Cleared first so that a failed lookup cannot leave behind a characteristic from an
          // earlier connection.
          BleManager.this.characteristic = null;
          for (BluetoothGattCharacteristic candidate : service.getCharacteristics()) {
            if (candidate.getUuid().toString().equals("0000ff00-0000-1000-8000-00805f9b34fb")) {
              BleManager.this.characteristic = candidate;
              break;
            }
          }
          BluetoothGattCharacteristic found = BleManager.this.characteristic;
          if (found != null) {
            // Enables notifications locally, then writes the enable value to every descriptor of
            // the characteristic; the flag is set true without waiting for those writes to finish.
            gatt.setCharacteristicNotification(found, true);
            for (BluetoothGattDescriptor descriptor : BleManager.this.characteristic.getDescriptors()) {
              descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
              gatt.writeDescriptor(descriptor);
            }
            isEnableNotification = true;
          } else {
            Log.e(TAG, "setupService()-->mCharacteristic == null");
            isEnableNotification = false;
          }
        } else {
          Log.e(TAG, "setupService()-->bluetoothGattService == null");
          isEnableNotification = false;
        }
      } else {
        Log.e(TAG, "setupService()-->bluetoothGatt == null");
        isEnableNotification = false;
      }
      if (isEnableNotification) {
        BleManager.this.connectState = 1;
      } else {
        // disconnect acts on the gatt field, not on this callback's parameter, and only logs if
        // that field is null.
        BleManager.this.disconnect();
        BleManager.this.connectState = -1;
      }

    }

    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      super.onDescriptorRead(gatt, descriptor, status);
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      super.onDescriptorWrite(gatt, descriptor, status);
    }

    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      super.onPhyRead(gatt, txPhy, rxPhy, status);
    }

    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      super.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      String message;
      super.onReadRemoteRssi(gatt, rssi, status);
      // Only success and failure are logged; other statuses return silently.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        message = "读取RSSI值成功，RSSI值：" + rssi + ",status" + status;
      } else {
        if (status != BluetoothGatt.GATT_FAILURE) {
          return;
        }

        message = "读取RSSI值失败，status：" + status;
      }

      Log.w(TAG, message);
    }

    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
      super.onReliableWriteCompleted(gatt, status);
      Log.d(TAG, "onReliableWriteCompleted");
    }
  };

  /**
   * Asks the stack to disconnect and drops the reference; the disconnected branch of
   * onConnectionStateChange closes the handle.
   */
  public void disconnect() {
    if (this.gatt == null) {
      Log.e(TAG, "disConnectDevice-->bluetoothGatt == null");
    } else {
      Log.w(TAG, "开始断开连接");
      this.gatt.disconnect();
      // Cleared right away, so a second call only logs.
      this.gatt = null;
    }
  }

  public void stopScan() {
    if (this.adapter == null) {
      Log.e(TAG, "stopDiscoveryDevice-->bluetooth4Adapter == null");
    } else if (this.scanCallback == null) {
      Log.e(TAG, "stopDiscoveryDevice-->leScanCallback == null");
    } else {
      Log.d(TAG, "停止扫描设备");
      // Stops the legacy LE scan tied to scanCallback; if adapter is unset, only an error is
      // logged.
      this.adapter.stopLeScan(this.scanCallback);
    }
  }
}
