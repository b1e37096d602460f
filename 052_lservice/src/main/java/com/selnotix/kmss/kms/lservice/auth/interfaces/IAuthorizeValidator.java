/*
 * Yes/no check of a creator id against an auth area and model.
 */
package com.selnotix.kmss.kms.lservice.auth.interfaces;

public interface IAuthorizeValidator {
	boolean validate(String creatorId, String fdAuthArea, String fdModelName,
			String fdModelId) throws Exception;
}
