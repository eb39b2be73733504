/*
 * Pairs an ErrMsgEnum with a message, and uses the enum's own default message when the given one
 * is null.
 */
package org.caldavan.manager;

import java.util.Arrays;

public class ErrMsg {
    private final ErrMsgEnum err;
    private String msg;

    @Override
    public String toString() {
        // Prints the numeric code, not the constant name.
        return "ErrMsg{" +
                "err=" + err.getCode() +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Looks the code up among the enum values; an unknown code such as 42 yields ConvertFail, and
     * a null msg then takes ConvertFail's message.
     */
    public ErrMsg(int code, String msg) {
        this.err = Arrays
                .stream(ErrMsgEnum.values())
                .filter(i -> i.getCode() == code)
                .findFirst()
                .orElse(ErrMsgEnum.ConvertFail);
        this.msg = msg;
        if (msg == null)
            this.msg = this.err.getMsg();

    }

    public ErrMsg(ErrMsgEnum err, String msg) {
        this.err = err;
        this.msg = msg;
        if (msg == null)
            this.msg = this.err.getMsg();
    }

    public ErrMsgEnum getErr() {
        return err;
    }

    public String getMsg() {
        return msg;
    }
}
