/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.mibenia.duang.util.hmac;

public class EncoderException extends Exception {
}
