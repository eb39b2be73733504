/*
 * Sets the printer language with a PJL LANGUAGE CODE command built from the index in
 * SetLanguageAction, then reports the result on the UI thread. The address must match an IPv4
 * pattern; if it does not, the result is -6 and nothing is sent. A valid address gets the command
 * while PrinterQuery.queryLock is held. The UI step always closes the progress dialog and releases
 * the action's loader before showing the outcome.
 */
package app.printer.ops;

import android.widget.Toast;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SetLanguageTask implements Runnable {

    public final SetLanguageAction action;

    public SetLanguageTask(SetLanguageAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        String ip = AppConfig.printerIp;
        int language = action.language;
        final int result;
        Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        Matcher matcher = pattern.matcher(ip);
        if(!matcher.matches()){
            result = -6;
        } else {
            String strLanguage = "";
            // Index 0 becomes CHINESE and 1 becomes ENGLISH, the same mapping LanguageQueryTask
            // uses when it reads the language; for 1 the command is "@PJL LANGUAGE
            // CODE=ENGLISH\r\n". Any other index leaves strLanguage empty.
            switch(language){
                case 0:{
                    strLanguage = "CHINESE";
                    break;
                }
                case 1:{
                    strLanguage = "ENGLISH";
                    break;
                }
            }
            byte[] cmd = PrinterClient.encode("@PJL LANGUAGE CODE="+strLanguage+"\r\n");
            PrinterQuery.queryLock.lock();
            try {
                // An interrupt is only printed, and the command is still sent.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = PrinterClient.sendCommand(ip, cmd);
            PrinterQuery.queryLock.unlock();
        }

        Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(action.activity.progressDialog);
                action.loader.release();
                if(result == 0){
                    Toast.makeText(action.activity, action.activity.instance.getString(R.string.set_printer_language_success), Toast.LENGTH_SHORT).show();
                } else {
                    // -5 gives the set-failed toast; -6 and any other nonzero code show the
                    // connection error dialog.
                    if(result == -5){
                        DialogUtils.showToast(action.activity, action.activity.getString(R.string.set_printer_language_fail));
                    } else {
                        DialogUtils.showErrorDialog(action.activity, action.activity.getString(R.string.printer_connect_failed), action.activity.getString(R.string.printer_connect_failed_tip));
                    }
                }
            }
        };

        action.activity.runOnUiThread(uiTask);
    }
}
