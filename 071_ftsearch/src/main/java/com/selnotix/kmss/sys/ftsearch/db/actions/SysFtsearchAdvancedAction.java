/*
 * Prepares the page that configures advanced-search fields. It loads two entry lists from the
 * config service plus a name string, computes each list's count as a string, and echoes
 * queryString back to the page. Any exception along the way is turned into messages and sends the
 * request to the "failure" forward instead.
 */
package com.selnotix.kmss.sys.ftsearch.db.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 高级查询字段配置Action
 */
public class SysFtsearchAdvancedAction extends BaseAction {

	protected ISysFtsearchConfigService sysFtsearchConfigService;

	public ISysFtsearchConfigService getSysFtsearchConfigService(
			HttpServletRequest request) {
		if (sysFtsearchConfigService == null) {
			sysFtsearchConfigService = (ISysFtsearchConfigService) getBean("sysFtsearchConfigService");
		}
		return sysFtsearchConfigService;
	}

	public ActionForward sysFtsearchAdvanced(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			List entriesConfig = new ArrayList();
			// The count stays "0" for a null or empty list, and otherwise becomes the size as
			// text, such as "3".
			entriesConfig = getSysFtsearchConfigService(request)
					.getListSearchConfigNull(new RequestContext(request));

			String entriesConfigCount = "0";
			if (entriesConfig != null && !entriesConfig.isEmpty()) {
				entriesConfigCount = entriesConfig.size() + "";
			}
			// A separate overload that takes no request context and returns a String, passed to
			// the page as entriesConfigName.
			String entriesConfigName = getSysFtsearchConfigService(request)
					.getListSearchConfigNull();
			List entriesDesign = new ArrayList();
			entriesDesign = getSysFtsearchConfigService(request)
					.getListSearch(new RequestContext(request));

			String entriesDesignCount = "0";
			if (entriesDesign != null && !entriesDesign.isEmpty()) {
				entriesDesignCount = entriesDesign.size() + "";
			}
			// Passed back unchanged so the page can refill the query field.
			String queryString = request.getParameter("queryString");
			request.setAttribute("queryString", queryString);
			request.setAttribute("entriesConfig", entriesConfig);
			request.setAttribute("entriesDesign", entriesDesign);
			request.setAttribute("entriesConfigCount", entriesConfigCount);
			request.setAttribute("entriesDesignCount", entriesDesignCount);
			request.setAttribute("entriesConfigName", entriesConfigName);
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			// Returns the failure page only after the messages have been saved onto the request.
			return mapping.findForward("failure");
		}
		return mapping.findForward("sysFtsearchAdvanced");
	}
}
