/*
 * A date/time field tag whose type is date7, date, time or datetime, set explicitly or taken from
 * the data dictionary. A mobile or desktop renderer is chosen according to the inherited mobile
 * flag.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.mobile.DateTimeMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.DateTimePcRender;

import javax.servlet.http.HttpServletRequest;

/**
 * 日期标签
 * 
 */
public class DateTimeTag extends AbstractFieldElementTag {

	protected String dateTimeType = null;
	protected String dimension = null; // 单位

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getDateTimeType() {
		// When no type was set, the dictionary property for this field supplies it if that
		// property is a date-time one with a non-blank type; the type is lowercased and cached in
		// the field. If nothing is found, the lookup repeats on each call and datetime is
		// returned.
		if(dateTimeType == null) {
			SysDictCommonProperty dictProperty = TagUtils.getPropertyByField((HttpServletRequest) pageContext.getRequest(), property);
			if (dictProperty != null && dictProperty.isDateTime()) {
				String type = dictProperty.getType();
				if (StringUtil.isNotNull(type)) {
					dateTimeType = type.toLowerCase();
				}
			}
		}
		return (dateTimeType == null ? "datetime" : dateTimeType);
	}

	public void setDateTimeType(String dateTimeType) {
		// The input is lowercased before the check, so DateTime is accepted as datetime, while any
		// other word, such as month, throws.
		this.dateTimeType = dateTimeType.toLowerCase();
		if (!("date7".equals(this.dateTimeType)
					|| "date".equals(this.dateTimeType)
					|| "time".equals(this.dateTimeType) 
					|| "datetime".equals(this.dateTimeType))) {
			throw new RuntimeException(
					"设置日期格式不对，必须是 DateUtil.TYPE_DATE7,DateUtil.TYPE_DATE 或 DateUtil.TYPE_TIME 或 DateUtil.TYPE_DATETIME");
		}
	}

	protected String pattern = null;

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	protected String minuteStep = null;

	public void setMinuteStep(String minuteStep) {
		this.minuteStep = minuteStep;
	}

	public String getMinuteStep() {
		return minuteStep;
	}

	protected String showScheduling = null;

	public void setShowScheduling(String showScheduling) {
		this.showScheduling = showScheduling;
	}

	public String getShowScheduling() {
		return showScheduling;
	}

	@Override
	protected IFieldElementRender getFieldElementRender() {
		if (mobile) {
			return new DateTimeMobileRender(pageContext, this);
		} else {
			return new DateTimePcRender(pageContext, this);
		}

	}

	@Override
	public void release() {
		super.release();
		dateTimeType = null;
		pattern = null;
	}
}
