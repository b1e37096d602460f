/*
 * Serves the mobile list-view pages of the modeling module: it works out which view to show (a
 * collection view, a legacy mobile list view or a calendar), filters its operation buttons by the
 * current user's permissions, builds the navigation data and lists board groups. Each service is
 * fetched lazily by bean name and cached in a field. Each action gathers any exception into
 * KmssMessages and forwards to "failure" with one button, or else to its named view. getServiceImp
 * depends on getModelName, so those paths need a listViewId request parameter that resolves to a
 * collection view.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.actions;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.actions.BaseListviewAction;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingAppMobileCollectionLvService;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingCalendarMobileService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service fields start null and are filled on first use by the getters below, so code in this
 * class should reach them through the getters rather than the fields.
 */
public class ModelingAppMainMobileListViewAction extends BaseListviewAction {

	/**
	 * Used only by getModelName to record a failed view lookup before it turns into
	 * NoRecordException.
	 */
	private static Logger logger = LoggerFactory.getLogger(ModelingAppMainMobileListViewAction.class);

	private IModelingAppMobileListViewService modelingAppMobileListViewService;

	private IModelingAppMobileCollectionLvService modelingAppMobileCollectionLvService;

	private IModelingAppMobileService modelingAppMobileService;

	private IModelingCalendarMobileService modelingCalendarMobileService;

	private ISysModelingAuthRoleService sysAuthRoleService;

	/**
	 * The request argument is not consulted; the bean is looked up by name once and the same
	 * instance is returned on later calls.
	 */
	protected IModelingAppMobileListViewService getModelingAppMobileListViewService(
			HttpServletRequest request) {
		if (modelingAppMobileListViewService == null) {
			modelingAppMobileListViewService = (IModelingAppMobileListViewService) getBean(
					"modelingAppMobileListViewService");
		}
		return modelingAppMobileListViewService;
	}

	protected IModelingAppMobileCollectionLvService getModelingAppMobileCollectionLvService(
			HttpServletRequest request) {
		if (modelingAppMobileCollectionLvService == null) {
			modelingAppMobileCollectionLvService = (IModelingAppMobileCollectionLvService) getBean(
					"modelingAppMobileCollectionLvService");
		}
		return modelingAppMobileCollectionLvService;
	}

	/**
	 * Returns the mobile service whose getMobileFilterAuth loads the ModelingAppMobile that the
	 * list-view service uses to enumerate list views.
	 */
	protected IModelingAppMobileService getBaseServiceImp() {
		if (modelingAppMobileService == null) {
			modelingAppMobileService = (IModelingAppMobileService) getBean(
					"modelingAppMobileService");
		}
		return modelingAppMobileService;
	}
   protected IModelingCalendarMobileService getModelingCalendarMobileServiceImp() {
		if (modelingCalendarMobileService == null) {
			modelingCalendarMobileService = (IModelingCalendarMobileService) getBean(
					"modelingCalendarMobileService");
		}
		return modelingCalendarMobileService;
	}

	/**
	 * Resolves the main-model service from the data dictionary entry for the view's main model
	 * name, so it throws UnexpectedRequestException without listViewId and NoRecordException when
	 * the view cannot be loaded; the dictionary lookup is repeated on every call.
	 */
	@Override
	protected IModelingAppModelMainBaseService getServiceImp(
			HttpServletRequest request) {
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(getModelName(request));
		return (IModelingAppModelMainBaseService) getBean(
				dictModel.getServiceBean());
	}

	/**
	 * Returns null when no listViewId is given; otherwise it loads the collection view and
	 * converts it with collectionToBase into the base list-view model used for searching.
	 */
	@Override
	protected ModelingAppListviewBase getModelingSearchModel(
			HttpServletRequest request) throws Exception {
		String listviewId = request.getParameter("listViewId");
		if (StringUtil.isNull(listviewId)) {
			return null;
		} else {
			ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppMobileCollectionLvService(
					request).findByPrimaryKey(listviewId,
							ModelingAppCollectionView.class, true);
			return getModelingAppMobileCollectionLvService(
					request).collectionToBase(modelingAppCollectionView);
		}
	}

