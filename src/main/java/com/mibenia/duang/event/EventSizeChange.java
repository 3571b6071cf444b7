/*
 * Event carrying a single int type, set through its constructor.
 */
package com.mibenia.duang.event;

public class EventSizeChange {

    public EventSizeChange(int type)
    {
        this.type = type;
    }

    public int type;
}
