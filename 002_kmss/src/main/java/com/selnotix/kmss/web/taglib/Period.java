/*
 * Renders an empty select for a form property plus an inline script that fills it with periods
 * loaded through KMSSData from the periodService bean. The script function is named from the
 * property, so the onchange handler and the document-ready call both reach the same function. With
 * periodTypeValue unset, the period type is read at run time from the element named by
 * periodTypeName; with it set, the type is written into the script as a constant. The current form
 * value is passed to the ready call as the id for the first load.
 */
package com.selnotix.kmss.web.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单属性标签，用于生成一个期间下拉菜单
 * 
 */
public class Period extends StrutsBaseTag {
	
	private static Logger log = LoggerFactory.getLogger(Period.class);

	/**
	 * Name of the page element whose value supplies the period type in the script; used only when
	 * periodTypeValue is null.
	 */
	String periodTypeName;// 期间类型元素名称

	/**
	 * Script text placed in onchange before the generated change call; null emits nothing.
	 */
	protected String onChangeExBefore;// onchange事件前触发

	/**
	 * Script text placed in onchange after the generated change call; null emits nothing.
	 */
	protected String onChangeExAfter;// onchange事件后触发

	/**
	 * Fixed period type; when non-null it is embedded in the script instead of reading the
	 * periodTypeName element.
	 */
	protected String periodTypeValue;// 期间类型的值
	/**
	 * Builds the select and script in one buffer and prints it; a write failure becomes a
	 * JspException with message key "getter.access".
	 */
	@Override
	public int doEndTag() throws JspException {

		// Stays null only if the lookup throws or the property itself is null; the override below
		// already turns failures into "".
		String _value = null;
		try {
			_value = getFormPropertyValue();
		} catch (Exception ex) {
			ExceptionUtils.printRootCauseStackTrace(ex);
		}
		StringBuffer sb = new StringBuffer();

		if(periodTypeValue==null){
			// The handler calls the function with no argument, so the function reads the selected
			// option as the id. Example: property "fdPeriod" gives
			// onchange="_change_fdPeriod_Period();".
			sb.append("<select name=\"" + property + "\" onchange=\""
					+ (onChangeExBefore == null ? "" : onChangeExBefore)
					+ "_change_" + property + "_Period();"
					+ (onChangeExAfter == null ? "" : onChangeExAfter)
					+ "\" " + htmlElementProperties + ">" + "</select>");
				
			// Included ahead of the script because the script constructs KMSSData.
			sb.append("<script>Com_IncludeFile(\"data.js\");</script>\n");
			// The request string is periodService&periodType=<type>, plus &id=<value> when a value
			// is known. PutToSelect then fills the select using id as value and name as text.
			// escapeEcmaScript keeps quotes and backslashes in the form value from ending the
			// JavaScript string literal.
			sb.append(
				"<script type=\"text/javascript\">\n" +
				"\t\tfunction _change_"+ property +"_Period(value){\n" +
				"\t\t\tvar srcObj = document.getElementsByName(\""+property+"\")[0];\n" +
				"\t\t\tvar periodTypeObj = document.getElementsByName(\""+periodTypeName+"\")[0];\n" +
				"\t\t\tvar data = new KMSSData();\n" +
				"\t\t\tvar beanName = \"periodService&periodType=\"+periodTypeObj.value;\n" +
				"\t\t\tif(value==null && srcObj.options.selectedIndex>-1)\n"+
				"\t\t\t\tvalue = srcObj.options[srcObj.selectedIndex].value;\n"+
				"\t\t\tif(value!=null)\n" +
				"\t\t\t\tbeanName += \"&id=\"+value;\n" +
				"\t\t\tdata.AddBeanData(beanName);\n" +
				"\t\t\tdata.PutToSelect(\""+property+"\", \"id\", \"name\");\n" +
				"\t\t\tsrcObj.selectedIndex = 9;\n" +
				"\t\t}\n"+
				"\t\t$(document).ready(function (){_change_"+property+"_Period("+(_value==null?"":"\""+StringEscapeUtils.escapeEcmaScript(getFormPropertyValue())+"\"")+");} );\n" +
				"\n" +
				"</script>");
		}else{
			sb.append("<script>Com_IncludeFile(\"data.js\");</script>\n");
			// Same select as the other branch; only the script's source of the period type
			// differs.
			sb.append("<select name=\"" + property + "\" onchange=\""
					+ (onChangeExBefore == null ? "" : onChangeExBefore)
					+ "_change_" + property + "_Period();"
					+ (onChangeExAfter == null ? "" : onChangeExAfter)
					+ "\" " + htmlElementProperties + ">" + "</select>");
				
			sb.append("<script>Com_IncludeFile(\"data.js\");</script>\n");
			// The period type is fixed at render time, so changing any other element does not
			// alter the loaded list.
			sb.append(
				"<script type=\"text/javascript\">\n" +
				"\t\tfunction _change_"+ property +"_Period(value){\n" +
				"\t\t\tvar srcObj = document.getElementsByName(\""+property+"\")[0];\n" +
				"\t\t\tvar data = new KMSSData();\n" +
				"\t\t\tvar beanName = \"periodService&periodType="+periodTypeValue+"\";\n" +
				"\t\t\tif(value==null && srcObj.options.selectedIndex>-1)\n"+
				"\t\t\t\tvalue = srcObj.options[srcObj.selectedIndex].value;\n"+
				"\t\t\tif(value!=null)\n" +
				"\t\t\t\tbeanName += \"&id=\"+value;\n" +
				"\t\t\tdata.AddBeanData(beanName);\n" +
				"\t\t\tdata.PutToSelect(\""+property+"\", \"id\", \"name\");\n" +
				"\t\t\tsrcObj.selectedIndex = 9;\n" +
				"\t\t}\n"+
				"\t\t$(document).ready(function (){_change_"+property+"_Period("+(_value==null?"":"\""+StringEscapeUtils.escapeEcmaScript(getFormPropertyValue())+"\"")+");} );\n" +
				"\n" +
				"</script>");
		}
	
		try {
			pageContext.getOut().print(sb.toString());
		} catch (IOException e) {
			throw new JspException(messages.getMessage("getter.access",
					property, e.getMessage()));
		}
		return 0;
	}

	public String getOnChangeExAfter() {
		return onChangeExAfter;
	}

	public void setOnChangeExAfter(String onChangeExAfter) {
		this.onChangeExAfter = onChangeExAfter;
	}

	public String getOnChangeExBefore() {
		return onChangeExBefore;
	}

	public void setOnChangeExBefore(String onChangeExBefore) {
		this.onChangeExBefore = onChangeExBefore;
	}

	/**
	 * @return the periodTypeName
	 */
	public String getPeriodTypeName() {
		return periodTypeName;
	}

	/**
	 * @param periodTypeName
	 *            the periodTypeName to set
	 */
	public void setPeriodTypeName(String periodTypeName) {
		this.periodTypeName = periodTypeName;
	}

    /**
     * @return the periodTypeValue
     */
    public String getPeriodTypeValue() {
        return periodTypeValue;
    }

    /**
     * @param periodTypeValue the periodTypeValue to set
     */
    public void setPeriodTypeValue(String periodTypeValue) {
        this.periodTypeValue = periodTypeValue;
    }

    /**
     * Logs the root cause and returns "" instead of propagating a lookup failure, so callers get a
     * non-null value on error.
     */
    @Override
    public String getFormPropertyValue() {
        try {
            return super.getFormPropertyValue();
        } catch (Exception ex) {
            ExceptionUtils.printRootCauseStackTrace(ex);
            return "";
        }
    }
}
