/*
 * Holds one public, mutable interval value set by the constructor, and no other state.
 */
package com.mibenia.duang.event.time;

public class EventTiming {

    public EventTiming(long interval)
    {
        this.interval = interval;
    }

    public long interval;
}
