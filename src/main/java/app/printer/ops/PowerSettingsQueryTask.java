/*
 * Reads the printer's power-save switch and sleep time over PJL and shows them on the power
 * settings screen. After the address check, it sends two queries under PrinterQuery.queryLock. It
 * then parses PrinterClient.response into a PowerSettingsInfo held in a PrinterResult, clears the
 * response and unlocks. A posted UI block dismisses the progress dialog, releases the helper and
 * acts on result.code. Code 0 fills summaries and selectedIndex, which SetPowerTask later reads
 * back; -5 shows a toast, and anything else shows the connect-failed dialog.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import app.printer.query.PrinterQuery;
import app.printer.client.PrinterClient;
import config.AppConfig;
import model.PrinterResult;
import power.PowerSettingsInfo;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Query current power-save / sleep settings from the printer.
 */
public final class PowerSettingsQueryTask implements Runnable {
    public final PowerSettingsConfirmListener owner;
    @Override
    public final void run() {
        // result is captured by the posted runnables; powerInfo is set only when parsing finishes,
        // so it is read only under code 0.
        PrinterResult result=new PrinterResult();
        String ip= AppConfig.printerIp;
        ReentrantLock lock= PrinterQuery.queryLock;
        // A bad address gives -6, so the block below shows the connect-failed dialog and the lock
        // is never taken.
        if(!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")){
            result.code=-6;
            owner.activity.runOnUiThread(new Runnable(){
                @Override
                public final void run() {
                    DialogUtils.dismissDialog(owner.activity.progressDialog);
                    owner.helper.release();
                    if(result.code==0){
                        PowerSettingsInfo info=result.powerInfo;
                        // Stores "true" or "false", the text SetPowerTask turns back into ON or
                        // OFF with Boolean.parseBoolean.
                        owner.activity.summaries[0]=String.valueOf(info.powerSaveEnabled==1);
                        // sleepIndex is used as an index into screenOffValues, so it must lie
                        // within that array.
                        owner.activity.summaries[1]=owner.activity.screenOffValues[info.sleepIndex];
                        owner.activity.selectedIndex=info.sleepIndex;
                        owner.activity.settingsAdapter.notifyDataSetChanged();
                    }else if(result.code==-5){
                        DialogUtils.showToast(owner.activity,owner.activity.getString(R.string.query_power_settings_fail));
                    }else{
                        DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                                owner.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            });
            return;
        }
        // Both queries go in one message, each ending in CRLF, and the reply is split on CRLF
        // below.
        String command="@PJL POWER SAVE=?\r\n" +
                "@PJL POWER SLEEP=?\r\n";
        byte[] msg=PrinterClient.encode(command);
        lock.lock();
        try{
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Any nonzero code skips parsing and reaches the UI unchanged as the connect-failed case.
        int res=PrinterClient.sendQuery(ip,msg,false);
        result.code=res;
        if(res==0){
            String response= PrinterClient.response;
            // Both keys must be present, or the reply counts as a query failure (-5).
            if(!response.contains("@PJL POWER SAVE=") || !response.contains("@PJL POWER SLEEP=")){
                result.code=-5;
            }else{
                PowerSettingsInfo info=new PowerSettingsInfo();
                String[] items=response.split("\r\n");
                try{
                    for(String item:items){
                        int time=0;
                        if(item.contains("@PJL POWER SAVE=")){
                            // Only the exact text ON counts: POWER SAVE=ON gives 1, and OFF or
                            // anything else gives 0.
                            info.powerSaveEnabled="ON".equals(item.substring(item.indexOf("=")+1))?1:0;
                        }else if(item.contains("@PJL POWER SLEEP=")){
                            // sleep minutes 1/5/10/30/60 map to list indices 0-4; other values are ignored
                            time=Integer.parseInt(item.substring(item.indexOf("=")+1));
                            // For example, POWER SLEEP=30 parses to 30 and gives index 3, while
                            // SLEEP=15 matches none of the cases and leaves sleepIndex unwritten.
                            if(time==1){
                                info.sleepIndex=0;
                            }else if(time==5){
                                info.sleepIndex=1;
                            }else if(time==10){
                                info.sleepIndex=2;
                            }else if(time==30){
                                info.sleepIndex=3;
                            }else if(time==60){
                                info.sleepIndex=4;
                            }
                        }
                    }
                    result.powerInfo=info;
                } catch (NumberFormatException e) {
                    // A sleep value that is not a plain integer is a query failure (-5).
                    result.code=-5;
                }
            }
        }
        // Cleared on every path past the send, before unlocking.
        PrinterClient.response=null;
        lock.unlock();
        owner.activity.runOnUiThread(new Runnable(){
            @Override
            public final void run() {
                DialogUtils.dismissDialog(owner.activity.progressDialog);
                owner.helper.release();
                if(result.code==0){
                    PowerSettingsInfo info=result.powerInfo;
                    owner.activity.summaries[0]=String.valueOf(info.powerSaveEnabled==1);
                    owner.activity.summaries[1]=owner.activity.screenOffValues[info.sleepIndex];
                    owner.activity.selectedIndex=info.sleepIndex;
                    owner.activity.settingsAdapter.notifyDataSetChanged();
                }else if(result.code==-5){
                    DialogUtils.showToast(owner.activity,owner.activity.getString(R.string.query_power_settings_fail));
                }else{
                    DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                            owner.activity.getString(R.string.printer_connect_failed_tip));
                }
            }
        });
    }

    public PowerSettingsQueryTask(PowerSettingsConfirmListener confirmListener){
        super();
        owner=confirmListener;
    }
}
