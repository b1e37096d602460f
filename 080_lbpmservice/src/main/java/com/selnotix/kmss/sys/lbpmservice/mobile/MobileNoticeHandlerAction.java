/*
 * Returns the notice-history handler list to mobile clients as a JSON array under "lui-source".
 * The list comes from a Spring data bean looked up on first use. When "isNormal" is non-empty the
 * list is passed through unchanged; otherwise each entry loses its "id" and "name" keys first. Any
 * exception sends the error messages to the return page and forwards to "failure".
 */
package com.selnotix.kmss.sys.lbpmservice.mobile;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class MobileNoticeHandlerAction extends BaseAction {
	private IXMLDataBean noticeHistoryHandlersService;

	public IXMLDataBean getNoticeHistoryHandlersService() {
		if (noticeHistoryHandlersService == null) {
			noticeHistoryHandlersService = (IXMLDataBean) SpringBeanUtil
					.getBean("noticeHistoryHandlersService");
		}
		return noticeHistoryHandlersService;
	}

	private List<?> getHandlers(RequestContext request) throws Exception {
		List<?> results = getNoticeHistoryHandlersService().getDataList(request);
		return formatMobileList(results);
	}

	/**
	 * Edits the maps in place and returns the same list. Every element must be a Map, otherwise a
	 * ClassCastException reaches the catch in handlers.
	 */
	private List<?> formatMobileList(List<?> results) {
		for (int i = 0; i < results.size(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) results.get(i);
			map.remove("id");
			map.remove("name");
		}
		return results;
	}

	public ActionForward handlers(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String isNormal = request.getParameter("isNormal");
			List<?> addressList = null;
			if (StringUtil.isNotNull(isNormal)) {
				addressList = getNoticeHistoryHandlersService().getDataList(
						new RequestContext(request));
			} else {
				addressList = this.getHandlers(new RequestContext(request));
			}
			request.setAttribute("lui-source",
					JSONArray.fromObject(addressList));
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		if (messages.hasError()) {
			// The error messages go to the shared return page with one button before forwarding to
			// the failure view.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}

	}
}
