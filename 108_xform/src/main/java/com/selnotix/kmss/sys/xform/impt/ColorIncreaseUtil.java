/*
 * Hands out unused color index numbers from 8 to 64 through static state that every caller shares;
 * beginColorIndex must run first, because it builds the used-flag map with index 10 preset as
 * used.
 */
package com.selnotix.kmss.sys.xform.impt;

import java.util.HashMap;
import java.util.Map;

public class ColorIncreaseUtil {
	public static int colorindex;
	public static Map<String, Integer> maps = null;

	public static void beginColorIndex() {
		maps = new HashMap<String, Integer>();
		for (int i = 8; i <= 64; i++) {
			if (i == 10) {
				maps.put(i + "", 1);
			} else {
				maps.put(i + "", 0);
			}
		}
		colorindex = 8;
	}

	/**
	 * After a fresh start the first call returns 9, and the second skips flagged 10 to return 11;
	 * once colorindex passes 64, each call returns 0.
	 */
	public static short getColorIndexIncrease() {
		if (colorindex > 64)
			return 0;
		colorindex++;
		while (maps.containsKey(colorindex + "")
				&& maps.get(colorindex + "") == 1) {
			colorindex++;
		}
		return (short) colorindex;
	}

	public static void setFlag(short index) {
		maps.put(index + "", 1);
	}

}
