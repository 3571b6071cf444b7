/*
 * Event with a single fail flag, false unless the sender sets it.
 */
package com.mibenia.duang.event;

public class EventLocalBackupComplite {
    public boolean fail;
}
