package com.selnotix.kmss.km.keydata.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataUsed;

import java.util.List;

/**
 * findByFormName returns every record for a form name and name pair. findKmKeydata narrows the
 * lookup to one modelId.
 */
public interface IKmKeydataUsedService extends IBaseService{

	/**
	 * @param fdFormName
	 * @param fdName
	 * @return 根据表单名称查询KmKeydataUsed
	 * @throws Exception 
	 */
	
	public List<KmKeydataUsed> findByFormName(String fdFormName, String fdName) throws Exception;
	
	/**
	 * @param fdFormName
	 * @param fdName
	 * @param modelId
	 * @return 根据表单名称和模块名称查询具体的业务KmKeydataUsed
	 * @throws Exception 
	 */
	
	public KmKeydataUsed findKmKeydata(String fdFormName, String fdName,
			String modelId) throws Exception;
	
	/**
	 * 添加关键数据使用记录
	 * 
	 * @param fdFormName
	 * @param fdName
	 * @param modelId
	 * @throws Exception
	 */
	public void addKmKeydataUsed(String fdFormName, String fdName,
			String modelId) throws Exception;

	/**
	 * @param fdFormName
	 * @param fdName
	 * @return  根据名称获取该关键数据下所有与业务相关的数据ID
	 * 
	 * @throws Exception 
	 */
	
	public List<String> getModelIds(String fdFormName, String fdName) throws Exception;
}
