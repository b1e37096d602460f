/*
 * Standard ExtendAction for knowledge portal mapping records; its only addition is the mapping
 * service, which getServiceImp fetches by bean name on first call and then reuses.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeMappingService;

import javax.servlet.http.HttpServletRequest;

/**
 * 知识门户配置 Action
 */
public class KmsHomeKnowledgeMappingAction extends ExtendAction {
	protected IKmsHomeKnowledgeMappingService kmsHomeKnowledgeMappingService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsHomeKnowledgeMappingService==null){
			kmsHomeKnowledgeMappingService= (IKmsHomeKnowledgeMappingService)getBean("kmsHomeKnowledgeMappingService");
		}
		return kmsHomeKnowledgeMappingService;
	}
}
