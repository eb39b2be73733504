/*
 * Copies bundled assets from the unpack asset folder into the app's data directory whenever the
 * app version code is higher than the one last recorded. onCreate hands a ConversionTask to a
 * single-thread executor and returns at once; the public static initInBackground leads into
 * runInitialization, which switches to the application context. initializeLibrary compares
 * versions in shared preferences, copies the assets, and replaces a placeholder in fonts.conf with
 * the font cache directory. Only after that does it record the version, so any failure before then
 * leaves the work to be retried on a later start. query, insert and getType return null, while
 * update and delete return 0.
 */
package org.caldavan.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.conversion.task.ConversionTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用 ContentProvider 在应用启动时进行静默初始化。
 */
public class LibraryInitProvider extends ContentProvider {

    private static final String TAG = "LibraryInitProvider";
    private static final String PREFS_NAME = "library_init_prefs";
    private static final String KEY_LAST_INIT_VERSION = "last_init_version";
    private static final String ASSETS_ROOT_DIR = "unpack";
    /**
     * Runs runInitialization on the calling thread; it starts no thread itself, so the caller
     * decides where the copy runs.
     */
    public static void initInBackground(LibraryInitProvider libraryInitProvider, Context context) {
        // 将 Provider 的 onCreate 工作移交给我们自定义的 initializeLibrary 方法
        libraryInitProvider.runInitialization(context);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "Context is null on onCreate, cannot initialize.");
            // Returning false reports that the provider failed to start, and no task is submitted.
            return false;
        }

        // 将任务提交给线程池，onCreate() 立即返回，初始化在后台线程中执行。
        executorService.execute(new ConversionTask(this,0, context));
        return true;
    }
    private void runInitialization(Context context) {
        // Uses the application-wide context, so preference and asset access do not depend on which
        // context the caller passed.
        initializeLibrary(context.getApplicationContext());
    }

    // 将真正耗时的工作放到一个独立的方法中
    private void initializeLibrary(Context context) {
        try {

            String appHome = context.getApplicationInfo().dataDir;
            int currentVersionCode = getAppVersionCode(context);

            // The value -1 comes only from getAppVersionCode when the package lookup fails; in
            // that case nothing is copied or saved.
            if (currentVersionCode == -1) {
                Log.i(TAG,"==LibraryInitProvider Failed to get app version code, Aborting.");
                return; // 直接返回，绝不崩溃
            }
            if (!shouldInitialize(context, currentVersionCode)) {
                Log.i(TAG, "==LibraryInitProvider Library assets are already up to date. No action needed.");
                return;
            }

            Log.i(TAG, "==LibraryInitProvider: New version detected. Initializing library assets..."+ASSETS_ROOT_DIR+"/* => "+appHome);

            // Any exception thrown by the copy reaches the outer catch and skips the version save,
            // so the next start tries again.
            AssetsManager.copyFromAssets(context.getAssets(), ASSETS_ROOT_DIR, appHome);

            // 定义字体配置文件路径
            String fontsConfPath = appHome + "/etc/fonts/fonts.conf";
            // 定义实际缓存目录，保证结尾有斜杠
            String fontCacheDir = appHome + "/fontconfig_cached/";

            // 替换占位符
            File file = new File(fontsConfPath);
            // If fonts.conf is absent, the rewrite is skipped and the version is still saved.
            if (file.exists()) {
                try {
                    String originalContent = readFileContent(file);
                    // Every occurrence of the placeholder is replaced by the cache path ending in
                    // a slash, so a data directory D gives D/fontconfig_cached/.
                    String modifiedContent = originalContent.replace("__APP_HOME_DIR__", fontCacheDir);
                    writeFileContent(file, modifiedContent);
                    Log.d(TAG, "==LibraryInitProvider: 修改FontConfig的环境变量为实际路径 ：__APP_HOME_DIR__ => "+appHome);
                } catch (IOException e) {
                    Log.e(TAG, "==LibraryInitProvider: 处理FontConfig的环境变量为实际路径 失败", e);
                    // The version is not saved, so the next start copies and replaces again.
                    return;
                }
            }

            // 保存当前版本号，标记初始化完成
            saveInitializationVersion(context, currentVersionCode);

            Log.i(TAG, "==LibraryInitProvider: Library assets initialized successfully for version " + currentVersionCode);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "An unexpected error occurred during LibraryInitProvider init.", e);
        }

    }

    // --- 辅助方法 ---

    private boolean shouldInitialize(Context context, int currentVersionCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int lastInitVersionCode = prefs.getInt(KEY_LAST_INIT_VERSION, 0); // 默认值设为0，确保首次运行能进入
        // The check is strictly greater-than. The stored default of 0 lets any positive version
        // initialize, the same version skips, and a downgrade, say from 12 to 11, also skips.
        return currentVersionCode > lastInitVersionCode;
    }

    private void saveInitializationVersion(Context context, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes asynchronously, so the saved version may reach disk after this method
        // returns.
        prefs.edit().putInt(KEY_LAST_INIT_VERSION, versionCode).apply(); // 使用 apply() 异步保存，不阻塞主线程
    }

    private int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get package info", e);
            return -1;
        }
    }

    private static String readFileContent(File file) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Each line is written back followed by \n, so original line endings become \n and a
        // non-empty file's content ends with one.
        try (InputStream inputStream = new FileInputStream(file); BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        }
        return builder.toString();
    }

    private static void writeFileContent(File file, String content) throws IOException {
        // Opening the stream truncates the existing file before the new content is written; flush
        // pushes the writer's buffer out before both streams close.
        try (FileOutputStream outputStream = new FileOutputStream(file); OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
            writer.write(content);
            writer.flush();
        }
    }

    @Nullable @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }
    @Nullable @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    @Override
    public void shutdown() {
        // 安全地关闭线程池
        super.shutdown();
        // shutdown() stops new submissions but does not interrupt work already queued, which still
        // finishes.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
    @Nullable @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
