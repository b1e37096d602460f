/*
 * Backs the mobile home-page configuration of a modeling application. It loads the record for an
 * application, with optional read-permission filtering, stamps the creator and time on save, and
 * mirrors each record's application id into Redis. getDefaultModeCfg parses the stored design JSON
 * and walks its notify, statistics, list view, icon area and portlet sections. It sets each
 * entry's auth flag and fills in counts, using a per-call cache so a repeated view pair is queried
 * once. Counts come from queryListViewCount, which resolves an id as a mobile list view, calendar
 * or collection view and runs a one-row page query on the owning model's service. Separately,
 * getPortalDataByType runs native SQL aggregates over form tables named by request parameters, and
 * getChartData lists report definitions for an application.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.sys.modeling.base.mobile.util.ModelingListviewBaseConvertor;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppNotifyService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDbTableService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogBaseService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppRptUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingAppMobileCollectionLvService;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingCalendarMobileService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;
import com.sunbor.web.tag.Page;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppMobileServiceImp extends ModelingOperLogBaseService implements IModelingAppMobileService {

	/**
	 * Shared by all instances; used by doRedisInit and getChartData to log failures they swallow.
	 */
	private static Logger logger = LoggerFactory.getLogger(ModelingAppMobileServiceImp.class);
	/**
	 * The four collaborator services below are not injected here; each is fetched by bean name on
	 * first use through its getter and then cached in the field, so code in this class goes
	 * through the getters rather than the fields.
	 */
	private IModelingAppMobileListViewService modelingAppMobileListViewService;

	private IModelingAppMobileCollectionLvService modelingAppMobileCollectionLvService;

	private IModelingAppNotifyService modelingAppNotifyService;

	private IModelingCalendarMobileService modelingCalendarMobileService;

	/**
	 * Looks the bean up only while the field is null. Concurrent first calls may each do the
	 * lookup, and the last assignment is kept.
	 */
	protected IModelingAppMobileListViewService getModelingAppMobileListViewService() {
		if (modelingAppMobileListViewService == null) {
			modelingAppMobileListViewService = (IModelingAppMobileListViewService) SpringBeanUtil
					.getBean("modelingAppMobileListViewService");
		}
		return modelingAppMobileListViewService;
	}

	protected IModelingAppMobileCollectionLvService getModelingAppMobileCollectionLvService() {
		if (modelingAppMobileCollectionLvService == null) {
			modelingAppMobileCollectionLvService = (IModelingAppMobileCollectionLvService) SpringBeanUtil
					.getBean("modelingAppMobileCollectionLvService");
		}
		return modelingAppMobileCollectionLvService;
	}

	protected IModelingAppNotifyService getModelingAppNotifyService() {
		if (modelingAppNotifyService == null) {
			modelingAppNotifyService = (IModelingAppNotifyService) SpringBeanUtil
					.getBean("modelingAppNotifyService");
		}
		return modelingAppNotifyService;
	}

	protected IModelingCalendarMobileService getModelingCalendarMobileService() {
		if (modelingCalendarMobileService == null) {
			modelingCalendarMobileService = (IModelingCalendarMobileService) SpringBeanUtil
					.getBean("modelingCalendarMobileService");
		}
		return modelingCalendarMobileService;
	}

	/**
	 * Builds an unsaved record stamped with the current user and time, then lets SysModelingUtil
	 * fill it from the request context.
	 */
	public IBaseModel initBizModelSetting(RequestContext ctx) throws Exception {
		ModelingAppMobile dbModel = new ModelingAppMobile();
		dbModel.setDocCreateTime(new Date());
		dbModel.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(dbModel, ctx);
		return dbModel;
	}

	/**
	 * Unlike getModelByAppId, applies no permission filter and returns null rather than throwing
	 * when the application has no record. With several records, the highest fdOrder wins and ties
	 * go to the newest docCreateTime.
	 */
	@Override
	public ModelingAppMobile getModelByAppId4Export(String fdAppId) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(this.getModelName());
		hql.setWhereBlock(hql.getModelTable() + ".fdApplication.fdId=:fdAppId");
		hql.setParameter("fdAppId", fdAppId);
		hql.setOrderBy(
				hql.getModelTable() + ".fdOrder DESC," +
				hql.getModelTable() + ".docCreateTime DESC");
		List<ModelingAppMobile> navs = this.findList(hql);
		if (navs.size() > 0) {
			return navs.get(0);
		}
		return null;
	}

	/**
	 * Uses the same ordering as the export lookup, but goes through listMobileFilterAuth. That
	 * method throws NoRecordException when the application has no record at all, so null comes
	 * back only when SYS_READER filtering removes every row.
	 */
	@Override
	public ModelingAppMobile getModelByAppId(String fdAppId,SysAuthConstant.AuthCheck authCheck) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(this.getModelName());
		hql.setWhereBlock(hql.getModelTable() + ".fdApplication.fdId=:fdAppId");
		hql.setParameter("fdAppId", fdAppId);
		hql.setOrderBy(hql.getModelTable()+".fdOrder DESC,"+hql.getModelTable()+".docCreateTime DESC");
		List<ModelingAppMobile> navs = this.listMobileFilterAuth(hql,authCheck);
		if (navs.size() > 0) {
			return navs.get(0);
		}
		return null;
	}

	/**
	 * Fills a missing creator or creation time before saving, so records created without them
	 * still get both.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		ModelingAppMobile appMobile = (ModelingAppMobile) modelObj;
		if (appMobile.getDocCreator() == null) {
			appMobile.setDocCreator(UserUtil.getUser());
		}
		if (appMobile.getDocCreateTime() == null) {
			appMobile.setDocCreateTime(new Date());
		}
		super.update(modelObj);
	}

	/**
	 * Creator and time are defaulted as in update. The Redis entry is written after super.add so
	 * that getFdId reflects the stored record.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		ModelingAppMobile appMobile = (ModelingAppMobile) modelObj;
		if (appMobile.getDocCreator() == null) {
			appMobile.setDocCreator(UserUtil.getUser());
		}
		if (appMobile.getDocCreateTime() == null) {
			appMobile.setDocCreateTime(new Date());
		}
		String rtn = super.add(modelObj);
		// fdApplication must be set, otherwise this line throws after the record has already been
		// added.
		String appId = appMobile.getFdApplication().getFdId();
		// Key is the record id under the modelingMain:filter: prefix, value is its application id;
		// doRedisInit rebuilds the same mapping for every record.
		String redisKey = "modelingMain:filter:" + appMobile.getFdId();
		RedisTemplateUtil.getInstance().set(redisKey, appId);
		return rtn;
	}

	/**
	 * Rewrites the Redis mapping for every stored record. Any exception is logged and swallowed,
	 * so entries after a failing record are not written.
	 */
	@Override
	public void doRedisInit() {
		// An HQLInfo with no model name or where block is passed as is, so findList falls back to
		// its own defaults for this service's model.
		HQLInfo hql = new HQLInfo();
		try {
			List<ModelingAppMobile> mobileList = this.findList(hql);
			for (ModelingAppMobile mobile : mobileList) {
				String appId = mobile.getFdApplication().getFdId();
				String id = mobile.getFdId();
				String redisKey = "modelingMain:filter:" + id;
				RedisTemplateUtil.getInstance().set(redisKey, appId);
			}
		} catch (Exception e) {
			logger.error("ModelingAppMobileServiceImp doRedisInit error",e);
		}
	}

	/**
	 * Returns the first record for the application without any ordering, so which one comes back
	 * is not fixed when several exist.
	 */
	private ModelingAppMobile findByApp(ModelingApplication app) throws Exception {
		ModelingAppMobile appMobile = null;
		HQLInfo hql = new HQLInfo();
		hql.setModelName(this.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdApplication.fdId=:fdAppId");
		hql.setParameter("fdAppId", app.getFdId());
		List<ModelingAppMobile> rs = findList(hql);
		if(rs.size() > 0) {
			appMobile = rs.get(0);
		}
		return appMobile;
	}

	/**
	 * Deletes the application's records one by one through this.delete, so each removal takes the
	 * same path as a single delete.
	 */
	@Override
	public void deleteByApplication(ModelingApplication app) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(this.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdApplication.fdId=:fdAppId");
		hql.setParameter("fdAppId", app.getFdId());
		List<ModelingAppMobile> rs = this.findList(hql);
		for(int i=0;i< rs.size() ;i++) {
			this.delete(rs.get(i));
		}
	}


	/**
	 * The app id takes priority: when it is present the mobile id is ignored. With neither id, a
	 * KmssException is thrown.
	 */
	@Override
	public JSONObject getDefaultModeCfg(String fdAppId, String fdMobileId) throws Exception {
		ModelingAppMobile appMobile = null;
		if (StringUtil.isNotNull(fdAppId)) {
			appMobile = getModelByAppId(fdAppId,SysAuthConstant.AuthCheck.SYS_READER);
		} else {
			if (StringUtil.isNotNull(fdMobileId)) {
				appMobile = getMobileFilterAuth(fdMobileId);
			} else {
				throw new KmssException(new KmssMessage(""));
			}
		}
		// Covers both lookups returning null, for example when SYS_READER filtering left nothing.
		if (appMobile == null) {
			throw new NoRecordException();
		}
		// The returned JSON is this parsed copy with auth and count values written into it; the
		// stored fdDesignCfg text itself is not changed.
		JSONObject data = JSONObject.fromObject(appMobile.getFdDesignCfg());
		// Key is "listViewId-countViewId" and value is a count or -1. It is shared by every
		// section below, so the same pair is queried once per call even when it appears in several
		// blocks.
		Map<String, Integer> countCache = new HashMap<>();
		if (data.containsKey("notify")) {
			notifyInfo(data, countCache);
		}
		if (data.containsKey("statistics")) {
			statisticsInfo(data, countCache);
		}
		// Unlike the other sections, listViewInfo gets the listView object itself, which holds
		// attr directly.
		if (data.containsKey("listView")) {
			JSONObject listView = data.getJSONObject("listView");
			listViewInfo(listView, countCache);
		}
		if (data.containsKey("iconArea")) {
			iconAreaInfo(data, countCache);
		}
		if (data.containsKey("fdPortlets")) {
			portletInfo(data, countCache);
		}
		return data;
	}


	/**
	 * Permission is applied in the query through setCheckParam with SYS_READER, and each row is
	 * also checked with isPassed. An id that matches nothing throws NoRecordException, while rows
	 * that all fail isPassed give null.
	 */
	@Override
	public ModelingAppMobile getMobileFilterAuth(String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(this.getBaseDao().getModelName());
		hqlInfo.setWhereBlock("modelingAppMobile.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdId);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,SysAuthConstant.AuthCheck.SYS_READER);
		// An id matches at most one row, so this ordering only matters for the loop's pick order.
		hqlInfo.setOrderBy(hqlInfo.getModelTable()+".fdOrder DESC,"+hqlInfo.getModelTable()+".docCreateTime DESC");
		List<ModelingAppMobile> appMobiles = findList(hqlInfo);
		if (appMobiles.size() > 0) {
			for (ModelingAppMobile modelingAppMobile : appMobiles) {
				if (modelingAppMobile.isPassed()) {
					return modelingAppMobile;
				}
			}
		} else {
			throw new NoRecordException();
		}
		return null;
	}

	/**
	 * Only SYS_READER filters rows, by isPassed; SYS_EDITOR and every other check return the full
	 * list. An empty query result throws NoRecordException, whatever the check.
	 */
	@Override
	public List<ModelingAppMobile> listMobileFilterAuth(HQLInfo hqlInfo, SysAuthConstant.AuthCheck authCheck) throws Exception {
		List<ModelingAppMobile> appMobiles = findList(hqlInfo);
		List<ModelingAppMobile> appMobilesFilter = new ArrayList<>();
		if (appMobiles.size() > 0) {
			if (authCheck.equals(SysAuthConstant.AuthCheck.SYS_READER)) {
				for (ModelingAppMobile modelingAppMobile : appMobiles) {
					if (modelingAppMobile.isPassed()) {
						appMobilesFilter.add(modelingAppMobile);
					}
				}
				return appMobilesFilter;
			} else if(authCheck.equals(SysAuthConstant.AuthCheck.SYS_EDITOR)) {
				return appMobiles;
			} else{
				return appMobiles;
			}
		} else {
			throw new NoRecordException();
		}
	}

	/**
	 * Handles the to-do block at notify.attr.listView.value. auth is preset to "true" and only
	 * calListViewCount may reset it.
	 */
	private void notifyInfo(JSONObject data,Map<String,Integer> countCache) throws Exception {
		JSONObject notify = data.getJSONObject("notify");
		JSONObject value = notify.getJSONObject("attr").getJSONObject("listView").getJSONObject("value");
		value.put("auth", "true");
		String sourceType = "custom";
		int count = 0;
		// A missing sourceType is treated as "custom" and written back below, so the client always
		// sees the value that was applied.
		if (value.containsKey("sourceType")) {
			sourceType = value.getString("sourceType");
		}

		// A custom source counts only when a listView id is configured. Any sourceType other than
		// custom or system gets no count.
		if ("custom".equals(sourceType)) {
			if (value.containsKey("listView")) {
				calListViewCount(value,countCache);
			}
		} else if("system".equals(sourceType)){
			// Total to-do rows for the current user, taken from the notify service's page result.
			count = this.querySystemNotify();
			value.put("count", count);
		}
		value.put("sourceType", sourceType);
	}


	/**
	 * Each entry under statistics.attr.listViews.value starts with auth "true" and count 0.
	 * calListViewCount then overwrites count, and sets auth to "false" only when access is denied.
	 */
	private void statisticsInfo(JSONObject data,Map<String,Integer> countCache) throws Exception {
		JSONObject statistics = data.getJSONObject("statistics");
		JSONArray statisticsValues = statistics.getJSONObject("attr").getJSONObject("listViews").getJSONArray("value");
		for (int i = 0; i < statisticsValues.size(); i++) {
			JSONObject value = statisticsValues.getJSONObject(i);
			value.put("auth", "true");
			value.put("count", 0);
			calListViewCount(value,countCache);
		}
	}

	/**
	 * Expects data to be the listView object holding attr.listViews.value. portletInfo passes a
	 * portlet config of the same shape.
	 */
	private void listViewInfo(JSONObject data,Map<String,Integer> countCache) throws Exception {
		JSONArray listViewValues = data.getJSONObject("attr").getJSONObject("listViews").getJSONArray("value");
		for (int i = 0; i < listViewValues.size(); i++) {
			JSONObject value = listViewValues.getJSONObject(i);
			value.put("auth", "true");
			value.put("count", 0);
			calListViewCount(value,countCache);
		}
	}

	/**
	 * Checks access only, with no counts. auth stays "true" when no listView id is set or when the
	 * referenced calendar or list view does not exist.
	 */
	private void iconAreaInfo(JSONObject data,Map<String,Integer> countCache) throws Exception {
		JSONObject iconArea = data.getJSONObject("iconArea");
		JSONArray iconAreaValues = iconArea.getJSONObject("attr").getJSONObject("listViews").getJSONArray("value");
		for (int i = 0; i < iconAreaValues.size(); i++) {
			JSONObject value = iconAreaValues.getJSONObject(i);
			value.put("auth", "true");
			if (value.containsKey("listView")) {
				String listViewId = value.getString("listView");
				String nodeType = value.optString("nodeType");
				if(StringUtil.isNotNull(listViewId)) {
					// A calendar entry is marked false only if the calendar exists and its auth
					// check fails. Every other nodeType is looked up as a mobile list view.
					if ("calendar".equals(nodeType)) {
						ModelingCalendar modelingCalendar = (ModelingCalendar)getModelingCalendarMobileService().findByPrimaryKey(listViewId, ModelingCalendar.class, true);
						if (modelingCalendar != null) {
							if (!getModelingCalendarMobileService().isAuthEnabled(listViewId)) {
								value.put("auth", "false");
							}
						}
					} else {
						ModelingAppMobileListView mobileListView = (ModelingAppMobileListView)getModelingAppMobileListViewService().findByPrimaryKey(listViewId);
						if (mobileListView != null) {
							if (!getModelingAppMobileListViewService().isAuthEnabled(mobileListView)) {
								value.put("auth", "false");
							}
						} 
					}
				}
			}
		}
	}

	/**
	 * Dispatches on each portlet's fdType and modifies its fdPortletConfig in place. Unknown types
	 * are left unchanged.
	 */
	private void portletInfo(JSONObject data,Map<String,Integer> countCache) throws Exception {
		JSONArray portlets = data.getJSONArray("fdPortlets");
		for (Object portlet : portlets) {
			JSONObject portletInfo = (JSONObject) portlet;
			String fdType = portletInfo.getString("fdType");
			JSONObject config = (JSONObject) portletInfo.get("fdPortletConfig");
			JSONArray listViewValues;
			String fdTypeKey = fdType;
			// listViewWithCount and listViewWithIcon get auth and counts; the two multi-tab types
			// get auth only, through checkListViewAuth.
			switch (fdTypeKey) {
			case "listViewWithCount":
			case "listViewWithIcon":
				listViewInfo(config,countCache);
				break;
			case "listViewWithMultiTab":
			case "listViewWithMultiTabContent":
				listViewValues = config.getJSONObject("attr").getJSONObject("listViews").getJSONArray("value");
				checkListViewAuth(listViewValues);
				break;
			case "shortcutOneRow":
			case "shortcutDoubleRow": {
				// shortcut rows are counted the same way as the statistics block
				JSONObject statistics = config.getJSONObject("attr");
				// statisticsInfo expects data.statistics.attr, so the portlet's attr is wrapped in
				// that shape and the processed attr is then put back into config.
				JSONObject statisticsJson = new JSONObject();
				JSONObject attrJson = new JSONObject();
				attrJson.put("attr", statistics);
				statisticsJson.put("statistics", attrJson);
				statisticsInfo(statisticsJson, countCache);
				config.put("attr", statisticsJson.getJSONObject("statistics").getJSONObject("attr"));
				break;
			}
			// Same wrapping approach, here into the iconArea shape that iconAreaInfo reads.
			case "shortcutSlideIcon": {
				JSONObject icon = portletInfo.getJSONObject("fdPortletConfig").getJSONObject("attr");
				JSONObject iconJson = new JSONObject();
				JSONObject attr = new JSONObject();
				attr.put("attr", icon);
				iconJson.put("iconArea", attr);
				iconAreaInfo(iconJson, countCache);
				config.put("attr", iconJson.getJSONObject("iconArea").getJSONObject("attr"));
				break;
			}
			case "todo": {
				JSONObject notify = portletInfo.getJSONObject("fdPortletConfig").getJSONObject("attr");
				JSONObject notifyJson = new JSONObject();
				JSONObject notifyAttr = new JSONObject();
				notifyAttr.put("attr", notify);
				notifyJson.put("notify", notifyAttr);
				notifyInfo(notifyJson, countCache);
				config.put("attr", notifyJson.getJSONObject("notify").getJSONObject("attr"));
				break;
			}
			// Content type "0" replaces the text with a greeting built from the current user's
			// display name; other types are returned as stored.
			case "text": {
				String type = config.getJSONObject("content").optString("type");
				if ("0".equals(type)) {
					config.getJSONObject("content").put("text",
							"Hi," + UserUtil.getUser().getFdName());
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * auth starts at "false" and becomes "true" if any candidate view is accessible. When
	 * newlistView has entries, only those are checked and the single listView id is ignored.
	 */
	private void checkListViewAuth(JSONArray listViewValues) throws Exception {
		for(int i=0;i<listViewValues.size();i++) {
			JSONObject value = listViewValues.getJSONObject(i);
			String listViewId = value.getString("listView");
			JSONArray newlistView = value.optJSONArray("newlistView");
			String nodeType = value.optString("nodeType", "");
			String auth = "false";
			if (newlistView != null && newlistView.size() > 0){
				for (Object obj : newlistView) {
					JSONObject jsonObject = (JSONObject)obj;
					String viewValue = jsonObject.optString("value", "");
					// Each candidate is tried first as a mobile list view. Only when none is found
					// does the entry's own nodeType choose between the calendar and the collection
					// view services.
					ModelingAppMobileListView mobileListView = (ModelingAppMobileListView)getModelingAppMobileListViewService().findByPrimaryKey(viewValue);
					if (mobileListView != null) {
						if (getModelingAppMobileListViewService().isAuthEnabled(mobileListView)) {
							auth = "true";
						}
					} else {
						if ("calendar".equals(jsonObject.optString("nodeType", ""))) {
							if (getModelingCalendarMobileService().isAuthEnabled(viewValue)) {
								auth = "true";
							}
						} else {
						    if (getModelingAppMobileCollectionLvService().isAuthEnabled(viewValue)) {
						        auth = "true";
						    }
						}
					}
				}
 			} else {
 				// Without alternatives, the entry's listView id is resolved in the same order:
 				// mobile list view, then calendar or collection by nodeType.
 				ModelingAppMobileListView mobileListView = (ModelingAppMobileListView)getModelingAppMobileListViewService().findByPrimaryKey(listViewId);
				if (mobileListView != null) {
					if (getModelingAppMobileListViewService().isAuthEnabled(mobileListView)) {
						auth = "true";
					} else {
						auth = "false";
					}
				} else {
					if ("calendar".equals(nodeType)) {
						if (getModelingCalendarMobileService().isAuthEnabled(listViewId)) {
							auth = "true";
						}
					} else {
                        if (getModelingAppMobileCollectionLvService().isAuthEnabled(listViewId)) {
                            auth = "true";
                        }
					}
				}
			}
			value.put("auth", auth);
		}
	}
	
	/**
	 * Sets count to a cached or freshly queried total, or to -1 when access to the main view is
	 * denied. auth is written as "false" only when the count is -1 and no view in newlistView
	 * grants access.
	 */
	private void calListViewCount(JSONObject value,Map<String,Integer> countCache) throws Exception {
		String listViewId = value.optString("listView");
		JSONArray newlistView = value.optJSONArray("newlistView");
		// Stays empty unless newlistView contains the main listView id. An empty nodeType means
		// queryListViewCount never takes the calendar branch.
		String nodeType = "";
		String auth = "false";
		// The first newlistView entry whose value equals listViewId supplies nodeType and is not
		// auth-checked. Other entries are checked until one grants access, after which the
		// remaining entries are skipped.
		if (newlistView != null && newlistView.size() > 0){
			for (Object obj : newlistView) {
				JSONObject jsonObject = (JSONObject)obj;
				String viewValue = jsonObject.optString("value", "");
				if (StringUtil.isNull(nodeType) && viewValue != null && viewValue.equals(listViewId)) {
					nodeType = jsonObject.optString("nodeType", "");
				} else if ("false".equals(auth)) {
					ModelingAppMobileListView mobileListView = (ModelingAppMobileListView)getModelingAppMobileListViewService().findByPrimaryKey(viewValue);
					if (mobileListView != null) {
						if (getModelingAppMobileListViewService().isAuthEnabled(mobileListView)) {
							auth = "true";
						}
					} else {
						if ("calendar".equals(jsonObject.optString("nodeType", ""))) {
							if (getModelingCalendarMobileService().isAuthEnabled(viewValue)) {
								auth = "true";
							}
						} else {
                            if (getModelingAppMobileCollectionLvService().isAuthEnabled(viewValue)) {
                                auth = "true";
                            }
						}
					}
				}
			}
		}

		// countLv names the view whose conditions are counted and defaults to listViewId. For
		// example, listView "A" without countLv gives key "A-A", while countLv "B" gives "A-B".
		String viewId = value.optString("countLv",listViewId);
		String key = listViewId + "-"+ viewId;
		if (countCache.containsKey(key)) {
			// A cached -1 only reapplies the denial, following this entry's own alternatives: with
			// an accessible alternative, auth keeps the caller's "true" even though count is -1.
			if (countCache.get(key) == -1 && "false".equals(auth)) {
				value.put("auth", auth);
			}
			value.put("count", countCache.get(key));
		} else {
			int count = this.queryListViewCount(listViewId,viewId,nodeType);
			if (count == -1 && "false".equals(auth)) {
				value.put("auth", auth);
			}
			// The -1 result is cached too, so a denied view is not queried again during the same
			// getDefaultModeCfg call.
			countCache.put(key, count);
			value.put("count", count);
		}
		
	}
	
	private void calNotifyCount(JSONObject value,Map<String,Integer> countCache) throws Exception {

	}

	/**
	 * Only the total row count of the to-do page is used.
	 */
	private int querySystemNotify() throws Exception {
		Page rs = this.getModelingAppNotifyService().getTodoByUserId(UserUtil.getKMSSUser().getUserId());
		return rs.getTotalrows();
	}

	/**
	 * Returns 0 for an empty id and -1 when the user lacks access, otherwise the number of records
	 * the view's search matches. The id is resolved as a mobile list view, a calendar when
	 * nodeType is "calendar", or a collection view.
	 */
	private int queryListViewCount(String listViewId,String tabId,String nodeType) throws Exception {
		int count = 0;
		if (StringUtil.isNull(listViewId)) {
			return count;
		}
		ModelingAppListviewBase searchModel = null;
		IBaseService baseService = null;
		// A mobile list view is tried before nodeType is considered, so an id that names one never
		// reaches the calendar or collection branches.
		ModelingAppMobileListView mobileListView = (ModelingAppMobileListView)this.getModelingAppMobileListViewService().findByPrimaryKey(listViewId);
		if (mobileListView != null) {
			if (!this.getModelingAppMobileListViewService().isAuthEnabled(mobileListView)) {
				return -1;
			}
			// Converts the mobile list view into the common list-view base so all three kinds
			// share one HQL builder.
			searchModel = ModelingListviewBaseConvertor.convert(mobileListView,"");
			baseService = this.getMainServiceByMListView(mobileListView);
		} else {
			if ("calendar".equals(nodeType)) {
				if (!this.getModelingCalendarMobileService().isAuthEnabled(listViewId)) {
					return -1;
				}
				ModelingCalendar modelingCalendar = (ModelingCalendar)this.getModelingCalendarMobileService()
						.findByPrimaryKey(listViewId, ModelingCalendar.class, true);
				searchModel = this.getModelingCalendarMobileService().collectionToBase(modelingCalendar);
				baseService = ModelingAppModelUtil.getMainService(modelingCalendar.getModelMain().getFdMainModelName());
			} else {
				if (!this.getModelingAppMobileCollectionLvService().isAuthEnabled(listViewId)) {
					return -1;
				}
				ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView)this.getModelingAppMobileCollectionLvService()
						.findByPrimaryKey(listViewId, ModelingAppCollectionView.class, true);
				searchModel = this.getModelingAppMobileCollectionLvService().collectionToBase(modelingAppCollectionView);
				baseService = getMainServiceByMListView(modelingAppCollectionView);
			}
		}
		// Built against the main model's service, using the current request from Plugin.
		ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(baseService.getModelName(),searchModel,Plugin.currentRequest());
		// Clears the list-view condition and condition entries, so only the view's own base query
		// is counted, without request filters.
		listHqlContext.setListviewCondition(null);
		listHqlContext.setBaseService(baseService);
		listHqlContext.setConditionEntries(new ArrayList<>());
		// A page of one row is enough because only getTotalrows is read from the result.
		listHqlContext.setPageNo(0);
		listHqlContext.setRowSize(1);
		Page page = baseService.findPage(listHqlContext.buildHql());
		count = page.getTotalrows();
		return count;
	}

	/**
	 * Resolves the main model's service: model name, then the data dictionary entry, then its
	 * Spring service bean. The overload below does the same for a collection view.
	 */
	private IBaseService getMainServiceByMListView(ModelingAppMobileListView mobileListView) {
		String modelName = mobileListView.getFdModel().getFdMainModelName();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		return (IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
	}

	private IBaseService getMainServiceByMListView(ModelingAppCollectionView modelingAppCollectionView) {
		String modelName = modelingAppCollectionView.getFdModel().getFdMainModelName();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		return (IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
	}

	/**
	 * Returns null for a missing appId or chartType and after any exception, which is logged. An
	 * unrecognised chartType gives an empty array.
	 */
	@Override
	public JSONArray getChartData(String appId, String chartType) {
		try {
			if(StringUtil.isNull(appId) || StringUtil.isNull(chartType)) {
				return null;
			}
			// Every report query is scoped to this model class name together with the app id.
			String modelName = "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel";
			ModelingAppRptUtil rpt = new ModelingAppRptUtil();
			JSONArray rptArr = new JSONArray();
			JSONObject rptjson = new JSONObject();
			List rptData = null;
			String chartTypeKey = chartType;
			// Dispatch on the chart type: "chart", "chartTable" and "table" each load a different
			// kind of report definition for the application.
			switch (chartTypeKey.hashCode()) {
			case 94623710:
				if(chartTypeKey.equals("chart")) {
					rptData = rpt.findChartsByAppId(appId, modelName);
					break;
				}
			case 1774956176:
				if(chartTypeKey.equals("chartTable")) {
					rptData = rpt.findChartSetByAppId(appId, modelName);
					break;
				}
			case 110115790:
				if(chartTypeKey.equals("table")) {
					rptData = rpt.findTableByAppId(appId, modelName);
					break;
				}
			default:
				break;
			}
			// Each report row is a Map whose entries are merged into rptjson before it is added to
			// the array.
			if (rptData != null) {
				for (Object chartRpt : rptData) {
					rptjson.putAll((Map)chartRpt);
					rptArr.add(rptjson);
				}
				return rptArr;
			}
			return rptArr;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return null;
		}
	}

	/**
	 * The type parameter selects one of four aggregates; a missing or unknown type returns an
	 * empty object. Each aggregate reads its own table and column names from other request
	 * parameters.
	 */
	@Override
	public JSONObject getPortalDataByType(HttpServletRequest request) {
		JSONObject rtn = new JSONObject();
		String type = request.getParameter("type");
		if("customer".equals(type)) {
			rtn = getCustomerData(request);
		}else if("purchase".equals(type)) {
			rtn = getPurchseData(request);
		}else if("partner".equals(type)) {
			rtn = getPartnerData(request);
		}else if("contract".equals(type)) {
			rtn = getContractData(request);
		}
		return rtn;
	}

	// table and column names cannot be bound as parameters, so only plain identifiers are accepted
	private boolean isSafeIdentifier(String name) {
		// The name must start with a letter or underscore and may then contain letters, digits,
		// underscores and dots, so "t_form.col1" passes while "1abc", "a b" and null fail.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	// the portal parts read the tables of the designed forms (a model's own table) only
	private boolean isFormTable(String... names) {
		// True only if every name is reported as existing by the modeling table service. Any
		// checked failure is rethrown unchecked.
		try {
			for (String name : names) {
				if (!((IModelingDbTableService) SpringBeanUtil.getBean("modelingDbTableService")).isTableNameExist(name)) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns an empty object when a name fails the checks. Otherwise it returns keys custom, clue
	 * and buss with the row counts of the three tables.
	 */
	private JSONObject getCustomerData(HttpServletRequest request){
			JSONObject json = new JSONObject();
			String customBaseName = request.getParameter("customBaseName");
			String clueBaseName = request.getParameter("clueBaseName");
			String bussBaseName = request.getParameter("bussBaseName");
			// The identifier checks run first and short-circuit, so the table-existence lookup
			// only runs for names that pass the pattern.
			if (!isSafeIdentifier(customBaseName) || !isSafeIdentifier(clueBaseName)
					|| !isSafeIdentifier(bussBaseName) || !isFormTable(customBaseName, clueBaseName, bussBaseName)) {
				return json;
			}
			// Three single-value COUNT subqueries are cross-joined, which yields exactly one row
			// with three columns.
			StringBuilder sql = new StringBuilder("select " +
												  		"s.a,s2.b,s3.c " +
											  	  " from " +
														" (select " +
															"COUNT(*) a " +
															" from " + customBaseName + ") as s " +
														  ",(select " +
														   		"COUNT(*) b " +
														   		" from " + clueBaseName + ") as s2 " +
											      ",(select " +
														   "COUNT(*) c " +
														   " from " + bussBaseName + ") as s3"

					);
			List list = getBaseDao().getHibernateSession().createNativeQuery(sql.toString()).list();
			// The cross join of three aggregates always gives one row, so index 0 is present.
			Object[] obj = (Object[])list.get(0);
			json.put("custom", obj[0]);
			json.put("clue", obj[1]);
			json.put("buss", obj[2]);
			return json;
	}

	/**
	 * partnerStauts names a status column. value0, value1 and value2 hold the number of rows whose
	 * status equals "0", "1" and "2".
	 */
	private JSONObject getPartnerData(HttpServletRequest request){
		JSONObject json = new JSONObject();
		String partnerBaseName = request.getParameter("partnerBaseName");
		String partnerStauts = request.getParameter("partnerStauts");
		// Only partnerBaseName is checked against form tables; the status column is checked by
		// pattern alone.
		if (!isSafeIdentifier(partnerBaseName) || !isSafeIdentifier(partnerStauts) || !isFormTable(partnerBaseName)) {
			return json;
		}
		StringBuilder sql = new StringBuilder("select " +
				"s.a,s2.b,s3.c " +
				" from " +
				" (select " +
				"COUNT(*) a " +
				" from " + partnerBaseName + " where " +  partnerStauts + " =?) as s " +
				",(select " +
				"COUNT(*) b " +
				" from " + partnerBaseName + "  where " + partnerStauts + " =?) as s2 " +
				",(select " +
				"COUNT(*) c " +
				" from " + partnerBaseName + "  where " +partnerStauts + " =?) as s3"

		);
		// The three positional placeholders bind the status strings "0", "1" and "2" in the order
		// the subqueries appear.
		List list = getBaseDao().getHibernateSession().createNativeQuery(sql.toString()).setParameter(0,"0").setParameter(1,"1").setParameter(2,"2").list();
		Object[] obj = (Object[])list.get(0);
		json.put("value0", obj[0]);
		json.put("value1", obj[1]);
		json.put("value2", obj[2]);
		return json;
	}

	/**
	 * Sums the plan and actual price columns for the current calendar year and reports each in
	 * units of ten thousand, rounded to two decimals.
	 */
	private JSONObject getPurchseData(HttpServletRequest request){
		JSONObject json = new JSONObject();
		String planBaseName = request.getParameter("planBaseName");
		String planPrice = request.getParameter("planPrice");
		String planDate = request.getParameter("planDate");
		String realBaseName = request.getParameter("realBaseName");
		String realPrice = request.getParameter("realPrice");
		String realDate = request.getParameter("realDate");
		if (!isSafeIdentifier(planBaseName) || !isSafeIdentifier(planPrice) || !isSafeIdentifier(planDate)
				|| !isSafeIdentifier(realBaseName) || !isSafeIdentifier(realPrice)
				|| !isSafeIdentifier(realDate) || !isFormTable(planBaseName, realBaseName)) {
			return json;
		}
		// Both date filters use strict comparisons between the start of this year and the start of
		// next year, so rows stamped exactly at either midnight are excluded.
		StringBuilder sql = new StringBuilder("select " +
					"s.a ," +
						"s2.b " +
				" from " +
				"(select " +
				"sum(" + planPrice +  ") a " +
				" from " + planBaseName + " where " + planDate + ">? and " + planDate + "<?) as s , " +
				"(select " +
						"sum("+ realPrice +  ")" +
						" b from " + realBaseName + " where " + realDate + ">? and " + realDate + "<?" +
						") as s2"

		);
		// getYear(now, 0) gives January 1 of the current year at 00:00 and getYear(now, 1) gives
		// January 1 of the next year; each subquery binds that pair in order.
		List list = getBaseDao().getHibernateSession().createNativeQuery(sql.toString())
				.setParameter(0,getYear(new Date(),0)).setParameter(1,getYear(new Date(),1))
				.setParameter(2,getYear(new Date(),0)).setParameter(3,getYear(new Date(),1)).list();
		Object[] obj = (Object[])list.get(0);
		// A SUM over no matching rows comes back null, so each missing total becomes 0.
		if(obj != null){
			if(obj[0] != null) {
				BigDecimal temp = (BigDecimal) obj[0];
				// Dividing by 10000 always ends in a finite decimal, so the unscaled divide cannot
				// throw. For example, a total of 123456 gives 12.3456, rounded HALF_UP to 12.35.
				json.put("plan", (temp).divide(new BigDecimal(10000)).setScale(2, RoundingMode.HALF_UP));
			}else{
				json.put("plan",0);
			}
			if(obj[1] != null) {
				BigDecimal temp = (BigDecimal) obj[1];
				json.put("real", (temp).divide(new BigDecimal(10000)).setScale(2, RoundingMode.HALF_UP));
			}else{
				json.put("real",0);
			}
		}else{
			json.put("plan",0);
			json.put("real",0);
		}

		return json;
	}

	/**
	 * Lists up to three people with the highest contract totals as name0..name2 and
	 * price0..price2, each price in units of ten thousand, rounded to two decimals.
	 */
	private JSONObject getContractData(HttpServletRequest request){
		JSONObject json = new JSONObject();
		String contractBaseName = request.getParameter("contractBaseName");
		String contractPrice = request.getParameter("contractPrice");
		String contractPersonId = request.getParameter("contractPersonId");
		if (!isSafeIdentifier(contractBaseName) || !isSafeIdentifier(contractPrice)
				|| !isSafeIdentifier(contractPersonId) || !isFormTable(contractBaseName)) {
			return json;
		}
		// Groups by the person column and sorts totals descending, so the first rows are the
		// largest.
		StringBuilder sql = new StringBuilder("select " +
									contractPersonId + " ,sum(" + contractPrice +  ") total" +
											   " from " + contractBaseName +
											   " group by " + contractPersonId +
											   " order by total desc"
					);
		List list = getBaseDao().getHibernateSession().createNativeQuery(sql.toString()).list();
		// With no contract rows, the object stays empty.
		if(list == null || list.isEmpty())return json;
		// The index counts rows, not people written, so a row with a null person id leaves a gap:
		// rows 0 and 2 valid gives name0 and name2, with no name1.
		for (int i = 0; i < list.size() && i < 3; i++) {
			Object[] obj = (Object[])list.get(i);
			String name = "";
			BigDecimal temp = null;
			if(obj[0] != null){
				String pid = obj[0].toString();
				SysOrgElement person = UserUtil.getUser(pid);
				// When the org element cannot be initialized, the raw id from the row is shown as
				// the name instead.
				if(Hibernate.isInitialized(person)){
					name = person.getFdName();
				}else {
					name = pid;
				}
				if(obj[1] != null){
					temp = (BigDecimal)obj[1];
				}else{
					temp = new BigDecimal(0);
				}
				// A null sum is reported as 0, so it becomes 0.00 after scaling.
				json.put("name" + i, name);
				json.put("price" + i, temp.divide(new BigDecimal(10000)).setScale(2, RoundingMode.HALF_UP));
			}
		}
		return json;
	}


	/**
	 * Moves the date by the given number of years, then sets it to January 1 of that year at
	 * midnight. Offset 0 gives the start of the date's year and offset 1 the start of the next. A
	 * null date gives null.
	 */
	private Date getYear(Date date, int year) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, year);
		// Runs after the year shift, so the day reset applies to the shifted year.
		cal.set(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}


}
