/*
 * Writes the power settings chosen on PowerSettingsActivity to the printer and reports the result
 * on the UI thread. summaries[0] is filled by PowerSettingsQueryTask, and selectedIndex by that
 * task or PowerModeClickListener. The command goes out under PrinterQuery.queryLock through
 * PrinterClient.sendCommand. A posted block then dismisses the progress dialog, releases the
 * helper and shows a toast or the connect-failed dialog by code.
 */
package app.printer.ops;

import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import app.printer.query.PrinterQuery;
import app.printer.client.PrinterClient;
import config.AppConfig;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads the power-save switch from the UI summaries and the selected sleep time index,
 * and sends both to the printer in one PJL command batch.
 */
public final class SetPowerTask implements Runnable {
    public final SetPowerConfirmListener owner;
    @Override
    public final void run() {
        // parseBoolean gives true only for "true" in any letter case, so the "true" or "false"
        // text stored by the query task round-trips; any other text, or null, sends OFF.
        boolean setSave=Boolean.parseBoolean(owner.activity.summaries[0]);
        String ip=AppConfig.printerIp;
        int index=owner.activity.selectedIndex;
        ReentrantLock lock=PrinterQuery.queryLock;
        // A bad address gives -6 without taking the lock, so the connect-failed dialog is shown.
        if(!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")){
            final int result=-6;
            owner.activity.runOnUiThread(new Runnable(){
                @Override
                public final void run() {
                    DialogUtils.dismissDialog(owner.activity.progressDialog);
                    owner.helper.release();
                    if(result==0){
                        Toast.makeText(owner.activity,R.string.set_power_success,Toast.LENGTH_SHORT).show();
                    }else if(result==-5){
                        DialogUtils.showToast(owner.activity, owner.activity.getString(R.string.set_power_fail));
                    }else{
                        DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                                owner.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            });
            return;
        }
        // For example, summaries[0] "true" with index 3 builds POWER SAVE=ON and then POWER
        // SLEEP=30, each line ending in CRLF.
        String command="@PJL POWER SAVE="+(setSave?"ON":"OFF")+"\r\n";
        // map the selected list index back to sleep minutes; other values are sent unchanged
        int time;
        if(index==0){
            time=1;
        }else if(index==1){
            time=5;
        }else if(index==2){
            time=10;
        }else if(index==3){
            time=30;
        }else if(index==4){
            time=60;
        }else{
            // An index outside 0-4, such as -1, is sent as that many minutes.
            time=index;
        }
        command+="@PJL POWER SLEEP="+time+"\r\n";

        byte[] msg=PrinterClient.encode(command);
        lock.lock();
        try{
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // No reply is read; the code from sendCommand alone picks the success toast, the -5 toast
        // or the connect-failed dialog.
        final int result=PrinterClient.sendCommand(ip,msg);
        lock.unlock();
        owner.activity.runOnUiThread(new Runnable(){
            @Override
            public final void run() {
                DialogUtils.dismissDialog(owner.activity.progressDialog);
                owner.helper.release();
                if(result==0){
                    Toast.makeText(owner.activity,R.string.set_power_success,Toast.LENGTH_SHORT).show();
                }else if(result==-5){
                    DialogUtils.showToast(owner.activity, owner.activity.getString(R.string.set_power_fail));
                }else{
                    DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                            owner.activity.getString(R.string.printer_connect_failed_tip));
                }
            }
        });
    }
    public SetPowerTask(SetPowerConfirmListener setPowerConfirmListener){
        super();
        owner=setPowerConfirmListener;
    }
}
