/*
 * Declares one operation run with a target model, an fdId and a template type.
 */
package com.selnotix.kmss.kms.lservice.interfaces.loperation;

public interface IKmsLoperationTargetExcutor {

	void excute(KmsLoperationTargetBaseModel loperationTarget, String fdId,
			String templateType) throws Exception;

}
