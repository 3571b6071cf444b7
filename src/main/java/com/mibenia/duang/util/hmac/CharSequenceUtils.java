/*
 * Compares a region of one character sequence with a region of another, of the given length,
 * optionally ignoring case. When both are Strings it delegates to String.regionMatches; otherwise
 * it compares them char by char.
 */
package com.mibenia.duang.util.hmac;

public class CharSequenceUtils {
    static boolean regionMatches(CharSequence cs, boolean ignoreCase,int otherOffset, CharSequence substring, int strOff, int length) {
        if (cs instanceof String && substring instanceof String) {
            return ((String)cs).regionMatches(ignoreCase, otherOffset, (String)substring, strOff, length);
        } else {
            int index1 = otherOffset;
            int index2 = strOff;
            int tmpLen = length;

            while(true) {
                --tmpLen;
                // A length of zero or less returns true before any charAt call.
                if (tmpLen < 0) {
                    return true;
                }

                char c1 = cs.charAt(index1++);
                char c2 = substring.charAt(index2++);
                if (c1 != c2) {
                    if (!ignoreCase) {
                        return false;
                    }

                    // A pair counts as equal if either their upper-case or their lower-case forms
                    // match, so 'a' against 'A' passes.
                    if (Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                        return false;
                    }
                }
            }
        }
    }

}
