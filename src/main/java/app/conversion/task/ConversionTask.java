/*
 * Runnable that either starts library initialisation in the background or converts a Uri to a PDF
 * file and reports the result to the service's registered callbacks. After a conversion, whether
 * it succeeds or throws, the service's shared pendingCount is decremented. The task that brings
 * that count to zero posts a DelayedCleanup on the main thread after 500 ms.
 */
package app.conversion.task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;

import cleanup.DelayedCleanup;

import org.caldavan.manager.ErrMsg;
import org.caldavan.manager.ErrMsgEnum;
import org.caldavan.manager.LibraryInitProvider;
import org.caldavan.service.ConversionService;

/**
 * Runs one of two jobs chosen by taskType. Type 0 hands a provider and a context to
 * LibraryInitProvider.initInBackground. Any other type converts a Uri for a ConversionService.
 */
public final class ConversionTask implements Runnable {
    /**
     * Chooses the job in run(): 0 means initialisation and any other value means conversion, and
     * it also decides how target and payload are cast.
     */
    public final int taskType;
    public final Object target;
    public final Object payload;

    public ConversionTask(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                LibraryInitProvider.initInBackground((LibraryInitProvider) target, (Context) payload);
                return;
            default:
                // Converts the document and reports the result to every registered callback
                ConversionService service = (ConversionService) target;
                Uri uri = (Uri) payload;
                try {
                    Log.d("ConversionService", "==convertToPdf: Starting conversion for URI: " + uri);
                    // A null result counts as a failed conversion, so each callback gets an error
                    // code and message instead of a file Uri.
                    File file = service.manager.convertToPdf(uri);
                    int count = service.callbacks.beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        try {
                            if (file != null) {
                                service.callbacks.getBroadcastItem(i).onConversionSuccess(Uri.fromFile(file).toString());
                            } else {
                                // Uses the manager's own error when it has one and otherwise the
                                // generic ConvertFail error.
                                ErrMsg errMsg = service.manager.getErrMsg() != null ? service.manager.getErrMsg() : ErrMsgEnum.ConvertFail.toErrMsg();
                                service.callbacks.getBroadcastItem(i).onConversionFailure(errMsg.getErr().getCode(), errMsg.getMsg());
                            }
                        } catch (RemoteException e) {
                            Log.e("ConversionService", "==convertToPdf: Failed to notify callback", e);
                        }
                    }
                    service.callbacks.finishBroadcast();
                } catch (Throwable th) {
                    // The failure path also decrements pendingCount, which keeps the counter
                    // balanced before the throwable is rethrown; here cleanup gets argument 1,
                    // while success passes 0.
                    if (service.pendingCount.decrementAndGet() == 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedCleanup(service, 1), 500);
                    }
                    throw th;
                }
                if (service.pendingCount.decrementAndGet() == 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedCleanup(service, 0), 500);
                }
                return;
        }
    }
}
