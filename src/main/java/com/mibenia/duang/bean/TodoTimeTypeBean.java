/*
 * Holds a type code, a title and a number, all set once through the constructor.
 */
package com.mibenia.duang.bean;

public class TodoTimeTypeBean {

    public int type;
    public String title;
    public int number;

    public TodoTimeTypeBean(int type, String title,int number) {
        this.type = type;
        this.title = title;
        this.number = number;
    }
}
