/*
 * Field-less event; subscribers can only match it by its class.
 */
package com.mibenia.duang.event;

public class EventBackupComplite {
}
