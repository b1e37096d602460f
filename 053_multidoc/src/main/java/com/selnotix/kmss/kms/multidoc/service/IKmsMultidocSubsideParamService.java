/*
 * Service contract for KmsMultidocSubsideParam, extending the base service operations.
 */
package com.selnotix.kmss.kms.multidoc.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubsideParam;

/**
 * 沉淀参数Service接口
 */
public interface IKmsMultidocSubsideParamService extends IBaseService {
	
	/**
	 * Looks up one parameter record by its primary key.
	 */
	public KmsMultidocSubsideParam findByPkId(String pkId) throws Exception;
}
