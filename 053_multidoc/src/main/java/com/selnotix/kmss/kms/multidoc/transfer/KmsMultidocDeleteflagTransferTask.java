/*
 * Binds the shared delete-flag transfer task to multidoc knowledge by supplying the
 * kmsMultidocKnowledgeService bean and the knowledge model class name that the base class works
 * with.
 */
package com.selnotix.kmss.kms.multidoc.transfer;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.transfer.KmsCommonDeleteflagTransferTask;
import com.selnotix.kmss.util.SpringBeanUtil;

public class KmsMultidocDeleteflagTransferTask extends KmsCommonDeleteflagTransferTask{
	
	@Override
	public IBaseService getService(){
		// The bean is looked up on every call rather than held in a field.
		return (IBaseService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
	}

	@Override
	public String getModelName(){
		return "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge";
	}
}
