package com.selnotix.kmss.sys.anonym.service;

import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

/**
 * 匿名关联表
 *
 */
public interface ISysAnonymCommonService extends IExtendDataService
{

	/**
	 * Returns the common association records linked to the given anonym rule. Unlike
	 * findByModelIdAndModelNameAndAnonymId, this returns a list, not a single record.
	 */
	List<SysAnonymCommon> findByFdAnonym(final SysAnonymMain anonym) throws Exception;

	/**
	 * 根据model id和model name查询
	 * @param modelId
	 * @param modelName
	 * @return
	 */
	List<SysAnonymCommon> findByModelIdAndModelName(String modelId, String modelName) throws Exception;

	/**
	 * 根据model id和model name,anonymId查询
	 * @param modelId
	 * @param modelName
	 * @param anonymId
	 * @return
	 */
    SysAnonymCommon findByModelIdAndModelNameAndAnonymId(String modelId, String modelName, String anonymId) throws Exception;
}
