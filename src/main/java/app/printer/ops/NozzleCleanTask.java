/*
 * Sends the PJL nozzle-clean command to the printer at AppConfig.printerIp and reports the result
 * on the UI thread. After the address check, it holds PrinterQuery.queryLock around a 50 ms pause
 * and PrinterClient.sendCommand. It then posts a block that dismisses the activity's progress
 * dialog and releases its connector. That block shows a success toast for 0, a failure toast for
 * -5, or the connect-failed dialog for any other code.
 */
package app.printer.ops;

import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import app.printer.query.PrinterQuery;
import app.printer.client.PrinterClient;
import config.AppConfig;

import java.util.concurrent.locks.ReentrantLock;

public final class NozzleCleanTask implements Runnable {
    public final NozzleCleanConfirmListener owner;
    @Override
    public final void run() {
        String ip=AppConfig.printerIp;
        ReentrantLock lock=PrinterQuery.queryLock;
        // Same dotted-quad IPv4 check as the other tasks; a bad address gives -6, which shows the
        // connect-failed dialog without taking the lock.
        if(!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")){
            final int result=-6;
            owner.activity.runOnUiThread(new Runnable(){
                @Override
                public final void run() {
                    DialogUtils.dismissDialog(owner.activity.progressDialog);
                    owner.activity.connector.release();
                    if(result==0){
                        Toast.makeText(owner.activity,R.string.nozzle_clean_success,Toast.LENGTH_SHORT).show();
                    }else if(result==-5){
                        DialogUtils.showToast(owner.activity, owner.activity.getString(R.string.nozzle_clean_fail));
                    }else{
                        DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                                owner.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            });
            return;
        }
        String command="@PJL NOZZLE CLEAN\r\n";
        byte[] msg=PrinterClient.encode(command);
        // No reply is read from PrinterClient.response here, so only the pause and the send sit
        // inside the lock.
        lock.lock();
        try{
            Thread.sleep(50);
        }catch(InterruptedException e){
            e.printStackTrace();
        }
        // The returned code alone picks the message; it is final so the posted runnable can
        // capture it.
        final int result=PrinterClient.sendCommand(ip,msg);
        lock.unlock();
        owner.activity.runOnUiThread(new Runnable(){
            @Override
            public final void run() {
                DialogUtils.dismissDialog(owner.activity.progressDialog);
                owner.activity.connector.release();
                if(result==0){
                    Toast.makeText(owner.activity,R.string.nozzle_clean_success,Toast.LENGTH_SHORT).show();
                }else if(result==-5){
                    DialogUtils.showToast(owner.activity, owner.activity.getString(R.string.nozzle_clean_fail));
                }else{
                    DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                            owner.activity.getString(R.string.printer_connect_failed_tip));
                }
            }
        });
    }

    public NozzleCleanTask(NozzleCleanConfirmListener confirmListener){
        super();
        owner=confirmListener;
    }
}
