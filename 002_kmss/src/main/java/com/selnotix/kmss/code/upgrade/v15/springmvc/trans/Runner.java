package com.selnotix.kmss.code.upgrade.v15.springmvc.trans;

/**
 * Settings of a transer run: TransContext writes the run's report to REPORTFILE (relative to the
 * working directory).
 */
public class Runner {
	public static final String REPORTFILE = "springmvc-trans-report.txt";
}
