/*
 * Robolectric tests of the printer settings, information and maintenance screens, each run against
 * a StandInPrinter that is started before every test and saved as the app's printer through
 * usePrinterAt, and stopped afterwards. A test opens a screen, taps rows, and waits on toasts or
 * dialogs while the app's worker threads talk to the printer. It then checks both what the screen
 * shows and what the printer recorded: commands received, language, power values, pages printed,
 * cleans and splicing values. The last tests change the printer's replies by replacing or omitting
 * fields, or leave no printer reachable, and check that each job shows its failure message and
 * frees PrinterQuery.queryLock.
 */
package com.jalleno.cattleprinter.printer;

import static com.jalleno.cattleprinter.printer.PrinterTestSupport.open;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.rowCount;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.rowValue;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.startPrinter;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.tapRow;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.usePrinterAt;
import static com.jalleno.cattleprinter.TestSteps.waitFor;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.waitForAlert;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.waitForMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.BluetoothInfoActivity;
import com.jalleno.cattleprinter.ui.settings.ConsumableInfoActivity;
import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;
import com.jalleno.cattleprinter.ui.settings.InkboxCorrectHelpActivity;
import com.jalleno.cattleprinter.ui.settings.MachineInfoActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkInfoActivity;
import com.jalleno.cattleprinter.ui.settings.NetworkSettingsActivity;
import com.jalleno.cattleprinter.ui.settings.PowerSettingsActivity;
import com.jalleno.cattleprinter.ui.settings.SettingsActivity;
import com.jalleno.cattleprinter.ui.settings.SystemSettingsActivity;

