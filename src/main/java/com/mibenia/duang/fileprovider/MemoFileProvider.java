/*
 * Subclasses FileProvider without adding members, so all behaviour is inherited.
 */
package com.mibenia.duang.fileprovider;

import androidx.core.content.FileProvider;

public class MemoFileProvider extends FileProvider {
}
