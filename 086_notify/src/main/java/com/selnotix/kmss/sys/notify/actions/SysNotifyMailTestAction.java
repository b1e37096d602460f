/*
 * Sends a test email to chosen people and writes the outcome as plain text straight into the
 * response, returning no forward. It stops early if email notification is not enabled in the
 * configuration or no recipients are given. Otherwise it builds a notify context from the request
 * parameters and passes it to the email provider's sendTest. Each outcome is also recorded through
 * UserOperHelper when operation logging allows it.
 */
package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyEmailProvider;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 快速发送测试邮件的Action
 */
public class SysNotifyMailTestAction extends ExtendAction {

	private static final Log logger = LogFactory.getLog(SysNotifyMailTestAction.class);

	/**
	 * Both services are looked up from Spring on first use through their getters.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private ISysNotifyEmailProvider sysNotifyEmailProvider;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// No base service backs this action; it serves only sendMailTest.
		return null;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	public ISysNotifyEmailProvider getSysNotifyEmailProvider() {
		if (sysNotifyEmailProvider == null) {
			sysNotifyEmailProvider = (ISysNotifyEmailProvider) SpringBeanUtil
					.getBean("sysNotifyEmailProvider");
		}
		return sysNotifyEmailProvider;
	}

	/**
	 * 选择人员测试邮件的发送是否正常
	 */
	public ActionForward sendMailTest(ActionMapping mapping, ActionForm form,
									  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		try {

			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil.getString("sys-admin:home.nav.sysAdmin"));
			}
			//未启动邮件通知方式，请先开启
			String NotifyConfigEnable = ResourceUtil.getKmssConfigString("kmss.notify.type.email.enabled");
			if(!"true".equals(NotifyConfigEnable)){
				out.print("未启动邮件通知方式，请先开启！");
				if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
					UserOperHelper.logErrorMessage("未启动邮件通知方式，请先开启！");
					UserOperHelper.setOperSuccess(false);
				}
				return null;
			}

			String fdOrgPersonIds = request.getParameter("fdOrgPersonIds");
			String fdEmailTestTitle = request.getParameter("fdEmailTestTitle");
			String fdEmailTestContent = request
					.getParameter("fdEmailTestContent");
			if (StringUtil.isNull(fdOrgPersonIds)) {
				out.print("邮件接收人不能为空！");
				if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
					UserOperHelper.logErrorMessage("邮件接收人不能为空！");
					UserOperHelper.setOperSuccess(false);
				}
				return null;
			}
			NotifyContext notifyContext = getSysNotifyMainCoreService()
					.getContext("");
			// fdOrgPersonIds is semicolon-separated, so a;b gives the two targets a and b. The
			// link is fixed to the site root.
			notifyContext.setNotifyTarget(Arrays.asList(fdOrgPersonIds
					.split(";")));
			notifyContext.setNotifyType("email");
			notifyContext.setSubject(fdEmailTestTitle);
			notifyContext.setContent(fdEmailTestContent);
			notifyContext.setLink("/");

			try {
				// The cast requires getContext to return a NotifyContextImp. Send failures are
				// caught just below, while the outer catch handles errors from the earlier steps.
				String resultStr = getSysNotifyEmailProvider().sendTest(
						(NotifyContextImp) notifyContext);
				out.print(resultStr);
				if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
					UserOperHelper.setOperSuccess(true);
				}
			} catch (Exception e) {
				out.print("发送失败！" + e.getMessage());
				logger.error("邮件发送测试失败！", e);
				if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
					UserOperHelper.logErrorMessage(StringUtil.getStackTrace(e));
					UserOperHelper.setOperSuccess(false);
				}
			}

		} catch (Exception e) {
			out.print("发送失败！" + e.getMessage());
			logger.error("邮件发送测试失败！", e);
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.logErrorMessage(StringUtil.getStackTrace(e));
				UserOperHelper.setOperSuccess(false);
			}
			return null;
		} finally {
			// The writer is flushed and closed on every path, including the early returns.
			out.flush();
			out.close();
		}
		return null;
	}
}
