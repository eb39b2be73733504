package com.xprint.sdk;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the vendor's native print SDK (a JNI library that is not available). Pure Java,
 * same class name and the members the app calls. Its wire format is this stand-in's own; the
 * vendor's is unknown. standin.printer.StandInPrinter understands it.
 *
 * <h3>Framing (one job = one TCP connection to ip:port)</h3>
 * <pre>
 * startJob : ESC%-12345X@PJL JOB NAME="APP"\r\n
 *            @PJL SET JOBARGS=p3,p4,p5,p6,p7,p8\r\n
 *            @PJL ENTER LANGUAGE=PNGPAGES\r\n
 * startPage: PAGE pageNo q3 q4 q5 q6 length\n  followed by exactly length bytes of PNG
 * printEnd : ESC%-12345X@PJL EOJ\r\nESC%-12345X   then the connection is closed
 * </pre>
 * A connection that ends without the EOJ is a cancelled job.
 *
 * <h3>Job parameters (all ints, decimal in the frames; the app fills them in
 * base.PrintActivityBase.applyPrintOptions)</h3>
 * <ul>
 * <li>startJob p3 = jobMode: print quality, the ordinal of app.print.model.PrintQuality
 *     (0 DRAFT, 1 STANDARD, 2 HIGH, 3 PHOTO).</li>
 * <li>p4 / p5 = x / y resolution in dots per inch (the page bitmaps are built at these).</li>
 * <li>p6 = total pages sent in this job (pages x copies when the app sends copies one by one).</li>
 * <li>p7 = copies the printer makes of each page.</li>
 * <li>p8 = jobOption: paper, packed as {@code paperSize << 8 | paperType << 4 | borderless},
 *     with the ordinals of app.print.model.PaperSize and PaperType (0 PLAIN_PAPER, 1 PHOTO_PAPER)
 *     and borderless 1 or 0.</li>
 * <li>startPage pageNo = 1-based page number within the job.</li>
 * <li>q3 = pageMode: colour, the ordinal of app.print.model.PrintColor
 *     (0 COLOR, 1 COLOR_MIXED_BLACK, 2 BLACK_WHITE).</li>
 * <li>q4 = pageScale: how many pages were laid out on this sheet (1, 2, 4 or 9).</li>
 * <li>q5 = pageLayout: orientation, the ordinal of app.print.model.PaperDirection
 *     (0 PORTRAIT, 1 LANDSCAPE).</li>
 * <li>q6 = pageOption: output order, the ordinal of app.print.model.PaperOutputOrder
 *     (0 ONE_BY_ONE, 1 PAGE_BY_PAGE).</li>
 * </ul>
 *
 * <h3>Results</h3>
 * startJob: 0 ok, 1 cancelled, -2 bad IPv4, -3 connect failed, -4 send failed.
 * startPage: 0 ok, 1 cancelled, -1 image error (null/recycled), -4 send failed,
 * -5 unsupported bitmap format, -6 out of memory. printEnd: 0 ok, -4 send failed.
 * printCancel may be called from another thread; it closes the connection so that a blocked
 * call returns 1, and the next startPage returns 1.
 */
public final class PrinterNativeClass {

    /** Library state; read by the app only to force class initialisation. */
    public static int a;

    static final String UEL = "\u001b%-12345X";
    static final String IPV4 = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
    static final int CONNECT_TIMEOUT_MS = 3000;

    private static volatile boolean cancelled;
    private static volatile Socket socket;
    private static OutputStream out;

    private PrinterNativeClass() {
    }

    public static synchronized int startJob(String ip, int port, int jobMode, int xDpi, int yDpi,
                                            int totalPages, int copies, int jobOption) {
        cancelled = false;
        closeSocket();
        if (ip == null || !ip.matches(IPV4)) return -2;
        Socket s = new Socket();
        socket = s;
        try {
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
        } catch (IOException | IllegalArgumentException e) {
            closeSocket();
            return cancelled ? 1 : -3;
        }
        try {
            out = s.getOutputStream();
            String header = UEL + "@PJL JOB NAME=\"APP\"\r\n"
                    + "@PJL SET JOBARGS=" + jobMode + "," + xDpi + "," + yDpi + "," + totalPages
                    + "," + copies + "," + jobOption + "\r\n"
                    + "@PJL ENTER LANGUAGE=PNGPAGES\r\n";
            out.write(header.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            closeSocket();
            return cancelled ? 1 : -4;
        }
        if (cancelled) {
            closeSocket();
            return 1;
        }
        a = 1;
        return 0;
    }

    public static synchronized int startPage(Bitmap page, int pageNo, int pageMode, int pageScale,
                                             int pageLayout, int pageOption) {
        if (cancelled) {
            closeSocket();
            return 1;
        }
        if (page == null || page.isRecycled()) {
            closeSocket();
            return -1;
        }
        Bitmap.Config config = page.getConfig();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            closeSocket();
            return -5;
        }
        byte[] png;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (!page.compress(Bitmap.CompressFormat.PNG, 100, buffer)) {
                closeSocket();
                return -1;
            }
            png = buffer.toByteArray();
        } catch (OutOfMemoryError e) {
            closeSocket();
            return -6;
        }
        if (out == null) {
            return -4;
        }
        try {
            String frame = "PAGE " + pageNo + " " + pageMode + " " + pageScale + " " + pageLayout
                    + " " + pageOption + " " + png.length + "\n";
            out.write(frame.getBytes(StandardCharsets.US_ASCII));
            out.write(png);
            out.flush();
        } catch (IOException e) {
            closeSocket();
            return cancelled ? 1 : -4;
        }
        if (cancelled) {
            closeSocket();
            return 1;
        }
        return 0;
    }

    public static synchronized int printEnd() {
        if (out == null) return -4;
        try {
            out.write((UEL + "@PJL EOJ\r\n" + UEL).getBytes(StandardCharsets.US_ASCII));
            out.flush();
            socket.shutdownOutput();
        } catch (IOException e) {
            boolean wasCancelled = cancelled;
            closeSocket();
            return wasCancelled ? 1 : -4;
        }
        try {
            // let the printer take the whole job in before the connection goes away
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            while (socket.getInputStream().read() >= 0) {
                // the printer sends nothing back
            }
        } catch (IOException e) {
            // the job went out; how the printer ends the connection does not matter
        }
        closeSocket();
        return 0;
    }

    /** Not synchronized: it must get through while startJob/startPage block on the socket. */
    public static int printCancel() {
        cancelled = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        return 0;
    }

    private static void closeSocket() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
