/*
 * A fixed set of conversion outcome codes, each with a default message, which ErrMsg looks up by
 * number.
 */
package org.caldavan.manager;

public enum ErrMsgEnum {
    Ok(0, ""),
    InitFail(1, "转化初始化异常"),
    BrokenFile(2, "文件已损坏或格式不支持"),
    BrokeOffice(3, "转换失败，需重启应用"),
    InvalidTempFile(4, "转换失败，临时文件权限有问题"),
    InvalidConvertFile(5, "转换失败，文件权限有问题"),
    InvalidDocument(6, "转换失败，文档读取有问题"),
    /**
     * The codes 0 to 7 are unique, so ErrMsg's lookup matches at most one constant; ConvertFail is
     * also the fallback for any unmatched code.
     */
    ConvertFail(7, "转换失败");
    private int code;
    private String msg;

    ErrMsgEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ErrMsg toErrMsg() {
        return new ErrMsg(this, null);
    }

    public ErrMsg toErrMsg(String msg) {
        return new ErrMsg(this, msg);
    }

    @Override
    public String toString() {
        // Formats as the code, a colon and the message, so ConvertFail gives "7:" followed by its
        // message.
        return code + ":" + msg;
    }
}
