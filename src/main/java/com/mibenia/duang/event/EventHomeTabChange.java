/*
 * Event carrying the index of the currently selected home tab.
 */
package com.mibenia.duang.event;

public class EventHomeTabChange {

    public EventHomeTabChange(int currentTab)
    {
        this.currentTab = currentTab;
    }

    public int currentTab;
}
