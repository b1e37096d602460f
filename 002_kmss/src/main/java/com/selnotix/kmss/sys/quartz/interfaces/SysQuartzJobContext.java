/*
 * Contract a running job uses to read its parameter string and to log messages and errors through
 * a replaceable slf4j Logger.
 */
package com.selnotix.kmss.sys.quartz.interfaces;

import org.slf4j.Logger;

public interface SysQuartzJobContext {
	public String getParameter();
	
	public Logger getLogger();

	public void setLogger(Logger logger);
	
	public void logMessage(String message);
	public void logError(String message);
	public void logError(Throwable e);
	public void logError(String message, Throwable e);
}