import app.printer.query.PrinterQuery;
import popup.AgreementDialog;
import standin.printer.StandInPrinter;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 5: the printer settings, information and maintenance screens, each job run from its screen
 * against the stand-in printer on 127.0.0.1, then the jobs' error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Some tests replace or stop this printer; tearDown stops whichever one the field holds at the
     * end.
     */
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        // Started before usePrinterAt, so the saved address points at a running printer when
        // screens open.
        printer = startPrinter();
        usePrinterAt("127.0.0.1");
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    /**
     * Compares only the class name of the started intent's component.
     */
    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Screens that query on opening show a dialog while they work; once the latest dialog is gone,
     * the query has ended and the lock must be free.
     */
    private static void waitUntilIdle() throws InterruptedException {
        waitFor("the query", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PrinterQuery.queryLock.isLocked());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        assertOpens(SystemSettingsActivity.class, tapRow(settings, 0));
        assertOpens(MachineInfoActivity.class, tapRow(settings, 1));
        assertOpens(DeviceMaintenanceActivity.class, tapRow(settings, 2));

        SystemSettingsActivity system = open(SystemSettingsActivity.class);
        assertOpens(NetworkSettingsActivity.class, tapRow(system, 0));
        assertOpens(PowerSettingsActivity.class, tapRow(system, 1));

        MachineInfoActivity info = open(MachineInfoActivity.class);
        // Machine info queries the printer as it opens, so the test waits for that before tapping
        // rows 7 and 8.
        waitUntilIdle();
        assertOpens(ConsumableInfoActivity.class, tapRow(info, 7));
        assertOpens(NetworkInfoActivity.class, tapRow(info, 8));
    }

    @Test
    public void printerLanguageIsPreselectedAndSetOnlyWhenChanged() throws Exception {
        printer.language = "ENGLISH";
        SystemSettingsActivity system = open(SystemSettingsActivity.class);
        tapRow(system, 2);
        AlertDialog choice = waitForAlert();
        // With the printer set to ENGLISH, the language choice opens with item 1 checked.
        assertEquals(1, choice.getListView().getCheckedItemPosition());
        // Picking the item that is already checked only closes the dialog; no ENGLISH command is
        // sent.
        shadowOf(choice).clickOnItem(1);
        waitFor("the choice to close", () -> !choice.isShowing());

        // Reset so that waitForAlert returns the new dialog and not the closed one.
        ShadowAlertDialog.reset();
        tapRow(system, 2);
        AlertDialog again = waitForAlert();
        shadowOf(again).clickOnItem(0);
        waitForMessage(system.getString(R.string.set_printer_language_success));
        assertEquals("CHINESE", printer.language);
        assertFalse(printer.received.contains("@PJL LANGUAGE CODE=ENGLISH"));
        assertFalse(PrinterQuery.queryLock.isLocked());
    }

    @Test
    public void factoryRestoreRunsOnlyAfterConfirm() throws Exception {
        // Values away from the defaults, so the restore shows up as CHINESE and 30.
        printer.language = "ENGLISH";
        printer.powerSleep = 5;
        SystemSettingsActivity system = open(SystemSettingsActivity.class);
        tapRow(system, 3);
        AlertDialog confirm = waitForAlert();
        assertEquals(system.getString(R.string.will_clear_all_settings), shadowOf(confirm).getMessage());
        // Only the confirm dialog is up and nothing has been sent before it is accepted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(printer.received.isEmpty());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMessage(system.getString(R.string.restore_factory_success));
        assertTrue(printer.received.contains("@PJL FACTORY RESTORE"));
        assertEquals("CHINESE", printer.language);
        assertEquals(30, printer.powerSleep);
    }

    @Test
    public void powerSettingsAreShownAndSent() throws Exception {
        printer.powerSave = false;
        printer.powerSleep = 10;
        PowerSettingsActivity power = open(PowerSettingsActivity.class);
        waitUntilIdle();
        // summaries[0] holds the power-save state as text; a sleep of 10 is shown as
        // screen_off_values[2].
        assertEquals("false", power.summaries[0]);
        assertEquals(power.getResources().getStringArray(R.array.screen_off_values)[2], rowValue(power, 1));

        tapRow(power, 1);
        shadowOf(waitForAlert()).clickOnItem(4);
        ListView list = power.findViewById(R.id.listView);
        // The switch is taken from a fresh row view built by the adapter; clicking it turns power
        // save on.
        CompoundButton powerSave = list.getAdapter().getView(0, null, list).findViewById(R.id.valueSwitch);
        assertFalse(powerSave.isChecked());
        powerSave.performClick();
        power.onOptionsItemSelected(new RoboMenuItem(R.id.confirmItem));
        waitForMessage(power.getString(R.string.set_power_success));
        assertTrue(printer.powerSave);
        // Item 4 of the sleep choice reaches the printer as 60, just as 10 was shown as item 2.
        assertEquals(60, printer.powerSleep);
    }

    @Test
    public void machineInfoShowsTheDeviceInfoAndNameFromFirmware1036() throws Exception {
        MachineInfoActivity info = open(MachineInfoActivity.class);
        waitUntilIdle();
        String[] shown = new String[7];
        for (int i = 0; i < 7; i++) shown[i] = rowValue(info, i);
        // These are the values that the default printer, at firmware 1.0.36, reports for rows 0 to
        // 6.
        assertArrayEquals(new String[]{"LPC2180-STANDIN", "X1100", "SN000001", "1.0.36", "345",
                info.getString(R.string.charge), "85%"}, shown);
        // Row 0's name comes from the BLE device-name query, which this firmware is sent.
        assertTrue(printer.received.contains("@PJL BLE DEVICE NAME=?"));

        printer.stop();
        printer = startPrinter("--firmware=1.0.35b", "--battery=LOW,9");
        MachineInfoActivity older = open(MachineInfoActivity.class);
        waitUntilIdle();
        // With firmware 1.0.35b the name row stays empty and the printer-name query is never sent.
        assertEquals("", rowValue(older, 0));
        assertEquals("1.0.35b", rowValue(older, 3));
        assertEquals(older.getString(R.string.low_battery), rowValue(older, 5));
        assertEquals("9%", rowValue(older, 6));
        assertFalse(printer.received.contains("@PJL PRINTER NAME=?"));
    }

    @Test
    public void consumablesShowInkTypeAndTheFourInks() throws Exception {
        // Black is set to ZERO at 0 so that row 4 shows the exhausted text; row 0 is the ink type.
        printer.setInk('K', "ZERO", 0);
        ConsumableInfoActivity inks = open(ConsumableInfoActivity.class);
        waitUntilIdle();
        String normal = inks.getString(R.string.normal);
        assertArrayEquals(new String[]{"CMYK", normal + "(80%)", normal + "(75%)",
                        inks.getString(R.string.low_ink_volume) + "(15%)", inks.getString(R.string.exhaust) + "(0%)"},
                new String[]{rowValue(inks, 0), rowValue(inks, 1), rowValue(inks, 2), rowValue(inks, 3), rowValue(inks, 4)});
    }

    @Test
    public void networkInfoShowsTwelveRows() throws Exception {
        // The station fields set here feed rows 6 to 9 of the twelve.
        printer.staEnabled = true;
        printer.staLinked = true;
        printer.staName = "HomeAP";
        printer.staIpv4 = "192.0.2.7";
        NetworkInfoActivity network = open(NetworkInfoActivity.class);
        waitUntilIdle();
        assertEquals(12, rowCount(network));
        String[] shown = new String[12];
        for (int i = 0; i < 12; i++) shown[i] = rowValue(network, i);
        String on = network.getString(R.string.enabled);
        assertArrayEquals(new String[]{on, "LPC2180-STANDIN", "12345678", "192.0.2.1", "192.0.2.1", "255.255.255.0",
                on, network.getString(R.string.connected), "HomeAP", "192.0.2.7", "0.0.0.0", "0.0.0.0"}, shown);
    }

    @Test
    public void bluetoothInfoShowsWhatMachineInfoHandsIt() throws Exception {
        printer.bleEnabled = false;
        printer.bleName = "LPC2180-BLE";
        MachineInfoActivity info = open(MachineInfoActivity.class);
        waitUntilIdle();
        // Row 9 starts the Bluetooth screen with an intent that carries what machine info read,
        // and that same intent is used to open it.
        Intent started = tapRow(info, 9);
        assertOpens(BluetoothInfoActivity.class, started);
        BluetoothInfoActivity ble = open(BluetoothInfoActivity.class, started);
        assertEquals(ble.getString(R.string.not_enabled), rowValue(ble, 0));
        assertEquals("LPC2180-BLE", rowValue(ble, 1));
    }

    @Test
    public void eachMaintenanceRowReachesThePrinter() throws Exception {
        DeviceMaintenanceActivity maintenance = open(DeviceMaintenanceActivity.class);
        int[] messages = {R.string.print_demo_page_success, R.string.print_printer_info_page_success,
                R.string.print_network_info_page_success, R.string.nozzle_clean_success,
                R.string.nozzle_deep_clean_success, R.string.nozzle_test_success};
        for (int row = 0; row < messages.length; row++) {
            // Reset so that each row's wait can only match that row's own message.
            ShadowToast.reset();
            tapRow(maintenance, row);
            waitForMessage(maintenance.getString(messages[row]));
            assertFalse(PrinterQuery.queryLock.isLocked());
        }
        // Only the printing rows add to printedPages; the two cleans are counted on their own.
        assertEquals("[DEMO, PRINTER INFO, NETWORK INFO, NOZZLE TEST]", printer.printedPages.toString());
        assertEquals(1, printer.nozzleCleans);
        assertEquals(1, printer.nozzleDeepCleans);
    }

    @Test
    public void splicingDialogSendsBothValuesAndOpensItsHelp() throws Exception {
        DeviceMaintenanceActivity maintenance = open(DeviceMaintenanceActivity.class);
        tapRow(maintenance, 7);
        // Row 7 prints the splicing test page and then shows an AgreementDialog, so the test waits
        // for that dialog.
        waitFor("the splicing dialog", () -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("[NOZZLE SPLICING TEST]", printer.printedPages.toString());

        dialog.findViewById(R.id.helpButton).performClick();
        assertOpens(InkboxCorrectHelpActivity.class, shadowOf(maintenance).getNextStartedActivity());
        // The help screen is also opened, to check that it starts.
        open(InkboxCorrectHelpActivity.class);

        ((Spinner) dialog.findViewById(R.id.verticalSpinner)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.horizontalSpinner)).setSelection(1);
        // Spinner positions 3 and 1 reach the printer as 4 and 2, one higher than the position.
        dialog.findViewById(R.id.positiveButton).performClick();
        waitForMessage(maintenance.getString(R.string.correct_print_head_success));
        assertFalse(dialog.isShowing());
        assertEquals(4, printer.splicingVertical);
        assertEquals(2, printer.splicingHorizontal);
    }

    @Test
    public void repliesTheTasksCannotParseStillEndTheQuery() throws Exception {
        // a percent or sleep time that is not a plain number, a name without its quotes: query failures
        printer.replaced.put("CONSUMABLE INFO", "@PJL CONSUMABLE INFO=CMYK[C=NORMAL,PERCENT=n/a]");
        printer.replaced.put("POWER SLEEP", "@PJL POWER SLEEP=30 ");
        printer.replaced.put("PRINTER NAME", "@PJL PRINTER NAME=X1100");
        // Each of these screens queries as it opens, and the changed reply makes that query fail.
        Activity inks = open(ConsumableInfoActivity.class);
        waitForMessage(inks.getString(R.string.query_consumable_info_fail));
        Activity power = open(PowerSettingsActivity.class);
        waitForMessage(power.getString(R.string.query_power_settings_fail));
        Activity info = open(MachineInfoActivity.class);
        waitForMessage(info.getString(R.string.query_native_info_fail));
        assertFalse(PrinterQuery.queryLock.isLocked());

        // an unconfigured station and a two-part firmware version: the screens show what they read
        printer.replaced.put("WIFI STA CFG", "@PJL WIFI STA CFG=");
        NetworkInfoActivity network = open(NetworkInfoActivity.class);
        waitUntilIdle();
        assertEquals("LPC2180-STANDIN", rowValue(network, 1));
        // A two-part version is shown as read, although the upgrade treats it as a failure.
        printer.firmwareVersion = "1.0";
        MachineInfoActivity older = open(MachineInfoActivity.class);
        waitUntilIdle();
        assertEquals("1.0", rowValue(older, 3));
    }

    /** One printer job started from its screen; the job's own -5 message, or null if it has none. */
    private static final class Job {
        /**
         * Opens the screen and starts the job; the returned activity is used to look up message
         * text.
         */
        final Callable<Activity> start;
        /**
         * String resource of the job's own failure; 0 means the job is skipped in the
         * missing-marker pass.
         */
        final int replyFailure;

        Job(int replyFailure, Callable<Activity> start) {
            this.start = start;
            this.replyFailure = replyFailure;
        }
    }

    /**
     * Opens a new maintenance screen for each call and taps the given row, so every run starts
     * from a fresh screen.
     */
    private static Callable<Activity> maintenanceRow(int row) {
        return () -> {
            DeviceMaintenanceActivity maintenance = open(DeviceMaintenanceActivity.class);
            tapRow(maintenance, row);
            return maintenance;
        };
    }

    @Test
    public void errorPathsShowTheirMessageAndFreeTheLock() throws Exception {
        Job[] jobs = {
                new Job(R.string.query_printer_language_fail, () -> {
                    SystemSettingsActivity system = open(SystemSettingsActivity.class);
                    tapRow(system, 2);
                    return system;
                }),
                new Job(0, () -> {
                    SystemSettingsActivity system = open(SystemSettingsActivity.class);
                    tapRow(system, 3);
                    waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return system;
                }),
                new Job(R.string.query_power_settings_fail, () -> open(PowerSettingsActivity.class)),
                new Job(R.string.query_native_info_fail, () -> open(MachineInfoActivity.class)),
                new Job(R.string.query_consumable_info_fail, () -> open(ConsumableInfoActivity.class)),
                new Job(R.string.query_network_info_fail, () -> open(NetworkInfoActivity.class)),
                new Job(0, maintenanceRow(0)), new Job(0, maintenanceRow(1)), new Job(0, maintenanceRow(2)),
                new Job(0, maintenanceRow(3)), new Job(0, maintenanceRow(4)), new Job(0, maintenanceRow(5)),
                new Job(0, maintenanceRow(7)),
        };
        // a reply without its markers: each query job shows its own failure
        printer.omitted.add("LANGUAGE CODE");
        // Each omitted marker breaks the reply of one query job: power, machine info, consumables
        // and network.
        printer.omitted.add("POWER SLEEP");
        printer.omitted.add("BLE DEVICE NAME");
        printer.omitted.add("CONSUMABLE INFO");
        printer.omitted.add("WIFI SAP IPV4");
        for (Job job : jobs) {
            // Jobs without their own failure message have no query to break here.
            if (job.replyFailure == 0) continue;
            ShadowToast.reset();
            ShadowAlertDialog.reset();
            Activity screen = job.start.call();
            waitForMessage(screen.getString(job.replyFailure));
            assertFalse(PrinterQuery.queryLock.isLocked());
        }
        // a bad saved address, then no printer answering: every job says the printer can't be reached
        for (String ip : new String[]{"192.168.1.300", "127.0.0.1"}) {
            // The printer is stopped in both passes, so in the second pass nothing answers at the
            // loopback address.
            printer.stop();
            // usePrinterAt saves the address, runs the app's start again and clears old toasts and
            // dialogs.
            usePrinterAt(ip);
            for (Job job : jobs) {
                ShadowToast.reset();
                ShadowAlertDialog.reset();
                Activity screen = job.start.call();
                // Every job, including those skipped above, must show the connect-failed message
                // and free the lock.
                waitForMessage(screen.getString(R.string.printer_connect_failed_tip));
                assertFalse(PrinterQuery.queryLock.isLocked());
            }
        }
    }
}
