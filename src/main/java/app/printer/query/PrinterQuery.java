/*
 * Queries a networked printer with PJL commands and finds printers on the local network.
 * queryStatus and queryDeviceInfo each check the IPv4 text and encode a fixed batch of PJL queries
 * with PrinterClient.encode. While holding queryLock, each sends the batch with
 * PrinterClient.sendQuery, parses the reply text left in the static PrinterClient.response into a
 * PrinterStatus or DeviceInfo, and returns it inside a PrinterResult. Both null that shared
 * response before unlocking, so a later query does not see an earlier reply. discoverPrinters runs
 * a three-second DNS-SD browse and returns a copy of what PrinterDiscovery collected.
 */
package app.printer.query;

import model.DeviceInfo;
import model.PrinterResult;
import model.PrinterStatus;

import android.net.nsd.NsdManager;
import android.util.Log;

import app.discovery.PrinterDiscovery;
import app.discovery.ServiceDiscoveryListener;

import com.jalleno.cattleprinter.ui.PrinterAddActivity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import app.printer.client.PrinterClient;

/**
 * Static helpers only. In a returned PrinterResult, code is -6 when the address text is rejected
 * before any network use, the sendQuery code when sending fails, -5 when the reply lacks the
 * expected fields or cannot be parsed, and 0 with status or deviceInfo filled on success.
 */
public final class PrinterQuery {
    
    /**
     * Serializes both query methods, because they read and clear the single static
     * PrinterClient.response that sendQuery fills.
     */
    public static final ReentrantLock queryLock = new ReentrantLock();
    
