/*
 * Passes a millisecond timestamp and pattern straight to TimeUtils.millis2String.
 */
package com.priralio.tanshu.datepicker;

import com.blankj.utilcode.util.TimeUtils;

public class DateFormatUtils {

    /**
     * 毫秒时间戳按 pattern 格式化，如 "yyyy-MM-dd HH:mm"
     */
    public static String long2Str(long timestamp, String pattern) {
        return TimeUtils.millis2String(timestamp, pattern);
    }
}
