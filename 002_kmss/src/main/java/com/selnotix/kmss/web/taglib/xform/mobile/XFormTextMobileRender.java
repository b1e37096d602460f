/*
 * Renders a text field on mobile pages as a div with the mui/form/Input dojo type, choosing how to
 * show the value from the page-wide showStatus attribute, the field's validated data type and its
 * display format. In view mode, a read-only number or date, a thousand-separated number or a field
 * with a display format gets formatted text in the value prop, and where formatting happened the
 * raw number goes in originValue. Any other field goes to the parent renderer with spaces turned
 * into &nbsp;. Editing mode keeps the raw value and adds a percent-suffixed copy when the format
 * asks for percent. The format helpers read the value and display format from the tag and return
 * an empty string when they do not apply, which callers treat as "show the raw value".
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.XFormTextTag;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

/**
 * 文本框的移动端渲染
 * 

 */
public class XFormTextMobileRender extends TextMobileRender {

	/**
	 * The parent's field tag cast to the text tag, giving access to display format, data type and
	 * value.
	 */
	private XFormTextTag xFormText = null;

	private static final String BLANK = " ";

	private static final String PERCENT_SYMBOL = "%";

	private static final String ZEROFILL_SYMBOL = "#";

	public XFormTextMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		xFormText = (XFormTextTag) fieldTag;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {

		// Page-wide display status shared by all fields; "readOnly" selects the first branch below
		// and "view" feeds isNeedFormat.
		String xformBaseType = (String) pageContext.findAttribute("SysForm.base.showStatus");
		String type = formatDataTypeByValiator(xFormText.getDataType());
		boolean isNumberOrDate = xFormText.isNumberOrDate(type);
		boolean isThousandShow = false;
		// Thousand separators apply only when the extra HTML properties contain the literal text
		// thousandShow='true', a value is present and the validated type is number.
		if (StringUtil.isNotNull(xFormText.getHtmlElementProperties()) && StringUtil.isNotNull(acquireValue())
				&& xFormText.getHtmlElementProperties().indexOf("thousandShow='true'") >= 0 && "number".equals(type)) {
			isThousandShow = true;
		}

		if ("readOnly".equals(xformBaseType) && isNumberOrDate) {
			results.append("<div ");
			prepareDojoType(results, "mui/form/Input");
			if (isThousandShow) {
				String displayFormat = xFormText.getDisplayFormat();
				String val = xFormText.getValue();
				String formatVal = xFormText.getValue();
				// The tag's value must parse as a decimal number, otherwise BigDecimal throws
				// NumberFormatException.
				BigDecimal bg = new BigDecimal(val);
				if (StringUtil.isNotNull(displayFormat) && displayFormat.indexOf("zeroFill") > -1) { // 如果有显示格式，则进行其他处理
					formatVal = zeroFillFormatThousandShow(val);
				} else {
					if (StringUtil.isNotNull(val) && val.indexOf('.') > -1) {
						// Keeps as many decimals as were typed: for "1234.50" decimalNum is 2, the
						// pattern becomes ",###,##0.00" and the output is "1,234.50" in an English
						// locale.
						int decimalNum = val.substring(val.indexOf('.') + 1).length();
						String decimal = "000000000000000000000000000000000";
						DecimalFormat decimalFormat = new DecimalFormat(",###,##0." + decimal.substring(0, decimalNum));
						decimalFormat.setMaximumFractionDigits(decimalNum);
						formatVal = decimalFormat.format(bg);
					} else {
						// Whole numbers use the default-locale number format, so 1234567 shows as
						// 1,234,567 in an English locale.
						NumberFormat numberFormat = NumberFormat.getNumberInstance();
						formatVal = numberFormat.format(bg);
					}
					if (StringUtil.isNotNull(displayFormat) && displayFormat.indexOf("percent") > -1 && isNumberOrDate) {
						formatVal = formatVal + PERCENT_SYMBOL;
					}
				}
				JSONObject props = acquireMappingDojoProps("readOnly");
				// originValue keeps the unformatted number for the client while value holds the
				// text to show.
				props.put("originValue", bg);
				props.put("value", formatVal);
				prepareDojoProperties(results, props);
				prepareOtherAttributes(results);
			} else {
				JSONObject props = acquireMappingDojoProps("readOnly");
				String val = xFormText.getValue();
				// format() returns an empty string when no display format applies, and then only
				// the raw value is sent.
				String formatVal = format();
				if (StringUtil.isNotNull(formatVal)) {
					props.put("originValue", val);
					props.put("value", formatVal);
				} else {
					props.put("value", val);
				}
				prepareDojoProperties(results, props);
				prepareOtherAttributes(results);
			}
			results.append(" >");
			preparePropertyHiddenHtml(results);
			results.append("</div>");
		} else if (isThousandShow) { // 如果有千分位显示
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			String displayFormat = xFormText.getDisplayFormat();
			String val = xFormText.getValue();
			String formatVal = xFormText.getValue();
			BigDecimal bg = new BigDecimal(val);
			if (StringUtil.isNotNull(displayFormat) && displayFormat.indexOf("zeroFill") > -1) { // 如果有显示格式，则进行其他处理
				formatVal = zeroFillFormatThousandShow(val);
			} else {
				if (StringUtil.isNotNull(val) && val.indexOf('.') > -1) {
					int decimalNum = val.substring(val.indexOf('.') + 1).length();
					String decimal = "000000000000000000000000000000000";
					DecimalFormat decimalFormat = new DecimalFormat(",###,##0." + decimal.substring(0, decimalNum));
					decimalFormat.setMaximumFractionDigits(decimalNum);
					formatVal = decimalFormat.format(bg);
				} else {
					formatVal = numberFormat.format(bg);
				}
				if (StringUtil.isNotNull(displayFormat) && displayFormat.indexOf("percent") > -1 && isNumberOrDate) {
					formatVal = formatVal + PERCENT_SYMBOL;
				}
			}
			results.append("<div ");
			prepareDojoType(results, "mui/form/Input");
			JSONObject props = acquireMappingDojoProps("view");
			props.put("originValue", bg);
			props.put("value", formatVal);
			prepareDojoProperties(results, props);
			prepareOtherAttributes(results);
			results.append(" >");
			preparePropertyHiddenHtml(results);
			results.append("</div>");
		} else if (isNeedFormat()) {
			results.append("<div ");
			prepareDojoType(results, "mui/form/Input");
			JSONObject props = acquireMappingDojoProps("view");
			String val = xFormText.getValue();
			String formatVal = format();
			if (StringUtil.isNotNull(formatVal)) {
				props.put("originValue", val);
				props.put("value", formatVal);
			} else {
				props.put("value", val);
			}
			prepareDojoProperties(results, props);
			prepareOtherAttributes(results);
			results.append(" ></div>");
		} else {
			String value = xFormText.getValue();
			// Falls back to the value resolved by acquireValue when the tag itself holds none.
			if(StringUtil.isNull(value)){
				value = acquireValue();
			}
			if (StringUtil.isNotNull(value)) {
				// Spaces become &nbsp; so runs of blanks survive HTML collapsing. The value is
				// written back to the tag because the parent renderer reads it from there.
				value = value.replaceAll(BLANK, "&nbsp;");
				xFormText.setValue(value);
			}
			super.renderElementInViewMode(results);
		}
	}

