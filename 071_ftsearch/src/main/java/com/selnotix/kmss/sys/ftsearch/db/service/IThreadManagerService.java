/*
 * Service contract with a single entry point that runs a thread's work.
 */
package com.selnotix.kmss.sys.ftsearch.db.service;

public interface IThreadManagerService {
	/**
	 * 执行线程
	 */
	public void threadRunner();
}
