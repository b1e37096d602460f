/*
 * Shared helpers for the ledger module. Request-driven model setup and HQL list filters are passed
 * straight to FsscBaseUtil. The remaining helpers check import text for numbers and dates, and add
 * or subtract nullable Doubles through BigDecimal so that decimal sums come out exact.
 */
package com.selnotix.kmss.fssc.ledger.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 台账模块的公共方法
 */
public class FsscLedgerUtil {

	/**
	 * The patterns are tried in this order, and the first one that parses and formats back to the
	 * same text wins.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "yyyy/MM/dd" };

	/**
	 * 用请求中以 i. 开头的参数初始化模型
	 */
	public static void initModelFromRequest(IBaseModel model, RequestContext requestContext) throws Exception {
		FsscBaseUtil.initModelFromRequest(model, requestContext);
	}

	/**
	 * 列表中日期属性的范围查询（请求参数 q.属性名）
	 */
	public static void buildHqlInfoDate(HQLInfo hqlInfo, HttpServletRequest request, Class<?> modelClass)
			throws Exception {
		FsscBaseUtil.buildHqlInfoDate(hqlInfo, request, modelClass);
	}

	/**
	 * 按请求参数 fdModelName、fdModelId 限定所属模型
	 */
	public static void buildHqlInfoModel(HQLInfo hqlInfo, HttpServletRequest request) {
		FsscBaseUtil.buildHqlInfoModel(hqlInfo, request);
	}

	/**
	 * 是否为数字（可带小数、负号）
	 */
	public static boolean validateDoubleType(String value) {
		if (StringUtil.isNull(value)) {
			return false;
		}
		try {
			// BigDecimal accepts forms such as "-1.5" or "1e3" but rejects "1,000".
			// Whitespace-only input trims to "", which also throws and gives false.
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 把文本转为日期（yyyy-MM-dd 或 yyyy/MM/dd，整串须为日期）；不是日期时在消息中记一条
	 * message.{type}.error.{property}.format 并返回null
	 */
	public static Date validateDate(String value, String property, String type, FsscBaseImportMessage message) {
		if (StringUtil.isNotNull(value)) {
			for (String pattern : DATE_PATTERNS) {
				// Each call gets a fresh formatter, so no parsing state is shared between callers.
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				// With strict parsing, an impossible day such as the 30th of February is rejected
				// instead of being rolled over into March.
				format.setLenient(false);
				try {
					String text = value.trim();
					Date date = format.parse(text);
					// The parsed date is formatted back and compared, so text with trailing
					// characters, or with an unpadded month or day, does not count as a date even
					// though parse() accepted it.
					if (format.format(date).equals(text)) {
						return date;
					}
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		// Null, empty and unparseable input all end here. The key is built from the arguments:
		// type "contract" with property "fdSignDate" looks up
		// "message.contract.error.fdSignDate.format" in the fssc-ledger bundle.
		if (message != null) {
			message.addMoreMsg(ResourceUtil.getString("message." + type + ".error." + property + ".format",
					"fssc-ledger"));
		}
		return null;
	}

	/**
	 * 两数相加（空值为0），按十进制精确计算
	 */
	public static Double doublePlus(Double a, Double b) {
		return toDecimal(a).add(toDecimal(b)).doubleValue();
	}

	/**
	 * 两数相减（空值为0），按十进制精确计算
	 */
	public static Double doubleSub(Double a, Double b) {
		return toDecimal(a).subtract(toDecimal(b)).doubleValue();
	}

	private static BigDecimal toDecimal(Double value) {
		// Going through Double.toString keeps the short decimal form, so doublePlus(0.1, 0.2)
		// gives 0.3 instead of 0.30000000000000004. A null counts as zero.
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}
}
