package com.selnotix.kmss.kms.multidoc.service;

import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.sys.doc.service.ISysDocBaseInfoService;

import net.sf.json.JSONObject;

/**
 * 文档知识服务
 */
public interface IKmsMultidocKnowledgeService extends ISysDocBaseInfoService {

	/**
	 * 校验同一分类下是否已有同标题的文档，结果的 fdIsExist 为 true 表示已存在
	 */
	public JSONObject checkSubject(KmsMultidocKnowledge kmsMultidocKnowledge)
			throws Exception;

	/**
	 * 保存由其它模块沉淀而来的文档
	 */
	public void addSubsideDocToDB(KmsMultidocKnowledge kmsMultidocKnowledge)
			throws Exception;
}
