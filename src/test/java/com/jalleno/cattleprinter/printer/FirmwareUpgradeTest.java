/*
 * Robolectric tests of the firmware upgrade run from row 6 of the device maintenance screen.
 * Before each test a StandInServer is started and its base URL is handed to ApiServiceFactory
 * through a system property; after each test the printer and the server are stopped and the
 * property is cleared. The upgrade helper starts a StandInPrinter with the given model and
 * firmware options, saves it as the app's printer, taps row 6 and accepts the confirm dialog. Each
 * test then waits for the screen's message and checks the printer's firmwareUpgrades record.
 */
package com.jalleno.cattleprinter.printer;

import static com.jalleno.cattleprinter.printer.PrinterTestSupport.open;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.startPrinter;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.tapRow;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.usePrinterAt;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.waitForAlert;
import static com.jalleno.cattleprinter.printer.PrinterTestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.DeviceMaintenanceActivity;

import app.printer.query.PrinterQuery;
import app.util.ApiServiceFactory;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 12: the firmware upgrade from the device maintenance screen (row 6), with the stand-in
 * server naming and serving the newest firmware (1.0.40b for X1100 and X1200) and the stand-in
 * printer taking it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    private StandInServer server;
    private StandInPrinter printer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is why the base URL is read only after
        // start.
        server = new StandInServer(0);
        server.start();
        System.setProperty(ApiServiceFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        // The static service is reset together with the property, so no service from an earlier
        // test is left in place.
        ApiServiceFactory.service = null;
    }

    @After
    public void stopAll() {
        // The printer stays null when a test fails before upgrade starts it.
        if (printer != null) printer.stop();
        server.stop();
        System.clearProperty(ApiServiceFactory.BASE_URL_PROPERTY);
        ApiServiceFactory.service = null;
    }

    /** Opens the screen against a stand-in printer with these options and confirms row 6. */
    private DeviceMaintenanceActivity upgrade(String... printerOptions) throws Exception {
        // Kept in the field so that stopAll can stop it.
        printer = startPrinter(printerOptions);
        usePrinterAt("127.0.0.1");
        DeviceMaintenanceActivity maintenance = open(DeviceMaintenanceActivity.class);
        tapRow(maintenance, 6);
        // Accepting the confirm dialog starts the upgrade; nothing is sent before this.
        waitForAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return maintenance;
    }

    @Test
    public void olderFirmwareIsUpgradedEndToEnd() throws Exception {
        DeviceMaintenanceActivity screen = upgrade("--firmware=1.0.36");
        waitForMessage(screen.getString(R.string.firmware_send_success));
        // Exactly one upgrade reaches the printer, it accepts it, and a fresh device-info query
        // then reports the new version.
        assertEquals(1, printer.firmwareUpgrades.size());
        assertTrue(printer.firmwareUpgrades.get(0).accepted);
        assertEquals("1.0.40b", PrinterQuery.queryDeviceInfo("127.0.0.1").deviceInfo.firmwareVersion);
        // The query lock must be free once the whole upgrade has finished.
        assertFalse(PrinterQuery.queryLock.isLocked());
    }

    @Test
    public void newestFirmwareIsLeftAsItIs() throws Exception {
        // A printer already reporting 1.0.40 gets the newest-firmware message and receives no
        // upgrade.
        DeviceMaintenanceActivity screen = upgrade("--firmware=1.0.40");
        waitForMessage(screen.getString(R.string.firmware_is_newest));
        assertTrue(printer.firmwareUpgrades.isEmpty());
    }

    @Test
    public void twoPartFirmwareVersionFailsTheUpgrade() throws Exception {
        // A version with only two parts ends in the failure message instead of an upgrade.
        DeviceMaintenanceActivity screen = upgrade("--firmware=1.0");
        waitForMessage(screen.getString(R.string.firmware_upgrade_failed));
        assertTrue(printer.firmwareUpgrades.isEmpty());
    }

    @Test
    public void otherModelsCannotUpgrade() throws Exception {
        // A model that the server offers no firmware for gets the no-upgrade message.
        DeviceMaintenanceActivity screen = upgrade("--model=X2000", "--firmware=1.0.1");
        waitForMessage(screen.getString(R.string.no_upgrade_firmware));
        assertTrue(printer.firmwareUpgrades.isEmpty());
    }
}
