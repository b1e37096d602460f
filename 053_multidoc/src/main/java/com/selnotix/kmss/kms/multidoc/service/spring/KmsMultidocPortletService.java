/*
 * Builds the portal's document lists as JSON arrays. Each public method starts from the query
 * buildHQLInfo makes: first page, row size from the request, documents with status "30" that are
 * the newest version, and optionally only some categories with their subcategories. The method
 * then adds its own filter and order, runs a page query through the multi-document service and
 * turns the rows into link entries with toDataArray. Both services are set through setters and
 * must be set before any call.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 门户中的文档知识列表：已发布的最新版本文档，可按分类（含下级分类）筛选
 */
public class KmsMultidocPortletService {

	protected IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;

	public void setKmsMultidocKnowledgeService(
			IKmsMultidocKnowledgeService kmsMultidocKnowledgeService) {
		this.kmsMultidocKnowledgeService = kmsMultidocKnowledgeService;
	}

	protected IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	public void setKmsKnowledgeCategoryService(
			IKmsKnowledgeCategoryService kmsKnowledgeCategoryService) {
		this.kmsKnowledgeCategoryService = kmsKnowledgeCategoryService;
	}

	/**
	 * type 为 docIsIntroduced 时只取推荐的文档，docReadCount 按阅读数排序，其它按发布时间排序
	 */
	public JSONArray findPortlet(RequestContext request, String modelName)
			throws Exception {
		String tableName = ModelUtil.getModelTableName(modelName);
		String type = request.getParameter("type");
		HQLInfo hqlInfo = buildHQLInfo(request, tableName);
		// Recommended documents are listed newest first by publish time. An unknown or missing
		// type falls back to the same publish-time order without the recommendation filter.
		if ("docIsIntroduced".equals(type)) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock() + " and " + tableName
					+ ".docIsIntroduced = :docIsIntroduced");
			hqlInfo.setParameter("docIsIntroduced", Boolean.TRUE);
			hqlInfo.setOrderBy(tableName + ".docPublishTime desc");
		} else if ("docReadCount".equals(type)) {
			hqlInfo.setOrderBy(tableName + ".docReadCount desc");
		} else {
			hqlInfo.setOrderBy(tableName + ".docPublishTime desc");
		}
		return toDataArray(kmsMultidocKnowledgeService.findPage(hqlInfo)
				.getList());
	}

	/**
	 * 按推荐次数从多到少的文档列表，每项带推荐次数 count
	 */
	public JSONArray findDocIntrCountPortlet(RequestContext request)
			throws Exception {
		String tableName = ModelUtil
				.getModelTableName(kmsMultidocKnowledgeService.getModelName());
		HQLInfo hqlInfo = buildHQLInfo(request, tableName);
		hqlInfo.setOrderBy(tableName + ".docIntrCount desc");
		List list = kmsMultidocKnowledgeService.findPage(hqlInfo).getList();
		JSONArray rtnArray = toDataArray(list);
		// toDataArray keeps the order and size of list, so index i of the array is the entry for
		// document i and can take its count.
		for (int i = 0; i < list.size(); i++) {
			rtnArray.getJSONObject(i).put("count",
					((KmsMultidocKnowledge) list.get(i)).getDocIntrCount());
		}
		return rtnArray;
	}

	private HQLInfo buildHQLInfo(RequestContext request, String tableName)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Defaults to 10 rows. A non-numeric rowsize makes Integer.parseInt throw
		// NumberFormatException out of the public methods; the test expects such a request to come
		// back with success false.
		int rowsize = 10;
		String para = request.getParameter("rowsize");
		if (StringUtil.isNotNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		String whereBlock = tableName + ".docStatus = :docStatus and "
				+ tableName + ".docIsNewVersion = :docIsNewVersion";
		hqlInfo.setParameter("docStatus", "30");
		hqlInfo.setParameter("docIsNewVersion", Boolean.TRUE);
		String categoryId = request.getParameter("categoryId");
		if (StringUtil.isNotNull(categoryId)) {
			String categoryWhere = "";
			// Ids may be separated by commas or semicolons, with spaces around them: "a, b;c"
			// gives a, b and c.
			String[] ids = categoryId.split("\\s*[;,]\\s*");
			for (int i = 0; i < ids.length; i++) {
				KmsKnowledgeCategory category = (KmsKnowledgeCategory) kmsKnowledgeCategoryService
						.findByPrimaryKey(ids[i], null, true);
				// Ids with no category are skipped. If none is found, categoryWhere stays empty,
				// no category clause is added and documents of all categories are listed.
				if (category == null) {
					continue;
				}
				// Each category adds an or-branch with its own parameter (hierarchyId0,
				// hierarchyId1 and so on) that matches its hierarchy id as a prefix, which is how
				// subcategories are included.
				categoryWhere = StringUtil.linkString(categoryWhere, " or ",
						tableName + ".docCategory.fdHierarchyId like :hierarchyId" + i);
				hqlInfo.setParameter("hierarchyId" + i,
						category.getFdHierarchyId() + "%");
			}
			if (StringUtil.isNotNull(categoryWhere)) {
				whereBlock += " and (" + categoryWhere + ")";
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		return hqlInfo;
	}

	private JSONArray toDataArray(List list) throws Exception {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			KmsMultidocKnowledge doc = (KmsMultidocKnowledge) list.get(i);
			JSONObject json = new JSONObject();
			json.put("text", doc.getDocSubject());
			json.put("href",
					"/kms/multidoc/kms_multidoc_knowledge/kmsMultidocKnowledge.do?method=view&fdId="
							+ doc.getFdId());
			json.put("catename", doc.getDocCategory().getFdName());
			json.put("catehref", "/kms/multidoc/?categoryId="
					+ doc.getDocCategory().getFdId());
			// created holds the publish time, formatted as a date only.
			json.put("created", DateUtil.convertDateToString(
					doc.getDocPublishTime(), DateUtil.PATTERN_DATE));
			// The creator shown is the author's name, or the outer author text when the document
			// has no author record.
			json.put("creator", doc.getDocAuthor() != null
					? doc.getDocAuthor().getFdName() : doc.getOuterAuthor());
			jsonArray.add(json);
		}
		return jsonArray;
	}
}
