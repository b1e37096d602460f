/*
 * Regenerates the stored category previews as a scheduled job. ____previeQuartz(previewService)
 * checks whether area isolation is enabled for the category model and collects the area ids. For
 * each area it walks the category tree depth-first from the top level through buildPreview, which
 * saves each level as a JSON array of id, name, url and docAmount. Subclasses set the three
 * services and supply each category's url and document count; the root-name helpers read stored
 * content back.
 */
package com.selnotix.kmss.sys.simplecategory.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 分类预览的生成（定时任务）：为每个场所（未启用场所隔离时只有一个空场所），
 * 从顶级分类开始逐级生成下级分类列表（ID、名称、链接、文档数），替换原有预览。
 * 各模块给出分类链接和文档数的计算。
 */
public abstract class SysSimpleCategoryPreviewManageServiceImp {

	// 文档服务
	protected IBaseService mainService;

	// 预览服务
	protected SysSimpleCategoryPreviewServiceImp preService;

	// 分类服务
	protected IBaseService templateService;

	public void setMainService(IBaseService mainService) {
		this.mainService = mainService;
	}

	public void setPreService(SysSimpleCategoryPreviewServiceImp preService) {
		this.preService = preService;
	}

	public void setTemplateService(IBaseService templateService) {
		this.templateService = templateService;
	}

	/**
	 * 分类的链接
	 */
	protected abstract String buildUrl(String templateId);

	/**
	 * 分类（含下级分类）中的文档数
	 */
	protected abstract String calculateDocAmount(SysSimpleCategoryAuthTmpModel templateModel,
			String authAreaId) throws Exception;

	/**
	 * 定时任务入口，各模块调用 ____previeQuartz(preService)
	 */
	public abstract void ____previeQuartz() throws Exception;

	public void ____previeQuartz(SysSimpleCategoryPreviewServiceImp previewService) throws Exception {
		// Held as the text true or false because it is passed to every saved preview. It is false
		// when templateService is null.
		String isolation = String.valueOf(templateService != null
				&& SysAuthAreaUtils.isAreaEnabled(templateService.getModelName()));
		// With isolation off this loop runs once, for a null area id.
		for (String authAreaId : getAuthAreaIds("true".equals(isolation))) {
			buildPreview(previewService, null, authAreaId, isolation);
		}
	}

	/**
	 * 生成某分类的预览，再逐级生成其下级分类的预览
	 */
	protected void buildPreview(SysSimpleCategoryPreviewServiceImp previewService,
			String categoryId, String authAreaId, String isolation) throws Exception {
		List<SysSimpleCategoryAuthTmpModel> categories = previewService.getCategoryList(categoryId,
				authAreaId);
		JSONArray content = new JSONArray();
		for (SysSimpleCategoryAuthTmpModel category : categories) {
			JSONObject node = new JSONObject();
			node.put("id", category.getFdId());
			node.put("name", category.getFdName());
			node.put("url", buildUrl(category.getFdId()));
			node.put("docAmount", calculateDocAmount(category, authAreaId));
			content.add(node);
		}
		// Only the preview returned by getCategoryPreview, the newest one for this area and
		// category, is deleted before the new content is added.
		SysSimpleCategoryPreviewModel old = previewService.getCategoryPreview(authAreaId, categoryId);
		if (old != null) {
			previewService.delete(old);
		}
		previewService.addCategoryPreviewBySomething(content.toString(), categoryId, authAreaId,
				isolation);
		// Children are built after their parent's level is saved. For a top level of A and B where
		// A holds A1, the order is [A,B], then A's [A1], then A1's [], then B's [], so leaves get
		// an empty array.
		for (SysSimpleCategoryAuthTmpModel category : categories) {
			buildPreview(previewService, category.getFdId(), authAreaId, isolation);
		}
	}

	/**
	 * 启用场所隔离时为所有场所ID，否则只有一个空场所
	 */
	protected List<String> getAuthAreaIds(boolean isolation) throws Exception {
		List<String> ids = new ArrayList<String>();
		// A single null entry keeps the caller's loop running once, and the DAO matches it with is
		// null.
		if (!isolation) {
			ids.add(null);
			return ids;
		}
		IBaseService areaService = (IBaseService) SpringBeanUtil.getBean("sysAuthAreaService");
		// An empty HQLInfo lists every area.
		for (Object area : areaService.findList(new HQLInfo())) {
			ids.add(((IBaseModel) area).getFdId());
		}
		return ids;
	}

	/**
	 * 以某分类为根时，根节点下的文档数
	 */
	public String getElementNodeRootDocCount(String templateId, String authAreaId)
			throws Exception {
		SysSimpleCategoryAuthTmpModel templateModel = (SysSimpleCategoryAuthTmpModel) templateService
				.findByPrimaryKey(templateId);
		return calculateDocAmount(templateModel, authAreaId);
	}

	/**
	 * 以某分类为根时根节点的名称
	 */
	public String getElementNodeRootName(String preContent, String templateId) {
		// Any lookup failure gives an empty string instead of an exception.
		try {
			SysSimpleCategoryAuthTmpModel templateModel = (SysSimpleCategoryAuthTmpModel) templateService
					.findByPrimaryKey(templateId);
			return templateModel.getFdName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 预览内容的根节点名称：第一个节点的上级分类名称，没有时为空
	 */
	public String getElementNodeRootName(String preContent) {
		JSONArray content = JSONArray.fromObject(preContent);
		if (content.isEmpty()) {
			return "";
		}
		// Only the first node is read. buildPreview writes one level per preview, so all nodes in
		// it share one parent.
		String id = content.getJSONObject(0).getString("id");
		try {
			SysSimpleCategoryAuthTmpModel category = (SysSimpleCategoryAuthTmpModel) templateService
					.findByPrimaryKey(id);
			// Top-level nodes have no such parent, so their preview gets an empty root name.
			if (category != null && category.getFdParent() instanceof SysSimpleCategoryAuthTmpModel) {
				return ((SysSimpleCategoryAuthTmpModel) category.getFdParent()).getFdName();
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}
}
