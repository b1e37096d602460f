/*
 * Enumerates four database kinds as constants, with no fields or behaviour.
 */
package com.selnotix.kmss.sys.lbpmmonitor.util;

public enum DbType {
	/**
	 * Declaration order fixes ordinal() values 0 to 3, so reordering changes them.
	 */
	Oracle, DB2, SQLServer, MySQL;
}
