/*
 * Serves one JSON endpoint that rewrites the order numbers of a model property through
 * ISysProfileOrderService. The service is looked up on first use, and the reply carries a status
 * flag and a localized title.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.profile.service.ISysProfileOrderService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class SysProfileOrderAction extends ExtendAction {

	private ISysProfileOrderService sysProfileOrderService;

	public ISysProfileOrderService getSysProfileOrderService() {
		// The first call fetches the bean through SpringBeanUtil and caches it. Later calls reuse
		// the cached service.
		if (sysProfileOrderService == null) {
			sysProfileOrderService = (ISysProfileOrderService) SpringBeanUtil.getBean("sysProfileOrderService");
		}
		return sysProfileOrderService;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * 更新排序号
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void updateOrderNum(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		String modelName = request.getParameter("modelName");
		String property = request.getParameter("property");
		String orders = request.getParameter("orders");
		JSONObject obj = new JSONObject();
		try {
			// modelName and property are required, while orders goes to the service as it is and
			// may be null. The number of updated rows returned by the service fills the success
			// message. Example: count 5 is placed into "sys.profile.order.success".
			if (StringUtil.isNotNull(modelName) && StringUtil.isNotNull(property)) {
				int count = getSysProfileOrderService().updateOrderNum(modelName,
						property, orders);
				obj.put("status", true);
				obj.put("title", ResourceUtil.getString(request, "sys.profile.order.success", "sys-profile",
						new Object[] { count }));
			} else {
				// Missing parameters are not an exception: the reply is status false with the
				// localized failure text.
				obj.put("status", false);
				obj.put("title", ResourceUtil.getString("sys.profile.order.failed", "sys-profile"));
			}
		} catch (Exception e) {
			obj.put("status", false);
			obj.put("title", e.getMessage());
			throw e;
		}
		// The JSON object is written with a text/xml content type and the writer is closed, which
		// ends the response.
		response.setContentType("text/xml;charset=UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
	}

}
