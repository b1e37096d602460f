package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * WebService授权Dao接口
 * 
 */
public interface IKmsWebserviceAuthDao extends IBaseDao {

	/**
	 * 根据APPID匹配出fdMainId
	 * @param relateId 传入APPID
	 * @param fdModelName 模块全路径名称，如：com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory
	 * @return
	 * @throws Exception
	 */
	public String getFdMainIdByRelateIdAndModelName(String relateId,String fdModelName)throws Exception;
}
