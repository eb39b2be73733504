/*
 * Binds to ConversionService on demand, sends it Uris to convert and hands each result to the
 * hosting activity on its UI thread. startConversion either calls convert on a connected service,
 * or stores the Uri in pendingUri and starts and binds the service. onServiceConnected then
 * resolves the interface, registers callback and sends the stored Uri. conversions rises with each
 * call the service accepts and falls with each result, and the binding ends when it reaches zero.
 * unbind and an unexpected disconnect both reset bound, service, pendingUri and conversions.
 */
package org.caldavan.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.jalleno.cattleprinter.ui.FilePrintActivity;

import org.caldavan.manager.ErrMsg;
import org.caldavan.manager.ErrMsgEnum;

public final class ConversionClient {

    /**
     * Null until onServiceConnected, and null again after unbind or a disconnect. startConversion
     * checks it together with bound.
     */
    public IConversionService service;
    public boolean bound = false;
    public final Context context;
    public final Host activity;
    /**
     * Holds only one Uri, so a second call made before the connection arrives replaces the first.
     */
    public Uri pendingUri = null;
    /**
     * Conversions sent to the service whose result has not come yet. Guarded by this client.
     */
    public int conversions = 0;

    public ConversionClient(Context appContext, Host activity) {
        this.context = appContext.getApplicationContext();
        this.activity = activity;
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder == null) {
                service = null;
            } else {
                // When the service runs in this process, the stub itself is returned and calls are
                // direct. Otherwise a Proxy sends each call over Binder.
                IInterface iin = binder.queryLocalInterface("org.caldavan.service.IConversionService");
                service = iin instanceof IConversionService ? (IConversionService) iin
                        : new IConversionService.Stub.Proxy(binder);
            }
            bound = true;
            ((FilePrintActivity) activity).setServiceBound(true);
            try {
                service.registerCallback(callback);
            } catch (RemoteException e) {
                Log.e("ConversionClient", "==convertToPdf: 注册回调失败", e);
            }
            Log.d("FilePrintActivity", "==convertToPdf: client: onServiceConnected");

            // With bound set and service resolved, startConversion takes its direct branch and
            // sends the stored Uri. Clearing pendingUri afterwards keeps a later connection from
            // sending it again.
            if (pendingUri != null) {
                Log.d("ConversionClient", "==convertToPdf: 服务已连接，开始处理暂存任务: " + pendingUri);
                startConversion(pendingUri);
                pendingUri = null;

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ConversionClient", "==convertToPdf: 服务连接意外断开！");
            // Resets the same state as unbind but does not call unbindService, then tells the
            // activity on its UI thread.
            bound = false;
            service = null;
            pendingUri = null;
            conversions = 0;
            ((FilePrintActivity) activity).setServiceBound(false);
            ErrMsgEnum.BrokenFile.toErrMsg();
            FilePrintActivity printActivity = (FilePrintActivity) activity;
            Log.d("FilePrintActivity", "==convertToPdf: client: onServiceDisconnected");
            printActivity.runOnUiThread(() -> printActivity.onConversionServiceLost());
        }
    };

    /**
     * The same Stub instance goes to registerCallback and to unregisterCallback, so the service
     * can match the two calls. Its methods run on a Binder thread when the service is in another
     * process, which is why each result is posted to the UI thread.
     */
    public final IConversionCallback.Stub callback = new IConversionCallback.Stub() {
        @Override
        public void onConversionSuccess(String resultUriString) {
            Uri resultUri = Uri.parse(resultUriString);
            FilePrintActivity printActivity = (FilePrintActivity) activity;
            Log.d("FilePrintActivity", "==convertToPdf: client: onConversionSuccess");
            printActivity.runOnUiThread(() -> printActivity.showConvertedFile(resultUri));
            // The last outstanding result ends the binding, and the next conversion binds again.
            synchronized (ConversionClient.this) {
                // Example: two accepted calls make conversions 2. The first result leaves 1 and
                // the binding stays; the second leaves 0 and unbind runs. The monitor orders this
                // decrement with the increment in startConversion.
                if (--conversions <= 0) unbind();
            }
        }

        @Override
        public void onConversionFailure(int errCode, String errMsg) {
            ErrMsg msg = new ErrMsg(errCode, errMsg);
            FilePrintActivity printActivity = (FilePrintActivity) activity;
            Log.d("FilePrintActivity", "==convertToPdf: client: onConversionFailure");
            printActivity.runOnUiThread(() -> printActivity.showConvertError(msg));
            synchronized (ConversionClient.this) {
                if (--conversions <= 0) unbind();
            }
        }
    };

    // Synchronized with unbind, which a result calls on a Binder thread.
    public synchronized void startConversion(Uri uri) {
        if (!bound || service == null) {
            pendingUri = uri;
            if (!bound) {
                Log.d("ConversionClient", "==convertToPdf: 正在启动并绑定 ConversionService...");
                Intent intent = new Intent(context, ConversionService.class);
                // 先启动服务，再绑定
                context.startService(intent);
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        } else {
            try {
                service.convert(uri);
                // Counted only after convert returns. A call that throws is reported straight to
                // the activity and is not counted, so no result is waited for.
                conversions++;
            } catch (RemoteException e) {
                Log.e("ConversionClient", "==convertToPdf: 调用转换任务失败", e);
                ErrMsg msg = ErrMsgEnum.ConvertFail.toErrMsg();
                FilePrintActivity printActivity = (FilePrintActivity) activity;
                Log.d("FilePrintActivity", "==convertToPdf: client: onConversionFailure");
                printActivity.runOnUiThread(() -> printActivity.showConvertError(msg));
            }
        }
    }


    public synchronized void unbind() {
        if (bound) {
            try {
                // Unregistering needs a live remote binder. With a dead one the call is skipped,
                // and unbindService still runs.
                if(service != null && service.asBinder().isBinderAlive()) {
                    service.unregisterCallback(callback);
                }
            } catch (RemoteException e) {
                Log.e("ConversionClient", "==convertToPdf: 解绑时注销回调失败", e);
            }
            context.unbindService(connection);
            bound = false;
            service = null;
            pendingUri = null;
            conversions = 0;
            ((FilePrintActivity) activity).setServiceBound(false);
            Log.i("ConversionClient", "==convertToPdf: 服务已解绑");
        }
    }

    /**
     * Declares no methods. Every use of activity casts it to FilePrintActivity, so the object
     * passed in must be one or the casts throw ClassCastException.
     */
    public interface Host {
    }

}
