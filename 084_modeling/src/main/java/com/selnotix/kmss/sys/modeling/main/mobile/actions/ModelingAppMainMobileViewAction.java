/*
 * Serves the modeling app's view pages to mobile clients. modelView sends PC requests on to the
 * desktop view action. For mobile requests it loads the view's tabs and operations, keeps only the
 * operations the user may run, and forwards to a page URL that the view service builds.
 * getMobileDataNavItem turns a comma-separated list of view-tab ids into JSON nav items (url,
 * text, type, icon). Services are looked up from the bean container on first use and kept in
 * fields. Errors from either entry point are gathered into KmssMessages and shown on the "failure"
 * page.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewtabService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.validator.ModelingCopyFlowMainValidator;
import com.selnotix.kmss.sys.modeling.main.service.validator.ModelingFlowTemplateValidator;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 描述:移动端视图处理
 * 
 *
 */
public class ModelingAppMainMobileViewAction extends ExtendAction {

	/**
	 * Stays null until getServiceImp first runs; after that the same instance is reused.
	 */
	private IModelingAppViewService modelingAppViewService;
	private IModelingAppViewtabService modelingAppViewtabService;
	private ISysModelingAuthRoleService sysAuthRoleService;

	@Override
	protected IModelingAppViewService getServiceImp(HttpServletRequest request) {
		if (modelingAppViewService == null) {
			modelingAppViewService = (IModelingAppViewService) getBean(
					"modelingAppViewService");
		}
		return modelingAppViewService;
	}

	/**
	 * Typed as IBaseService, so callers must cast the results of findByPrimaryKey themselves, as
	 * getMobileDataNavItem does.
	 */
	public IBaseService getModelingAppViewTabServiceImp(HttpServletRequest request) {
		if (modelingAppViewtabService == null) {
			modelingAppViewtabService = (IModelingAppViewtabService) getBean("modelingAppViewtabService");
		}
		return modelingAppViewtabService;
	}

	/**
	 * 加载移动端视图
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward modelView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-modelView", true, getClass());

		KmssMessages messages = new KmssMessages();
		// PC requests skip all mobile loading and go to the desktop action instead.
		Boolean isPcRequest = ModelingPcAndMobileUtil.judgePc(request);
		if (!isPcRequest) {
			try {
				// 返回的url
				StringBuilder urlRef = new StringBuilder();

				String modelName = request.getParameter("modelName");
				Object modelNameAttrObj = request.getAttribute("modelName");
				String fdId = request.getParameter("fdId");
				// When a modelName request attribute is set, it overrides the query parameter of
				// the same name.
				if(modelNameAttrObj != null){
					modelName = String.valueOf(modelNameAttrObj);
				}
				// loadMobileTabsVO also writes the target page into urlRef, so it must run before
				// the forward below uses urlRef.
				List<Map<String, String>> tabList = this.getServiceImp(request)
						.loadMobileTabsVO(modelName, urlRef,request);
				List<Map<String, String>> operList = this.getServiceImp(request)
						.loadMobileOpersVO(request);
				request.setAttribute("tabList", tabList);
				request.setAttribute("operList", operList);
				// Only the JSON copy is filtered by permission; the operList attribute still holds
				// every operation.
				JSONArray jsonOperList = JSONArray.fromObject(authOpers(operList,fdId));
				request.setAttribute("jsonOperList", jsonOperList);
				request.getRequestDispatcher(urlRef.toString()).forward(request,
						response);
				// Returning null means the forward has already produced the response.
				return null;
			} catch (NoRecordException e) {
				// A missing view gets its own "view does not exist" message; any other failure is
				// reported as is.
				messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
			} catch (Exception e) {
				messages.addError(e);
			}
		}else{
			request.getRequestDispatcher("/sys/modeling/main/modelingAppView.do?method=modelView")
			.forward(request, response);
			return null;
		}


		// Reached only after an exception in the mobile branch, because both success paths return
		// early.
		TimeCounter.logCurrentTime("Action-modelView", false, getClass());
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("failure", mapping, form, request, response);
	}

	/**
	 * 过滤没有权限的操作
	 * @param operList
	 */
	@SuppressWarnings("unchecked")
	private List authOpers(List<Map<String, String>> operList,String fdId) throws Exception {
		// A null or empty operList gives an empty list. An operation is kept only when it has a
		// non-empty permission URL and UserUtil.checkAuthentication allows GET on that URL.
		List<Map<String, String>> opers = new ArrayList<>();
		if (ArrayUtil.isEmpty(operList)) {
			return opers;
		}
		for (Map<String, String> oper : operList) {
			String fdOperId = oper.get("fdOperId");
			String fdDefType = oper.get("fdDefType");;
			String authUrl = doAuthUrl(fdOperId,fdId);
			
			//判断流程根据文档状态
			if("14".equals(fdDefType) && !checkCopyFlowRoleAuth(fdId)) {
				continue;
			}
			// An empty URL (missing fdOperId or a failed lookup) drops the operation instead of
			// letting it through.
			if(!StringUtil.isNotNull(authUrl)){
				continue;
			}
			boolean isAuth = UserUtil.checkAuthentication(authUrl, "GET");
			if(isAuth){
				opers.add(oper);
			}
		}
		return opers;

	}

