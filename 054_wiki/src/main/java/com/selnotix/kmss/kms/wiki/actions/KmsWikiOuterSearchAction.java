/*
 * Turns wiki documents found by an outer search into WikiDocEntity results.
 * changeSearchPageHQLInfo narrows the query with a fixed status condition. buildResultList casts
 * each found record to KmsWikiMain and can filter documents by a section-name substring. It then
 * fills author, publish time, subject, link and category, and loads each document's sections in
 * order through the catelog service. Both the main and catelog services are fetched by bean name
 * on first use and cached in fields.
 */
package com.selnotix.kmss.kms.wiki.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.actions.KmsOuterSearchAction;
import com.selnotix.kmss.kms.common.webservice.util.WSUtils;
import com.selnotix.kmss.kms.wiki.constant.KmsWikiConstant;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCatelogService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.SectionEntity;
import com.selnotix.kmss.kms.wiki.webservice.doc.form.WikiDocEntity;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmsWikiOuterSearchAction extends KmsOuterSearchAction {

	protected IKmsWikiMainService kmsWikiMainService;
	protected IKmsWikiCatelogService kmsWikiCatelogService;
	/**
	 * Request parameter name. When it has a value, only documents with a section whose name
	 * contains that value are returned.
	 */
	private static final String SEARCH_BY_CATALOG_NAME = "catalogName";

	/**
	 * 将搜索结果转换为百科文档对象列表
	 * 
	 * @param request
	 * @param results
	 * @return List<WikiDocEntity>
	 */
	protected List<?> buildResultList(HttpServletRequest request,
									  List<?> results) {
		List<WikiDocEntity> list = new ArrayList<WikiDocEntity>();
		// 从请求中获取catalogName参数值
		String catalogName = WSUtils.decodeParameterByName(SEARCH_BY_CATALOG_NAME, request);
		String containerPathPrefix = WSUtils.getContainerContextPath();
		// Every element of results is cast to KmsWikiMain, so any other element type raises
		// ClassCastException.
		for (Iterator<?> it = results.iterator(); it.hasNext();) {
			KmsWikiMain wikiMain = (KmsWikiMain) it.next();
			// 判断是否指定了章节名称
			if (StringUtil.isNotNull(catalogName)) {
				// 判断该百科是否有目标章节名称
				boolean hasExistSection = hasExistSectionWithCatalogName(wikiMain, catalogName);
				// 不存在目标章节，那么跳过此次循环
				if (!hasExistSection) {
					continue;
				}
			}

			WikiDocEntity entity = new WikiDocEntity();
			// A linked internal author makes the document inner and supplies the author name;
			// otherwise the free-text outer author is used.
			Integer authorType = wikiMain.getDocAuthor() != null ? KmsWikiConstant.AUTHOR_TYPE_INNER : KmsWikiConstant.AUTHOR_TYPE_OUTER;
			String authorName = null;
			// authorType is unboxed here, so this compares values, not references.
			if (authorType == KmsWikiConstant.AUTHOR_TYPE_OUTER) {
				authorName =wikiMain.getOuterAuthor();
			} else {
				authorName = wikiMain.getDocAuthor() == null ? null : wikiMain.getDocAuthor().getFdName();
			}
			entity.setAutherName(authorName);
			entity.setDocPublishTime(DateUtil.convertDateToString(wikiMain.getDocPublishTime(), DateUtil.PATTERN_DATETIME));
			entity.setDocSubject(wikiMain.getDocSubject());
			// For example, prefix "/app" and id "abc" give
			// "/app/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId=abc".
			String docUrl = containerPathPrefix.concat("/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId=" + wikiMain.getFdId());
			entity.setDocUrl(docUrl);
			entity.setFdCategoryName(wikiMain.getDocCategory() == null ? null : wikiMain.getDocCategory().getFdName());
			// 添加章节对象
			try {
				// Sections are queried by the document's id and sorted by fdOrder ascending, so
				// the output keeps that order whatever order the entity's own list has.
				HQLInfo hqlInfo = new HQLInfo();
				String whereBlock = "kmsWikiCatelog.fdMain.fdId=:fdMainId";
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setParameter("fdMainId",wikiMain.getFdId());
				hqlInfo.setOrderBy("kmsWikiCatelog.fdOrder ASC");
				List<KmsWikiCatelog> fdCatelogList = getCatelogServiceImp().findList(hqlInfo);
				List<SectionEntity> fdResultList = new ArrayList<>();
				for(KmsWikiCatelog kmsWikiCatelog : fdCatelogList) {
					SectionEntity sectionEntity = new SectionEntity();
					sectionEntity.setFdOrder(String.valueOf(kmsWikiCatelog.getFdOrder()));
					sectionEntity.setSectionTitle(kmsWikiCatelog.getFdName());
					sectionEntity.setSectionContent(kmsWikiCatelog.getDocContent());
					 fdResultList.add(sectionEntity);
				}
				entity.setSectionEntites(fdResultList);
			}catch (Exception e) {
				e.printStackTrace();
			}
			list.add(entity);
		}
		return list;
	}

	/**
	 * 判断该百科有catalogName目录
	 * @param wikiMain 百科对象
	 * @param catalogName 章节名称
	 * @return Boolean
	 */
	private boolean hasExistSectionWithCatalogName(KmsWikiMain wikiMain, String catalogName) {
		// Checks the catalogs already held on the entity. The match is a case-sensitive substring
		// test, and an empty list returns false.
		List<KmsWikiCatelog> catalogs = wikiMain.getFdCatelogList();
		for(KmsWikiCatelog catalog : catalogs) {
			if(catalog.getFdName().indexOf(catalogName) >= 0) {
				return true;
			}
		}
		return false;
	}

	protected void changeSearchPageHQLInfo(HttpServletRequest request,
										   HQLInfo hqlInfo) {
		// Wraps any existing where block in parentheses before the status condition is added with
		// "and", so an "or" in the original cannot bypass it. For example, "a or b" becomes "(a or
		// b) and kmsWikiMain.docStatus = '30'".
		String statusBlock = "kmsWikiMain.docStatus = '30'";
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
			whereBlock = "(" + whereBlock + ")";
		}
		hqlInfo.setWhereBlock(StringUtil.linkString(whereBlock, " and ",
				statusBlock));

	}

	@Override
	protected IKmsWikiMainService getServiceImp(HttpServletRequest request) {
		if (kmsWikiMainService == null) {
			kmsWikiMainService = (IKmsWikiMainService) getBean("kmsWikiMainService");
		}
		return kmsWikiMainService;
	}

	/**
	 * Fetched by bean name on the first call and cached, like the main service.
	 */
	protected IKmsWikiCatelogService getCatelogServiceImp() {
		if (kmsWikiCatelogService == null) {
			kmsWikiCatelogService = (IKmsWikiCatelogService) getBean("kmsWikiCatelogService");
		}
		return kmsWikiCatelogService;
	}
}
