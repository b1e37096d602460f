/*
 * Contract each log analyzer implements: execute receives two times and the batch context that
 * implementations fill.
 */
package com.selnotix.kmss.kms.evaluate.task;

import java.util.Date;

public interface IKmsLogAnalyzer {
	public void execute(Date lastTime, Date newTime,
			KmsEvaluateContext logBatchContext) throws Exception;

}
