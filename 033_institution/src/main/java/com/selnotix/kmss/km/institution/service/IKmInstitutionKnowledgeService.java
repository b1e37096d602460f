/*
 * Service for institution documents: category lookup, moving documents between categories, the
 * scheduled expiry job, status updates and pinning.
 */
package com.selnotix.kmss.km.institution.service;

import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.sys.doc.service.ISysDocBaseInfoService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 制度文档服务接口
 */
public interface IKmInstitutionKnowledgeService extends ISysDocBaseInfoService {

	/**
	 * 按ID取制度分类
	 */
	public KmInstitutionTemplate getKmInstitutionTemplate(String templateId)
			throws Exception;

	/**
	 * 把多个文档（ids）移到分类templateId下，返回更新的文档数
	 */
	public int updateDucmentTemplate(String ids, String templateId)
			throws Exception;

	/**
	 * 定时任务：已发布且超过有效期的文档置为过期
	 */
	public void updateDocExpire(SysQuartzJobContext context) throws Exception;

	/**
	 * Overloads for many ids or a single id; both return a boolean.
	 */
	public boolean updateStatusIsReady(String[] ids) throws Exception;

	public boolean updateStatusIsReady(String id) throws Exception;

	/**
	 * 置顶（isTop为true，days天）或取消置顶
	 */
	public void updateTop(String[] ids, Long days, boolean isTop)
			throws Exception;
}
