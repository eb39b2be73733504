/*
 * Drives the Bluetooth setup path end to end under Robolectric. The scan screen lists printers,
 * and a tap connects over GATT. The network config screen then writes the Wi-Fi credentials as one
 * packet and reacts to the printer's reply. The helpers play the printer: printer names a remote
 * device, offerService exposes its GATT service and reports the connection, answer builds a reply,
 * and configure types the credentials, waits for the written packet and feeds the reply back. The
 * failure test sets the shared BleManager.INSTANCE gatt directly instead of going through the scan
 * screen.
 */
package com.jalleno.cattleprinter.setup;

import static com.jalleno.cattleprinter.setup.SetupTestSupport.app;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.latestAlertMessage;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.location;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.waitUntil;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.wifiScan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.widget.ListView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.MainActivity;
import com.jalleno.cattleprinter.ui.settings.BluetoothScanActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ble.BleManager;

/**
 * Bluetooth provisioning (jobs 59, 60, 63): the test plays the printer through Robolectric's
 * Bluetooth shadows: its advertisement, its GATT service and its answer to the Wi-Fi packet.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothProvisioningTest {

    /**
     * Nine ASCII bytes that the provisioning packet must both start and end with.
     */
    private static final byte[] UEL = "\u001b%-12345X".getBytes(StandardCharsets.US_ASCII);

    /** The printer's GATT side: service 0000180a with characteristic 0000ff00 and one CCCD. */
    private static BluetoothGattCharacteristic offerService(BluetoothGatt gatt, boolean withCharacteristic) {
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // With withCharacteristic false, the characteristic gets the ff01 UUID, so the service
        // lacks ff00; the failure test expects that to leave connectState at -1.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(withCharacteristic ? "0000ff00-0000-1000-8000-00805f9b34fb" : "0000ff01-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The 00002902 descriptor is where the notification switch is written; the scan test
        // checks that ENABLE_NOTIFICATION_VALUE is the last write straight after this helper
        // returns.
        characteristic.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        // The service is registered before the connection is reported, so service discovery
        // started from the connection callback finds it.
        shadowOf(gatt).addDiscoverableService(service);
        // Callers assert connectState and the descriptor write right after this returns, without
        // waiting, so they rely on the callback chain having run by then.
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
        return characteristic;
    }

    /**
     * Looks up the device by MAC address and sets the name the scan screen shows.
     */
    private static BluetoothDevice printer(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Types the credentials, confirms, waits for the 187-byte packet and answers it. */
    private static byte[] configure(NetworkConfigActivity config, BluetoothGatt gatt,
                                    BluetoothGattCharacteristic characteristic, byte[] answer) throws Exception {
        // Keeps the array of the last write. The wait below compares references, so a new write
        // counts even if its bytes match an earlier packet, as when the failure test sends the
        // same credentials twice.
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        config.ssidEdit.setText("HomeNet");
        config.passwordEdit.setText("secret123");
        config.onOptionsItemSelected(config.confirmMenuItem);
        waitUntil(10, () -> shadowOf(gatt).getLatestWrittenBytes() != before);
        byte[] packet = shadowOf(gatt).getLatestWrittenBytes();
        // The reply is set as the characteristic's value and delivered as an incoming change, the
        // way a printer notification would arrive.
        characteristic.setValue(answer);
        shadowOf(gatt).readIncomingCharacteristic(characteristic);
        return packet;
    }

    /**
     * Builds a zeroed reply of length bytes, with 0xAC at 0, command at 2, 1 at 4 and state at 6.
     * answer(24, 1, 16) is the reply the scan test accepts, while state 0 or command 25 lead to
     * the two failure alerts.
     */
    private static byte[] answer(int command, int state, int length) {
        byte[] reply = new byte[length];
        reply[0] = (byte) 0xAC;
        reply[2] = (byte) command;
        reply[4] = 1;
        reply[6] = (byte) state;
        return reply;
    }

    @Test
    public void scanConnectAndSendWifiCredentialsOpensHome() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Location is switched on after the screen is built; the wait shows the scan then starts
        // with a single LE callback registered.
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        location(scan, true);
        waitUntil(10, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback scanCallback = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice printer = printer("00:11:22:33:44:55", "LPC2180-T1");
        // Four reports: an unrelated name, the printer twice and a second printer. The list must
        // hold each printer once, in arrival order, with no Headphones entry.
        scanCallback.onLeScan(printer("00:11:22:33:44:66", "Headphones"), -60, new byte[0]);
        scanCallback.onLeScan(printer, -50, new byte[0]);
        scanCallback.onLeScan(printer, -50, new byte[0]);
        scanCallback.onLeScan(printer("00:11:22:33:44:77", "LPP2170-T2"), -70, new byte[0]);
        waitUntil(30, () -> !scan.deviceNames.isEmpty());
        assertEquals(Arrays.asList("LPC2180-T1", "LPP2170-T2"), scan.deviceNames);

        // Row 0 is LPC2180-T1, so clicking it must open a GATT connection to that device.
        shadowOf((ListView) scan.findViewById(R.id.listView)).performItemClick(0);
        waitUntil(10, () -> !shadowOf(printer).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(printer).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic characteristic = offerService(gatt, true);
        // Before any packet is sent, the last GATT write is the notification enable on the
        // descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        // One-element arrays let the lambdas store the intent they poll for, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitUntil(30, () -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(NetworkConfigActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("BluetoothConfig", next[0].getStringExtra("networkSettingsMode"));
        assertEquals("LPC2180-T1", next[0].getStringExtra("bluetoothName"));
        assertEquals(scan.getString(R.string.bluetooth_connect_success), ShadowToast.getTextOfLatestToast());

        // An empty scan list is set before the config screen starts.
        wifiScan();
        NetworkConfigActivity config = Robolectric.buildActivity(NetworkConfigActivity.class, next[0]).setup().get();
        // Layout checked below, 187 bytes in all: 9 bytes at 0, the 25-byte PJL line at 9, a
        // 16-byte header at 34 holding 0xAC, 24 and 128, the SSID padded to 64 bytes at 50, the
        // password padded to 64 at 114, and the closing 9 bytes at 178; 9+25+16+64+64+9 = 187.
        byte[] packet = configure(config, gatt, characteristic, answer(24, 1, 16));
        assertEquals(187, packet.length);
        assertArrayEquals(UEL, Arrays.copyOfRange(packet, 0, 9));
        assertEquals("@PJL ENTER LANGUAGE=ACL\r\n", new String(packet, 9, 25, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{(byte) 0xAC, 0, 24, 0, (byte) 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                Arrays.copyOfRange(packet, 34, 50));
        // trim strips the zero bytes that pad the text out to 64.
        assertEquals("HomeNet", new String(packet, 50, 64, StandardCharsets.UTF_8).trim());
        assertEquals("secret123", new String(packet, 114, 64, StandardCharsets.UTF_8).trim());
        assertArrayEquals(UEL, Arrays.copyOfRange(packet, 178, 187));
        Intent[] home = new Intent[1];
        // A success reply sends the screen to MainActivity with the printer name carried over,
        // plus a success toast.
        waitUntil(10, () -> (home[0] = shadowOf(config).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        assertEquals("LPC2180-T1", home[0].getStringExtra("bluetoothName"));
        assertEquals(config.getString(R.string.configure_network_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongAnswersAndMissingCharacteristicShowFailure() throws Exception {
        // The connection is made straight through the BleManager singleton, bypassing the scan
        // screen, with its callback handed to connectGatt.
        BleManager ble = BleManager.INSTANCE;
        BluetoothDevice device = printer("00:11:22:33:44:88", "LPC2180-T3");
        ble.gatt = device.connectGatt(app(), false, ble.gattCallback, BluetoothDevice.TRANSPORT_LE);
        BluetoothGatt gatt = ble.gatt;
        BluetoothGattCharacteristic characteristic = offerService(gatt, true);
        // connectState reads 1 once the service with ff00 is offered.
        assertEquals(1, ble.connectState);
        Intent intent = new Intent(app(), NetworkConfigActivity.class)
                .putExtra("networkSettingsMode", "BluetoothConfig").putExtra("bluetoothName", "LPC2180-T3");
        wifiScan();
        NetworkConfigActivity config = Robolectric.buildActivity(NetworkConfigActivity.class, intent).setup().get();

        // State 0 in the reply gives the network failure alert.
        configure(config, gatt, characteristic, answer(24, 0, 16));
        waitUntil(10, () -> config.getString(R.string.configure_network_fail).equals(latestAlertMessage()));
        // Command 25 instead of 24 gives the not-connected alert; neither reply starts another
        // screen.
        configure(config, gatt, characteristic, answer(25, 1, 16));
        waitUntil(10, () -> config.getString(R.string.bluetooth_not_connect).equals(latestAlertMessage()));
        assertNull(shadowOf(config).getNextStartedActivity());

        // A second device whose service has only ff01 leaves connectState at -1.
        BluetoothDevice other = printer("00:11:22:33:44:99", "LPC2180-T4");
        ble.gatt = other.connectGatt(app(), false, ble.gattCallback, BluetoothDevice.TRANSPORT_LE);
        offerService(ble.gatt, false);
        assertEquals(-1, ble.connectState);
    }

    @Test
    public void refusingToTurnBluetoothOnShowsTip() {
        // With the adapter off, starting the scan screen asks the system to enable Bluetooth for a
        // result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        Intent enable = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Cancelling that request shows the refusal tip as an alert.
        shadowOf(scan).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals(scan.getString(R.string.tip_refuse_open_bluetooth), latestAlertMessage());
    }
}
