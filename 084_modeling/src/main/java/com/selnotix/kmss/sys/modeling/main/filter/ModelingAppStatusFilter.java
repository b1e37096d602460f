/*
 * Sends signed-in users away from modeling applications that have been disabled. doFilter lets
 * anonymous users and holders of two roles through. For other users it checks URIs under
 * sys/modeling/main/ by calling findApplication, which maps the URI and request parameters to a
 * stored record through findModel and the service getters, then returns that record's application.
 * The request continues when the application is not found, is the "__Allowed" marker, has a valid
 * flag that is null or true, or lists the user among its editors. Otherwise it is forwarded to
 * appDisabled.jsp.
 */
package com.selnotix.kmss.sys.modeling.main.filter;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.interfaces.AbstractAuthenticationProcessingFilter;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppStatusFilter extends AbstractAuthenticationProcessingFilter {
	
	protected final static Logger logger = LoggerFactory.getLogger(ModelingAppStatusFilter.class);
	
	/**
	 * Each service field starts null and is filled by its getter on first use, so read them
	 * through the getters rather than directly.
	 */
	private IModelingApplicationService modelingApplicationService;

	private IModelingAppMobileListViewService modelingAppMobileListViewService;

	private IModelingAppListviewService modelingAppListviewService;

	private IModelingAppViewService modelingAppViewService;

	private IModelingAppModelService modelingAppModelService;

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		KMSSUser user = UserUtil.getKMSSUser();
		// Anonymous users and holders of SYSROLE_ADMIN or ROLE_MODELING_APP_EDITOR skip every
		// check below, so no database lookups run for them.
		if (user.isAnonymous() || UserUtil.checkRole("SYSROLE_ADMIN") || UserUtil.checkRole("ROLE_MODELING_APP_EDITOR")) {
			chain.doFilter(req, res);
			return;
		}
		String url = request.getRequestURI();
		// Only URIs under sys/modeling/main/ are checked, and appDisabled.jsp is excluded so that
		// requests for the notice page itself are never blocked.
		if (url.contains("sys/modeling/main/") && !url.contains("sys/modeling/main/appDisabled.jsp")) {
			// This first guess at the client comes from the path alone; it may be revised below
			// for desktop-path Main.do URIs.
			boolean isMobile = url.contains("sys/modeling/main/mobile/");
			ModelingApplication app = findApplication(request, url, isMobile);
			// Null means the lookup found no record for the given id or threw an exception; in
			// both cases the request is let through rather than blocked.
			if (app == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("未从访问链接中找到对应的应用 url：")
							.append(request.getRequestURI()).append("\t")
							.append("queryString：").append(request.getQueryString())
							.toString());
				}
				chain.doFilter(req, res);
				return;
			}
			// findApplication returns this marker id for URIs that match none of its patterns.
			if ("__Allowed".equals(app.getFdId())) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("不需拦截的url：")
							.append(request.getRequestURI()).append("\t")
							.append("queryString：").append(request.getQueryString())
							.toString());
				}
				chain.doFilter(req, res);
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("找到的应用：").append(app.getFdName())
						.append("(ID=").append(app.getFdId()).append(")")
						.toString());
			}
			// A missing valid flag counts as enabled; only an explicit false goes on to the
			// blocking steps.
			if (app.getFdValid() == null || app.getFdValid()) {
				chain.doFilter(req, res);
				return;
			}

			// Users listed as the application's editors may still open it while it is disabled.
			if (isAuthEditors(user, app)) {
				chain.doFilter(req, res);
				return;
			}

			// For a desktop-path URI containing Main.do, the client type reported by MobileUtil
			// decides. A negative value or 20 keeps the desktop page, while any other non-negative
			// value, for example 5, switches to the mobile page.
			if (!isMobile && url.contains("Main.do")) {
				//区分移动端和非移动端
				int clientType = MobileUtil.getClientType(request);
				isMobile = clientType >= 0 && clientType != 20;
			}
			// The t parameter tells the notice page which client was detected: m for mobile, pc
			// otherwise.
			if (isMobile) {
				request.getRequestDispatcher("/sys/modeling/main/appDisabled.jsp?t=m").forward(request, response);
			} else {
				request.getRequestDispatcher("/sys/modeling/main/appDisabled.jsp?t=pc").forward(request, response);
			}
			// The chain is not continued after the forward, so the requested action never runs for
			// a disabled application.
			return;
		} else {
			chain.doFilter(req, res);
			return;
		}
	}



	/**
	 * Overrides the parent's check so that every username and password is rejected.
	 */
	@Override
	protected boolean validatePassword(String username, String password) {
		return false;
	}

	/**
	 * Returns false for a null or empty editor list. Otherwise it matches by substring: a user
	 * whose hierarchy id is "a1b2c3" matches an editor entry whose hierarchy id is "a1b2".
	 */
	private boolean isAuthEditors(KMSSUser user, ModelingApplication app) {
		List<SysOrgElement> authEditors = app.getAuthEditors();
		if (authEditors == null || authEditors.isEmpty()) {
			return false;
		}
		for (SysOrgElement authEditor : authEditors) {
			if (user.getPerson().getFdHierarchyId().contains(authEditor.getFdHierarchyId())) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("有应用权限的人员：")
							.append(user.getUserName()).append("(ID=").append(user.getUserId()).append(")")
							.append("访问已停用的应用：").append(app.getFdName())
							.append("(ID=").append(app.getFdId()).append(")")
							.toString());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Patterns are tried in order and the first match returns; the three mobile patterns apply
	 * only when isMobile is set. Any exception is logged and turned into null, which doFilter
	 * treats as "let through".
	 */
	private ModelingApplication findApplication(HttpServletRequest request, String url, boolean isMobile) {
		try {
			// Here the fdId parameter is the application's own id.
			if (isMobile && url.contains("modelingAppMainMobile.do")) {
				String fdAppId = request.getParameter("fdId");
				return findModel(fdAppId, getModelingApplicationService(), ModelingApplication.class);
			}

			// The two mobile list-view URIs read differently cased parameters, listViewId here and
			// listviewId below, and both resolve through the mobile list view's model to its
			// application.
			if (isMobile && url.contains("modelingAppMainMobileListView.do")) {
				String listViewId = request.getParameter("listViewId");
				ModelingAppMobileListView listview = findModel(listViewId, getModelingAppMobileListViewService(), ModelingAppMobileListView.class);
				if (listview != null) {
					return listview.getFdModel().getFdApplication();
				}
				return null;
			}

			if (isMobile && url.contains("modelingAppMainMobileView.do")) {
				String listviewId = request.getParameter("listviewId");
				ModelingAppMobileListView listview = findModel(listviewId, getModelingAppMobileListViewService(), ModelingAppMobileListView.class);
				if (listview != null) {
					return listview.getFdModel().getFdApplication();
				}
				return null;
			}
			if (url.contains("sys/modeling/main/index.jsp")) {
				String fdAppId = request.getParameter("fdAppId");
				// Existence is checked before loading so that an unknown or absent fdAppId yields
				// null instead of a failed load.
				if (getModelingApplicationService().getBaseDao().isExist(ModelingApplication.class.getName(), fdAppId)) {
					return (ModelingApplication) getModelingApplicationService().findByPrimaryKey(fdAppId);
				}
				return null;
			}
			if (url.contains("listview.do")) {
				String listviewId = request.getParameter("listviewId");
				ModelingAppListview listview = findModel(listviewId, getModelingAppListviewService(), ModelingAppListview.class);
				if (listview != null) {
					return listview.getFdModel().getFdApplication();
				}
				return null;
			}
			// The parameters take precedence in the order listviewId, viewId, then modelName with
			// fdId. For example, if both listviewId and viewId are sent, only listviewId is used,
			// and if it names no record the result is null even when viewId is valid.
			if (url.contains("modelingAppView.do")) {
				String fdMainModelId = request.getParameter("fdId");
				String listviewId = request.getParameter("listviewId");
				String viewId = request.getParameter("viewId");
				String modelName = request.getParameter("modelName");
				if (StringUtil.isNotNull(listviewId)) {
					ModelingAppListview listview = findModel(listviewId, getModelingAppListviewService(), ModelingAppListview.class);
					if (listview != null) {
						return listview.getFdModel().getFdApplication();
					}
					return null;
				}
				if (StringUtil.isNotNull(viewId)) {
					ModelingAppView view = findModel(viewId, getModelingAppViewService(), ModelingAppView.class);
					if (view != null) {
						return view.getFdModel().getFdApplication();
					}
					return null;
				}
				// The entity name comes from the request's modelName parameter and is used both
				// for the existence check and for the load.
				if (StringUtil.isNotNull(modelName) && getModelingApplicationService().getBaseDao().isExist(modelName, fdMainModelId)) {
					ModelingAppModelMainBase model = (ModelingAppModelMainBase) getModelingApplicationService().findByPrimaryKey(fdMainModelId, modelName, false);
					return model.getFdModel().getFdApplication();
				}
				return null;
			}
			// For add, the record does not exist yet, so the application is found through the app
			// model named by fdAppModelId. Other method values on this URI fall through to the
			// "__Allowed" marker.
			if (url.contains("modelingAppSimpleMain.do") && "add".equals(request.getParameter("method"))) {
				String fdAppModelId = request.getParameter("fdAppModelId");
				ModelingAppModel model = findModel(fdAppModelId, getModelingAppModelService(), ModelingAppModel.class);
				if (model != null) {
					return model.getFdApplication();
				}
				return null;
			}
			// For edit, the existing record is loaded by fdId as a ModelingAppSimpleMain and its
			// model leads to the application.
			if (url.contains("modelingAppSimpleMain.do") && "edit".equals(request.getParameter("method"))) {
				String fdMainModelId = request.getParameter("fdId");
				String modelName = ModelingAppSimpleMain.class.getName();
				if (getModelingApplicationService().getBaseDao().isExist(modelName, fdMainModelId)) {
					ModelingAppModelMainBase model = (ModelingAppModelMainBase) getModelingApplicationService().findByPrimaryKey(fdMainModelId, modelName, false);
					return model.getFdModel().getFdApplication();
				}
				return null;
			}
			// This and the next branch mirror the simple-main pair above, but apply to
			// modelingAppModelMain.do and load a ModelingAppModelMain for edit.
			if (url.contains("modelingAppModelMain.do") && "add".equals(request.getParameter("method"))) {
				String fdAppModelId = request.getParameter("fdAppModelId");
				ModelingAppModel model = findModel(fdAppModelId, getModelingAppModelService(), ModelingAppModel.class);
				if (model != null) {
					return model.getFdApplication();
				}
				return null;
			}
			if (url.contains("modelingAppModelMain.do") && "edit".equals(request.getParameter("method"))) {
				String fdMainModelId = request.getParameter("fdId");
				String modelName = ModelingAppModelMain.class.getName();
				if (getModelingApplicationService().getBaseDao().isExist(modelName, fdMainModelId)) {
					ModelingAppModelMainBase model = (ModelingAppModelMainBase) getModelingApplicationService().findByPrimaryKey(fdMainModelId, modelName, false);
					return model.getFdModel().getFdApplication();
				}
				return null;
			}
			// Any other URI under sys/modeling/main/ yields an unsaved placeholder whose id is
			// "__Allowed", which doFilter recognises and passes through.
			ModelingApplication application = new ModelingApplication();
			application.setFdId("__Allowed");
			return application;
		} catch (Exception e) {
			logger.error("查找所访问的应用时发生错误", e);
			return null;
		}
	}

	/**
	 * Checks existence under the class's full name and only then loads by primary key, returning
	 * null when no row exists. The cast to T is unchecked and relies on the caller pairing the
	 * service with the matching class.
	 */
	private <T extends IBaseModel> T findModel(String fdId, IBaseService service, Class<T> clazz) throws Exception {
		if (service.getBaseDao().isExist(clazz.getName(), fdId)) {
			return (T) service.findByPrimaryKey(fdId);
		}
		return null;
	}

	/**
	 * Fetched from Spring by bean name on the first call and cached in the field for later calls;
	 * the other service getters below follow the same pattern.
	 */
	public IModelingApplicationService getModelingApplicationService() {
		if (modelingApplicationService == null) {
			modelingApplicationService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
		}
		return modelingApplicationService;
	}

	/**
	 * Used only by the two mobile list-view branches of findApplication.
	 */
	protected IModelingAppMobileListViewService getModelingAppMobileListViewService() {
		if (modelingAppMobileListViewService == null) {
			modelingAppMobileListViewService = (IModelingAppMobileListViewService) SpringBeanUtil.getBean("modelingAppMobileListViewService");
		}
		return modelingAppMobileListViewService;
	}

	public IModelingAppListviewService getModelingAppListviewService() {
		if (modelingAppListviewService == null) {
			modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil.getBean("modelingAppListviewService");
		}
		return modelingAppListviewService;
	}

	public IModelingAppViewService getModelingAppViewService() {
		if (modelingAppViewService == null) {
			modelingAppViewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");
		}
		return modelingAppViewService;
	}

	public IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}
}
