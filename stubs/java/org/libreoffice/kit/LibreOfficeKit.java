/*
 * Stand-in for the document engine bundled with the app: the LibreOfficeKit Java binding
 * org.libreoffice.kit (with its native library and unpacked program files), which cannot be had here.
 * This stand-in converts for real by running a locally installed LibreOffice
 * ("soffice --headless --convert-to pdf --outdir <dir> <file>") as a separate process.
 * Only the members the app calls are present.
 */
package org.libreoffice.kit;

import android.content.Context;

import java.io.File;
import java.nio.ByteBuffer;

public final class LibreOfficeKit {

    /** Folder for the engine's work files; set by init. */
    static File workDir;

    private static ByteBuffer handle;

    private LibreOfficeKit() {
    }

    /**
     * Records where the engine may write its work files. Calling it again changes nothing.
     */
    public static synchronized void init(Context context) {
        if (workDir != null) {
            return;
        }
        workDir = new File(context.getCacheDir(), "lokit");
        workDir.mkdirs();
    }

    /**
     * The real binding loads its native library here. There is nothing to load in the stand-in.
     */
    public static void initializeLibrary() {
    }

    /**
     * A token standing for the engine instance, passed to new Office(handle).
     */
    public static synchronized ByteBuffer getLibreOfficeKitHandle() {
        if (handle == null) {
            handle = ByteBuffer.allocateDirect(8);
            handle.putLong(0, System.identityHashCode(LibreOfficeKit.class));
        }
        return handle;
    }

    static synchronized File workDir() {
        if (workDir == null) {
            workDir = new File(System.getProperty("java.io.tmpdir"), "lokit");
        }
        // Created again if something emptied the cache since init.
        workDir.mkdirs();
        return workDir;
    }
}
