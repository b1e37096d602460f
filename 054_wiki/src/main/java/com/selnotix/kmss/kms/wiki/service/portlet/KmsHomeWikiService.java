/*
 * Serves the wiki home page portlets. Each public method reads request parameters, builds an
 * HQLInfo query against wiki entries or categories, and runs it through the injected wiki
 * services. It then turns the rows into net.sf.json objects that carry display fields and
 * context-relative links. Most entry queries keep only rows whose fdLastEdition is 2, and several
 * add an area condition when area authorization is on and the current user has an area id. The
 * statistics methods compute four counts, save them in a KmsWikiCount and serve the stored map
 * until it is empty.
 */
package com.selnotix.kmss.kms.wiki.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.annotations.HttpJSONP;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCount;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.model.KmsWikiPreview;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCategoryService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiPreviewService;
import com.selnotix.kmss.kms.wiki.util.compare.TextCompareUtil;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterService;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.type.StandardBasicTypes;

/**
 * Holds no state between calls apart from the injected services. Each request method builds its
 * own HQLInfo, so the public methods can be called in any order.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class KmsHomeWikiService extends KmsBaseDataBeanService{
	// Accepts one or more comma-separated property paths, each starting with a letter or
	// underscore and optionally followed by asc or desc. For example, "kmsWikiMain.docCreateTime
	// desc, fdId" matches, while anything with parentheses, quotes or semicolons does not.
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?)*");
	// The services are set through the setters below and are used without null checks, so each
	// must be injected before a method that needs it runs.
	private IKmsWikiCategoryService kmsWikiCategoryService;
	private IKmsWikiMainService kmsWikiMainService;
	private ISysAttachmentService sysAttachmentService;
	private ISysPropertyFilterService sysPropertyFilterService;
	private IKmsWikiPreviewService kmsWikiPreviewService;

	/**
	 * 获得分类下的文档个数
	 */
	@SuppressWarnings("unchecked")
	public Object getAmount(String categoryId) throws Exception{
		String whereBlock = "";		
		whereBlock = "kmsWikiMain.docCategory.fdHierarchyId like :fdHierarchyId and kmsWikiMain.fdLastEdition=2";

		HQLInfo hqlInfo = new HQLInfo();		
		hqlInfo.setWhereBlock(whereBlock);
		// The id is wrapped in % on both sides, so any category whose hierarchy id contains
		// categoryId anywhere is counted.
		hqlInfo.setParameter("fdHierarchyId", "%" + categoryId + "%");
		hqlInfo.setSelectBlock("count(*)");
		// The count(*) projection yields a single row, so element 0 is the count.
		return kmsWikiMainService.findValue(hqlInfo).get(0);	
	}
	/**
	 * 热点Wiki JSON
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@HttpJSONP
	public JSON getHotWiki(RequestContext request) throws Exception{
		JSONArray jsonArray = new JSONArray();
		
		HQLInfo hqlInfo = new HQLInfo();
		// Takes the first page of 10 rows ordered by read count, highest first; no total is
		// returned, so counting is switched off.
		hqlInfo.setRowSize(10);
		hqlInfo.setPageNo(1);
		hqlInfo.setWhereBlock("kmsWikiMain.fdLastEdition = 2");
		hqlInfo.setOrderBy("kmsWikiMain.docReadCount desc");
		hqlInfo.setGetCount(false);
		Page page = kmsWikiMainService.findPage(hqlInfo);
		List<KmsWikiMain> list = page.getList();
		JSONObject json = new JSONObject();
		for(int i=0;i<list.size();i++){
			JSONObject jsonObject = new JSONObject();
			KmsWikiMain kmsWikiMain = list.get(i);
			jsonObject.put("fdId", kmsWikiMain.getFdId());
			jsonObject.put("docSubject", kmsWikiMain.getDocSubject());
			KmsKnowledgeCategory kmsWikiCategory = kmsWikiMain.getDocCategory();
			jsonObject.put("categoryName", kmsWikiCategory.getFdName());
			jsonObject.put("creatorName",kmsWikiMain.getDocCreator().getFdName());
			// A null read count is sent as 0 so the client always gets a number.
			jsonObject.put("readCount",kmsWikiMain.getDocReadCount()!=null?kmsWikiMain.getDocReadCount():0);
			// Maps the stored version to an integer step: 1.3 gives (0.3)/0.1 = 2.999…, which the
			// "0" pattern rounds to "3", so the floating-point error does not truncate to 2.
			jsonObject.put("fdVersion",Integer.parseInt(new DecimalFormat("0").format((kmsWikiMain.getFdVersion()-1)/0.1)));
			// Links to the category page of the common module view, keyed by the entry's category
			// id.
			jsonObject.put("categoryUrl", request.getContextPath()+"/kms/common/kms_common_main/kmsCommonMain.do?method=module&fdId=com.selnotix.kmss.kms.wiki&fdCategoryId="+kmsWikiCategory.getFdId());
			// The view link carries both this row's id and fdFirstId, so the page can relate this
			// edition to its first one.
			jsonObject.put("fdUrl", request.getContextPath()+"/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="+kmsWikiMain.getFdId()+"&id="+kmsWikiMain.getFdFirstId()+"&forwardStr=stylepage");
			jsonArray.add(jsonObject);
		}
		json.accumulate("hotWikis", jsonArray);
		return json;
	}
	
	
	/**
	 * 最新Wiki JSON
	 */
	@SuppressWarnings("unchecked")
	@HttpJSONP
	public JSON getNewestWiki(RequestContext request) throws Exception{
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		
		HQLInfo hqlInfo = new HQLInfo();
		// Gives the ten most recently created entries, first page, with no total count.
		hqlInfo.setWhereBlock("kmsWikiMain.fdLastEdition = 2");
		hqlInfo.setOrderBy("kmsWikiMain.docCreateTime desc");	
		hqlInfo.setRowSize(10);
		hqlInfo.setPageNo(1);
		hqlInfo.setGetCount(false);
	
		Page page = kmsWikiMainService.findPage(hqlInfo);
		List list = page.getList();
		for(int i=0;i<list.size();i++){
			JSONObject jsonObject = new JSONObject();
			KmsWikiMain kmsWikiMain = (KmsWikiMain)list.get(i);
			KmsKnowledgeCategory kmsWikiCategory = kmsWikiMain.getDocCategory();
			jsonObject.put("fdId", kmsWikiMain.getFdId());	
			jsonObject.put("creatorName", kmsWikiMain.getDocCreator().getFdName());
			// Only the date part, as yyyy-MM-dd, is sent.
			jsonObject.put("docCreateTime", DateUtil.convertDateToString(kmsWikiMain.getDocCreateTime(), "yyyy-MM-dd"));
		
			jsonObject.put("docCategoryUrl",request.getContextPath()+"/kms/common/kms_common_main/kmsCommonMain.do?method=module&fdId=com.selnotix.kmss.kms.wiki&fdCategoryId="+kmsWikiCategory.getFdId());
			jsonObject.put("docSubject", kmsWikiMain.getDocSubject());
			jsonObject.put("categoryName",kmsWikiCategory.getFdName());
			jsonObject.put("fdUrl",request.getContextPath()+"/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="+kmsWikiMain.getFdId()+"&id="+kmsWikiMain.getFdFirstId()+"&forwardStr=stylepage");
			jsonArray.add(jsonObject);
			}
		json.accumulate("newestWikis", jsonArray);
		return json;	
	}

	
	@SuppressWarnings("unchecked")
	public JSON findWikiList(RequestContext request) throws Exception{
		//查询条件
		String templateId = request.getParameter("fdCategoryId");
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String ordertype = request.getParameter("ordertype");
		String orderby = request.getParameter("orderby");
		String filterIds = request.getParameter("filterIds");
		HQLInfo hqlInfo = new HQLInfo();	
		
		boolean isReserve= false;
		hqlInfo.setModelName("com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
		String whereBlock = "kmsWikiMain.fdLastEdition = 2";
		
		// The value bound here is replaced further down once the category is loaded, with that
		// category's hierarchy id followed by %.
		if(StringUtil.isNotNull(templateId)){
			whereBlock += " and kmsWikiMain.kmsWikiCategory.fdHierarchyId like :templateId";
			hqlInfo.setParameter("templateId",templateId);
		}
		
		// "down" in any letter case asks for descending order.
		if (null != ordertype &&
			ordertype.equalsIgnoreCase("down")) {
			isReserve= true;
		}
		// Defaults are page 0 and 10 rows; a non-numeric pageno or rowsize makes Integer.parseInt
		// throw NumberFormatException.
		int pageno = 0;
		int rowsize = 10;
		if (null != s_pageno && !"".equals(s_pageno)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (null != s_rowsize && !"".equals(s_rowsize)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// An order clause that does not match ORDER_BY_PATTERN is dropped, so the query then runs
		// with no explicit order.
		if (orderby != null && !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
			orderby = null;
		}
		// Descending is appended only when the clause does not already end in asc or desc. For
		// example, "docReadCount" becomes "docReadCount desc", while "docReadCount asc" stays as
		// it is.
		if(isReserve && orderby != null
				&& !orderby.trim().matches("(?is).*\\s(asc|desc)")){
			orderby += " desc";
		}
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		
		// -----判断是否应用属性扩展
		Boolean hasTemplate = false;
		if (StringUtil.isNotNull(templateId)) {
			KmsWikiCategory template = (KmsWikiCategory) kmsWikiCategoryService.findByPrimaryKey(templateId);
			hasTemplate = true;
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmsWikiMain.kmsWikiCategory.fdHierarchyId like :templateId");
			// Binding the hierarchy id with a trailing % matches every category whose hierarchy id
			// starts with the selected category's.
			hqlInfo.setParameter("templateId", template.getFdHierarchyId() + "%");
		}
		// The filterIds parameter is parsed as a JSON array and stored back on the servlet request
		// as JSON text.
		JSONArray jsonArr = JSONArray.fromObject(filterIds);
		request.getRequest().setAttribute("filterIds",jsonArr.toString());
		
		hqlInfo.setWhereBlock(whereBlock);
		// Property filtering with a template runs only when the selected category has a property
		// template. It then also receives the template ids of every category returned by
		// findChildrenAll, skipping those without a template. A category without a template gets
		// no property filter at all.
		if (hasTemplate) {
			KmsWikiCategory kmsWikiCategory = (KmsWikiCategory) kmsWikiCategoryService.findByPrimaryKey(templateId);
			if (kmsWikiCategory.getSysPropertyTemplate() != null) {
				List<KmsWikiCategory> temps = kmsWikiCategoryService.findChildrenAll(templateId);
				List<String> idLists = new ArrayList<String>();
				for(int i = 0; i < temps.size(); i++){
					if(temps.get(i).getSysPropertyTemplate() != null){
						idLists.add(temps.get(i).getSysPropertyTemplate().getFdId());
					}
				}
				sysPropertyFilterService.filterHQLInfo(kmsWikiCategory.getSysPropertyTemplate(), request, hqlInfo,idLists);
			}
		} else {
			// With no category selected, the filter still runs, but with no template and no id
			// list.
			sysPropertyFilterService.filterHQLInfo(null, request, hqlInfo,null);
		}
		//根据查询条件获取列表
		Page page = kmsWikiMainService.findPage(hqlInfo);
		// Sets the paging list size on the page to 6 before it is wrapped for the client.
		page.setPagingListSize(6);
		List<KmsWikiMain> wikiList = page.getList();
		//设置显示列表
		Iterator<KmsWikiMain> iterator = wikiList.iterator();
		JSONArray itemList = new JSONArray();
		while (iterator.hasNext()) {
			KmsWikiMain kmsWikiMain = iterator.next();
			JSONObject dataObject = new JSONObject();
			
			dataObject.put("fdId",kmsWikiMain.getFdId());
			dataObject.put("docSubject",kmsWikiMain.getDocSubject());
			dataObject.put("docCategory",kmsWikiMain.getDocCategory().getFdId());
			dataObject.put("docReadCount",kmsWikiMain.getDocReadCount()!=null?kmsWikiMain.getDocReadCount():0);
			dataObject.put("fdVersion",Integer.parseInt(new DecimalFormat("0").format((kmsWikiMain.getFdVersion()-1)/0.1)));
			dataObject.put("docCreateTime",DateUtil.convertDateToString(kmsWikiMain.getDocCreateTime(), "yyyy-MM-dd"));
			dataObject.put("fdLastCreator",kmsWikiMain.getDocCreator().getFdName());
			dataObject.put("fdLastModifiedTime",DateUtil.convertDateToString(kmsWikiMain.getFdLastModifiedTime(), "yyyy-MM-dd"));
			// Costs one extra lookup per row: the first edition is loaded by fdFirstId, so
			// docCreator shows that edition's creator, while fdLastCreator shows the creator of
			// this row.
			KmsWikiMain fKmsWikiMain = (KmsWikiMain) kmsWikiMainService.findByPrimaryKey(kmsWikiMain.getFdFirstId());//考虑历史版本时，获得该词条创建人
			dataObject.put("docCreator",fKmsWikiMain.getDocCreator().getFdName());
			
			dataObject.put("fdUrl", request.getContextPath()+"/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="+kmsWikiMain.getFdId()+"&id="+kmsWikiMain.getFdFirstId()+"&forwardStr=stylepage");
			itemList.add(dataObject);
		}
		// PageBean carries the page's paging data, and the hand-built items replace the model
		// list.
		PageBean pageBean = new PageBean(page);
		pageBean.setItemList(itemList);
		return pageBean;
	}
	
	/**
	 * 获得推荐Wiki返回JSON 默认显示8条
	 */
	@SuppressWarnings("unchecked")
	public JSON getIntroduceWiki(RequestContext request) throws Exception{
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		//默认查询8条
		int rowsize = 8;
		String whereBlock = "";
		String fdCategoryId = request.getParameter("fdCategoryId");
		String s_rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		hqlInfo.setRowSize(rowsize);
		// This query asks for page 0, unlike the hot and newest lists, which ask for page 1.
		hqlInfo.setPageNo(0);
		// Keeps only entries that have an introduce record marked for essence under this model
		// name, and that have fdLastEdition 2.
		whereBlock = "kmsWikiMain.fdId in (select intro.fdModelId from com.selnotix.kmss.sys.introduce.model.SysIntroduceMain intro "
				+ "where intro.fdIntroduceToEssence is true and intro.fdModelName = :fdModelName) and kmsWikiMain.fdLastEdition = :fdLastEdition";
		if (StringUtil.isNotNull(fdCategoryId)) {
			// Matches when any category in the entry's fdCategoryList has a hierarchy id
			// containing fdCategoryId.
			whereBlock += " and kmsWikiMain.fdCategoryList.fdHierarchyId like :fdHierarchyId";
			hqlInfo.setParameter("fdHierarchyId", "%" + fdCategoryId + "%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmsWikiMain.docRecommendTime desc");
		hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.kms.wiki.model.KmsWikiMain");
		hqlInfo.setParameter("fdLastEdition", 2);
		hqlInfo.setGetCount(false);
		Page page = kmsWikiMainService.findPage(hqlInfo);
		List<KmsWikiMain> list = page.getList();
		for(int i=0;i<list.size();i++){
			KmsWikiMain kmsWikiMain = list.get(i);
			// Null rows are skipped rather than written as empty objects.
			if (kmsWikiMain != null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("fdId", kmsWikiMain.getFdId());
				jsonObject.put("docSubject", kmsWikiMain.getDocSubject());
				jsonObject.put("docCategoryName",kmsWikiMain.getDocCategory().getFdName());
				jsonObject.put("fdUrl", request.getContextPath()+"/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="+kmsWikiMain.getFdId()+"&id="+kmsWikiMain.getFdFirstId()+"&forwardStr=stylepage");
				jsonArray.add(jsonObject);
			}
		}	
		json.accumulate("itemList", jsonArray);
		return json;
		
	}

	
	/**
	 * 类别索引（分类树）
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@HttpJSONP
	public JSON getCategoryList(RequestContext request) throws Exception{
		JSONArray jsonArray = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();	
		String orderBy = "kmsWikiCategory.fdOrder";
		String whereBlock = "";	
		String fdId = request.getParameter("fdId");
		// With fdId, the direct children of that category are listed; without it, the top-level
		// categories are listed. Both are ordered by fdOrder.
		if(StringUtil.isNotNull(fdId)){
			hqlInfo.setParameter("hbmParentId", fdId);
			whereBlock = "kmsWikiCategory.hbmParent.fdId = :hbmParentId";
		}else{
			//当进入时读取的顶级分类
			whereBlock = "kmsWikiCategory.hbmParent is null ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setSelectBlock("kmsWikiCategory.fdName,kmsWikiCategory.fdId");
		List<Object[]> list = kmsWikiCategoryService.findValue(hqlInfo);
		for(int i=0;i<list.size();i++){
			JSONObject jsonObject = new JSONObject();
			Object[] obj = list.get(i);
			jsonObject.put("fdName",obj[0]);
			jsonObject.put("fdId",obj[1]);
			jsonArray.add(jsonObject);
		}
		// Returns the bare array of name and id pairs, not an object wrapping it under a key as
		// the other list methods do.
		return jsonArray;
	}

	private String getAttachmentUrl(IBaseModel model,RequestContext request)
			throws Exception {

		// The model must implement IAttachment, or this cast throws ClassCastException.
		IAttachment attObj = (IAttachment) model;
		// The attachment service is called with the model before its attachment forms are read.
		sysAttachmentService.addAttachment(attObj, attObj);
		AutoHashMap autoHashMap = attObj.getAttachmentForms();
		Set<String> keySet = autoHashMap.keySet();

		String url = "";
		// With no attachment forms, a default theme image under the context path is returned
		// instead of a download link.
		if (keySet.size() == 0)
			return request.getContextPath()+"/kms/common/theme/default/img/header_r2.gif";

		AttachmentDetailsForm sysAttMainForm =null;
		SysAttMain sysAttMain = null;
		// 只取第一个附件表单
		Iterator iterator = keySet.iterator();
		if (iterator.hasNext()) {
			String key = (String) iterator.next();
			sysAttMainForm = (AttachmentDetailsForm) autoHashMap.get(key);

		}
		// The first attachment is taken only when the form lists attachment ids.
		if (StringUtil.isNotNull(sysAttMainForm.getAttachmentIds())) {
			sysAttMain = (SysAttMain) sysAttMainForm.getAttachments().get(0);
		}
		
		url = request.getContextPath()+"/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="
				+ sysAttMain.getFdId();

		return url;
	}
	
	/**
	 * 获得词条总数、本周新增、今日更新、被推荐总数
	 */
	public JSON getCount(RequestContext request) throws Exception {
		JSONObject jsonObject = new JSONObject();	
		KmsWikiCount kmsWikiCount = new KmsWikiCount();
        Map map = new HashMap();
		// Reads the data map of a fresh KmsWikiCount. An empty map triggers a recount, which also
		// saves the result, so later calls can be served from the stored values.
		map=kmsWikiCount.getDataMap();
		if(map.isEmpty()){
			kmsWikiCount=updateWikiCount();
			map=kmsWikiCount.getDataMap();
		}
		jsonObject= JSONObject.fromObject(map);
		return jsonObject;
		
	}

	

	public KmsWikiCount updateWikiCount()	throws Exception{
		//本周新增词条
		String whereBlock = "kmsWikiMain.docCreateTime > :preDate and kmsWikiMain.docStatus = '30' and kmsWikiMain.docCreateTime < :nowDate and kmsWikiMain.fdLastEdition = 2";
		// The area condition applies only when area authorization is enabled and the current user
		// has an area id; otherwise the count covers all areas.
		if(ISysAuthConstant.IS_AREA_ENABLED){
			String areaId = UserUtil.getKMSSUser().getAuthAreaId();
			if(StringUtil.isNotNull(areaId)){
				whereBlock += " and kmsWikiMain.authArea.fdId='"+areaId+"'";
			}
		}
		Long newWikiWeek=getCountByWeek(whereBlock);
		//总数
		Long totalCount=getTotalCount();
		//今日更新
		Long updateTodayCount=getUpdateTodayCount();
		//被推荐总数
		Long introTotalCount=getIntroTotalCount();
		
		KmsWikiCount kmsWikiCount = new KmsWikiCount();
		// All four counts are stored as strings.
		kmsWikiCount.setNewWikiWeek(newWikiWeek.toString());
		kmsWikiCount.setTotalCount(totalCount.toString());
		kmsWikiCount.setIntroTotalCount(introTotalCount.toString());
		kmsWikiCount.setUpdateTodayCount(updateTodayCount.toString());
		// Saving here is what makes getCount find a non-empty map on later calls.
		kmsWikiCount.save();
		return kmsWikiCount;
	}

	private Long getIntroTotalCount() throws Exception {
		
		HQLInfo hqlInfo = new HQLInfo();
		// Unlike the other counts, this query sets its auth check type to SYS_NONE.
		hqlInfo.setAuthCheckType("SYS_NONE");
		String whereBlock = "kmsWikiMain.docIntrCount > :docIntrCount and kmsWikiMain.fdLastEdition = :fdLastEdition";
		if(ISysAuthConstant.IS_AREA_ENABLED){
			String areaId = UserUtil.getKMSSUser().getAuthAreaId();
			if(StringUtil.isNotNull(areaId)){
				whereBlock += " and kmsWikiMain.authArea.fdId=:areaId";
				hqlInfo.setParameter("areaId", areaId);
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdLastEdition", 2);
		hqlInfo.setParameter("docIntrCount", 0);
		// Counts by loading every matching row and taking the list size, rather than by a count(*)
		// projection.
		List list = kmsWikiMainService.findList(hqlInfo);
		return new Long(list.size());
	}

	private Long getUpdateTodayCount() throws Exception {
		
		// The window runs from DateUtil.getDate(-1) inclusive to DateUtil.getDate(0) exclusive.
		// Only rows with status "30" and fdVersion above 1.0 count, so a version-1.0 row is never
		// included.
		Date preDate = DateUtil.getDate(-1);
		Date nowDate = DateUtil.getDate(0);
		HQLInfo hqlInfo = new HQLInfo();		
		String whereBlock = "kmsWikiMain.docCreateTime >= :preDate and kmsWikiMain.docCreateTime < :nowDate and kmsWikiMain.docStatus = :docStatus and kmsWikiMain.fdVersion > :fdVersion";
		if(ISysAuthConstant.IS_AREA_ENABLED){
			String areaId = UserUtil.getKMSSUser().getAuthAreaId();
			if(StringUtil.isNotNull(areaId)){
				whereBlock += " and kmsWikiMain.authArea.fdId=:areaId";
				hqlInfo.setParameter("areaId", areaId);
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("preDate",preDate);
		hqlInfo.setParameter("nowDate",nowDate);
		hqlInfo.setParameter("docStatus","30");
		hqlInfo.setParameter("fdVersion",1.0);
		
		List list = kmsWikiMainService.findList(hqlInfo);
		return new Long(list.size());
	}
	private Long getCountByWeek(String whereBlock) throws Exception {	    
		    HQLInfo hqlInfo = new HQLInfo();
		    // Both bounds are bound as TIMESTAMP values, from DateUtil.getDate(-7) and
		    // DateUtil.getDate(0); the caller's clause compares them strictly on both sides.
		    Date preDate = DateUtil.getDate(-7);
		    Date nowDate=DateUtil.getDate(0);
			hqlInfo.setSelectBlock("count(*)");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("preDate", preDate,
					StandardBasicTypes.TIMESTAMP);	
			hqlInfo.setParameter("nowDate", nowDate,StandardBasicTypes.TIMESTAMP);
			return (Long) kmsWikiMainService.findValue(hqlInfo).get(0);
	}
	private Long getTotalCount() throws Exception {	    
		String whereBlock = "kmsWikiMain.fdLastEdition = 2";
		if(ISysAuthConstant.IS_AREA_ENABLED){
			String areaId = UserUtil.getKMSSUser().getAuthAreaId();
			if(StringUtil.isNotNull(areaId)){
				whereBlock += " and kmsWikiMain.authArea.fdId='"+areaId+"'";
			}
		}
		// Runs a count(*) projection with no order clause; the single result row holds the count.
		Long count = (Long) kmsWikiMainService.findValue("count(*)", whereBlock, null).get(0);
		return count;
}
	
	
	/**
	 * 获得子分类及各分类下的文档个数
	 */
	@SuppressWarnings("unchecked")
	public JSON getCategoryFilter(RequestContext request) throws Exception{
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		
		String templateId = request.getParameter("fdCategoryId");
		// Children that share an fdOrder value are then sorted by name and finally by id, so the
		// order is stable.
		String orderBy = "kmsWikiCategory.fdOrder,kmsWikiCategory.fdName,kmsWikiCategory.fdId";
		String whereBlock = "";	
		if(StringUtil.isNotNull(templateId)){
			whereBlock = "kmsWikiCategory.hbmParent.fdId = :templateId";
			hqlInfo.setParameter("templateId", templateId);
		}else{
			//当进入时读取的顶级分类
			whereBlock = "kmsWikiCategory.hbmParent is null ";
		}
		if(ISysAuthConstant.IS_AREA_ENABLED){
			String areaId = UserUtil.getKMSSUser().getAuthAreaId();
			if(StringUtil.isNotNull(areaId)){
				whereBlock += " and kmsWikiCategory.authArea.fdId=:areaId";
				hqlInfo.setParameter("areaId", areaId);
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);	
		hqlInfo.setSelectBlock("kmsWikiCategory.fdName,kmsWikiCategory.fdId");

		List<Object[]> list = kmsWikiCategoryService.findValue(hqlInfo);
		for(int i=0;i<list.size();i++){
			JSONObject jsonObject = new JSONObject();
			Object[] obj = list.get(i);
			jsonObject.put("fdName",obj[0]);
			jsonObject.put("fdId",obj[1]);
			// Each listed category costs one extra count query through getAmount, which matches on
			// a hierarchy id containing the category id.
			jsonObject.put("count",getAmount(String.valueOf(obj[1])));
			jsonObject.put("fdUrl", request.getContextPath()+"/kms/common/kms_common_main/kmsCommonMain.do?method=module&fdId=com.selnotix.kmss.kms.wiki&fdCategoryId="+obj[1]);
			jsonArray.add(jsonObject);
		}
		json.accumulate("categoryFilters", jsonArray);
		return json;
	}	
	
	/**
	 * 创建路径
	 */
	@SuppressWarnings("unchecked")
	public JSON getSPath(RequestContext request) throws Exception{
		String templateId = request.getParameter("fdCategoryId");
		JSONArray jsonArray = new JSONArray();
		 // A missing or empty fdCategoryId gives a null start, so sPath comes back as an empty
		 // array.
		 KmsWikiCategory kmsWikiCategory = StringUtil.isNull(templateId)?null:
				(KmsWikiCategory) kmsWikiCategoryService.findByPrimaryKey(templateId);
		JSONObject json = new JSONObject();
		List<KmsWikiCategory> list =new ArrayList<KmsWikiCategory>();

		// Walks from the selected category up through getFdParent until it reaches a category with
		// no parent.
		while(kmsWikiCategory!=null){
			list.add(kmsWikiCategory);
			kmsWikiCategory=(KmsWikiCategory)kmsWikiCategory.getFdParent();
		}
		// Iterates in reverse so the root comes first. For example, with C under B under A, the
		// list [C, B, A] is written out as A, B, C.
		for(int i=list.size()-1;i>=0;i--){
			JSONObject jsonObject = new JSONObject();
			String fdId = list.get(i).getFdId();
			jsonObject.put("fdName", list.get(i).getFdName());
			jsonObject.put("fdUrl", request.getContextPath()+"/kms/common/kms_common_main/kmsCommonMain.do?method=module&fdId=com.selnotix.kmss.kms.wiki&fdCategoryId="+fdId);
			jsonArray.add(jsonObject);
		}
		json.accumulate("sPath", jsonArray);
		return json;
	}
	
	/**
	 * 通过docSubject获取词条
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@HttpJSONP
	public JSON getWikiByName(RequestContext request) throws Exception{
		String docSubject = request.getParameter("docSubject");
		if (docSubject != null) {
			// The parameter is URL-decoded as UTF-8 before use; a malformed escape makes
			// URLDecoder throw IllegalArgumentException.
			docSubject = URLDecoder.decode(docSubject, "UTF-8");
		}
		JSONObject jsonObj = new JSONObject();
		if(StringUtil.isNotNull(docSubject)) {
			// The subject is passed through TextCompareUtil.getTextContent before the exact-match
			// comparison.
			docSubject = TextCompareUtil.getTextContent(docSubject);
			HQLInfo hqlInfo = new HQLInfo();
			// There is no fdLastEdition condition and no order, so any edition with status '30'
			// can match, and the first row the query returns is used.
			hqlInfo.setWhereBlock("kmsWikiMain.docSubject = :docSubject and kmsWikiMain.docStatus='30'");
			hqlInfo.setParameter("docSubject", docSubject);
			List<KmsWikiMain> list = kmsWikiMainService.findList(hqlInfo);
			// With no match, an empty object is returned rather than null.
			if(list.size() > 0) {
				jsonObj.put("fdId", list.get(0).getFdId());
				jsonObj.put("id", list.get(0).getFdFirstId());
			}
		}
		return jsonObj;
	}

	public void setKmsWikiCategoryService(IKmsWikiCategoryService kmsWikiCategoryService) {
		this.kmsWikiCategoryService = kmsWikiCategoryService;
	}

	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

	public void setSysAttachmentService(ISysAttachmentService sysAttachmentService){
		this.sysAttachmentService = sysAttachmentService;
	}
	
	public void setSysPropertyFilterService(ISysPropertyFilterService sysPropertyFilterService) {
		this.sysPropertyFilterService = sysPropertyFilterService;
	}

	// -----------------------------------词条预览-------------------------
	public JSON updateWikiPreview(RequestContext request) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		String fdCategoryId = request.getParameter("fdCategoryId");
		// The preview service is asked to update the preview for the given category and returns
		// the content to send back.
		String content = kmsWikiPreviewService.updatePre(fdCategoryId);
		Boolean more = true;
		String s_more = request.getParameter("more");
		// more defaults to true. When it is given, only "true" in any letter case keeps it true;
		// any other value makes it false.
		if (StringUtil.isNotNull(s_more)) {
			more = Boolean.parseBoolean(s_more);
		}
		jsonObject.put("content", content);
		jsonArray.add(jsonObject);
		// Response shape: jsonArray holds a single object with content, beside the more flag and
		// the fdCategoryId echoed back.
		json.accumulate("jsonArray", jsonArray);
		json.accumulate("more", more);
		json.accumulate("fdCategoryId", fdCategoryId);
		return json;
	}
	
	public String getKmsWikiPreviewContent() throws Exception {
		String content = "";
		// Takes fdPreContent from the first preview row the list query returns, and returns null
		// when there are no rows.
		List<KmsWikiPreview> kmsWikiPreviewList = kmsWikiPreviewService.findList("", "");
		if (kmsWikiPreviewList.size() == 0) {
			content = null;
		} else {
			content = kmsWikiPreviewList.get(0).getFdPreContent();
		}
		return content;
	}

	public void setKmsWikiPreviewService(IKmsWikiPreviewService kmsWikiPreviewService) {
		this.kmsWikiPreviewService = kmsWikiPreviewService;
	}

}
