/*
 * Contract for running a configured REST call, either as a test or as a synchronous run recorded
 * against a log entry.
 */
package com.selnotix.kmss.tic.rest.executor;

import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.rest.connector.model.TicRestMain;

public interface IRestDataExecutor {
	public String doTest(String executeParam, TicRestMain ticRestMain)
			throws Exception;

	public String doSyncRest(String executeParam, TicRestMain ticRestMain,
			TicCoreLogMain logMain) throws Exception;
}
