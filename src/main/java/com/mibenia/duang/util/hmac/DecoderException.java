/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package com.mibenia.duang.util.hmac;

public class DecoderException extends Exception {
}
