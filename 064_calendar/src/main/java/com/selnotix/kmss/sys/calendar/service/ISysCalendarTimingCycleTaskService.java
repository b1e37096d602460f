/*
 * Standalone contract, not built on IBaseService, with one no-argument addCycleTask method.
 */
package com.selnotix.kmss.sys.calendar.service;

public interface ISysCalendarTimingCycleTaskService {
	public void addCycleTask() throws Exception;

}
