/*
 * Runs each Struts action through a chain of interceptors taken from plugin extensions and sorted
 * by their order parameter. getActionInterceptors builds the list once and keeps it in a static
 * field for all later requests. processActionPerform rejects some forward parameters, then either
 * calls the action directly or starts a new chain. Any exception goes to the standard Struts
 * exception handling.
 */
package com.selnotix.kmss.sys.config.loader;

import com.selnotix.kmss.common.actions.IActionChain;
import com.selnotix.kmss.common.actions.IActionInterceptor;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;

public class KmssStrutsRequestProcessor extends RequestProcessor {

	private static List<IActionInterceptor> actionInterceptors = null;

	/**
	 * Extensions whose bean is null are skipped; the list is kept after the first call, so
	 * extensions added later are not picked up.
	 */
	private List<IActionInterceptor> getActionInterceptors() {
		if (actionInterceptors != null) {
			return actionInterceptors;
		}
		IExtension[] interceptors = Plugin.getExtensionsIncludeGlobal(
				"com.selnotix.kmss.common.actions", "*", "interceptor");
		List<IActionInterceptor> list = new ArrayList<IActionInterceptor>();
		if (interceptors != null) {
			List<IExtension> interceptorList = Arrays.asList(interceptors);
			// Sorts in ascending order, reading order either as an Integer or as a numeric String;
			// sorting the array view reorders the array in place.
			Collections.sort(interceptorList, new Comparator<IExtension>() {
				@Override
				public int compare(IExtension o1, IExtension o2) {
					Object obj1 = Plugin.getParamValue(o1, "order");
					Object obj2 = Plugin.getParamValue(o2, "order");
					int order1;
					int order2;
					if(obj1 instanceof Integer) {
						order1 = (Integer)obj1;
						order2 = (Integer)obj2;
					}else {
						order1 = Integer.valueOf((String)obj1);
						order2 = Integer.valueOf((String)obj2);
					}
					return order1 - order2;
				}
			});
			for (IExtension extension : interceptorList) {
				IActionInterceptor interceptor = (IActionInterceptor) Plugin
						.getParamValue(extension, "bean");
				if (interceptor != null) {
					list.add(interceptor);
				}
			}
		}
		actionInterceptors = new ArrayList<IActionInterceptor>(list);
		return actionInterceptors;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected ActionForward processActionPerform(
			final HttpServletRequest request,
			final HttpServletResponse response, final Action action,
			final ActionForm form, final ActionMapping mapping)
			throws IOException, ServletException {

		try {
			String forward = request.getParameter("forward");
			// Thrown inside the try, so processException handles it like any action failure.
			if (StringUtil.isNotNull(forward) && forward.indexOf(".4") > -1) {
				throw new UnexpectedRequestException();
			}
			final List<IActionInterceptor> interceptors = getActionInterceptors();
			if (interceptors.isEmpty()) {
				return action.execute(mapping, form, request, response);
			} else {
				return (new IActionChain() {

					// Per-request count of interceptors already entered. Example with two: the
					// first execute moves 0 to 1 and calls interceptor 0, whose callback moves 1
					// to 2 and calls interceptor 1, whose callback finds current equal to 2 and
					// runs the action.
					private int current = 0;

					@Override
					public ActionForward execute(ActionMapping mapping,
							ActionForm form, HttpServletRequest request,
							HttpServletResponse response) throws Exception {
						if (current == interceptors.size()) {
							return action.execute(mapping, form, request,
									response);
						}
						current++;
						// An interceptor that returns without calling the chain skips the
						// remaining interceptors and the action, and its forward is used.
						return interceptors.get(current - 1).execute(this, mapping,
								form, request, response);
					}

				}).execute(mapping, form, request, response);
			}

		} catch (Exception e) {
			return processException(request, response, e, form, mapping);
		}
	}

}
