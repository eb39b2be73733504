package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * STAND-IN for the vendor's web server, which is not reachable from here. It answers the requests
 * the app makes (app.util.ApiServiceFactory.AuthApi and the template screens) with the replies the
 * app looks for:
 * <pre>
 * POST /xprinter/auth/phone/captcha   phone          makes a 6-digit code for the phone and writes it
 *                                                    to this server's log instead of an SMS
 *                                                    -> "验证码发送成功！" | "手机号格式错误！"
 * POST /xprinter/auth/login           phone,captcha  -> "登录成功！" (the phone becomes a known account)
 *                                                    | "手机号格式错误！" | "验证码格式错误！"
 *                                                    | "验证码已过期！" | "验证码错误！"
 * POST /xprinter/auth/query           phone          -> "查询成功" (known) | "查询失败" (unknown)
 * POST /xprinter/auth/phone/delete    phone          -> "注销帐号成功！" | "帐号不存在！"
 * GET  /xprinter/firmwareUpgrade?printerType=T       -> the firmware file name for T, e.g. 1.0.40b_X1100.bin
 * POST /xprinter/firmwareUpgrade?printerType=T       -> that firmware file (application/octet-stream)
 * GET  /assets/printer/static/model/learn/NAME.jpg   -> the template's preview image (a PNG)
 * GET  /printer/static/model/learn/NAME.jpg          -> the template itself, a one-page PDF
 * </pre>
 * The app reaches it through two settings (system properties): "cattleprinter.server.url" = the
 * API base {@link #getBaseUrl()}, and "cattleprinter.template.url" = the preview-image origin
 * {@link #getTemplateBaseUrl()}. TemplatePrintActivity cuts that origin off a preview URL and asks
 * the API server for the rest of the path, so a template's PDF lives under the API base at the
 * same path as its preview image under the image origin.
 * <p>
 * Template previews, PDFs and firmware files are generated at start (own PNG and PDF writers); no
 * binary is shipped. Listens on 127.0.0.1 only.
 * <p>
 * Run: {@code java standin.server.StandInServer [--port 8080] [--firmware X1100=1.0.40b_X1100.bin]}
 * In-process: {@code new StandInServer(0).start()}, then {@link #getBaseUrl()} and {@link #stop()}.
 */
public final class StandInServer {

    /** Template names the app lists (GuideFragment), one preview and one PDF each. */
    static final String[] TEMPLATES = {
            "0rijihuabiao", "07rijihua", "0zhoujihua", "0jihuarenwu", "0yuezhongjie",
            "1zuowenzhi", "1yingwenzhi", "1yingwenlianxi", "1BDC1", "1BDC2", "1kechengbiao", "1cuotiben",
            "2fangge", "2henggexian", "2mizige", "2tianzige", "2pinyin",
            "3fenjingzhi1", "3fenjingzhi2",
            "4ridaka", "4qingdanhengxiang", "4qingdanshuxiang",
            "5jizhangben", "5shouju"};

    static final String TEMPLATE_PATH = "/printer/static/model/learn/";
    static final String ASSETS_PREFIX = "/assets";

    private final int requestedPort;
    private HttpServer server;
    private final Random random = new SecureRandom();
    private long captchaLifetimeMillis = 5 * 60 * 1000L;

    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Set<String> accounts = new HashSet<>();
    private final Map<String, String> firmwareNames = new LinkedHashMap<>();
    private final Map<String, byte[]> previews = new HashMap<>();
    private final Map<String, byte[]> pdfs = new HashMap<>();

    private static final class Captcha {
        final String code;
        final long expiresAt;

        Captcha(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** @param port TCP port on 127.0.0.1; 0 picks a free one. */
    public StandInServer(int port) {
        this.requestedPort = port;
        firmwareNames.put("X1100", "1.0.40b_X1100.bin");
        firmwareNames.put("X1200", "1.0.40b_X1200.bin");
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        Map<String, String> firmware = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i]) && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if ("--firmware".equals(args[i]) && i + 1 < args.length) {
                String[] pair = args[++i].split("=", 2);
                firmware.put(pair[0], pair[1]);
            } else {
                System.err.println("usage: StandInServer [--port N] [--firmware TYPE=FILE_NAME]...");
                System.exit(2);
            }
        }
        StandInServer standIn = new StandInServer(port);
        for (Map.Entry<String, String> entry : firmware.entrySet()) {
            standIn.setFirmware(entry.getKey(), entry.getValue());
        }
        standIn.start();
        System.out.println("[StandInServer] listening; point the app at it with");
        System.out.println("  -Dcattleprinter.server.url=" + standIn.getBaseUrl());
        System.out.println("  -Dcattleprinter.template.url=" + standIn.getTemplateBaseUrl());
    }

    /** Starts listening; returns the port. */
    public synchronized int start() throws IOException {
        if (previews.isEmpty()) {
            for (int i = 0; i < TEMPLATES.length; i++) {
                previews.put(TEMPLATES[i], previewPng(i));
                pdfs.put(TEMPLATES[i], templatePdf(TEMPLATES[i], i));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply(exchange, 500, "text/plain; charset=UTF-8", "server error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** The API base URL (ends in '/'), the value for "cattleprinter.server.url". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The preview-image origin (ends in '/'), the value for "cattleprinter.template.url". */
    public String getTemplateBaseUrl() {
        return "http://127.0.0.1:" + getPort() + ASSETS_PREFIX + "/";
    }

    /** Sets the firmware file name served for a printer type; its version is the text before the first letter. */
    public synchronized void setFirmware(String printerType, String fileName) {
        firmwareNames.put(printerType, fileName);
    }

    /** How long a sent code stays valid. */
    public synchronized void setCaptchaLifetimeMillis(long millis) {
        captchaLifetimeMillis = millis;
    }

    /** The code last sent to the phone, or null: what the user would read in the SMS. */
    public synchronized String captchaFor(String phone) {
        Captcha captcha = captchas.get(phone);
        return captcha == null ? null : captcha.code;
    }

    /** Whether the phone has an account (it logged in and was not deleted). */
    public synchronized boolean isKnown(String phone) {
        return accounts.contains(phone);
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        log(method + " " + exchange.getRequestURI());
        if ("POST".equals(method) && path.startsWith("/xprinter/auth/")) {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            String answer;
            if ("/xprinter/auth/phone/captcha".equals(path)) {
                answer = sendCaptcha(form.get("phone"));
            } else if ("/xprinter/auth/login".equals(path)) {
                answer = login(form.get("phone"), form.get("captcha"));
            } else if ("/xprinter/auth/query".equals(path)) {
                answer = query(form.get("phone"));
            } else if ("/xprinter/auth/phone/delete".equals(path)) {
                answer = delete(form.get("phone"));
            } else {
                notFound(exchange);
                return;
            }
            log("  -> " + answer);
            reply(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
        } else if ("/xprinter/firmwareUpgrade".equals(path)) {
            String printerType = parseForm(exchange.getRequestURI().getRawQuery()).get("printerType");
            String fileName;
            synchronized (this) {
                fileName = printerType == null ? null : firmwareNames.get(printerType);
            }
            if (fileName == null) {
                notFound(exchange);
            } else if ("GET".equals(method)) {
                reply(exchange, 200, "text/plain; charset=UTF-8", fileName.getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method)) {
                reply(exchange, 200, "application/octet-stream", firmwareFile(printerType, fileName));
            } else {
                reply(exchange, 405, "text/plain; charset=UTF-8", new byte[0]);
            }
        } else if ("GET".equals(method) && path.startsWith(ASSETS_PREFIX + TEMPLATE_PATH)) {
            byte[] png = previews.get(templateName(path.substring((ASSETS_PREFIX + TEMPLATE_PATH).length())));
            if (png == null) {
                notFound(exchange);
            } else {
                reply(exchange, 200, "image/png", png);
            }
        } else if ("GET".equals(method) && path.startsWith(TEMPLATE_PATH)) {
            byte[] pdf = pdfs.get(templateName(path.substring(TEMPLATE_PATH.length())));
            if (pdf == null) {
                notFound(exchange);
            } else {
                reply(exchange, 200, "application/pdf", pdf);
            }
        } else {
            notFound(exchange);
        }
    }

    private synchronized String sendCaptcha(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return "手机号格式错误！";
        }
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, new Captcha(code, System.currentTimeMillis() + captchaLifetimeMillis));
        log("SMS to " + phone + ": verification code " + code);
        return "验证码发送成功！";
    }

    private synchronized String login(String phone, String code) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return "手机号格式错误！";
        }
        if (code == null || !code.matches("\\d{6}")) {
            return "验证码格式错误！";
        }
        Captcha captcha = captchas.get(phone);
        if (captcha == null || !captcha.code.equals(code)) {
            return "验证码错误！";
        }
        if (System.currentTimeMillis() > captcha.expiresAt) {
            captchas.remove(phone);
            return "验证码已过期！";
        }
        // A code logs in once.
        captchas.remove(phone);
        accounts.add(phone);
        return "登录成功！";
    }

    private synchronized String query(String phone) {
        return phone != null && accounts.contains(phone) ? "查询成功" : "查询失败";
    }

    private synchronized String delete(String phone) {
        if (phone != null && accounts.remove(phone)) {
            captchas.remove(phone);
            return "注销帐号成功！";
        }
        return "帐号不存在！";
    }

    /** "NAME.jpg" -> "NAME"; anything else -> null. */
    private static String templateName(String file) {
        return file.endsWith(".jpg") ? file.substring(0, file.length() - 4) : null;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        reply(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) {
        return parseForm(new String(body, StandardCharsets.US_ASCII));
    }

    /** Decodes "a=1&b=2" (UTF-8 percent-encoding, '+' for space). */
    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    private static void log(String line) {
        System.out.println("[StandInServer] " + line);
    }

    // ---- generated data ----

    /**
     * A firmware image: a text header naming the type and file, then 16 KiB of bytes derived from
     * the file name, then a CRC-32 of everything before it (big-endian).
     */
    static byte[] firmwareFile(String printerType, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = ("STANDIN-FIRMWARE type=" + printerType + " file=" + fileName + "\n")
                .getBytes(StandardCharsets.US_ASCII);
        out.write(header, 0, header.length);
        Random bytes = new Random(fileName.hashCode());
        byte[] payload = new byte[16 * 1024];
        bytes.nextBytes(payload);
        out.write(payload, 0, payload.length);
        CRC32 crc = new CRC32();
        crc.update(out.toByteArray());
        long value = crc.getValue();
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write((int) (value >>> shift) & 0xff);
        }
        return out.toByteArray();
    }

    /** A 120x160 preview: white page with one solid block whose colour differs per template. */
    static byte[] previewPng(int index) {
        int width = 120;
        int height = 160;
        float hue = (index * 0.137f) % 1f;
        int rgb = hsvToRgb(hue, 0.55f, 0.85f);
        byte[] raw = new byte[height * (1 + width * 3)];
        int p = 0;
        for (int y = 0; y < height; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                boolean inBlock = x >= 12 && x < width - 12 && y >= 16 && y < height - 16;
                int c = inBlock ? rgb : 0xffffff;
                raw[p++] = (byte) (c >> 16);
                raw[p++] = (byte) (c >> 8);
                raw[p++] = (byte) c;
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, width);
        putInt(ihdr, 4, height);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type: RGB
        writeChunk(png, "IHDR", ihdr);
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            idat.write(buffer, 0, n);
        }
        deflater.end();
        writeChunk(png, "IDAT", idat.toByteArray());
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void putInt(byte[] bytes, int at, int value) {
        bytes[at] = (byte) (value >>> 24);
        bytes[at + 1] = (byte) (value >>> 16);
        bytes[at + 2] = (byte) (value >>> 8);
        bytes[at + 3] = (byte) value;
    }

    private static int hsvToRgb(float h, float s, float v) {
        int i = (int) (h * 6f);
        float f = h * 6f - i;
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        float r;
        float g;
        float b;
        switch (i % 6) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /**
     * A one-page A4 PDF (595 x 842 pt): a coloured frame, the template name as a title, and ruled
     * lines, written by hand with a correct cross-reference table.
     */
    static byte[] templatePdf(String name, int index) {
        int rgb = hsvToRgb((index * 0.137f) % 1f, 0.55f, 0.85f);
        StringBuilder content = new StringBuilder();
        content.append(String.format(java.util.Locale.ROOT, "%.3f %.3f %.3f RG 2 w 36 36 523 770 re S\n",
                ((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f));
        content.append("BT /F1 20 Tf 56 770 Td (").append(name).append(") Tj ET\n");
        content.append("0.6 G 0.5 w\n");
        for (int y = 720; y >= 72; y -= 24) {
            content.append("56 ").append(y).append(" m 539 ").append(y).append(" l S\n");
        }
        byte[] stream = content.toString().getBytes(StandardCharsets.US_ASCII);

        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                        + "/Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                null, // content stream, written below
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        ascii(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.size();
            ascii(pdf, (i + 1) + " 0 obj\n");
            if (objects[i] == null) {
                ascii(pdf, "<< /Length " + stream.length + " >>\nstream\n");
                pdf.write(stream, 0, stream.length);
                ascii(pdf, "\nendstream\n");
            } else {
                ascii(pdf, objects[i] + "\n");
            }
            ascii(pdf, "endobj\n");
        }
        int xref = pdf.size();
        ascii(pdf, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            ascii(pdf, String.format(java.util.Locale.ROOT, "%010d 00000 n \n", offset));
        }
        ascii(pdf, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
