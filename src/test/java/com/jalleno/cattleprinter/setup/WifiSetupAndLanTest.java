/*
 * Robolectric tests that drive the printer setup screens against a StandInPrinter or against faked
 * network results. The direct-connect test points AppConfig.printerIp at localhost and fakes a
 * Wi-Fi scan. It then checks which SSIDs are suggested and when confirm is enabled, sends
 * credentials, and reads them back from the printer. The LAN tests answer NSD discovery through
 * answerDiscovery. They check that binding writes the address and name to AppConfig's static
 * fields and to shared preferences, shows a toast and starts MainActivity, and that a printer that
 * never appears leads through an alert to the FAQ screen.
 */
package com.jalleno.cattleprinter.setup;

import static com.jalleno.cattleprinter.setup.SetupTestSupport.answerDiscovery;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.app;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.clickAlertOk;
import static com.jalleno.cattleprinter.TestSteps.connectWifi;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.latestAlertMessage;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.started;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.waitUntil;
import static com.jalleno.cattleprinter.setup.SetupTestSupport.wifiScan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.nsd.NsdManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.MainActivity;
import com.jalleno.cattleprinter.ui.PrinterAddActivity;
import com.jalleno.cattleprinter.ui.personal_center.QuestionAnswerActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkConfigActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import app.util.SharedPreferencesHelper;
import config.AppConfig;
import standin.printer.StandInPrinter;

