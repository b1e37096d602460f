/*
 * Serves a mobile calendar view whose settings are stored as JSON in the calendar's fdConfig.
 * buildIndex loads the calendar by the request's businessId, then findModelByCondition turns it
 * into a list view through collectionToBase and queries main records with a date-field filter and
 * a reader check. buildIndexData then writes each record as a calendar entry into request
 * attributes. getMobileNavInfo follows a separate path: it fills a per-call MobileListViewContext
 * and passes it to parseMobileCfg, which gates on isAuthEnabled, and transformViewInfo then builds
 * a tab whose URL comes from transQueryUrl. isDirectThrouth and getThrouthUrl pick a jump URL when
 * a result list holds at most one record.
 */
package com.selnotix.kmss.sys.modeling.main.views.mobile.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingCalendarUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingWhereEntry;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingCalendarMobileService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * findByPrimaryKey and getBaseDao are not declared here and come from the superclass chain; the
 * only instance state is the logger, so calls share nothing else.
 */
public class ModelingCalendarMobileServiceImp
		extends ModelingFieldMappingDataServiceImp
		implements IModelingCalendarMobileService, IBaseCheckDeteleService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Checks run in a fixed order and the first decisive one wins: system admin, then business
	 * admin of the calendar's application, then GET access to that application's main index page,
	 * then the mobile readers list. A null id throws IllegalArgumentException, and an unknown id
	 * throws NoRecordException instead of returning false.
	 */
	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		if (StringUtil.isNull(listviewId)) {
			throw new IllegalArgumentException("listviewId is null");
		}
		// 列表视图
		ModelingCalendar modelingCalendar = (ModelingCalendar) findByPrimaryKey(
				listviewId, ModelingCalendar.class, true);

		if (modelingCalendar == null) {
			throw new NoRecordException();
		}
		// 最高管理员
		if (UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}

		// 业务管理员
		if (SysModelingAuthUtils
				.isBusinessAdmin(modelingCalendar.getModelMain().getFdApplication())) {
			return true;
		}
		String url = "/sys/modeling/main/index.jsp?fdAppId="
				+ modelingCalendar.getModelMain().getFdApplication().getFdId();
		// A user who is neither kind of admin and lacks access to the application's index page is
		// refused here, before the readers list is consulted.
		if (!UserUtil.checkAuthentication(url, "GET")) {
			return false;
		}

		// 可阅读者
		List<SysOrgElement> readers = modelingCalendar
				.getMobileAuthReaders();

		// 所有人
		if (ArrayUtil.isEmpty(readers)) {
			return true;
		}

		List<String> readerIds = new ArrayList<String>();
		for (int i = 0; i < readers.size(); i++) {
			readerIds.add(readers.get(i).getFdId());
		}
		// Grants access when any reader id matches one of the user's auth org ids, for example
		// readers [A, B] against user ids [B, C] gives true.
		return ArrayUtil.isListIntersect(readerIds,
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}

	/**
	 * Results are not returned. They go to the request as "datas" and "showMode" through
	 * buildIndexData.
	 */
	@Override
	public void buildIndex(HttpServletRequest request) throws Exception {
		String businessId = request.getParameter("businessId");
		try {
			ModelingCalendar modelingCalendar = (ModelingCalendar) findByPrimaryKey(
					businessId, ModelingCalendar.class, true);
			// findModelByCondition rethrows any failure, so the page gets an error rather than an
			// empty "datas" array.
			List list = this.findModelByCondition(modelingCalendar, request);
			buildIndexData(modelingCalendar, list, request);
		} catch (Exception e) {
			logger.error("获取日历数据失败", e);
			throw e;
		}
	}

	/**
	 * Reuses the list-view query path: the calendar becomes a list view, a where entry is added on
	 * the configured date field, and reader auth is enforced. Any exception is logged and
	 * rethrown.
	 */
	protected List findModelByCondition(ModelingCalendar modelingCalendar,
									   HttpServletRequest request) throws Exception {
		try {
			// 构建列表视图
			ModelingAppListviewBase listView = this
					.collectionToBase(modelingCalendar);
			String modelName = ModelUtil
					.getModelClassName(modelingCalendar);
			// The HQL context is built from the synthetic list view, so its conditions, order,
			// where blocks and view come from the calendar config.
			ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder
					.buildHqlCxt(modelName, listView, request);
			IModelingAppModelDataService modelDataService = ((IModelingAppModelDataService) SpringBeanUtil
					.getBean("modelingAppModelDataService"));

			// Same config path that buildIndexData reads with fastjson. The field name found here
			// drives both the query filter and the start and end values of each entry.
			JSONObject fdConfig = JSONObject
					.fromObject(modelingCalendar.getFdConfig());
			JSONObject fdMobileCfg = fdConfig.getJSONObject("fdMobileCfg");
			JSONObject fdDateField = fdMobileCfg.optJSONObject("fdDateField");
			// optString yields an empty string when the "field" key is absent.
			String fieldName = fdDateField.optString("field");

			SysDictCommonProperty fieldProperty = ModelingCalendarUtil
					.findSysDictCommonProperty(listView, fieldName);
			ModelingWhereEntry whereEntry = ModelingCalendarUtil
					.buildWhereEntry(listHqlContext, fieldProperty, 999);

			// The date restriction is added only when buildWhereEntry returns an entry. Otherwise
			// the query runs without it.
			if (whereEntry != null) {
				listHqlContext.getDyWhereEntryList().add(whereEntry);
			}
			// Reader-level auth is always requested for this query, whatever fdAuthEnabled holds
			// in the config.
			listHqlContext.getCheckParams().put(SysAuthConstant.CheckType.AuthCheck,
					SysAuthConstant.AuthCheck.SYS_READER);
			List modelMainList = modelDataService
					.findModelMainList(listHqlContext);

			modelDataService.fixModelMainList(modelMainList);
			return modelMainList;
		} catch (Exception e) {
			this.logger.error("查询日历数据失败", e);
			throw e;
		}
	}

	/**
	 * Each record becomes one JSON entry with start, end, title, id, summary, color, href and
	 * fdType "calendar". A null or empty list yields an empty array, and both request attributes
	 * are still set.
	 */
	private void buildIndexData(ModelingCalendar modelingCalendar, List list, HttpServletRequest request) throws Exception{
		JSONArray array = new JSONArray();
		com.alibaba.fastjson.JSONObject fdConfig = com.alibaba.fastjson.JSONObject
				.parseObject(modelingCalendar.getFdConfig());
		com.alibaba.fastjson.JSONObject fdMobileCfg = fdConfig.getJSONObject("fdMobileCfg");
		JSONArray fdSummary = fdMobileCfg.getJSONArray("fdSummary");
		com.alibaba.fastjson.JSONObject fdCalendarShowField = fdMobileCfg.getJSONObject("fdCalendarShowField");
		com.alibaba.fastjson.JSONObject fdDateField = fdMobileCfg.getJSONObject("fdDateField");
		com.alibaba.fastjson.JSONObject fdDisplaySet = fdMobileCfg.getJSONObject("fdDisplaySet");
		String showMode = fdMobileCfg.getString("showMode");
		// A missing or empty showMode falls back to "1".
		if(StringUtil.isNull(showMode)){
			showMode = "1";
		}
		String viewId = fdMobileCfg.getString("fdViewId");
		ModelingAppModel fdModel = modelingCalendar.getModelMain();
		if (list != null && list.size() > 0) {
			for(Object o : list){
				ModelingAppModelMainBase mainBase = (ModelingAppModelMainBase) o;
				com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
				// start and end read the same date field, so each entry carries one point in time
				// rather than a span.
				data.put("start", ModelingCalendarUtil.getValue(fdDateField.getString("field"), mainBase));
				data.put("end", ModelingCalendarUtil.getValue(fdDateField.getString("field"), mainBase));
				data.put("title", ModelingCalendarUtil.getValue(fdCalendarShowField.getString("field"), mainBase));
				data.put("id", mainBase.getFdId());
				JSONArray summaryJsonArray = ModelingCalendarUtil.buildSummary(fdSummary, mainBase);
				data.put("summary", summaryJsonArray);
				data.put("color", ModelingCalendarUtil
						.buildColor(mainBase, fdDisplaySet, fdCalendarShowField));
				// The view descriptor for the link uses fdViewId from the config. That id is null
				// when the key is absent.
				JSONObject view = new JSONObject();
				view.put("id", viewId);
				view.put("type", "1");
				data.put("href", ModelingPcAndMobileUtil.getLink(view, mainBase,
						fdModel.getFdMainModelName()));
				data.put("fdType","calendar");
				array.add(data);
			}

		}

		// Both attributes are written even when there are no entries, so the page always receives
		// a "datas" array.
		request.setAttribute("datas", array);
		request.setAttribute("showMode", showMode);
	}

	/**
	 * Returns an empty object when no calendar matches listViewId. Otherwise it returns
	 * {"tabInfo": [...]} holding zero or one tab, as decided by parseMobileCfg.
	 */
	@Override
	public JSONObject getMobileNavInfo(String listViewId, String tabId, String fdModelMainId, String viewTabId, String tab)
			throws Exception {
		JSONObject rs = new JSONObject();
		ModelingCalendar modelingCalendar = (ModelingCalendar) findByPrimaryKey(listViewId, ModelingCalendar.class, false);

		if (modelingCalendar == null) {
			return rs;
		}

		// Context values are set before parseMobileCfg reads them. tabId, fdModelMainId and
		// viewTabId are passed through as given and may be null.
		MobileListViewContext context = new MobileListViewContext();
		context.setFdMobileCalendarView(modelingCalendar);
		context.setFdModel(modelingCalendar.getModelMain());

		SysFormDictTreeVarService xformDictService = (SysFormDictTreeVarService) SpringBeanUtil
				.getBean("sysFormDictVarTree");
		SysDictExtendModel dictModel = xformDictService
				.loadDictByTemplateId(modelingCalendar.getModelMain()
						.getFdId(), "template");
		context.setFdModelDictModel(dictModel);
		context.setTabId(tabId);
		context.setFdModelMainId(fdModelMainId);
		context.setViewTabId(viewTabId);

		net.sf.json.JSONArray tabInfo = parseMobileCfg(context, tab);
		rs.put("tabInfo", tabInfo);
		return rs;
	}

	/**
	 * Builds an unsaved ModelingAppListview that mirrors the calendar. Its id and mobile parent id
	 * both equal the calendar id, its condition and order come from fdMobileCfg, and its where
	 * settings come from fdCommon.fdWhereBlock.
	 */
	@Override
	public ModelingAppListviewBase collectionToBase(ModelingCalendar modelingCalendar) throws Exception {
		IModelingAppViewService viewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");
		ModelingAppListviewBase modelingAppListviewBase = new ModelingAppListview();
		JSONObject fdConfig = JSONObject.fromObject(modelingCalendar.getFdConfig());
		JSONObject fdMobileCfg = fdConfig.getJSONObject("fdMobileCfg");
		JSONObject fdCommon = fdConfig.getJSONObject("fdCommon");
		String fdCondition = fdMobileCfg.getJSONArray("fdCondition").toString();
		String fdOrderBy = fdMobileCfg.getJSONArray("fdOrder").toString();
		// whereBlockSettingType "0" selects commonCfg, and any other value selects mobileCfg.
		String whereBlockSettingType = fdConfig.getJSONObject("fdCommon").getJSONObject("fdWhereBlock").getString("whereBlockSettingType");
		// Defaults apply when the chosen array is empty: an empty block and type "0" for both
		// where types.
		String fdWhereBlock = "[]";
		String fdWhereType = "0"; // 且
		String fdInWhereType = "0"; // 且
		if("0".equals(whereBlockSettingType)) { // 0---普通列表视图过滤条件配置 1---移动端列表视图过滤条件配置
			net.sf.json.JSONArray fdWhereBlockArr = fdCommon.getJSONObject("fdWhereBlock").getJSONArray("commonCfg");
			fdWhereBlock = fdWhereBlockArr.toString();
			if(!fdWhereBlockArr.isEmpty()) {
				// Entries are scanned in order, so a later entry of the same whereType overwrites
				// an earlier one, and other whereType values are ignored. For example, [{whereType
				// 0, whereBlockType 1}, {whereType 1, whereBlockType 0}] gives fdWhereType "1" and
				// fdInWhereType "0".
				for(Object obj : fdWhereBlockArr) {
					JSONObject json = (JSONObject) obj;
					String whereType = json.getString("whereType"); // 0--基础过滤条件 1--组织者过滤条件
					if("0".equals(whereType)) {
						fdWhereType = json.getString("whereBlockType");
					} else if("1".equals(whereType)) {
						fdInWhereType = json.getString("whereBlockType");
					}
				}
			}
		}else {
			net.sf.json.JSONArray fdWhereBlockArr = fdCommon.getJSONObject("fdWhereBlock").getJSONArray("mobileCfg");
			fdWhereBlock = fdWhereBlockArr.toString();
			if(!fdWhereBlockArr.isEmpty()) {
				for(Object obj : fdWhereBlockArr) {
					JSONObject json = (JSONObject) obj;
					String whereType = json.getString("whereType"); // 0--基础过滤条件 1--组织者过滤条件
					if("0".equals(whereType)) {
						fdWhereType = json.getString("whereBlockType");
					} else if("1".equals(whereType)) {
						fdInWhereType = json.getString("whereBlockType");
					}
				}
			}
		}
		modelingAppListviewBase.setFdName(modelingCalendar.getFdName());
		modelingAppListviewBase.setFdModel(modelingCalendar.getModelMain());
		modelingAppListviewBase.setFdId(modelingCalendar.getFdId());
		// Only the string "1" enables auth. A missing key makes getString return null, which gives
		// false.
		modelingAppListviewBase.setFdAuthEnabled("1".equals(getString(fdCommon, "fdAuthEnabled")));
		modelingAppListviewBase.setFdCondition(fdCondition);
		modelingAppListviewBase.setFdModelName(modelingCalendar.getModelMain().getFdMainModelName());
		modelingAppListviewBase.setFdOrderBy(fdOrderBy);
		modelingAppListviewBase.setFdMobileParentId(modelingCalendar.getFdId());
		modelingAppListviewBase.setFdWhereType(fdWhereType);
		modelingAppListviewBase.setFdInWhereType(fdInWhereType);
		modelingAppListviewBase.setFdWhereBlock(fdWhereBlock);
		// Same rule as fdAuthEnabled: only "1" sets the view flag.
		modelingAppListviewBase.setFdViewFlag("1".equals(getString(fdMobileCfg, "fdViewFlag")));
		String fdViewId = getString(fdMobileCfg, "fdViewId");
		// The form view is looked up only when fdViewId is present and non-empty.
		if (StringUtil.isNotNull(fdViewId)) {
			modelingAppListviewBase.setFdView(
					(ModelingAppView) viewService.findByPrimaryKey(fdViewId));
		}
		// Final guard so callers never receive a list view without a model.
		if (modelingAppListviewBase.getFdModel() == null) {
			throw new NoRecordException();
		}
		return modelingAppListviewBase;
	}

	/**
	 * Loads the record as ModelingAppCollectionView rather than ModelingCalendar. Only the string
	 * "1" gives true.
	 */
	@Override
	public Boolean isDirectThrouth(String listViewId) throws Exception {
		ModelingAppCollectionView mobileListView = (ModelingAppCollectionView) findByPrimaryKey(listViewId,ModelingAppCollectionView.class, false);
		JSONObject fdConfig = JSONObject.fromObject(mobileListView.getFdConfig());
		JSONObject fdMobileCfg = fdConfig.getJSONObject("fdMobileCfg");
		String fdDirectlyThrouth = "";
		Boolean flag = false;
		// A missing fdDirectlyThrouth key makes getString throw, and that case is treated as "0",
		// so the result is false.
		try {
		    fdDirectlyThrouth = fdMobileCfg.getString("fdDirectlyThrouth");
		}catch (Exception e) {
			fdDirectlyThrouth = "0";
		}
		if("1".equals(fdDirectlyThrouth)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns "" unless direct-through is on and the list has at most one record. With no records,
	 * an enabled flow with exactly one flow gives that flow's add URL; an enabled flow with zero
	 * or several flows sets jumpFlowSelect and leaves the URL empty; no flow gives the simple add
	 * URL. With one record, the URL is that record's mobile view page.
	 */
	@Override
	public String getThrouthUrl(String listViewId, List<IBaseModel> list,HttpServletRequest request) throws Exception {
		String url = "";
		ModelingAppCollectionView mobileListView = (ModelingAppCollectionView) findByPrimaryKey(listViewId,ModelingAppCollectionView.class, false);
		ModelingAppModel fdModel = mobileListView.getFdModel();
		Boolean flow = fdModel.getFdEnableFlow();
		List<ModelingAppFlow> fdFlows = fdModel.getFdFlows();
		// isDirectThrouth loads the same collection view again by id.
		if(isDirectThrouth(listViewId) && list.size() <= 1){
			if(list.isEmpty()) {
				if(flow) {
					if(fdFlows.size() == 1) {
						url = "/sys/modeling/main/modelingAppModelMain.do?method=add&fdAppModelId="+fdModel.getFdId()+"&fdAppFlowId="+fdFlows.get(0).getFdId();
					}else {
						request.setAttribute("jumpFlowSelect", true);
					}
				}else {
					url =  "/sys/modeling/main/modelingAppSimpleMain.do?method=add&fdAppModelId=" + fdModel.getFdId();
				}
			}else {
				IBaseModel iBaseModel = list.get(0);
				StringBuffer hurl = new StringBuffer();
				hurl.append("/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView&fdId=");
				hurl.append(iBaseModel.getFdId());
				hurl.append("&listviewId=");
				hurl.append(listViewId);
				url = hurl.toString();
			}
		}
		return url;
	}

	/**
	 * Adds the single tab only when the user passes isAuthEnabled and tabId is empty or equal to
	 * the calendar id. For example, tabId "x" for calendar "c1" gives an empty array.
	 */
	private net.sf.json.JSONArray parseMobileCfg(MobileListViewContext context, String tab)
			throws Exception {
		net.sf.json.JSONArray tabInfo = new net.sf.json.JSONArray();
		JSONObject fdCfg = JSONObject.fromObject(context.getFdMobileCalendarView().getFdConfig());
		JSONObject viewCfg = fdCfg.getJSONObject("fdMobileCfg");
		try {
			if (isAuthEnabled(context.getFdMobileCalendarView().getFdId())
					&& (StringUtil.isNull(context.getTabId())
					|| context.getFdMobileCalendarView().getFdId()
					.equals(context.getTabId()))) {
				tabInfo.add(transformViewInfo(viewCfg, context, tab));
			}
		} catch (Exception e) {
			logger.error("【业务建模】移动端列表页面，日历视图判断页签可使用者失败！listviewId:"
					+ context.getFdMobileCalendarView().getFdId(), e);
		}
		return tabInfo;
	}

	/**
	 * The tab name is the tab argument when it is non-null, else the calendar name. listViewsId
	 * and viewId both hold the calendar id, and showMode is null when the config lacks it.
	 */
	private JSONObject transformViewInfo(JSONObject view,
										MobileListViewContext context, String tab)
			throws Exception {
		String listViewId = context.getFdMobileCalendarView().getFdId();
		String appModelId = context.getFdModel().getFdId();
		String modelMainId = context.getFdModelMainId();
		String viewTabId = context.getViewTabId();

		JSONObject nav = new JSONObject();
		// The URL points back at the calendar's indexData action, which leads to buildIndex on the
		// same businessId.
		nav.put("url", transQueryUrl(listViewId, view, appModelId, modelMainId,viewTabId));
		if (tab == null) {
			nav.put("name", context.getFdMobileCalendarView().getFdName());
		} else {
			nav.put("name", tab);
		}
		nav.put("headerInfo", "");
		nav.put("listInfo", null);
		nav.put("listViewsId", listViewId);
		nav.put("viewId", context.getFdMobileCalendarView().getFdId());
		nav.put("appModelId", appModelId);
		nav.put("listViewType", "calendar");
		nav.put("showMode",getString(view, "showMode"));

		return nav;
	}

	private net.sf.json.JSONArray getFormTemplateLangInfo(String searchId) {
		net.sf.json.JSONArray array = new net.sf.json.JSONArray();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo
					.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
			hqlInfo
					.setSelectBlock("sysFormTemplate.fdMultiLangContent");
			hqlInfo.setJoinBlock(", com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar modelingCalendar");
			hqlInfo
					.setWhereBlock("sysFormTemplate.fdModelId = modelingCalendar.modelMain.fdId"
							+ " and modelingCalendar.fdId = :searchId");
			hqlInfo.setParameter("searchId", searchId);
			List<?> list = getBaseDao().findList(hqlInfo);
			if (list != null && !list.isEmpty()) {
				Object obj = list.get(0);
				if (obj != null) {
					array = net.sf.json.JSONArray.fromObject(obj);
				}
			}
		} catch (Exception e) {
			logger.warn("查询表单模板多语言信息失败：", e);
		}
		return array;
	}

	/**
	 * Values are concatenated without encoding, and a null becomes the text "null". For example,
	 * listViewId "c1", no "id" key, appModelId "m1" and null tab and main ids give
	 * ...indexData&businessId=c1&viewId=&fdAppModelId=m1&fdTabId=null&incFdId=null&type=calendar.
	 */
	private String transQueryUrl(String listViewId, JSONObject view,
								 String appModelId, String modelMainId,String viewTabId) {
		String viewId = "";
		if (view.containsKey("id")) {
			viewId = view.getString("id");
		}
		return "/sys/modeling/main/mobile/calendar.do?method=indexData&businessId=" + listViewId
				+ "&viewId=" + viewId + "&fdAppModelId="
				+ appModelId + "&fdTabId=" + viewTabId + "&incFdId=" + modelMainId + "&type=calendar";
	}


	/**
	 * Returns null for an absent key, whereas net.sf.json's getString throws on a missing key.
	 * Callers rely on this to treat missing flags as off.
	 */
	private static String getString(JSONObject view, String key) {
		if (view.containsKey(key)) {
			return view.getString(key);
		}
		return null;
	}

	/**
	 * Per-call holder for getMobileNavInfo. It is a non-static inner class, created fresh on each
	 * call and never shared between requests.
	 */
	class MobileListViewContext {
		private ModelingCalendar fdMobileCalendarView = null;
		private ModelingAppModel fdModel = null;
		private SysDictModel fdModelDictModel = null;
		private String tabId = null;
		private String fdModelMainId = null;
		private String viewTabId = null;

		public String getViewTabId() {
			return viewTabId;
		}

		public void setViewTabId(String viewTabId) {
			this.viewTabId = viewTabId;
		}

		public String getFdModelMainId() {
			return fdModelMainId;
		}

		public void setFdModelMainId(String fdModelMainId) {
			this.fdModelMainId = fdModelMainId;
		}

		public String getTabId() {
			return tabId;
		}

		public void setTabId(String tabId) {
			this.tabId = tabId;
		}

		public ModelingAppModel getFdModel() {
			return fdModel;
		}

		public void setFdModel(ModelingAppModel fdModel) {
			this.fdModel = fdModel;
		}

		public SysDictModel getFdModelDictModel() {
			return fdModelDictModel;
		}

		public void setFdModelDictModel(SysDictModel fdModelDictModel) {
			this.fdModelDictModel = fdModelDictModel;
		}

		public ModelingCalendar getFdMobileCalendarView() {
			return fdMobileCalendarView;
		}

		public void setFdMobileCalendarView(
				ModelingCalendar fdMobileCalendarView) {
			this.fdMobileCalendarView = fdMobileCalendarView;
		}
	}

	@Override
	public net.sf.json.JSONArray checkDelete(String[] ids) throws Exception {
		return null;
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		return null;
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {

	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {

	}
}
