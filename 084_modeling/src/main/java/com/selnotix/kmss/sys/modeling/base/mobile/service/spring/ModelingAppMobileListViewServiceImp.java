/*
 * Serves the mobile list views of a modeling application and the related navigation data for
 * phones. It finds list-view records by application or model and deletes them. For a picker, it
 * merges old mobile list views with collection views of types "0", "1" and "2" and, on request,
 * calendars, sorted newest first. getMobileNavInfo turns the stored "views" JSON into per-tab
 * navigation: parseCfg keeps each tab the user passes isAuthEnabled for, and transformViewInfo
 * adds a data URL, a header of sort and filter fields (with enum options and localized labels) and
 * list display settings. Delete checks search mobile navigation designs for the record id. Most
 * collaborating services are fetched by bean name at call time; only the view-tab service is set
 * through a setter.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewtabService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingAppMobileCollectionLvService;
import com.selnotix.kmss.sys.modeling.main.views.service.IModelingAppCollectionService;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The inherited DAO helpers (findList, findByPrimaryKey, findByPrimaryKeys, delete, getBaseDao)
 * are used throughout. As an IXMLDataBean, getDataList is the entry point for data-bean requests,
 * and the method parameter switches it to getIncParams.
 */
public class ModelingAppMobileListViewServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingAppMobileListViewService, IXMLDataBean, IBaseCheckDeteleService {
	private Logger logger = org.slf4j.LoggerFactory.getLogger(this.getClass());

	/**
	 * Used only by deleteByApplication(ModelingApplication), which removes the view tabs of each
	 * list view before the list view itself.
	 */
	private IModelingAppViewtabService modelingAppViewtabService;

	public void setModelingAppViewtabService(IModelingAppViewtabService modelingAppViewtabService) {
		this.modelingAppViewtabService = modelingAppViewtabService;
	}

