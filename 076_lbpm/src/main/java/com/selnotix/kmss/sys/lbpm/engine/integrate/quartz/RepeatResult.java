/*
 * Outcome of a repeat check, as returned by QuartzEventProvider.checkNext.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

/**
 * 描述：重复执行返回状态
 *
 */
public enum RepeatResult {
	ALLOW, IGNORE, STOP;
}
