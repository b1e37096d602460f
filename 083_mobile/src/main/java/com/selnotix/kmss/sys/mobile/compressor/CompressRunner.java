/*
 * Callable that looks up a task's configuration by name, builds the task through the task factory
 * and runs it, returning the name on success.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.mobile.compressor.config.CompressConfigPlugin;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;

import java.util.concurrent.Callable;

public class CompressRunner implements Callable<String> {

	private final String name;
	
	public CompressRunner(String name) {
		this.name = name;
	}
	
	@Override
	public String call() throws Exception {
		try {
			CompressTaskInfo info = CompressConfigPlugin.getTaskInfo(name);
			CompressTask task = CompressTaskFactory.getTask(info);
			task.run();
			return name;
		} catch (Throwable e) {
			// Any failure, including errors, surfaces from Future.get as an ExecutionException.
			throw new RuntimeException(e);
		}
	}
	



}
