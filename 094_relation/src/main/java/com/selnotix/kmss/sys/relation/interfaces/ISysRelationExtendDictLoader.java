package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;

/**
 * Loads the same extended dictionary in two ways: from the request context, or from the main model
 * name, creator and document id.
 */
public interface ISysRelationExtendDictLoader {
	/** 
	 * 根据上下文获取扩展配置数据
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public SysDictExtendModel loadExtendDict(RequestContext requestContext) throws Exception;

	/** 
	 * 根据参数获取扩展配置数据
	 * @param mainModelName
	 * @param docCreator
	 * @param docId
	 * @return
	 * @throws Exception
	 */
	public SysDictExtendModel loadExtendDict(String mainModelName, String docCreator, String docId) throws Exception;

}
