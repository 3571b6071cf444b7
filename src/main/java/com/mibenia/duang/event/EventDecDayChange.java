/*
 * Event carrying one DecDay reference, null until a sender sets it.
 */
package com.mibenia.duang.event;

import com.mibenia.duang.db.DecDay;

public class EventDecDayChange {

    public DecDay decDay;
}
