package com.selnotix.kmss.kms.log.util;

/**
 * Hub logging type constants
 * 
 */
public class KmsLogTypeConstant {

	/**
	 * Document submission
	 */
	public static final int LOG_TYPE_DOC = 1;

	/**
	 * Classification maintenance
	 */
	public static final int LOG_TYPE_CATEGORY = 2;

	/**
	 * Online reading and downloading
	 */
	public static final int LOG_TYPE_DOC_USE = 3;

	/**
	 * Community questions
	 */
	public static final int LOG_TYPE_ASK = 4;

	/**
	 * Ability search records
	 */
	public static final int LOG_TYPE_SEARCH = 5;

	/**
	 * other modules
	 */
	public static final int LOG_TYPE_ORTHER = 6;

	/**
	 * Post replies
	 */
	public static final int LOG_TYPE_ASK_POST = 7;

	/**
	 * System settings
	 */
	public static final int LOG_TYPE_SYS_CONFIG = 8;
}
