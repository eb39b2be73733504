/*
 * Stand-in for the document engine bundled with the app (the LibreOfficeKit Java binding,
 * org.libreoffice.kit). See LibreOfficeKit.java. The conversion itself is done by Document.saveAs,
 * which runs a locally installed LibreOffice ("soffice --headless") as a process.
 */
package org.libreoffice.kit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;

public class Office {

    /** LibreOfficeKit callback id of a dialog shown by the engine (JSDIALOG). */
    static final int CALLBACK_JSDIALOG = 46;

    public interface MessageCallback {
        void messageRetrieved(int signalNumber, String payload);
    }

    private final ByteBuffer handle;
    private MessageCallback messageCallback;
    private String error = "";
    private boolean closed;

    public Office(ByteBuffer handle) {
        this.handle = handle;
    }

    public void setMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    /**
     * Opens the document at path (a plain path or a file:// URL). Returns null when the file is
     * missing or unreadable, or when an Office Open XML file (docx/xlsx/pptx) is not a zip
     * package; in that case the engine's "corrupt file" dialog is reported to the callback, as
     * the real engine does.
     */
    public Document documentLoad(String path) {
        if (closed) {
            error = "Office has been destroyed";
            return null;
        }
        File file = Document.toFile(path);
        if (!file.isFile() || !file.canRead()) {
            error = "Unsupported URL <" + path + ">: file not found";
            return null;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".docx") || name.endsWith(".xlsx") || name.endsWith(".pptx")) {
            if (!startsWithZipHeader(file)) {
                error = "General input/output error";
                if (messageCallback != null) {
                    messageCallback.messageRetrieved(CALLBACK_JSDIALOG,
                            "{\"jsontype\":\"dialog\",\"type\":\"messagebox\",\"text\":\"The file '" + file.getName()
                                    + "' is corrupt and therefore cannot be opened. LibreOffice can try to repair the file.\"}");
                }
                return null;
            }
        }
        error = "";
        return new Document(this, file);
    }

    public String getError() {
        return error;
    }

    void setError(String error) {
        this.error = error == null ? "" : error;
    }

    /**
     * The real engine ends the whole process here. The stand-in only marks this Office closed, so
     * the app process (and a test run) keeps going.
     */
    public void destroyAndExit() {
        closed = true;
    }

    boolean isClosed() {
        return closed;
    }

    private static boolean startsWithZipHeader(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] head = new byte[4];
            int n = in.read(head);
            return n == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }
}
