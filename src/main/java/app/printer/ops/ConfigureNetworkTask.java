/*
 * Sends Wi-Fi credentials to the printer over Bluetooth LE, waits for its answer on the calling
 * thread, then reports the outcome on the UI thread. run builds a 187-byte packet around the SSID
 * from the activity and the given password. It writes the packet to the characteristic held by the
 * shared BleManager singleton, then polls that manager's value field, which it clears first, for a
 * 16-byte reply. The outcome becomes a status of 1 (success), 0 (printer refused, or SSID or
 * password empty) or -1 (not sent, no or unexpected reply, failed read, or timeout). Polling can
 * block for up to 30 seconds, so run must not be called on the UI thread.
 */
package app.printer.ops;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.MainActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;

import app.ble.BleManager;
import app.printer.client.PrinterClient;
import app.util.DialogUtils;

/**
 * Runnable for a worker thread; it keeps only the activity and password and reads the SSID from
 * the activity when run starts.
 */
public final class ConfigureNetworkTask implements Runnable {
    public final NetworkConfigActivity activity;
    public final String password;

    public ConfigureNetworkTask(NetworkConfigActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {
        String ssid = activity.ssid;
        // Stays 0 when the SSID or password is null or empty, so empty input shows the
        // configure-failure message rather than the not-connected one.
        int status = 0;
        // Labeled block: break done leaves with status as already set and skips the status = -1 at
        // the end, which every other exit from the send path falls into.
        done:
        {
            if (ssid != null && ssid.length() != 0 && password != null && password.length() != 0) {
                BleManager ble = BleManager.INSTANCE;
                byte[] reserved = new byte[10];
                // getBytes uses the platform default charset, so the slot limits below count
                // bytes, not characters.
                byte[] ssidBytes = ssid.getBytes();
                byte[] passwordBytes = password.getBytes();
                // SSID at offset 0, password at offset 64
                byte[] credentials = new byte[128];
                // The SSID and password must each fit in their 64-byte slot; unused bytes stay
                // zero, so shorter values are zero-padded.
                System.arraycopy(ssidBytes, 0, credentials, 0, ssidBytes.length);
                System.arraycopy(passwordBytes, 0, credentials, 64, passwordBytes.length);
                // Layout: 9 UEL bytes at 0, the 20-byte "@PJL ENTER LANGUAGE=" at 9, "ACL\r\n" at
                // 29, three 2-byte shorts at 34, 36 and 38, 10 zero bytes at 40, the 128-byte
                // credentials at 50, and another 9 UEL bytes at 178, ending at 178 + 9 = 187.
                byte[] packet = new byte[187];
                // Copies exactly 9 bytes, so the encoded UEL must be at least 9 bytes long.
                System.arraycopy(PrinterClient.UEL.getBytes(), 0, packet, 0, 9);
                System.arraycopy("@PJL ENTER LANGUAGE=".getBytes(), 0, packet, 9, 20);
                System.arraycopy("ACL\r\n".getBytes(), 0, packet, 29, 5);
                System.arraycopy(PrinterClient.shortToBytes((short) 172), 0, packet, 34, 2);
                // 24 is the value the reply check below expects in the reply's bytes 2 and 3.
                System.arraycopy(PrinterClient.shortToBytes((short) 24), 0, packet, 36, 2);
                // 128 equals the length of the credentials block copied at offset 50.
                System.arraycopy(PrinterClient.shortToBytes((short) 128), 0, packet, 38, 2);
                System.arraycopy(reserved, 0, packet, 40, 10);
                System.arraycopy(credentials, 0, packet, 50, 128);
                System.arraycopy(PrinterClient.UEL.getBytes(), 0, packet, 178, 9);
                // Cleared before the write, so any non-null value seen in the loop arrived after
                // this send and was not left over from an earlier exchange.
                ble.value = null;
                BluetoothGattCharacteristic characteristic = ble.characteristic;
                boolean sent;
                if (characteristic == null) {
                    Log.e("BLEManager", "sendMessage(byte[])-->mCharacteristic == null");
                    sent = false;
                } else if (ble.gatt == null) {
                    Log.e("BLEManager", "sendMessage(byte[])-->mBluetoothGatt == null");
                    sent = false;
                } else if (characteristic.setValue(packet)) {
                    sent = ble.gatt.writeCharacteristic(ble.characteristic);
                } else {
                    Log.e("BLEManager", "sendMessage(byte[])-->setResult == false");
                    sent = false;
                }
                if (sent) {
                    // poll the reply every 3 seconds for up to 30 seconds
                    int remaining = 30;
                    boolean reading;
                    // Each pass sleeps 3 s and subtracts 3, so at most 10 passes run before
                    // remaining reaches 0 and the loop breaks with status -1.
                    do {
                        if (remaining <= 0) {
                            break;
                        }
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        remaining -= 3;
                        // A null value means nothing arrived since the last clear, which ends
                        // polling at once with status -1 instead of waiting out the 30 seconds.
                        byte[] reply = ble.value;
                        if (reply == null) {
                            break;
                        }
                        // A non-empty reply is judged once and ends the loop either way. Bytes 2-3
                        // and 4-5 are read low byte first, with & 0xff so negative bytes do not
                        // sign-extend; for example 0x18, 0x00 gives 24. Only a 16-byte reply with
                        // 24 and 1 in those fields is looked at further.
                        if (reply.length != 0) {
                            // 16-byte reply to command 24; byte 6 tells failure (0) or success (1)
                            if (reply.length == 16
                                    && ((reply[2] & 0xff) | (reply[3] & 0xff) << 8) == 24
                                    && ((reply[4] & 0xff) | (reply[5] & 0xff) << 8) == 1) {
                                // State 0 leaves status at 0 and state 1 sets it to 1; any other
                                // state falls to the break below and ends with -1.
                                byte state = reply[6];
                                if (state == 0) {
                                    break done;
                                }
                                if (state == 1) {
                                    status = 1;
                                    break done;
                                }
                            }
                            break;
                        }
                        // An empty reply clears the value and starts a read of the characteristic,
                        // then polls again on the next pass.
                        ble.value = null;
                        BluetoothGattCharacteristic readTarget = ble.characteristic;
                        String error;
                        if (readTarget == null) {
                            error = "readMessage()-->mCharacteristic == null";
                        } else {
                            BluetoothGatt gatt = ble.gatt;
                            if (gatt != null) {
                                reading = gatt.readCharacteristic(readTarget);
                                // In a do-while, continue jumps to the while test, so reading
                                // decides whether polling goes on; a read that could not be
                                // started ends it.
                                continue;
                            }
                            error = "readMessage()-->mBluetoothGatt == null";
                        }
                        Log.e("BLEManager", error);
                        reading = false;
                    } while (reading);
                }
                // Reached on every exit except break done: not sent, null or unexpected reply,
                // failed read, or timeout.
                status = -1;
            }
        }
        final int code = status;
        // Toasts, dialogs and activity starts must run on the UI thread, so the result is posted
        // there; status is copied to the final code for the anonymous class.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(activity.progressDialog);
                if (code == 1) {
                    Toast.makeText(activity, R.string.configure_network_success, Toast.LENGTH_SHORT).show();
                    // On success, MainActivity is opened with the activity's bluetoothName passed
                    // as the bluetoothName extra.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("bluetoothName", activity.bluetoothName);
                    activity.startActivity(intent);
                } else {
                    // 0 maps to the configure-failure text and -1 to the not-connected text.
                    DialogUtils.showMessage(activity, activity.getString(code == 0
                            ? R.string.configure_network_fail : R.string.bluetooth_not_connect));
                }
            }
        });
    }
}
