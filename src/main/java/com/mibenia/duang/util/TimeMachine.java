/*
 * Works out how long to wait before a card's next practice, in milliseconds, from the difficulty
 * of its latest practice records.
 */
package com.mibenia.duang.util;

import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardTraningItem;

import java.util.List;

public class TimeMachine {
	
	/** 根据当前的练习记录计算下一次的间隔时间，单位毫秒 */
	public static long getTraningInterval(MCard card){
		List<MCardTraningItem> items = card.getMCardTraningItemList();
		// With no records the wait is 0; with one record difficulty 1, 2 or 3 maps to 1, 4 or 7
		// days, and any other difficulty falls through to 0.
		if(items.size() == 0){
			return 0;
		}else if(items.size() == 1){
			int traningTime = items.get(0).getDifficulty();
			if(traningTime == 1){
				return 1L * 24 * 60 * 60 * 1000;
			}else if(traningTime == 2){
				return 4L * 24 * 60 * 60 * 1000;
			}else if(traningTime == 3){
				return 7L * 24 * 60 * 60 * 1000;
			}
		}else{
			// The latest difficulty gives a factor of 1, 2 or 3, and the one before it multiplies
			// that by 1, 4 or 7: latest 2 after 3 gives 14 days.
			int traningTime = items.get(items.size() - 1).getDifficulty();
			int train = 1;//系数
			if(traningTime == 1){
				train = 1;
			}else if(traningTime == 2){
				train = 2;
			}else if(traningTime == 3){
				train = 3;
			}
			traningTime = items.get(items.size() - 2).getDifficulty();
			if(traningTime == 1){
				train *= 1;
			}else if(traningTime == 2){
				train *= 4;
			}else if(traningTime == 3){
				train *= 7;
			}else{
				return 0;
			}
			// Casting to long before multiplying keeps the millisecond product from overflowing
			// int.
			return (long) train * 24 * 60 * 60 * 1000;
		}
		return 0;
	}
}