	/**
	 * The where clause follows fdModel.fdApplication, so it returns the mobile list views of every
	 * model in the application, not of one model.
	 */
	@Override
	public List<ModelingAppMobileListView> findByAppId(String fdAppId) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		// getModelTable yields the HQL alias of the model, which must prefix the property path for
		// the query to resolve.
		hql.setWhereBlock(tableName + ".fdModel.fdApplication.fdId=:fdAppId");
		hql.setParameter("fdAppId", fdAppId);
		return findList(hql);
	}

	/**
	 * Returns the old-style mobile list views bound directly to one model id.
	 */
	@Override
	public List findListByModelId(String modelId) throws Exception{
		HQLInfo hql = new HQLInfo();
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return findList(hql);
	}

	/**
	 * Queries collection views rather than this service's own model. getDataList calls it with
	 * fdType "0", "1" and "2" to get the list, card and board variants separately.
	 */
	public List findListByModelId(String modelId, String fdType) throws Exception {
		IModelingAppCollectionService modelingAppCollectionService = (IModelingAppCollectionService) SpringBeanUtil
				.getBean("modelingAppCollectionService");
		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingAppCollectionService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:modelId and " + tableName + ".fdType=:fdType");
		hql.setParameter("modelId", modelId);
		hql.setParameter("fdType", fdType);
		return modelingAppCollectionService.findList(hql);
	}


	/**
	 * Builds the operation buttons for a list page. If the id belongs to an old mobile list view,
	 * the result is only the model's create button. Otherwise the id is resolved as a calendar
	 * when nodeType is "calendar", or else as a collection view, and the operations named in its
	 * fdConfig.fdMobileCfg.fdOperation are loaded. When that array is absent, the create button is
	 * used instead. Any exception is logged and the list built so far is returned.
	 */
	@Override
	public List<Map<String, String>> buildMobileOperList(String listViewId, String nodeType) throws Exception {
		List<Map<String, String>> listOpers = new ArrayList<>();
		IModelingAppMobileCollectionLvService modelingAppMobileCollectionLvService = (IModelingAppMobileCollectionLvService) SpringBeanUtil
				.getBean("modelingAppMobileCollectionLvService");

		IModelingAppMobileListViewService modelingAppMobileListViewService = (IModelingAppMobileListViewService) SpringBeanUtil
				.getBean("modelingAppMobileListViewService");
		IModelingCalendarService modelingCalendarService = (IModelingCalendarService) SpringBeanUtil
				.getBean("modelingCalendarService");
		ModelingAppModel appModel = null;
		// A null result means the id is not an old mobile list view, so the branch below resolves
		// it through the calendar or collection-view service instead.
		ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) modelingAppMobileListViewService
				.findByPrimaryKey(listViewId, ModelingAppMobileListView.class, true);
		if (mobileListView == null) {
			try {
				JSONObject fdConfig = new JSONObject();
				if ("calendar".equals(nodeType)) {
					ModelingCalendar modelingCalendar = (ModelingCalendar) modelingCalendarService
							.findByPrimaryKey(listViewId, ModelingCalendar.class, true);
					appModel = modelingCalendar.getModelMain();
					fdConfig = JSONObject.fromObject(modelingCalendar.getFdConfig());
				} else {
					ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) modelingAppMobileCollectionLvService
							.findByPrimaryKey(listViewId, ModelingAppCollectionView.class, true);
					appModel = modelingAppCollectionView.getFdModel();
					fdConfig = JSONObject.fromObject(modelingAppCollectionView.getFdConfig());
				}
				// getJSONObject throws when fdMobileCfg is missing, which ends in the catch with
				// an empty list. optJSONArray returns null when fdOperation is missing, and that
				// case leads to the create-button fallback.
				JSONArray fdOperations = fdConfig.getJSONObject("fdMobileCfg").optJSONArray("fdOperation");
				ISysModelingOperationService sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil
						.getBean("sysModelingOperationService");
				if (fdOperations != null) {
					// Collects the operation ids from the configured entries so they can all be
					// loaded in one findByPrimaryKeys call.
					String[] arrIds = new String[fdOperations.size()];
					for (int i = 0; i < fdOperations.size(); i++) {
						JSONObject tab = fdOperations.getJSONObject(i);
						arrIds[i] = tab.getString("fdId");
					}
					List<SysModelingOperation> listOperation = sysModelingOperationService.findByPrimaryKeys(arrIds);
					if (!ArrayUtil.isEmpty(listOperation)) {
						for (SysModelingOperation oper : listOperation) {
							// Skips operations with an empty fdDefType whose fdViewLocation or
							// fdListViewIdValid is "1". For example, a custom operation with
							// fdViewLocation "1" is left out, while one with fdDefType "0" is
							// always kept.
							if (StringUtil.isNull(oper.getFdDefType())
									&& ("1".equals(oper.getFdViewLocation()) || "1".equals(oper.getFdListViewIdValid()))) {
								continue;
							}
							Map<String, String> map = ViewoperUtil.buildOper(oper, null);
							listOpers.add(map);
						}
						return listOpers;
					}
					return listOpers;
				} else {
					// Used when no operation array is configured, so the page still gets the
					// model's create button.
					return getCreateButton(appModel);
				}
			}catch (Exception e){
				logger.error("构造页面业务操作按钮列表失败：",e);
				return listOpers;
			}
		} else {
			// Old mobile list views carry no per-view operation config, so only the create button
			// of their model is offered.
			appModel = mobileListView.getFdModel();
			listOpers = getCreateButton(appModel);
			return listOpers;
		}
	}

	/**
	 * Finds the model's operations with fdDefType '0' and turns the first match into a button map
	 * through ViewoperUtil. It returns an empty list when none exist. appModel must not be null,
	 * because its id is read for the query parameter.
	 */
	private List getCreateButton(ModelingAppModel appModel) throws Exception {
		List<Map<String, String>> listOpers = new ArrayList<>();
		ISysModelingOperationService sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil
				.getBean("sysModelingOperationService");
		HQLInfo hql = new HQLInfo();
		// 新增只需要一个，不需要筛选pc和移动端
		hql.setWhereBlock("modelMain.fdId=:fdAppModelId and fdDefType='0'");
		hql.setParameter("fdAppModelId", appModel.getFdId());
		List<IBaseModel> oprs = sysModelingOperationService.findList(hql);
		if (oprs.size() > 0) {
			// findList returns IBaseModel rows, so the first match is loaded again by id to get a
			// SysModelingOperation for buildOper.
			String id = oprs.get(0).getFdId();
			SysModelingOperation sysModelingOperation = (SysModelingOperation) sysModelingOperationService
					.findByPrimaryKey(id);
			Map<String, String> map = ViewoperUtil.buildOper(sysModelingOperation, null);
			listOpers.add(map);
		}
		return listOpers;
	}

	/**
	 * Same query as the fdType overload but without the type filter, so collection views of every
	 * type for the model are returned.
	 */
	public List findNewListByModelId(String modelId) throws Exception {
		IModelingAppCollectionService modelingAppCollectionService = (IModelingAppCollectionService) SpringBeanUtil
				.getBean("modelingAppCollectionService");
		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingAppCollectionService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return modelingAppCollectionService.findList(hql);
	}

	/**
	 * Calendars point to their model through modelMain rather than fdModel, so the where clause
	 * follows that path.
	 */
	private List findCalendarListByModelId(String modelId) throws Exception {
		IModelingCalendarService modelingCalendarService = (IModelingCalendarService) SpringBeanUtil
				.getBean("modelingCalendarService");
		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelingCalendarService.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".modelMain.fdId=:modelId");
		hql.setParameter("modelId", modelId);
		return modelingCalendarService.findList(hql);
	}

	/**
	 * Deletes every mobile list view of the application. For each one, its view tabs are removed
	 * first, by list-view id, and only then the record itself.
	 */
	@Override
	public void deleteByApplication(ModelingApplication app) throws Exception {
		List<ModelingAppMobileListView> rs = findByAppId(app.getFdId());
		for (int i = 0; i < rs.size(); i++) {
			modelingAppViewtabService.deleteByListViewId(rs.get(i).getFdId());
			delete(rs.get(i));
		}

	}

	/**
	 * The picker returns maps with value, text, creator, createtime, doccreatetime and a node
	 * type. Old list views also carry "views" and "viewsJson" with their tabs. The text gets a
	 * localized suffix that marks the kind of view.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String method = requestInfo.getParameter("method");
		// This branch returns getIncParams' list of JSON strings instead of maps; the list type is
		// raw, so both fit.
		if("getIncParams".equals(method)){
			return getIncParams(requestInfo);
		}
		List<Map<String, Object>> list = new ArrayList<>();
		// The modelId is passed unchecked into every query below; an absent parameter simply binds
		// null.
		String modelId = requestInfo.getParameter("modelId");
		List<ModelingAppMobileListView> modelList = findListByModelId(modelId);
		if (!ArrayUtil.isEmpty(modelList)) {
			for (ModelingAppMobileListView model : modelList) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text",
						model.getFdName() + ResourceUtil.getString("sys-modeling-base:modeling.old.listview"));
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				map.put("nodetype", "oldListview");
				map.put("doccreatetime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
				List<Map<String, String>> views = new ArrayList<>();
				// The map is filled before this test, but an old list view without fdViewCfg is
				// dropped entirely, because continue skips the list.add at the end.
				if (StringUtil.isNull(model.getFdViewCfg())) {
					continue;
				}
				// Each view entry also gets value and text keys in place. For example,
				// {"id":"v1","fdName":"All"} becomes
				// {"id":"v1","fdName":"All","value":"v1","text":"All"}, so viewsJson has the same
				// keys as the views list.
				JSONArray viewCfg = JSONObject.fromObject(model.getFdViewCfg()).getJSONArray("views");
				for (int i = 0; i < viewCfg.size(); i++) {
					Map<String, String> node = new HashMap<>();
					node.put("value", viewCfg.getJSONObject(i).getString("id"));
					node.put("text", viewCfg.getJSONObject(i).getString("fdName"));
					viewCfg.getJSONObject(i).put("value", viewCfg.getJSONObject(i).getString("id"));
					viewCfg.getJSONObject(i).put("text", viewCfg.getJSONObject(i).getString("fdName"));
					views.add(node);
				}
				map.put("views", views);
				map.put("viewsJson", viewCfg);
				list.add(map);
			}
		}
		// Collection views of type "0" are labeled as new list views. Like card and board views
		// below, they carry no per-tab views.
		List<ModelingAppCollectionView> newmodelList = findListByModelId(requestInfo.getParameter("modelId"), "0");
		if (!ArrayUtil.isEmpty(newmodelList)) {
			for (ModelingAppCollectionView model : newmodelList) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + ResourceUtil.getString("sys-modeling-base:modeling.new.listview"));
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				map.put("doccreatetime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
				map.put("nodetype", "listview");
				list.add(map);
			}
		}
		// Type "1" collection views are listed with the card label but the same "listview" node
		// type.
		List<ModelingAppCollectionView> modelList4Card = findListByModelId(requestInfo.getParameter("modelId"), "1");
		if (!ArrayUtil.isEmpty(modelList4Card)) {
			for (ModelingAppCollectionView model : modelList4Card) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + ResourceUtil.getString("sys-modeling-base:modeling.card.listview"));
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				map.put("doccreatetime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
				map.put("nodetype", "listview");
				list.add(map);
			}
		}
		// Type "2" collection views are listed with the board label.
		List<ModelingAppCollectionView> modelList4Plate = findListByModelId(requestInfo.getParameter("modelId"), "2");
		if (!ArrayUtil.isEmpty(modelList4Plate)) {
			for (ModelingAppCollectionView model : modelList4Plate) {
				Map<String, Object> map = new HashMap<>();
				map.put("value", model.getFdId());
				map.put("text", model.getFdName() + ResourceUtil.getString("sys-modeling-base:modeling.board.listview"));
				map.put("creator", model.getDocCreator().getFdName());
				map.put("createtime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
				// The map is added by reference, so the two keys put after this still show up in
				// the list entry.
				list.add(map);
				map.put("doccreatetime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
				map.put("nodetype", "listview");
			}
		}
		// Calendars are included only when the parameter is exactly "true". Their entries carry
		// the type under the key "nodeType" with value "calendar".
		String isShowCalendar = requestInfo.getParameter("isShowCalendar");
		if (StringUtil.isNotNull(isShowCalendar) && "true".equals(isShowCalendar)) {
			List<ModelingCalendar> calendarList = findCalendarListByModelId(modelId);
			if (!ArrayUtil.isEmpty(calendarList)) {
				for (ModelingCalendar model : calendarList) {
					Map<String, Object> map = new HashMap<>();
					map.put("value", model.getFdId());
					map.put("text", model.getFdName() + ResourceUtil.getString("sys-modeling-base:modeling.calendar.listview"));
					map.put("creator", model.getDocCreator().getFdName());
					map.put("createtime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATE));
					map.put("doccreatetime", DateUtil.convertDateToString(model.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
					map.put("nodeType", "calendar");
					list.add(map);
				}
			}
		}
		// Sorts newest first by comparing o2's date to o1's. An entry without doccreatetime, or
		// with an empty one, is compared as the current moment and so lands ahead of dated
		// entries. A null map sorts before any other entry.
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				String createTime = "";
				Date createTimeDate = new Date();
				if (o1.containsKey("doccreatetime")) {
					createTime = (String) o1.get("doccreatetime");
					if (StringUtil.isNotNull(createTime)) {
						createTimeDate = DateUtil.convertStringToDate(createTime);
					}
				}
				String createTime2 = "";
				Date createTimeDate2 = new Date();
				if (o2.containsKey("doccreatetime")) {
					createTime2 = (String) o2.get("doccreatetime");
					if (StringUtil.isNotNull(createTime2)) {
						createTimeDate2 = DateUtil.convertStringToDate(createTime2);
					}
				}
				return createTimeDate2.compareTo(createTimeDate);
			}
		});
		return list;
	}

	/**
	 * Deletes each mobile list view of the given model through the inherited delete, one record at
	 * a time.
	 */
	@Override
	public void deleteCoreModels(ModelingAppModel appModel) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:fdModelId");
		hql.setParameter("fdModelId", appModel.getFdId());
		List<ModelingAppMobileListView> records = findList(hql);
		for (int i = 0; i < records.size(); i++) {

			delete(records.get(i));
		}
	}

	/**
	 * Checks run in this order: both ids are required, or an IllegalArgumentException is thrown.
	 * An unknown list view gives false. A system admin or a business admin of the application
	 * gives true. Otherwise the user needs GET access to the application's mobile index URL, and
	 * the view must exist in fdViewCfg. Finally the view's authSearchReaderIds decide.
	 */
	@Override
	public boolean isAuthEnabled(String listviewId, String viewId) throws Exception {
		if (!StringUtil.isNull(listviewId) && !StringUtil.isNull(viewId)) {

			ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) findByPrimaryKey(listviewId,
					ModelingAppMobileListView.class, true);
			if (mobileListView == null) {
				return false;
			} else {
				if (UserUtil.checkRole("SYSROLE_ADMIN")) {
					return true;
				}
				if (SysModelingAuthUtils.isBusinessAdmin(mobileListView.getFdModel().getFdApplication())) {
					return true;
				}
				// Access to the tab depends on access to the application's mobile entry page; this
				// URL check stands for that rule.
				String url = "/sys/modeling/main/mobile/modelingAppMainMobile.do?method=index&fdId="
						+ mobileListView.getFdModel().getFdApplication().getFdId();
				if (!UserUtil.checkAuthentication(url, "GET")) {
					return false;
				}
				JSONObject viewInfo = getViewInfoByViewId(mobileListView, viewId);
				if (viewInfo == null) {
					return false;
				}
				// A view without the key, or with an empty value, is open to everyone who passed
				// the checks above.
				if (viewInfo.containsKey("authSearchReaderIds")) {
					String authSearchReaderIds = viewInfo.getString("authSearchReaderIds");
					if (StringUtil.isNull(authSearchReaderIds)) {
						return true;
					} else {
						// Reader ids are semicolon-separated. For example, "o1;o2" grants access
						// when the user's auth org ids include o1 or o2.
						String[] authSearchReaderIdArr = authSearchReaderIds.split(";");
						List readerIds = ArrayUtil.convertArrayToList(authSearchReaderIdArr);
						return ArrayUtil.isListIntersect(readerIds,
								UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
					}
				} else {
					return true;
				}
			}
		} else {
			throw new IllegalArgumentException("listviewId or viewId is null");
		}
	}

	/**
	 * Scans the "views" array in order and returns the first entry whose id equals viewId. It
	 * returns null when fdViewCfg is empty or no id matches. A config without a "views" key throws
	 * from getJSONArray.
	 */
	private JSONObject getViewInfoByViewId(ModelingAppMobileListView mobileListView, String viewId) {

		JSONObject viewInfo = null;
		String fdViewCfg = mobileListView.getFdViewCfg();
		if (StringUtil.isNull(fdViewCfg)) {
			return null;
		} else {
			JSONObject viewCfg = JSONObject.fromObject(fdViewCfg);
			JSONArray views = viewCfg.getJSONArray("views");
			for (int i = 0; i < views.size(); i++) {
				JSONObject view = (JSONObject) views.get(i);
				if (view.containsKey("id")) {
					String tabViewId = view.getString("id");
					if (tabViewId.equals(viewId)) {
						viewInfo = view;
							break;
					}
				}
			}
		}
		return viewInfo;
	}



	/**
	 * Loads the list view by model class name, which must exist, because its fdModel is read right
	 * away. It then loads the form dictionary with the model id as template id, so enum options
	 * can be filled into the filters. The result is {"tabInfo":[...]} with one entry per permitted
	 * tab.
	 */
	@Override
	public JSONObject getMobileNavInfo(String listViewId, String tabId, String fdModelMainId, String viewTabId)
			throws Exception {
		JSONObject rs = new JSONObject();
		ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) findByPrimaryKey(listViewId,
				"com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView", false);
		// The context carries the request inputs and the loaded models through parseCfg,
		// transformViewInfo and transHeader, so they need not be passed one by one.
		MobileListViewContext context = new MobileListViewContext();
		context.setFdMobileListView(mobileListView);
		context.setFdModel(mobileListView.getFdModel());
		SysFormDictTreeVarService xformDictService = (SysFormDictTreeVarService) SpringBeanUtil
				.getBean("sysFormDictVarTree");
		SysDictExtendModel dictModel = xformDictService
				.loadDictByTemplateId(mobileListView.getFdModel().getFdId(), "template");
		context.setFdModelDictModel(dictModel);
		context.setTabId(tabId);
		context.setFdModelMainId(fdModelMainId);
		context.setViewTabId(viewTabId);
		JSONArray tabInfo = parseCfg(context);
		rs.put("tabInfo", tabInfo);
		return rs;
	}


	/*
	 * 将列表视图中当前用户可使用的页签转换为移动端导航信息，
	 * 指定了tabId时只返回该页签
	 */
	private JSONArray parseCfg(MobileListViewContext context) {
		// Each isAuthEnabled call reloads the list view and reparses its config. A failure for one
		// view is logged and that view is left out, while the remaining views are still processed.
		JSONArray tabInfo = new JSONArray();
		JSONObject viewCfg = JSONObject.fromObject(context.getFdMobileListView().getFdViewCfg());
		JSONArray views = viewCfg.getJSONArray("views");
		for (int i = 0; i < views.size(); i++) {
			JSONObject view = (JSONObject) views.get(i);
			try {

				if (view.containsKey("id")
						&& isAuthEnabled(context.getFdMobileListView().getFdId(), view.getString("id"))) {
					// An empty tabId returns every permitted view; otherwise only the view with
					// that id is returned.
					if(StringUtil.isNull(context.getTabId()) || view.getString("id").equals(context.getTabId())){
						tabInfo.add(transformViewInfo(view, context));
					}
				}
			} catch (Exception e) {
				logger.error("【业务建模】移动端列表页面，判断页签可使用者失败！listviewId:"
						+ context.getFdMobileListView().getFdId() + ",viewId:"
						+ view.getString("id"), e);
			}
		}
		return tabInfo;
	}

	/**
	 * Builds one navigation entry: the data URL, the name, headerInfo (sort and filter fields),
	 * listInfo (subject and summary fields), and the ids the mobile page echoes back. The form
	 * language info is queried once for each view converted.
	 */
	private JSONObject transformViewInfo(JSONObject view, MobileListViewContext context) {
		String listViewId = context.getFdMobileListView().getFdId();
		String appModelId = context.getFdModel().getFdId();
		String modelMainId = context.getFdModelMainId();
		String viewTabId = context.getViewTabId();
		JSONObject nav = new JSONObject();
		JSONArray langInfo = getFormTemplateLangInfo(listViewId);
		nav.put("url", transQueryUrl(listViewId, view, appModelId, modelMainId, viewTabId));
		nav.put("name", view.getString("fdName"));
		nav.put("headerInfo", transHeader(view, langInfo, context));
		nav.put("listInfo", transList(view, langInfo));
		nav.put("listViewsId", listViewId);
		nav.put("viewId",view.getString("id"));
		nav.put("appModelId",appModelId);
		return nav;
	}

	/**
	 * Concatenates the tabInfo arrays of several navigation results, in input order, into one. For
	 * example, inputs with 2 and 3 tabs give 5. Every input must contain tabInfo, or getJSONArray
	 * throws.
	 */
	@Override
	public JSONObject getNewMobileNavInfo(JSONArray array) throws Exception {
		JSONObject newMobileNavInfo = new JSONObject();
		JSONArray tabInfo = new JSONArray();
		for (int i = 0; i < array.size(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			JSONArray info = jsonObject.getJSONArray("tabInfo");
			for (int j = 0; j < info.size(); j++) {
				JSONObject navInfo = info.getJSONObject(j);
				tabInfo.add(navInfo);
			}
		}
		newMobileNavInfo.put("tabInfo", tabInfo);
		return newMobileNavInfo;
	}

	/**
	 * Joins the form template to the list view through the model id and parses the multi-language
	 * content of the first row as a JSON array of controls. If there is no row or any step fails,
	 * the result is an empty array, so label lookups fall back to the stored text.
	 */
	private JSONArray getFormTemplateLangInfo(String searchId) {
		JSONArray array = new JSONArray();
		try {

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
			hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
			hqlInfo.setJoinBlock(
					", com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView modelingAppMobileListview");
			hqlInfo.setWhereBlock(
					"sysFormTemplate.fdModelId = modelingAppMobileListview.fdModel.fdId and modelingAppMobileListview.fdId = :searchId");
			hqlInfo.setParameter("searchId", searchId);

			List<?> list = getBaseDao().findList(hqlInfo);
			if (list != null && !list.isEmpty()) {
				Object obj = list.get(0);
				if (obj != null) {
					array = JSONArray.fromObject(obj);
				}
			}
		} catch (Exception e) {
			logger.warn("查询表单模板多语言信息失败：", e);
		}
		return array;
	}

	/**
	 * Returns an empty object when the view has no fdDisplay. Otherwise fdSummary is required.
	 * summaryFields joins the fields with a trailing ";", so fields a and b give "a;b;".
	 * summaryTitles is a JSON string that maps field to text, filled only when fdSummaryTitleShow
	 * is "1".
	 */
	private JSONObject transList(JSONObject view, JSONArray langInfo) {
		JSONObject list = new JSONObject();
		if (view.containsKey("fdDisplay")) {
			String subjectField = "";
			StringBuffer summary = new StringBuffer();
			JSONObject summaryTitle = new JSONObject();
			JSONArray displayInfos = view.getJSONArray("fdDisplay");
			for (int i = 0; i < displayInfos.size(); i++) {
				// The loop does not stop at a match, so if several display entries have busType
				// "subject", the last one wins.
				JSONObject displayInfo = displayInfos.getJSONObject(i);
				if (displayInfo.containsKey("busType")) {
					String busType = displayInfo.getString("busType");
					if ("subject".equals(busType)) {
						subjectField = displayInfo.getString("field");
					}
				}
			}
			JSONArray fdSummaryInfos = view.getJSONArray("fdSummary");
			for (int i = 0; i < fdSummaryInfos.size(); i++) {
				JSONObject fdSummaryInfo = fdSummaryInfos.getJSONObject(i);
				summary.append(fdSummaryInfo.getString("field") + ";");
				// 是否显示摘要标题文本
				if ("1".equals(view.optString("fdSummaryTitleShow"))) {
					summaryTitle.put(fdSummaryInfo.getString("field"), fdSummaryInfo.getString("text"));
				}
			}
			list.put("summaryTitles", summaryTitle.toString());
			list.put("summaryFields", summary.toString());
			list.put("subjectField", subjectField);
			return list;
		} else {
			return list;
		}
	}

	/**
	 * Edits the view's fdOrderBy and fdCondition arrays in place and returns them inside the
	 * header, so the view JSON itself changes. Filters get their enum info before the label
	 * update. Both keys must be present, or getJSONArray throws.
	 */
	private JSONObject transHeader(JSONObject view, JSONArray langInfo, MobileListViewContext context) {
		JSONObject header = new JSONObject();
		JSONArray order = view.getJSONArray("fdOrderBy");
		updateText(order, langInfo);
		header.put("order", order);
		JSONArray filter = view.getJSONArray("fdCondition");
		fillPropertyInfos(filter, context.getFdModelDictModel());
		updateText(filter, langInfo);
		header.put("filter", filter);
		return header;
	}

	/**
	 * Public entry that exposes the protected enum-filling step to callers outside this class.
	 */
	@Override
	public void pubFillPropertyInfos(JSONArray datas, SysDictModel modelDictModel) {
		fillPropertyInfos(datas, modelDictModel);
	}

	/**
	 * For each entry with a field, the property is looked up in the main dictionary first. If it
	 * is not there, the first "detailsTable" sub-table that has the field is used. A field found
	 * in neither place is left unchanged, and only enum properties get extra keys.
	 */
	protected void fillPropertyInfos(JSONArray datas, SysDictModel modelDictModel) {
		Map<String, SysDictCommonProperty> propertyMap = modelDictModel.getPropertyMap();
		for (int i = 0; i < datas.size(); i++) {
			JSONObject data = datas.getJSONObject(i);
			if (data.containsKey("field")) {
				String fieldName = data.getString("field");
				if (propertyMap.containsKey(fieldName)) {
					fillPropertyInfo(data, propertyMap.get(fieldName));
				} else {
					List<SysDictCommonProperty> propertyList = modelDictModel.getPropertyList();
					if (propertyList != null) {
						for (int j = 0; j < propertyList.size(); j++) {
							SysDictCommonProperty propertyObj = propertyList.get(j);
							if (propertyObj instanceof SysDictExtendSubTableProperty
									&& "detailsTable".equals(propertyObj.getBusinessType())) {
								SysDictExtendModel extendModel = ((SysDictExtendSubTableProperty) propertyObj)
										.getElementDictExtendModel();
								Map<String, SysDictCommonProperty> extendPropertyMap = extendModel.getPropertyMap();
								if (extendPropertyMap.containsKey(fieldName)) {
									fillPropertyInfo(data, extendPropertyMap.get(fieldName));
									break;
								}
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Only enum properties add anything to the entry; other property types leave it as it is.
	 */
	private void fillPropertyInfo(JSONObject data, SysDictCommonProperty sysDictCommonProperty) {
		if (sysDictCommonProperty.isEnum()) {
			fillEnumPropertyInfo(data, sysDictCommonProperty);
		}
	}

	/**
	 * A named enumType is resolved to localized options through EnumerationTypeUtil in the user's
	 * locale. Otherwise enumValues is parsed as "name|value" pairs separated by ";". For example,
	 * "Yes|1;No|0" gives [{name:Yes,value:1},{name:No,value:0}]. A pair without "|", such as
	 * "Other", uses the same text for both name and value. Errors are logged, and the three keys
	 * are still written with whatever options were collected.
	 */
	private void fillEnumPropertyInfo(JSONObject data, SysDictCommonProperty sysDictCommonProperty) {
		String enumType = sysDictCommonProperty.getEnumType();
		String businessType = sysDictCommonProperty.getBusinessType();
		JSONArray enumArray = new JSONArray();
		try {
			if (StringUtil.isNotNull(enumType)) {
				List enumList = EnumerationTypeUtil.getColumnEnumsByType(enumType,
						UserUtil.getKMSSUser().getLocale());
				for (int j = 0; j < enumList.size(); j++) {
					ValueLabel valueLabel = (ValueLabel) enumList.get(j);
					JSONObject enumJson = new JSONObject();
					enumJson.accumulate("name", valueLabel.getLabel());
					enumJson.accumulate("value", valueLabel.getValue());
					enumArray.add(enumJson);
				}
			} else {
				String enumValues = sysDictCommonProperty.getEnumValues();
				if (StringUtil.isNotNull(enumValues)) {
					String[] arr = enumValues.split(";");
					for (int i = 0; i < arr.length; i++) {
						String enumVal = arr[i];
						JSONObject enumJson = new JSONObject();
						String vals[] = enumVal.split("\\|");
						if (vals.length < 2) {
							enumJson.accumulate("name", vals[0]);
							enumJson.accumulate("value", vals[0]);
						} else {
							enumJson.accumulate("name", vals[0]);
							enumJson.accumulate("value", vals[1]);
						}
						enumArray.add(enumJson);
					}
				}
			}
		} catch (Exception e) {
			logger.error("获取属性的枚举列表时出错", e);
		}

		data.put("enumValues", enumArray);
		data.put("enumType", enumType);
		data.put("businessType", businessType);
	}

	/**
	 * Public entry that exposes the protected label update to callers outside this class.
	 */
	@Override
	public void pubUpdateText(JSONArray arr, JSONArray langInfo) {
		updateText(arr, langInfo);
	}

	/**
	 * Every entry must have a "field" key. Its text becomes the localized label from the form
	 * controls if one is found, else its existing "text", else an empty string.
	 */
	protected void updateText(JSONArray arr, JSONArray langInfo) {
		for (int i = 0; i < arr.size(); i++) {
			JSONObject info = arr.getJSONObject(i);
			String txt = getFieldText(info.getString("field"), langInfo);
			if (StringUtil.isNull(txt)) {
				if (info.containsKey("text")) {
					txt = info.getString("text");
				}
			}
			info.put("text", txt);
		}
	}

	/**
	 * Finds the first control whose c_id equals the field and reads its c_option.content, or
	 * failing that c_option.label. The search stops at the first matching c_id even if that
	 * control has no label. The result is "" when nothing is found.
	 */
	private String getFieldText(String fieldName, JSONArray langInfo) {
		String fieldText = "";
		for (int i = 0; i < langInfo.size(); i++) {
			JSONObject obj = langInfo.getJSONObject(i);
			if (obj.containsKey("c_id") && obj.getString("c_id").equals(fieldName)) {
				JSONObject option = obj.getJSONObject("c_option");
				if (option != null) {
					JSONObject label = null;
					if (option.containsKey("content")) {
						label = option.getJSONObject("content");
					} else if (option.containsKey("label")) {
						label = option.getJSONObject("label");
					}
					if (label != null) {
						fieldText = getLocaleText(label);
					}
				}
				break;
			}
		}
		return fieldText;
	}

	/**
	 * Builds a key such as "en-US" to read from the label object and falls back to its "default"
	 * entry. getLanguage returns only the language code, so the key comes from toString with "_"
	 * replaced by "-". For a locale with no country, such as "en", the second step gives "en-",
	 * which is then looked up as it stands.
	 */
	private String getLocaleText(JSONObject langLabel) {
		String localeTxt = "";
		Locale locale = ResourceUtil.getLocaleByUser();
		String lang = locale.getLanguage();
		if(!lang.contains("-")){
			lang = locale.toString().replace("_", "-");
		}
		if(!lang.contains("-")){
			lang = locale.getLanguage() + "-" + locale.getCountry();
		}
		if (langLabel.containsKey(lang)) {
			localeTxt = langLabel.getString(lang);
		}
		if (StringUtil.isNull(localeTxt)) {
			if (langLabel.containsKey("default")) {
				localeTxt = langLabel.getString("default");
			}
		}
		return localeTxt;
	}

	/**
	 * Parameters are joined without URL encoding. For example, list view L1, view V1, model M1,
	 * tab T1 and a null main id give
	 * "...listViewsId=L1&viewId=V1&fdAppModelId=M1&fdTabId=T1&incFdId=null", because Java
	 * concatenation renders null as "null".
	 */
	private String transQueryUrl(String listViewId, JSONObject view, String appModelId, String modelMainId,
			String viewTabId) {
		String viewId = "";
		if (view.containsKey("id")) {
			viewId = view.getString("id");
		}
		return "/sys/modeling/main/listview4m.do?method=data&listViewsId=" + listViewId + "&viewId="
				+ viewId + "&fdAppModelId=" + appModelId + "&fdTabId=" + viewTabId + "&incFdId=" + modelMainId;
	}

	/**
	 * Mutable holder filled once in getMobileNavInfo and then only read by the navigation
	 * builders.
	 */
	class MobileListViewContext {

		private ModelingAppMobileListView fdMobileListView;
		private ModelingAppModel fdModel;
		private SysDictModel fdModelDictModel;
		private String tabId;
		private String fdModelMainId;
		private String viewTabId;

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

		public ModelingAppMobileListView getFdMobileListView() {
			return fdMobileListView;
		}

		public void setFdMobileListView(ModelingAppMobileListView fdMobileListView) {
			this.fdMobileListView = fdMobileListView;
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

	}

	/**
	 * Returns true as soon as any view with an id passes the per-view check, and false if none
	 * does. Failures on single views are logged and skipped. fdViewCfg must parse and contain
	 * "views", or the method throws before the loop.
	 */
	@Override
	public boolean isAuthEnabled(ModelingAppMobileListView mobileListView) {
		boolean isAuth = false;
		JSONObject viewCfg = JSONObject.fromObject(mobileListView.getFdViewCfg());
		JSONArray views = viewCfg.getJSONArray("views");
		for (int i = 0; i < views.size(); i++) {
			JSONObject view = (JSONObject) views.get(i);
			try {

				if (view.containsKey("id")
						&& isAuthEnabled(mobileListView.getFdId(), view.getString("id"))) {
					isAuth = true;
					return isAuth;
				}
			} catch (Exception e) {
				logger.error("【业务建模】移动端列表页面，判断页签可使用者失败！listviewId:"
						+ mobileListView.getFdId() + ",viewId:"
						+ view.getString("id"), e);
			}
		}
		return isAuth;
	}

	/**
	 * The result always starts as the single string "[]". When the tab named by fdMobileTabId has
	 * fdWhereBlock conditions whose fieldValue is "!{dynamic}", one JSON object per condition is
	 * collected, holding the tab id, the label, the operator text, a parameter name prefixed
	 * "_<tabId>_" and the field type. A missing id, record or config returns the default.
	 */
	@Override
	public List<String> getIncParams(RequestContext requestContext) throws Exception {
		List<String> result = new ArrayList<>();
		result.add("[]");
		String fdId = requestContext.getParameter("fdId");
		String fdMobileTabId = requestContext.getParameter("fdMobileTabId");
		if(StringUtil.isNull(fdId)){
			return result;
		}
		ModelingAppMobileListView model = (ModelingAppMobileListView) this.findByPrimaryKey(fdId);
		if(model == null){
			return result;
		}
		String viewCfg = model.getFdViewCfg();
		if(viewCfg == null){
			return result;
		}
		JSONObject cfg = JSONObject.fromObject(viewCfg);
		if(cfg != null && cfg.containsKey("views")){
			JSONArray tabs = cfg.getJSONArray("views");
			JSONArray resultArr = new JSONArray();
			for(int i=0;i<tabs.size();i++){
				JSONObject tab = tabs.getJSONObject(i);
				tab.getString("fdName");
				String id = tab.getString("id");
				// Each tab must have an id. A missing fdMobileTabId matches no tab and leaves the
				// default result.
				if(id.equals(fdMobileTabId)){
					JSONArray where = tab.getJSONArray("fdWhereBlock");
					for(int j=0;j<where.size();j++){
						JSONObject json = where.getJSONObject(j);
						if(json.has("fieldValue")){
							String inputType = json.getString("fieldValue");
							if("!{dynamic}".equals(inputType)){
								String field = json.getString("field");
								String fieldOperator = json.getString("fieldOperator");
								String fieldType = json.getString("fieldType");
								String paramName = ViewIncParamUtil.handleParamName(field,fieldOperator);
								String operator = "";
								// The operator text is looked up in the enum for the last "|"
								// segment of fieldType. For example, "x|y" uses "y". It stays
								// empty when there is no operator.
								if(StringUtil.isNotNull(fieldOperator)){
									String[] split = fieldType.split("\\|");
									JSONArray enumArr = ViewIncParamUtil.getEnumArrayByFieldType(split[split.length-1]);
									operator = ViewIncParamUtil.getOperatorText(fieldOperator,enumArr);
								}
								String paramText = ModelingAppListviewEnumUtil.getPropertyByFieldAndType(model,field,fieldType);
								JSONObject resultJSON = new JSONObject();
								resultJSON.put("tabId",id);
								resultJSON.put("paramText",paramText);
								resultJSON.put("operator",operator);
								resultJSON.put("paramName","_"+id+"_"+paramName);
								resultJSON.put("fieldType",fieldType);
								resultArr.add(resultJSON);
							}
						}
					}
				}

			}
			// Inserting at index 0 puts the collected array first and keeps "[]" as the second
			// element, so callers read element 0 in both cases.
			if(resultArr.size() > 0){
				result.add(0,resultArr.toString());
			}
			return result;
		}else{
			return result;
		}
	}
	/**
	 * Collects one report per record that is still referenced; records with no references add
	 * nothing, so an empty array means every id can be deleted.
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr=new JSONArray();
		List<ModelingAppMobileListView> list=this.findByPrimaryKeys(ids);
		if(!ArrayUtil.isEmpty(list)){
			for(ModelingAppMobileListView listview:list){
				JSONObject json=this.checkDelete(listview);
				if(!json.isEmpty()){
					arr.add(json);
				}
			}
		}
		return arr;
	}

	/**
	 * Returns an empty object when nothing refers to the list view. Otherwise the object has navs,
	 * fdId and the list view's name as subject.
	 */
	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingAppMobileListView listview=(ModelingAppMobileListView) modelObj;
	    JSONObject json=new JSONObject();
	    checkAppMobileRelation(listview,json);
	    if(!json.isEmpty()){
	         json.put("fdId",listview.getFdId());
	         json.put("subject",listview.getFdName());
	    }
        return json;
	}

	/**
	 * Searches mobile navigation designs whose fdDesignCfg contains the id as a substring. For
	 * example, an id "abc" matches any design text that includes "abc". For matches, navs records
	 * the application name and an edit URL.
	 */
	private void checkAppMobileRelation(ModelingAppMobileListView listview,JSONObject json) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppMobile.class.getName());
		hqlInfo.setWhereBlock(" modelingAppMobile.fdDesignCfg like :fdId");
		hqlInfo.setParameter("fdId", "%"+listview.getFdId()+"%");
		List<ModelingAppMobile> navList = findList(hqlInfo);
		if(!ArrayUtil.isEmpty(navList)){
		   JSONArray arr=new JSONArray();
		   JSONObject obj=new JSONObject();
		   for(ModelingAppMobile nav:navList){
			   obj.put("text",nav.getFdApplication().getFdName());
			   obj.put("url","/sys/modeling/base/mobile/modelingAppMobile.do?method=edit"+"&fdAppId="+nav.getFdApplication().getFdId()+"&fdId="+nav.getFdId());
			   arr.add(obj);
		   }
			json.put("navs", arr);
		}
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {

	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {

	}

	/**
	 * Starts with the same substring search for tabId, then parses each matching design's
	 * listView.attr.listViews.value and keeps only entries whose countLv equals tabId. One report
	 * with navs and a fixed subject is appended whenever the substring search found any design,
	 * even if no countLv matched and navs is empty.
	 */
	@Override
	public void checkTabRelation(String tabId,JSONArray jsonarr) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppMobile.class.getName());
		hqlInfo.setWhereBlock(" modelingAppMobile.fdDesignCfg like :fdId");
		hqlInfo.setParameter("fdId", "%"+tabId+"%");
		List<ModelingAppMobile> navList = findList(hqlInfo);
		if(!ArrayUtil.isEmpty(navList)){
			JSONArray arr=new JSONArray();
			JSONObject obj = new JSONObject();
			JSONObject jsonobj = new JSONObject();
			for(ModelingAppMobile nav:navList){
				String cfg = nav.getFdDesignCfg();
				if(StringUtil.isNotNull(cfg)){
					JSONObject cfgJson = JSONObject.fromObject(cfg);
					JSONObject listview = cfgJson.getJSONObject("listView");
					JSONObject attr = listview.getJSONObject("attr");
					JSONObject listViews = attr.getJSONObject("listViews");
					JSONArray value = listViews.getJSONArray("value");
					for(int i = 0;i<value.size();i++){
						JSONObject valueObject = value.getJSONObject(i);
						String countLv = (String)valueObject.get("countLv");
						if(countLv.equals(tabId)){
							obj.put("text",nav.getFdApplication().getFdName());
							obj.put("url","/sys/modeling/base/mobile/modelingAppMobile.do?method=edit"+"&fdAppId="+nav.getFdApplication().getFdId()+"&fdId="+nav.getFdId());
							arr.add(obj);
						}
					}

				}
			}
			jsonobj.put("navs", arr);
			jsonobj.put("subject", "删除");
			jsonarr.add(jsonobj);
		}
	}

	/**
	 * A "custom" home index reads portlets through getListViewIdList. Otherwise the area parameter
	 * selects a block of the design config. "dataList" and "list" read attr.listView.value. Other
	 * areas read the newlistView entries at position arrIndex of attr.listViews.value. Each result
	 * map has id, tab and nodeType, with nodeType defaulting to "".
	 */
	@Override
	public List<Map<String, String>> getListViewList(HttpServletRequest request, ModelingAppMobile appMobile) throws Exception {
		if("custom".equals(appMobile.getFdIndex())){
			return getListViewIdList(request,appMobile);
		}
		String area = request.getParameter("area");
		JSONObject fdDesignCfg = JSONObject.fromObject(appMobile.getFdDesignCfg());
		List<Map<String, String>> listviewIds = new ArrayList<>();
		JSONObject areaCfg = fdDesignCfg.getJSONObject(area);
		Object listViewInfo;
		if("dataList".equals(area) || "list".equals(area)){
			listViewInfo= areaCfg.getJSONObject("attr").getJSONObject("listView").get("value");
			// The value is either an array of {listView, tab} entries or one object {listView,
			// listViewText}, and both shapes produce the same map keys.
			if (listViewInfo instanceof JSONArray) {
				JSONArray newlistViews = (JSONArray)listViewInfo;
				for (int i = 0; i < newlistViews.size(); i++) {
					Map<String, String> map = new HashMap<>();
					JSONObject listview = newlistViews.getJSONObject(i);
					String id = listview.getString("listView");
					String tab = listview.getString("tab");
					String nodeType = listview.optString("nodeType", "");
					map.put("id", id);
					map.put("tab", tab);
					map.put("nodeType", nodeType);
					listviewIds.add(map);
				}
			} else {
				JSONObject newlistView = (JSONObject) listViewInfo;
				Map<String, String> map = new HashMap<>();
				String id =  newlistView.getString("listView");
				String tab = newlistView.getString("listViewText");
				String nodeType = newlistView.optString("nodeType", "");
				map.put("id", id);
				map.put("tab", tab);
				map.put("nodeType", nodeType);
				listviewIds.add(map);
			}
			return listviewIds;
		}
		String arrIndex = request.getParameter("arrIndex");
		// Integer.valueOf throws NumberFormatException for a missing or non-numeric arrIndex, and
		// that error is not caught here.
		int index = Integer.valueOf(arrIndex);
		JSONArray arrayValue = areaCfg.getJSONObject("attr").getJSONObject("listViews").getJSONArray("value");
		JSONObject listViewInfoJOSN = arrayValue.getJSONObject(index);
		JSONArray newlistViews = new JSONArray();
		// Only the reading of newlistView is guarded. A missing area or attr path, or an index out
		// of range, fails before this block and propagates.
		try {
			newlistViews = listViewInfoJOSN.getJSONArray("newlistView");
			for (int i = 0; i < newlistViews.size(); i++) {
				Map<String, String> map = new HashMap<>();
				JSONObject listview = newlistViews.getJSONObject(i);
				String id = listview.getString("value");
				String tab = listview.getString("tab");
				String nodeType = listview.optString("nodeType","");
				map.put("id", id);
				map.put("tab", tab);
				map.put("nodeType", nodeType);
				listviewIds.add(map);
			}
		} catch (Exception e) {
			// 配置不完整时返回已读取到的部分
		}
		return listviewIds;
	}

	/**
	 * 从自定义首页的门户配置中读取列表视图，返回每项的id、tab和nodeType
	 */
	public List<Map<String, String>> getListViewIdList(HttpServletRequest request,ModelingAppMobile appMobile) throws Exception {
		// Parses the design with fastjson, whose getString returns null for missing keys, so
		// nodeType can be null here. The order parameter selects a portlet in fdPortlets by
		// position.
		String fdOrder = request.getParameter("order");
		String arrIndex = request.getParameter("arrIndex");
		com.alibaba.fastjson.JSONObject fdDesignCfg = com.alibaba.fastjson.JSONObject.parseObject(appMobile.getFdDesignCfg());
		List<Map<String, String>> listviewIds = new ArrayList<>();
		//配置门户的集合
		com.alibaba.fastjson.JSONArray fdPortlets =  fdDesignCfg.getJSONArray("fdPortlets");
		// Without an order parameter there is no portlet to read, so an empty list is returned.
		if (StringUtil.isNull(fdOrder)) {
			return listviewIds;
		}
		// A non-numeric order throws NumberFormatException, and a position past the end of
		// fdPortlets throws an index error.
		com.alibaba.fastjson.JSONObject areaCfg =  (com.alibaba.fastjson.JSONObject)fdPortlets.get(Integer.parseInt(fdOrder));
		Object listViewInfo;
		// Without arrIndex, the portlet's listViews.value entries are returned directly, with id
		// from listView and tab from title.
		if(StringUtil.isNull(arrIndex)){
			listViewInfo= areaCfg.getJSONObject("fdPortletConfig").getJSONObject("attr").getJSONObject("listViews").get("value");
			com.alibaba.fastjson.JSONArray newlistViews = (com.alibaba.fastjson.JSONArray)listViewInfo;
			for (int i = 0; i < newlistViews.size(); i++) {
				Map<String, String> map = new HashMap<>();
				com.alibaba.fastjson.JSONObject listview = newlistViews.getJSONObject(i);
				String id = listview.getString("listView");
				String tab = listview.getString("title");
				String nodeType = listview.getString("nodeType");
				map.put("id", id);
				map.put("tab", tab);
				map.put("nodeType", nodeType);
				listviewIds.add(map);
			}
			return listviewIds;
		}
		// With arrIndex, the newlistView entries of that listViews.value position are read
		// instead, with id from value and tab from tab.
		int index = Integer.valueOf(arrIndex);
		com.alibaba.fastjson.JSONArray arrayValue = areaCfg.getJSONObject("fdPortletConfig").getJSONObject("attr").getJSONObject("listViews").getJSONArray("value");
		com.alibaba.fastjson.JSONObject listViewInfoJOSN = arrayValue.getJSONObject(index);
		com.alibaba.fastjson.JSONArray newlistViews = new com.alibaba.fastjson.JSONArray();
		try {
			newlistViews = listViewInfoJOSN.getJSONArray("newlistView");
			for (int i = 0; i < newlistViews.size(); i++) {
				Map<String, String> map = new HashMap<>();
				com.alibaba.fastjson.JSONObject listview = newlistViews.getJSONObject(i);
				String id = listview.getString("value");
				String tab = listview.getString("tab");
				String nodeType = listview.getString("nodeType");
				map.put("id", id);
				map.put("tab", tab);
				map.put("nodeType", nodeType);
				listviewIds.add(map);
			}
		} catch (Exception e) {
			// 配置不完整时返回已读取到的部分
		}
		return listviewIds;
	}
}
