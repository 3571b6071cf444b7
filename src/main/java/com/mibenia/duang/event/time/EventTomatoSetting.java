/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package com.mibenia.duang.event.time;

public class EventTomatoSetting {
}
