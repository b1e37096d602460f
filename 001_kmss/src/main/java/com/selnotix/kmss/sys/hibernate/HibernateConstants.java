/*
 * Holds the two strings used for the hbm2ddl auto mode.
 */
package com.selnotix.kmss.sys.hibernate;

public class HibernateConstants {
	
	public static final String HBM2DDL_AUTO_PART_UPDATE = "part-update";
	
	public static final String HBM2DDL_AUTO_PDATE = "update";
}
