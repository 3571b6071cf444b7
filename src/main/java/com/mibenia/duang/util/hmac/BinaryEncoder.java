/*
 * Narrows Encoder to byte arrays, reporting failures through EncoderException.
 */
package com.mibenia.duang.util.hmac;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] source) throws EncoderException;
}
