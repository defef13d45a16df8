/*
 * Generic wrapper for every API reply; BaseEntityConverterFactory fills it and RxObserver routes
 * on its code.
 */
package com.belrerix.ebook.bean;

/**
 * 接口返回实体：code为1表示成功
 */
public class BaseEntity<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
