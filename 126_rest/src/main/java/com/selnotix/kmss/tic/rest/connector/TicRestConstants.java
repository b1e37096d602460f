/*
 * Keys for the integration type and the EKP list type that it needs.
 */
package com.selnotix.kmss.tic.rest.connector;

public class TicRestConstants {

	/**
	 * 集成方式
	 */
	public static final String INTEGRATE_TYPE="integrateType";

	/**
	 * EKP列表（集成方式需要）
	 */
	public static final String EKP_LIST_TYPE="ekpListType";

}
