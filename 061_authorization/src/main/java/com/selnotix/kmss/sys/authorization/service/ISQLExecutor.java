/*
 * Declares a runner that executes an array of SQL through a JdbcTemplate. It also declares shared
 * strings that name run states, plus ALL.
 */
package com.selnotix.kmss.sys.authorization.service;

import org.springframework.jdbc.core.JdbcTemplate;

public interface ISQLExecutor {

	String STATE_WAITTING = "WAITTING";

	String STATE_SUCCESS = "SUCCESS";

	String STATE_RUNNING = "RUNNING";

	String STATE_FAILURE = "FAILURE";

	String STATE_STOP = "STOP";

	String STATE_ALL = "ALL";

	void execute(JdbcTemplate jdbcTemplate, Object[] allSql) throws Exception;

}
