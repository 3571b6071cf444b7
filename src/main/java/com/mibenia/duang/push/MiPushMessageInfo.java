/*
 * Push message payload; Serializable so it can travel as an Intent extra.
 */
package com.mibenia.duang.push;

import java.io.Serializable;

public class MiPushMessageInfo implements Serializable {

    public String pushDesc;
    public String pushTitle;
    public int pushType;
    public String pushUrl;
    public int skipSize;

}