	public ActionForward listViewIndex(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String listViewId = request.getParameter("listViewId");
			String fdMobileId = request.getParameter("fdMobileId");
			String isDirectlyThrouth = request
					.getParameter("isDirectlyThrouth");
			String nodeType = request.getParameter("nodeType");
			String fdId = request.getParameter("fdId");//查看权限参数
			// When only a mobile id is given, the first entry of that mobile's filtered list-view
			// list supplies both id and nodeType; if the list is empty, listViewId stays null.
			if (fdMobileId != null && StringUtil.isNull(listViewId)) {
				ModelingAppMobile appMobile = getBaseServiceImp()
						.getMobileFilterAuth(fdMobileId);
				List<Map<String, String>> listViewIds = getModelingAppMobileListViewService(
						request).getListViewList(request, appMobile);
				if (listViewIds.size() > 0) {
					Map map = listViewIds.get(0);
					listViewId = (String) map.get("id");
					nodeType = (String) map.get("nodeType");
				}
			}
			ModelingAppModel appModel = null;
			// Calendar nodes take their model from the calendar's main model and skip the
			// collection and legacy checks below.
			if ("calendar".equals(nodeType)) {
				IModelingCalendarService modelingCalendarService = (IModelingCalendarService) getBean(
						"modelingCalendarService");
				ModelingCalendar modelingCalendar = (ModelingCalendar) modelingCalendarService
						.findByPrimaryKey(listViewId, ModelingCalendar.class,
								true);
				appModel = modelingCalendar.getModelMain();
			} else {
				ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppMobileCollectionLvService(
						request).findByPrimaryKey(listViewId,
								ModelingAppCollectionView.class, true);
				// 判断是否是老的数据
				if (modelingAppCollectionView == null) {
					// A missing collection view is taken to mean a legacy mobile list view, and
					// only this legacy path runs an explicit access check here.
					ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) getModelingAppMobileListViewService(
							request).findByPrimaryKey(listViewId);
					appModel = mobileListView.getFdModel();
					// 老的列表视图检查权限
					if (!getModelingAppMobileListViewService(request)
							.isAuthEnabled(mobileListView)) {
						throw new KmssException(
								new KmssMessage("global.accessDenied"));
					}
				} else {
					appModel = modelingAppCollectionView.getFdModel();
					// fdType is exposed so the page can tell which kind of collection view it
					// renders.
					request.setAttribute("fdType",
							modelingAppCollectionView.getFdType());
					// Any value of isDirectlyThrouth, even an empty one, triggers the jump: the
					// list data is fetched through the base class and the service decides whether
					// a single target URL applies.
					if (isDirectlyThrouth != null) {
						List<IBaseModel> list = super.getData(mapping, form,
								request, response);
						String url = getModelingAppMobileCollectionLvService(
								request).getThrouthUrl(listViewId, list,
										request);
						if (StringUtil.isNotNull(url)) {
							// The redirect prefixes the context path; returning null stops the
							// normal forward. If no URL comes back, the index page renders as
							// usual.
							response.sendRedirect(
									new StringBuilder(request.getContextPath())
											.append(url).toString());
							return null;
						}
					}
				}
			}
			List<Map<String, String>> operList = getModelingAppMobileListViewService(
					request).buildMobileOperList(listViewId, nodeType);

			// The unfiltered list goes to operList, while only the permission-filtered copy
			// becomes jsonOperList.
			request.setAttribute("operList", operList);

			JSONArray jsonOperList = JSONArray.fromObject(authOpers(operList,fdId));
			request.setAttribute("jsonOperList", jsonOperList);

