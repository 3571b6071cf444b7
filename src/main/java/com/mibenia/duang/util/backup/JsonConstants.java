/*
 * Defines FILE_NAME, a shared constant holding the ".json" file suffix.
 */
package com.mibenia.duang.util.backup;

public class JsonConstants {

    public static final String FILE_NAME = ".json";

}
