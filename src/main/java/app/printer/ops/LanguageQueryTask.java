/*
 * Asks the printer at AppConfig.printerIp for its PJL language, then on the UI thread opens the
 * language picker with that language checked. The address must match an IPv4 pattern; if it does
 * not, the code is -6 and nothing is sent. Under PrinterQuery.queryLock the task sends the query,
 * parses the shared PrinterClient.response into a 0 or 1 index, and clears the response before
 * unlocking. The UI step always closes the progress dialog and releases the loader, and the
 * picker's choice goes on to LanguageChoiceListener.
 */
package app.printer.ops;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import app.printer.client.PrinterClient;
import model.PrinterResult;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;
import app.util.hash.HashAccumulator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LanguageQueryTask implements  Runnable {

    public final LanguageQueryAction action;

    public LanguageQueryTask(LanguageQueryAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        PrinterResult outcome;
        String ip = AppConfig.printerIp;
        Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        Matcher matcher = pattern.matcher(ip);
        if(!matcher.matches()){     // ip非法
            outcome = new PrinterResult();
            outcome.code = -6;
        } else {
            byte[] cmd = PrinterClient.encode("@PJL LANGUAGE CODE=?\r\n");
            PrinterQuery.queryLock.lock();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            outcome = new PrinterResult();
            // response is shared and static, so it is read and then cleared below while
            // queryLock is still held. Another sender cannot replace it in between.
            outcome.code = PrinterClient.sendQuery(ip, cmd, false);
            if(outcome.code == 0){      // 向打印机发送查询命令成功
                if(!PrinterClient.response.contains("@PJL LANGUAGE CODE=")){
                    outcome.code = -5;  // 响应中不包含打印机语言
                } else {
                    String[] responses = PrinterClient.response.split("\r\n");
                    // Only the hash field is set below, so a language other than CHINESE or
                    // ENGLISH leaves it as the constructor made it.
                    HashAccumulator hashAccumulator = new HashAccumulator(1);
                    for(String res : responses){
                        // Every matching line is read, so if several appear, the last recognized
                        // language wins.
                        if(res.contains("@PJL LANGUAGE CODE=")) {
                            int index = res.indexOf("=");
                            // Everything after the first '=' is the language: "@PJL LANGUAGE
                            // CODE=ENGLISH" gives "ENGLISH" and index 1.
                            String language = res.substring(index+1);
                            if("CHINESE".equals(language)){
                                hashAccumulator.hash = 0;
                            } else if("ENGLISH".equals(language)){
                                hashAccumulator.hash = 1;
                            }
                        }
                    }
                    outcome.hashes = hashAccumulator;
                }
            }
            PrinterClient.response = null;
            PrinterQuery.queryLock.unlock();
        }

        action.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(action.activity.progressDialog);
                action.loader.release();
                if(outcome.code == 0){
                    // hashes is set only when the code is 0, so this check guards the read. The
                    // index picks the checked row of languageNames, and LanguageChoiceListener
                    // compares the new choice against it.
                    action.activity.currentIndex = outcome.hashes.hash;
                    action.activity.alertDialogBuilder.setTitle(action.activity.instance.getString(R.string.printer_language_settings));
                    action.activity.alertDialogBuilder.setSingleChoiceItems(action.activity.languageNames, action.activity.currentIndex, new LanguageChoiceListener(action.activity));
                    action.activity.alertDialogBuilder.show();
                } else {
                    if(outcome.code == -5){
                        DialogUtils.showToast(action.activity, action.activity.getString(R.string.query_printer_language_fail));
                    } else {
                        DialogUtils.showErrorDialog(action.activity, action.activity.getString(R.string.printer_connect_failed), action.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            }
        });
    }
}
