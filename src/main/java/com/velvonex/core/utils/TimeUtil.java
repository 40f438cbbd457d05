/*
 * Supplies the current time in whole seconds since the Unix epoch, truncated.
 */
package com.velvonex.core.utils;

public class TimeUtil {

    /**
     * 当前Unix时间（秒）
     */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
