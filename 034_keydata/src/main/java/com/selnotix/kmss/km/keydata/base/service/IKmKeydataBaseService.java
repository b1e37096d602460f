package com.selnotix.kmss.km.keydata.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.synchro.interfaces.CommonKeydata;

import java.util.List;

/**
 * In the Spring implementation, deleteKeydatas only marks rows unavailable and does not remove
 * them. findByCode throws when a code matches more than one record. updateAvailable matches ids
 * against fdId.
 */
public interface IKmKeydataBaseService extends IBaseService{
	
	/**
	 * @param fdAppKey
	 * @return 获取该系统所有编号
	 * @throws Exception 
	 */
	
	public List<String> getAllCodes(String fdAppKey) throws Exception;
	
	/**
	 * @param fdAppKey
	 * @return 获取该系统所有文档ID
	 * @throws Exception 
	 */
	
	public List<String> getAllModelIds(String fdAppKey) throws Exception;
	
	/**
	 * 更新关键数据
	 * @throws Exception 
	 */
	public void updateKeydata(CommonKeydata keydata) throws Exception;
	
	/**
	 * 将指定文档对应的关键数据设为不可用
	 * 
	 * @param fdKey
	 * @param ids
	 * @throws Exception 
	 */
	
	public void deleteKeydatas(String fdKey,List<String>ids) throws Exception;

	/**
	 * @param fdType
	 * @param fdCode
	 * @return   通过类型和编号获取关键数据
	 * @throws Exception 
	 */
	
	public KmKeydataBase findByCode(String fdType, String fdCode) throws Exception;
	/**
	 * @param fdType
	 * @param modelId
	 * @return 通过类型和文档ID获取关键数据
	 * @throws Exception 
	 */
	
	public KmKeydataBase findByModelId(String fdType, String modelId) throws Exception;
	/**
	 * @param kmKeydataBase
	 * @return  生成流水号
	 * @throws Exception 
	 */
	
	public String generateFlowNumber(KmKeydataBase kmKeydataBase) throws Exception;
	
	/**
	 * 批量设置可用或不可用
	 * 
	 * @param fdIsAvailable
	 * @param ids
	 */
	public void updateAvailable(boolean fdIsAvailable, String[] ids);
}
