/*
 * Points the shared delete-flag transfer check at multidoc knowledge by returning the model's
 * fully qualified class name.
 */
package com.selnotix.kmss.kms.multidoc.transfer;

import com.selnotix.kmss.kms.common.transfer.KmsCommonDeleteflagTransferChecker;

/**
 * Multidoc删除标记传输检查实现类
 * 
 *
 */
public class KmsMultidocDeleteflagTransferChecker extends KmsCommonDeleteflagTransferChecker{

	@Override
	public String getModelName(){
		return "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge";
	}

}
