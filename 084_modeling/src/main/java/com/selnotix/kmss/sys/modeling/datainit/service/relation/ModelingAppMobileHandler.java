/*
 * Finds the dependencies between the mobile home pages of an application or form and other
 * applications. In the forward direction, it parses the design config JSON of each mobile page the
 * application owns. It collects the ids of other applications named by list-view settings and
 * loads them as "应用" records. In the inverse direction, it searches other mobile pages whose
 * design config text contains the given id, or the id of one of the form's collection views, and
 * reports each as a "移动首页" record with its edit URL. Errors in checkRelated are logged, and the
 * set built so far is returned.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	 应用/表单的手机首页对象 关联判断
 */
public class ModelingAppMobileHandler implements IModelingRelationHandler {
	private static Logger logger = LoggerFactory.getLogger(ModelingAppMobileHandler.class);

	/**
	 * Reached through getService(), and used for every ModelingAppMobile query in both directions.
	 */
	private IModelingAppMobileService modelingAppMobileService;

	/**
	 * Read only in the inverse form branch, to list the collection views whose model is the given
	 * form.
	 */
	private IModelingAppCollectionViewService modelingAppCollectionViewService;

	private IModelingAppMobileService getService() {
		return this.modelingAppMobileService;
	}

	public void setModelingAppMobileService(IModelingAppMobileService modelingAppMobileService) {
		this.modelingAppMobileService = modelingAppMobileService;
	}

	public void setModelingAppCollectionViewService(IModelingAppCollectionViewService modelingAppCollectionViewService) {
		this.modelingAppCollectionViewService = modelingAppCollectionViewService;
	}

	public IModelingAppCollectionViewService getModelingAppCollectionViewService() {
		return modelingAppCollectionViewService;
	}

