/*
 * Renders a list of period types for a form property, with the form's current value preselected.
 * The list comes from the comma-separated types attribute, and each id becomes a PeriodTypeModel
 * with names for the request locale. When period is set, onchange calls the
 * _change_<period>_Period function that a Period tag for that property generates, so changing the
 * type reloads that period list.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.model.PeriodTypeModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单属性标签，用于生成一个期间类型下拉菜单
 * 
 */
public class PeriodType extends Period {
	
	private static Logger log = LoggerFactory.getLogger(PeriodType.class);

	/**
	 * Only the opening tag uses this name; the closing tag is always "</select>".
	 */
	String elementType = "select";

    /**
     * Default ids 1 to 7. Each entry must be a bare integer, because " 2" or an empty entry makes
     * Integer.parseInt throw.
     */
    String types = "1,2,3,4,5,6,7";

    /**
     * Property name of a Period tag whose change function is called on change; null adds no call.
     */
    String period;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

	public int doEndTag() throws JspException {
		// Render appropriate tag
		StringBuffer sb = new StringBuffer();
		// Example: period "fdPeriod" and no hooks give onchange=" _change_fdPeriod_Period();".
		sb.append("<" + elementType + " name=\"" + property + "\" onchange=\""
				+ (onChangeExBefore == null ? "" : onChangeExBefore)
                + (period == null ? "" : new StringBuilder(" _change_").append(period)
                        .append("_Period();").toString()) + (onChangeExAfter == null ? "" : onChangeExAfter)
				+ "\" " + htmlElementProperties + ">");

		List types = getPeriodTypes(pageContext.getRequest().getLocale());

		String _value = null;
		try {
			_value = getFormPropertyValue();
		} catch (Exception ex) {
			ExceptionUtils.printRootCauseStackTrace(ex);

		}
		PeriodTypeModel type;
		Iterator it = types.iterator();
		while (it.hasNext()) {
			type = (PeriodTypeModel) it.next();
			// Matching is by string form of fdId. For example, a form value of "3" selects the
			// option whose fdId is 3, and a null value selects none.
			sb.append("<option value=\"" + type.getFdId() + "\" "
						+ (_value != null && _value.equals(type.getFdId().toString()) ? "selected"
								: "")
						+ " >" + type.getFname() + "</option>");
		}
		sb.append("</select>");
		try {
			pageContext.getOut().print(sb.toString());
		} catch (IOException e) {
			throw new JspException(messages.getMessage("getter.access",
					property, e.getMessage()));
		}
		return 0;
	}

    /**
     * Builds the models in the order of the types string; there is no deduplication, so a repeated
     * id yields a repeated option.
     */
    private List getPeriodTypes(Locale locale) {
		List periodTypes = new ArrayList();
		String[] typeids = types.split(",");
		PeriodTypeModel type;
		for (int i = 0; i < typeids.length; i++) {
			type = PeriodTypeModel.createInstance(Integer
					.parseInt(typeids[i]), locale);
			periodTypes.add(type);
		}
		return periodTypes;
	}
}
