/*
 * Service contract that returns one integer count and takes no arguments.
 */
package com.selnotix.kmss.kms.lservice.service;

public interface IPStydyService {

	public int getCountNum( ) throws Exception;
}
