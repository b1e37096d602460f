/*
 * Formats a number as text with two decimals, optionally with grouping separators, through
 * String.format. In a default locale using those marks, main prints 88.333 as "88.33" and
 * 88888.33333 as "88,888.33".
 */
package com.selnotix.kmss.km.asset.util;

public class FormatUtil {
	/**
	 * 格式化数字，保留两位小数
	 */
	public static String formatNumber(Object obj){
		return String.format("%1$.2f", obj);
	}
	
	/**
	 * 格式化数字，保留两位小数并显示千分位
	 */
	public static String formatNumberThousandth(Object obj){
		return String.format("%1$,.2f", obj);
	}
	
	public static void main(String[] args) {
		System.out.println(formatNumber(88.333));
		System.out.println(formatNumberThousandth(88888.33333));
	}
}
