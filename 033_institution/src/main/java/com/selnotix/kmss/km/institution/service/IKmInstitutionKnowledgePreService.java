/*
 * Service for the navigation cache and the institution home lists. It returns the latest and the
 * most-read documents, builds the two-level category navigation for an area, counts published
 * documents per category, and rebuilds or reads the cached content.
 */
package com.selnotix.kmss.km.institution.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplatePreview;

import java.util.List;

/**
 * 制度左侧导航缓存表 服务接口
 */
public interface IKmInstitutionKnowledgePreService extends IBaseService {

	/**
	 * 最新发布的10篇制度
	 */
	public List<KmInstitutionKnowledge> getLatestInst() throws Exception;

	/**
	 * 阅读最多的10篇已发布制度
	 */
	public List<KmInstitutionKnowledge> getHotInst() throws Exception;

	/**
	 * 指定场所的两级分类导航
	 */
	public List<KmInstitutionTemplatePreview> getMainContent(String authAreaId)
			throws Exception;

	/**
	 * Overload that takes no area id, unlike the one above.
	 */
	public List<KmInstitutionTemplatePreview> getMainContent() throws Exception;

	/**
	 * 分类的下级分类
	 */
	public List<KmInstitutionTemplate> getSecInstTemplateList(String categoryId)
			throws Exception;

	/**
	 * 分类（含下级）中已发布的最新版本制度数
	 */
	public Integer getInstAmount(KmInstitutionTemplate kmInstitutionTemplate)
			throws Exception;

	/**
	 * 重新生成导航缓存
	 */
	public String updateKmInstitutionKnowledgePre() throws Exception;

	/**
	 * 当前场所的导航缓存内容
	 */
	public String getKmInstitutionKnowledgePre() throws Exception;
}
