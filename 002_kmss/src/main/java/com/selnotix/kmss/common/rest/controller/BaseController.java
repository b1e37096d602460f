package com.selnotix.kmss.common.rest.controller;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.config.ActionConfig;

/**
 * Base of the REST controllers that run the page actions: the answer is an error when the action
 * left error messages in the request, else the data.
 */
public class BaseController {

	protected final Log log = LogFactory.getLog(getClass());

	/** the mapping the actions get when they run for a REST call */
	protected final ActionMapping emptyMapping = new ActionMapping(new ActionConfig());

	/** the first bean of the type */
	protected Object getBeansForType(Class<?> type) {
		Map<String, ?> beans = SpringBeanUtil.getApplicationContext().getBeansOfType(type);
		return beans.isEmpty() ? null : beans.values().iterator().next();
	}

	/** the request attribute name of the form: its class simple name with a small first letter */
	protected String getFormName(ActionForm form) {
		Class<?> clazz = form.getClass();
		while (clazz.getName().contains("$$") && clazz.getSuperclass() != null) {
			clazz = clazz.getSuperclass();
		}
		String name = clazz.getSimpleName();
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	protected RestResponse<?> result(HttpServletRequest request) {
		return result(request, null);
	}

	protected RestResponse<?> result(HttpServletRequest request, Object data) {
		Object page = request.getAttribute(KmssReturnPage.REQUEST_KEY);
		if (page instanceof KmssReturnPage) {
			KmssMessages messages = ((KmssReturnPage) page).getMessages();
			if (messages != null && messages.hasError()) {
				return RestResponse.error(RestResponse.ERROR_CODE_500, getText(messages, request),
						data);
			}
		}
		return RestResponse.ok(data);
	}

	private static String getText(KmssMessages messages, HttpServletRequest request) {
		StringBuilder text = new StringBuilder();
		for (KmssMessage message : messages.getMessages()) {
			String line = ResourceUtil.getString(message.getMessageKey(), null,
					request.getLocale(), message.getParameter());
			if (text.length() > 0) {
				text.append("\n");
			}
			text.append(line == null || line.length() == 0 ? message.getMessageKey() : line);
		}
		return text.toString();
	}
}
