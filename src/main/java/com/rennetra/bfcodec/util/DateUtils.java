/*
 * Window checks built from Date.before and Date.after, so a moment equal to a bound passes and a
 * null argument throws.
 */
package com.rennetra.bfcodec.util;

import java.util.Date;

/**
 * Time-window checks for Filter; every bound is inclusive.
 */
public class DateUtils {

	public static boolean belongCalendar(Date now, Date begin, Date end) {
		return startCalendar(now, begin) && endCalendar(now, end);
	}

	public static boolean endCalendar(Date now, Date end) {
		return !now.after(end);
	}

	public static boolean startCalendar(Date now, Date begin) {
		return !now.before(begin);
	}
}
