/*
 * Renders a date, time or date-time field for mobile pages as a mui/form/DateTime widget div,
 * whose mixin is chosen from the tag's type and dimension. The overridden acquireValue reparses
 * the stored value and reformats it for display. Every mode reads the value through it, hidden
 * mode included via the base preparePropertyHiddenHtml. getShowType maps type and dimension to the
 * display format and is also available statically.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DateTimeTag;

import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

/**
 * 类功能描述： 日期时间Tag执行类
 */
public class DateTimeMobileRender extends AbstractFieldElementMobileRender {

	private DateTimeTag datetime = null;

	public DateTimeMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		datetime = (DateTimeTag) fieldTag;
	}
	
	/**
	 * Picks the widget mixin: date maps to the day, year-month or year mixin by dimension, time to
	 * the time mixin, and any other type to the date-time mixin.
	 */
	private String getDojoMixins(){
		String dateType = datetime.getDateTimeType();
		String dimension = datetime.getDimension();
		getShowType(dateType,dimension);
		String mixins = "";
		if("date".equals(dateType)){
			mixins = "mui/datetime/_DateMixin";
			if("yearMonth".equals(dimension)){
				mixins = "mui/datetime/_DateMixin_yearMonth";
			}else if("year".equals(dimension)){
				mixins = "mui/datetime/_DateMixin_year";
			}
		}else if("time".equals(dateType)){
			mixins = "mui/datetime/_TimeMixin";
		}else{
			mixins = "mui/datetime/_DateTimeMixin";
		}
		return mixins;
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException {
		results.append("<div");
		prepareDojoType(results, "mui/form/DateTime");
		prepareDojoMixin(results, getDojoMixins());
		JSONObject props = this.getMappingDojoProps();
		this.prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	private JSONObject getMappingDojoProps() throws JspException {
		JSONObject props = new JSONObject();

		if (StringUtil.isNotNull(datetime.getMinuteStep())) {
			props.accumulate("minuteStep", datetime.getMinuteStep());
		}
		if (StringUtil.isNotNull(datetime.getProperty())) {
			props.accumulate("valueField", datetime.getProperty());
		}
		// The value here is the reformatted display text from the acquireValue override below.
		if (StringUtil.isNotNull(acquireValue())) {
			props.accumulate("value", acquireValue());
		}
		if (StringUtil.isNotNull(datetime.getDimension())) {
			props.accumulate("dimension", datetime.getDimension());
		}
		this.prepareAdditionDojoProps(props);
		return props;
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results) throws JspException {
		this.preparePropertyHiddenHtml(results);
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		prepareDojoType(results, "mui/form/DateTime");
		prepareDojoMixin(results, getDojoMixins());
		prepareDojoProperties(results, this.getMappingDojoProps());
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		this.renderElementInReadOnlyMode(results);
	}

	@Override
	protected String acquireValue() {
		String value = super.acquireValue();
		String type = datetime.getDateTimeType();
		// The request locale drives both parsing and formatting.
		Locale locale = pageContext.getRequest().getLocale();
		String dimension = datetime.getDimension();
		if(StringUtil.isNotNull(value)){
			Date date = null;
			String showType = "";
			// 时间类型按日期时间格式解析
			String parseType = type;
			// A time-only type is parsed with the date-time format, yet formatted below with the
			// time format.
			if("time".equals(type)){
				parseType = "datetime";
			}
			date = DateUtil.convertStringToDate(value,parseType,locale);
			// Example: type date with dimension yearMonth parses the value as a date and writes it
			// back in the yearMonth format.
			showType = getShowType(type,dimension);
			value = DateUtil.convertDateToString(date,showType,locale);
		}
		return value;
	}
	
	/**
	 * Only the date type consults dimension (yearMonth, year, otherwise date); any other type is
	 * returned unchanged as its own format. type must be non-null, since a switch on a null String
	 * throws NullPointerException.
	 */
	public static String getShowType(String type,String dimension){
		String showType = "";
		switch(type){
	    case "date":
	    	if("yearMonth".equals(dimension)){
	    		showType = "yearMonth";
	    	}else if("year".equals(dimension)){
	    		showType = "year";
	    	}else{
	    		showType = "date";
	    	}
	        break; 
	    default:
	    	showType = type;
		}
		return showType;
	}
	
	/**
	 * Without a dimension, the date type maps to plain date.
	 */
	public static String getShowType(String type){
		return getShowType(type,null);
	}

}
