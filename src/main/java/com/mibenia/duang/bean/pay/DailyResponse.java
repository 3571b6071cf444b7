/*
 * Generic response wrapper holding a numeric code, a message and a typed payload, with plain
 * getters and setters; nothing here checks the code.
 */
package com.mibenia.duang.bean.pay;

/**
 * 支付后台的返回：code为0表示成功
 */
public class DailyResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
