/*
 * Static, stateless helpers for survey statistics and answer text: percentages, XML escaping,
 * reordering multi-line answers by their question index, and splitting answer text into a fixed
 * number of cells. Answer lines are separated by CRLF throughout.
 */
package com.selnotix.kmss.km.pindagate.util;

import com.selnotix.kmss.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 调查工具类
 */
public class KmPindagateUtil {

	private static final String LINE_SEPARATOR = "\r\n";

	/**
	 * 人数占总人数的百分比，如"25.00%"；总人数为0时为"0.00%"
	 */
	public static String getPercentage(int count, int total) {
		// The count is cast to double so the division is not integer division. For example, 1 of 3
		// formats as "33.33%", and 1 of 4 as "25.00%".
		return new DecimalFormat("0.00%").format(total == 0 ? 0 : (double) count / total);
	}

	/**
	 * 供页面显示的文本：转义XML特殊字符，null仍为null
	 */
	public static String filter(String src) {
		return StringUtil.XMLEscape(src);
	}

	/**
	 * 答案文本（每个答案一行）按答案值（";"分隔，如矩阵题的"小题序号_选项序号"）中的小题/选项序号重排，
	 * 使第n行对应序号第n小的答案；行数与答案值个数不同或序号不是数字时原样返回
	 */
	public static String orderReString(String answerTxt, String fdAnswer) {
		if (StringUtil.isNull(answerTxt) || StringUtil.isNull(fdAnswer)) {
			return answerTxt;
		}
		String[] keys = fdAnswer.split(";");
		final String[] texts = answerTxt.split(LINE_SEPARATOR);
		// String.split drops trailing empty strings, so a trailing ";" or CRLF does not count as
		// an extra item. For example, "1;2;" gives two keys.
		if (keys.length != texts.length) {
			return answerTxt;
		}
		final int[] indexes = new int[keys.length];
		Integer[] order = new Integer[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// Only the part before the first "_" is the sort key; a key without "_" is used whole.
			String index = keys[i].split("_")[0].trim();
			if (!index.matches("\\d+")) {
				return answerTxt;
			}
			indexes[i] = Integer.parseInt(index);
			order[i] = i;
		}
		// Arrays.sort on objects is stable, so answers with the same index keep their order. For
		// example, keys "2_1;1_3" with lines "B","A" give indexes [2,1], order [1,0], and the text
		// "A" CRLF "B".
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Integer.compare(indexes[a], indexes[b]);
			}
		});
		List<String> ordered = new ArrayList<String>();
		for (Integer i : order) {
			ordered.add(texts[i]);
		}
		return StringUtil.join(ordered, LINE_SEPARATOR);
	}

	/**
	 * 答案文本按分隔符（为null时按行）拆成colspan个单元格的值，不足的补空串；
	 * 拆出的段数多于colspan时整段文本作为唯一的值
	 */
	public static List<String> converterString2List(String text,
			String separator, int colspan) {
		// The separator is a regular expression, since String.split is used, so characters such as
		// "|" or "." must be escaped by the caller.
		String[] strs = text.split(separator == null ? LINE_SEPARATOR
				: separator);
		// Both branches return a new ArrayList that the caller may change. For example, "a" CRLF
		// "b" with colspan 3 gives ["a","b",""], and with colspan 1 gives the whole text as one
		// value.
		if (strs.length > colspan) {
			return new ArrayList<String>(Collections.singletonList(text));
		}
		List<String> rtnList = new ArrayList<String>(Arrays.asList(strs));
		while (rtnList.size() < colspan) {
			rtnList.add("");
		}
		return rtnList;
	}
}