	/**
	 * 验证当前流程对该用户是否有重新起草权限和重新起草操作是否可用
	 * @param fdId 业务主档Id
	 * @return
	 * @throws Exception 
	 */
	private boolean checkCopyFlowRoleAuth(String fdId) throws Exception {
		// Both validators read the current user and the record id, passed as fdReviewId.
		ValidatorRequestContext context = new ValidatorRequestContext();
		context.setUser(UserUtil.getKMSSUser());
		context.setParameter("fdReviewId", fdId);
		ModelingFlowTemplateValidator templateValidator = (ModelingFlowTemplateValidator) SpringBeanUtil.getBean("modelingFlowTemplateValidator");
		ModelingCopyFlowMainValidator roleValidator = (ModelingCopyFlowMainValidator) SpringBeanUtil.getBean("modelingCopyFlowMainValidator");
		// Both validators must pass. Because && short-circuits, the template validator runs only
		// if the role validator passes.
		if (roleValidator.validate(context) && templateValidator.validate(context)) {
			return true;
		}
		// If the validators fail, the user who created the main record may still use the
		// operation.
		IModelingAppModelMainService modelingAppModelMainService = (IModelingAppModelMainService) getBean("modelingAppModelMainService");
		ModelingAppModelMain modelMain = (ModelingAppModelMain) modelingAppModelMainService.findByPrimaryKey(fdId);
		if (UserUtil.getKMSSUser().getUserId().equals(modelMain.getDocCreator().getFdId())) {
			return true;
		}
		return false;
	}

	protected ISysModelingAuthRoleService getSysModelingAuthRoleService() {
		if (sysAuthRoleService == null) {
			sysAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil
					.getBean("sysModelingAuthRoleService");
		}
		return sysAuthRoleService;
	}

	private String doAuthUrl(String fdOperId,String fdId) {
		// A null or empty id is returned unchanged, and authOpers treats it as having no URL.
		if (StringUtil.isNull(fdOperId)) {
			log.warn("fdOprId不能为空");
			return fdOperId;
		}
		String url = "";
		try {
			url = getSysModelingAuthRoleService().getUrlOperId(fdOperId);
			// The id is added as an extra query parameter. For example, "/x.do?method=view" with
			// fdId "abc" becomes "/x.do?method=view&fdId=abc".
			if(StringUtil.isNotNull(fdId)) {
				url=url+"&fdId="+fdId;
			}
		} catch (Exception e) {
			// On failure, url stays "", so authOpers filters the operation out.
			log.error("获取操作权限URL失败！fdOperId:" + fdOperId, e);
		}
		return url;
	}

