package com.selnotix.kmss.kms.knowledge.service;

/**
 * 知识库各类知识（文档、百科）服务的共同接口：回收站中的回收与恢复
 */
public interface IKmsKnowledgeBaseService {

	/**
	 * 从回收站恢复文档，reason 为恢复原因
	 */
	public void updateRecover(String id, String reason) throws Exception;

	/**
	 * 将已发布的文档放入回收站
	 */
	public void updateRecycle(String id) throws Exception;
}
