/*
 * Counts words in mixed Chinese and Latin text. Each run of letters and digits counts as one word,
 * and each character from U+4E00 to U+9FA5 counts as one; any other character ends a run. The
 * array form also reports lengths.
 */
package com.mibenia.duang.util;

public class Util {

    /**
     * @param res the result
     * 0: count of word
     * 1: count of char
     * 2: char length
     * */
    public static void wordCount(String str, int[] res) {
        // Fills res[0] with the word count, res[2] with the string length and res[1] with that
        // length minus space characters. For "ab 中文", the space closes "ab" as 1 word and the two
        // CJK characters add 2, so res becomes {3, 4, 5}.
        if(res.length<3) throw new IllegalStateException("the arg {int[] res} length must >= 3");
        // word count: the chinese length add word length
        int countOfWord = 0;
        int countOfChar = 0;        // the all of chinese char num
        int countOfSpace = 0;       // space char
        boolean wordBegin=false;    // is word begin
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Digits join letters in the same run, so "abc123" counts as one word.
            if((Character.isDigit(ch) || ('a'<=ch&&ch<='z') || ('A' <= ch&&ch<='Z'))){
                if(!wordBegin) wordBegin = true;
            }else if(Character.isSpaceChar(ch)) {
                if(wordBegin) {
                    ++countOfWord;
                    wordBegin = false;
                }
                ++countOfSpace;
            }else if(('\u4E00' <= ch && ch <= '\u9FA5')) {
                if(wordBegin) {
                    ++countOfWord;
                    wordBegin = false;
                }
                ++countOfChar;
            } else {
                if (wordBegin) {
                    ++countOfWord;
                    wordBegin = false;
                }
            }
        }
        // A run that reaches the end of the string has no separator after it, so it is closed
        // here.
        if(wordBegin) ++countOfWord;
        res[1] = res[2] = str.length();
        res[1] -= countOfSpace;
        res[0] = countOfWord + countOfChar;
    }

    /**
     * Same counting without the array, returning only the word count.
     */
    public static int wordCount(String str) {
        // word count: the chinese length add word length
        int countOfWord = 0;
        int countOfChar = 0;        // the all of chinese char num
        boolean wordBegin=false;    // is word begin
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if((Character.isDigit(ch) || ('a'<=ch&&ch<='z') || ('A' <= ch&&ch<='Z'))){
                if(!wordBegin) wordBegin = true;
            }else if(Character.isSpaceChar(ch)) {
                if(wordBegin) {
                    ++countOfWord;
                    wordBegin = false;
                }
            }else if(('\u4E00' <= ch && ch <= '\u9FA5')) {
                if(wordBegin) {
                    ++countOfWord;
                    wordBegin = false;
                }
                ++countOfChar;
            } else {
                if (wordBegin) {
                    ++countOfWord;
                    wordBegin = false;
                }
            }
        }
        if(wordBegin) ++countOfWord;
        return countOfWord + countOfChar;
    }
}
