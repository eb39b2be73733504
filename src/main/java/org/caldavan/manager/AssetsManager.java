package org.caldavan.manager;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the APK's assets (the document engine's "unpack" bundle) into a folder on
 * disk, keeping the relative paths.
 */
public final class AssetsManager {

    private AssetsManager() {
    }

    /**
     * A path whose list() is not empty is a folder: it is created and walked. Any other path is a
     * file and is streamed to the same relative place under destDir. A missing asset folder lists
     * nothing and copies nothing.
     */
    public static void copyFromAssets(AssetManager assets, String assetDir, String destDir) throws IOException {
        String[] children = assets.list(assetDir);
        if (children == null || children.length == 0) {
            return;
        }
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (String child : children) {
            String assetPath = assetDir + "/" + child;
            String[] grandChildren = assets.list(assetPath);
            if (grandChildren != null && grandChildren.length > 0) {
                copyFromAssets(assets, assetPath, destDir + "/" + child);
            } else {
                copyFile(assets, assetPath, new File(dir, child));
            }
        }
    }

    private static void copyFile(AssetManager assets, String assetPath, File target) throws IOException {
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
