package com.selnotix.kmss.km.pindagate.util;

import java.text.DecimalFormat;

/**
 * 调查工具类
 */
public class KmPindagateUtil {

	/**
	 * 人数占总人数的百分比，如"25.00%"；总人数为0时为"0.00%"
	 */
	public static String getPercentage(int count, int total) {
		return new DecimalFormat("0.00%").format(total == 0 ? 0 : (double) count / total);
	}
}
