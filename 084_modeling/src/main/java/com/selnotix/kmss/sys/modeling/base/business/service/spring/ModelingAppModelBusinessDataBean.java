/*
 * Supplies one level of a selection tree per call, as a list of string maps keyed value, text,
 * isExpanded and nodeType. getDataList reads type and parentNodeId to choose the level: other
 * applications, then models, then views of one model. Model rows come from the app-model service
 * as JSON under formInfos. Applications and views come from HQL queries on the injected services.
 * When bType is resPanel, gantt or calendar, any model without a view of that kind is left out of
 * the model level.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务设计数据获取
 */
public class ModelingAppModelBusinessDataBean extends BaseServiceImp
		implements IXMLDataBean {

	/**
	 * Used only to log warnings when a has-view check fails.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(ModelingAppModelBusinessDataBean.class);

	/**
	 * Returns the JSON model lists for the current and other applications, read from the raw
	 * request.
	 */
	private IModelingAppModelService modelingAppModelService;

	/**
	 * This service, the Gantt service and the calendar service are each queried by model id for
	 * one view kind; all are set through setters.
	 */
	private IModelingResourcePanelService modelingResourcePanelService;

	private IModelingGanttService modelingGanttService;

	/**
	 * Used only to list the applications other than the current one.
	 */
	private IModelingApplicationService modelingApplicationService;

	private IModelingCalendarService modelingCalendarService;

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	public void setModelingResourcePanelService(
			IModelingResourcePanelService modelingResourcePanelService) {
		this.modelingResourcePanelService = modelingResourcePanelService;
	}

	public void setModelingApplicationService(
			IModelingApplicationService modelingApplicationService) {
		this.modelingApplicationService = modelingApplicationService;
	}

	public IModelingGanttService getModelingGanttService() {
		return modelingGanttService;
	}

	public void setModelingGanttService(IModelingGanttService modelingGanttService) {
		this.modelingGanttService = modelingGanttService;
	}

	/**
	 * Missing parameters are null, so a request with no type and no parentNodeId takes the else
	 * branch and lists the current application's models.
	 */
	@Override
	public List getDataList(RequestContext requestContext) throws Exception {
		List<Object> rtnList = new ArrayList<Object>();
		String parentNodeId = requestContext.getParameter("parentNodeId");
		String fdAppId = requestContext.getParameter("fdAppId");
		String type = requestContext.getParameter("type");
		String bType = requestContext.getParameter("bType");
		JSONArray appModels = new JSONArray();
		// Example: type=otherListview with parentNodeId="a1_app" lists that app's models, while
		// parentNodeId="m1" lists m1's views of kind bType.
		if ("otherListview".equals(type)) {
			if (StringUtil.isNull(parentNodeId)) {
				// 获取其他应用信息
				List<ModelingApplication> modelingAppliactions = findOtherApplication(fdAppId);
				// Each application id gets an _app suffix, which sends the next expansion of that
				// node to the other-app model branch.
				getAppliactionInfo(modelingAppliactions, rtnList);
			} else if (parentNodeId.endsWith("_app")) {
				// 获取其他应用下模型信息
				appModels = findOtherFormByAppId(requestContext);
				getFormInfo(appModels, rtnList, bType);
			} else {
				// 回写其他应用-业务视图信息
				List<ModelingBusinessAbstract> businessList = findBusinessByModelId(
						parentNodeId, bType);
				getNodeInfo(businessList, rtnList, bType);
			}
		} else {
			// 获取当前应用下模型信息
			if (StringUtil.isNull(parentNodeId)) {
				appModels = findFormByAppId(requestContext);
				getFormInfo(appModels, rtnList, bType);
			} else {
				// 回写当前应用-业务视图信息
				List<ModelingBusinessAbstract> businessList = findBusinessByModelId(
						parentNodeId, bType);
				// Outside otherListview, parentNodeId is not checked for the _app suffix, so any
				// non-empty value is used as a model id.
				getNodeInfo(businessList, rtnList, bType);
			}
		}
		return rtnList;
	}

	/**
	 * 应用信息封装
	 * 
	 * @param modelingAppliactions
	 * @param rtnList
	 */
	private void getAppliactionInfo(
			List<ModelingApplication> modelingAppliactions, List<Object> rtnList) {
		Map<String, String> map = null;
		for (ModelingApplication modelingAppliaction : modelingAppliactions) {
			map = new HashMap<String, String>();
			map.put("value", modelingAppliaction.getFdId() + "_app");
			map.put("text", modelingAppliaction.getFdName());
			// Application nodes are marked not expanded, while model and view nodes are marked
			// expanded.
			map.put("isExpanded", "false");
			map.put("nodeType", "other");
			rtnList.add(map);
		}
	}

	/**
	 * 模型信息封装
	 * 
	 * @param appModels
	 * @param rtnList
	 */
	private void getFormInfo(JSONArray appModels, List<Object> rtnList,
			String bType) {
		Map<String, String> map = null;
		if (!ArrayUtil.isEmpty(appModels)) {
			// With bType resPanel, gantt or calendar, each model costs one extra query. Any other
			// bType, including null, keeps every model. A failed check counts as no view, so that
			// model is dropped.
			for (int i = 0; i < appModels.size(); i++) {
				map = new HashMap<String, String>();
				JSONObject formInfo = (JSONObject) appModels.get(i);
				// 指定业务类型时，跳过没有该类型视图的模型
				if (bType != null
						&& (("resPanel".equals(bType)
								&& !hasResPanelForModel(formInfo.optString("id")))
								|| ("gantt".equals(bType)
										&& !hasGanttForModel(formInfo.optString("id")))
								|| ("calendar".equals(bType)
										&& !hasCalendarForModel(formInfo.optString("id")))))
					continue;
				map.put("value", formInfo.optString("id"));
				map.put("text", formInfo.optString("name"));
				map.put("isExpanded", "true");
				map.put("nodeType", "form");
				rtnList.add(map);
			}
		}
	}

	/**
	 * 业务视图信息封装
	 * 
	 * @param appListviews
	 * @param rtnList
	 */
	private void getNodeInfo(List<ModelingBusinessAbstract> appListviews,
			List<Object> rtnList, String bType) {
		Map<String, String> map = null;
		if (!ArrayUtil.isEmpty(appListviews)) {
			for (ModelingBusinessAbstract businessAbstract : appListviews) {
				map = new HashMap<String, String>();
				map.put("value", businessAbstract.getFdId());
				map.put("text", businessAbstract.getFdName());
				map.put("isExpanded", "true");
				// nodeType repeats the requested bType, so for example every node in a gantt
				// listing carries nodeType gantt.
				map.put("nodeType", bType);
				rtnList.add(map);
			}
		}
	}

	/**
	 * 查找其他应用
	 * 
	 * @param fdAppId
	 * @return
	 * @throws Exception
	 */
	private List<ModelingApplication> findOtherApplication(String fdAppId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Excludes only the current application; fdAppId is bound exactly as received from the
		// request.
		hqlInfo.setWhereBlock("modelingApplication.fdId != :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		hqlInfo.setModelName(ModelingApplication.class.getName());
		return (List<ModelingApplication>) modelingApplicationService
				.findList(hqlInfo);
	}

	private JSONArray findOtherFormByAppId(RequestContext requestContext)
			throws Exception {
		// The target application is not taken from parentNodeId here; the service gets the whole
		// request instead.
		JSONObject formObjects = modelingAppModelService
				.findOtherFormByAppId(requestContext.getRequest());
		return formObjects.getJSONArray("formInfos");
	}

	/**
	 * 查找当前应用下模型
	 * 
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	private JSONArray findFormByAppId(RequestContext requestContext)
			throws Exception {
		JSONObject formObjects = modelingAppModelService
				.findFormByAppId(requestContext.getRequest());
		return formObjects.getJSONArray("formInfos");
	}

	private List<ModelingBusinessAbstract> findBusinessByModelId(
			String fdModelId, String bType) throws Exception {
		// Any bType other than the three kinds returns null, which getNodeInfo then hands to
		// ArrayUtil.isEmpty.
		if ("resPanel".equals(bType)) {
			return findResPanelByModelId(fdModelId);
		} else if ("gantt".equals(bType)) {
			return findGanttByModelId(fdModelId);
		} else if ("calendar".equals(bType)) {
			return findCalendarByModelId(fdModelId);
		}
		return null;
	}

	private boolean hasResPanelForModel(String fdModelId) {
		// A query error is logged and turned into false, so a failing lookup hides the model
		// instead of failing the whole request.
		try {
			List<ModelingBusinessAbstract> list = findResPanelByModelId(fdModelId);
			if (!ArrayUtil.isEmpty(list)) {
				return true;
			}
		} catch (Exception e) {
			logger.warn("获取资源面板失败：：", e);
		}
		return false;
	}

	/**
	 * Same pattern as hasResPanelForModel, but it checks for Gantt views.
	 */
	private boolean hasGanttForModel(String fdModelId) {
		try {
			List<ModelingBusinessAbstract> list = findGanttByModelId(fdModelId);
			if (!ArrayUtil.isEmpty(list)) {
				return true;
			}
		} catch (Exception e) {
			logger.warn("获取甘特图失败：：", e);
		}
		return false;
	}

	/**
	 * Same pattern again, this time checking for calendar views.
	 */
	private boolean hasCalendarForModel(String fdModelId) {
		try {
			List<ModelingBusinessAbstract> list = findCalendarByModelId(fdModelId);
			if (!ArrayUtil.isEmpty(list)) {
				return true;
			}
		} catch (Exception e) {
			logger.warn("获取日历视图失败：：", e);
		}
		return false;
	}

	private List<ModelingBusinessAbstract> findResPanelByModelId(String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The alias is written into the HQL by hand and no model name is set, unlike in
		// findOtherApplication.
		hqlInfo.setWhereBlock("modelingResourcePanel.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return (List<ModelingBusinessAbstract>) modelingResourcePanelService
				.findList(hqlInfo);
	}

	private List<ModelingBusinessAbstract> findGanttByModelId(String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches Gantt records whose modelMain id equals the given model id.
		hqlInfo.setWhereBlock("modelingGantt.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return (List<ModelingBusinessAbstract>) modelingGanttService
				.findList(hqlInfo);
	}

	private List<ModelingBusinessAbstract> findCalendarByModelId(String fdModelId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches calendar records whose modelMain id equals the given model id.
		hqlInfo.setWhereBlock("modelingCalendar.modelMain.fdId = :fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return (List<ModelingBusinessAbstract>) modelingCalendarService
				.findList(hqlInfo);
	}

	public void setModelingCalendarService(
			IModelingCalendarService modelingCalendarService) {
		this.modelingCalendarService = modelingCalendarService;
	}
}
