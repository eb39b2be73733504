package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.s_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import l7.CharsetDetector;
import l7.DetectListener;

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
        NumberFormat gbFormat = new DecimalFormat("#.00");
        if (size >= gb) {
            return gbFormat.format((double) size / gb) + " GB";
        } else if (size >= mb) {
            return gbFormat.format((double) size / mb) + " MB";
        } else if (size >= kb) {
            return gbFormat.format((double) size / kb) + " KB";
        } else {
            return String.valueOf(size) + " B";
        }
    }

    /**
     * Reads the file in 1024-byte chunks and feeds every candidate state machine one byte at a
     * time. It returns "ASCII", the name reported by the listener, or else the first remaining
     * candidate, or "nomatch" when none remain.
     */
    public final String detectCharset(File file, CharsetDetector charsetDetector) throws IOException {
        class CharsetListenerHolder implements DetectListener {
            @Override
            public void charsetDetected(String charset) {
                FileHelper.this.charset = charset;
                detected = true;
            }
        }
        // The listener writes into this object's charset and detected fields. Those fields are
        // then checked after the loops.
        charsetDetector.listener = new CharsetListenerHolder();
        inputStream = new BufferedInputStream(new FileInputStream(file));
        byte[] buf = new byte[1024];
        int nread;
        boolean isAscii = false;
        int[] itemIndices;
        do {
            nread = inputStream.read(buf, 0, buf.length);
            // Candidates are removed by swapping the last one into the freed slot, so the order of
            // itemIndices changes during the scan.
            itemIndices = charsetDetector.itemIndices;
            if (nread == -1) {
                break;
            }
            // 检查文件是否为纯ASCII文件
            boolean isPureAscii = true;
            for (int i = 0; i < nread; i++) {
                if ((buf[i] & 0x0080) != 0) {
                    isPureAscii = false;
                    break;
                }
            }
            // The first chunk with no byte of 0x80 or above stops reading and decides ASCII,
            // whatever later chunks hold.
            if (isPureAscii) {
                isAscii = true;
                break;
            }

            // 逐字节推进各候选字符集的状态机
            feed:
            for (int i = 0; ; i++) {
                if (i >= nread) {
                    // Once a whole chunk has been fed, it is also passed to the sampler when
                    // sampling is on.
                    if (charsetDetector.sampling) {
                        charsetDetector.sample(buf, nread, false);
                    }
                    break;
                }
                byte b = buf[i];
                s_2 match;
                int j = 0;
                while (true) {
                    int itemCount = charsetDetector.itemCount;
                    if (j < itemCount) {
                        s_2 prober = charsetDetector.probers[itemIndices[j]];
                        byte[] states = charsetDetector.states;
                        byte state = states[j];
                        int[] stateTable = prober.x();
                        int stateOffset = prober.w() * state;
                        int[] classTable = prober.f();
                        // The class table packs eight 4-bit classes per int. For byte 0x41,
                        // classIndex is 65 >> 3 = 8 and classShift is (65 & 7) << 2 = 4.
                        int classIndex = (b & 0xff) >> 3;
                        int classBits = classTable[classIndex];
                        int classShift = (b & 7) << 2;
                        // The state table is packed the same way. The entry is stateOffset plus
                        // the class, its int index is that value >> 3, and its nibble shift is
                        // (value & 7) << 2.
                        byte nextState = (byte) (stateTable[(stateOffset + (classBits >> classShift & 0xf) & 0xff) >> 3]
                                >> ((prober.w() * state + (prober.f()[classIndex] >> classShift & 0xf) & 0xff & 7) << 2) & 0xf & 0xff);
                        // State 1 drops this candidate, state 2 reports it as the match, and any
                        // other state is stored for the next byte.
                        if (nextState != 2) {
                            if (nextState == 1) {
                                // 该候选不匹配，移出候选列表
                                int remaining = charsetDetector.itemCount - 1;
                                charsetDetector.itemCount = remaining;
                                if (j < remaining) {
                                    itemIndices[j] = itemIndices[remaining];
                                    states[j] = states[remaining];
                                }
                                continue;
                            }
                            states[j] = nextState;
                            j++;
                            continue;
                        }
                        match = charsetDetector.probers[itemIndices[j]];
                    } else if (itemCount <= 1) {
                        if (itemCount != 1) {
                            break;
                        }
                        match = charsetDetector.probers[itemIndices[0]];
                    } else {
                        int candidates = 0;
                        int lastCandidate = 0;
                        for (int k = 0; k < charsetDetector.itemCount; k++) {
                            if (!charsetDetector.probers[itemIndices[k]].j() && !charsetDetector.probers[itemIndices[k]].j()) {
                                candidates++;
                                lastCandidate = k;
                            }
                        }
                        // With several survivors, a match needs exactly one of them for which j()
                        // is false. Otherwise the next byte is read.
                        if (candidates != 1) {
                            continue feed;
                        }
                        match = charsetDetector.probers[itemIndices[lastCandidate]];
                    }
                    String name = match.g();
                    DetectListener listener = charsetDetector.listener;
                    if (listener != null) {
                        listener.charsetDetected(name);
                    }
                    break;
                }
                // Reached after a match is reported or when no candidate is left. Either way, it
                // stops reading further chunks.
                charsetDetector.done = true;
                break;
            }
        } while (!charsetDetector.done);

        if (!charsetDetector.done) {
            // 数据结束时若只剩两个候选且其一为GB18030，取另一个
            dataEnd:
            {
                // At end of data, if exactly two candidates remain and one is GB18030, the other
                // one is chosen.
                if (charsetDetector.itemCount == 2) {
                    s_2 match;
                    if (charsetDetector.probers[itemIndices[0]].g().equals("GB18030")) {
                        match = charsetDetector.probers[itemIndices[1]];
                    } else {
                        if (!charsetDetector.probers[itemIndices[1]].g().equals("GB18030")) {
                            break dataEnd;
                        }
                        match = charsetDetector.probers[itemIndices[0]];
                    }
                    String name = match.g();
                    DetectListener listener = charsetDetector.listener;
                    if (listener != null) {
                        listener.charsetDetected(name);
                    }
                    charsetDetector.done = true;
                }
            }
            // A last sampler call with no data and the end flag set.
            if (charsetDetector.sampling) {
                charsetDetector.sample(null, 0, true);
            }
        }

        // ASCII overrides any charset the listener set earlier.
        if (isAscii) {
            charset = "ASCII";
            detected = true;
        }

        if (!detected) {
            int itemCount = charsetDetector.itemCount;
            String[] prober;
            if (itemCount <= 0) {
                prober = new String[]{"nomatch"};
            } else {
                prober = new String[itemCount];
                for (int i = 0; i < charsetDetector.itemCount; i++) {
                    prober[i] = charsetDetector.probers[itemIndices[i]].g();
                }
            }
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
                InputStream inputStream = context.getContentResolver().openInputStream(contentUri);
                FileOutputStream outputStream = new FileOutputStream(destinationFile);
                int buffer_size = 1444;
                byte[] buffer = new byte[buffer_size];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }

                inputStream.close();
                outputStream.close();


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
