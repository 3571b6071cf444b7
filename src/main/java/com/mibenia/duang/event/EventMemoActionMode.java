/*
 * Event message holding an int type together with a title string.
 */
package com.mibenia.duang.event;

public class EventMemoActionMode {

    public EventMemoActionMode(int type, String title)
    {
        this.type = type;
        this.title = title;
    }

    public int type;
    public String title;
}
