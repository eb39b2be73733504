/*
 * Asks the printer at the configured IP address for its consumable levels and shows them on the
 * consumable info screen. It runs on a worker thread and first checks the address. It then sends
 * one PJL query while holding a lock shared with PrinterQuery, and parses the reply into a
 * ConsumableInfo with an ink type plus a status code and percent for each of cyan, magenta, yellow
 * and black. The outcome travels as a PrinterResult whose code is 0, -5 or -6 or is the send
 * error. A UI-thread step turns that into map entries, a toast or an error dialog.
 */
package app.printer.ops;

import android.util.Log;

import config.AppConfig;
import app.printer.model.ConsumableInfo;
import model.PrinterResult;
import app.printer.client.PrinterClient;
import app.printer.query.PrinterQuery;
import app.util.DialogUtils;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.settings.ConsumableInfoActivity;

import java.util.concurrent.locks.ReentrantLock;

public final class ConsumableQueryTask implements Runnable {
    /**
     * The listener supplies the activity, the progress dialog and the network manager that the UI
     * step below works on.
     */
    public final ConsumableInfoTaskListener listener;

    @Override
    public final void run() {

        PrinterResult result;
        String printerIp = AppConfig.printerIp;
        // The lock is PrinterQuery's static queryLock, so printer exchanges by any code that takes
        // it run one at a time.
        ReentrantLock lock = PrinterQuery.queryLock;
        // 验证 IPv4 地址是否合法
        if (!printerIp.matches(
                "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                        "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                        "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                        "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")
        ) {
            result = new PrinterResult();
            result.code = -6;
        } else {
            // The query is a single PJL line ending in CR LF, encoded before the lock is taken.
            byte[] bytes = PrinterClient.encode("@PJL CONSUMABLE INFO=?\r\n");

            lock.lock();
            try {
                // Each query waits 50 ms once the lock is held. An interrupt is only logged, and
                // the query still goes ahead.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            result = new PrinterResult();
            // Only a code of 0 leads to reading the reply. The reply text comes from the static
            // PrinterClient.response field, not from the return value.
            result.code = PrinterClient.sendQuery(printerIp, bytes, false);

            if (result.code == 0) {

                // A reply without the consumable marker fails with -5, the code the UI maps to the
                // query-failed toast rather than the connection dialog.
                if (!PrinterClient.response.contains("@PJL CONSUMABLE INFO=")) {
                    result.code = -5;
                    PrinterClient.response = null;
                } else {
                    ConsumableInfo info = new ConsumableInfo();
                    // Only lines carrying the marker are parsed. If several do, later lines
                    // overwrite the fields set by earlier ones.
                    String[] lines = PrinterClient.response.split("\r\n");

                    try {
                        for (String line : lines) {
                            if (line.contains("@PJL CONSUMABLE INFO=")) {
                                // Double quotes are stripped first so that a quoted status such as
                                // "LOW" compares equal to the plain names below.
                                line = line.replaceAll("\"", "");
                                Log.d("tag", "s = " + line);

                                // CMYK must be tested before CMY, because any line containing CMYK
                                // also contains CMY and would otherwise be read as type 1. A line
                                // with none of the three leaves inkType unchanged.
                                if (line.contains("CMYK")) {
                                    info.inkType = 0;
                                } else if (line.contains("CMY")) {
                                    info.inkType = 1;
                                } else if (line.contains("MONO")) {
                                    info.inkType = 2;
                                }

                                // Splitting on ] leaves each ink in its own part, still carrying
                                // its opening bracket. A line ending
                                // CMYK[C=NORMAL,PERCENT=80][K=LOW,PERCENT=12] gives the parts
                                // ...CMYK[C=NORMAL,PERCENT=80 and [K=LOW,PERCENT=12, so cyan gets
                                // status 0 and 80, and black gets status 1 and 12.
                                for (String part : line.split("]")) {
                                    // Because the tests form an else-if chain, each part is read
                                    // as at most one ink, with cyan checked first.
                                    if (part.contains("[C=") && part.contains(",PERCENT=")) {
                                        // The status is the text between the three-character tag
                                        // [C= and ,PERCENT=. Any text other than NORMAL, LOW, ZERO
                                        // or ERROR leaves cyanStatus unchanged.
                                        String color = part.substring(
                                                part.indexOf("[C=") + 3,
                                                part.indexOf(",PERCENT=")
                                        );

                                        // Cyan status
                                        if ("NORMAL".equals(color)) {
                                            info.cyanStatus = 0;
                                        }
                                        if ("LOW".equals(color)) {
                                            info.cyanStatus = 1;
                                        }
                                        if ("ZERO".equals(color)) {
                                            info.cyanStatus = 2;
                                        }
                                        if ("ERROR".equals(color)) {
                                            info.cyanStatus = 3;
                                        }

                                        // Offset 9 is the length of ",PERCENT=". The rest of the part
                                        // must be only digits, or parseInt throws
                                        // NumberFormatException and the query gives -5.
                                        String percent = part.substring(
                                                part.indexOf(",PERCENT=") + 9
                                        );
                                        info.cyanPercent = Integer.parseInt(percent);

                                    } else if (part.contains("[M=") && part.contains(",PERCENT=")) {
                                        // Magenta, yellow and black parts are parsed exactly like
                                        // cyan: NORMAL, LOW, ZERO and ERROR map to 0 to 3, and the
                                        // percent is everything after ,PERCENT=.
                                        String color = part.substring(
                                                part.indexOf("[M=") + 3,
                                                part.indexOf(",PERCENT=")
                                        );

                                        // Magenta status
                                        if ("NORMAL".equals(color)) {
                                            info.magentaStatus = 0;
                                        }
                                        if ("LOW".equals(color)) {
                                            info.magentaStatus = 1;
                                        }
                                        if ("ZERO".equals(color)) {
                                            info.magentaStatus = 2;
                                        }
                                        if ("ERROR".equals(color)) {
                                            info.magentaStatus = 3;
                                        }

                                        String percent = part.substring(
                                                part.indexOf(",PERCENT=") + 9
                                        );
                                        info.magentaPercent = Integer.parseInt(percent);

                                    } else if (part.contains("[Y=") && part.contains(",PERCENT=")) {
                                        String color = part.substring(
                                                part.indexOf("[Y=") + 3,
                                                part.indexOf(",PERCENT=")
                                        );

                                        // Yellow status
                                        if ("NORMAL".equals(color)) {
                                            info.yellowStatus = 0;
                                        }
                                        if ("LOW".equals(color)) {
                                            info.yellowStatus = 1;
                                        }
                                        if ("ZERO".equals(color)) {
                                            info.yellowStatus = 2;
                                        }
                                        if ("ERROR".equals(color)) {
                                            info.yellowStatus = 3;
                                        }

                                        String percent = part.substring(
                                                part.indexOf(",PERCENT=") + 9
                                        );
                                        info.yellowPercent = Integer.parseInt(percent);

                                    } else if (part.contains("[K=") && part.contains(",PERCENT=")) {
                                        String color = part.substring(
                                                part.indexOf("[K=") + 3,
                                                part.indexOf(",PERCENT=")
                                        );

                                        // Black status
                                        if ("NORMAL".equals(color)) {
                                            info.blackStatus = 0;
                                        }
                                        if ("LOW".equals(color)) {
                                            info.blackStatus = 1;
                                        }
                                        if ("ZERO".equals(color)) {
                                            info.blackStatus = 2;
                                        }
                                        if ("ERROR".equals(color)) {
                                            info.blackStatus = 3;
                                        }

                                        String percent = part.substring(
                                                part.indexOf(",PERCENT=") + 9
                                        );
                                        info.blackPercent = Integer.parseInt(percent);
                                    }
                                }
                            }
                        }

                        // consumableInfo is set only on this path, and the UI reads it only when the code is 0.
                        result.consumableInfo = info;
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // A percent that is not a plain number fails the query with -5, as in
                        // PrinterQuery, so the lock is still released below.
                        result.code = -5;
                    }
                    // The shared response is cleared once parsing ends, whether or not it
                    // succeeded, so the next reader under the lock does not see this reply.
                    PrinterClient.response = null;
                }
            } else {
                // After a failed send the response is cleared as well, and result.code keeps the
                // error from sendQuery.
                PrinterClient.response = null;
            }

            // 释放锁
            lock.unlock();
        }

        // The result is copied into a final local because result is assigned in several branches,
        // so the anonymous Runnable cannot capture it directly.
        final PrinterResult finalResult = result;
        // Everything from here touches views and activity state, so it is posted to the UI thread
        // of the listener's activity.
        this.listener.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                DialogUtils.dismissDialog(listener.dialog);
                // The dialog is dismissed and the network manager released before any outcome is
                // shown, on success and on failure alike.
                listener.networkManager.release();

                // -5, meaning no marker or an unparsable reply, gives a short toast. Every other
                // non-zero code, including -6 for a bad address and send errors, gives the
                // connection-failed dialog.
                if (finalResult.code != 0) {
                    if (finalResult.code == -5) {
                        DialogUtils.showToast(
                                listener.activity,
                                listener.activity.getString(R.string.query_consumable_info_fail)
                        );
                    } else {
                        DialogUtils.showErrorDialog(
                                listener.activity,
                                listener.activity.getString(R.string.printer_connect_failed),
                                listener.activity.getString(R.string.printer_connect_failed_tip)
                        );
                    }
                } else {
                    ConsumableInfo info = finalResult.consumableInfo;
                    // An inkType outside 0 to 2 writes no ink-type entry.
                    switch (info.inkType) {
                        case 0:
                            listener.activity.inkValues.put("墨水类型", "CMYK");
                            break;
                        case 1:
                            listener.activity.inkValues.put("墨水类型", "CMY");
                            break;
                        case 2:
                            listener.activity.inkValues.put("墨水类型", "MONO");
                            break;
                    }

                    // Cyan
                    switch (info.cyanStatus) {
                        case 0:
                            // Each entry is the localized status word followed by the percent in
                            // brackets, so status 0 with 80 gives the normal string plus (80%). A
                            // status outside 0 to 3 writes no entry for that ink.
                            listener.activity.inkValues.put(
                                    "青色墨水状态", listener.activity.getString(
                                            R.string.normal) + "("
                                            + info.cyanPercent + "%)"
                            );
                            break;
                        case 1:
                            listener.activity.inkValues.put(
                                    "青色墨水状态", listener.activity.getString(
                                            R.string.low_ink_volume) + "("
                                            + info.cyanPercent + "%)"
                            );
                            break;
                        case 2:
                            listener.activity.inkValues.put(
                                    "青色墨水状态", listener.activity.getString(
                                            R.string.exhaust) + "("
                                            + info.cyanPercent + "%)"
                            );
                            break;
                        case 3:
                            listener.activity.inkValues.put(
                                    "青色墨水状态", listener.activity.getString(
                                            R.string.error) + "("
                                            + info.cyanPercent + "%)"
                            );
                            break;
                    }

                    // Magenta
                    switch (info.magentaStatus) {
                        case 0:
                            // Magenta, yellow and black follow the cyan pattern, each under its
                            // own fixed key and with its own percent.
                            listener.activity.inkValues.put(
                                    "洋红色墨水状态", listener.activity.getString(
                                            R.string.normal) + "("
                                            + info.magentaPercent + "%)"
                            );
                            break;
                        case 1:
                            listener.activity.inkValues.put(
                                    "洋红色墨水状态", listener.activity.getString(
                                            R.string.low_ink_volume) + "("
                                            + info.magentaPercent + "%)"
                            );
                            break;
                        case 2:
                            listener.activity.inkValues.put(
                                    "洋红色墨水状态", listener.activity.getString(
                                            R.string.exhaust) + "("
                                            + info.magentaPercent + "%)"
                            );
                            break;
                        case 3:
                            listener.activity.inkValues.put(
                                    "洋红色墨水状态", listener.activity.getString(
                                            R.string.error) + "("
                                            + info.magentaPercent + "%)"
                            );
                            break;
                    }

                    // Yellow
                    switch (info.yellowStatus) {
                        case 0:
                            listener.activity.inkValues.put(
                                    "黄色墨水状态", listener.activity.getString(
                                            R.string.normal) + "("
                                            + info.yellowPercent + "%)"
                            );
                            break;
                        case 1:
                            listener.activity.inkValues.put(
                                    "黄色墨水状态", listener.activity.getString(
                                            R.string.low_ink_volume) + "("
                                            + info.yellowPercent + "%)"
                            );
                            break;
                        case 2:
                            listener.activity.inkValues.put(
                                    "黄色墨水状态", listener.activity.getString(
                                            R.string.exhaust) + "("
                                            + info.yellowPercent + "%)"
                            );
                            break;
                        case 3:
                            listener.activity.inkValues.put(
                                    "黄色墨水状态", listener.activity.getString(
                                            R.string.error) + "("
                                            + info.yellowPercent + "%)"
                            );
                            break;
                    }

                    // Black
                    switch (info.blackStatus) {
                        case 0:
                            listener.activity.inkValues.put(
                                    "黑色墨水状态", listener.activity.getString(
                                            R.string.normal) + "("
                                            + info.blackPercent + "%)"
                            );
                            break;
                        case 1:
                            listener.activity.inkValues.put(
                                    "黑色墨水状态", listener.activity.getString(
                                            R.string.low_ink_volume) + "("
                                            + info.blackPercent + "%)"
                            );
                            break;
                        case 2:
                            listener.activity.inkValues.put(
                                    "黑色墨水状态", listener.activity.getString(
                                            R.string.exhaust) + "("
                                            + info.blackPercent + "%)"
                            );
                            break;
                        case 3:
                            listener.activity.inkValues.put(
                                    "黑色墨水状态", listener.activity.getString(
                                            R.string.error) + "("
                                            + info.blackPercent + "%)"
                            );
                            break;
                    }

                    // loadInkItems runs only after every entry is written. Then the adapter is
                    // told its data changed so that the list redraws.
                    listener.activity.loadInkItems();
                    listener.activity.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public ConsumableQueryTask(ConsumableInfoTaskListener listener) {
        this.listener = listener;
    }
}
