/*
 * Serves the current user's followed-document lists and per-category "history" lists as paged JSON
 * for portlets, and supplies the user's followed categories as dropdown options. The tag, category
 * and all list methods all pass through findFollowList, which pages the follow relations of the
 * current user, turns them into items with bulidJson and attaches the user's follow names from
 * findFollowConifg. personHistoryFollowList instead resolves one followed category, asks that
 * module's own service for its documents and builds items with bulidHistoryJson. createHqlInfo
 * supplies the paging for every list, getFollowPersonConfig is the shared query for the user's
 * follow configs, and module titles are cached in modelTitles across calls.
 */
package com.selnotix.kmss.kms.common.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonConfigService;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonDocRelatedService;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;
import com.sunbor.web.tag.Page;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsPersonFollowPortlet  extends KmsBaseDataBeanService  implements ICustomizeDataSource{

	Log log = LogFactory.getLog(KmsPersonFollowPortlet.class);
	/**
	 * Cache from model class name to localized module title, filled lazily by getModelTitle; the
	 * synchronized wrapper keeps concurrent puts from corrupting the map.
	 */
	private Map<String,String> modelTitles =Collections.synchronizedMap(new HashMap<String,String>());
	ISysFollowPersonConfigService sysFollowPersonConfigService = null;
	/**
	 * An injected service wins; otherwise the bean is looked up by name on first use and kept in
	 * the field.
	 */
	public ISysFollowPersonConfigService getSysFollowPersonConfigService() {
		if (sysFollowPersonConfigService == null) {
			sysFollowPersonConfigService = (ISysFollowPersonConfigService) SpringBeanUtil
					.getBean("sysFollowPersonConfigService");
		}
		return sysFollowPersonConfigService;
	}
	public void setSysFollowPersonConfigService(
			ISysFollowPersonConfigService sysFollowPersonConfigService) {
		this.sysFollowPersonConfigService = sysFollowPersonConfigService;
	}
	
	
	/**
	 * Unlike the config service this has no lazy lookup, so it must be injected before
	 * findFollowList runs.
	 */
	ISysFollowPersonDocRelatedService sysFollowPersonDocRelatedService = null;

	public void setSysFollowPersonDocRelatedService(
			ISysFollowPersonDocRelatedService sysFollowPersonDocRelatedService) {
		this.sysFollowPersonDocRelatedService = sysFollowPersonDocRelatedService;
	}

	/**
	 * The tag, category and all variants run the same document query; the type only filters the
	 * "followItem" names attached to the result (null means every type).
	 */
	public JSON personTagFollowList(RequestContext request) throws Exception {
		return findFollowList(request, "tag");
	}

	public JSON personCategoryFollowList(RequestContext request)
			throws Exception {
		return findFollowList(request, "category");
	}

	public JSON personAllFollowList(RequestContext request) throws Exception {
		return findFollowList(request, null);
	}
	
	public JSON personHistoryFollowList(RequestContext request) throws Exception {
		PageBean pageBean = null;
		String category;
		String model;
		String param = request.getParameter("param");
		if(StringUtil.isNotNull(param)){
			// The param has the "followId;modelName" form built by getOptions, e.g.
			// "abc;com.x.Model" gives followId "abc" and model "com.x.Model".
			String[] followParam = param.split(";");
			// A malformed param or a category the user does not follow yields an empty page, so
			// only the user's own followed categories can be listed.
			if (followParam.length < 2
					|| !isFollowedCategory(followParam[0], followParam[1])) {
				pageBean = new PageBean(Page.getEmptyPage());
				return pageBean;
			}
			category = followParam[0];
			model = followParam[1];
		}else{
			// Without a param, the first config is used, and getFollowPersonConfig orders by
			// newest first, so this is the most recently followed category.
			List<SysFollowPersonConfig> list = getFollowPersonConfig("category");
			if(list==null||list.isEmpty()){
				pageBean = new PageBean(Page.getEmptyPage());
				return pageBean;
			}
			SysFollowPersonConfig config = list.get(0);
			model = config.getFdModelName();
			category = config.getFdFollowId();
		}
		Page page = findHistoryFollowList(request,model,category);
		page.setPagingListSize(5);
		pageBean = new PageBean(page);
		pageBean.setItemList(bulidHistoryJson(request,page,model));
		pageBean.setPropertyArray("followItem", findFollowConifg(request, "category"));
		JSONObject defaultValue = new JSONObject();
		// The raw param (null when absent) is echoed back so the page can preselect the chosen
		// category.
		defaultValue.put("value",param);
		pageBean.setPropertyObject("defalutValue", defaultValue);
		return pageBean;
	}
	
	/**
	 * String.valueOf turns a null id or model into "null", so null fields compare as unequal
	 * instead of throwing.
	 */
	private boolean isFollowedCategory(String followId, String modelName) {
		List<SysFollowPersonConfig> list = getFollowPersonConfig("category");
		if (list == null) {
			return false;
		}
		for (SysFollowPersonConfig config : list) {
			if (String.valueOf(config.getFdFollowId()).equals(followId)
					&& String.valueOf(config.getFdModelName()).equals(modelName)) {
				return true;
			}
		}
		return false;
	}

	private Page findHistoryFollowList(RequestContext request,String fdModelName,String fdFollowId)
			throws Exception {
		if(StringUtil.isNull(fdModelName) && StringUtil.isNull(fdFollowId)){
			return null;
		}
		// The data dictionary entry for the model supplies both the service bean name and, in
		// bulidHistoryJson, the view URL template.
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(fdModelName);
		String serviceName = sysDictModel.getServiceBean();
		if(StringUtil.isNull(serviceName)){
			log.error("我的历史订阅没有找到serviceBean"+serviceName);
		}
		IBaseService service = (IBaseService)SpringBeanUtil.getBean(serviceName);
		Map<String ,String > categoryMap = PluginUtil.getCategoryByModel(fdModelName);
		// templateField names the model property that holds the category hierarchy id, used in the
		// where clause.
		String category = categoryMap.get("templateField");
		HQLInfo hqlInfo = createHqlInfo(request);
		hqlInfo.setOrderBy("docCreateTime desc");
		// Drops the 7-character "Service" suffix to get the HQL alias, e.g. bean "kmsDocService"
		// gives alias "kmsDoc".
		String modelName = serviceName.substring(0, serviceName.length()-7);
		hqlInfo.setWhereBlock(modelName+"."+category+" like :hierarchyId");
		// Matches every value beginning with "x" plus the follow id, e.g. id "abc" gives the
		// pattern "xabc%".
		hqlInfo.setParameter("hierarchyId","x"+fdFollowId+"%");
		return service.findPage(hqlInfo);
	}

	/**
	 * Module models are only known as BaseModel here, so docSubject and docCreateTime are read
	 * reflectively; a model without those properties throws NoSuchMethodException.
	 */
	private JSONArray bulidHistoryJson(RequestContext request, Page page,String fdModelName)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		String param = request.getParameter("param");
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(fdModelName);
		JSONArray itemList = new JSONArray();
		List<BaseModel> modelList = page.getList();
		for (Iterator<BaseModel> iterator = modelList.iterator(); iterator
				.hasNext();) {
			BaseModel model = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", model.getFdId());
			String docSubject = (String)PropertyUtils.getProperty(model, "docSubject");
			dataObject.put("fdSubject", StringUtil.XMLEscape(docSubject));
			// The dictionary URL template has its ${fdId} placeholder replaced with each
			// document's id.
			String fdUrl = sysDictModel.getUrl().replace("${fdId}",model.getFdId());
			dataObject.put("fdUrl",fdUrl);
			dataObject.put("fdCreateTime", DateUtil.convertDateToString(
					(Date)PropertyUtils.getProperty(model, "docCreateTime"),
					"date", request.getLocale()));
			itemList.add(dataObject);
		}
		return itemList;
	}

	private JSON findFollowList(RequestContext request, String type)
			throws Exception {
		HQLInfo hqlInfo = createHqlInfo(request);
		// 查询当前用户关注的文档信息
		String model = "com.selnotix.kmss.sys.follow.model.SysFollowPersonDocRelated";
		// Joins each relation to its followed document and to the follow config, which carries the
		// follower.
		String hqlFrom =new StringBuilder(model).append(" sysFollowPersonDocRelated inner join sysFollowPersonDocRelated.followDoc as sysFollowDoc ")
				.append("join sysFollowPersonDocRelated.followConfig as sysFollowPersonConfig").toString();
		hqlInfo.setFromBlock(hqlFrom);
		// Selecting followDoc makes the page list hold SysFollowDoc objects, which bulidJson casts
		// to.
		hqlInfo.setSelectBlock(" sysFollowPersonDocRelated.followDoc");
		String whereBlock = "sysFollowPersonConfig.follower.fdId=:followerId";
		
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
		// Newest followed documents come first.
		hqlInfo.setOrderBy("sysFollowDoc.docCreateTime desc");
		Page page = sysFollowPersonDocRelatedService.findPage(hqlInfo);
		page.setPagingListSize(5);
		PageBean pageBean = new PageBean(page);
		pageBean.setItemList(bulidJson(request, page));
		pageBean.setPropertyArray("followItem", findFollowConifg(request,
				type));
		return pageBean;
	}

	/**
	 * Page number defaults to 0 and row size to 5 when the parameters are absent; a non-numeric
	 * value throws NumberFormatException.
	 */
	private HQLInfo createHqlInfo(RequestContext request) {
		String s_pageno = request.getParameter("pageno");
		int pageno = 0;
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		int rowsize = 5;
		String s_rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull( s_rowsize )) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

	private JSONArray bulidJson(RequestContext request, Page page) {
		JSONArray itemList = new JSONArray();
		// Items come from the SysFollowDoc rows selected by findFollowList.
		List<SysFollowDoc> sysFollowDoc = page.getList();
		for (Iterator<SysFollowDoc> iterator = sysFollowDoc.iterator(); iterator
				.hasNext();) {
			SysFollowDoc doc = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", doc.getFdId());
			dataObject.put("fdSubject", StringUtil.XMLEscape(doc.getDocSubject()));
			String fdUrl = new StringBuilder().append(request.getContextPath())
					.append(
							"/sys/follow/sys_follow_doc/sysFollowDoc.do?method=view&fdId=")
					.append(doc.getFdId()).toString();
			// A document may be followed by several users, so the loop keeps the relation whose
			// config belongs to the current user; if several match, the last one wins.
			SysFollowPersonDocRelated docRelated = null;
			// 获取当前用户的关注对象
			for (SysFollowPersonDocRelated related : doc
					.getFollowPersonDocRelation()) {
				if (related.getFollowConfig().getFollower().getFdId().equals(
						UserUtil.getUser().getFdId())) {
					docRelated = related;
				}
			}
			SysFollowPersonConfig followConfig = docRelated.getFollowConfig();
			String followName = followConfig.getFdFollowName();
			// Category follows are shown with the module title in front, e.g.
			// "ModuleTitle/FollowName"; other types show the follow name alone.
			if (followConfig.getFdType().equals("category")) {
				String modelName = getModelTitle(followConfig.getFdModelName());
				followName = new StringBuilder().append(modelName).append("/")
						.append(followName).toString();
			}
			dataObject.put("from", followName);
			dataObject.put(
							"status",
							"1".equals(docRelated.getIsRead()) ? "已阅" : "未阅");
			dataObject.put("fdUrl", fdUrl);
			dataObject
					.put("fdCreateTime", DateUtil.convertDateToString(doc
									.getDocCreateTime(), "date",
							request.getLocale()));
			itemList.add(dataObject);
		}
		return itemList;
	}

	/**
	 * Returns the follow names of the given type, each XML-escaped under "fdSubject"; a null type
	 * includes every config.
	 */
	public JSONArray findFollowConifg(RequestContext request, String type)
			throws Exception {
		List<SysFollowPersonConfig> list = getFollowPersonConfig(type);
		JSONArray itemList = new JSONArray();
		for (Iterator<SysFollowPersonConfig> iterator = list.iterator(); iterator
				.hasNext();) {
			SysFollowPersonConfig doc = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdSubject", StringUtil.XMLEscape(doc.getFdFollowName()));
			itemList.add(dataObject);
		}
		return itemList;
	}

	/**
	 * Queries the current user's follow configs, optionally narrowed to one type, newest first; if
	 * the query throws, the trace is printed and null is returned.
	 */
	private List<SysFollowPersonConfig> getFollowPersonConfig(String type) {
		HQLInfo hqlInfo = new HQLInfo();
		String hql = "sysFollowPersonConfig.follower.fdId=:followerId";
		hqlInfo.setParameter("followerId", UserUtil.getUser().getFdId());
		if (type != null) {
			hql = StringUtil.linkString(hql, " and ",
					"sysFollowPersonConfig.fdType=:fdType");
			hqlInfo.setParameter("fdType", type);
		}
		hqlInfo.setWhereBlock(hql);
		hqlInfo.setOrderBy("sysFollowPersonConfig.docCreateTime desc");
		List<SysFollowPersonConfig> list = null;
		try {
			list = getSysFollowPersonConfigService().findList(hqlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private String getModelTitle(String modelName) {
		// Looks up and caches the title on a miss; a model whose stored title is null is looked up
		// again on each call.
		if (modelTitles.isEmpty() || modelTitles.get(modelName) == null) {
			SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
					modelName);
			String messageKey = sysDictModel.getMessageKey();
			modelTitles.put(modelName, ResourceUtil.getString(messageKey));
		}
		return modelTitles.get(modelName);
	}
	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String ,String > rtm = new HashMap<String ,String >();
		List<SysFollowPersonConfig> list = getFollowPersonConfig("category");
		for (SysFollowPersonConfig config : list) {
			String followName = config.getFdFollowName();
			String modelId = config.getFdFollowId();
			String modelName = config.getFdModelName();
			rtm.put(new StringBuilder(String.valueOf(modelId)).append(";").append(modelName).toString(), followName);
		}
		return rtm;
	}
}
