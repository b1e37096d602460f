/*
 * Stores one rendered preview per wiki category and returns it. updatePre looks for a stored
 * KmsWikiPreview row for the category and returns its content. When the category id is null or
 * empty, it looks for rows with no category instead. Only when no row exists does it call
 * updateBuildTmp, which renders wikiPre.ftl with FreeMarker, saves the text into the matching row
 * or a new one, and returns the same text. getAmount and getSecWikiCategoryList query the two
 * injected services for document counts and child categories.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiPreview;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiPreviewService;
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

public class KmsWikiPreviewServiceImp
		extends BaseServiceImp
		implements IKmsWikiPreviewService {
	protected IKmsWikiCategoryService kmsWikiCategoryService;

	public void setKmsWikiCategoryService(
			IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}

	protected IKmsWikiMainService kmsWikiMainService;

	public void setKmsWikiMainService(
			IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

	@Override
	public void updateCategoryPre() throws Exception {
	}

	/**
	 * Counts wiki documents by loading the full matching list and taking its size. With a category
	 * id, the match is a prefix pattern: id "abc" gives "xabc%", so any hierarchy id starting with
	 * that text matches. With a null or empty id the where block stays empty and every document is
	 * counted.
	 */
	public Integer getAmount(String categoryId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		if (StringUtil.isNotNull(categoryId)) {
			whereBlock =
					"kmsWikiMain.fdCategoryList.fdHierarchyId like :fdHierarchyId";
			hqlInfo.setParameter("fdHierarchyId",
					new StringBuilder("x").append(categoryId).append("%")
							.toString());
		}
		hqlInfo.setWhereBlock(whereBlock);
		List list = kmsWikiMainService.findList(hqlInfo);
		return list.size();
	}

	/**
	 * Returns only the direct children of the given category, ordered by fdOrder, then name, then
	 * id.
	 */
	public List<KmsWikiCategory> getSecWikiCategoryList(String categoryId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setParameter("categoryId", categoryId);
		hqlInfo.setOrderBy(
				"kmsWikiCategory.fdOrder,kmsWikiCategory.fdName,kmsWikiCategory.fdId asc");
		hqlInfo.setWhereBlock("kmsWikiCategory.hbmParent.fdId = :categoryId");
		return kmsWikiCategoryService
				.findList(hqlInfo);
	}

	@Override
	public String updatePre(String fdCategoryId) throws Exception {
		String content = "";
		String whereBlock = "";
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock = "kmsWikiPreview.fdCategoryId=:fdCategoryId";
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		} else {
			whereBlock =
					"kmsWikiPreview.fdCategoryId is null or kmsWikiPreview.fdCategoryId = ''";
		}

		hqlInfo.setWhereBlock(whereBlock);
		List<KmsWikiPreview> docWikiPreList = findList(hqlInfo);
		if (docWikiPreList.size() > 0) {
			content = docWikiPreList.get(0).getFdPreContent();
		} else {
			content = updateBuildTmp(fdCategoryId);
		}
		return content;
	}

	public String updateBuildTmp(String fdCategoryId) throws Exception {
		List<KmsWikiCategory> secondCategoryList = new ArrayList<>();
		StringBuffer fdPreContent = new StringBuffer();

		StringWriter out = null;
		try {
			// A new Configuration is built on each call. Templates load from the classpath
			// relative to this class's package, so wikiPre.ftl must be found there.
			Configuration cfg = new Configuration();
			// 基于模板文件所在的目录路径
			cfg.setClassForTemplateLoading(this.getClass(), "");
			Template tmpl = cfg.getTemplate("wikiPre.ftl");
			// The data model is empty, so the output depends only on the template text.
			Map root = new HashMap();

			out = new StringWriter();
			tmpl.process(root, out);
			out.flush();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// This is reached only if rendering succeeded, since any exception from processing
		// propagates past the finally block. Closing a StringWriter leaves its buffer readable.
		fdPreContent = out.getBuffer();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";
		if (StringUtil.isNotNull(fdCategoryId)) {
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
			whereBlock = "kmsWikiPreview.fdCategoryId=:fdCategoryId";
		} else {
			whereBlock =
					"kmsWikiPreview.fdCategoryId is null or kmsWikiPreview.fdCategoryId = ''";
		}
		hqlInfo.setWhereBlock(whereBlock);

		List<KmsWikiPreview> wikiPreList = findList(hqlInfo);
		KmsWikiPreview wikiPre = null;
		// Reuses the first existing row for the category, so repeated builds overwrite it.
		// Otherwise a new entity is created, and update is called in either case.
		if (wikiPreList.size() > 0) {
			wikiPre = wikiPreList.get(0);
		} else {
			wikiPre = new KmsWikiPreview();
		}

		wikiPre.setFdPreContent(fdPreContent.toString());
		wikiPre.setDocAlterTime(new Date());
		wikiPre.setFdCategoryId(fdCategoryId);
		update(wikiPre);

		return fdPreContent.toString();
	}
}