    /**
     * Returns device state and code, per-colour consumable states and percentages, and battery
     * state and percent for the printer at _ip. The address must be dotted IPv4 text; _ip must not
     * be null, since matches is called on it.
     */
    static public PrinterResult queryStatus(String _ip) {
        String ipRegex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        if (!_ip.matches(ipRegex)) {
            PrinterResult printerResult = new PrinterResult();
            printerResult.code = -6;
            return printerResult;
        }
        // Three PJL queries, each ended by CRLF, go out in one request, so one reply is expected
        // to carry all three answers.
        String pjlMsg = "@PJL STATUS UPDATE=?" + "\r\n" +
                "@PJL CONSUMABLE INFO=?" + "\r\n" +
                "@PJL BATTERY STATUS=?" + "\r\n";
        byte[] msgToSend = PrinterClient.encode(pjlMsg);
        
        // The lock is taken before the 50 ms pause, so the pause also spaces out back-to-back
        // queries from different threads.
        queryLock.lock();
        try {
            // If the thread is interrupted, the trace is printed and the query still goes ahead
            // with the lock held.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        PrinterResult printerResult = new PrinterResult();
        
        try {
            int _code = PrinterClient.sendQuery(_ip, msgToSend, false);
            printerResult.code = _code;
            if (_code != 0) {
                // The response is cleared on failure too, so the next caller starts from null.
                PrinterClient.response = null;
            } else {
                // Every marker must occur somewhere in the reply before any parsing starts;
                // otherwise the result is -5 and status stays unset.
                if (PrinterClient.response.contains("@PJL DEVICE STATUS=") && PrinterClient.response.contains(",CODE=")
                        && PrinterClient.response.contains("@PJL CONSUMABLE INFO=")
                        && PrinterClient.response.contains("@PJL BATTERY STATUS=") && PrinterClient.response.contains(",PERCENT=")) {
                    PrinterStatus printerStatus = new PrinterStatus();
                    
                    // Lines are matched in if/else-if order, so a line containing several markers
                    // is handled by the first branch that fits.
                    String[] res = PrinterClient.response.split("\r\n");
                    try {
                        for (String line : res) {
                            if (line.contains("@PJL DEVICE STATUS=") && line.contains(",CODE=")) {
                                // 19 is the length of "@PJL DEVICE STATUS=". For "@PJL DEVICE
                                // STATUS=READY,CODE=0", state is "READY" and deviceCode becomes 0.
                                int startIndex = line.indexOf("@PJL DEVICE STATUS=") + 19;
                                int endIndex = line.indexOf(",CODE=");
                                String state = line.substring(startIndex, endIndex);
                                // INIT, READY, PRINT and ERROR map to 0 to 3; any other word
                                // leaves deviceState as PrinterStatus set it.
                                if ("INIT".equals(state)) printerStatus.deviceState = 0;
                                if ("READY".equals(state)) printerStatus.deviceState = 1;
                                if ("PRINT".equals(state)) printerStatus.deviceState = 2;
                                if ("ERROR".equals(state)) printerStatus.deviceState = 3;
                                
                                // Everything after ",CODE=" must be a bare integer; any trailing
                                // text throws NumberFormatException and the whole result becomes
                                // -5.
                                printerStatus.deviceCode = Integer.parseInt(line.substring(line.indexOf(",CODE=") + 6));
                            } else if (line.contains("@PJL CONSUMABLE INFO=")) {
                                // Quotes are removed so that a value like 15" still parses as 15.
                                line = line.replaceAll("\"", "");
                                if (line.contains("CMYK") || line.contains("CMY")) {
                                    //color
                                } else if (line.contains("MONO")) {
                                    //mono
                                }
                                
                                // Splitting on "]" yields one piece per cartridge. From
                                // CMYK[C=LOW,PERCENT=15][K=NORMAL,PERCENT=80], the first piece
                                // gives cyanState 1 and cyanPercent 15, and the second gives
                                // blackState 0 and blackPercent 80.
                                for (String str2 : line.split("]")) {
                                    if (str2.contains("[C=") && str2.contains(",PERCENT=")) {
                                        // 3 skips "[C="; the state word runs up to ",PERCENT=".
                                        // The M, Y and K branches below use the same offsets.
                                        int startIndex = str2.indexOf("[C=") + 3;
                                        int endIndex = str2.indexOf(",PERCENT=");
                                        String state = str2.substring(startIndex, endIndex);
                                        // NORMAL, LOW, ZERO and ERROR map to 0 to 3 for every
                                        // colour; an unknown word leaves that colour's state
                                        // unchanged.
                                        if ("NORMAL".equals(state)) printerStatus.cyanState = 0;
                                        if ("LOW".equals(state)) printerStatus.cyanState = 1;
                                        if ("ZERO".equals(state)) printerStatus.cyanState = 2;
                                        if ("ERROR".equals(state)) printerStatus.cyanState = 3;
                                        
                                        printerStatus.cyanPercent = Integer.parseInt(str2.substring(str2.indexOf(",PERCENT=") + 9));
                                    } else if (str2.contains("[M=") && str2.contains(",PERCENT=")) {
                                        int startIndex = str2.indexOf("[M=") + 3;
                                        int endIndex = str2.indexOf(",PERCENT=");
                                        String state = str2.substring(startIndex, endIndex);
                                        if ("NORMAL".equals(state)) printerStatus.magentaState = 0;
                                        if ("LOW".equals(state)) printerStatus.magentaState = 1;
                                        if ("ZERO".equals(state)) printerStatus.magentaState = 2;
                                        if ("ERROR".equals(state)) printerStatus.magentaState = 3;
                                        
                                        printerStatus.magentaPercent = Integer.parseInt(str2.substring(str2.indexOf(",PERCENT=") + 9));
                                    } else if (str2.contains("[Y=") && str2.contains(",PERCENT=")) {
                                        int startIndex = str2.indexOf("[Y=") + 3;
                                        int endIndex = str2.indexOf(",PERCENT=");
                                        String state = str2.substring(startIndex, endIndex);
                                        if ("NORMAL".equals(state)) printerStatus.yellowState = 0;
                                        if ("LOW".equals(state)) printerStatus.yellowState = 1;
                                        if ("ZERO".equals(state)) printerStatus.yellowState = 2;
                                        if ("ERROR".equals(state)) printerStatus.yellowState = 3;
                                        
                                        printerStatus.yellowPercent = Integer.parseInt(str2.substring(str2.indexOf(",PERCENT=") + 9));
                                    } else if (str2.contains("[K=") && str2.contains(",PERCENT=")) {
                                        int startIndex = str2.indexOf("[K=") + 3;
                                        int endIndex = str2.indexOf(",PERCENT=");
                                        String state = str2.substring(startIndex, endIndex);
                                        if ("NORMAL".equals(state)) printerStatus.blackState = 0;
                                        if ("LOW".equals(state)) printerStatus.blackState = 1;
                                        if ("ZERO".equals(state)) printerStatus.blackState = 2;
                                        if ("ERROR".equals(state)) printerStatus.blackState = 3;
                                        
                                        printerStatus.blackPercent = Integer.parseInt(str2.substring(str2.indexOf(",PERCENT=") + 9));
                                    }
                                }
                            } else if (line.contains("@PJL BATTERY STATUS=") && line.contains(",PERCENT=")) {
                                // 20 is the length of "@PJL BATTERY STATUS=". DISCHARGE maps to 0,
                                // CHARGE to 1, LOW to 2 and NONE to 3, so "CHARGE,PERCENT=64"
                                // gives state 1 and percent 64.
                                int startIndex = line.indexOf("@PJL BATTERY STATUS=") + 20;
                                int endIndex = line.indexOf(",PERCENT=");
                                String state = line.substring(startIndex, endIndex);
                                if ("CHARGE".equals(state)) printerStatus.batteryState = 1;
                                else if ("DISCHARGE".equals(state)) printerStatus.batteryState = 0;
                                else if ("LOW".equals(state)) printerStatus.batteryState = 2;
                                else if ("NONE".equals(state)) printerStatus.batteryState = 3;
                                
                                printerStatus.batteryPercent = Integer.parseInt(line.substring(line.indexOf(",PERCENT=") + 9));
                            }
                        }
                        
                        // Reached only if every line parsed, so a partly filled status is never
                        // attached.
                        printerResult.status = printerStatus;
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // A bad number or a marker order that breaks substring ends here; code 0
                        // from sendQuery is replaced by -5.
                        printerResult.code = -5;
                    }
                } else { //no status response message
                    printerResult.code = -5;
                }
                
                PrinterClient.response = null;
            }
        } finally {
            // Unlocks even if parsing throws something not caught above.
            queryLock.unlock();
        }
        return printerResult;
    }
    
    /**
     * Returns model, serial number, firmware version, printed count and battery details, with the
     * same IP check, locking, pause, error codes and response clearing as queryStatus.
     */
    static public PrinterResult queryDeviceInfo(String _ip) {
        String ipRegex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        if (!_ip.matches(ipRegex)) {
            PrinterResult printerResult = new PrinterResult();
            printerResult.code = -6;
            return printerResult;
        }
        // Five PJL queries, each CRLF-terminated, are sent in one request.
        String pjlMsg = "@PJL PRODUCT MODEL=?" + "\r\n" +
                "@PJL SERIAL NUMBER=?" + "\r\n" +
                "@PJL FIRMWARE VERSION=?" + "\r\n" +
                "@PJL PRINTED TIMES=?" + "\r\n" +
                "@PJL BATTERY STATUS=?" + "\r\n";
        byte[] msgToSend = PrinterClient.encode(pjlMsg);
        
        queryLock.lock();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        PrinterResult printerResult = new PrinterResult();
        
        try {
            int _code = PrinterClient.sendQuery(_ip, msgToSend, false);
            printerResult.code = _code;
            if (_code != 0) {
                PrinterClient.response = null;
            } else {
                // All five markers and ",PERCENT=" must appear in the reply, or the result is -5
                // with deviceInfo unset.
                if (PrinterClient.response.contains("@PJL PRODUCT MODEL=") && PrinterClient.response.contains("@PJL SERIAL NUMBER=")
                        && PrinterClient.response.contains("@PJL FIRMWARE VERSION=")
                        && PrinterClient.response.contains("@PJL PRINTED TIMES=")
                        && PrinterClient.response.contains("@PJL BATTERY STATUS=")
                        && PrinterClient.response.contains(",PERCENT=")) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    
                    String[] res = PrinterClient.response.split("\r\n");
                    try {
                        for (String line : res) {
                            if (line.contains("@PJL PRODUCT MODEL=")) {
                                // The value runs from the first =" to the last quote on the line,
                                // so @PJL PRODUCT MODEL="X1" yields X1. A line without quotes can
                                // make substring throw, which becomes -5.
                                int startIndex = line.indexOf("=\"") + 2;
                                int endIndex = line.lastIndexOf("\"");
                                String ret = line.substring(startIndex, endIndex);
                                deviceInfo.productModel = ret;
                            } else if (line.contains("@PJL SERIAL NUMBER=")) {
                                int startIndex = line.indexOf("=\"") + 2;
                                int endIndex = line.lastIndexOf("\"");
                                String ret = line.substring(startIndex, endIndex);
                                deviceInfo.serialNumber = ret;
                            } else if (line.contains("@PJL FIRMWARE VERSION=")) {
                                int startIndex = line.indexOf("=\"") + 2;
                                int endIndex = line.lastIndexOf("\"");
                                String ret = line.substring(startIndex, endIndex);
                                deviceInfo.firmwareVersion = ret;
                            } else if (line.contains("@PJL PRINTED TIMES=")) {
                                // The count is the unquoted text after the first "=", so "@PJL
                                // PRINTED TIMES=120" gives 120.
                                int startIndex = line.indexOf("=") + 1;
                                String ret = line.substring(startIndex);
                                deviceInfo.printedTimes = Integer.parseInt(ret);
                            } else if (line.contains("@PJL BATTERY STATUS=") && line.contains(",PERCENT=")) {
                                // Same battery parsing and state mapping as in queryStatus.
                                int startIndex = line.indexOf("@PJL BATTERY STATUS=") + 20;
                                int endIndex = line.indexOf(",PERCENT=");
                                String state = line.substring(startIndex, endIndex);
                                if ("CHARGE".equals(state)) deviceInfo.batteryState = 1;
                                else if ("DISCHARGE".equals(state)) deviceInfo.batteryState = 0;
                                else if ("LOW".equals(state)) deviceInfo.batteryState = 2;
                                else if ("NONE".equals(state)) deviceInfo.batteryState = 3;
                                
                                deviceInfo.batteryPercent = Integer.parseInt(line.substring(line.indexOf(",PERCENT=") + 9));
                            }
                        }
                        
                        // Attached only after every line parsed without error.
                        printerResult.deviceInfo = deviceInfo;
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        printerResult.code = -5;
                    }
                } else { //no devInfo response message
                    printerResult.code = -5;
                }
                
                PrinterClient.response = null;
            }
        } finally {
            queryLock.unlock();
        }
        return printerResult;
    }
    