	/**
	 * 判断是否需要格式化显示，如果没有显示格式则不需要
	 * 
	 * @return
	 */
	protected boolean isNeedFormat() {
		String xformBaseType = (String) pageContext.findAttribute("SysForm.base.showStatus");
		boolean isNeedFormat = false;
		// Formatting applies only on view or read-only pages, and only when the field's own source
		// status is not edit.
		if ("readOnly".equals(xformBaseType) || "view".equals(xformBaseType)) {
			boolean isEdit = xFormText.sourceStatusIsEdit();
			String displayFormat = xFormText.getDisplayFormat();
			if (!isEdit && StringUtil.isNotNull(displayFormat)) {
				isNeedFormat = true;
			}
		}
		return isNeedFormat;
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException {
		results.append("<div ");
		prepareDojoType(results, "mui/form/Input");
		JSONObject props = acquireMappingDojoProps("edit");
		String val = xFormText.getValue();
		// With a percent format and the value "12.5", percentFormat carries "12.5%" while value
		// stays "12.5", so editing still works on the bare number.
		String formatVal = prepareDisplayFormat(val);
		if (StringUtil.isNotNull(formatVal)) {
			props.put("percentFormat", formatVal);
			props.put("value", val);
		} else {
			props.put("value", val);
		}
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results);
		results.append(" ></div>");
	}

	protected String prepareDisplayFormat(String val) {
		String type = formatDataTypeByValiator(xFormText.getDataType());
		boolean isNumberOrDate = xFormText.isNumberOrDate(type);
		String displayFormat = xFormText.getDisplayFormat();

		if (StringUtil.isNotNull(displayFormat) && displayFormat.indexOf("percent") > -1 && isNumberOrDate) {
			return val + PERCENT_SYMBOL;
		}

		return "";
	}

