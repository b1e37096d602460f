/*
 * Serves JSON data for the expert module's home and list pages: expert lists, category trees and
 * breadcrumbs, preview content and weekly counts. Each method reads request parameters and builds
 * an HQLInfo against the expert, expert type or related-expert service. It then maps the results
 * into JSONObject or PageBean shapes, with view and image URLs built from the context path.
 * checkOrderBy screens a caller-supplied orderby before it reaches HQL, and getCount falls back to
 * updateExpertCount when no stored statistics exist. The four services are injected through
 * setters and must be set before use.
 */
package com.selnotix.kmss.kms.expert.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.annotations.HttpJSONP;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.KmsAttUrlUtil;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.kms.expert.model.KmsExpertCount;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.model.KmsExpertPreview;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.model.KmsIntroExpert;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertPreviewService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.kms.expert.service.IKmsIntroExpertService;
import com.selnotix.kmss.kms.expert.util.KmsExpertUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.type.StandardBasicTypes;

public class KmsHomeExpertService extends KmsBaseDataBeanService {

	/**
	 * Accepts only comma-separated property paths, each optionally followed by asc or desc in any
	 * case; e.g. "fdOrder desc, kmsExpertInfo.fdName" matches, while text containing quotes,
	 * brackets or extra words does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*");

	/**
	 * Returns the trimmed value only when the whole string matches; otherwise, and for null input,
	 * it returns null, which callers pass on as the ordering.
	 */
	private static String checkOrderBy(String orderby) {
		if (orderby == null) {
			return null;
		}
		String value = orderby.trim();
		return ORDER_BY_PATTERN.matcher(value).matches() ? value : null;
	}

	// 专家
	private IKmsExpertInfoService kmsExpertInfoService;
	// 专家分类
	private IKmsExpertTypeService kmsExpertTypeService;
	// 专家预览信息
	private IKmsExpertPreviewService kmsExpertPreviewService;
	// 关联专家
	private IKmsIntroExpertService kmsIntroExpertService;

	/**
	 * 更新生成预览
	 * 
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	public JSON updateExpertPreview(RequestContext requestInfo) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		// The preview service regenerates the preview for this category and returns its content,
		// which is wrapped as {"jsonArray":[{"content":...}],"more":...}.
		String content = kmsExpertPreviewService.updatePre(fdCategoryId);
		Boolean more = false;
		String s_more = requestInfo.getParameter("more");
		if (StringUtil.isNotNull(s_more)) {
			// Absent or empty gives false, and any text other than "true" in any case also parses
			// to false.
			more = Boolean.parseBoolean(s_more);
		}
		jsonObject.put("content", content);
		jsonArray.add(jsonObject);
		json.accumulate("jsonArray", jsonArray);
		json.accumulate("more", more);
		return json;
	}

	/**
	 * 查询生成的预览信息
	 * 
	 * @throws Exception
	 */
	public String getKmsExpertPreviewContent() throws Exception {
		// Only the first stored preview row is read, fetched with no filter or ordering; null
		// means none exists.
		String content = "";
		List kmsExpertPreviewList = kmsExpertPreviewService.findList("", "");
		if (kmsExpertPreviewList.size() == 0) {
			content = null;
		} else {
			content = ((KmsExpertPreview) kmsExpertPreviewList.get(0)).getFdPreContent();
		}
		return content;
	}

	/*
	 * 专家列表
	 */
	
	public JSON findExpertList(RequestContext request) throws Exception {
		String templateId = request.getParameter("fdCategoryId"); 
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = checkOrderBy(request.getParameter("orderby"));
		String ordertype = request.getParameter("ordertype");
		String s_block = request.getParameter("s_block");
		boolean isReserve = false;
		String whereBlock = "1=1";
		// "down" in any case sets isReserve, which later adds a descending direction to the
		// ordering.
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}

		// pageno defaults to 0 and rowsize to 10 when the parameters are missing or empty.
		int pageno = 0;
		int rowsize = 10;
		HQLInfo hqlInfo = new HQLInfo();
		
		// s_block may be null here. The values "all" and "new" replace any requested orderby.
		if ("all".equals(s_block)){
			orderby = "kmsExpertInfo.fdOrder,kmsExpertInfo.fdCreateTime";
		}
		
		else if ("new".equals(s_block)){
			orderby = "kmsExpertInfo.fdCreateTime desc";
			Calendar  now = Calendar.getInstance();
			now.setTime(new Date());
			// Calendar's lenient setting rolls a day below 1 back into the previous month when
			// getTime is called, e.g. 3 March becomes 24 February in a non-leap year.
			now.set(Calendar.DATE, now.get(Calendar.DATE) - 7);
			String time = DateUtil.convertDateToString(now.getTime(),"yyyy-MM-dd HH:mm:ss");
			// The cutoff goes into the HQL as a quoted literal in yyyy-MM-dd HH:mm:ss form, so
			// only experts created after that moment are kept.
			whereBlock +=  " and kmsExpertInfo.fdCreateTime>'" + time + "'"; 
		}
		
