package com.selnotix.kmss.km.institution.service;

import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.sys.doc.service.ISysDocBaseInfoService;

/**
 * 制度废止申请服务接口
 */
public interface IKmInstitutionKnowledgeAbolishService extends
		ISysDocBaseInfoService {

	/**
	 * 制度文档最近一次的废止申请，没有时为null
	 */
	public KmInstitutionKnowledgeAbolish getAbolishByDocId(String docId)
			throws Exception;
}
