/*
 * Tests `doTimerJobLimit` against a time config in JSON. A start time one day ahead must block the
 * job. A start one day back, written as local "yyyy-MM-dd HH:mm" text, with an end one day ahead
 * given in epoch milliseconds, must let it run on any day with nonWorkingDayWay 1.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.handle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;

import org.junit.Test;

public class AutomaticFillServiceHandleTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Builds a fill whose only set property is the JSON time config under test.
	 */
	private static ModelingAutomaticFill fill(String timeCfg) {
		ModelingAutomaticFill fill = new ModelingAutomaticFill();
		fill.setFdTimeCfg(timeCfg);
		return fill;
	}

	@Test
	public void runsNotBeforeItsStartTime() throws Exception {
		long start = System.currentTimeMillis() + DAY;
		assertFalse(AutomaticFillServiceHandle.doTimerJobLimit(fill("{\"startTime\":" + start
				+ ",\"endType\":1,\"endTime\":" + (start + DAY) + ",\"nonWorkingDayWay\":1}")));
	}

	@Test
	public void runsBetweenStartAndEndEvenOnWeekends() throws Exception {
		long now = System.currentTimeMillis();
		// The start is a formatted string while the end is a number, so passing needs the parser
		// to accept both forms.
		assertTrue(AutomaticFillServiceHandle.doTimerJobLimit(fill("{\"startTime\":\""
				+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(now - DAY))
				+ "\",\"endType\":1,\"endTime\":" + (now + DAY) + ",\"nonWorkingDayWay\":1,\"cron\":\"0 0 9 * * ?\"}")));
	}
}
