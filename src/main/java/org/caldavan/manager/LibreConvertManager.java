/*
 * Converts a document behind an Android Uri into a PDF file in the app's private "convertpdf"
 * directory using LibreOfficeKit, or copies the file there as-is when its name already ends in
 * .pdf. convertToPdf drives the work: it resolves the display name, copies the Uri into a cache
 * temp file, loads that file on a separate thread with a time limit, saves it as PDF and deletes
 * the temp file. The fields mOffice, mDocument and errMsg are shared across calls. Each return
 * path of convertToPdf sets errMsg, which callers read through getErrMsg afterwards. The Office
 * message callback can also set errMsg to BrokenFile, and convertToPdf keeps that status when the
 * load yields no document.
 */
package org.caldavan.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.libreoffice.kit.Document;
import org.libreoffice.kit.LibreOfficeKit;
import org.libreoffice.kit.Office;

/**
 * Implements Office.MessageCallback so that the Office built in initOffice reports its events to
 * messageRetrieved. One instance holds at most one loaded document at a time.
 */
public class LibreConvertManager implements Office.MessageCallback {

    private static final String TAG = "LibreConvertTool";
    private final Context context;
    /**
     * The most recently loaded document. It stays loaded after convertToPdf returns, until the
     * next conversion or destroy() releases it.
     */
    private Document mDocument;
    /**
     * Null when construction failed or after a load timeout tore the instance down; convertToPdf
     * checks it before converting.
     */
    private Office mOffice;
    /**
     * Subdirectory of getFilesDir() that holds both copied PDFs and converted output. A copy whose
     * name matches an existing file there replaces it, because FileOutputStream truncates the
     * file.
     */
    private static final String CONVERT_DIR_NAME = "convertpdf";
    /**
     * Status of the last operation. It stays null until the constructor fails or convertToPdf
     * runs.
     */
    private ErrMsg errMsg;

    /**
     * In milliseconds: the first join waits up to 10 s for the load, and a further 1000 ms grace
     * join follows an interrupt.
     */
    private static  final long MAX_LOAD_DOC_TIMEOUT = 10000;

    /**
     * Never throws to the caller. If library init or Office creation fails, mOffice stays null and
     * errMsg holds InitFail with the exception message.
     */
    public LibreConvertManager(Context context){
        this.context = context;
        try {
            LibreOfficeKit.init(context.getApplicationContext());
            // Runs only if LibreOfficeKit.init returned without throwing, so the kit handle it
            // reads has been initialised.
            initOffice();
        }catch (Exception e){
            errMsg = ErrMsgEnum.InitFail.toErrMsg("LOKit初始化异常："+e.getMessage());
            Log.e(TAG, "LOKit初始化异常："+e.getMessage(),e);
        }
    }

    /**
     * Static and independent of any instance or of the constructor's own init call; it only
     * forwards to initializeLibrary.
     */
    public static  void LibreOfficeInit(){
        LibreOfficeKit.initializeLibrary();
    }

    /**
     * 根据源文件名生成安全的PDF输出文件名。
     * @param originalName 源文件名
     * @return 以 .pdf 结尾的文件名
     */
    private String getSanitizedOutputFileName(String originalName) {
        // A null or blank name yields a timestamped name such as "converted_<millis>.pdf".
        if (originalName == null || originalName.trim().isEmpty()) {
            return "converted_" + System.currentTimeMillis() + ".pdf";
        }
        // getName drops directory parts, so "a/b/report.docx" becomes "report.docx" before the
        // extension is cut.
        String name = new File(originalName).getName();
        int dotIndex = name.lastIndexOf('.');
        // Requiring dotIndex > 0 keeps a leading-dot name whole. ".env" stays ".env", and
        // "report.v2.docx" becomes "report.v2", since only the last dot counts.
        String baseName = (dotIndex > 0) ? name.substring(0, dotIndex) : name;
        // 替换非法字符，并合并连续的下划线和空格
        String sanitized = baseName.replaceAll("[^\\p{L}\\p{N}_. -]", "_").replaceAll("[_ ]+", "_");
        // Catches names made only of removed characters or spaces. "???" becomes "___" and then
        // "_", which falls back to "document_<millis>.pdf".
        if (sanitized.trim().isEmpty() || sanitized.equals("_")) {
            return "document_" + System.currentTimeMillis() + ".pdf";
        }
        // Continuing the example, "my file?.docx" produces "my_file_.pdf".
        return sanitized.concat(".pdf");
    }

