/*
 * Standalone contract, not built on IBaseService, with one no-argument deleteCalendarTiming
 * method.
 */
package com.selnotix.kmss.sys.calendar.service;

public interface ISysCalendarTimingDeleteService {
	public void deleteCalendarTiming() throws Exception;
}