			// If no view was resolved, appModel is still null here; the NullPointerException is
			// caught below and the failure page is shown instead.
			request.setAttribute("appName", appModel.getFdName());
			request.setAttribute("fdAppModelId", appModel.getFdId());
			request.setAttribute("isFlow", appModel.getFdEnableFlow());
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("listViewIndex", mapping, form, request,
				response);
	}

	/**
	 * Keeps an operation only if its permission URL resolves to a non-empty string and the user
	 * passes a GET check on it. For example, of three operations where one lacks fdOperId, at most
	 * two are kept. An empty or null list yields a new empty list.
	 */
	private List authOpers(List<Map<String, String>> operList,String fdId) {
		List<Map<String, String>> opers = new ArrayList<>();

		if(ArrayUtil.isEmpty(operList)){
			return opers;
		}
		for (Map<String, String> oper : operList) {
			String fdOperId = oper.get("fdOperId");
			String authUrl = doAuthUrl(fdOperId, fdId);
			if (StringUtil.isNotNull(authUrl)) {
				boolean isAuth = UserUtil.checkAuthentication(authUrl, "GET");
				if (isAuth) {
					opers.add(oper);
				}
			}
		}
		return opers;
	}

	/**
	 * Looked up through SpringBeanUtil rather than getBean, and cached in the same lazy way as the
	 * other services.
	 */
	protected ISysModelingAuthRoleService getSysModelingAuthRoleService() {
		if (sysAuthRoleService == null) {
			sysAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil
					.getBean("sysModelingAuthRoleService");
		}
		return sysAuthRoleService;
	}

	/**
	 * 拼接权限操作url
	 */
	private String doAuthUrl(String fdOperId, String fdId) {
		// A null or empty id is returned as is, and authOpers then treats it as having no URL, so
		// the operation is dropped.
		if (StringUtil.isNull(fdOperId)) {
			log.warn("fdOprId不能为空");
			return fdOperId;
		}
		String url = "";
		try {
			url = getSysModelingAuthRoleService().getUrlOperId(fdOperId);
			if (StringUtil.isNotNull(fdId)) {
				// fdId is appended as an extra query parameter, for example a URL u and fdId 42
				// give u&fdId=42.
				url = url + "&fdId=" + fdId;
			}
		} catch (Exception e) {
			// If the lookup fails, url keeps its initial empty value, so the caller drops the
			// operation rather than aborting the page.
			log.error("获取操作权限URL失败！fdOperId:" + fdOperId, e);
		}
		return url;
	}

	/**
	 * 1.新的移动导航信息 2.整合原有数据
	 */
	public ActionForward getMobileNavInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Every branch collects one or more navigation JSON objects into array, which is merged
		// into a single object at the end.
		KmssMessages messages = new KmssMessages();
		try {
			String listViewId = request.getParameter("listViewId");
			String tabId = request.getParameter("tabId");
			String fdModelMainId = request.getParameter("fdModelId");
			String viewTabId = request.getParameter("viewTabId");
			String fdMobileId = request.getParameter("fdMobileId");
			String nodeType = request.getParameter("nodeType");
			JSONObject mobileNavInfo;
			JSONArray array = new JSONArray();
			// With a mobile id, every list view of that mobile contributes an entry, and tabId,
			// fdModelMainId and viewTabId are shared across all of them.
			if (StringUtil.isNotNull(fdMobileId)) {
				ModelingAppMobile appMobile = getBaseServiceImp()
						.getMobileFilterAuth(fdMobileId);
				List<Map<String, String>> listViewIds = getModelingAppMobileListViewService(
						request).getListViewList(request, appMobile);
				// When the mobile yields no list views, a placeholder carrying the request's
				// listViewId (and no nodeType) keeps the loop running once through the collection
				// path.
				if (listViewIds.isEmpty()) {
					Map map = new HashMap<>();
					map.put("id", listViewId);
					listViewIds.add(map);
				}
				for (Map map : listViewIds) {
					String id = (String) map.get("id");
					String tab = (String) map.get("tab");
					String type = (String) map.get("nodeType");
					if ("calendar".equals(type)) {
						JSONObject calendarMap = getModelingCalendarMobileServiceImp().getMobileNavInfo(id, tabId, fdModelMainId,
								viewTabId,tab);
						// Calendar results are added only when non-null and non-empty, whereas
						// collection and legacy results are always added.
						if (calendarMap != null && !calendarMap.isEmpty()) {
							array.add(calendarMap);
						}
					} else {
						mobileNavInfo = getModelingAppMobileCollectionLvService(
								request).getMobileNavInfo(id, tabId,
										fdModelMainId, viewTabId, tab);
						// An empty result from the collection service means the id belongs to a
						// legacy list view, so the legacy service is asked instead.
						if (mobileNavInfo.isEmpty()) {
							// 老的列表视图
							mobileNavInfo = getModelingAppMobileListViewService(
									request).getMobileNavInfo(id, tabId,
											fdModelMainId, viewTabId);
							array.add(mobileNavInfo);
						} else {
							array.add(mobileNavInfo);
						}
					}

				}
			} else {
				// Without a mobile id, nodeType alone selects the source: calendar, oldListview
				// for legacy views, or otherwise collection with a legacy fallback.
				if ("calendar".equals(nodeType)) {
					mobileNavInfo = getModelingCalendarMobileServiceImp()
							.getMobileNavInfo(listViewId, tabId,
									fdModelMainId, viewTabId,null);
					if (mobileNavInfo != null && !mobileNavInfo.isEmpty()) {
						array.add(mobileNavInfo);
					}
				} else if ("oldListview".equals(nodeType)) {
					mobileNavInfo = getModelingAppMobileListViewService(request)
							.getMobileNavInfo(listViewId, tabId, fdModelMainId,
									viewTabId);
					array.add(mobileNavInfo);
				} else {
					mobileNavInfo = getModelingAppMobileCollectionLvService(
							request).getMobileNavInfo(listViewId, tabId,
									fdModelMainId, viewTabId,null);
					if (mobileNavInfo.isEmpty()) {
						mobileNavInfo = getModelingAppMobileListViewService(
								request).getMobileNavInfo(listViewId, tabId,
										fdModelMainId, viewTabId);
						array.add(mobileNavInfo);
					} else {
						array.add(mobileNavInfo);
					}
				}
			}
			// 整合多列表视图信息
			JSONObject newMobileNavInfo = getModelingAppMobileListViewService(
					request).getNewMobileNavInfo(array);
			request.setAttribute("lui-source", newMobileNavInfo);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Any exception while loading the view, including a missing view or model, is logged and
	 * becomes NoRecordException, so callers see one error type for an unresolved model name.
	 */
	private String getModelName(HttpServletRequest request) {
		String listViewsId = request.getParameter("listViewId");
		if (StringUtil.isNull(listViewsId)) {
			throw new UnexpectedRequestException();
		}
        String fdModelName = null ;
        try {
        	ModelingAppCollectionView view = (ModelingAppCollectionView) getModelingAppMobileCollectionLvService(
                    request).findByPrimaryKey(listViewsId,
                    ModelingAppCollectionView.class, true);
        	fdModelName = view.getFdModel().getFdMainModelName();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        if (fdModelName == null) {
            throw new NoRecordException();
        }
        return fdModelName;
    }

    /**
     * Builds the group columns for a board view from the mobile grouping config of the collection
     * view named by listViewId.
     */
    public ActionForward getBoardGroupInfo(ActionMapping mapping,
                                           ActionForm form, HttpServletRequest request,
                                           HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        String listviewId = request.getParameter("listViewId");
        // 鉴权
		if (!getModelingAppCollectionService().isCollectionAuthEnabled(listviewId)) {
			return getActionForward("e403", mapping, form, request, response);
		}
        try {
            String groupField = request.getParameter("groupField");
            JSONObject result = new JSONObject();
            ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppCollectionService()
                    .findByPrimaryKey(listviewId, ModelingAppCollectionView.class, true);
            JSONObject fdConfig = JSONObject.fromObject(modelingAppCollectionView.getFdConfig());
            // fdGroup is itself a JSON string inside fdConfig.fdMobileCfg and is parsed separately
            // to reach customCfg.
            String fdGroup = fdConfig.getJSONObject("fdMobileCfg").optString("fdGroup");
            JSONObject jsonObject = JSONObject.fromObject(fdGroup);
            JSONArray arr = jsonObject.optJSONArray("customCfg");
            JSONArray appJsons = new JSONArray();
            JSONObject appObject = null;
            // 添加一属性为未分类
            appObject = new JSONObject();
            appObject.put("count", 0);
            appObject.put("name", "未分类");
            appObject.put("value", "");
            appObject.put("field", groupField);
            appJsons.add(appObject);
            for (Object obj : arr) {
                JSONObject json = (JSONObject) obj;
                String name = json.optString("name");
                // Only the first config whose name equals groupField is used; each of its rules
                // adds a column whose name and value are the rule name. For example, two rules
                // give three columns and count 3. A null groupField matches nothing, leaving only
                // the catch-all column.
                if (name.equals(groupField)) {
                    JSONArray groupRules = json.optJSONArray("groupRules");
                    for (Object ruleObj : groupRules) {
                        JSONObject rule = (JSONObject) ruleObj;
                        String ruleName = rule.optString("name");
                        appObject = new JSONObject();
                        appObject.put("count", 0);
                        appObject.put("name", ruleName);
                        appObject.put("value", ruleName);
                        appObject.put("field", groupField);
                        appJsons.add(appObject);
                    }
                    break;
                }
            }
            result.put("data", appJsons);
            // Counts per column stay 0 here; count reports the number of columns, not records.
            result.put("count", appJsons.size());
            request.setAttribute("lui-source", result);
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form,
                    request, response);
        }
        return getActionForward("lui-source", mapping, form,
                request, response);
    }

}
