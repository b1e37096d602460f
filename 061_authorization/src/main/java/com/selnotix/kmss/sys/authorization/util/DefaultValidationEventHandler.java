/*
 * JAXB validation handler that logs errors and fatal errors with their line and column, then stops
 * processing, while letting warnings pass silently.
 */
package com.selnotix.kmss.sys.authorization.util;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缺省的校验错误处理
 *
 */
public class DefaultValidationEventHandler implements ValidationEventHandler {
	
	private static Logger logger = LoggerFactory.getLogger(DefaultValidationEventHandler.class);

	/**
	 * 输出校验错误信息
	 */
	@Override
	public boolean handleEvent(ValidationEvent event) {
		if(event.getSeverity() == ValidationEvent.FATAL_ERROR || event.getSeverity() == ValidationEvent.ERROR) {
			ValidationEventLocator eventLocator = event.getLocator();
			StringBuilder sb = new StringBuilder();
			sb.append("At line ").append( eventLocator.getLineNumber() )
						.append(", column ").append( eventLocator.getColumnNumber())
						.append(": ").append( event.getMessage() );
			logger.error(sb.toString());
			
			// Returning false tells JAXB to abort the current operation. Any other severity
			// returns true, so processing continues.
			return false;
		}
		return true;
	}
}
