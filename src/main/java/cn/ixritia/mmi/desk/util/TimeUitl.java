/*
 * Formats the current moment in the default time zone as a sortable string that can be used in a
 * file name.
 */
package cn.ixritia.mmi.desk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUitl {

	/**
	 * Local time usable in a file name, e.g. "2012-05-31_14-03-27".
	 */
	public static String currentLocalTimeString() {
		// Locale.US keeps ASCII digits whatever the device language. A new formatter is made on
		// each call, so threads never share one.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
				.format(new Date());
	}
}
