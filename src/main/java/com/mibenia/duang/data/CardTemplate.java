/*
 * Serializable card template: a list of item styles, a design image URL and a strategy number.
 */
package com.mibenia.duang.data;

import java.io.Serializable;
import java.util.List;

public class CardTemplate implements Serializable {
    public List<CardItemStyle> cardItemStyleList;
    public String designImageUrl; //设计图片url
    public int strategy;
}
