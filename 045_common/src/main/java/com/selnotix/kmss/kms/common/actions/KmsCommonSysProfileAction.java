/*
 * Serves the profile menu entries of one sub type as JSON. data fetches the configs from
 * KmsCommonSysProfileHandle and records them in the operation log when logging of finds is
 * allowed. It then passes the array through the registered profile filters and hands it to the
 * lui-source view. Errors send the request to the failure forward instead. getServiceImp returns
 * null.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.util.KmsCommonSysProfileHandle;
import com.selnotix.kmss.sys.config.design.SysCfgProfileConfig;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.profile.interfaces.ISysProfilePluginFilter;
import com.selnotix.kmss.sys.profile.util.SysProfileFilterPluginUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.collections.CollectionUtils;

public class KmsCommonSysProfileAction extends ExtendAction {
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public ActionForward data(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			request.getParameter("type");
			String subType = request.getParameter("subType");

			List<SysCfgProfileConfig> rtnConfigList = KmsCommonSysProfileHandle.getInstance()
					.getResultOfSubTypeMenu(subType);
			// Logging is skipped when Action_Find is not allowed; a null config list still logs
			// the event but no entries.
			if (UserOperHelper.allowLogOper("Action_Find", null)) {
				UserOperHelper.setEventType(ResourceUtil.getString("sys-profile:sys.profile.centre.data"));
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString("sys-profile:module.sys.profile"));
				if (rtnConfigList != null) {
					for (SysCfgProfileConfig config : rtnConfigList) {
						UserOperContentHelper.putFind(config.getKey(),
								config.getMessageKey(), config.getUrlPrefix());
					}
				}
			}

			// Filters run in list order on the one array, and the array after all of them is what
			// the view receives.
			JSONArray jsonArray = JSONArray.fromObject(rtnConfigList);
			List<ISysProfilePluginFilter> filters = SysProfileFilterPluginUtil.getFilter();
			if (CollectionUtils.isNotEmpty(filters)) {
				for (ISysProfilePluginFilter filter : filters) {
					filter.filter(jsonArray);
				}
			}
			request.setAttribute("lui-source", jsonArray);
		} catch (Exception e) {
			// Any failure, including one inside a filter, is kept as a message and leads to the
			// failure forward.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			// Forwards come straight from the mapping here, not through getActionForward.
			return mapping.findForward("failure");
		}

		return mapping.findForward("lui-source");
	}
}