	/**
	 * 加载移动端签收日志、应用统计信息       
	 */
	public ActionForward getMobileDataNavItem(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		TimeCounter.logCurrentTime("Action-data", true, getClass());

		KmssMessages messages = new KmssMessages();
		try {
			String fdModelName = request.getParameter("fdModelName");
			String fdModelId = request.getParameter("fdModelId");
			String fdTabId = request.getParameter("fdTabId");
			JSONArray array = new JSONArray();
			// Empty pieces, as in "a,,b", are skipped by the check below.
			String[] fdTabIdArr = fdTabId.split(",");
			IModelingAppCollectionViewService modelingAppCollectionViewService = (IModelingAppCollectionViewService) SpringBeanUtil.getBean("modelingAppCollectionViewService");
			for(String s : fdTabIdArr){
				if(StringUtil.isNotNull(s)){
					String url = "";
					// These defaults (transLog icon, empty text, type 0) stay in place for tab
					// types other than "1", "4" and "0".
					String iconClassName = "transLog";
					String text = "";
					Integer fdType = 0;
					ModelingAppViewtab viewTab = (ModelingAppViewtab) (this
							.getModelingAppViewTabServiceImp(request)).findByPrimaryKey(s, ModelingAppViewtab.class, true);
					// A tab id with no record still produces the read-log item, the same as tab
					// type "1".
					if (viewTab==null){// 签收日志
						url +="/sys/readlog/mobile/index.jsp?" +
								"modelName="+fdModelName+
								"&modelId="+fdModelId;
						iconClassName = "accessLog";
						text = ResourceUtil.getString("modeling.tab.statistics",
								"sys-modeling-base");
					}else {
						if("1".equals(viewTab.getFdTabType())){ //签收日志
							url +="/sys/readlog/mobile/index.jsp?" +
									"modelName="+fdModelName+
									"&modelId="+fdModelId;
							iconClassName = "accessLog";
							text = ResourceUtil.getString("modeling.tab.statistics",
									"sys-modeling-base");
						}else if("4".equals(viewTab.getFdTabType())) { //流转记录
							url +="/sys/circulation/mobile/indexNewVersion.jsp?" +
									"modelName="+fdModelName+
									"&modelId="+fdModelId;
							iconClassName = "transLog";
							text = ResourceUtil.getString("modeling.tab.circulate.records","sys-modeling-base");
						}else if("0".equals(viewTab.getFdTabType())) {//视图
							// With no mobile list view, type 2 uses fdLinkParams directly as the
							// url. Other types build the list-view page from the collection view
							// id, and add fdType only when that collection view is found.
							if(viewTab.getFdMobileListView() == null ) {
								if(2 == viewTab.getFdType()) {
									url = viewTab.getFdLinkParams();
								}else {
									ModelingAppCollectionView collectionView = (ModelingAppCollectionView)modelingAppCollectionViewService.findByPrimaryKey(viewTab.getFdCollectionViewId());
									url += "/sys/modeling/main/mobile/listView/index.jsp?" +
											"listViewId="+viewTab.getFdCollectionViewId()+
											"&tabId="+viewTab.getFdMobileTabId()+
											"&fdModelId="+fdModelId+
											"&viewTabId="+viewTab.getFdId();
									if(collectionView != null ) {
										url += "&fdType="+collectionView.getFdType();
									}

								}

							}else {
								// A mobile list view, when set, takes the place of the collection
								// view id as listViewId.
								url +="/sys/modeling/main/mobile/listView/index.jsp?" +
										"listViewId="+viewTab.getFdMobileListView().getFdId()+
										"&tabId="+viewTab.getFdMobileTabId()+
										"&fdModelId="+fdModelId+
										"&viewTabId="+viewTab.getFdId();

							}
							text = viewTab.getFdName();
						}
						// For every tab that exists, fdType is taken from the tab whatever its tab
						// type; missing tabs keep 0.
						fdType = viewTab.getFdType();
					}

					JSONObject obj = new JSONObject();
					// Each key is added once to a new object, so accumulate here simply sets the
					// value.
					obj.accumulate("url",url);
					obj.accumulate("text",text);
					obj.accumulate("fdType",fdType);
					obj.accumulate("iconClassName",iconClassName);
					array.add(obj);
				}
			}
			// The attribute has the same name as the success forward below. An exception inside
			// the loop leaves it unset and the failure page is shown instead.
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-data", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);

	}

}