    /**
     * Called only from the constructor. The callback is registered right after the Office is
     * created, so messages raised by later loads reach messageRetrieved.
     */
    private void initOffice(){
        mOffice = new Office(LibreOfficeKit.getLibreOfficeKitHandle());
        mOffice.setMessageCallback(this);
        Log.e(TAG, "==convertToPdf: Office is initialized.");
    }

    /**
     * Runs on the loader thread. It publishes the document through containerRef only when it is
     * non-null, and it swallows exceptions, so a failed load leaves the reference empty and the
     * waiting thread sees null.
     */
    private void doDocumentLoad(String filePath, AtomicReference<Document> containerRef){
        try {
            Log.d(TAG, "==convertToPdf: Starting documentLoad: " + filePath);
            // Blocks this loader thread until LibreOffice finishes or fails opening the file; this
            // blocking is why the call is moved off the caller's thread.
            Document doc = mOffice.documentLoad(filePath);

            if (doc != null) {
                containerRef.set(doc);
                Log.d(TAG, "==convertToPdf: documentLoad succeeded");
            } else {
                Log.i(TAG, "==convertToPdf: documentLoad returned null");
            }
        } catch (Exception e) {
            Log.e(TAG, "==convertToPdf: documentLoad failed");
        }
    }

    /**
     * Bounds how long the caller waits for a load. It returns the loaded document, or null on
     * failure, timeout or interruption. The calling thread can block for about 11 s at most: the
     * 10 s wait plus the 1 s grace period.
     */
    private Document safeDocumentLoad(String filePath) {
        AtomicReference<Document> docRef = new AtomicReference<>();
        // The AtomicReference carries the document from the loader thread back to this one, so it
        // is visible here once the loader has set it.
        Thread loadThread = new Thread(()->doDocumentLoad(filePath,docRef), "Document-Loader");

        long startTime = System.currentTimeMillis();
        loadThread.start();
        try {
            // Returns when the loader finishes or when 10000 ms pass, whichever comes first;
            // isAlive below tells the two apart.
            loadThread.join(MAX_LOAD_DOC_TIMEOUT);

            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;

            // Still alive after the first join means the load exceeded the time limit.
            if (loadThread.isAlive()) {
                // 超时后的处理逻辑
                Log.i(TAG, "==convertToPdf: documentLoad timeout after " + duration + "ms, interrupting...");

                // An interrupt only asks the thread to stop, and a native load may not react to
                // it, hence the bounded second join.
                loadThread.interrupt();
                try {
                    loadThread.join(1000);
                } catch (InterruptedException e1) {
                    // Restores this thread's interrupt flag so callers further up can see it, then
                    // carries on with the timeout handling.
                    Thread.currentThread().interrupt();
                }

                endTime = System.currentTimeMillis();
                duration = endTime - startTime;
                // The loader did not stop within the grace period after the interrupt. The Office
                // instance is destroyed and mOffice is set to null. From then on, every
                // convertToPdf call on this manager fails at the mOffice check with BrokeOffice,
                // and destroy() skips the office. A document that loaded during the grace period
                // is released, since null is returned.
                if(loadThread.isAlive()){
                    Log.e(TAG, "==convertToPdf: mOffice destroyAndExit! after "+ duration+" ms");
                    mOffice.destroyAndExit();
                    mOffice=null;
                } else if (docRef.get() != null) {
                    docRef.get().destroy();
                }
                return null;
            } else {
                // 正常完成
                Log.i(TAG, "==convertToPdf: loadThread done, cost:"+duration+"ms");
                // This can still be null when documentLoad returned null or threw inside
                // doDocumentLoad.
                return docRef.get();
            }
        } catch (Exception e) {
            // Reached when this thread is interrupted during the first join. The loader is asked
            // to stop but is not waited for, so a document it sets later is never returned or
            // released here.
            loadThread.interrupt(); // 确保线程被中断
            Log.e(TAG, "==convertToPdf: Exception while waiting for documentLoad to complete", e);
            return null;
        }
    }

