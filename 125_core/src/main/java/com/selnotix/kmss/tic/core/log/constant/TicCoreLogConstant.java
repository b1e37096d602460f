/*
 * Code values for log records: the success, error and BI error type codes are strings, while the
 * level and source codes are boxed Integers.
 */
package com.selnotix.kmss.tic.core.log.constant;

public interface TicCoreLogConstant {

	public static final String TIC_CORE_LOG_TYPE_ERROR = "1";

	public static final String TIC_CORE_LOG_TYPE_SUCCESS = "0";

	public static final String TIC_CORE_LOG_TYPE_BIERROR = "2";

	public static final Integer TIC_CORE_LOG_LEVEL_BASE = 1;

	public static final Integer TIC_CORE_LOG_LEVEL_TOP = 2;

	public static final Integer TIC_CORE_LOG_LEVEL_DEFAULT = 0;

	/**
	 * Source codes run from 1 to 7, one value each for control, robot, flow event, API, sync job,
	 * test and LDING.
	 */
	public static final Integer TIC_CORE_LOG_SOURCE_CONTROLE = 1;

	public static final Integer TIC_CORE_LOG_SOURCE_ROBOT = 2;

	public static final Integer TIC_CORE_LOG_SOURCE_FLOW_EVENT = 3;

	public static final Integer TIC_CORE_LOG_SOURCE_API = 4;

	public static final Integer TIC_CORE_LOG_SOURCE_SYNC_JOB = 5;

	public static final Integer TIC_CORE_LOG_SOURCE_TEST = 6;

	public static final Integer TIC_CORE_LOG_SOURCE_LDING = 7;

}
