/*
 * Declares one no-argument run entry point for a compression job.
 */
package com.selnotix.kmss.sys.mobile.compressor;

public interface Compressor {

	public void run();

}
