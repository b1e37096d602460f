/*
 * Declares a single count operation that returns an int.
 */
package com.selnotix.kmss.kms.lservice.interfaces.loperation;

public interface IKmsLoperationIndexCountService {

	int count() throws Exception;

}
