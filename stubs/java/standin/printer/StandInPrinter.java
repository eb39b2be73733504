/*
 * Serves PJL over TCP in place of a network printer. Each accepted connection runs on its own
 * daemon thread, which reads CRLF lines until end of stream or half a second of silence. It then
 * answers "=?" queries from the public fields and applies the other lines as commands. A print job
 * or a firmware image is read off the same stream and only recorded or saved to the output folder.
 */
package standin.printer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the network printer itself (a device that is not here). A TCP server on
 * 127.0.0.1:port (default 9100) that speaks what the app sends:
 * <ul>
 * <li>PJL exchanges from app.printer.client.PrinterClient: one connection per exchange; the client
 *     writes {@code ESC%-12345X<lines>ESC%-12345X} and half-closes. Every line ending in {@code =?}
 *     is a query and is answered from the state below with exactly one CRLF-terminated line
 *     (nothing after the value); any other {@code @PJL} line is a command applied to the state;
 *     then the connection is closed. Commands get no answer.</li>
 * <li>Firmware: {@code @PJL FIRMWARE UPGRADE LENGTH=<n>\r\n} followed by exactly n bytes (then the
 *     closing UEL). The length is checked (and, for images starting "STANDIN-FIRMWARE", the trailing
 *     CRC-32 the stand-in server appends); an accepted image's version is the first
 *     {@code digits.digits.digits[letters/digits]} text in its first 256 bytes.</li>
 * <li>Print jobs from the com.xprint.sdk.PrinterNativeClass stand-in (see its framing): each PNG
 *     page is saved in the output folder and the job arguments are logged to jobs.log.</li>
 * </ul>
 * Run: {@code java standin.printer.StandInPrinter [port] [outputFolder] [options]}, options:
 * {@code --paper-out}, {@code --ink-low=CMYK letters}, {@code --ink-empty=CMYK letters},
 * {@code --error=<code>}, {@code --battery=<CHARGE|DISCHARGE|LOW|NONE>[,<percent>]},
 * {@code --model=<X1100>}, {@code --firmware=<1.0.36>}, {@code --silent} (answer nothing).
 * In-process: {@code new StandInPrinter(port, folder).start()} (or {@link #fromArgs} with the options
 * above) ... {@code stop()}; the state is in public fields (change them under
 * {@code synchronized (printer)}; {@link #omitted} leaves query keys out of the replies,
 * {@link #replaced} answers them with a given line), and what
 * arrived is recorded in
 * {@link #received}, {@link #printedPages}, {@link #jobs} and {@link #firmwareUpgrades}.
 */
public final class StandInPrinter {

    public static final int DEFAULT_PORT = 9100;
    static final String UEL = "\u001b%-12345X";
    /** A PJL exchange whose client never half-closes ends after this much silence. */
    static final int IDLE_END_MS = 500;
    static final int JOB_IDLE_MS = 60000;

    public static final String[] PAPER_TYPES = {"PLAIN_PAPER", "PHOTO_PAPER"};
    public static final String[] QUALITIES = {"DRAFT", "STANDARD", "HIGH", "PHOTO"};
    public static final String[] COLORS = {"COLOR", "COLOR_MIXED_BLACK", "BLACK_WHITE"};
    public static final String[] DIRECTIONS = {"PORTRAIT", "LANDSCAPE"};
    public static final String[] OUTPUT_ORDERS = {"ONE_BY_ONE", "PAGE_BY_PAGE"};

    // ---- state (what the printer answers) ----
    /** INIT, READY, PRINT or ERROR; while a job is being received READY reads as PRINT. */
    public String deviceState;
    public int deviceCode;
    /** CMYK, CMY or MONO. */
    public String inkType;
    /** Index 0..3 = C, M, Y, K; states NORMAL, LOW, ZERO, ERROR. */
    public final String[] inkState = new String[4];
    public final int[] inkPercent = new int[4];
    /** CHARGE, DISCHARGE, LOW or NONE. */
    public String batteryState;
    public int batteryPercent;
    public String productModel;
    public String serialNumber;
    public String firmwareVersion;
    public int printedTimes;
    public String printerName;
    public boolean bleEnabled;
    public String bleName;
    /** CHINESE or ENGLISH. */
    public String language;
    public boolean sapEnabled;
    public String sapName, sapPassword, sapIpv4, sapSubnet, sapGateway;
    public boolean staEnabled;
    public boolean staLinked;
    public String staName, staPassword, staIpv4, staSubnet, staGateway;
    public boolean powerSave;
    /** Minutes. */
    public int powerSleep;
    public int splicingVertical;
    public int splicingHorizontal;
    /** True: read everything, answer and apply nothing. */
    public volatile boolean silent;
    /** Query keys (e.g. "BATTERY STATUS") this printer leaves out of its replies. */
    public final Set<String> omitted = Collections.synchronizedSet(new HashSet<String>());
    /** Reply lines given in place of a query key's own (e.g. "POWER SLEEP" to "@PJL POWER SLEEP=30 "). */
    public final Map<String, String> replaced = Collections.synchronizedMap(new HashMap<String, String>());

    // ---- records (what the printer received) ----
    /** Every PJL line received, in order, without the UELs. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Pages the printer printed by itself: DEMO, PRINTER INFO, NETWORK INFO, NOZZLE TEST, NOZZLE SPLICING TEST. */
    public final List<String> printedPages = Collections.synchronizedList(new ArrayList<String>());
    public final List<Job> jobs = Collections.synchronizedList(new ArrayList<Job>());
    public final List<FirmwareUpgrade> firmwareUpgrades = Collections.synchronizedList(new ArrayList<FirmwareUpgrade>());
    public int nozzleCleans;
    public int nozzleDeepCleans;

    private final int port;
    private final File folder;
    private ServerSocket server;
    private Thread acceptThread;
    private int activeJobs;
    private int fileCounter;

    /** One print job as it arrived. */
    public static final class Job {
        public int number;
        public int jobMode, xDpi, yDpi, totalPages, copies, jobOption;
        public final List<Page> pages = Collections.synchronizedList(new ArrayList<Page>());
        /** True once the EOJ arrived; false for a cancelled or broken-off job. */
        public volatile boolean completed;
        public volatile boolean finished;
    }

    /** One page of a job. */
    public static final class Page {
        public int pageNo, pageMode, pageScale, pageLayout, pageOption;
        public byte[] png;
        public File file;
    }

    /** One firmware image as it arrived. */
    public static final class FirmwareUpgrade {
        public int declaredLength;
        public int receivedLength;
        public boolean accepted;
        public String version;
        public File file;
    }

    public StandInPrinter(int port, File folder) {
        this.port = port;
        this.folder = folder;
        resetDefaults(true);
    }

    /** Factory state. With all=false (FACTORY RESTORE) the hardware facts are kept. */
    public synchronized void resetDefaults(boolean all) {
        if (all) {
            deviceState = "READY";
            deviceCode = 0;
            inkType = "CMYK";
            String[] states = {"NORMAL", "NORMAL", "LOW", "NORMAL"};
            int[] percents = {80, 75, 15, 60};
            for (int i = 0; i < 4; i++) {
                inkState[i] = states[i];
                inkPercent[i] = percents[i];
            }
            batteryState = "CHARGE";
            batteryPercent = 85;
            productModel = "X1100";
            serialNumber = "SN000001";
            firmwareVersion = "1.0.36";
            printedTimes = 345;
        }
        printerName = "LPC2180-STANDIN";
        bleEnabled = true;
        bleName = "LPC2180-STANDIN";
        language = "CHINESE";
        sapEnabled = true;
        sapName = "LPC2180-STANDIN";
        sapPassword = "12345678";
        sapIpv4 = "192.0.2.1";
        sapSubnet = "255.255.255.0";
        sapGateway = "192.0.2.1";
        staEnabled = false;
        staLinked = false;
        staName = "";
        staPassword = "";
        staIpv4 = "0.0.0.0";
        staSubnet = "0.0.0.0";
        staGateway = "0.0.0.0";
        powerSave = true;
        powerSleep = 30;
        splicingVertical = 3;
        splicingHorizontal = 3;
    }

    // ---- test switches ----

    public synchronized void setPaperOut() {
        deviceState = "ERROR";
        deviceCode = 16;
    }

    /** state READY/PRINT/ERROR/INIT with its decimal code (e.g. ERROR, 33 = feed fail). */
    public synchronized void setDeviceStatus(String state, int code) {
        deviceState = state;
        deviceCode = code;
    }

    /** color one of C, M, Y, K; state NORMAL/LOW/ZERO/ERROR. */
    public synchronized void setInk(char color, String state, int percent) {
        int i = "CMYK".indexOf(Character.toUpperCase(color));
        if (i < 0) throw new IllegalArgumentException("ink " + color);
        inkState[i] = state;
        inkPercent[i] = percent;
    }

    public synchronized void setBattery(String state, int percent) {
        batteryState = state;
        batteryPercent = percent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    // ---- server ----

    public synchronized void start() throws IOException {
        if (server != null) return;
        if (folder != null) folder.mkdirs();
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        // Binds to the loopback interface only, so unlike a printer on a network it cannot be
        // reached from other machines.
        s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        server = s;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(s);
            }
        }, "standin-printer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        log("listening on 127.0.0.1:" + s.getLocalPort() + (folder != null ? ", output " + folder : ""));
    }

    public void stop() {
        ServerSocket s;
        synchronized (this) {
            s = server;
            server = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        Thread t = acceptThread;
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            final Socket client;
            try {
                client = s.accept();
            } catch (IOException e) {
                break;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handle(client);
                    } catch (IOException e) {
                        log("connection error: " + e);
                    } finally {
                        try {
                            client.close();
                        } catch (IOException e) {
                            // already closed
                        }
                    }
                }
            }, "standin-printer-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        // Half a second of silence ends an exchange only after at least one line has arrived;
        // before that, a timeout just keeps waiting.
        client.setSoTimeout(IDLE_END_MS);
        List<String> lines = new ArrayList<>();
        while (true) {
            String line;
            try {
                line = readLine(in);
            } catch (SocketTimeoutException e) {
                if (lines.isEmpty()) continue;
                break;
            }
            if (line == null) break;
            line = line.replace(UEL, "");
            if (line.isEmpty() || line.equals("@PJL")) continue;
            if (line.startsWith("@PJL JOB")) {
                received.add(line);
                client.setSoTimeout(JOB_IDLE_MS);
                receiveJob(in);
                return;
            }
            if (line.startsWith("@PJL FIRMWARE UPGRADE LENGTH=")) {
                received.add(line);
                client.setSoTimeout(JOB_IDLE_MS);
                receiveFirmware(in, line.substring(line.indexOf('=') + 1).trim());
                client.setSoTimeout(IDLE_END_MS);
                continue;
            }
            received.add(line);
            lines.add(line);
        }
        if (silent) {
            log("silent: dropped " + lines);
            return;
        }
        StringBuilder reply = new StringBuilder();
        for (String line : lines) {
            if (line.endsWith("=?")) {
                String answer = answer(line.substring(0, line.length() - 2));
                if (answer != null) reply.append(answer).append("\r\n");
            } else {
                apply(line);
            }
        }
        if (reply.length() > 0) {
            OutputStream out = client.getOutputStream();
            out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
        client.shutdownOutput();
    }

    /** Reads up to '\n'; drops the '\r'. Null at end of stream with nothing read. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') break;
            line.write(b);
        }
        if (b < 0 && line.size() == 0) return null;
        String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
        if (s.endsWith("\r")) s = s.substring(0, s.length() - 1);
        return s;
    }

    static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }

    // ---- queries ----

    /** The one reply line for a query key (the text before "=?"), or null for an unknown key. */
    synchronized String answer(String query) {
        String key = query.startsWith("@PJL ") ? query.substring(5).trim() : query.trim();
        if (omitted.contains(key)) return null;
        if (replaced.containsKey(key)) return replaced.get(key);
        switch (key) {
            case "STATUS UPDATE": {
                String state = deviceState;
                if (activeJobs > 0 && "READY".equals(state)) state = "PRINT";
                return "@PJL DEVICE STATUS=" + state + ",CODE=" + deviceCode;
            }
            case "CONSUMABLE INFO": {
                StringBuilder sb = new StringBuilder("@PJL CONSUMABLE INFO=").append(inkType);
                String colors = "MONO".equals(inkType) ? "K" : "CMY".equals(inkType) ? "CMY" : "CMYK";
                for (int i = 0; i < 4; i++) {
                    char c = "CMYK".charAt(i);
                    if (colors.indexOf(c) < 0) continue;
                    sb.append('[').append(c).append('=').append(inkState[i])
                            .append(",PERCENT=").append(inkPercent[i]).append(']');
                }
                return sb.toString();
            }
            case "BATTERY STATUS":
                return "@PJL BATTERY STATUS=" + batteryState + ",PERCENT=" + batteryPercent;
            case "PRODUCT MODEL":
                return "@PJL PRODUCT MODEL=" + quote(productModel);
            case "SERIAL NUMBER":
                return "@PJL SERIAL NUMBER=" + quote(serialNumber);
            case "FIRMWARE VERSION":
                return "@PJL FIRMWARE VERSION=" + quote(firmwareVersion);
            case "PRINTED TIMES":
                return "@PJL PRINTED TIMES=" + printedTimes;
            case "PRINTER NAME":
                return "@PJL PRINTER NAME=" + quote(printerName);
            case "BLE DEVICE ENABLE":
                return "@PJL BLE DEVICE ENABLE=" + onOff(bleEnabled);
            case "BLE DEVICE NAME":
                return "@PJL BLE DEVICE NAME=" + quote(bleName);
            case "LANGUAGE CODE":
                return "@PJL LANGUAGE CODE=" + language;
            case "WIFI SAP ENABLE":
                return "@PJL WIFI SAP ENABLE=" + onOff(sapEnabled);
            case "WIFI SAP CFG":
                return "@PJL WIFI SAP CFG=" + quote(sapName) + "," + quote(sapPassword);
            case "WIFI SAP IPV4":
                return "@PJL WIFI SAP IPV4=" + quote(sapIpv4) + "," + quote(sapSubnet) + "," + quote(sapGateway);
            case "WIFI STA ENABLE":
                return "@PJL WIFI STA ENABLE=" + onOff(staEnabled);
            case "WIFI STA CFG":
                return "@PJL WIFI STA CFG=" + quote(staName) + "," + quote(staPassword);
            case "WIFI STA IPV4":
                return "@PJL WIFI STA IPV4=" + quote(staIpv4) + "," + quote(staSubnet) + "," + quote(staGateway);
            case "WIFI STA LINKED":
                return "@PJL WIFI STA LINKED=" + onOff(staLinked);
            case "POWER SAVE":
                return "@PJL POWER SAVE=" + onOff(powerSave);
            case "POWER SLEEP":
                return "@PJL POWER SLEEP=" + powerSleep;
            case "NOZZLE SPLICING VERTICAL":
                return "@PJL NOZZLE SPLICING VERTICAL=" + splicingVertical;
            case "NOZZLE SPLICING HORIZONTAL":
                return "@PJL NOZZLE SPLICING HORIZONTAL=" + splicingHorizontal;
            default:
                log("unknown query: " + query);
                return null;
        }
    }

    static String quote(String s) {
        return "\"" + (s == null ? "" : s) + "\"";
    }

    static String onOff(boolean b) {
        return b ? "ON" : "OFF";
    }

    // ---- commands ----

    synchronized void apply(String line) {
        String command = line.startsWith("@PJL ") ? line.substring(5).trim() : line.trim();
        int eq = command.indexOf('=');
        String key = eq < 0 ? command : command.substring(0, eq).trim();
        String value = eq < 0 ? null : command.substring(eq + 1).trim();
        switch (key) {
            case "FACTORY RESTORE":
                resetDefaults(false);
                break;
            case "NOZZLE CLEAN":
                // Cleaning only raises a counter; no cleaning cycle runs and no ink levels change.
                nozzleCleans++;
                break;
            case "NOZZLE DEEP CLEAN":
                nozzleDeepCleans++;
                break;
            case "NOZZLE TEST":
                printInternalPage("NOZZLE TEST", "Nozzle check pattern: C M Y K");
                break;
            case "NOZZLE SPLICING TEST":
                printInternalPage("NOZZLE SPLICING TEST", "Print-head splicing pattern, vertical 1-5 and horizontal 1-5;"
                        + " current vertical=" + splicingVertical + " horizontal=" + splicingHorizontal);
                break;
            case "PRINT DEMO":
                printInternalPage("DEMO", "Demo page of " + productModel);
                break;
            case "PRINT PRINTER INFO":
                printInternalPage("PRINTER INFO", "Model: " + productModel + "\nSerial: " + serialNumber
                        + "\nFirmware: " + firmwareVersion + "\nPrinted: " + printedTimes + "\nName: " + printerName
                        + "\nBLE: " + onOff(bleEnabled) + " " + bleName + "\nLanguage: " + language);
                break;
            case "PRINT NETWORK INFO":
                printInternalPage("NETWORK INFO", "SAP " + onOff(sapEnabled) + " " + sapName + " " + sapIpv4 + " "
                        + sapSubnet + " " + sapGateway + "\nSTA " + onOff(staEnabled) + " " + staName
                        + " linked=" + onOff(staLinked) + " " + staIpv4 + " " + staSubnet + " " + staGateway);
                break;
            case "LANGUAGE CODE":
                if ("CHINESE".equals(value) || "ENGLISH".equals(value)) language = value;
                else log("language not changed: " + value);
                break;
            case "POWER SAVE":
                if ("ON".equals(value)) powerSave = true;
                else if ("OFF".equals(value)) powerSave = false;
                break;
            case "POWER SLEEP":
                try {
                    powerSleep = Integer.parseInt(value);
                } catch (NumberFormatException | NullPointerException e) {
                    log("bad sleep time: " + value);
                }
                break;
            case "WIFI STA CFG": {
                String[] cfg = parseQuotedPair(value);
                if (cfg == null) {
                    log("bad STA config: " + value);
                } else {
                    staName = cfg[0];
                    staPassword = cfg[1];
                    staEnabled = true;
                    staLinked = true;
                    // joined: the address it is reached at is this machine's loopback
                    staIpv4 = "127.0.0.1";
                    staSubnet = "255.0.0.0";
                    staGateway = "127.0.0.1";
                }
                break;
            }
            case "NOZZLE SPLICING VERTICAL":
                try {
                    splicingVertical = Integer.parseInt(value);
                } catch (NumberFormatException | NullPointerException e) {
                    log("bad splicing value: " + value);
                }
                break;
            case "NOZZLE SPLICING HORIZONTAL":
                try {
                    splicingHorizontal = Integer.parseInt(value);
                } catch (NumberFormatException | NullPointerException e) {
                    log("bad splicing value: " + value);
                }
                break;
            default:
                log("unknown command: " + line);
                return;
        }
        log("applied: " + line);
    }

    /** {@code "a","b"} to {a, b}; null if it is not two quoted fields. */
    static String[] parseQuotedPair(String value) {
        if (value == null) return null;
        Matcher m = Pattern.compile("^\"(.*)\",\"(.*)\"$").matcher(value);
        return m.matches() ? new String[]{m.group(1), m.group(2)} : null;
    }

    /**
     * Internal pages are only added to printedPages, counted in printedTimes and written as text
     * files when a folder is set; nothing is printed.
     */
    private void printInternalPage(String kind, String text) {
        printedPages.add(kind);
        printedTimes++;
        File file = nextFile("page-" + kind.toLowerCase().replace(' ', '-'), ".txt");
        if (file != null) write(file, (kind + "\n" + text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    // ---- print jobs ----

    private void receiveJob(InputStream in) throws IOException {
        Job job = new Job();
        synchronized (this) {
            job.number = jobs.size() + 1;
            activeJobs++;
        }
        jobs.add(job);
        try {
            boolean pages = false;
            String line;
            while ((line = readLine(in)) != null) {
                line = line.replace(UEL, "");
                if (line.isEmpty()) continue;
                if (!pages) {
                    if (line.startsWith("@PJL SET JOBARGS=")) {
                        received.add(line);
                        String[] a = line.substring(line.indexOf('=') + 1).split(",");
                        job.jobMode = Integer.parseInt(a[0].trim());
                        job.xDpi = Integer.parseInt(a[1].trim());
                        job.yDpi = Integer.parseInt(a[2].trim());
                        job.totalPages = Integer.parseInt(a[3].trim());
                        job.copies = Integer.parseInt(a[4].trim());
                        job.jobOption = Integer.parseInt(a[5].trim());
                        jobLog("job " + job.number + " JOBARGS jobMode=" + job.jobMode + name(QUALITIES, job.jobMode)
                                + " xDpi=" + job.xDpi + " yDpi=" + job.yDpi + " totalPages=" + job.totalPages
                                + " copies=" + job.copies + " jobOption=" + job.jobOption + "(paperSize "
                                + (job.jobOption >> 8) + ", " + name(PAPER_TYPES, (job.jobOption >> 4) & 0xF)
                                + ((job.jobOption & 1) == 1 ? ", borderless)" : ", margins)"));
                    } else if (line.startsWith("@PJL ENTER LANGUAGE=")) {
                        received.add(line);
                        pages = true;
                    }
                    continue;
                }
                if (line.startsWith("@PJL EOJ")) {
                    received.add(line);
                    job.completed = true;
                    continue;
                }
                if (!line.startsWith("PAGE ")) {
                    jobLog("job " + job.number + " unexpected: " + line);
                    break;
                }
                String[] f = line.trim().split(" ");
                Page page = new Page();
                page.pageNo = Integer.parseInt(f[1]);
                page.pageMode = Integer.parseInt(f[2]);
                page.pageScale = Integer.parseInt(f[3]);
                page.pageLayout = Integer.parseInt(f[4]);
                page.pageOption = Integer.parseInt(f[5]);
                int length = Integer.parseInt(f[6]);
                byte[] png = new byte[length];
                int got = readFully(in, png);
                if (got < length) {
                    jobLog("job " + job.number + " page " + page.pageNo + " cut off: " + got + " of " + length + " bytes");
                    break;
                }
                page.png = png;
                page.file = nextFile("job" + job.number + "-page" + page.pageNo, ".png");
                // A page is kept as the PNG bytes that arrived and saved unchanged; nothing is
                // rendered, and ink and paper state stay as they were.
                if (page.file != null) write(page.file, png);
                job.pages.add(page);
                synchronized (this) {
                    // Each page raises printedTimes by the job's copies, or by one when copies is
                    // zero or negative. For example, three pages with copies=2 add six.
                    printedTimes += job.copies > 0 ? job.copies : 1;
                }
                jobLog("job " + job.number + " page " + page.pageNo + " pageMode=" + page.pageMode
                        + name(COLORS, page.pageMode) + " pageScale=" + page.pageScale + "(per sheet)"
                        + " pageLayout=" + page.pageLayout + name(DIRECTIONS, page.pageLayout)
                        + " pageOption=" + page.pageOption + name(OUTPUT_ORDERS, page.pageOption) + " bytes=" + length
                        + (page.file != null ? " -> " + page.file.getName() : ""));
            }
        } catch (RuntimeException e) {
            jobLog("job " + job.number + " bad frame: " + e);
        } finally {
            synchronized (this) {
                activeJobs--;
            }
            jobLog("job " + job.number + (job.completed ? " done, " : " cancelled, ") + job.pages.size() + " page(s)");
            job.finished = true;
        }
    }

    static String name(String[] names, int i) {
        return i >= 0 && i < names.length ? "(" + names[i] + ")" : "(?)";
    }

    // ---- firmware ----

    private void receiveFirmware(InputStream in, String declared) throws IOException {
        FirmwareUpgrade upgrade = new FirmwareUpgrade();
        firmwareUpgrades.add(upgrade);
        try {
            upgrade.declaredLength = Integer.parseInt(declared);
        } catch (NumberFormatException e) {
            log("firmware: bad length " + declared);
            return;
        }
        byte[] image = new byte[Math.max(0, upgrade.declaredLength)];
        upgrade.receivedLength = readFully(in, image);
        // the image must end exactly where the header said: next comes the UEL or the end
        boolean exact = upgrade.receivedLength == upgrade.declaredLength;
        if (exact) {
            byte[] next = new byte[UEL.length()];
            int n = readFully(in, next);
            if (n != 0 && !(n == UEL.length() && UEL.equals(new String(next, StandardCharsets.US_ASCII)))) {
                exact = false;
                // count what followed, to report it
                int extra = n;
                byte[] skip = new byte[4096];
                int k;
                while ((k = in.read(skip)) > 0) extra += k;
                upgrade.receivedLength += extra;
            }
        }
        if (!exact || image.length == 0) {
            log("firmware rejected: declared " + upgrade.declaredLength + " bytes, received " + upgrade.receivedLength);
            return;
        }
        String head = new String(image, 0, Math.min(256, image.length), StandardCharsets.ISO_8859_1);
        if (head.startsWith("STANDIN-FIRMWARE") && !crcMatches(image)) {
            // images from standin.server.StandInServer end with a big-endian CRC-32 of the rest
            log("firmware rejected: CRC-32 mismatch");
            return;
        }
        Matcher m = Pattern.compile("\\d+\\.\\d+\\.\\d+[0-9A-Za-z]*").matcher(head);
        upgrade.accepted = true;
        // An accepted image is only saved to a file, and its first version-like text becomes
        // firmwareVersion. Nothing is flashed, and the printer neither restarts nor changes state.
        upgrade.file = nextFile("firmware", ".bin");
        if (upgrade.file != null) write(upgrade.file, image);
        synchronized (this) {
            if (m.find()) {
                upgrade.version = m.group();
                firmwareVersion = upgrade.version;
            }
        }
        log("firmware accepted: " + image.length + " bytes, version " + firmwareVersion);
    }

    static boolean crcMatches(byte[] image) {
        if (image.length < 4) return false;
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(image, 0, image.length - 4);
        long stored = 0;
        for (int i = image.length - 4; i < image.length; i++) stored = (stored << 8) | (image[i] & 0xFF);
        return stored == crc.getValue();
    }

    // ---- files and logs ----

    private synchronized File nextFile(String stem, String ext) {
        if (folder == null) return null;
        fileCounter++;
        return new File(folder, String.format("%03d-%s%s", fileCounter, stem, ext));
    }

    private static void write(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            log("cannot write " + file + ": " + e);
        }
    }

    private synchronized void jobLog(String text) {
        log(text);
        if (folder == null) return;
        try (FileOutputStream out = new FileOutputStream(new File(folder, "jobs.log"), true)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log("cannot write jobs.log: " + e);
        }
    }

    static void log(String text) {
        System.out.println("[stand-in printer] " + text);
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        StandInPrinter printer = fromArgs(args);
        if (printer == null) {
            System.err.println("usage: StandInPrinter [port] [outputFolder] [--paper-out] [--ink-low=CMYK]"
                    + " [--ink-empty=CMYK] [--error=<code>] [--battery=<STATE>[,<percent>]] [--model=X1100]"
                    + " [--firmware=1.0.36] [--silent]");
            System.exit(2);
        }
        printer.start();
        Thread.currentThread().join();
    }

    /** The printer the command line describes (not started), or null for an unknown option. */
    public static StandInPrinter fromArgs(String[] args) {
        int port = DEFAULT_PORT;
        File folder = new File("standin-printer-out");
        List<String> positional = new ArrayList<>();
        List<String> options = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--")) options.add(arg);
            else positional.add(arg);
        }
        if (positional.size() > 0) port = Integer.parseInt(positional.get(0));
        if (positional.size() > 1) folder = new File(positional.get(1));
        StandInPrinter printer = new StandInPrinter(port, folder);
        for (String option : options) {
            int eq = option.indexOf('=');
            String name = eq < 0 ? option : option.substring(0, eq);
            String value = eq < 0 ? "" : option.substring(eq + 1);
            switch (name) {
                case "--paper-out":
                    printer.setPaperOut();
                    break;
                case "--ink-low":
                    for (char c : value.toCharArray()) printer.setInk(c, "LOW", 8);
                    break;
                case "--ink-empty":
                    for (char c : value.toCharArray()) printer.setInk(c, "ZERO", 0);
                    break;
                case "--error":
                    printer.setDeviceStatus("ERROR", Integer.parseInt(value));
                    break;
                case "--battery": {
                    String[] b = value.split(",");
                    printer.setBattery(b[0], b.length > 1 ? Integer.parseInt(b[1]) : printer.batteryPercent);
                    break;
                }
                case "--model":
                    printer.productModel = value;
                    break;
                case "--firmware":
                    printer.firmwareVersion = value;
                    break;
                case "--silent":
                    printer.setSilent(true);
                    break;
                default:
                    return null;
            }
        }
        return printer;
    }
}
