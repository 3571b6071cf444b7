/*
 * Declares a generic decode that takes and returns Object and fails with DecoderException.
 */
package com.mibenia.duang.util.hmac;

public interface Decoder {
    Object decode(Object source) throws DecoderException;
}
