/*
 * Sends the PJL nozzle splicing test to the printer at AppConfig.printerIp and, if it succeeds,
 * opens a dialog where the user picks vertical and horizontal values. The address must match an
 * IPv4 pattern; if it does not, the result is -6 and nothing is sent. The send itself runs while
 * PrinterQuery.queryLock is held. On the UI thread the progress dialog is always closed. In the
 * dialog, help opens the help screen, cancel goes to DialogDismissListener, and confirm hands the
 * dialog and both spinners to SplicingConfirmClickListener. A failed send shows a message and
 * releases activity.connector at once.
 */
package app.printer.ops;

import android.graphics.Point;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.jalleno.cattleprinter.R;

import config.AppConfig;
import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import popup.AgreementDialog;
import app.util.DialogUtils;
import app.util.RationaleDialogs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NozzleSplicingTestTask implements Runnable {

    public final NozzleSplicingTestAction action;

    public NozzleSplicingTestTask(NozzleSplicingTestAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        final int result;
        String ip = AppConfig.printerIp;
        // Accepts dotted IPv4 without leading zeros and with a first octet of 1 to 255.
        Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        Matcher matcher = pattern.matcher(ip);
        if(!matcher.matches()){
            result = -6;    // 非法IP
        } else {
            byte[] cmd = PrinterClient.encode("@PJL NOZZLE SPLICING TEST\r\n");
            PrinterQuery.queryLock.lock();
            try {
                // An interrupt is only printed, and the test is still sent.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = PrinterClient.sendCommand(ip, cmd);
            PrinterQuery.queryLock.unlock();
        }

        action.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissDialog(action.activity.progressDialog);
                // On success activity.connector is not released here. It stays held while the
                // dialog is open, and the cancel button releases it through DialogDismissListener.
                if(result == 0){
                    AgreementDialog dialog = new AgreementDialog(action.activity, 0);
                    // The views come from the dialog's own layout and are used after show() to
                    // fill the spinners and wire the buttons.
                    Button helpButton = dialog.findViewById(R.id.helpButton);
                    Spinner verticalSpinner = dialog.findViewById(R.id.verticalSpinner);
                    Spinner horizontalSpinner = dialog.findViewById(R.id.horizontalSpinner);
                    Button positiveButton = dialog.findViewById(R.id.positiveButton);
                    Button negativeButton = dialog.findViewById(R.id.negativeButton);
                    dialog.show();

                    // 窗口大小设置为屏幕宽度的80%
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    Point screenSize = RationaleDialogs.getScreenSize(action.activity);
                    // Width is 80% of the screen width, cut to an int: a 1080-pixel-wide screen
                    // gives 864, and a 1079-pixel one gives 863 (863.2 truncated).
                    params.width = (int)(screenSize.x * 0.8);
                    dialog.getWindow().setAttributes(params);

                    // 设置垂直下拉框内容
                    String[] verticalValues = {"1", "2", "3", "4", "5"};
                    ArrayAdapter<String> verticalAdapter = new ArrayAdapter<>(action.activity, android.R.layout.simple_spinner_item, verticalValues);
                    verticalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    verticalSpinner.setAdapter(verticalAdapter);
                    // Index 0 selects "1", the first of the five values.
                    verticalSpinner.setSelection(0);

                    // 设置水平下拉框内容
                    String[] horizontalValues = {"1", "2", "3", "4", "5"};
                    ArrayAdapter<String> horizontalAdapter = new ArrayAdapter<>(action.activity, android.R.layout.simple_spinner_item, horizontalValues);
                    horizontalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    horizontalSpinner.setAdapter(horizontalAdapter);
                    // The horizontal list also starts on "1", so both values default to 1.
                    horizontalSpinner.setSelection(0);

                    helpButton.setOnClickListener(new InkboxHelpClickListener(action.activity));
                    negativeButton.setOnClickListener(new DialogDismissListener(action.activity, dialog));
                    // SplicingConfirmClickListener gets the spinners themselves, so it can read
                    // their selections when confirm is pressed.
                    positiveButton.setOnClickListener(new SplicingConfirmClickListener(action.activity, dialog, verticalSpinner, horizontalSpinner));
                } else {
                    if(result == -5){
                        DialogUtils.showToast(action.activity, action.activity.getString(R.string.correct_print_head_fail));
                    } else {
                        DialogUtils.showErrorDialog(action.activity, action.activity.getString(R.string.printer_connect_failed), action.activity.getString(R.string.printer_connect_failed_tip));
                    }
                    action.activity.connector.release();
                }
            }
        });
    }
}
