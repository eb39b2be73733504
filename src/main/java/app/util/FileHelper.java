package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public final class FileHelper {
    public BufferedInputStream inputStream;
    public boolean detected;
    public String charset;

    /**
     * Uses binary units with two decimals. For example, 1536 gives "1.50 KB" and 1610612736 gives
     * "1.50 GB". Anything below 1024, including negative values, is printed as plain bytes.
     */
    public static String formatSize(long size) {
        double gb = 1073741824;
        double mb = 1048576;
        double kb = 1024;
        NumberFormat format = new DecimalFormat("#.00");
        if (size >= gb) {
            return format.format(size / gb) + " GB";
        } else if (size >= mb) {
            return format.format(size / mb) + " MB";
        } else if (size >= kb) {
            return format.format(size / kb) + " KB";
        } else {
            return String.valueOf(size) + " B";
        }
    }

    /**
     * Reads the file in 1024-byte chunks and feeds them to the detector (jchardet). It returns
     * "ASCII", the name reported by the observer, or else the first remaining candidate, or
     * "nomatch" when none remain.
     */
    public final String detectCharset(File file, nsDetector charsetDetector) throws IOException {
        class CharsetListenerHolder implements nsICharsetDetectionObserver {
            @Override
            public void Notify(String charset) {
                FileHelper.this.charset = charset;
                detected = true;
            }
        }
        // The observer writes into this object's charset and detected fields. Those fields are
        // then checked after the loop.
        // A result from an earlier call on this helper does not carry over to this file.
        detected = false;
        charset = null;
        charsetDetector.Init(new CharsetListenerHolder());
        inputStream = new BufferedInputStream(new FileInputStream(file));
        byte[] buf = new byte[1024];
        int nread;
        boolean isAscii = true;
        boolean done = false;
        try {
            do {
                nread = inputStream.read(buf, 0, buf.length);
                if (nread == -1) {
                    break;
                }
                // 检查文件是否为纯ASCII文件
                // Leading chunks with no byte of 0x80 or above are skipped; the file is ASCII only
                // when every chunk is.
                if (isAscii && charsetDetector.isAscii(buf, nread)) {
                    continue;
                }
                isAscii = false;

                // 逐字节推进各候选字符集的状态机
                // A match reported to the observer, or no candidate left, stops reading further
                // chunks.
                done = charsetDetector.DoIt(buf, nread, false);
            } while (!done);
        } finally {
            // Closed on every way out, a read error too.
            inputStream.close();
        }

        // 数据结束时若只剩两个候选且其一为GB18030，取另一个
        // DataEnd does nothing once the detector is done, and feeds the sampler a last time.
        charsetDetector.DataEnd();

        // ASCII overrides any charset the listener set earlier.
        if (isAscii) {
            charset = "ASCII";
            detected = true;
        }

        if (!detected) {
            // The remaining candidates, or {"nomatch"} when none remain.
            String[] prober = charsetDetector.getProbableCharsets();
            if (prober.length > 0) {
                return prober[0];
            }
            return "GBK";
        }

        return charset;
    }

    // 把文件从content://格式的url转化为普通的file://开头的地址
    public static void copyUriToFile(Context context, Uri contentUri, File destinationFile) {
        try {
            if (contentUri != null) {
                // Both streams are closed when reading or writing fails too.
                try (InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
                     FileOutputStream outputStream = new FileOutputStream(destinationFile)) {
                    byte[] buffer = new byte[1444];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }


            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    // 删除目录下的所有文件
    public static void deleteRecursively(File file) {
        // Deletes everything under the directory but not the directory itself. For a plain file,
        // listFiles returns null and nothing is removed.
        if (file == null || !file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File childFile : files) {
                if (childFile.isDirectory()) {
                    deleteRecursively(childFile);
                }
                childFile.delete();
            }
        }
    }

    public static String getDisplayName(Context context, Uri uri) {
        if (uri == null) return null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        String displayName = null;
        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (nameIndex != -1) {
                displayName = cursor.getString(nameIndex);
            }
        }
        // An empty cursor is closed too.
        if (cursor != null) {
            cursor.close();
        }

        // Falls back to the text after the last '/' in the URI path. It stays null when there is
        // no path or no slash.
        if (displayName == null) {
            String path = uri.getPath();
            if (path != null) {
                int lastSlashIndex = path.lastIndexOf('/');
                if (lastSlashIndex != -1) {
                    displayName = path.substring(lastSlashIndex + 1);
                }
            }
        }

        return displayName;
    }

    // 检查文件夹是否存在不存在则创建
    public static void ensureDirectory(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

}