    /**
     * 通用文档转PDF。
     * @param inputUri 传入的文档文件 URI。
     */
    public File convertToPdf(Uri inputUri) {
        // 获取输入文件名，用于区分是文档还是已有PDF
        String inputFileName = getFileNameFromUri(inputUri);
        // 如果文件名为null或者文件扩展名不是pdf，则我们认为它需要被转换。
        if (inputFileName != null && inputFileName.toLowerCase().endsWith(".pdf")) {
            // 如果已经是PDF文件，便直接复制，避免转换过程的开销。
            Log.i(TAG, "==convertToPdf: Input is already a PDF. Copying file directly.");
            // The PDF check uses only the name and ignores case, so "Scan.PDF" is copied, not
            // converted, whatever its content. The copy keeps the original name rather than a
            // sanitized one.
            File copiedPdf = copyUriToTargetDir(inputUri, inputFileName);
            // This path never touches mOffice or mDocument, so it works even when Office init
            // failed.
            errMsg = copiedPdf != null ? ErrMsgEnum.Ok.toErrMsg() : ErrMsgEnum.InvalidConvertFile.toErrMsg();
            return copiedPdf;
        }

        // A PDF is only copied and needs no Office. mOffice is null when construction failed or
        // when a previous load timed out and the instance was torn down.
        if (mOffice == null) {
            errMsg = ErrMsgEnum.BrokeOffice.toErrMsg();
            Log.e(TAG, "==convertToPdf: Office is not initialized. Aborting conversion.");
            return null;
        }

        // Declared outside the try so the finally block can delete it on every exit.
        File tempInputFile = null;
        try {
            // --- 将URI内容复制到临时文件 ---
            tempInputFile = copyUriToTempFile(inputUri);
            // copyUriToTempFile returns null for a missing stream or an I/O error; the exists()
            // check also covers a file removed after copying.
            if (tempInputFile == null || !tempInputFile.exists()) {
                Log.e(TAG, "==convertToPdf: Failed to copy URI to a local temporary file.");
                errMsg = ErrMsgEnum.InvalidTempFile.toErrMsg();
                return null;
            }
            Log.d(TAG, "==convertToPdf: Input document copied to temporary file: " + tempInputFile.getAbsolutePath());

            // This is the same directory that copyUriToTargetDir uses for already-PDF inputs.
            File outputPdfDir = new File(context.getFilesDir(), CONVERT_DIR_NAME);
            if (!outputPdfDir.exists()) {
                if (!outputPdfDir.mkdirs()) {
                    errMsg = ErrMsgEnum.InvalidConvertFile.toErrMsg();
                    Log.e(TAG, "==convertToPdf: Failed to create convert directory: " + outputPdfDir.getAbsolutePath());
                    return null;
                }
            }

            // inputFileName is never null here, because getFileNameFromUri falls back to
            // "unknown_file", which becomes "unknown_file.pdf".
            String sanitizedFileName = getSanitizedOutputFileName(inputFileName);
            File outputPdfFile = new File(outputPdfDir, sanitizedFileName);

            // --- 加载文档并转换 ---
            Log.d(TAG, "==convertToPdf: Loading document for conversion...");
            // The loaded document is held in mDocument so destroy() can release it. The previous
            // conversion's document is released first, and its status cleared so that a
            // BrokenFile below is this load's own.
            if (mDocument != null) {
                mDocument.destroy();
            }
            errMsg = null;
            mDocument = safeDocumentLoad(tempInputFile.getPath());
            if (mDocument == null) {
                Log.e(TAG, "==convertToPdf: LOKit failed to open the document.");
                // errMsg was cleared just before the load, so a BrokenFile status here can only
                // come from the message callback during this load. Any other status is replaced
                // with InvalidDocument.
                if(errMsg==null || errMsg.getErr() != ErrMsgEnum.BrokenFile){
                    errMsg = ErrMsgEnum.InvalidDocument.toErrMsg();
                }
                return null;
            }

            Log.d(TAG, "==convertToPdf: Starting 'Save As' to: " + outputPdfFile.getAbsolutePath());

            // 执行转换
            mDocument.saveAs(outputPdfFile.getPath(), "pdf", "");

            // 检查转换是否有错误
            String error = mOffice.getError();
            // Success is judged only by the Office error string being null or empty after saveAs;
            // the output file's existence is not checked.
            boolean isSuccess = (error == null || error.isEmpty());
            errMsg = isSuccess ? ErrMsgEnum.Ok.toErrMsg() : ErrMsgEnum.ConvertFail.toErrMsg(error);
            Log.i(TAG, "==convertToPdf: Save As finished. Success: " + isSuccess + ", Error: '" + error + "'");

            // On success, the file passed to saveAs is returned and mDocument stays loaded for the
            // next call or destroy().
            return isSuccess ? outputPdfFile : null;

        } catch (Exception e) {
            // Catches runtime failures from saveAs, getError or the file operations above, and
            // records the exception message in ConvertFail.
            Log.e(TAG, "==convertToPdf: LOKit conversion failed: " + e.getMessage(), e);
            errMsg = ErrMsgEnum.ConvertFail.toErrMsg("convert error : "+e.getMessage());
            return null;
        } finally {
            // --- 清理 ---
            if (tempInputFile != null && tempInputFile.exists()) {
                // Runs on every exit after the temp copy, including early returns. Only the temp
                // input is removed; the output PDF is kept.
                if (tempInputFile.delete()) {
                    Log.i(TAG, "==convertToPdf: Temporary file deleted: " + tempInputFile.getAbsolutePath());
                }
            }
        }
    }


