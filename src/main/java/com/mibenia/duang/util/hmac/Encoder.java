/*
 * Declares a generic encode that takes and returns Object and fails with EncoderException.
 */
package com.mibenia.duang.util.hmac;

public interface Encoder {
    Object encode(Object source) throws EncoderException;
}
