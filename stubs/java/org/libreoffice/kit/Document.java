/*
 * Stand-in for the document engine bundled with the app (the LibreOfficeKit Java binding,
 * org.libreoffice.kit). saveAs converts for real by running a locally installed LibreOffice:
 *   soffice --headless --convert-to <format> --outdir <dir> <file>
 * On a machine without soffice the conversion fails and the error is reported through
 * Office.getError(), as an engine failure would be.
 */
package org.libreoffice.kit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Document {

    /** A cold start of LibreOffice with a fresh profile takes several seconds. */
    private static final long CONVERT_TIMEOUT_SECONDS = 120;

    /** One LibreOffice profile per loaded copy of this class, so parallel JVMs never share one. */
    private static final String PROFILE_ID = Long.toHexString(System.nanoTime());

    private final Office office;
    private final File file;
    private boolean destroyed;

    Document(Office office, File file) {
        this.office = office;
        this.file = file;
    }

    /**
     * Exports the document to url (a plain path or a file:// URL) in the given format, e.g. "pdf".
     * Success or the reason for failure is read afterwards with Office.getError().
     */
    public void saveAs(String url, String format, String options) {
        if (destroyed || office.isClosed()) {
            office.setError("Document has been destroyed");
            return;
        }
        office.setError("");
        File target = toFile(url);
        File outDir = null;
        try {
            outDir = Files.createTempDirectory(LibreOfficeKit.workDir().toPath(), "convert_").toFile();
            File profile = new File(LibreOfficeKit.workDir(), "profile_" + PROFILE_ID);
            List<String> command = Arrays.asList("soffice", "--headless", "--norestore", "--nolockcheck",
                    "-env:UserInstallation=" + profile.toURI(),
                    "--convert-to", format, "--outdir", outDir.getAbsolutePath(), file.getAbsolutePath());
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Thread reader = new Thread(() -> copy(process.getInputStream(), output), "soffice-output");
            reader.start();
            if (!process.waitFor(CONVERT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                office.setError("Conversion timed out after " + CONVERT_TIMEOUT_SECONDS + " s");
                return;
            }
            reader.join(5000);
            String baseName = file.getName();
            int dot = baseName.lastIndexOf('.');
            if (dot > 0) {
                baseName = baseName.substring(0, dot);
            }
            File produced = new File(outDir, baseName + "." + format);
            if (process.exitValue() != 0 || !produced.isFile() || produced.length() == 0) {
                String text = new String(output.toByteArray(), StandardCharsets.UTF_8).trim();
                office.setError("Export failed (exit " + process.exitValue() + ")" + (text.isEmpty() ? "" : ": " + text));
                return;
            }
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.move(produced.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            office.setError("Export failed: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            office.setError("Export interrupted");
        } finally {
            if (outDir != null) {
                File[] left = outDir.listFiles();
                if (left != null) {
                    for (File f : left) {
                        f.delete();
                    }
                }
                outDir.delete();
            }
        }
    }

    public void destroy() {
        destroyed = true;
    }

    static File toFile(String pathOrUrl) {
        if (pathOrUrl.startsWith("file:")) {
            return new File(URI.create(pathOrUrl));
        }
        return new File(pathOrUrl);
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // The process ended; whatever was read is kept.
        }
    }
}
