/*
 * Shifts Date instants between two time zones by their offset difference, and checks whether the
 * default zone has the same rules as GMT+08.
 */
package com.norvivel.core.utils;

import java.util.Date;
import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * 把时间从oldZone时区换算到newZone时区
     */
    public static Date convertTimeZone(Date d,TimeZone oldZone,TimeZone newZone){
        Date time = null;
        if(d!=null)
            {
                // A null d returns null. Both offsets are read at d's own instant, so DST in
                // effect at that moment is included.
                int t = oldZone.getOffset(d.getTime())- newZone.getOffset(d.getTime());
                time = new Date(d.getTime()-t);
            }

        return time;
     
    }

	/**
     * 是否是北京时区
     * @return
     */
    public static boolean isChinaTimeZone(){
        return TimeZone.getDefault().hasSameRules(TimeZone.getTimeZone("GMT+08"));
    }


}
