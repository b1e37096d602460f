/*
 * Serves module version information to administrators only. When the tripartite admin mode is
 * enabled, only the sysadmin of that mode gets through; otherwise only a super administrator does.
 * Everyone else sees the "e404" forward. The "path" parameter is reduced to a module path, and the
 * method then runs a version check, loads every module description or loads one module's
 * description into the request. An operation log entry is then written whose event type and found
 * items follow the chosen forward, reading the descriptions back from the "descriptionList" or
 * "description" request attributes. Any exception sends the user to a return page through the
 * "failure" forward.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.VersionUtil;
import com.selnotix.kmss.util.version.Description;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TripartiteAdminAction extends BaseAction {

	public ActionForward showVersion(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	        HttpServletResponse response)
	        throws Exception {
		TimeCounter.logCurrentTime("Action-showVersion", true, getClass());
		KmssMessages messages = new KmssMessages();
		// The flag decides which administrator check applies. A refused caller gets "e404" rather
		// than an error page, and getActionForward never lets a request parameter replace that
		// forward.
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
			if (!TripartiteAdminUtil.isSysadmin()) {
                                return getActionForward("e404", mapping, form, request, response);
                        }
		} else {
			if (!UserUtil.getKMSSUser().isAdmin()) { // 不是超级管理员不能访问
                                return getActionForward("e404", mapping, form, request, response);
                        }
		}
		String forward = "";
		try {
			String check = request.getParameter("check");
			String path = request.getParameter("path");
			// With no path given, the default "/all.version" becomes "/all" after the suffix is
			// cut, which selects the all-modules branch below.
			if (StringUtil.isNull(path)) {
                                path = "/all.version";
                        }
			boolean isCore = false;
			// The path is expected to end in ".version" and is cut by the suffix length without a
			// check. For example, "/km/doc/core.version" becomes "/km/doc" with isCore true, and
			// "/km/doc.version" becomes "/km/doc".
			if (path.endsWith("/core.version")) {
				path = path.substring(0, path.length() - "/core.version".length());
				isCore = true;
			} else {
				path = path.substring(0, path.length() - ".version".length());
			}
			// When check is "true" it takes precedence over the path, so even "/all" runs a
			// version check instead of listing everything.
			if (!StringUtil.isNull(check) && "true".equals(check)) { // 根据版本号检查
				VersionUtil.versionCheck(request, path, isCore);
				forward = "versionCheck";
			} else if ("/all".equals(path)) { // 读取系统所有版本信息
				VersionUtil.setAllDescription(request);
				forward = "showAllVersion";
			} else { // 读取单个模块版本信息
				VersionUtil.setVersion(request, path);
				forward = "showVersion";
			}
		} catch (Exception e) {
			// The error is only collected here, and forward may keep its value. The error check
			// after logging still routes to "failure".
			messages.addError(e);
		}
		// 记录操作日志
		if (UserOperHelper.allowLogOper("showVersion", null)) {
			UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil.getString("sys-admin:home.nav.sysAdmin"));
			if ("showAllVersion".equals(forward)) {
				UserOperHelper.setEventType(ResourceUtil
				        .getString("sys-config:sys.sysAdminCommonTools.viewModuleInfo.all"));
				@SuppressWarnings("unchecked")
				List<Description> descriptionList = (List<Description>) request
				        .getAttribute("descriptionList");
				// The attribute can be absent, for example when loading failed, so a null list
				// just logs no found items.
				if (descriptionList != null) {
					for (Description desc : descriptionList) {
						UserOperContentHelper.putFind(desc.getModule().getModulePath(),
						        desc.getModule().getModuleName(), "");
					}
				}
			} else if ("showVersion".equals(forward)) {
				UserOperHelper.setEventType(ResourceUtil
				        .getString("sys-config:sys.sysAdminCommonTools.viewModuleInfo.one"));
				Description desc = (Description) request.getAttribute("description");
				if (desc != null) {
					UserOperContentHelper.putFind(desc.getModule().getModulePath(), desc.getModule().getModuleName(),
					        "");
				}
			} else if ("versionCheck".equals(forward)) {
				UserOperHelper.setEventType(ResourceUtil
				        .getString("sys-config:sys.sysAdminCommonTools.viewModuleInfo.check"));
			}
		}
		TimeCounter.logCurrentTime("Action-activation", false, getClass());
		// Errors win over any forward chosen above; addButton(0) and save(request) store the
		// messages for the failure page to show.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(forward, mapping, form, request, response);
	}

        /**
         * A non-empty "forward" request parameter replaces the default forward name, except
         * "failure" and "e404", which always stand.
         */
        protected ActionForward getActionForward(String defaultForward, ActionMapping mapping, ActionForm form,
	        HttpServletRequest request, HttpServletResponse response) {
		// For example, "?forward=foo" makes a successful showVersion resolve the "foo" mapping
		// instead of "showVersion".
		String para = request.getParameter("forward");
		if (!StringUtil.isNull(para) && !"failure".equals(defaultForward) && !"e404".equals(defaultForward)) {
                        defaultForward = para;
                }
		return mapping.findForward(defaultForward);
	}
}
