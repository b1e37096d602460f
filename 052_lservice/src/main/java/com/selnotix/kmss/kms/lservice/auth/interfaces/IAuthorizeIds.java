/*
 * Contract mapping an authArea value to a list of person ids.
 */
package com.selnotix.kmss.kms.lservice.auth.interfaces;

import java.util.List;

public interface IAuthorizeIds {
	List<String> getPersonIds(String authArea) throws Exception;
}
