/*
 * Contract for one unit of compression work, run by the compression runner.
 */
package com.selnotix.kmss.sys.mobile.compressor;

public interface CompressTask {

	/**
	 * 执行
	 */
	void run();
}