    /**
     * 复制URI内容到固定目录下
     * @param inputUri 输入URI
     * @param inputFileName 源文件名
     * @return 复制后的文件，失败返回null
     */
    public File copyUriToTargetDir(Uri inputUri, String inputFileName) {
        // 获取应用内部私有存储目录（无需额外权限）
        File targetDir = new File(context.getFilesDir(), CONVERT_DIR_NAME);  // filesDir 是应用内部存储路径（/data/user/0/包名/files/）

        // 创建目录（如果不存在）
        if (!targetDir.exists()) {
            // Only a failed mkdirs aborts. An existing directory is reused.
            if (!targetDir.mkdirs()) {
                Log.e(TAG, "==convertToPdf: Failed to create convert directory: " + targetDir.getAbsolutePath());
                return null;
            }
        }

        // 构建输出文件（复用原文件名，仅保留名称部分）
        File targetFile = new File(targetDir, new File(inputFileName).getName());
        // Makes sure the resolved file sits directly inside targetDir. A name of ".." survives
        // getName, resolves to filesDir, and has a parent other than targetDir, so it is rejected.
        try {
            File canonicalDir = targetDir.getCanonicalFile();
            File canonicalParent = targetFile.getCanonicalFile().getParentFile();
            if (!canonicalDir.equals(canonicalParent)) {
                Log.e(TAG, "==convertToPdf: Invalid target file name: " + inputFileName);
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "==convertToPdf: Failed to resolve target file path", e);
            return null;
        }

        // 将URI内容写入文件
        try (InputStream inputStream = context.getContentResolver().openInputStream(inputUri);
             OutputStream outputStream = new FileOutputStream(targetFile)) {
            // openInputStream may return null for some providers. This is treated as a failed
            // copy, and the empty file just made is removed.
            if (inputStream == null) {
                targetFile.delete();
                return null;
            }

            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e(TAG, "==convertToPdf: Failed to copy PDF to target directory", e);
            return null;
        }

        // The returned file holds the full stream contents under the original name.
        return targetFile;
    }
    /**
     * 将URI指定的内容复制到一个临时文件中。
     * @param uri 要复制的源文件URI。
     * @return 返回指向本地临时文件的File对象，如果失败则返回null。
     */
    public File copyUriToTempFile(Uri uri) {
        // The name is used only for the temp file's extension. "report.docx" gives something like
        // "temp_conv_<random>.docx", and an unknown name gives ".tmp".
        String fileName = getFileNameFromUri(uri);
        File tempFile = null;
        try {
            File cacheDir = context.getCacheDir();
            // createTempFile creates an empty file on disk at once, which is why each failure path
            // below deletes it.
            tempFile = File.createTempFile("temp_conv_", getFileExtension(fileName), cacheDir);

            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(tempFile)) {
                // A provider can return a null stream. That is treated as a failed copy, and the
                // empty temp file is removed.
                if (inputStream == null) {
                    Log.e(TAG, "==convertToPdf: Failed to get InputStream from Uri.");
                    tempFile.delete();
                    return null;
                }
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            // Ownership passes to the caller; convertToPdf deletes this file in its finally block.
            return tempFile;
        } catch (IOException e) {
            Log.e(TAG, "==convertToPdf: Failed to copy file to temp location: " + e.getMessage(), e);
            // The temp file may not exist yet if createTempFile itself threw, so it is deleted
            // only when present.
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            return null;
        }
    }

