/*
 * Turns an epoch-millisecond time into a relative Chinese phrase chosen by how long ago it was.
 * Once it is 60 days or more, it falls back to a year-month-day date.
 */
package com.dalranix.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FriendDateTimeUtils {
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	public static String format(long time){
        // Zero or negative times get a fixed phrase instead of a date.
        if(0L>=time)return "很久很久前";
        long ct = System.currentTimeMillis();
        long cha = ct -time;
        // Future times give a negative difference, so they also land here.
        if(cha<1000*60){
            return "刚刚";
        }else if(cha>=1000*60 && cha<1000*60*30){ //现在的时间大于某个分钟，小余30分钟显示"x分钟前"
            // The cast applies to cha, which is under 30 minutes here and fits in an int; the
            // division floors, e.g. 150000 ms gives "2分钟前".
            return (int)cha/(1000*60)+"分钟前";
        }else if(cha>=1000*60*30 && cha<1000*60*60){ //30分钟到1小时
            return "半个小时前";
        }else if(cha>=1000*60*60 && cha<1000*60*60*6){ //大于1小时
            return (int)cha/(1000*60*60) + "个小时前";
        }else if(cha>=1000*60*60*6 && cha<1000*60*60*24){ //半天
            return "半天前";
        }else if(cha>=1000*60*60*24 && cha<1000*60*60*24*15){ //大于一天
            // Floors to whole days, e.g. 3.5 days gives "3天前".
            return (int)(cha/(1000L*60*60*24))+"天前";
        }else if(cha>=1000*60*60*24*15 && cha<1000L*60*60*24*30){
            return "半个月前";
        }else if(cha>=1000L*60*60*24*30 && cha <1000L*60*60*24*60 ){
            return "1个月前";
        }else{
            return sdf.format(new Date(time));
        }
    }

}
