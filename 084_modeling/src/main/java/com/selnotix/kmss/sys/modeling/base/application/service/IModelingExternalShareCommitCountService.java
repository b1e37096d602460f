/*
 * Service contract for share commit-count records. It adds a single operation, a one-step
 * increment of a record's count, to the inherited data and delete hooks.
 */
package com.selnotix.kmss.sys.modeling.base.application.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;

/**
 * 表单分享提交计数
 */
public interface IModelingExternalShareCommitCountService extends IExtendDataService,IBaseCheckDeteleService{
	public Integer addCommitCount(String fdId);
}
