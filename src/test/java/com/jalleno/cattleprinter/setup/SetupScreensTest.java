/*
 * Checks the routes from the setup entry screens to the Bluetooth scan and network config screens,
 * and the gates in front of them. Location providers must be on, Wi-Fi must be on for the direct
 * row, and runtime permissions must be granted, either through a request answered in
 * onRequestPermissionsResult or beforehand at app level. A failed gate shows an alert whose OK
 * opens the matching system settings, or a toast on denial. The last test clicks the single link
 * in each tip text and checks the FAQ question it opens.
 */
package com.jalleno.cattleprinter.setup;

import static com.jalleno.cattleprinter.setup.SetupTestSupport.app;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.clickAlertOk;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.assertFaqLink;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.latestAlertMessage;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.location;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.started;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.wifiScan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ListView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.NewPrinterSetActivity;
import com.jalleno.cattleprinter.ui.PrinterAddActivity;
import com.jalleno.cattleprinter.ui.TypeSelectActivity;
import com.jalleno.cattleprinter.ui.settings.BluetoothScanActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import permission.LocationPermissions;

/** The setup entry screens (jobs 56-58, 71, 75, 76) and the FAQ links of the setup screens (61, 65, 69). */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

    /**
     * The Bluetooth route requests this list under code 1004; the grant arrays passed back below
     * hold three entries, one per permission the test expects in it.
     */
    private static final String[] BLE_PERMISSIONS = LocationPermissions.permissions();

    @Test
    public void typeSelectAndNextStepLeadToBluetoothScanBehindLocationChecks() {
        TypeSelectActivity type = Robolectric.buildActivity(TypeSelectActivity.class).setup().get();
        // The two tiles of the type screen open the new-printer setup screen and the add-printer
        // screen.
        type.findViewById(R.id.ll_set_printer).performClick();
        started(type, NewPrinterSetActivity.class);
        type.findViewById(R.id.ll_add_printer).performClick();
        started(type, PrinterAddActivity.class);

        NewPrinterSetActivity set = Robolectric.buildActivity(NewPrinterSetActivity.class).setup().get();
        // With both location providers off, Next shows the location tip, and its OK opens the
        // location source settings.
        location(set, false);
        set.findViewById(R.id.btn_next_step).performClick();
        assertEquals(set.getString(R.string.location_not_open_tips), latestAlertMessage());
        clickAlertOk();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(set).getNextStartedActivity().getAction());

        // Location on but nothing granted: Next requests the Bluetooth permissions instead of
        // starting a screen.
        location(set, true);
        set.findViewById(R.id.btn_next_step).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(set).getLastRequestedPermission();
        assertEquals(1004, request.requestCode);
        assertArrayEquals(BLE_PERMISSIONS, request.requestedPermissions);
        // Emptying the started queue makes the null check after the denial see only what the
        // denial itself started.
        shadowOf(set).clearNextStartedActivities();
        // The dialog on top at request time is kept so the test can check that the denial
        // dismisses it.
        Dialog rationale = ShadowDialog.getLatestDialog();
        // A result with the first entry denied shows the permission_denied toast and starts
        // nothing; the next call, all 0 (PERMISSION_GRANTED), opens the scan screen.
        set.onRequestPermissionsResult(1004, BLE_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertFalse(rationale.isShowing());
        assertEquals(set.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
        set.onRequestPermissionsResult(1004, BLE_PERMISSIONS, new int[]{0, 0, 0});
        started(set, BluetoothScanActivity.class);

        // Once the app already holds the permissions, Next opens the scan screen without a new
        // request.
        shadowOf((Application) app()).grantPermissions(BLE_PERMISSIONS);
        set.findViewById(R.id.btn_next_step).performClick();
        started(set, BluetoothScanActivity.class);
    }

    @Test
    public void networkSettingsRowsOpenDirectAndBluetoothConfigBehindTheirChecks() {
        // In this list, row 0 is the direct connection and row 1 the Bluetooth one.
        NetworkSettingsActivity settings = Robolectric.buildActivity(NetworkSettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listView);
        // Location off blocks row 1 with the location tip and starts no screen.
        location(settings, false);
        shadowOf(rows).performItemClick(1);
        assertEquals(settings.getString(R.string.location_not_open_tips), latestAlertMessage());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Location on but Wi-Fi switched off: row 0 shows the Wi-Fi tip, whose OK opens the Wi-Fi
        // settings.
        location(settings, true);
        ((WifiManager) settings.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf(rows).performItemClick(0);
        assertEquals(settings.getString(R.string.wifi_not_open_tips), latestAlertMessage());
        clickAlertOk();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        ((WifiManager) settings.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // With Wi-Fi on, row 0 asks for fine location alone under code 1005 and, once granted,
        // opens the config screen in DirectConnectConfig mode.
        shadowOf(rows).performItemClick(0);
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(1005, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        settings.onRequestPermissionsResult(1005, request.requestedPermissions, new int[]{0});
        assertEquals("DirectConnectConfig", started(settings, NetworkConfigActivity.class).getStringExtra("networkSettingsMode"));

        // Row 1 asks for the Bluetooth list under 1004 and opens the scan screen when all three
        // are granted.
        shadowOf(rows).performItemClick(1);
        assertEquals(1004, shadowOf(settings).getLastRequestedPermission().requestCode);
        settings.onRequestPermissionsResult(1004, BLE_PERMISSIONS, new int[]{0, 0, 0});
        started(settings, BluetoothScanActivity.class);

        // With the permissions held at app level, both rows open their screens straight away.
        shadowOf((Application) app()).grantPermissions(BLE_PERMISSIONS);
        shadowOf(rows).performItemClick(0);
        assertEquals("DirectConnectConfig", started(settings, NetworkConfigActivity.class).getStringExtra("networkSettingsMode"));
        shadowOf(rows).performItemClick(1);
        started(settings, BluetoothScanActivity.class);
    }

    @Test
    public void faqLinksOpenTheirQuestions() {
        // With Bluetooth off, the scan screen starts an enable request on creation; clearing it
        // leaves the FAQ intent as the next started activity for assertFaqLink.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothScanActivity scan = Robolectric.buildActivity(BluetoothScanActivity.class).setup().get();
        shadowOf(scan).clearNextStartedActivities();
        // Each call clicks the tip's single link and checks the question number and text the FAQ
        // opens: 0 and 3 from the scan screen, 4 from the config screen, 1 and 8 from the add
        // screen.
        assertFaqLink(scan, R.id.tv_ble_select, 0, R.string.question0);
        assertFaqLink(scan, R.id.tv_no_ble, 3, R.string.question3);

        // The config screen gets an empty scan list before it starts, as in the Bluetooth tests.
        wifiScan();
        Intent direct = new Intent(app(), NetworkConfigActivity.class).putExtra("networkSettingsMode", "DirectConnectConfig");
        NetworkConfigActivity config = Robolectric.buildActivity(NetworkConfigActivity.class, direct).setup().get();
        assertFaqLink(config, R.id.tv_set_fail, 4, R.string.question4);

        PrinterAddActivity add = Robolectric.buildActivity(PrinterAddActivity.class).setup().get();
        assertFaqLink(add, R.id.tv_printer_select, 1, R.string.question1);
        assertFaqLink(add, R.id.tv_no_printer, 8, R.string.question8);
    }
}
