package com.selnotix.kmss.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字工具类
 */
public class NumberUtil {

	/**
	 * The number in the decimal pattern (e.g. "#,##0.00"); without a pattern in plain notation,
	 * without trailing zeros. Null gives null.
	 */
	public static String roundDecimal(Object number, String pattern) {
		if (number == null) {
			return null;
		}
		BigDecimal value = number instanceof BigDecimal ? (BigDecimal) number
				: new BigDecimal(number.toString().trim());
		if (StringUtil.isNull(pattern)) {
			return toPlain(value);
		}
		DecimalFormat format = new DecimalFormat(pattern);
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	public static String roundDecimal(Object number) {
		return roundDecimal(number, null);
	}

	/**
	 * The number rounded half up to scale decimals, in plain notation.
	 */
	public static String roundDecimal(double number, int scale) {
		return new BigDecimal(Double.toString(number)).setScale(scale, RoundingMode.HALF_UP)
				.toPlainString();
	}

	/**
	 * As roundDecimal with a money pattern: the pattern given, else "#,##0.00".
	 */
	public static String roundDecimalPattern(Object number, String pattern) {
		return roundDecimal(number, StringUtil.isNull(pattern) ? "#,##0.00" : pattern);
	}

	/**
	 * The double in plain notation without trailing zeros, e.g. 1.0E7 gives "10000000" and 2.50
	 * gives "2.5".
	 */
	public static String toSimpleString(Double number) {
		return number == null ? null : toPlain(new BigDecimal(number.toString()));
	}

	private static String toPlain(BigDecimal value) {
		if (value.signum() == 0) {
			return "0";
		}
		return value.stripTrailingZeros().toPlainString();
	}

	/**
	 * The double without the noise of binary fractions, e.g. 0.1 + 0.2 gives 0.3: rounded to 10
	 * decimals.
	 */
	public static double correctDouble(double number) {
		if (Double.isNaN(number) || Double.isInfinite(number)) {
			return number;
		}
		return new BigDecimal(number).setScale(10, RoundingMode.HALF_UP).doubleValue();
	}

	private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";

	private static final String[] UNITS = { "", "拾", "佰", "仟" };

	private static final String[] SECTIONS = { "", "万", "亿", "万亿" };

	/**
	 * The amount in Chinese capital numerals, e.g. "1024.5" gives "壹仟零贰拾肆元伍角". Amounts
	 * are rounded to fen; whole amounts end with "整".
	 */
	public static String transNumToChina(String number) {
		BigDecimal value = new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP);
		StringBuilder sb = new StringBuilder();
		if (value.signum() < 0) {
			sb.append("负");
			value = value.negate();
		}
		long yuan = value.longValue();
		int fen = value.subtract(new BigDecimal(yuan)).movePointRight(2).intValue();
		if (yuan > 0) {
			sb.append(integerToChina(yuan)).append("元");
		}
		if (fen == 0) {
			return sb.length() == 0 ? "零元整" : sb.append("整").toString();
		}
		int jiao = fen / 10;
		if (jiao > 0) {
			sb.append(DIGITS.charAt(jiao)).append("角");
		} else if (yuan > 0) {
			sb.append("零");
		}
		if (fen % 10 > 0) {
			sb.append(DIGITS.charAt(fen % 10)).append("分");
		}
		return sb.toString();
	}

	private static String integerToChina(long number) {
		String digits = Long.toString(number);
		StringBuilder sb = new StringBuilder();
		boolean zeroPending = false;
		boolean sectionHasDigit = false;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			int pos = digits.length() - 1 - i;
			if (d == 0) {
				zeroPending = true;
			} else {
				if (zeroPending && sb.length() > 0) {
					sb.append('零');
				}
				zeroPending = false;
				sectionHasDigit = true;
				sb.append(DIGITS.charAt(d)).append(UNITS[pos % 4]);
			}
			if (pos % 4 == 0) {
				if (sectionHasDigit) {
					sb.append(SECTIONS[pos / 4]);
				}
				sectionHasDigit = false;
			}
		}
		return sb.toString();
	}
}
