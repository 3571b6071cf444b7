/*
 * Event message holding an int type and a content string.
 */
package com.mibenia.duang.event;

public class EventAdd {

    public EventAdd(int type, String content)
    {
        this.type = type;
        this.content = content;
    }

    public int type;
    public String content;
}
