/*
 * Has no fields or methods, so an instance carries no data beyond its type.
 */
package com.mibenia.duang.bean;

public class NoteEmpty {
}
