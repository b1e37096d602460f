/*
 * Prints the name of a single period whose id is read from a form property through Period's
 * getFormPropertyValue. A failed read is only logged. A null, blank or "null" value prints
 * nothing.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 显示周期
 *
 */
public class ShowPeriod extends Period{

    private static Logger log=LoggerFactory.getLogger(ShowPeriod.class);
	@Override
	public int doEndTag() throws JspException {
		String _value=null;
		try{
			_value=getFormPropertyValue();
		}catch(Exception ex){
			log.debug(ex.getMessage());
			ExceptionUtils.printRootCauseStackTrace(ex);
		}
		if (_value == null || "null".equals(_value.trim()) || "".equals(_value.trim())) {
			return SKIP_BODY;
		}else{
			StringBuffer bf = new StringBuffer();
			try {
				// The value must parse as a long id. A parse or lookup failure becomes a
				// JspException that names the property.
				PeriodModel ptm = PeriodTypeModel.getSinglePeriod(new Long(_value),pageContext.getRequest().getLocale());
				pageContext.getOut().print(ptm.getFdName());
            } catch (Exception e) {
	            throw new JspException(messages.getMessage("getter.access", property, e.getMessage()));
            }
			return SKIP_BODY;
		}
	}
	
}
