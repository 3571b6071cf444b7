/*
 * Field-less event; subscribers match it by its class alone.
 */
package com.mibenia.duang.event;

public class EventPinChange {
}
