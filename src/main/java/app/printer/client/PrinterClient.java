package app.printer.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * PJL over raw TCP to the printer's port 9100. One exchange is one connection: connect, write the
 * message, half-close, then (for a query) read the reply until the printer closes. Callers hold
 * PrinterQuery.queryLock around each exchange, since the reply is kept in the shared
 * {@link #response}.
 * <p>
 * Return codes: 0 ok, -3 connect failed, -4 write failed, -5 no reply or an empty reply.
 */
public final class PrinterClient {

    public static final int PORT = 9100;
    /** Connect plus read stay under about 2.5 s, inside the status poller's 3 s period. */
    public static final int CONNECT_TIMEOUT_MS = 1000;
    public static final int EXCHANGE_TIMEOUT_MS = 2500;

    /** Universal exit language, which opens and closes every PJL message. */
    public static final String UEL = "\u001b%-12345X";

    /** Reply text of the last query; non-null after a query returned 0. */
    public static String response;

    private PrinterClient() {
    }

    /**
     * Wraps the caller's CRLF-terminated PJL lines between two UELs, as UTF-8 bytes.
     */
    public static byte[] encode(String pjl) {
        return (UEL + pjl + UEL).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A firmware image as one PJL message: the header line gives the image length, the printer
     * takes exactly that many bytes after it.
     */
    public static byte[] encodeFirmware(byte[] image) {
        byte[] header = (UEL + "@PJL FIRMWARE UPGRADE LENGTH=" + image.length + "\r\n").getBytes(StandardCharsets.US_ASCII);
        byte[] end = UEL.getBytes(StandardCharsets.US_ASCII);
        byte[] message = new byte[header.length + image.length + end.length];
        System.arraycopy(header, 0, message, 0, header.length);
        System.arraycopy(image, 0, message, header.length, image.length);
        System.arraycopy(end, 0, message, header.length + image.length, end.length);
        return message;
    }

    /**
     * Sends a query and keeps the printer's reply in {@link #response}.
     *
     * @param ignored false at every call site; it changes nothing
     */
    public static int sendQuery(String ip, byte[] msg, boolean ignored) {
        long deadline = System.currentTimeMillis() + EXCHANGE_TIMEOUT_MS;
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT_MS);
            } catch (IOException | IllegalArgumentException e) {
                return -3;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(msg);
                out.flush();
                socket.shutdownOutput();
            } catch (IOException e) {
                return -4;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int remaining = (int) (deadline - System.currentTimeMillis());
                    if (remaining <= 0) break;
                    socket.setSoTimeout(remaining);
                    int n = in.read(buffer);
                    if (n < 0) break;
                    reply.write(buffer, 0, n);
                }
            } catch (SocketTimeoutException e) {
                // what arrived before the deadline is the reply
            } catch (IOException e) {
                if (reply.size() == 0) return -5;
            }
            if (reply.size() == 0) return -5;
            response = new String(reply.toByteArray(), StandardCharsets.UTF_8);
            return 0;
        } finally {
            closeQuietly(socket);
        }
    }

    /**
     * Sends a command; the printer answers nothing.
     */
    public static int sendCommand(String ip, byte[] msg) {
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT_MS);
            } catch (IOException | IllegalArgumentException e) {
                return -3;
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write(msg);
                out.flush();
                socket.shutdownOutput();
            } catch (IOException e) {
                return -4;
            }
            try {
                // wait (bounded) for the printer to close, so it has taken the command in whole
                socket.setSoTimeout(EXCHANGE_TIMEOUT_MS);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[256];
                while (in.read(buffer) >= 0) {
                    // nothing is expected back
                }
            } catch (IOException e) {
                // the command went out; how the printer ends the connection does not matter
            }
            return 0;
        } finally {
            closeQuietly(socket);
        }
    }

    /** Little-endian, as the printer's BLE reply is read. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /** Hex dump of the first {@code length} bytes, e.g. "AC 00 18 00", for logs. */
    public static String formatBytes(int length, byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        int n = Math.min(length, data.length);
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