	protected String format() {
		String displayFormat = xFormText.getDisplayFormat();
		String type = formatDataTypeByValiator(xFormText.getDataType());
		boolean isNumberOrDate = xFormText.isNumberOrDate(type);
		String result = "";

		// 如果有显示格式，则进行其他处理
		if (StringUtil.isNotNull(displayFormat)) {
			// 如果是电话号码格式
			if (displayFormat.indexOf("phoneNumber") > -1 && !isNumberOrDate) {
				result = phoneNumberFormat();
			}
			// 如果是零填充格式
			else if (displayFormat.indexOf("zeroFill") > -1 && isNumberOrDate) {
				result = zeroFillFormat(isNumberOrDate);
			}
			// 如果是百分比
			else if (displayFormat.indexOf("percent") > -1 && isNumberOrDate) {
				result = percentFormat(isNumberOrDate);
			}
		}
		return result;
	}

	protected String phoneNumberFormat() {
		String displayFormat = xFormText.getDisplayFormat();
		String val = xFormText.getValue();
		if (StringUtil.isNotNull(displayFormat) && StringUtil.isNotNull(val)) {
			// 正则表达式匹配号码段
			String regex = "^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(17[013678])|(18[0,5-9]))\\d{8}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher m = pattern.matcher(val);
			boolean isMatch = m.matches();
			if (isMatch && val.length() == 11) {
				return val.substring(0, 3) + BLANK + val.substring(3, 7) + BLANK + val.substring(7, 11);
			}
		}
		return "";
	}

	/**
	 * 对零填充格式进行千分位格式化
	 * 
	 * @param value
	 * @return
	 */
	protected String zeroFillFormatThousandShow(String value) {
		// An empty argument falls back to the tag's value; if that is empty too it is returned
		// unchanged.
		if (StringUtil.isNull(value)) {
			value = xFormText.getValue();
		}
		if (StringUtil.isNull(value)) {
			return value;
		}
		int decimalLength = 0;
		String displayFormat = xFormText.getDisplayFormat();
		if (StringUtil.isNotNull(displayFormat)) {
			// 取出零填充格式
			int beginIndex = displayFormat.indexOf(ZEROFILL_SYMBOL);
			int endIndex = displayFormat.lastIndexOf(ZEROFILL_SYMBOL);
			String templatePattern = "###,###.###";
			String pattern = "";
			// The span runs from the first to the last '#', so at least two '#' characters are
			// needed; otherwise the template ###,###.### is used with no forced decimals.
			if (beginIndex != -1 && endIndex != -1 && endIndex > beginIndex) {
				pattern = displayFormat.substring(beginIndex, endIndex + 1);
				if (pattern.indexOf(".") > -1) {
					// 小数的长度
					decimalLength = pattern.trim().length() - pattern.trim().indexOf(".") - 1;
					String templateDecimal = "#################################";
					templatePattern = "##,###." + templateDecimal.substring(0, decimalLength);
				}
			}
			DecimalFormat decimalFormat = new DecimalFormat(templatePattern);
			decimalFormat.setMinimumFractionDigits(decimalLength);
			BigDecimal bg = new BigDecimal(value);
			return decimalFormat.format(bg);
		}
		// With no display format the value is returned as it is.
		return value;
	}

	protected String zeroFillFormat(boolean isNumberOrDate) {
		String displayFormat = xFormText.getDisplayFormat();
		String val = xFormText.getValue();
		if (StringUtil.isNotNull(displayFormat) && StringUtil.isNotNull(val)) {
			// 取出零填充格式
			int beginIndex = displayFormat.indexOf(ZEROFILL_SYMBOL);
			int endIndex = displayFormat.lastIndexOf(ZEROFILL_SYMBOL);
			String pattern = "";
			// Only a span that contains a decimal point is applied; otherwise the empty result
			// makes format() fall back to the raw value.
			if (beginIndex != -1 && endIndex != -1 && endIndex > beginIndex) {
				pattern = displayFormat.substring(beginIndex, endIndex + 1);
				if (pattern.indexOf(".") > -1) {
					//不输入小数不补零
					DecimalFormat decimalFormat = new DecimalFormat(pattern);
					// 小数的长度
					int decimalLength = pattern.trim().length() - pattern.trim().indexOf(".") - 1;
					// Forces trailing zeros up to the pattern's decimal count, without grouping:
					// with the span "#.###", "1234.5" becomes "1234.500".
					decimalFormat.setMinimumFractionDigits(decimalLength);
					return decimalFormat.format(new BigDecimal(val));
				}
			}
		}
		return "";
	}

	protected String percentFormat(boolean isNumberOrDate) {
		String displayFormat = xFormText.getDisplayFormat();

		// 如果有显示格式，则进行其他处理
		if (StringUtil.isNotNull(displayFormat)) {
			String val = xFormText.getValue();
			// The value is only suffixed, not reformatted: "12.5" becomes "12.5%".
			return StringUtil.isNull(val) ? "" : val + PERCENT_SYMBOL;
		}
		return "";
	}

}
