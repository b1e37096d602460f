/*
 * Handles overrule records that belong to a task, through the ExtendAction hooks. A new form is
 * prefilled from the parent task named by fdTaskId, and list queries are limited to one task.
 * Loading a single record also exposes the parent task's id, progress and status as request
 * attributes. On mobile clients, view sends the user to the parent task's page. Both services are
 * looked up on first use and cached in fields.
 */
package com.selnotix.kmss.sys.task.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.task.forms.SysTaskOverruleForm;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.model.SysTaskOverrule;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.task.service.ISysTaskOverruleService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysTaskOverruleAction extends ExtendAction {

	protected ISysTaskOverruleService sysTaskOverruleService;

	protected ISysTaskMainService sysTaskMainService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysTaskOverruleService == null) {
			sysTaskOverruleService = (ISysTaskOverruleService) getBean(
					"sysTaskOverruleService");
		}
		return sysTaskOverruleService;
	}

	public ISysTaskMainService getSysTaskMainService(HttpServletRequest request) {
		if (sysTaskMainService == null) {
			sysTaskMainService = (ISysTaskMainService) getBean(
					"sysTaskMainService");
		}
		return sysTaskMainService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The superclass result is not used; the form passed in is filled and returned, so it must
		// be a SysTaskOverruleForm.
		super.createNewForm(mapping, form, request, response);
		String fdTaskId = request.getParameter("fdTaskId");
		SysTaskOverruleForm overruleform = (SysTaskOverruleForm) form;
		// A missing fdTaskId, or one with no matching task, leaves the task fields empty, but
		// creator name and time are still filled.
		if (StringUtil.isNotNull(fdTaskId)) {
			SysTaskMain sysTaskMain = (SysTaskMain) getSysTaskMainService(
					request).findByPrimaryKey(fdTaskId);
			if (sysTaskMain != null) {
				overruleform.setFdTaskId(sysTaskMain.getFdId());
				overruleform.setFdTaskName(sysTaskMain.getDocSubject());
				overruleform.setFdProgress(sysTaskMain.getFdProgress());
			}
		}
		overruleform.setDocCreatorName(UserUtil.getKMSSUser().getUserName());
		// The create time is the current time as text in DateUtil.PATTERN_DATETIME, set for
		// display on the new form.
		overruleform.setDocCreateTime(DateUtil.convertDateToString(new Date(),
				DateUtil.PATTERN_DATETIME));
		return overruleform;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The where block is set after the superclass call. It limits the list to overrules whose
		// task id equals the fdTaskId parameter.
		String fdTaskId = request.getParameter("fdTaskId");
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = "sysTaskOverrule.sysTaskMain.fdId=:fdTaskId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdTaskId", fdTaskId);
	}

	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form is reset first so that values from an earlier use of the form do not remain.
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			SysTaskOverrule model = (SysTaskOverrule) getServiceImp(request)
					.findByPrimaryKey(id, null, true);
			if (model != null) {
				rtnForm = getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));
				// The read is logged only when the record was found.
				UserOperHelper.logFind(model);
				// The page gets the parent task's id, progress and status as request attributes,
				// taken from the loaded model.
				request.setAttribute("fdTaskId", model.getSysTaskMain().getFdId());
				request.setAttribute("fdProgress",
						model.getSysTaskMain().getFdProgress());
				request.setAttribute("fdStatus",
						model.getSysTaskMain().getFdStatus());
			}
		}
		// A missing fdId and an id with no record both end in NoRecordException.
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		// The filled form is stored under the name given by getFormName so that the view page can
		// find it.
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

	/**
	 * 查看（移动端跳转到所属任务的查看页面）
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The superclass view runs first, so the form is loaded even when the forward is replaced
		// below.
		ActionForward forward = super.view(mapping, form, request, response);
		// A client type above -1 counts as mobile. The forward is then replaced by the parent
		// task's view page, using the task id from the loaded form.
		if (MobileUtil.getClientType(new RequestContext(request)) > -1) {
			SysTaskOverruleForm sysTaskOverruleForm = (SysTaskOverruleForm) form;
			forward = new ActionForward();
			forward.setPath(new StringBuilder(
					"/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId=")
							.append(sysTaskOverruleForm.getFdTaskId())
							.toString());
		}
		return forward;
	}

}
