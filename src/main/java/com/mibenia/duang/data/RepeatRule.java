/*
 * Serializable, cloneable repeat rule: rule and end types, counts, month and week selections, and
 * start and end dates stored as strings.
 */
package com.mibenia.duang.data;

import java.io.Serializable;
import java.util.List;

public class RepeatRule implements Serializable,Cloneable {
    public int ruleType = 0; //规则类型
    public int num = 0;
    public int type = 0;
    public List<Integer> monthCheckList;
    public List<Integer> weekCheckList;
    public int monthType = 0;//按月重复类型
    public String startDate = "";//起始日期
    public String endDate = "";//结束日期
    public int endDateType = 0; //结束规则类型
    public int repeatTimes = 0; //重复次数

    /**
     * The copy is shallow: monthCheckList and weekCheckList are shared with the original, so
     * editing a list through the clone changes both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        RepeatRule oRepeatRule = (RepeatRule) super.clone();
        return oRepeatRule;
    }
}
