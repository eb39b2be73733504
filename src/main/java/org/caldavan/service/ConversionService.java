/*
 * Runs conversions behind a Binder interface. convert counts the request in pendingCount and
 * queues a ConversionTask on one worker thread, so conversions run one at a time in the order they
 * arrive. The other two calls maintain the callback list that the tasks report through. onDestroy
 * releases the manager, stops the executor from taking new work and kills the callback list.
 */
package org.caldavan.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.caldavan.manager.LibreConvertManager;

import app.conversion.task.ConversionTask;

public class ConversionService extends Service {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public LibreConvertManager manager;
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final RemoteCallbackList<IConversionCallback> callbacks = new RemoteCallbackList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        manager = new LibreConvertManager(this);
        Log.i("ConversionService", "==convertToPdf: ConversionService created in process: " + android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ConversionService", "==convertToPdf: ConversionService started.");
        // With START_NOT_STICKY the system does not restart the service on its own if the process
        // is killed. The next startConversion in the client starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("ConversionService", "==convertToPdf: ConversionService is being destroyed.");

        if (manager != null) {
            manager.destroy();
        }
        // shutdown does not interrupt anything. Tasks already queued still run, and later submits
        // are rejected.
        executor.shutdown();
        callbacks.kill();
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public final IConversionService.Stub binder = new IConversionService.Stub() {
        @Override
        public void convert(Uri uri) {
            pendingCount.incrementAndGet();
            // The task reports to every callback, counts pendingCount down and schedules the cleanup.
            executor.submit(new ConversionTask(ConversionService.this, 1, uri));
        }

        @Override
        public void registerCallback(IConversionCallback callback) {
            // A null callback is ignored. RemoteCallbackList also drops an entry when its client
            // process dies.
            if (callback != null) callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(IConversionCallback callback) {
            if (callback != null) callbacks.unregister(callback);
        }
    };
}
