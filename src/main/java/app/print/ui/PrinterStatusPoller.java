/*
 * Keeps the home screen's printer panel in step with the device. Each round queries status for
 * AppConfig.printerIp on the polling thread, then posts one UI-thread runnable. That runnable
 * writes the battery view, four ink gauges and the status dot and text. The last seen values are
 * left in MainActivity's pendingState, printerState and statusCode fields. A failed query, meaning
 * any code other than 0, resets every gauge to zero and marks the printer offline with
 * printerState -1.
 */
package app.print.ui;

import android.util.Log;

import app.printer.query.PrinterQuery;
import model.PrinterResult;
import model.PrinterStatus;
import config.AppConfig;
import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.MainActivity;

/**
 * Background poll until its thread is interrupted. While the activity is resumed, it queries the
 * printer every 3 seconds and pushes the status into the home screen views on the UI thread.
 */
public final class PrinterStatusPoller implements Runnable
{
    /**
     * Supplies the resumed flag, the views to update and the localizedContext used for every
     * status string; colors come from the activity itself through getColor.
     */
    public final MainActivity activity;
    
    public PrinterStatusPoller(MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // 轮询查询状态
        while (true)
        {
            // While not resumed, nothing is queried, but the loop still sleeps and checks
            // again.
            if (this.activity.resumed)
            {
                Log.d("MainActivity", "Querying Homepage Info......");
                // The IP is read each round, so a new value in AppConfig.printerIp takes effect on
                // the next query.
                PrinterResult result = PrinterQuery.queryStatus(AppConfig.printerIp);
                
                // The runnable captures result; this compiles because each round declares a new
                // effectively final local.
                this.activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Code 0 is the only success; any other code takes the offline branch
                        // below.
                        if (result.code == 0)
                        {
                            PrinterStatus printerStatus = result.status;
                            // pendingState mirrors batteryState and is the value that decides the
                            // battery text below.
                            activity.pendingState = printerStatus.batteryState;
                            
                            // 更新电池信息
                            activity.batteryView.chargeState = printerStatus.batteryState;
                            // Both fields are set before invalidate() asks the view to redraw.
                            activity.batteryView.batteryLevel = printerStatus.batteryPercent;
                            activity.batteryView.invalidate();
                            // A batteryState of 3 blanks the percentage text, and every other
                            // state shows the percent.
                            if (activity.pendingState == 3)
                            {
                                activity.remainBatteryTextView.setText("");
                            }
                            else
                            {
                                // Example: batteryPercent 75 shows "75%".
                                activity.remainBatteryTextView.setText(printerStatus.batteryPercent + "%");
                            }
                            
                            // 更新墨量信息
                            activity.cyanInkView.setInkStatus(printerStatus.cyanState);
                            // Each ink gauge gets its state and then its percent, in the order
                            // cyan, magenta, yellow, black.
                            activity.cyanInkView.setInkValue(printerStatus.cyanPercent);
                            activity.magentaInkView.setInkStatus(printerStatus.magentaState);
                            activity.magentaInkView.setInkValue(printerStatus.magentaPercent);
                            activity.yellowInkView.setInkStatus(printerStatus.yellowState);
                            activity.yellowInkView.setInkValue(printerStatus.yellowPercent);
                            activity.blackInkView.setInkStatus(printerStatus.blackState);
                            activity.blackInkView.setInkValue(printerStatus.blackPercent);
                            
                            // 根据打印机状态，更新打印机状态信息
                            activity.printerState = printerStatus.deviceState;
                            // printerState picks the switch branch, and statusCode picks the
                            // message within it.
                            activity.statusCode = printerStatus.deviceCode;
                            // Only states 1, 2 and 3 touch the status dot and text. Any other
                            // deviceState leaves the previous color and text in place, though
                            // printerState and statusCode are still updated.
                            switch (activity.printerState)
                            {
                                case 1:
                                    activity.printerStatusView.setViewColor(activity.getColor(R.color.green));
                                    activity.printerStatusTextView.setTextColor(activity.getColor(R.color.green));
                                    // 0x10 is 16, the same code that state 3 shows as
                                    // paper_shortage; in state 1 it keeps the green color but
                                    // shows please_add_paper instead of online.
                                    if (activity.statusCode == 0x10)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.please_add_paper));
                                    }
                                    else
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.online));
                                    }
                                    break;
                                // State 2 ignores statusCode and always shows printing in green.
                                case 2:
                                    activity.printerStatusView.setViewColor(activity.getColor(R.color.green));
                                    activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.printing));
                                    activity.printerStatusTextView.setTextColor(activity.getColor(R.color.green));
                                    break;
                                // State 3 first paints both views yellow2. Codes 16, 48, 49, 50
                                // and 52 to 56 keep that color, and every other code is repainted
                                // red in the else branch.
                                case 3:
                                    activity.printerStatusView.setViewColor(activity.getColor(R.color.yellow2));
                                    activity.printerStatusTextView.setTextColor(activity.getColor(R.color.yellow2));
                                    // Example: statusCode 54 fails the tests for 16, 48, 49, 50
                                    // and 52, then matches the 53 to 55 test, so the text reads
                                    // ink_cartridge_color_exhaust in yellow2.
                                    if (16 == activity.statusCode)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.paper_shortage));
                                    }
                                    else if (48 == activity.statusCode)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.ink_cartridge_not_installed));
                                    }
                                    else if (49 == activity.statusCode)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.ink_cartridge_mismatch));
                                    }
                                    else if (50 == activity.statusCode)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.ink_cartridge_exhaust));
                                    }
                                    else if (52 == activity.statusCode)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.ink_cartridge_open));
                                    }
                                    else if (53 == activity.statusCode
                                        || 54 == activity.statusCode
                                        || 55 == activity.statusCode)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.ink_cartridge_color_exhaust));
                                    }
                                    else if (56 == activity.statusCode)
                                    {
                                        activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.ink_cartridge_black_exhaust));
                                    }
                                    else
                                    {
                                        // 其余状态码按错误以红色显示
                                        activity.printerStatusView.setViewColor(activity.getColor(R.color.red));
                                        // The dot and the text both turn red, replacing the
                                        // yellow2 set at the start of case 3.
                                        activity.printerStatusTextView.setTextColor(activity.getColor(R.color.red));
                                        // Example: statusCode 51 misses every yellow test above,
                                        // turns red here and shows ink_cartridge_error.
                                        if (32 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.paper_mismatch));
                                        }
                                        else if (33 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.paper_feed_fail));
                                        }
                                        else if (34 == activity.statusCode
                                            || 35 == activity.statusCode
                                            || 36 == activity.statusCode)
                                        {
                                            // Codes 34, 35 and 36 share the single paper_jam
                                            // message.
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.paper_jam));
                                        }
                                        else if (51 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.ink_cartridge_error));
                                        }
                                        else if (64 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.print_head_recoverable_error));
                                        }
                                        else if (80 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.print_data_error));
                                        }
                                        else if (96 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.battery_illegal));
                                        }
                                        else if (128 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.print_head_communication_fail));
                                        }
                                        else if (129 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.print_head_malfunction));
                                        }
                                        else if (130 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.motor_return_fail));
                                        }
                                        else if (131 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.motor_reach_flash_spray_position_fail));
                                        }
                                        else if (132 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.feed_motor_malfunction));
                                        }
                                        else if (133 == activity.statusCode)
                                        {
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.carriage_motor_malfunction));
                                        }
                                        else
                                        {
                                            // Any code not listed, such as 0 or 65, still shows
                                            // red with unknown_error.
                                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.unknown_error));
                                        }
                                    }
                                    break;
                            }
                        }
                        else
                        {
                            // 更新电池信息
                            activity.batteryView.chargeState = 0;
                            activity.batteryView.batteryLevel = 0;
                            activity.batteryView.invalidate();
                            // Unlike the success path, which blanks the text for batteryState 3, a
                            // failed query always shows 0%.
                            activity.remainBatteryTextView.setText("0%");
                            
                            // 更新墨量信息
                            activity.cyanInkView.setInkStatus(0);
                            // Every gauge goes to state 0 and value 0, so no stale ink level
                            // survives a failed query.
                            activity.cyanInkView.setInkValue(0);
                            activity.magentaInkView.setInkStatus(0);
                            activity.magentaInkView.setInkValue(0);
                            activity.yellowInkView.setInkStatus(0);
                            activity.yellowInkView.setInkValue(0);
                            activity.blackInkView.setInkStatus(0);
                            activity.blackInkView.setInkValue(0);
                            
                            // 关闭打印机信息
                            activity.printerState = -1;
                            // printerState -1 marks the failed query. statusCode and pendingState
                            // are not touched here, so they keep their last successful values.
                            activity.printerStatusView.setViewColor(activity.getColor(R.color.gray));
                            activity.printerStatusTextView.setText(activity.localizedContext.getString(R.string.offline));
                            activity.printerStatusTextView.setTextColor(activity.getColor(R.color.gray));
                        }
                    }
                });
            }
            
            try
            {
                // The sleep runs every round, including while not resumed, so the loop never
                // spins. An interruption ends the polling.
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
                // Thread.sleep throws at once if the thread's interrupt flag is already set, so an
                // interrupt that lands during a query still ends the loop at the next sleep.
                return;
            }
        }
    }
}
