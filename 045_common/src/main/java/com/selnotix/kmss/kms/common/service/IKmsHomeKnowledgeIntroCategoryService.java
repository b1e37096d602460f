/*
 * Declares a name check for intro categories that returns a boolean for a given name.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsHomeKnowledgeIntroCategoryService extends IBaseService{

	/**
	 * 校验名称
	 * @return
	 * @throws Exception
	 */
	public boolean valiName(String name) throws Exception;

}
