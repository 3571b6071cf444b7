/*
 * Serializable holder for a list of start-date strings plus one chosen start date.
 */
package com.mibenia.duang.data;

import java.io.Serializable;
import java.util.List;

public class TimingStartDate implements Serializable {
    public List<String> startDates;
    public String startDate;
}
