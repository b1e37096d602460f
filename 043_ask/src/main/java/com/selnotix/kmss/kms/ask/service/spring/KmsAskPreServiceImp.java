/*
 * Builds and caches an HTML preview of the ask category tree. getMainContent reads two levels of
 * categories under a given category, or the top level when the id is empty, and attaches a topic
 * count to each. outContent renders that list through the FreeMarker template askPre.ftl.
 * KmsAskPre records hold the rendered HTML per category id. updatePre returns a stored preview or
 * builds one, and updateAskPre re-renders every stored record or creates a root preview when none
 * exist.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskCategoryPreview;
import com.selnotix.kmss.kms.ask.model.KmsAskPre;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.kms.ask.service.IKmsAskPreService;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.common.freemarker.StringCutOfMethod;
import com.selnotix.kmss.util.StringUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 爱问求助预览表
 *  服务器实现
 * 
 */
public class KmsAskPreServiceImp extends BaseServiceImp implements
		IKmsAskPreService {
	protected IKmsAskCategoryService	kmsAskCategoryService;
	protected IKmsAskTopicService		kmsAskTopicService;

	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}

	/**
	 * Re-renders using the category id stored on the record, then saves the new content and alter
	 * time back onto the same record.
	 */
	public String updateBuildTmp(KmsAskPre pre) throws Exception {
		String fdPreContent = outContent(pre.getFdCategoryId());
		pre.setDocContent(fdPreContent);
		pre.setDocAlterTime(new Date());
		this.update(pre);
		return fdPreContent.toString();
	}

	public String outContent(String fdCategoryId) throws Exception {
		StringWriter out = null;
		List<KmsAskCategoryPreview> templatePreTopList = getMainContent(fdCategoryId);
		try {
			// With an empty base path, FreeMarker looks for askPre.ftl in this class's package on
			// the classpath.
			Configuration cfg = new Configuration();
			cfg.setClassForTemplateLoading(this.getClass(), "");
			Template tmpl = cfg.getTemplate("askPre.ftl");
			// The template sees two names: stringCutOf, a callable helper, and topPrevList, the
			// two-level category list.
			Map root = new HashMap();
			root.put("stringCutOf", new StringCutOfMethod());
			root.put("topPrevList", templatePreTopList);
			out = new StringWriter();
			tmpl.process(root, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return out.toString();
	}

	public List<KmsAskCategoryPreview> getMainContent(String fdCategoryId)
			throws Exception {
		// Example: with an empty id and top categories A and B, the result holds A and B, each
		// with its direct children in tempList; deeper levels get no entries, but the counts still
		// include them.
		List<KmsAskCategoryPreview> categoryPreviewList = new ArrayList<KmsAskCategoryPreview>();
		// 查找第一级分级信息
		List<KmsAskCategory> firstCategoryList = getCategoryList(fdCategoryId);
		// No categories under the given id gives an empty list, which the template renders with no
		// entries.
		if (firstCategoryList.size() > 0) {
			// 循环第一级分类
			for (KmsAskCategory firstCategory : firstCategoryList) {
				KmsAskCategoryPreview firstPre = new KmsAskCategoryPreview();
				firstPre.setTempName(firstCategory.getFdName());
				firstPre.setCategoryId(firstCategory.getFdId());
				firstPre.setDocAmount(getAmount(firstCategory.getFdId()));
				// 第一级分级下的第二级分级信息
				List<KmsAskCategory> secondCategoryList = getCategoryList(firstCategory
						.getFdId());
				List<KmsAskCategoryPreview> tempList = new ArrayList<KmsAskCategoryPreview>();
				// 循环第二级分级
				for (KmsAskCategory scCategory : secondCategoryList) {
					KmsAskCategoryPreview scPre = new KmsAskCategoryPreview();
					scPre.setTempName(scCategory.getFdName());
					scPre.setCategoryId(scCategory.getFdId());
					scPre.setDocAmount(getAmount(scCategory.getFdId()));
					tempList.add(scPre);
				}
				firstPre.setTempList(tempList);
				categoryPreviewList.add(firstPre);
			}
			return categoryPreviewList;
		}
		return categoryPreviewList;
	}

	/**
	 * 根据分类ID获取该分类下的话题数量
	 * @param  categoryId
	 */
	public Integer getAmount(String categoryId) throws Exception {
		// 获取该分级下文档数量
		HQLInfo hqlInfo = new HQLInfo();
		// With an empty id, no where block is set and every topic is counted. Otherwise the LIKE
		// with % on both sides matches any topic whose category hierarchy id contains this id, so
		// descendants are counted too. The count is the size of the fully loaded list.
		String whereBlock = "";
		if (StringUtil.isNotNull(categoryId)) {
			whereBlock = "kmsAskTopic.fdKmsAskCategory.fdHierarchyId like :categoryId";
			hqlInfo.setParameter("categoryId", "%" + categoryId + "%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		List list = kmsAskTopicService.findList(hqlInfo);
		return list.size();
	}
	/**
	 * 根据父分类ID获取子分类列表，ID为空时获取顶级分类
	 * @param  categoryId
	 */
	public List<KmsAskCategory> getCategoryList(String categoryId)
			throws Exception {
		// An empty id selects categories with no parent, which is the top level. Results are
		// ordered by fdOrder, then name, then id.
		HQLInfo hqlInfo = new HQLInfo();
		String sql;
		if (StringUtil.isNotNull(categoryId)) {
			sql = "kmsAskCategory.hbmParent.fdId = :categoryId";
			hqlInfo.setParameter("categoryId", categoryId);
		} else {
			sql = "kmsAskCategory.hbmParent.fdId is null";
		}
		hqlInfo.setWhereBlock(sql);
		hqlInfo
				.setOrderBy("kmsAskCategory.fdOrder,kmsAskCategory.fdName,kmsAskCategory.fdId asc");
		return kmsAskCategoryService
				.findList(hqlInfo);
	}

	/*
	 * 更新爱问求助预览模板
	 */
	@Override
	public void updateAskPre() throws Exception {
		// Empty where and order blocks load every stored preview record.
		List<KmsAskPre> askPreList = this.findList("", "");
		if (askPreList.size() > 0) {
			for (KmsAskPre kmsAskPre : askPreList) {
				this.updateBuildTmp(kmsAskPre);
			}
		} else {
			// With no stored previews, a root preview with a null category id is created.
			this.buildTmp(null);
		}
	}

	/**
	 * 初始构建模板
	 * 
	 * @param fdCategoryId
	 * @return
	 * @throws Exception
	 */
	private String buildTmp(String fdCategoryId) throws Exception {
		// Always inserts a new record; callers choose this only when no record exists for the
		// category.
		String fdPreContent = outContent(fdCategoryId);
		KmsAskPre kmsAskPre = new KmsAskPre();
		kmsAskPre.setFdCategoryId(fdCategoryId);
		kmsAskPre.setDocAlterTime(new Date());
		kmsAskPre.setDocContent(fdPreContent);
		this.add(kmsAskPre);
		return fdPreContent.toString();
	}

	/*
	 * 根据分类ID获取HTML代码
	 */
	@Override
	public String updatePre(String fdCategoryId) throws Exception {
		// Despite its name, this method only reads unless no preview exists yet. An empty id
		// matches records whose category is null or blank, only the first match is used, and a
		// missing preview is built and stored on first request.
		HQLInfo hqlInfo = new HQLInfo();
		String content = "";
		String whereBlock = "";
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock = "kmsAskPre.fdCategoryId=:fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		} else {
			whereBlock = "kmsAskPre.fdCategoryId is null or kmsAskPre.fdCategoryId = ''";
		}
		hqlInfo.setWhereBlock(whereBlock);
		List<KmsAskPre> docAskPreList = this.findList(hqlInfo);
		if (docAskPreList.size() > 0) {
				content = docAskPreList.get(0).getDocContent();
		} else {
			content = buildTmp(fdCategoryId);
		}
		return content;
	}

}
