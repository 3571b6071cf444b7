/*
 * Holds a list of end-date strings plus one chosen end date.
 */
package com.mibenia.duang.data;

import java.util.List;

public class TimingEndDate {
    public List<String> endDates;
    public String endDate;
}
