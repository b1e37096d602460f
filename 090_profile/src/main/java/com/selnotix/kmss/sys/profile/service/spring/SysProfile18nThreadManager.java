package com.selnotix.kmss.sys.profile.service.spring;

/**
 * Holds the run flag of the locale check thread (LocaleThread): the thread runs while it is set.
 */
public class SysProfile18nThreadManager {

	private static final SysProfile18nThreadManager instance = new SysProfile18nThreadManager();

	private volatile boolean run = false;

	private SysProfile18nThreadManager() {
	}

	public static SysProfile18nThreadManager getInstance() {
		return instance;
	}

	public boolean getRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}
}
