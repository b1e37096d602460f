/*
 * Serves the initialization pages for an integration module chosen by the fdAppType request
 * parameter. Each handler looks up that module's settings through
 * TicCoreInitPlugin.getConfigByKey. showInit reads jspPath and initTitle to build the page.
 * testConn and importInitStandData instead resolve the Spring bean named by springBean as an
 * AbstractTicCoreInitExecute and delegate to it. Those two also reload the jsp list from the
 * service and put moduleType back into the request so the edit page can be redrawn, then report
 * the outcome as a success or failure message and forward to edit.
 */
package com.selnotix.kmss.tic.core.init.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.tic.core.init.interfaces.AbstractTicCoreInitExecute;
import com.selnotix.kmss.tic.core.init.plugins.TicCoreInitPlugin;
import com.selnotix.kmss.tic.core.init.service.ITicCoreInitService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionMessage;
import com.selnotix.kmss.web.action.ActionMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 初始化配置
 */
public class TicCoreInitAction extends ExtendAction {

	/**
	 * Resolved lazily by getServiceImp on first use and reused by later calls on the same action
	 * instance.
	 */
	protected ITicCoreInitService ticCoreInitService;
	private static ITicCoreInitService initService = (ITicCoreInitService) SpringBeanUtil
			.getBean("ticCoreInitService");

	/**
	 * Returns the service the base action works with; testConn and importInitStandData also cast
	 * it to ITicCoreInitService to read the module's jsp paths.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (ticCoreInitService == null) {
			ticCoreInitService = (ITicCoreInitService) getBean(
					"ticCoreInitService");
		}
		return ticCoreInitService;
	}

	// 展示初始化界面
	public ActionForward showInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		String moduleType = request.getParameter("fdAppType");
		StringUtil.isNull(moduleType);
		try {
			// A missing or empty config leaves jspList empty, so the edit page is shown with no
			// module fragment and no initTitle attribute.
			Map<String, String> moduleInfo = TicCoreInitPlugin.getConfigByKey(moduleType);
			List<String> jspList = new ArrayList<String>();
			if (moduleInfo != null && !moduleInfo.isEmpty()) {
				String jspPath = moduleInfo.get("jspPath");
				String initTitle = moduleInfo.get("initTitle");
				request.setAttribute("initTitle", initTitle);
				// Only a non-empty jspPath is added, so the list here holds at most one entry.
				if(StringUtil.isNotNull(jspPath)){
					jspList.add(jspPath);
				}
			}
			request.setAttribute("jspList", jspList);
		} catch (Exception e) {
			// Errors are collected rather than thrown so the failure page can show them together
			// with a single button.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		// moduleType is set only on the success path; the failure forward does not receive it.
		request.setAttribute("moduleType", moduleType);
		return getActionForward("edit", mapping, form, request, response);
	}

	// 测试连接
	public ActionForward testConn(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ActionMessages message = new ActionMessages();
		// An empty string means success: a testConn implementation reports a problem by returning
		// non-empty text, which is appended to the failure message.
		String isSuccess = "";
		try {
			String moduleType = request.getParameter("fdAppType");
			Map<String, String> map = TicCoreInitPlugin.getConfigByKey(moduleType);
			AbstractTicCoreInitExecute initExecute = (AbstractTicCoreInitExecute) SpringBeanUtil
					.getBean(map.get("springBean"));
			isSuccess = initExecute.testConn(request);
			// 查询出所有的jsp路径,回显处理
			ITicCoreInitService initService = (ITicCoreInitService) getServiceImp(
					request);
			List<String> jspList = initService.getJspPathList(
					moduleType);
			request.setAttribute("jspList", jspList);
			request.setAttribute("moduleType", moduleType);
		} catch (Exception e) {
			// An exception becomes the failure text, so a thrown error and a returned error are
			// shown the same way.
			isSuccess = "测试连接发生异常：" + e.toString();
			e.printStackTrace();
		}
		if (StringUtil.isNull(isSuccess)) {
			message.add("success", new ActionMessage(
					ResourceUtil.getString("tic-core-init:init.connection.success", request.getLocale()),
					false));
			saveMessages(request, message);
		} else {
			message.add("failure", new ActionMessage(ResourceUtil.getString(
					"tic-core-init:init.connection.failure", request.getLocale())
					+ isSuccess, false));
			saveErrors(request, message);
		}
		return mapping.findForward("edit");
	}

	// 导入标准数据
	public ActionForward importInitStandData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionMessages message = new ActionMessages();
		// The jsp list and moduleType are set before the import so the edit page can be redrawn on
		// both the success and the failure forward.
		String moduleType = request.getParameter("fdAppType");
		// 查询出所有的jsp路径,回显处理
		ITicCoreInitService initService = (ITicCoreInitService) getServiceImp(
				request);
		List<String> jspList = initService.getJspPathList(
				moduleType);
		request.setAttribute("jspList", jspList);
		request.setAttribute("moduleType", moduleType);

		try {
			Map<String, String> map = TicCoreInitPlugin.getConfigByKey(moduleType);
			AbstractTicCoreInitExecute initExecute = (AbstractTicCoreInitExecute) SpringBeanUtil
					.getBean(map.get("springBean"));
			// A null bean is turned into an exception so it is reported through the same catch
			// block as import errors.
			if (initExecute == null) {
				throw new KmssRuntimeException(
						new KmssMessage("未配置处理类"));
			}
			// 调用实现类的导入处理方法
			initExecute.importInitJar(request);
		} catch (Exception e) {
			e.printStackTrace();// 记录log
			message.add("failure", new ActionMessage(ResourceUtil.getString(
					"tic-core-init:init.import.failure", request.getLocale())
					+ e.toString(), false));
			saveErrors(request, message);
			return mapping.findForward("edit");
		}
		message.add("success", new ActionMessage(
				ResourceUtil.getString("tic-core-init:init.import.success", request.getLocale()),
				false));
		saveMessages(request, message);
		return mapping.findForward("edit");
	}
}
