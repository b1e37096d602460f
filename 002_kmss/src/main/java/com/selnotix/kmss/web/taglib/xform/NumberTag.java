/*
 * A numeric text field tag whose format, pattern and showChinese attributes are read by its mobile
 * or desktop renderer. It overrides the show status so that an edit-mode field whose HTML
 * properties contain dataReadOnly='true' is shown read-only.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.mobile.NumberMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.NumberPcRender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字文本框
 */
public class NumberTag extends AbstractFieldElementTag {

	protected String format = null;
	protected String pattern = null;
	protected Boolean showChinese = null;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public Boolean getShowChinese() {
		return showChinese;
	}

	public void setShowChinese(Boolean showChinese) {
		this.showChinese = showChinese;
	}

	@Override
	protected IFieldElementRender getFieldElementRender() {
		if (mobile) {
			return new NumberMobileRender(pageContext, this);
		} else {
			return new NumberPcRender(pageContext, this);
		}
	}

	@Override
	public void release() {
		super.release();
		format = null;
		pattern = null;
		showChinese = null;
		mobile = false;
	}

	private String mobileStyle;

	public String getMobileStyle() {
		return mobileStyle;
	}

	public void setMobileStyle(String mobileStyle) {
		this.mobileStyle = mobileStyle;
	}

	/**
	 * 编辑状态下若属性中含 dataReadOnly='true'，则按只读显示
	 */
	@Override
	public String getShowStatus() {
		String status = super.getShowStatus();
		// The pattern matches the dataReadOnly key and the true value in any letter case, allows
		// spaces around the equals sign, and requires single quotes around true. Because find
		// searches anywhere, style=x;dataReadOnly = 'true' in edit status gives readOnly, while
		// dataReadOnly="true" with double quotes does not match.
		Pattern readOnlyPattern = Pattern
				.compile("\\w*((?i)dataReadOnly\\s*=\\s*(\\'true')\\s*(;)?)\\w*");
		String htmlElementProperties = getHtmlElementProperties();

		if (StringUtil.isNotNull(htmlElementProperties)) {
			Matcher mathcer = readOnlyPattern
					.matcher(htmlElementProperties);
			// Statuses other than edit pass through unchanged, as does every status when the
			// properties are blank.
			if ("edit".equals(status) && mathcer.find()) {
				return "readOnly";
			}
		}
		return status;
	}

}
