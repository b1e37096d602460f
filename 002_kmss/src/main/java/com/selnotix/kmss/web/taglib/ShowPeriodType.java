/*
 * Prints the localized name of a period type whose integer code is read from a form property
 * through StrutsBaseTag. A failed read is logged and treated like an empty value, which prints
 * nothing.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.model.PeriodTypeModel;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 显示周期类型
 *
 */
public class ShowPeriodType extends StrutsBaseTag{

    private static Logger log=LoggerFactory.getLogger(ShowPeriodType.class);

	public int doEndTag() throws JspException {
		String _value=null;
		try{
			_value=getFormPropertyValue();
		}catch(Exception ex){
			log.debug(ex.getMessage());
			ExceptionUtils.printRootCauseStackTrace(ex);
		}
		if (_value == null || _value.trim().length() == 0) {
			return SKIP_BODY;
		}else{
			// parseInt runs outside the try, so a non-numeric value throws NumberFormatException
			// rather than a JspException.
			PeriodTypeModel type =PeriodTypeModel.createInstance(Integer
                    .parseInt(_value), pageContext.getRequest().getLocale());
			try {
				pageContext.getOut().print(type.getFname());
			} catch (IOException e) {
				throw new JspException(messages.getMessage("getter.access",
				        property, e.getMessage()));
			}

			return SKIP_BODY;
		}
	}
}
