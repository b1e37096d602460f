/*
 * Serves the mobile pages of a collection view. data checks access for "listViewsId", runs the
 * inherited result listing, and for two of the collection types adds card data: summary fields,
 * subject field, summary flag and optional cover image URLs taken from the view's "fdMobileCfg"
 * settings and the "queryPage" request attribute. listViewIndex puts app information and the first
 * matching create operation on the request for the index page. getMobileNavInfo hands tab
 * navigation to the service, and selectFlow passes the app model id on. The mobile collection
 * service is fetched from the bean container on first use and then cached in a field.
 */
package com.selnotix.kmss.sys.modeling.main.views.mobile.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.actions.BaseListviewAction;
import com.selnotix.kmss.sys.modeling.base.constant.ModelingConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingAppMobileCollectionLvService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppMobileCollectionViewAction extends BaseListviewAction {
	private static Logger logger = LoggerFactory
	        .getLogger(ModelingAppMobileCollectionViewAction.class);

	/**
	 * Set by the first getBean lookup and reused on later calls.
	 */
	private IModelingAppMobileCollectionLvService modelingAppMobileCollectionLvService;
	protected IModelingAppMobileCollectionLvService getModelingAppMobileCollectionLvService(
	        HttpServletRequest request) {
		if (modelingAppMobileCollectionLvService == null) {
			modelingAppMobileCollectionLvService = (IModelingAppMobileCollectionLvService) getBean(
			        "modelingAppMobileCollectionLvService");
		}
		return modelingAppMobileCollectionLvService;
	}

	@Override
	protected IModelingAppModelMainBaseService getServiceImp(HttpServletRequest request) {
		// getModelName throws when the view cannot be resolved, so no null service is ever
		// returned here.
		SysDictModel dictModel = SysDataDict.getInstance().getModel(getModelName(request));
		return (IModelingAppModelMainBaseService) getBean(dictModel.getServiceBean());
	}

	@Override
	protected ModelingAppListviewBase getModelingSearchModel(HttpServletRequest request)
	        throws Exception {
		// This action reads "listViewsId", not the "listviewId" parameter used by the base
		// collection action.
		String listviewId = request.getParameter("listViewsId");
		if (StringUtil.isNull(listviewId)) {
			return null;
		}
		ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppMobileCollectionLvService(
		        request).findByPrimaryKey(listviewId, ModelingAppCollectionView.class, true);
		return getModelingAppMobileCollectionLvService(
		        request).collectionToBase(modelingAppCollectionView);
	}

	/**
	 * 视图主页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward data(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String listviewId = request.getParameter("listViewsId");
		String taskId = request.getParameter("viewId");
		// The access check runs before any listing work; if it fails, the request goes straight to
		// the "e403" forward.
		if(!this.getModelingAppMobileCollectionLvService(request).isAuthEnabled(listviewId)) {
			return getActionForward("e403", mapping, form, request, response);
		}
		// The listing runs first and its forward is kept; buildCardData reads the "queryPage"
		// request attribute, so it must come after this call.
		ActionForward forward = result(mapping, form, request, response);

		KmssMessages messages = new KmssMessages();
		try {
			ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) getModelingAppMobileCollectionLvService(request)
					.findByPrimaryKey(listviewId, ModelingAppCollectionView.class, true);

			// Only types at index 1 and 2 of LIST_COLLECTION_TYPE get card data; any other type
			// returns the plain listing.
			if (ModelingConstant.LIST_COLLECTION_TYPE[1].equals(modelingAppCollectionView.getFdType())
					|| ModelingConstant.LIST_COLLECTION_TYPE[2].equals(modelingAppCollectionView.getFdType())) {
				buildCardData(request, modelingAppCollectionView);
			}
		} catch (NoRecordException e) {
			messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
		} catch (Exception e) {
			messages.addError(e);
		}
		// Any recorded error replaces the listing forward with the "failure" page, which carries
		// the messages and one button.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return forward;
	}

	/**
	 * 应用视图分类列表页
	 */
	@SuppressWarnings("unchecked")
	public ActionForward listViewIndex(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String listViewId = request.getParameter("listViewId");
			ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) this.getModelingAppMobileCollectionLvService(request).findByPrimaryKey(listViewId, ModelingAppCollectionView.class, true);
			// Denied access is raised as KmssException, so it reaches the failure page through the
			// catch below rather than the "e403" forward used by data.
			if (!this.getModelingAppMobileCollectionLvService(request).isAuthEnabled(listViewId)) {
				throw new KmssException(new KmssMessage("global.accessDenied"));
			}
			ModelingAppModel appModel = modelingAppCollectionView.getFdModel();
			request.setAttribute("appName", appModel.getFdName());
			request.setAttribute("fdAppModelId", appModel.getFdId());
			request.setAttribute("isFlow", appModel.getFdEnableFlow());
			// This page always marks the list view as new.
			request.setAttribute("isNewListview", true);

			//查找创建流程，存在多个时只取第一个
			ISysModelingOperationService sysModelingOperationService = (ISysModelingOperationService) getBean(
					"sysModelingOperationService");
			HQLInfo hql = new HQLInfo();
			// Selects operations of this app model whose fdDefType is '0'; when none match,
			// createOperId is not set.
			hql.setWhereBlock("modelMain.fdId=:fdAppModelId and fdDefType='0'");
			hql.setParameter("fdAppModelId", appModel.getFdId());
			List<IBaseModel> oprs = sysModelingOperationService.findList(hql);
			if (oprs.size() > 0) {
				request.setAttribute("createOperId", oprs.get(0).getFdId());
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("listViewIndex", mapping, form, request, response);
	}


	/**
	 * 获取某标签栏下面的子分类
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getMobileNavInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String listViewId = request.getParameter("listViewId");
		String tabId = request.getParameter("tabId");
		String fdModelMainId = request.getParameter("fdModelId");
		String viewTabId = request.getParameter("viewTabId");
		// The last argument is passed as null; the service's JSON result goes back to the client
		// through the "lui-source" forward.
		JSONObject navInfo  = this.getModelingAppMobileCollectionLvService(request).getMobileNavInfo(listViewId, tabId,fdModelMainId,viewTabId,null);
		request.setAttribute("lui-source", navInfo);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Uses the same lookup as the base collection action, but reads "listViewsId" and loads the
	 * view through the mobile service.
	 */
	private String getModelName(HttpServletRequest request) {
		String listViewsId = request.getParameter("listViewsId");
		if (StringUtil.isNull(listViewsId)) {
			throw new UnexpectedRequestException();
		}
		String fdModelName = null;
		try {
			ModelingAppCollectionView view = (ModelingAppCollectionView) getModelingAppMobileCollectionLvService(
					request).findByPrimaryKey(listViewsId, ModelingAppCollectionView.class, true);
			fdModelName = view.getFdModel().getFdMainModelName();
		} catch (Exception e) {
			// Lookup failures are logged and then surface as NoRecordException through the null
			// check below.
			logger.error(e.getMessage(), e);
		}
		if (fdModelName == null) {
			throw new NoRecordException();
		}
		return fdModelName;
	}

	/**
	 * 构建卡片视图所需的数据
	 * @param request
	 * @param modelingAppCollectionView
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void buildCardData(HttpServletRequest request,
			ModelingAppCollectionView modelingAppCollectionView) throws Exception {
		JSONObject fdConfig = JSONObject.fromObject(modelingAppCollectionView.getFdConfig());
		// The stored config must contain a "fdMobileCfg" object; net.sf.json getJSONObject throws
		// when it is absent, and data then shows the failure page.
		JSONObject mobileConfig = fdConfig.getJSONObject("fdMobileCfg");
		// optJSONArray yields null when "fdSummary" is missing, so summaryList may be null.
		JSONArray summary = mobileConfig.optJSONArray("fdSummary");
		request.setAttribute("summaryList", summary);

		String subject = mobileConfig.optJSONObject("fdSubject") == null ? ""
				: mobileConfig.optJSONObject("fdSubject").optString("field");
		//创建者要特殊处理
		if (StringUtil.isNotNull(subject) && subject.indexOf("docCreator") > -1) {
			subject = "docCreator";
		}

		// The summary flag is "1" when it is not configured.
		String fdSummaryFlag = mobileConfig.optString("fdSummaryFlag", "1");

		request.setAttribute("subject", subject);
		request.setAttribute("summaryFlag", fdSummaryFlag);


		//图片相关
		String fdKey = mobileConfig.optJSONObject("fdCoverImg") == null ? ""
				: mobileConfig.optJSONObject("fdCoverImg").optString("field", "");
		String fdShowCoverImg = mobileConfig.optString("fdShowCoverImg", "0");
		// Cover images are built only when "fdShowCoverImg" is "1", and it defaults to "0".
		if ("1".equals(fdShowCoverImg)) {
			// The "queryPage" attribute must already be set, and its list items are treated as
			// ModelingAppModelMainBase records.
			Page page = (Page) request.getAttribute("queryPage");
			List<ModelingAppModelMainBase> list = page.getList();
			Map imgMap = new HashMap();
			String modelName = modelingAppCollectionView.getFdModel().getFdMainModelName();
			for (ModelingAppModelMainBase mainBase : list) {
				String imgUrl = "";
				String baseId = mainBase.getFdId();
				// Each URL is "/" followed by the service's path for that record and field, and is
				// keyed by record id, for example {"abc": "/<path>"} for the record "abc".
				imgUrl = "/" + getModelingAppCollectionService().getAttImgUrl(modelName, baseId, fdKey);
				imgMap.put(baseId, imgUrl);
			}
			request.setAttribute("coverImg", JSONObject.fromObject(imgMap));
		}
		// listviewId is set whether or not cover images were built.
		request.setAttribute("listviewId", modelingAppCollectionView.getFdId());
	}

	/**
	 * 快速创建流程中转
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward selectFlow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String fdAppModelId = request.getParameter("fdAppModelId");
		// The app model id is passed to the "selectFlow" page as received, without any check.
		request.setAttribute("fdAppModelId", fdAppModelId);
		return getActionForward("selectFlow", mapping, form, request, response);
	}
}