    /**
     * Releases the held document before shutting down the Office, checking each for null; neither
     * field is reset afterwards.
     */
    public void destroy() {
        if (mDocument != null) {
            mDocument.destroy();
        }
        if (mOffice != null) {
            mOffice.destroyAndExit();
        }
    }

    /**
     * Reflects the constructor's failure or the outcome of the most recent convertToPdf call,
     * whichever set it last.
     */
    public ErrMsg getErrMsg() {
        return errMsg;
    }

    /**
     * 从文件名获取文件扩展名。
     * @param fileName 文件名。
     * @return 文件扩展名（例如 ".docx"），如果未知则返回 ".tmp"。
     */
    public String getFileExtension(String fileName) {
        if (fileName == null) {
            return ".tmp"; // 未知类型，使用.tmp作为通用扩展名。
        }
        String name = new File(fileName).getName();
        int dotIndex = name.lastIndexOf('.');
        // Unlike the sanitizer, dotIndex >= 0 here treats a leading dot as the start of the
        // extension. ".bashrc" returns ".bashrc", "README" returns ".tmp", and "a." returns ".".
        return (dotIndex >= 0) ? name.substring(dotIndex) : ".tmp";
    }

    /**
     * 从URI获取文件名。
     * @param uri 文件URI。
     * @return 文件名，如果获取失败返回 "unknown_file"。
     */
    public String getFileNameFromUri(Uri uri) {
        String fileName = null;
        // Only content URIs are queried for OpenableColumns.DISPLAY_NAME; other schemes such as
        // file go straight to the path fallback.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                // Only the first row is read, and a missing column leaves fileName null so that
                // the path fallback applies.
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                    }
                }
            } catch (Exception e) {
                // Query failures are logged and do not propagate; the path segment is tried
                // instead.
                Log.w(TAG, "==convertToPdf: Failed to get filename from content URI", e);
            }
        }
        // 如果无法从ContentProvider获取，则尝试从URI路径中获取。
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        // Never returns null, so callers can use the result without checking.
        return (fileName != null) ? fileName : "unknown_file";
    }

    // --- Office 消息回调 ---
    @Override
    public void messageRetrieved(int type, String payload) {
        // Maps the type code to a label used only for logging; codes outside 0 to 73 are labelled
        // UNKNOWN_CALLBACK. Only code 46 changes state, and codes 7, 20, 21 and 22 add an extra
        // log line.
        String typeMsg;
        switch (type) {
            case 0:
                typeMsg = "CALLBACK_INVALIDATE_TILES";
                break;
            case 1:
                typeMsg = "CALLBACK_INVALIDATE_VISIBLE_CURSOR";
                break;
            case 2:
                typeMsg = "CALLBACK_TEXT_SELECTION";
                break;
            case 3:
                typeMsg = "CALLBACK_TEXT_SELECTION_START";
                break;
            case 4:
                typeMsg = "CALLBACK_TEXT_SELECTION_END";
                break;
            case 5:
                typeMsg = "CALLBACK_CURSOR_VISIBLE";
                break;
            case 6:
                typeMsg = "CALLBACK_GRAPHIC_SELECTION";
                break;
            case 7:
                typeMsg = "CALLBACK_HYPERLINK_CLICKED";
                // 在后台转换中，我们不处理链接点击事件。
                Log.i(TAG, "Hyperlink clicked callback received, but not handled in background conversion.");
                break;
            case 8:
                typeMsg = "CALLBACK_STATE_CHANGED";
                break;
            case 9:
                typeMsg = "CALLBACK_STATUS_INDICATOR_START";
                break;
            case 10:
                typeMsg = "CALLBACK_STATUS_INDICATOR_SET_VALUE";
                break;
            case 11:
                typeMsg = "CALLBACK_STATUS_INDICATOR_FINISH";
                break;
            case 12:
                typeMsg = "CALLBACK_SEARCH_NOT_FOUND";
                break;
            case 13:
                typeMsg = "CALLBACK_DOCUMENT_SIZE_CHANGED";
                break;
            case 14:
                typeMsg = "CALLBACK_SET_PART";
                break;
            case 15:
                typeMsg = "CALLBACK_SEARCH_RESULT_SELECTION";
                break;
            case 16:
                typeMsg = "CALLBACK_UNO_COMMAND_RESULT";
                break;
            case 17:
                typeMsg = "CALLBACK_CELL_CURSOR";
                break;
            case 18:
                typeMsg = "CALLBACK_MOUSE_POINTER";
                break;
            case 19:
                typeMsg = "CALLBACK_CELL_FORMULA";
                break;
            case 20:
                typeMsg = "CALLBACK_DOCUMENT_PASSWORD";
                // 在后台转换中，我们假定不处理带密码的文档。
                Log.w(TAG, "Document requires a password, which is not supported in this converter.");
                break;
            case 21:
                typeMsg = "CALLBACK_DOCUMENT_PASSWORD_TO_MODIFY";
                Log.w(TAG, "Document requires a password to modify, which is not supported.");
                break;
            case 22:
                typeMsg = "CALLBACK_ERROR";
                Log.e(TAG, "LOK_CALLBACK_ERROR received. Payload: " + payload);
                break;
            case 23:
                typeMsg = "CALLBACK_CONTEXT_MENU";
                break;
            case 24:
                typeMsg = "CALLBACK_INVALIDATE_VIEW_CURSOR";
                break;
            case 25:
                typeMsg = "CALLBACK_TEXT_VIEW_SELECTION";
                break;
            case 26:
                typeMsg = "CALLBACK_CELL_VIEW_CURSOR";
                break;
            case 27:
                typeMsg = "CALLBACK_GRAPHIC_VIEW_SELECTION";
                break;
            case 28:
                typeMsg = "CALLBACK_VIEW_CURSOR_VISIBLE";
                break;
            case 29:
                typeMsg = "CALLBACK_VIEW_LOCK";
                break;
            case 30:
                typeMsg = "CALLBACK_REDLINE_TABLE_SIZE_CHANGED";
                break;
            case 31:
                typeMsg = "CALLBACK_REDLINE_TABLE_ENTRY_MODIFIED";
                break;
            case 32:
                typeMsg = "CALLBACK_COMMENT";
                break;
            case 33:
                typeMsg = "CALLBACK_INVALIDATE_HEADER";
                break;
            case 34:
                typeMsg = "CALLBACK_CELL_ADDRESS";
                break;
            case 35:
                typeMsg = "CALLBACK_RULER_UPDATE";
                break;
            case 36:
                typeMsg = "CALLBACK_WINDOW";
                break;
            case 37:
                typeMsg = "CALLBACK_VALIDITY_LIST_BUTTON";
                break;
            case 38:
                typeMsg = "CALLBACK_CLIPBOARD_CHANGED";
                break;
            case 39:
                typeMsg = "CALLBACK_CONTEXT_CHANGED";
                break;
            case 40:
                typeMsg = "CALLBACK_SIGNATURE_STATUS";
                break;
            case 41:
                typeMsg = "CALLBACK_PROFILE_FRAME";
                break;
            case 42:
                typeMsg = "CALLBACK_CELL_SELECTION_AREA";
                break;
            case 43:
                typeMsg = "CALLBACK_CELL_AUTO_FILL_AREA";
                break;
            case 44:
                typeMsg = "CALLBACK_TABLE_SELECTED";
                break;
            case 45:
                typeMsg = "CALLBACK_REFERENCE_MARKS";
                break;
            case 46:
                typeMsg = "CALLBACK_JSDIALOG";
                // 检测到“文件损坏”对话框时，标记为损坏文件
                if (payload != null && payload.contains("corrupt") && payload.contains("repair the file")) {
                    Log.e(TAG, "==convertToPdf: Detected 'corrupt file' dialog. Forcibly resetting Office instance to prevent deadlock.");
                    // Marks the status only and does not stop the load, which goes on or hits the
                    // time limit. convertToPdf keeps BrokenFile only when no document comes back;
                    // otherwise the saveAs result overwrites it.
                    errMsg = ErrMsgEnum.BrokenFile.toErrMsg();
                    Log.e(TAG, "==convertToPdf: "+mOffice.getError());
                }
                break;
            case 47:
                typeMsg = "CALLBACK_CALC_FUNCTION_LIST";
                break;
            case 48:
                typeMsg = "CALLBACK_TAB_STOP_LIST";
                break;
            case 49:
                typeMsg = "CALLBACK_FORM_FIELD_BUTTON";
                break;
            case 50:
                typeMsg = "CALLBACK_INVALIDATE_SHEET_GEOMETRY";
                break;
            case 51:
                typeMsg = "CALLBACK_VALIDITY_INPUT_HELP";
                break;
            case 52:
                typeMsg = "CALLBACK_DOCUMENT_BACKGROUND_COLOR";
                break;
            case 53:
                typeMsg = "COMMAND_BLOCKED";
                break;
            case 54:
                typeMsg = "CALLBACK_SC_FOLLOW_JUMP";
                break;
            case 55:
                typeMsg = "CALLBACK_CONTENT_CONTROL";
                break;
            case 56:
                typeMsg = "CALLBACK_PRINT_RANGES";
                break;
            case 57:
                typeMsg = "CALLBACK_FONTS_MISSING";
                break;
            case 58:
                typeMsg = "CALLBACK_MEDIA_SHAPE";
                break;
            case 59:
                typeMsg = "CALLBACK_EXPORT_FILE";
                break;
            case 60:
                typeMsg = "CALLBACK_VIEW_RENDER_STATE";
                break;
            case 61:
                typeMsg = "CALLBACK_APPLICATION_BACKGROUND_COLOR";
                break;
            case 62:
                typeMsg = "CALLBACK_A11Y_FOCUS_CHANGED";
                break;
            case 63:
                typeMsg = "CALLBACK_A11Y_CARET_CHANGED";
                break;
            case 64:
                typeMsg = "CALLBACK_A11Y_TEXT_SELECTION_CHANGED";
                break;
            case 65:
                typeMsg = "CALLBACK_COLOR_PALETTES";
                break;
            case 66:
                typeMsg = "CALLBACK_DOCUMENT_PASSWORD_RESET";
                break;
            case 67:
                typeMsg = "CALLBACK_A11Y_FOCUSED_CELL_CHANGED";
                break;
            case 68:
                typeMsg = "CALLBACK_A11Y_EDITING_IN_SELECTION_STATE";
                break;
            case 69:
                typeMsg = "CALLBACK_A11Y_SELECTION_CHANGED";
                break;
            case 70:
                typeMsg = "CALLBACK_CORE_LOG";
                break;
            case 71:
                typeMsg = "CALLBACK_TOOLTIP";
                break;
            case 72:
                typeMsg = "CALLBACK_SHAPE_INNER_TEXT";
                break;
            case 73:
                typeMsg = "CALLBACK_VERTICAL_RULER_UPDATE";
                break;
            default:
                typeMsg = "UNKNOWN_CALLBACK";
                break;
        }
        // Every callback, handled or not, is logged at debug level with its raw payload.
        Log.d(TAG, String.format("==convertToPdf: LibreOffice Message Received: ID=%d (%s), Payload='%s'", type, typeMsg, payload));
    }

}
