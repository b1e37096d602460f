/*
 * Renders an XFormTextTag on a PC page and decides how its value is shown in view and read-only
 * modes. The page attribute "SysForm.base.showStatus", the request parameter "method", the tag's
 * data type and its display format together choose among a formatted span followed by hidden
 * inputs, the inherited read-only input, and plain text. format() dispatches on the display format
 * to the phone-number, zero-fill or percent formatter; each returns "" when it does not apply, and
 * callers treat "" as "no formatting". Several paths change the tag's class name before delegating
 * to read-only mode.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.XFormTextTag;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class XFormTextPcRender extends TextPcRender {
	private XFormTextTag xFormText = null;
	/**
	 * Separator placed between the 3-4-4 groups of a formatted phone number.
	 */
	private static final String BLANK = " ";// 手机号3,4,4

	private static final String PERCENT_SYMBOL = "%";// 百分比

	/**
	 * The first and last occurrence of this symbol in the display format bound the DecimalFormat
	 * pattern that the zero-fill formatters cut out of it.
	 */
	private static final String ZEROFILL_SYMBOL = "#";// 货币格式化

	public XFormTextPcRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		xFormText = (XFormTextTag) fieldTag;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		String xformBaseType = (String) this.pageContext
				.findAttribute("SysForm.base.showStatus");
		String type = this
				.formatDataTypeByValiator(xFormText.getDataType());
		boolean isNumberOrDate = xFormText.isNumberOrDate(type);
		boolean isThousandShow = false;
		// Thousand separators apply only when the element properties contain the literal text
		// thousandShow='true', a value is present and the normalized type is "number".
		if (StringUtil.isNotNull(xFormText.getHtmlElementProperties())
				&& StringUtil.isNotNull(this.acquireValue())
				&& xFormText.getHtmlElementProperties()
						.indexOf("thousandShow='true'") >= 0
				&& "number".equals(type)) {
			isThousandShow = true;
		}
		// 模板、业务、授权
		if ("readOnly".equals(xformBaseType) && isNumberOrDate) {
			boolean isEdit = xFormText.sourceStatusIsEdit();
			if (isEdit && isNumberOrDate) {
				// 表单前端录入页面的只读状态
				xFormText.setClassName(xFormText.getEditReadOnlyStyle());
				renderElementInReadOnlyMode(results);
			} else {
				// 非表单录入页面的只读状态
				if (StringUtil.isNotNull(xFormText.getClassName())
						&& xFormText.getClassName().toLowerCase()
								.indexOf("inputsgl") > -1) {
					xFormText.setClassName(xFormText.getClassName().replace(
							"inputsgl", "inputread_normal"));
				} else {
					xFormText.setClassName("inputread_normal");
				}
				if (isThousandShow) {
					String val = this.acquireValue();
					String displayFormat = xFormText.getDisplayFormat();
					if (StringUtil.isNotNull(displayFormat)
							&& displayFormat.indexOf("zeroFill") > -1) {
						String formatVal = zeroFillFormatThousandShow(val);
						results.append("<span class=\"val\">").append(formatVal)
								.append("</span>");
					} else {
						results.append("<span class=\"val\">");
						if (StringUtil.isNotNull(val)) {
							DecimalFormat decimalFormat = null;
							// The fraction digits are copied from the input so its scale is kept.
							// Example: "1234567.50" gives decimalNum 2 and pattern ",###,##0.00",
							// which renders "1,234,567.50".
							if (val.indexOf(".") > -1) {
								int decimalNum = val.substring(
										val.indexOf('.') + 1).length();
								String decimal = "000000000000000000000000000000000";
								decimalFormat = new DecimalFormat(
										",###,##0."
												+ decimal.substring(0,
														decimalNum));
								decimalFormat
										.setMaximumFractionDigits(decimalNum);
							} else {
								decimalFormat = new DecimalFormat(",###,##0");
							}

							BigDecimal bg = new BigDecimal(val);
							results.append(decimalFormat.format(bg));

							// The percent sign goes after the formatted number, outside the number
							// pattern.
							if (StringUtil.isNotNull(displayFormat)
									&& displayFormat.indexOf("percent") > -1
									&& isNumberOrDate) {
								results.append(PERCENT_SYMBOL);
							}
						} else {
							results.append(val);
						}
						results.append("</span>");
					}
					// Hidden inputs follow the display span so the raw value is still present in
					// the page.
					renderElementInHiddenMode(results);
				} else {
					renderElementInReadOnlyMode(results);
				}
			}
		} else if (isThousandShow) {
			String val = this.acquireValue();
			String displayFormat = xFormText.getDisplayFormat();
			if (StringUtil.isNotNull(displayFormat)
					&& displayFormat.indexOf("zeroFill") > -1) {
				String formatVal = zeroFillFormatThousandShow(val);
				results.append("<span class=\"val\">").append(formatVal)
						.append("</span>");
			} else {
				results.append("<span class=\"val\">");
				if (StringUtil.isNotNull(val)) {
					// 设置大数不变成科学计数法
					DecimalFormat decimalFormat = null;
					if (val.indexOf(".") > -1) {
						int decimalNum = val.substring(val.indexOf('.') + 1)
								.length();
						String decimal = "000000000000000000000000000000000";
						decimalFormat = new DecimalFormat(",###,##0."
								+ decimal.substring(0, decimalNum));
						decimalFormat.setMaximumFractionDigits(decimalNum);
					} else {
						decimalFormat = new DecimalFormat(",###,##0");
					}
					BigDecimal bg = new BigDecimal(val);
					results.append(decimalFormat.format(bg));
					if (StringUtil.isNotNull(displayFormat)
							&& displayFormat.indexOf("percent") > -1
							&& isNumberOrDate) {
						results.append("%");
					}
				} else {
					results.append(val);
				}
				results.append("</span>");
			}
			renderElementInHiddenMode(results);
		} else {
			String method = this.pageContext.getRequest()
					.getParameter("method");
			// An "edit" request always shows the value through read-only rendering.
			if ("edit".equals(method)) {
				renderElementInReadOnlyMode(results);

			} else if ("readOnly".equals(xformBaseType)
					&& !"view".equals(method)
					&& StringUtil.isNull(xFormText.getDataType())) {
				xFormText.setClassName("inputread_normal");
				renderElementInReadOnlyMode(results);
			} else {
				String format = format();
				if (StringUtil.isNotNull(format)) {
					results.append("<span class=\"val\">").append(format)
							.append("</span>");
				} else {
					// The tag's explicit value is preferred; the bound value is read only when
					// that is empty.
					String value = xFormText.getValue();
					if (StringUtil.isNull(value)) {
						value = this.acquireValue();
					}

					// 处理空格
					if (StringUtil.isNotNull(value)) {
						// Escaping runs before spaces become &nbsp;, so the ampersand of the
						// entity is not escaped again.
						value = escapeHtml(value).replaceAll(" ", "&nbsp;");
					}
					// 处理制定日期精度格式化 遍历dimension, 获取日期格式，然后转换
					// dimension_yearMonthDay dimension_yearMonth dimension_year
					String nodeClassName = fieldTag.getClassName();
					// The checks are ordered because the class names contain one another:
					// "dimension_yearMonthDay" contains both shorter names, so it is excluded
					// first, and "dimension_yearMonth" is tested before "dimension_year". Each
					// match parses the value with the date format and reformats it with the
					// coarser format.
					if (StringUtil.isNotNull(nodeClassName)
							&& StringUtil.isNotNull(value)) {
						if (!nodeClassName
								.contains("dimension_yearMonthDay")) {
							if (nodeClassName.contains("dimension_yearMonth")) {
								Date date = DateUtil
										.convertStringToDate(
												value,
												ResourceUtil
														.getString("date.format.date"));
								value = DateUtil.convertDateToString(date,
										ResourceUtil
												.getString("date.format.yearMonth"));
							} else if (nodeClassName.contains("dimension_year")) {
								Date date = DateUtil
										.convertStringToDate(
												value,
												ResourceUtil
														.getString("date.format.date"));
								value = DateUtil.convertDateToString(date,
										ResourceUtil
												.getString("date.format.year"));
							}
						}
					}
					results.append(value);
				}
			}
		}
	}

	@Override
	protected String acquireValue(String name, String defaultValue) {
		// A non-empty defaultValue is returned unchanged. Only an empty default with a non-empty
		// name reads the value list for that name and joins it with listToString.
		String dValue = defaultValue;
		if (StringUtil.isNull(dValue) && StringUtil.isNotNull(name)) {
			dValue = listToString(this.acquireValueList(name));
		}
		return dValue;
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		// 表单前端录入页面 并且 className为空
		if (StringUtil.isNull(xFormText.getClassName())) {
			if (xFormText.sourceStatusIsEdit()) {
				// 表单前端录入页面的只读状态
				xFormText.setClassName(xFormText.getEditReadOnlyStyle());
			} else {
				// 非表单录入页面的只读状态。
				xFormText.setClassName("inputread_normal");
			}
		}
		// A formatted span is used only when isNeedFormat holds and format() returns text;
		// otherwise the inherited read-only rendering is used.
		if (isNeedFormat()) {
			String format = format();
			if (StringUtil.isNotNull(format)) {
				results.append("<span class=\"val\">").append(format)
						.append("</span>");
				renderElementInHiddenMode(results);
			} else {
				super.renderElementInReadOnlyMode(results);
			}
		} else {
			super.renderElementInReadOnlyMode(results);
		}
	}

	/**
	 * 展示格式
	 * 
	 */
	@Override
	protected void prepareDisplayFormat(StringBuffer results, String mode) {
		// 模式为编辑且输出格式中包含百分比时，在文本框后追加百分号
		String type = this
				.formatDataTypeByValiator(xFormText.getDataType());
		boolean isNumberOrDate = xFormText.isNumberOrDate(type);
		String displayFormat = xFormText.getDisplayFormat();
		// In edit mode a percent display format on a number or date field adds a "%" after the
		// input box.
		if ("edit".equalsIgnoreCase(mode) && StringUtil.isNotNull(displayFormat)
				&& displayFormat.indexOf("percent") > -1 && isNumberOrDate) {
			results.append(PERCENT_SYMBOL);
		}

		// 格式化只读模式展示的值
		if ("readOnly".equalsIgnoreCase(mode)) {
			// In read-only mode the buffer already holds the input markup; the exact text
			// value="<raw value>" is swapped for the formatted value, and nothing changes when
			// that text is absent. Example: value 12 with a percent format becomes value="12%".
			String formatResult = format();
			if (StringUtil.isNotNull(formatResult)) {
				String str = results.toString();
				str = str.replace("value=\"" + acquireValue() + "\"",
						"value=\"" + formatResult + "\"");
				results.replace(0, results.length(), str);
			}
		}
	}

	/**
	 * 判断展示类型和数据源类型的状态是否需要格式化，需要格式化为true
	 * 
	 * @return
	 */
	protected boolean isNeedFormat() {
		// 模板、业务、授权
		String xformBaseType = (String) this.pageContext
				.findAttribute("SysForm.base.showStatus");
		boolean isNeedFormat = false;
		// 模板、业务、授权
		if ("readOnly".equals(xformBaseType)) {
			boolean isEdit = xFormText.sourceStatusIsEdit();
			String displayFormat = xFormText.getDisplayFormat();
			if (!isEdit&&StringUtil.isNotNull(displayFormat)) {
				isNeedFormat=true;
			}
		}
		return isNeedFormat;
	}

	protected String format() {
		String displayFormat = xFormText.getDisplayFormat();
		String type = this
				.formatDataTypeByValiator(xFormText.getDataType());
		boolean isNumberOrDate = xFormText.isNumberOrDate(type);
		String result = "";
		if (StringUtil.isNotNull(displayFormat)) {
			// 数值格式不接受手机号
			if (displayFormat.indexOf("phoneNumber") > -1 && !isNumberOrDate) {
				result = phoneNumberFormat();
			} else if (displayFormat.indexOf("zeroFill") > -1 && isNumberOrDate) {
				result = zeroFillFormat(null);
			} else if (displayFormat.indexOf("percent") > -1 && isNumberOrDate) {
				result = percentFormat();
			}
		}

		return result;
	}

	/**
	 * 手机号格式化
	 * 
	 * @return
	 */
	protected String phoneNumberFormat() {
		String displayFormat = xFormText.getDisplayFormat();
		String val = this.acquireValue();
		if (StringUtil.isNotNull(displayFormat)
				&& StringUtil.isNotNull(val)) {
			String regex = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(19[0-9])|(17[013678])|(18[0-9]))\\d{8}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher m = pattern.matcher(val);
			boolean isMatch = m.matches();
			// Example: "13812345678" matches and becomes "138 1234 5678"; any value that does not
			// match returns "".
			if (isMatch && val.length() == 11) {
				return val.substring(0, 3) + BLANK + val.substring(3, 7)
				+ BLANK + val.substring(7, 11);
			}
		}
		return "";
	}

	protected String zeroFillFormat(String value) {
		String displayFormat = xFormText.getDisplayFormat();
		if (StringUtil.isNull(value)) {
			value = this.acquireValue();
		}
		String result = "";
		if (StringUtil.isNotNull(displayFormat)
				&& StringUtil.isNotNull(value)) {
			// Example: display format "##.##" gives pattern "##.##" and decimalLength 2, so the
			// minimum is two fraction digits and "7" becomes "7.00". Fewer than two "#" characters
			// give no pattern and "".
			int beginIndex = displayFormat.indexOf(ZEROFILL_SYMBOL);
			int endIndex = displayFormat.lastIndexOf(ZEROFILL_SYMBOL);
			if (beginIndex != -1 && endIndex != -1 && endIndex > beginIndex) {
				String pattern = displayFormat.substring(beginIndex,
						endIndex + 1);
				// A pattern without a decimal point yields "", which format() treats as no
				// formatting.
				if (pattern.indexOf(".") > -1) {
					DecimalFormat decimalFormat = new DecimalFormat(pattern);
					int decimalLength = pattern.trim().length()
							- pattern.trim().indexOf(".") - 1;
					decimalFormat.setMinimumFractionDigits(decimalLength);
					result = decimalFormat.format(new BigDecimal(value));
				} else {
					result = "";
				}

			}
		}
		return result;
	}

	protected String zeroFillFormatThousandShow(String value) {
		// An empty value is filled from the bound value, and it is returned as is when still
		// empty.
		if (StringUtil.isNull(value)) {
			value = this.acquireValue();
		}
		if (StringUtil.isNull(value)) {
			return value;
		}
		String result = "";
		int decimalLength = 0;
		String templatePattern = "###,###.###";
		String displayFormat = xFormText.getDisplayFormat();
		if (StringUtil.isNotNull(displayFormat)) {
			int beginIndex = displayFormat.indexOf(ZEROFILL_SYMBOL);
			int endIndex = displayFormat.lastIndexOf(ZEROFILL_SYMBOL);
			// Example: "##.##" gives decimalLength 2 and template "##,###.##", so "1234567.5"
			// becomes "1,234,567.50". Without a decimal point the default "###,###.###" keeps up
			// to three fraction digits, so "1234567.5" becomes "1,234,567.5".
			if (beginIndex != -1 && endIndex != -1 && endIndex > beginIndex) {
				String pattern = displayFormat.substring(beginIndex,
						endIndex + 1);
				if (pattern.indexOf(".") > -1) {
					decimalLength = pattern.trim().length()
							- pattern.trim().indexOf(".") - 1;
					String templateDecimal = "#################################";
					templatePattern = "##,###."
							+ templateDecimal.substring(0, decimalLength);
				}
			}
			DecimalFormat decimalFormat = new DecimalFormat(templatePattern);
			decimalFormat.setMinimumFractionDigits(decimalLength);
			BigDecimal bg = new BigDecimal(value);
			result = decimalFormat.format(bg);
		} else {
			// With no display format the value is returned without grouping.
			result = value;
		}
		return result;
	}

	protected String percentFormat() {
		String displayFormat = xFormText.getDisplayFormat();
		String result = "";
		if (StringUtil.isNotNull(displayFormat)) {
			String val = this.acquireValue();
			// The value is escaped and then given a "%" suffix; an empty value gives "", so
			// callers fall back to unformatted display.
			result = StringUtil.isNull(val) ? "" : escapeHtml(val) + PERCENT_SYMBOL;
		}
		return result;
	}

	/**
	 * Same escaping as the select renderer: it encodes the five HTML-special characters, and null
	 * stays null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