/** Direct Wi-Fi setup (jobs 62, 64) and finding/binding a printer on the LAN (jobs 66-68). */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupAndLanTest {

    @Test
    public void directWifiSetupSendsCredentialsThePrinterApplies() throws Exception {
        // Each run gets a new temporary folder for the printer.
        File folder = Files.createTempDirectory("standin").toFile();
        StandInPrinter printer = new StandInPrinter(StandInPrinter.DEFAULT_PORT, folder);
        printer.start();
        try {
            AppConfig.printerIp = "127.0.0.1";
            connectWifi();
            // Four scan results: HomeNet twice (2412 and 5180 MHz), one with an empty SSID, and
            // Cafe. The suggestions keep only HomeNet and Cafe, in that order, so the empty SSID
            // and the second HomeNet add no entries.
            wifiScan(ShadowScanResult.newInstance("HomeNet", "aa:aa:aa:aa:aa:01", "", -40, 2412),
                    ShadowScanResult.newInstance("", "aa:aa:aa:aa:aa:02", "", -50, 2412),
                    ShadowScanResult.newInstance("HomeNet", "aa:aa:aa:aa:aa:03", "", -60, 5180),
                    ShadowScanResult.newInstance("Cafe", "aa:aa:aa:aa:aa:04", "", -70, 2437));
            Intent intent = new Intent(app(), NetworkConfigActivity.class).putExtra("networkSettingsMode", "DirectConnectConfig");
            NetworkConfigActivity config = Robolectric.buildActivity(NetworkConfigActivity.class, intent).setup().get();
            ListAdapter suggestions = config.ssidEdit.getAdapter();
            assertEquals(2, suggestions.getCount());
            assertEquals(Arrays.asList("HomeNet", "Cafe"), Arrays.asList(suggestions.getItem(0), suggestions.getItem(1)));

            assertFalse(config.confirmMenuItem.isEnabled());
            // The text holds a surrogate pair, a character outside the Basic Multilingual Plane.
            // The field ends up empty, so such input is dropped whole rather than trimmed.
            config.ssidEdit.setText("Home\uD83D\uDE00");
            assertEquals("", config.ssidEdit.getText().toString());
            config.ssidEdit.setText("HomeNet");
            // Confirm needs both fields. A 7-character password keeps it disabled and 8 characters
            // enable it, while clearing the SSID disables it again.
            config.passwordEdit.setText("1234567");
            assertFalse(config.confirmMenuItem.isEnabled());
            config.passwordEdit.setText("12345678");
            assertTrue(config.confirmMenuItem.isEnabled());
            config.ssidEdit.setText("");
            assertFalse(config.confirmMenuItem.isEnabled());
            config.ssidEdit.setText("HomeNet");
            assertTrue(config.confirmMenuItem.isEnabled());

            // Fires the menu action directly; success shows as an alert whose text is polled,
            // because the exchange with the printer finishes after this call returns.
            config.onOptionsItemSelected(config.confirmMenuItem);
            waitUntil(10, () -> config.getString(R.string.configure_network_success).equals(latestAlertMessage()));
            // Reading under the printer's monitor orders these reads after any write made while
            // holding the same lock.
            synchronized (printer) {
                assertEquals("HomeNet", printer.staName);
                assertEquals("12345678", printer.staPassword);
            }

            // With the printer stopped, the same confirm must end in the connect-failed alert.
            printer.stop();
            config.onOptionsItemSelected(config.confirmMenuItem);
            waitUntil(10, () -> config.getString(R.string.printer_connect_failed_tip).equals(latestAlertMessage()));
        } finally {
            // Runs even when an assertion fails, so on the normal path stop() is called a second
            // time.
            printer.stop();
        }
    }

    @Test
    public void foundPrintersAreListedAndPickingOneBindsIt() throws Exception {
        connectWifi();
        PrinterAddActivity add = Robolectric.buildActivity(PrinterAddActivity.class).setup().get();
        // Answers discovery with two services at localhost; only "LPC2180-L1" is listed, so
        // "Office-Laser" is left out.
        answerDiscovery(null, "127.0.0.1", "Office-Laser", "LPC2180-L1");
        // Discovery results arrive asynchronously, so the list is awaited before asserting on it.
        waitUntil(10, () -> !add.printerNames.isEmpty());
        assertEquals(Collections.singletonList("LPC2180-L1"), add.printerNames);

        // Picking the only row binds it, and the checks below cover the static AppConfig fields,
        // the sp_printer_ip and sp_printer_name preferences, the success toast and the start of
        // MainActivity.
        shadowOf((ListView) add.findViewById(R.id.listView)).performItemClick(0);
        assertEquals("127.0.0.1", AppConfig.printerIp);
        assertEquals("LPC2180-L1", AppConfig.printerName);
        assertEquals("127.0.0.1", SharedPreferencesHelper.getValue(add, "sp_printer_ip", ""));
        assertEquals("LPC2180-L1", SharedPreferencesHelper.getValue(add, "sp_printer_name", ""));
        assertEquals(add.getString(R.string.add_success, "LPC2180-L1"), ShadowToast.getTextOfLatestToast());
        started(add, MainActivity.class);
    }

    @Test
    public void printerProvisionedOverBluetoothIsBoundByItsName() throws Exception {
        connectWifi();
        // The bluetoothName extra names the printer to look for; the screen must bind that name by
        // itself, with no click.
        Intent intent = new Intent(app(), PrinterAddActivity.class).putExtra("bluetoothName", "LPC2180-B7");
        PrinterAddActivity add = Robolectric.buildActivity(PrinterAddActivity.class, intent).setup().get();
        // answerDiscovery returns the listener it answered. This first answer holds only B6, which
        // must not be bound.
        NsdManager.DiscoveryListener round = answerDiscovery(null, "127.0.0.1", "LPC2180-B6");
        // Passing the same listener back answers that round again, now with B7 as well. Because
        // binding needs no click, the wait is on AppConfig.printerName.
        answerDiscovery(round, "127.0.0.1", "LPC2180-B6", "LPC2180-B7");
        waitUntil(10, () -> "LPC2180-B7".equals(AppConfig.printerName));
        assertEquals("127.0.0.1", AppConfig.printerIp);
        assertEquals("LPC2180-B7", SharedPreferencesHelper.getValue(add, "sp_printer_name", ""));
        assertEquals("127.0.0.1", SharedPreferencesHelper.getValue(add, "sp_printer_ip", ""));
        started(add, MainActivity.class);
        assertEquals(add.getString(R.string.add_success, "LPC2180-B7"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printerNotFoundAfterBluetoothLeadsToTheFaq() throws Exception {
        connectWifi();
        Intent intent = new Intent(app(), PrinterAddActivity.class).putExtra("bluetoothName", "LPC2180-B8");
        PrinterAddActivity add = Robolectric.buildActivity(PrinterAddActivity.class, intent).setup().get();
        // No discovery answer is given at all, so the screen must give up by itself. The 45 limit
        // is longer than the other waits to leave room for that search to end.
        waitUntil(45, () -> add.getString(R.string.no_printer_found_tips).equals(latestAlertMessage()));
        clickAlertOk();
        // OK on the alert opens the FAQ screen at question 8.
        assertEquals(8, started(add, QuestionAnswerActivity.class).getIntExtra("question_number", -1));
    }
}