		if (StringUtil.isNotNull(templateId)) {
			// The %id% pattern keeps any expert whose type's fdHierarchyId contains the chosen id,
			// not only exact matches of the type.
			whereBlock += " and kmsExpertInfo.kmsExpertType.fdHierarchyId like :fdHierarchyId";
			hqlInfo.setParameter("fdHierarchyId", "%" + templateId + "%");
		}

		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// " desc" is appended to the whole clause unless it already ends with a direction, so it
		// only reverses the last column. For "all" this gives
		// "kmsExpertInfo.fdOrder,kmsExpertInfo.fdCreateTime desc".
		if (isReserve && orderby != null && !orderby.toLowerCase().matches(".*\\s(asc|desc)")) {
			orderby = orderby + " desc";
		}
		// A null orderby, left by checkOrderBy or by a missing parameter with no s_block override,
		// is passed through unchanged.
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock);
		Page page = kmsExpertInfoService.findPage(hqlInfo);
		page.setPagingListSize(6);
		List<KmsExpertInfo> expertList = page.getList();
		Iterator<KmsExpertInfo> iterator = expertList.iterator();
		JSONArray itemList = new JSONArray();
		while (iterator.hasNext()) {
			KmsExpertInfo expert = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", expert.getFdId());
			dataObject.put("fdName", expert.getFdName());
			dataObject.put("fdDeptName",expert.getFdDeptName());
			dataObject.put("fdUrl", request.getContextPath()+ "/kms/expert/kms_expert_info/kmsExpertInfo.do?method=view&fdExpertId=" + expert.getFdId() + "&expert=true&fdPersonId=" + expert.getFdPerson().getFdId());
			// The raw "expert" parameter, possibly null, is handed to the attachment URL helper
			// for every row.
			String isExpert= request.getParameter("expert");
			dataObject.put("fdImgUrl", request.getContextPath() + KmsAttUrlUtil.getAttUrl(expert.getFdPerson().getFdId(), isExpert));
			dataObject.put("expertType", KmsExpertUtil.getExpertAreaName(expert.getFdId()));
			dataObject.put("fdPersonPost",  expert.getFdPostNames());
			dataObject.put("fdBackGround", StringUtil.XMLEscape(expert.getFdBackground()));
			// hasAsk is omitted for the current user's own expert entry; this relies on
			// UserUtil.getUser() returning the logged-in user.
			if (PluginUtil.isExist("/kms/ask") && !UserUtil.getUser().getFdId().equals(expert.getFdPerson().getFdId())) {
				dataObject.put("hasAsk", "true");
			}
			itemList.add(dataObject);
		}
		
		PageBean pageBean = new PageBean(page);
		pageBean.setItemList(itemList);
		return pageBean;
	}

	/*
	 * 获取分类列表
	 * 
	 * @param request
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */

	@HttpJSONP
	public JSON getCategoryList(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		// With an fdId the method returns the direct children of that expert type, and without one
		// the top-level types; each row becomes {fdName, fdId}, ordered by fdOrder.
		String orderBy = "kmsExpertType.fdOrder";
		String whereBlock = "";
		String fdId = request.getParameter("fdId");
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNotNull(fdId)) {
			whereBlock = "kmsExpertType.hbmParent.fdId = :hbmParentId";
			hqlInfo.setParameter("hbmParentId", fdId);
		} else {
			whereBlock = "kmsExpertType.hbmParent is null ";
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		// With this select block, findValue yields Object[] rows holding name then id, which the
		// loop reads by index.
		hqlInfo.setSelectBlock("kmsExpertType.fdName,kmsExpertType.fdId");
		@SuppressWarnings("unchecked")
		List<Object[]> list = kmsExpertTypeService.findValue(hqlInfo);
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			Object[] obj = list.get(i);
			jsonObject.put("fdName", obj[0]);
			jsonObject.put("fdId", obj[1]);
			jsonArray.add(jsonObject);
		}
		return jsonArray;
	}

	/*
	 * 获取分类名称路径
	 * 
	 * @param request
	 * 
	 * @return
	 * 
	 * @throws Exception
	 */
	@HttpJSONP
	public JSON getSPath(RequestContext request) throws Exception {
		String templateId = request.getParameter("fdCategoryId");
		JSONArray jsonArray = new JSONArray();
		KmsExpertType kmsExpertType;
		if (StringUtil.isNull(templateId)) {
			kmsExpertType = null;
		} else {
			kmsExpertType = (KmsExpertType) kmsExpertTypeService.findByPrimaryKey(templateId);
		}
		JSONObject json = new JSONObject();
		List<KmsExpertType> list = new ArrayList<KmsExpertType>();
		// The walk goes from the selected type up through its parents, so the list runs leaf to
		// root; the loop below reverses it, e.g. C under B under A gives [C,B,A] and emits A, B,
		// C.
		while (kmsExpertType != null) {
			list.add(kmsExpertType);
			kmsExpertType = (KmsExpertType) kmsExpertType.getFdParent();
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject jsonObject = new JSONObject();
			String fdId = list.get(i).getFdId();
			jsonObject.put("fdName", list.get(i).getFdName());
			// Each breadcrumb links to the module page filtered to that category id.
			jsonObject.put("fdUrl", request.getContextPath()+ "/kms/common/kms_common_main/kmsCommonMain.do?method=module&fdId=com.selnotix.kmss.kms.expert&fdCategoryId=" + fdId);
			jsonArray.add(jsonObject);
		}
		json.accumulate("sPath", jsonArray);
		return json;
	}

	/**
	 * 更新专家统计信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public KmsExpertCount updateExpertCount() throws Exception {
		// The window is half-open: creation times at or after preDate and before nowDate are
		// counted, with the bounds bound as timestamps.
		Date preDate = DateUtil.getDate(-7);
		Date nowDate = DateUtil.getDate(0);
		// Empty where and order blocks count every expert row.
		Long totalCount = (Long) kmsExpertInfoService.findValue("count(*)", "", "").get(0);
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("count(*)");
		hql.setWhereBlock("kmsExpertInfo.fdCreateTime >=:preDate and kmsExpertInfo.fdCreateTime <:nowDate");
		hql.setParameter("preDate", preDate, StandardBasicTypes.TIMESTAMP);
		hql.setParameter("nowDate", nowDate, StandardBasicTypes.TIMESTAMP);
		Long newWeekCount = (Long) kmsExpertInfoService.findValue(hql).get(0);
		KmsExpertCount kmsExpertCount = new KmsExpertCount();
		kmsExpertCount.setNewWeekCount(newWeekCount.toString());
		kmsExpertCount.setTotalCount(totalCount.toString());
		// The counts are stored as strings and persisted; getCount reads them back through
		// getDataMap.
		kmsExpertCount.save();
		return kmsExpertCount;
	}

	/**
	 * 获得专家统计信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public JSON getCount(RequestContext request) throws Exception {
		JSONObject jsonObject = new JSONObject();
		KmsExpertCount kmsExpertCount = new KmsExpertCount();
		Map map = new HashMap();
		map = kmsExpertCount.getDataMap();
		// When nothing is stored yet, the statistics are computed and saved here, so only a first
		// call runs both count queries.
		if (map.isEmpty()) {
			kmsExpertCount = updateExpertCount();
			map = kmsExpertCount.getDataMap();
		}
		jsonObject = JSONObject.fromObject(map);
		return jsonObject;
	}

	/**
	 * 获得专家信息
	 * 
	 * @return
	 * @throws Exception
	 */
	
	public JSON findKmsExperScoreList(RequestContext request) throws Exception {
		String s_rowsize = request.getParameter("rowsize");
		String orderby = checkOrderBy(request.getParameter("orderby"));
		String fdModelId = "com.selnotix.kmss.kms.home"; 
		JSONObject result = new JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		// A validated orderby always gets " desc" appended, with no ordertype parameter involved.
		if (orderby != null) {
			orderby = orderby + " desc";
		}
		// No default applies here; a missing or non-numeric rowsize makes Integer.parseInt throw
		// NumberFormatException.
		int rowsize = Integer.parseInt(s_rowsize);
		
		hqlInfo.setWhereBlock("kmsIntroExpert.fdModelId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setRowSize(rowsize);
		List<KmsIntroExpert> list= kmsIntroExpertService.findPage(hqlInfo).getList();
		if (list.size() > 0) {
			JSONArray itemList = new JSONArray();
			// Only the first related-expert record for the home model is used, and its expert list
			// supplies every item.
			KmsIntroExpert sum = list.get(0);
			List<KmsExpertInfo> expertList= sum.getFdExpertList();
			for (int i = 0; i < expertList.size(); i++) {
				KmsExpertInfo expert = expertList.get(i);
				expert.getFdPerson().getFdId();
				Double totalScore = new Double(0);
				JSONObject dataObject = new JSONObject();
				dataObject.put("fdScore", NumberUtil.roundDecimal(totalScore, "#"));
				dataObject.put("fdId", expert.getFdId());
				dataObject.put("fdName", expert.getFdName());
				// The department is rebuilt from the person's organisation ancestors instead of
				// the stored fdDeptName used by the other lists.
				dataObject.put("fdDeptName",this.getFdDeptName(expert.getFdPerson()));
				dataObject.put("fdUrl", request.getContextPath()+ "/kms/expert/kms_expert_info/kmsExpertInfo.do?method=view&fdExpertId=" + expert.getFdId()+ "&expert=true&fdPersonId=" + expert.getFdPerson().getFdId());
				dataObject.put("fdImgUrl", request.getContextPath()+ KmsAttUrlUtil.getAttUrl(expert.getFdPerson().getFdId(), "true"));
				dataObject.put("expertType", KmsExpertUtil.getExpertAreaName(expert.getFdId()));
				dataObject.put("fdPersonPost", expert.getFdPostNames());
				dataObject.put("fdBackGround", StringUtil.XMLEscape(expert.getFdBackground()));
				itemList.add(dataObject);
			}
			
			// 按分数从大到小排序
			JSONObject jObject = null;
			for (int i = 0; i < itemList.size(); i++) {
				long l = Long.parseLong(itemList.getJSONObject(i).get("fdScore").toString());
				for (int j = i + 1; j < itemList.size(); j++) {
					long nl = Long.parseLong(itemList.getJSONObject(j).get("fdScore").toString());
					if (l < nl) {
						jObject = itemList.getJSONObject(j);
						itemList.set(j, itemList.getJSONObject(i));
						itemList.set(i, jObject);
					}
				}
			}
			
			result.accumulate("itemList", itemList);
			return result;
		}
		return result;
	}
	
	/**
	 * <p>
	 * Description: 格式化专家所属部门路径
	 */
	public String getFdDeptName(SysOrgElement fdPerson) {
		// A null person yields an empty string.
		String deptName = "";
		if (fdPerson != null) {
			deptName = getFdParentsName(fdPerson);
		}
		return deptName;
	}
	/**
	 * 用 “&gt;&gt;” 作为分隔符
	 * 
	 * @param fdPerson
	 * @return
	 */
	public String getFdParentsName(SysOrgElement fdPerson) {
		return getFdParentsName(">>", fdPerson);
	}

	public String getFdParentsName(String splitStr, SysOrgElement fdPerson) {
		String fdParentsName = "";
		List list = new ArrayList();
		if (fdPerson.getFdParent() != null) {
			try {
				SysOrgElement parent = fdPerson.getFdParent();
				while (parent != null) {
					list.add(parent);
					parent = parent.getFdParent();
				}
			} catch (Exception e) {
			}
		} 
		// 最上面两级不参与拼接
		for (int i = list.size() - 3; i >= 0; i--) {
			fdParentsName += ((SysOrgElement) list.get(i)).getFdName();
			if (i > 0) {
				fdParentsName += splitStr;
			}
		}

		return fdParentsName;
	}


	/**
	 * 获取人员所有岗位的全路径名称，以分号分隔
	 */
	public String getcenterFdPostNames(SysOrgElement fdPerson) {
		String postNames = "";
		if (fdPerson != null) {
			List postList = fdPerson.getHbmPosts();
			if (postList.size() > 0) {
				for (int i = 0; i < postList.size(); i++) {
					SysOrgElement post = (SysOrgElement) postList.get(i);
					if (post != null) {
						// A post's name is prefixed by its parents' names with ">>" when it has
						// any, and posts are joined with ";". E.g. "Dev" under "Co>>IT" plus a
						// parentless "QA" gives "Co>>IT>>Dev;QA".
						String fullName = StringUtil.isNotNull(post.getFdParentsName()) ? StringUtil.linkString(post.getFdParentsName(), ">>", post.getFdName()) : post.getFdName();
						if (i == 0) {
							postNames = fullName;
						} else {
							postNames = StringUtil.linkString(postNames, ";", fullName);
						}
					}
				}
				return postNames;
			}
		}
		return postNames;
	}

	/**
	 * These setters inject the services the methods above call, so each must run before the
	 * matching methods are used.
	 */
	public void setKmsExpertInfoService(IKmsExpertInfoService kmsExpertInfoService) {
		this.kmsExpertInfoService = kmsExpertInfoService;
	}

	public void setKmsExpertTypeService(IKmsExpertTypeService kmsExpertTypeService) {
		this.kmsExpertTypeService = kmsExpertTypeService;
	}

	public void setKmsExpertPreviewService(IKmsExpertPreviewService kmsExpertPreviewService) {
		this.kmsExpertPreviewService = kmsExpertPreviewService;
	}

	public void setKmsIntroExpertService(IKmsIntroExpertService kmsIntroExpertService) {
		this.kmsIntroExpertService = kmsIntroExpertService;
	}
}
