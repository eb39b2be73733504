package app.printer.ops;

/**
 * Takes the outcome of sending the firmware to the printer and shows it on the UI thread through
 * FirmwareSendResultTask.
 */
public final class FirmwareSendCallback {

    public final FirmwareSendTask sendTask;

    public FirmwareSendCallback(FirmwareSendTask sendTask) {
        this.sendTask = sendTask;
    }

    /**
     * sendCode is PrinterClient's (0 sent, -3 no connection, -4 write failed, -6 bad address).
     * FirmwareSendResultTask reads 0 as sent, -3 as a failed data send and anything else as a
     * failed connection.
     */
    public void onSendResult(int sendCode) {
        int resultCode;
        if (sendCode == 0) {
            resultCode = 0;
        } else if (sendCode == -4) {
            resultCode = -3;
        } else {
            resultCode = -1;
        }
        sendTask.owner.activity.runOnUiThread(new FirmwareSendResultTask(this, resultCode));
    }
}
