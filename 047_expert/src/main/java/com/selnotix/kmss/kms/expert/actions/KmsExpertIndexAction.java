/*
 * Serves the expert index pages: a paged, filtered list of expert records, plus two small JSON
 * lookups for a person's contact details and a category's full path. list reads the paging and
 * sort parameters and lets changeFindPageHQLInfo add filters for category, custom properties,
 * areas, department, name and introduction flag. It then runs the page query and stores per-expert
 * image URLs, ask permissions and optional document and bookmark counts as request attributes.
 * Services are looked up by bean name on first use and cached in fields. Each action collects its
 * exceptions in KmssMessages and forwards to failure if any were recorded, otherwise to its view.
 */
package com.selnotix.kmss.kms.expert.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.kms.expert.model.KmsArea;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.kms.expert.util.KmsExpertPluginUtil;
import com.selnotix.kmss.kms.expert.util.KmsExpertUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.util.SysPropertyCriteriaUtil;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsExpertIndexAction extends DataAction {
	
	private IKmsExpertInfoService kmsExpertInfoService;

	protected IKmsExpertTypeService kmsExpertTypeServiece;

	private ISysOrgPersonService sysOrgPersonService;
	
	private ISysOrgElementService sysOrgElementService;

	/**
	 * Accepts one or more comma-separated property paths of word characters and dots, each
	 * optionally followed by asc or desc in any case. For example "fdName desc, docCreateTime"
	 * matches, while anything holding spaces inside a name, semicolons or brackets does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[\\w.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i:asc|desc))?)*");
	
	@Override
	protected IKmsExpertInfoService getServiceImp(HttpServletRequest request) {
		// The bean is fetched only while the field is null, so later calls reuse the cached
		// instance. The getters below follow the same pattern.
		if (kmsExpertInfoService == null) {
			kmsExpertInfoService = (IKmsExpertInfoService) getBean(
					"kmsExpertInfoService");
		} 
		
			return kmsExpertInfoService;
		
	}
	@Override
	protected IKmsExpertTypeService getCategoryServiceImp(
			HttpServletRequest request) {
		if (kmsExpertTypeServiece == null) {
			kmsExpertTypeServiece = ((IKmsExpertTypeService) getBean(
					"kmsExpertTypeService"));
		}
		return kmsExpertTypeServiece;
	}
	protected String getParentProperty() {
		return null;
	}
	
	protected ISysOrgPersonService getSysPersonImp(HttpServletRequest request) {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}
	
	protected ISysOrgElementService getSysElementImp(HttpServletRequest request) {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}
	
	
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// This call is paired with the logCurrentTime call after the try block, which closes the
		// timing whether or not an error occurred.
		TimeCounter.logCurrentTime("Action-list", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno"); 
			String s_rowsize = request.getParameter("rowsize"); 
			String orderby = request.getParameter("orderby"); 
			String ordertype = request.getParameter("ordertype"); 

			boolean isReserve = false;
			// Only "down" reverses the order. Any other value, or none, keeps the default
			// direction.
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			// With no pageno the page number stays 0, and the row size falls back to the
			// system-wide configured value.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize(); 
			if (s_pageno != null && s_pageno.length() > 0) {
				// A non-numeric pageno or rowsize throws here; the catch block records it and the
				// request goes to the failure forward.
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// " desc" is appended before validation, so the pattern also checks the combined text.
			// For example, orderby "fdName asc" with ordertype "down" becomes "fdName asc desc",
			// fails the pattern, and the query runs unsorted.
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			// Anything not shaped like the pattern is dropped rather than passed into the query's
			// order clause.
			if (orderby != null
					&& !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
				orderby = null;
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setModelName("com.selnotix.kmss.kms.expert.model.KmsExpertInfo");
			// Adds the search filters to the where block before findPage runs, so the page count
			// and rows reflect them.
			changeFindPageHQLInfo(request, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			//获取专家url

			List<KmsExpertInfo> expertList = page.getList();
			request.setAttribute("queryPage", page);
			
			JSONObject askToJson = new JSONObject();
			JSONObject urlJson = new JSONObject();
			KmsExpertInfo kmsExpertInfo = null;
			String expertId = "";
			String personId = "";
			String nowId = UserUtil.getUser().getFdId();	// 当前登录者fdId
			for (int i = 0; i < expertList.size(); i ++) {
				kmsExpertInfo = expertList.get(i);
				expertId = kmsExpertInfo.getFdId();
				// Experts without a linked person get a null personId. The comparison below then
				// treats them as someone other than the viewer.
				personId = kmsExpertInfo.getFdPerson() != null
						? kmsExpertInfo.getFdPerson().getFdId() : null;
				urlJson.put(expertId, KmsExpertUtil.getImgUrl(kmsExpertInfo, request));

				// 判断问他权限
				if (hasModule("/kms/ask")) {
					if (!nowId.equals(personId)) {
						askToJson.put(expertId, "true");
					} else {
						askToJson.put(expertId, "false");
					}
				}
				
			}

			// Counts are computed only when the request explicitly passes getCount=true, because
			// they cost extra grouped queries.
			String getCount = request.getParameter("getCount");
			if (StringUtil.isNotNull(getCount) && getCount.equals("true")) {
				getCounts(expertList, request);
			}
			
			request.setAttribute("askToJson", askToJson);
			request.setAttribute("urlJson", urlJson);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false,
				this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("index", mapping, form, request, response);
		}
	}
	
	/**
	 * Gathers the person ids of the experts on the current page and runs one grouped count query
	 * per model over them. Each result map is stored in countsObject under that query's model
	 * name.
	 */
	private void getCounts(List<KmsExpertInfo> expertList, HttpServletRequest request) throws Exception {
		List<String> fdIds = new ArrayList<String>();
		for (KmsExpertInfo info : expertList) {
			if (info.getFdPerson() != null) {
				fdIds.add(info.getFdPerson().getFdId());
			}
		}
		List<HQLInfo> hqlList = new ArrayList<HQLInfo>();
		// 文档模块的条件查询
		if (hasModule("/kms/knowledge")) {
			// Counts only the newest version of documents whose status equals the bound value,
			// grouped by author, so each row is an author id with its count.
			HQLInfo doc = new HQLInfo();
			doc.setWhereBlock(
				"kmsKnowledgeBaseDoc.docAuthor.fdId in (:fdIds)"
						+ " and kmsKnowledgeBaseDoc.docStatus = :docStatus"
						+ " and kmsKnowledgeBaseDoc.docIsNewVersion = 1"
						+ " group by kmsKnowledgeBaseDoc.docAuthor.fdId");
			doc.setParameter("fdIds", fdIds);
			doc.setParameter("docStatus", "30");
			doc.setModelName(
					"com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc");
			doc.setSelectBlock("kmsKnowledgeBaseDoc.docAuthor.fdId,count(*)");
			hqlList.add(doc);
		}
		// 收藏模块的条件查询
		HQLInfo bookmark = new HQLInfo();
		bookmark.setWhereBlock(
			"sysBookmarkMain.docCreator.fdId in (:fdIds)"
					+ " group by sysBookmarkMain.docCreator.fdId");
		bookmark.setParameter("fdIds", fdIds);
		bookmark.setSelectBlock("sysBookmarkMain.docCreator.fdId,count(*)");
		bookmark.setModelName(
				"com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain");
		hqlList.add(bookmark);
		JSONObject countsObject = new JSONObject();
		// Model names serve as keys, so the page can look up counts per module and then per person
		// id.
		for (HQLInfo hqlinfo : hqlList) {
			JSONObject json = getCount(request, fdIds, hqlinfo);
			countsObject.element(hqlinfo.getModelName(), json);
		}
		request.setAttribute("countsObject", countsObject);
	}
	
	/**
	 *判断模块是否存在
	 */
	private Boolean hasModule(String prefix) {
		// A module counts as installed when a file or directory with that prefix exists under the
		// configuration path.
		File useKey = new File(
				PluginConfigLocationsUtil.getKmssConfigPath() + prefix);
		return useKey.exists();
	}
	
	/**
	 * Runs a grouped query whose rows are [personId, count] and maps each id to its count as a
	 * string. For example, the row ["p1", 4] becomes {"p1":"4"}. People with no matching rows are
	 * simply absent from the map.
	 */
	private JSONObject getCount(HttpServletRequest request, List<String> fdIds, HQLInfo hqlInfo) throws Exception {
		JSONObject countJson = new JSONObject();
		// With no person ids the query is skipped, because an empty in-list cannot be bound; an
		// empty map is returned and also stored as a request attribute.
		if (ArrayUtil.isEmpty(fdIds)) {
			request.setAttribute("countJson", countJson);
			return countJson;
		}
		IBaseService baseService = (IBaseService) getServiceImp(request);
		List<Object[]> counts = baseService.findValue(hqlInfo);
		
		// Each row's first column is the group-by id and its second is count(*), matching the
		// select blocks built in getCounts.
		for (Object[] count : counts) {
			String key = count[0].toString();
			countJson.element(key, count[1].toString());
		}
		
		return countJson;
	}
	
	@SuppressWarnings("unchecked")
	protected void areaCriteria(HQLInfo hqlInfo, HttpServletRequest request, CriteriaValue cv) {
		String whereBlock = hqlInfo.getWhereBlock(); // 首先确定已有条件语句，以便与后继条件组合
		// 取得所有二级域
		List<KmsArea> areaList = KmsExpertPluginUtil.getAreas();	
		int i = 1; // 为避免变量名冲突，定义位变量用
		for(KmsArea kmsArea: areaList) {
			String key = kmsArea.getUuid();
			String val = cv.poll(key);
			if (StringUtil.isNotNull(val)) { // 若选择了二级域
				KmsArea area = KmsExpertPluginUtil.getKmsAreaByUuid(key);
				if (area != null) {
					// The counter only advances when a clause is added, so two selected areas bind
					// areaId1 and areaId2, even if an unselected area sits between them.
					String areaId = "areaId" + i;
					// 2-1.构建子查询语句
					StringBuffer areaWhereBlock = new StringBuffer(" kmsExpertInfo.fdId in ( select area.fdExpertId from KmsExpertArea area");
					areaWhereBlock.append(" ," + area.getCateModelName() + " category");
					areaWhereBlock.append(" where area.fdCategoryId = category.fdId and category.fdHierarchyId like:" + areaId + ")");
					// 2-2.子查询语句链接到主查询的条件中
					whereBlock = StringUtil.linkString(whereBlock, " and ", areaWhereBlock.toString());
					// 2-3.设置条件语句所需要的参数值
					hqlInfo.setParameter(areaId, "%" + val + "%");
					i++;
				}
			}
		}
		// The combined block is written back to hqlInfo, which is why callers must reread the
		// where block afterwards.
		hqlInfo.setWhereBlock(whereBlock);
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The base class runs first, so its conditions become the starting where block that the
		// filters below extend.
		super.changeFindPageHQLInfo(request, hqlInfo);
		// 设置查询条件
		String whereBlock = hqlInfo.getWhereBlock(); // 首先确定已有条件语句，以便与后继条件组合
		CriteriaValue cv = new CriteriaValue(request);
		// 1.自定义的参数查询
		String templateId = request.getParameter("categoryId");
		if (StringUtil.isNotNull(templateId)) {
			IKmsExpertTypeService expertTypeService =
					getCategoryServiceImp(request);
			KmsExpertType kmsExpertType =
					(KmsExpertType) expertTypeService.findByPrimaryKey(templateId);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmsExpertInfo.kmsExpertType.fdHierarchyId like :fdHierarchyId");
			hqlInfo.setWhereBlock(whereBlock);
			// A prefix match on the hierarchy id selects experts in the chosen category and in all
			// of its descendants.
			hqlInfo.setParameter("fdHierarchyId",
					kmsExpertType.getFdHierarchyId() + "%");
			// 1-2查询当前类别及子类别的的template
			List<?> temps = expertTypeService.getAllChildCategory(kmsExpertType);
			List<String> idLists = new ArrayList<String>();
			for (int i = 0; i < temps.size(); i++) {
				KmsExpertType cate = (KmsExpertType) temps.get(i);
				if (cate.getSysPropertyTemplate() != null) {
					String fdId = cate.getSysPropertyTemplate().getFdId();
					// Child categories can share a property template, so each template id is added
					// only once.
					if (!idLists.contains(fdId)) {
						idLists.add(fdId);
					}
				}
			}
			SysPropertyTemplate temp = kmsExpertType.getSysPropertyTemplate();
			// Property criteria are built from the chosen category's own template, with the
			// distinct template ids of its descendants passed along.
			if (temp != null) {
				SysPropertyCriteriaUtil.buildHql(cv, hqlInfo, temp,
						idLists);
			}
		}
		
		// These three named values are taken out of the criteria before areaCriteria walks the
		// area uuids.
		String intro = cv.poll("intro");
		String deptId = cv.poll("dept");
		String fdName = cv.poll("fdName");
		
		this.areaCriteria(hqlInfo, request, cv);
		
		// The where block is reread here because areaCriteria, and possibly buildHql, replaced it
		// on hqlInfo, so the earlier local copy is stale.
		whereBlock = hqlInfo.getWhereBlock();
		
		if (StringUtil.isNotNull(deptId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmsExpertInfo.fdPerson.fdHierarchyId like :_fdHierarchyId");
			// The department's hierarchy id is used as a prefix, so experts whose person sits in
			// that department or any of its sub-departments match.
			SysOrgElement orgDep = (SysOrgElement) getSysElementImp(request)
					.findByPrimaryKey(deptId);
			hqlInfo.setParameter("_fdHierarchyId",
					orgDep.getFdHierarchyId() + "%");
		}

		if (StringUtil.isNotNull(fdName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmsExpertInfo.fdName like :_fdName");
			// The name is URL-decoded and trimmed, then matched anywhere in the expert name. For
			// example, "li " becomes "%li%".
			hqlInfo.setParameter("_fdName", "%"
					+ URLDecoder.decode(fdName).trim() + "%");
		}
		if (StringUtil.isNotNull(intro)) {
			// Only the exact values "true" and "false" filter. "false" also matches records where
			// the flag is null. Any other value adds no condition.
			if ("true".equals(intro)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", " kmsExpertInfo.docIsIntroduced =:docIsIntroduced");
				hqlInfo.setParameter("docIsIntroduced", true);
			} else if ("false".equals(intro)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ", " (kmsExpertInfo.docIsIntroduced =:docIsIntroduced or kmsExpertInfo.docIsIntroduced is null)");
				hqlInfo.setParameter("docIsIntroduced", false);
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
	}
	
	/**
	 * Returns a person's department, first post name, phones, RTX number, email and sex as JSON
	 * for the lui-source view. Without fdPerId no attribute is set, and the view still renders.
	 */
	public ActionForward getPerInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		TimeCounter.logCurrentTime("Action-getPerInfo", true,
			this.getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject personJson = null;
		try {
			String personId = request.getParameter("fdPerId");
			if (StringUtil.isNotNull(personId)) {
				personJson = new JSONObject();
				
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock("sysOrgPerson.fdId=:personId");
				hql.setParameter("personId", personId);

				// The first record of the id query is used. If there is no such person, the
				// exception is recorded and the failure forward is taken.
				SysOrgPerson orgPerson = (SysOrgPerson) getSysPersonImp(
						request).findList(hql).get(0);
				personJson.put("department", orgPerson.getFdParentsName());
				// The post names are joined with ";" and only element 0 of the returned array is
				// used.
				personJson.put("position", ArrayUtil
						.joinProperty(orgPerson.getFdPosts(), "fdName",
								";")[0]);
				personJson.put("mobileNo", orgPerson.getFdMobileNo());
				personJson.put("workPhone", orgPerson.getFdWorkPhone());
				personJson.put("RTX", orgPerson.getFdRtxNo());
				personJson.put("Email", orgPerson.getFdEmail());
				personJson.put("fdSex", orgPerson.getFdSex());
			}
			if (personJson != null) {
				request.setAttribute("lui-source", personJson);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter
			.logCurrentTime("Action-getPerInfo", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return this.getActionForward("lui-source", mapping, form, request,
				response);
		}
	}
	
	/**
	 * Resolves the category by fdCateId and returns its full path name as "allTypeName" in the
	 * lui-source JSON. Without an id, no attribute is set.
	 */
	public ActionForward getExpertType(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		TimeCounter.logCurrentTime("Action-getExpertType", true,
			this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdCategoryId = request.getParameter("fdCateId");
		try {
			if (StringUtil.isNotNull(fdCategoryId)) {
				JSONObject josn = new JSONObject();
				KmsExpertType  kmsExpertType = (KmsExpertType)
						getCategoryServiceImp(request).findByPrimaryKey(fdCategoryId);
				String allTypeName = SimpleCategoryUtil
						.getCategoryPathName(kmsExpertType);
				josn.put("allTypeName", allTypeName);
				request.setAttribute("lui-source", josn);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getExpertType", false,
			this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return this.getActionForward("lui-source", mapping, form, request,
				response);
		}
	}
}
