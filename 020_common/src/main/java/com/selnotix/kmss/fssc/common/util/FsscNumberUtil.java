/*
 * Each operation turns its Number arguments into BigDecimal through their text, with null as zero,
 * computes exactly and returns a Double; overloads with a scale round half-up to that many places
 * first.
 */
package com.selnotix.kmss.fssc.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算：用BigDecimal避免浮点误差，空值按0计；指定小数位时四舍五入
 */
public class FsscNumberUtil {

	private static BigDecimal toDecimal(Number value) {
		// Building from toString keeps the printed decimal, so getAddition(0.1, 0.2) gives 0.3;
		// NaN or infinite Doubles make the constructor throw NumberFormatException.
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	public static Double getAddition(Number a, Number b) {
		return toDecimal(a).add(toDecimal(b)).doubleValue();
	}

	public static Double getAddition(Number a, Number b, int scale) {
		return toDecimal(a).add(toDecimal(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static Double getSubtraction(Number a, Number b) {
		return toDecimal(a).subtract(toDecimal(b)).doubleValue();
	}

	public static Double getSubtraction(Number a, Number b, int scale) {
		return toDecimal(a).subtract(toDecimal(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static Double getMultiplication(Number a, Number b) {
		return toDecimal(a).multiply(toDecimal(b)).doubleValue();
	}

	public static Double getMultiplication(Number a, Number b, int scale) {
		return toDecimal(a).multiply(toDecimal(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 除法，除数为0时结果为0
	 */
	public static Double getDivide(Number a, Number b, int scale) {
		BigDecimal divisor = toDecimal(b);
		// compareTo treats 0, 0.0 and 0.00 alike, which equals would not.
		if (divisor.compareTo(BigDecimal.ZERO) == 0) {
			return 0.0;
		}
		return toDecimal(a).divide(divisor, scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 保留两位小数（四舍五入）
	 */
	public static Double doubleToUp(Number value) {
		return toDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 数字文本保留两位小数，空文本为0
	 */
	public static Double doubleToUp(String value) {
		// Blank text or the word null gives 0; other non-numeric text makes the constructor throw,
		// and "12.345" rounds to 12.35.
		if (value == null || value.trim().length() == 0 || "null".equals(value)) {
			return 0.0;
		}
		return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 数值相等（忽略小数末尾的0）
	 */
	public static boolean isEqual(Number a, Number b) {
		return toDecimal(a).compareTo(toDecimal(b)) == 0;
	}

	/**
	 * 数值的默认文本是否为科学计数法（如 1.2E7）
	 */
	public static boolean isScientific(Object value) {
		// A Double prints in E notation from 10^7 upward or below 10^-3, so 12000000.0 gives true;
		// anything not a Number gives false.
		return value instanceof Number && value.toString().toUpperCase().contains("E");
	}
}
