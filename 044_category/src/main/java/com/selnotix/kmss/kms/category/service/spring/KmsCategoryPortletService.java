/*
 * Serves a portlet with a page of published knowledge documents as JSON. The documents can be
 * limited to one or more categories and their descendants. findData turns request parameters into
 * an HQL query on the knowledge-category relation service, with pinned documents first and then
 * the newest by publish time. toDataArray then loads each returned document through the service
 * bean that the data dictionary names for its model. It copies the document's title, dates, link
 * and creator into JSON objects. The service beans are fetched from Spring on first use and cached
 * in the fields.
 */
package com.selnotix.kmss.kms.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRelInfo;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.kms.category.service.IKmsCategoryKnowledgeRelService;
import com.selnotix.kmss.kms.category.service.IKmsCategoryMainService;
import com.selnotix.kmss.kms.category.service.IKmsCategoryPortletService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsCategoryPortletService implements IKmsCategoryPortletService {
	Log logger = LogFactory.getLog(KmsCategoryPortletService.class);
	private IKmsCategoryMainService kmsCategoryMainService;
	private IKmsCategoryKnowledgeRelService kmsCategoryKnowledgeRelService;

	/**
	 * Lazily looks up the bean and keeps it in the field, so only the first call touches the
	 * Spring context; the request argument is not used.
	 */
	public IKmsCategoryMainService getServiceImp(HttpServletRequest request) {
		if (kmsCategoryMainService == null) {
			kmsCategoryMainService = (IKmsCategoryMainService) SpringBeanUtil
					.getBean("kmsCategoryMainService");
		}
		return kmsCategoryMainService;
	}

	protected IBaseService getKnowledgeBaseDocServiceImp(
			HttpServletRequest request) {
		return (IBaseService) SpringBeanUtil
				.getBean("kmsKnowledgeBaseDocService");
	}

	public IKmsCategoryKnowledgeRelService getKmsCategoryKnowledgeRelServiceImp(
			HttpServletRequest request) {
		if (kmsCategoryKnowledgeRelService == null) {
			kmsCategoryKnowledgeRelService = (IKmsCategoryKnowledgeRelService) SpringBeanUtil
					.getBean("kmsCategoryKnowledgeRelService");
		}
		return kmsCategoryKnowledgeRelService;
	}

	/**
	 * docType and templateType both come from the templateType parameter. docType is then kept as
	 * given, while templateType may be replaced by the base-document model name below.
	 */
	private JSONArray findData(RequestContext request, boolean isWithAuth)
			throws Exception {
		String parentId = request.getParameter("categoryId");
		String templateType = request.getParameter("templateType");
		String docType = request.getParameter("templateType");

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(0);
		// 默认rowsize
		int rowsize = SysConfigParameters.getRowSize();
		// A non-empty rowsize must be a whole number, or Integer.parseInt throws
		// NumberFormatException; without it the system default row size is used.
		String s_rowsize = request.getParameter("rowsize");
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		hqlInfo.setRowSize(rowsize);
		// A model name the data dictionary does not know yields an empty array before any query is
		// built.
		if (docType != null
				&& SysDataDict.getInstance().getModel(docType) == null) {
			return new JSONArray();
		}
		// 转义单引号，避免请求参数破坏查询语句
		String safeDocType = docType == null ? "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc"
				: docType.replace("'", "''");
		hqlInfo
				.setSelectBlock("new com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRelInfo"
						+ "(fdId,'"
						+ safeDocType
						+ "',docSubject,docStatus,docCreateTime)");

		// With isWithAuth false the permission filter is switched off; findPortlet always passes
		// true.
		if (!isWithAuth) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
					SysAuthConstant.AuthCheck.SYS_NONE);
		}

		// Only the KmsKemMain model is queried as itself; every other type, including a missing
		// one, is queried as the base knowledge document.
		if (!"com.selnotix.kmss.kms.kem.model.KmsKemMain".equals(docType))
			templateType = "com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc";
		hqlInfo.setModelName(templateType);

		String tableName = ModelUtil.getModelTableName(templateType);
		String whereBlock = " " + tableName + ".docStatus= '30'";
		// Multidoc and wiki share the base document table and are told apart by fdKnowledgeType, 1
		// and 2, on top of the status '30' filter.
		if ("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge"
				.equals(docType)) {
			whereBlock = " " + tableName + ".docStatus= '30' and " + tableName
					+ ".fdKnowledgeType = 1 ";
		}
		if ("com.selnotix.kmss.kms.wiki.model.KmsWikiMain".equals(docType)) {
			whereBlock = " " + tableName + ".docStatus= '30' and " + tableName
					+ ".fdKnowledgeType = 2 ";
		}
		String oldWhereBlock = hqlInfo.getWhereBlock();
		whereBlock = StringUtil.linkString(oldWhereBlock, " and ", whereBlock);
		hqlInfo.setWhereBlock(whereBlock);

		if (StringUtil.isNotNull(parentId)) {

			// Ids may be separated by commas or semicolons with any spaces around them, so "a,
			// b;c" gives a, b and c.
			String[] ids = parentId.split("\\s*[;,]\\s*");
			String categoryWhere = "";
			int paramIndex = 0;
			for (String id : ids) {
				KmsCategoryMain treeModel = (KmsCategoryMain) getServiceImp(
						request.getRequest()).findByPrimaryKey(id);
				// Ids that match no category are skipped. When none match, the category filter is
				// left out entirely.
				if (treeModel != null) {
					String paramName = "categoryHierarchyId" + paramIndex++;
					categoryWhere = StringUtil
							.linkString(
									categoryWhere,
									" or ",
									" (kmsCategoryKnowledgeRel.fdCategory.fdHierarchyId like :"
											+ paramName + ") ");
					// The id is wrapped in wildcards on both sides, so a category matches itself
					// and any category whose hierarchy id contains that id.
					hqlInfo.setParameter(paramName, "%" + id + "%");
				}
			}
			if (StringUtil.isNotNull(categoryWhere)) {
				categoryWhere = "(" + categoryWhere + ")";
				hqlInfo
						.setWhereBlock(StringUtil
								.linkString(
										hqlInfo.getWhereBlock(),
										" and ",
										"EXISTS (select 1 from com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRel kmsCategoryKnowledgeRel where kmsCategoryKnowledgeRel.fdMainId = "
												+ tableName
												+ ".fdId and "
												+ categoryWhere + ")"));
			}
		}

		// 置顶优先，再按发布日期排序

		String driverClass = ResourceUtil
				.getKmssConfigString("hibernate.connection.driverClass");
		String orderByIndex;
		// On Oracle, nvl turns an empty pin flag into 0 so those rows sort with the unpinned ones.
		// KmsKemMain documents are sorted by publish time alone.
		if ("com.selnotix.kmss.kms.kem.model.KmsKemMain".equals(templateType)) {
			orderByIndex = "docPublishTime desc";
		} else if (driverClass.equals("oracle.jdbc.driver.OracleDriver")) {
			orderByIndex = "nvl(docIsIndexTop,0) desc,docPublishTime desc";
		} else {
			orderByIndex = "docIsIndexTop desc,docPublishTime desc";
		}
		hqlInfo.setOrderBy(orderByIndex);
		Page page = getKmsCategoryKnowledgeRelServiceImp(request.getRequest())
				.findPage(hqlInfo);
		List<KmsCategoryKnowledgeRelInfo> list = page.getList();
		return toDataArray(list, request);

	}

	/**
	 * Rows with an empty id or model name, and documents that cannot be loaded, are left out, so
	 * the array can be shorter than the page.
	 */
	private JSONArray toDataArray(List<KmsCategoryKnowledgeRelInfo> kList,
			RequestContext request) throws Exception {
		JSONArray rtnArray = new JSONArray();
		for (int i = 0; i < kList.size(); i++) {
			KmsCategoryKnowledgeRelInfo kmsCategoryKnowledgeRel = kList.get(i);
			String fdId = kmsCategoryKnowledgeRel.getFdMainId();
			String modelName = kmsCategoryKnowledgeRel.getFdModelName();
			if (StringUtils.isNotEmpty(fdId)
					&& StringUtils.isNotEmpty(modelName)) {
				SysDataDict dict = SysDataDict.getInstance();
				SysDictModel dictModel = dict.getModel(modelName);
				String modelServiceName = dictModel.getServiceBean();
				IBaseService baseService = (IBaseService) SpringBeanUtil
						.getBean(modelServiceName);
				IBaseModel docInfo = baseService.findByPrimaryKey(fdId,
						modelName, true);
				if (docInfo != null) {
					String url = ModelUtil.getModelUrl(docInfo, modelName);
					JSONObject json = new JSONObject();
					// The text comes from docSubject when the model has it and falls back to
					// fdName. The other keys are added only when the model has the matching
					// property, except href.
					if (PropertyUtils.isReadable(docInfo, "docSubject")) {
						json.put("text", (String) PropertyUtils.getProperty(
								docInfo, "docSubject"));
					} else if (PropertyUtils.isReadable(docInfo, "fdName")) {
						json.put("text", (String) PropertyUtils.getProperty(
								docInfo, "fdName"));
					}

					if (PropertyUtils.isReadable(docInfo, "docCreateTime")) {
						json.put(
								"created",
								DateUtil.convertDateToString((Date) PropertyUtils
										.getProperty(docInfo,
												"docCreateTime"),
										DateUtil.PATTERN_DATE));
					}
					if (PropertyUtils.isReadable(docInfo, "docPublishTime")) {
						json.put("docpublishtime",
								(Date) PropertyUtils.getProperty(docInfo,
										"docPublishTime"));
					}
					json.put("href", url);
					if (PropertyUtils.isReadable(docInfo, "docCreator")) {
						SysOrgElement sysOrgElement = (SysOrgElement) PropertyUtils
								.getProperty(docInfo, "docCreator");
						json.put("creator", sysOrgElement.getFdName());
					}
					rtnArray.add(json);
				}
			}
		}
		return rtnArray;

	}

	/**
	 * Public entry point; it always runs the query with permission checks on.
	 */
	@Override
	public JSONArray findPortlet(RequestContext request) throws Exception {
		return this.findData(request, true);
	}
}
