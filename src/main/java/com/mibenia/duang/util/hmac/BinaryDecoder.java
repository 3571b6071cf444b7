/*
 * Narrows Decoder to byte arrays, reporting failures through DecoderException.
 */
package com.mibenia.duang.util.hmac;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] source) throws DecoderException;
}
