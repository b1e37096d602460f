/*
 * Contract for checking a username and password, returning true when accepted.
 */
package com.selnotix.kmss.sys.authentication.interfaces;

public interface IEKPValidateService {

	public boolean validate(String username, String password) throws Exception;

}
