package com.selnotix.kmss.kms.common.service;

/**
 * 门户组件Service接口
 */
public interface IKmsCommonPortletService {

	/**
	 * 知识中心门户：查询用户创建的知识数量
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String findKnowledgeDocTotal(String userId) throws Exception;
	
	/**
	 * 知识中心门户：查询用户创建的附件数量
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String findKnowledgeAttTotal(String userId) throws Exception;
	
	/**
	 * 知识中心门户：查询用户创建的知识地图数量
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String findKmtopicTotal(String userId) throws Exception;
	
	/**
	 * 知识中心门户：查询用户创建的知识体系数量
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String findKmapsTotal(String userId) throws Exception;
	
	/**
	 * 知识中心门户：查询用户创建的案例数量
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String findKemTotal(String userId) throws Exception;

}
