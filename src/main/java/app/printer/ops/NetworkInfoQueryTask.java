/*
 * Queries the printer at AppConfig.printerIp for its Wi-Fi SAP and STA settings in one PJL batch
 * and shows them in the activity's info list. After the address check, the run takes
 * PrinterQuery.queryLock and sends with PrinterClient.sendQuery. It then reads
 * PrinterClient.response and parses it line by line into a NetworkInfo held in a PrinterResult.
 * Finally it clears the response, unlocks and posts to the UI thread. Each of the three return
 * paths posts the same UI block. That block dismisses the owner's dialog, releases its helper and
 * picks a view by result.code: 0 fills infoMap, -5 shows a toast, and anything else shows the
 * connect-failed dialog.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.R;

import app.util.DialogUtils;
import app.printer.query.PrinterQuery;
import app.printer.client.PrinterClient;
import config.AppConfig;
import model.PrinterResult;
import result.NetworkInfo;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Built fresh for every callback; the task keeps only the listener and reaches the activity,
 * dialog and helper through it.
 */
public final class NetworkInfoQueryTask implements Runnable {
    public final NetworkInfoConfirmListener owner;
    @Override
    public final void run() {
        // result is captured by the posted runnables, so its code is set before each post, and
        // networkInfo is filled only on a successful parse.
        PrinterResult result=new PrinterResult();
        String ip= AppConfig.printerIp;
        ReentrantLock lock= PrinterQuery.queryLock;
        if(!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")){
            // -6 falls through to the final else of the UI block, so the user sees the
            // connect-failed dialog; the query lock is never taken on this path.
            result.code=-6;
            owner.activity.runOnUiThread(new Runnable(){
                @Override
                public final void run() {
                    // Dismissing the dialog and releasing the helper come before the branch, so
                    // both happen whatever the outcome.
                    DialogUtils.dismissDialog(owner.dialog);
                    owner.helper.release();
                    // In this block code is -6, so only the final else can run; the branches
                    // mirror the UI block posted at the end of run.
                    if(result.code==0){
                        NetworkInfo info=result.networkInfo;
                        owner.activity.infoMap.put("WIFI SAP\u5f00\u5173",info.sapEnabled==1?
                                owner.activity.getString(R.string.enabled): owner.activity.getString(R.string.not_enabled));
                        owner.activity.infoMap.put("WIFI SAP\u540d\u79f0",info.sapName);
                        owner.activity.infoMap.put("WIFI SAP\u5bc6\u7801",info.sapPassword);
                        owner.activity.infoMap.put("WIFI SAP IPv4",info.sapIpv4);
                        owner.activity.infoMap.put("WIFI SAP\u7f51\u5173",info.sapGateway);
                        owner.activity.infoMap.put("WIFI SAP\u5b50\u7f51\u63a9\u7801",info.sapSubnet);
                        owner.activity.infoMap.put("WIFI STA\u5f00\u5173",info.staEnabled==1?
                                owner.activity.getString(R.string.enabled): owner.activity.getString(R.string.not_enabled));
                        owner.activity.infoMap.put("WIFI STA\u8fde\u63a5\u72b6\u6001",owner.activity.getString(info.staLinked==1?
                                R.string.connected: R.string.unconnected));
                        if(info.staEnabled==1){
                            owner.activity.infoMap.put("WIFI STA\u540d\u79f0",info.staName);
                            owner.activity.infoMap.put("WIFI STA\u5bc6\u7801",info.staPassword);
                            owner.activity.infoMap.put("WIFI STA IPv4",info.staIpv4);
                            owner.activity.infoMap.put("WIFI STA\u7f51\u5173",info.staGateway);
                            owner.activity.infoMap.put("WIFI STA\u5b50\u7f51\u63a9\u7801",info.staSubnet);
                        }
                        owner.activity.loadItems();
                        owner.activity.infoAdapter.notifyDataSetChanged();
                    }else if(result.code==-5){
                        DialogUtils.showToast(owner.activity,owner.activity.getString(R.string.query_network_info_fail));
                    }else{
                        DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                                owner.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            });
            return;
        }
        // Seven queries go out as one message, each ending in CRLF; the reply is later split on
        // the same CRLF separator.
        byte[] command= PrinterClient.encode("@PJL WIFI SAP ENABLE=?\r\n" +
                "@PJL WIFI SAP CFG=?\r\n" +
                "@PJL WIFI SAP IPV4=?\r\n" +
                "@PJL WIFI STA ENABLE=?\r\n" +
                "@PJL WIFI STA CFG=?\r\n" +
                "@PJL WIFI STA IPV4=?\r\n" +
                "@PJL WIFI STA LINKED=?\r\n");
        // The shared query lock is held from the send until PrinterClient.response is cleared,
        // because that reply field is shared by every task using PrinterClient.
        lock.lock();
        try{
            // Pauses 50 ms while already holding the lock, before sending; an interrupt only
            // prints its stack trace and the send still goes ahead.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A return of 0 means the reply can be read from PrinterClient.response below; any other
        // value ends the task early and reaches the UI as the failure code.
        int res=PrinterClient.sendQuery(ip,command,false);
        result.code=res;
        if(res!=0){
            // The response is cleared and the lock released before this early return, so the
            // lock() above is paired with an unlock on this path too.
            PrinterClient.response=null;
            lock.unlock();
            owner.activity.runOnUiThread(new Runnable(){
                @Override
                public final void run() {
                    DialogUtils.dismissDialog(owner.dialog);
                    owner.helper.release();
                    // Here code is the nonzero value from sendQuery, so -5 gives the toast and any
                    // other value gives the connect-failed dialog.
                    if(result.code==0){
                        NetworkInfo info=result.networkInfo;
                        owner.activity.infoMap.put("WIFI SAP\u5f00\u5173",info.sapEnabled==1?
                                owner.activity.getString(R.string.enabled): owner.activity.getString(R.string.not_enabled));
                        owner.activity.infoMap.put("WIFI SAP\u540d\u79f0",info.sapName);
                        owner.activity.infoMap.put("WIFI SAP\u5bc6\u7801",info.sapPassword);
                        owner.activity.infoMap.put("WIFI SAP IPv4",info.sapIpv4);
                        owner.activity.infoMap.put("WIFI SAP\u7f51\u5173",info.sapGateway);
                        owner.activity.infoMap.put("WIFI SAP\u5b50\u7f51\u63a9\u7801",info.sapSubnet);
                        owner.activity.infoMap.put("WIFI STA\u5f00\u5173",info.staEnabled==1?
                                owner.activity.getString(R.string.enabled): owner.activity.getString(R.string.not_enabled));
                        owner.activity.infoMap.put("WIFI STA\u8fde\u63a5\u72b6\u6001",owner.activity.getString(info.staLinked==1?
                                R.string.connected: R.string.unconnected));
                        if(info.staEnabled==1){
                            owner.activity.infoMap.put("WIFI STA\u540d\u79f0",info.staName);
                            owner.activity.infoMap.put("WIFI STA\u5bc6\u7801",info.staPassword);
                            owner.activity.infoMap.put("WIFI STA IPv4",info.staIpv4);
                            owner.activity.infoMap.put("WIFI STA\u7f51\u5173",info.staGateway);
                            owner.activity.infoMap.put("WIFI STA\u5b50\u7f51\u63a9\u7801",info.staSubnet);
                        }
                        owner.activity.loadItems();
                        owner.activity.infoAdapter.notifyDataSetChanged();
                    }else if(result.code==-5){
                        DialogUtils.showToast(owner.activity,owner.activity.getString(R.string.query_network_info_fail));
                    }else{
                        DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                                owner.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            });
            return;
        }
        String response= PrinterClient.response;
        // A reply missing any of SAP ENABLE, SAP CFG, SAP IPV4 or STA ENABLE counts as a query
        // failure (-5). The STA CFG, STA IPV4 and STA LINKED lines are optional.
        if(!response.contains("@PJL WIFI SAP ENABLE=")||!response.contains("@PJL WIFI SAP CFG=")||!response.contains("@PJL WIFI SAP IPV4=")
            ||!response.contains("@PJL WIFI STA ENABLE=")){
            result.code=-5;
        }else{
            NetworkInfo info=new NetworkInfo();
            // Each CRLF-separated line is tested against the keys in order; a line takes at most
            // one branch, and lines matching no key are skipped.
            String[] items=response.split("\r\n");
            for(String item:items){
                if(item.contains("@PJL WIFI SAP ENABLE=")){
                    // Only the exact text ON after the first = counts as enabled: SAP ENABLE=ON
                    // gives 1, while OFF or any other text gives 0.
                    info.sapEnabled="ON".equals(item.substring(item.indexOf("=")+1))?1:0;
                }else if(item.contains("@PJL WIFI SAP CFG=")&&item.contains("\",\"")){
                    // The line has the form CFG="name","password". The name ends at the first ","
                    // and the password runs to the last quote, so "Lab","pw1" gives Lab and pw1.
                    // A line without that pair leaves both unset, as a short IPV4 line does.
                    info.sapName=item.substring(item.indexOf("=\"")+2,item.indexOf("\","));
                    info.sapPassword=item.substring(item.indexOf(",\"")+2,item.lastIndexOf("\""));
                }else if(item.contains("@PJL WIFI SAP IPV4=")){
                    // "ip","subnet mask","gateway"
                    String[] infoArr=item.split("\",\"");
                    if(infoArr.length==3){
                        info.sapIpv4=infoArr[0].substring(infoArr[0].indexOf("\"") + 1);
                        info.sapSubnet=infoArr[1];
                        info.sapGateway=infoArr[2].substring(0,infoArr[2].lastIndexOf("\""));
                    }
                }else if(item.contains("@PJL WIFI STA ENABLE=")){
                    // The STA ENABLE, CFG and IPV4 lines are parsed exactly as their SAP
                    // counterparts above.
                    info.staEnabled="ON".equals(item.substring(item.indexOf("=")+1))?1:0;
                }else if(item.contains("@PJL WIFI STA CFG=")&&item.contains("\",\"")){
                    info.staName=item.substring(item.indexOf("=\"")+2,item.indexOf("\","));
                    info.staPassword=item.substring(item.indexOf(",\"")+2,item.lastIndexOf("\""));
                }else if(item.contains("@PJL WIFI STA IPV4=")){
                    String[] infoArr=item.split("\",\"");
                    if(infoArr.length==3){
                        info.staIpv4=infoArr[0].substring(infoArr[0].indexOf("\"") + 1);
                        info.staSubnet=infoArr[1];
                        info.staGateway=infoArr[2].substring(0,infoArr[2].lastIndexOf("\""));
                    }
                }else if(item.contains("@PJL WIFI STA LINKED=")){
                    // LINKED uses the same exact-ON test; without a LINKED line, staLinked is not
                    // written here.
                    info.staLinked="ON".equals(item.substring(item.indexOf("=")+1))?1:0;
                }
            }
            // networkInfo is set only when the required keys were found, which is also the only
            // case where code is still 0.
            result.networkInfo=info;
        }
        // Cleared on both the success and -5 outcomes before unlocking, matching the early-return
        // path.
        PrinterClient.response=null;
        lock.unlock();
        // Posted to the UI thread because it touches the dialog, infoMap and adapter; on this path
        // code is either 0 or -5.
        owner.activity.runOnUiThread(new Runnable(){
            @Override
            public final void run() {
                DialogUtils.dismissDialog(owner.dialog);
                owner.helper.release();
                // Code 0 here means networkInfo was set just above, so info is non-null in this
                // branch.
                if(result.code==0){
                    NetworkInfo info=result.networkInfo;
                    owner.activity.infoMap.put("WIFI SAP\u5f00\u5173",info.sapEnabled==1?
                            owner.activity.getString(R.string.enabled): owner.activity.getString(R.string.not_enabled));
                    // Values are stored exactly as parsed; a field the reply did not supply is put
                    // with whatever NetworkInfo already held.
                    owner.activity.infoMap.put("WIFI SAP\u540d\u79f0",info.sapName);
                    owner.activity.infoMap.put("WIFI SAP\u5bc6\u7801",info.sapPassword);
                    owner.activity.infoMap.put("WIFI SAP IPv4",info.sapIpv4);
                    owner.activity.infoMap.put("WIFI SAP\u7f51\u5173",info.sapGateway);
                    owner.activity.infoMap.put("WIFI SAP\u5b50\u7f51\u63a9\u7801",info.sapSubnet);
                    owner.activity.infoMap.put("WIFI STA\u5f00\u5173",info.staEnabled==1?
                            owner.activity.getString(R.string.enabled): owner.activity.getString(R.string.not_enabled));
                    owner.activity.infoMap.put("WIFI STA\u8fde\u63a5\u72b6\u6001",owner.activity.getString(info.staLinked==1?
                            R.string.connected: R.string.unconnected));
                    // The five STA detail keys are written only when STA is enabled; with STA off,
                    // this query does not touch them in infoMap.
                    if(info.staEnabled==1){
                        owner.activity.infoMap.put("WIFI STA\u540d\u79f0",info.staName);
                        owner.activity.infoMap.put("WIFI STA\u5bc6\u7801",info.staPassword);
                        owner.activity.infoMap.put("WIFI STA IPv4",info.staIpv4);
                        owner.activity.infoMap.put("WIFI STA\u7f51\u5173",info.staGateway);
                        owner.activity.infoMap.put("WIFI STA\u5b50\u7f51\u63a9\u7801",info.staSubnet);
                    }
                    owner.activity.loadItems();
                    owner.activity.infoAdapter.notifyDataSetChanged();
                }else if(result.code==-5){
                    DialogUtils.showToast(owner.activity,owner.activity.getString(R.string.query_network_info_fail));
                }else{
                    DialogUtils.showErrorDialog(owner.activity,owner.activity.getString(R.string.printer_connect_failed),
                            owner.activity.getString(R.string.printer_connect_failed_tip));
                }
            }
        });
    }

    /**
     * The task stores only the listener; activity, dialog and helper are read through it when
     * needed.
     */
    public NetworkInfoQueryTask(NetworkInfoConfirmListener confirmListener){
        super();
        owner=confirmListener;
    }
}
