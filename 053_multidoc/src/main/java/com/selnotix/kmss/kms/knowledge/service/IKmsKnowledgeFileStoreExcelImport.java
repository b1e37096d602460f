package com.selnotix.kmss.kms.knowledge.service;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Map;

/**
 * 从Excel导入知识文档（文件库导入）
 */
public interface IKmsKnowledgeFileStoreExcelImport {

	/**
	 * 按导入上下文新增一篇文档，返回导入结果
	 */
	public Map<String, Object> addImport(Map<String, Object> context) throws Exception;

	/**
	 * 按分类名称与标题取得已有文档
	 */
	public IBaseModel checkAndGetDocModel(String categoryNames, String docSubject);
}