	/**
     * 检查应用/表单的移动首页是否与其它应用/表单的功能有关联
     *
     * @param fdId
     * 			应用/表单ID
     * @param inverse
     * 			正向/反向(应用/表单)
     * @param type
     * 			app：按应用检查，其它值按表单检查
     * @return		可能有关联的实体
     */
	@Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		String appStr = "app".equals(type) ? "fdApplication." : "";
		Set<ModelingDependBo> bos = new HashSet<ModelingDependBo>();
		try {
			// The forward path ignores type and always treats fdId as an application id, because
			// exportCheckRelated filters by fdApplication.fdId.
			if (!inverse) {
				bos = exportCheckRelated(fdId);
			} else {
				if ("app".equals(type)) {
					HQLInfo hqlInfo = new HQLInfo();
					// The LIKE is a plain substring test on the raw config text, so for fdId "abc"
					// the pattern is "%abc%". Any page whose JSON mentions that id matches, and
					// the second clause drops the application's own pages.
					hqlInfo.setWhereBlock(" modelingAppMobile.fdDesignCfg like :fdId and modelingAppMobile.fdApplication.fdId <> :fdId1");
					hqlInfo.setParameter("fdId", "%" + fdId + "%");
					hqlInfo.setParameter("fdId1", fdId);
					List<ModelingAppMobile> list = getService().findList(hqlInfo);
					if (ArrayUtil.isEmpty(list)) {
						return bos;
					}
					for (ModelingAppMobile modelingAppMobile : list) {
						String url = "/sys/modeling/base/mobile/modelingAppMobile.do?method=edit&fdAppId="
								+ modelingAppMobile.getFdApplication().getFdId() + "&fdId=" + modelingAppMobile.getFdId();
						// The record is keyed by the mobile page, and the depend target added
						// below is that page's application.
						ModelingDependBo bo = new ModelingDependBo(modelingAppMobile.getFdId(),
								modelingAppMobile.getDocSubject(), "移动首页", url);
						bo.addDependTargetByApp(modelingAppMobile.getFdApplication());
						bos.add(bo);
					}
				} else {
					HQLInfo hqlInfo = new HQLInfo();
					// Only the collection view ids are selected, so findValue returns a list of id
					// strings rather than entities.
					hqlInfo.setSelectBlock("modelingAppCollectionView.fdId");
					hqlInfo.setWhereBlock(
							" modelingAppCollectionView.fdModel.fdId =:fdId");
					hqlInfo.setParameter("fdId", fdId);
					List<String> listIds = getModelingAppCollectionViewService().findValue(hqlInfo);
					if (ArrayUtil.isEmpty(listIds)) {
						return bos;
					}
					// Each collection view gets its own substring query, so a page that mentions
					// several of the form's views is found once per view.
					for (String collectionViewId : listIds) {
						hqlInfo = new HQLInfo();
						hqlInfo.setModelName(ModelingAppMobile.class.getName());
						hqlInfo.setWhereBlock(" modelingAppMobile.fdDesignCfg like :fdId");
						hqlInfo.setParameter("fdId", "%"+collectionViewId+"%");
						// Unlike the app branch, this query does not exclude pages in the form's
						// own application.
						List<ModelingAppMobile> navList = getService().findList(hqlInfo);
						for (ModelingAppMobile modelingAppMobile : navList) {
							String url = "/sys/modeling/base/mobile/modelingAppMobile.do?method=edit&fdAppId="
									+ modelingAppMobile.getFdApplication().getFdId() + "&fdId=" + modelingAppMobile.getFdId();
							ModelingDependBo bo = new ModelingDependBo(modelingAppMobile.getFdId(),
									modelingAppMobile.getDocSubject(), "移动首页", url);
							bo.addDependTargetByApp(modelingAppMobile.getFdApplication());
							bos.add(bo);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("检查应用/表单的移动首页是否与其它应用/表单的功能有关联", e);
		}
		return bos;
	}

	/**
	 * 按照设计继续梳理引用的应用
	 *
	 * @param fdId 应用ID
	 * @return 被引用的其它应用
	 */
	public Set<ModelingDependBo> exportCheckRelated(String fdId) throws Exception {
		Set<ModelingDependBo> bos = new HashSet<ModelingDependBo>();
		// A set, so an application referenced by several portlets or attributes is looked up only
		// once.
		Set<String> appIds = new HashSet<String>();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingAppMobile.class.getName());
		hqlInfo.setWhereBlock(" modelingAppMobile.fdApplication.fdId = :fdId");
		hqlInfo.setParameter("fdId", fdId);
		List<ModelingAppMobile> appMobileList = getService().findList(hqlInfo);
		for (ModelingAppMobile modelingAppMobile : appMobileList) {
			// Pages whose config does not parse to an object are skipped.
			JSONObject cfg = JSON.parseObject(modelingAppMobile.getFdDesignCfg());
			if (cfg == null) {
				continue;
			}
			// An fdIndex of "custom" means the config holds a portlet array. Any other value is
			// read as the keyed section layout.
			if ("custom".equals(modelingAppMobile.getFdIndex())) {
				formatCustomDesignCfg(fdId, appIds, cfg);
			} else {
				formatFixedDesignCfg(fdId, appIds, cfg);
			}
		}
		// The application service is not injected here, so it is fetched from the Spring context
		// by bean name.
		IModelingApplicationService modelingApplicationService = (IModelingApplicationService) SpringBeanUtil
				.getBean("modelingApplicationService");
		List fdAppIdList = ArrayUtil.asList(appIds.toArray());
		hqlInfo = new HQLInfo();
		hqlInfo.setModelName(ModelingApplication.class.getName());
		// All collected ids go into a single IN clause, so the referenced applications are loaded
		// in one query.
		String filedIdIn = HQLUtil.buildLogicIN("modelingApplication.fdId", fdAppIdList);
		hqlInfo.setWhereBlock(filedIdIn);
		List<ModelingApplication> appList = modelingApplicationService.findList(hqlInfo);
		for (ModelingApplication modelingApplication : appList) {
			// Application records carry no edit URL, unlike the mobile page records.
			ModelingDependBo bo = new ModelingDependBo(modelingApplication.getFdId(), modelingApplication.getFdName(), "应用", null);
			bo.addDependTargetByApp(modelingApplication);
			bos.add(bo);
		}
		return bos;
	}
	/**
	 * Expects the shape {section: {attr: {name: {value: object or array}}}}. Sections that are not
	 * objects or lack "attr" are skipped, and value types other than an object or array are
	 * ignored. Each value object is handed to getAppId.
	 */
	private void formatFixedDesignCfg(String fdId, Set<String> appIds, JSONObject cfg) {
		Iterator<String> iterator = cfg.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object attrs = cfg.get(key);
			if (attrs instanceof JSONObject && ((JSONObject) attrs).containsKey("attr")) {
				JSONObject attrCollection = ((JSONObject) attrs).getJSONObject("attr");
				Iterator<String> attrCollectionItera = attrCollection.keySet().iterator();
				while (attrCollectionItera.hasNext()) {
					String attrKey = attrCollectionItera.next();
					// Each attribute entry is read as a JSON object before its "value" key is
					// checked.
					JSONObject attr = attrCollection.getJSONObject(attrKey);
					if (attr.containsKey("value")) {
						Object value = attr.get("value");
						if (value instanceof JSONObject) {
							getAppId((JSONObject) value, appIds, fdId);
						} else if (value instanceof JSONArray) {
							for (int i = 0; i < ((JSONArray) value).size(); i++) {
								JSONObject valInfo = ((JSONArray) value).getJSONObject(i);
								getAppId(valInfo, appIds, fdId);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Expects {fdPortlets: [{fdPortletConfig: {attr: {listView | listViews: {value: ...}}}}]}. A
	 * config without fdPortlets adds nothing.
	 */
	private void formatCustomDesignCfg(String fdId, Set<String> appIds, JSONObject cfg) {
		JSONArray fdPortlets = cfg.getJSONArray("fdPortlets");
		if (fdPortlets == null) {
			return;
		}
		for (Object obj : fdPortlets) {
			JSONObject portletInfo = (JSONObject) obj;
			JSONObject fdPortletConfig = portletInfo.getJSONObject("fdPortletConfig");
			if (fdPortletConfig != null && fdPortletConfig.containsKey("attr")) {
				JSONObject attr = fdPortletConfig.getJSONObject("attr");
				if (attr != null) {
					// listView is checked first, so listViews is read only when a portlet has no
					// listView key.
					if (attr.containsKey("listView")) {
						JSONObject listView = attr.getJSONObject("listView");
						JSONObject listViewValue = listView.getJSONObject("value");
						if (listViewValue.containsKey("listViewAppId")) {
							String listViewAppId = listViewValue.getString("listViewAppId");
							// The application's own id is excluded, so only references to other
							// applications are collected.
							if (!fdId.equals(listViewAppId)) {
								appIds.add(listViewAppId);
							}
						}
					} else if (attr.containsKey("listViews")) {
						JSONObject listViews = attr.getJSONObject("listViews");
						JSONArray listViewsValue = listViews.getJSONArray("value");
						for (Object value : listViewsValue) {
							JSONObject listview = (JSONObject) value;
							// Entries that carry listViewAppId directly are taken as they are.
							// Other entries are scanned as newlistView data through getAppId.
							if (listview.containsKey("listViewAppId")) {
								String listViewAppId = listview.getString("listViewAppId");
								if (!fdId.equals(listViewAppId)) {
									appIds.add(listViewAppId);
								}
							} else {
								getAppId(listview, appIds, fdId);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds each appId in the object's "newlistView" array that differs from fdId. For example,
	 * with fdId "A" and newlistView [{appId:"A"},{appId:"B"},{}], only "B" is added. Objects
	 * without "newlistView" add nothing.
	 */
	public void getAppId(JSONObject jsonObject, Set<String> appIds, String fdId) {
		if (jsonObject.containsKey("newlistView")) {
			// 新手机视图数据
			JSONArray newlistViews = jsonObject.getJSONArray("newlistView");
			for (int i = 0; i < newlistViews.size(); i++) {
				JSONObject valInfo = newlistViews.getJSONObject(i);
				if (valInfo.containsKey("appId")) {
					String appId = valInfo.getString("appId");
					if (!fdId.equals(appId)) {
						appIds.add(appId);
					}
				}
			}
		}
	}
}