    /**
     * Blocks the calling thread for about three seconds. Each call builds a fresh PrinterDiscovery
     * bound to the given activity and returns the services it found as a new raw list.
     */
    public static ArrayList discoverPrinters(PrinterAddActivity printerAddActivity) {
        PrinterDiscovery discovery = new PrinterDiscovery(printerAddActivity);
        discovery.services.clear();
        Log.d("xm--------", "start");
        // Discovery needs a listener; one is created only if the new PrinterDiscovery does not
        // already supply it.
        if (discovery.listener == null) discovery.listener = new ServiceDiscoveryListener(discovery);
        // Browses DNS-SD for the "_printer._tcp" service type; results arrive through the listener
        // while this thread waits.
        discovery.manager.discoverServices("_printer._tcp", NsdManager.PROTOCOL_DNS_SD, discovery.listener);
        
        try {
            // The fixed wait is the whole discovery window. If the thread is interrupted, the
            // trace is printed and discovery stops early.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("xm--------", "stop");
        if (discovery.listener != null) {
            // Stops the browse with the same listener that started it, then drops that listener.
            discovery.manager.stopServiceDiscovery(discovery.listener);
            discovery.listener = null;
        }
        // Copies services, so later changes to discovery.services do not reach the caller.
        return new ArrayList<>(discovery.services);
    }
    
}
