/*
 * Serves the admin web pages for scheduled jobs: a filtered, sorted job list, view and update,
 * enabling or disabling jobs, running one job on demand, recalculating and showing the scheduler's
 * next run times, reinitialising the job table, and exporting jobs to Excel. Service beans are
 * fetched by name through getBean, and two of them are cached in fields on first use. Most
 * handlers collect errors in a KmssMessages, store it on the request through KmssReturnPage, and
 * then forward to "success" or "failure". The show page and the Excel export instead write
 * straight to the response and return a null forward.
 */
package com.selnotix.kmss.sys.quartz.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.sys.log.util.ParseOperContentUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.quartz.forms.SysQuartzJobForm;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.ISysQuartzDispatcher;
import com.selnotix.kmss.sys.quartz.scheduler.ISysQuartzJobExecutor;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysQuartzJobAction extends ExtendAction {
	
	static final Logger logger = LoggerFactory.getLogger(SysQuartzJobAction.class);

	/**
	 * Starts as null and is filled by the first getServiceImp call; every handler that needs the
	 * job service goes through that method.
	 */
	protected ISysQuartzJobService sysQuartzJobService;

	protected ISysQuartzJobExecutor sysQuartzJobExecutor;

	/**
	 * Filled lazily by getSysLogJobServiceImp and reused after that.
	 */
	protected ISysLogJobService sysLogJobService;

	@Override
	protected String getLookupMapName(HttpServletRequest request,
			String actionMethod, ActionMapping mapping)
			throws ServletException {
		// The requested method name is also the lookup key, so a blank name cannot be mapped and
		// is rejected.
		if (StringUtil.isNull(actionMethod)) {
			throw new UnexpectedRequestException();
		}
		// Creating and deleting jobs is refused here, so only the other inherited and local
		// handlers can be reached. Any other name is passed through unchanged.
		if ("delete".equals(actionMethod)
				|| "deleteall".equals(actionMethod)
				|| "add".equals(actionMethod)
				|| "save".equals(actionMethod)
				|| "saveadd".equals(actionMethod)) {
			throw new UnexpectedRequestException();
		}
		return actionMethod;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The first call resolves the bean and keeps it in the field, and later calls return that
		// same instance.
		if (sysQuartzJobService == null) {
			sysQuartzJobService = (ISysQuartzJobService) getBean(
					"sysQuartzJobService");
		}
		return sysQuartzJobService;
	}

	protected ISysLogJobService getSysLogJobServiceImp() {
		if (sysLogJobService == null) {
			sysLogJobService = (ISysLogJobService) getBean(
					"sysLogJobService");
		}
		return sysLogJobService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo)
			throws Exception {
		// The parent clause is built first, so the filters below extend its where block instead of
		// replacing it.
		super.changeFindPageHQLInfo(request, hqlInfo);
		// 增加系统定时任务条件筛选
		String whereBlock = hqlInfo.getWhereBlock();
		// The "1=1 " seed lets the next step always append with " and ", even when the parent set
		// no condition.
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
		}
		String sysJob = request.getParameter("sysJob");
		if (!StringUtil.isNull(sysJob)) {
			whereBlock += " and sysQuartzJob.fdIsSysJob=:fdIsSysJob ";
			// Any non-empty sysJob value other than "1" or "true" selects non-system jobs. For
			// example, sysJob=0 binds fdIsSysJob=false, while a missing sysJob adds no filter at
			// all.
			Boolean fdIsSysJob = false;
			if ("1".equals(sysJob)
					|| "true".equals(sysJob)) {
				fdIsSysJob = true;
			}
			hqlInfo.setParameter("fdIsSysJob", fdIsSysJob);
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Criteria taken from the request parameters are added on top of the where block stored
		// just above.
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, SysQuartzJob.class);
	}

	@Override
	protected String getFindPageOrderBy(HttpServletRequest request,
			String orderBy)
			throws Exception {
		// With no order given, jobs sort by subject. An order that already names fdRunTime is kept
		// as it is. Any other order gets run time added as a second key, so
		// "sysQuartzJob.fdSubject desc" becomes "sysQuartzJob.fdSubject desc,
		// sysQuartzJob.fdRunTime".
		if (StringUtil.isNull(orderBy)) {
			return " sysQuartzJob.fdSubject ";
		} else if (orderBy.indexOf("fdRunTime") >= 0) {
			return orderBy;
		}
		return orderBy + ", sysQuartzJob.fdRunTime";
	}

	public ActionForward chgenabled(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String enable_s = request.getParameter("fdEnabled");
		// Any value other than "1" or "true", including a missing parameter, means disable.
		boolean enable = "1".equals(enable_s)
				|| "true".equals(enable_s);
		try {
			ISysQuartzJobService sysQuartzJobService = (ISysQuartzJobService) getServiceImp(
					request);
			// The POST check sits inside the try, so a GET request ends as an error message and
			// the failure forward instead of throwing out of the handler.
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			// With no selected ids nothing changes, yet the request still reports success.
			if (ids != null) {
				sysQuartzJobService.chgEnabled(ids, enable);
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		// The result page uses the enable or disable button label, chosen by the same flag that
		// was passed to chgEnabled.
		KmssReturnPage
				.getInstance(request).addMessages(messages).setOperationKey(
						enable ? "sys-quartz:sysQuartzJob.button.enable"
								: "sys-quartz:sysQuartzJob.button.disable")
				.addButton(1).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	public ActionForward run(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			ISysQuartzJobService sysQuartzJobService = (ISysQuartzJobService) getServiceImp(
					request);
			String fdId = request.getParameter("fdId");
			// Without an id, the job is found by its service and method names, and the first
			// matching id is used. If nothing matches, fdId stays null and is still handed to the
			// executor.
			if (StringUtil.isNull(fdId)) {
				// fdId为空通过fdJobService和fdJobMethod获取
				String fdJobService = request.getParameter("fdJobService");
				String fdJobMethod = request.getParameter("fdJobMethod");
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setSelectBlock("fdId");
				hqlInfo.setWhereBlock(
						"fdJobService=:fdJobService and fdJobMethod=:fdJobMethod");
				hqlInfo.setParameter("fdJobService", fdJobService);
				hqlInfo.setParameter("fdJobMethod", fdJobMethod);
				List<?> lists = sysQuartzJobService.findValue(hqlInfo);
				if (!ArrayUtil.isEmpty(lists) && lists.get(0) != null) {
					fdId = lists.get(0).toString();
				}
			}
			// The executor is looked up by name on every call; the field of the same type is not
			// used here.
			ISysQuartzJobExecutor sysQuartzJobExecutor = (ISysQuartzJobExecutor) getBean(
					"sysQuartzJobExecutor");
			sysQuartzJobExecutor.execute(fdId);
			// 记录日志
			SysQuartzJob sysQuartzJob = (SysQuartzJob) sysQuartzJobService
					.findByPrimaryKey(fdId);
			// System job subjects are treated as resource keys and resolved to display text before
			// logging. Other jobs log the subject as it is stored.
			if (UserOperHelper.allowLogOper("Action_Find",
					SysQuartzJob.class.getName())) {
				UserOperContentHelper.putFind(sysQuartzJob.getFdId(),
						sysQuartzJob.getFdIsSysJob()
								? ResourceUtil
										.getString(sysQuartzJob.getFdSubject())
								: sysQuartzJob.getFdSubject(),
						SysQuartzJob.class.getName());
			}
			// The success message links to the job's view page. The id is URL-encoded, and
			// String.valueOf turns a null id into the text "null".
			messages
					.addMsg(new KmssMessage(
							"global.message",
							"<a href='" + request.getContextPath()
									+ "/sys/quartz/sys_quartz_job/sysQuartzJob.do?method=view&fdId="
									+ URLEncoder.encode(String.valueOf(fdId), "UTF-8") + "'>"
									+ ResourceUtil.getString(
											"sysQuartzJob.running.current",
											"sys-quartz")
									+ "</a>"));
		} catch (Exception e) {
			messages.addError(e);
		}

		// 成功提示页面不自动关闭
		request.setAttribute("SUCCESS_PAGE_AUTO_CLOSE", "false");
		// This result page is given the "running" title and button 0, unlike the other handlers.
		KmssReturnPage.getInstance(request).addMessages(messages).setTitle(
				new KmssMessage("sys-quartz:sysQuartzJob.running")).addButton(
						0).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	/**
	 * 重新调度所有定时任务，然后显示下次运行时间
	 */
	public ActionForward reschedule(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			ISysQuartzJobService sysQuartzJobService = (ISysQuartzJobService) getServiceImp(request);
			// On success the handler does not forward; it hands the response to show, which prints
			// the recalculated times.
			sysQuartzJobService.rescheduleAll();
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					1).save(request);

			return mapping.findForward("failure");
		} else {
			return show(mapping, form, request, response);
		}
	}

	/**
	 * 实时显示下次运行时间
	 */
	public ActionForward show(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ISysQuartzDispatcher sysQuartzDispatcher = (ISysQuartzDispatcher) getBean("sysQuartzDispatcher");
		// The encoding is set before getWriter is first called, so the Chinese text below is
		// written as UTF-8.
		response.setCharacterEncoding("UTF-8");
		writeMessage(response, "默认定时任务服务下次运行时间：", sysQuartzDispatcher.getDefaultNodeNextTime());
		writeMessage(response, "本地定时任务服务下次运行时间：", sysQuartzDispatcher.getAssignNodeNextTime());
		// Both links point back into this action, one to recalculate and one to reload the page.
		response.getWriter().write("<br><br><a href='sysQuartzJob.do?method=reschedule'>重新计算下次运行时间</a>　　　　<a href='sysQuartzJob.do?method=show'>仅刷新页面</a>");
		// A null forward is returned because the page has already been written to the response.
		return null;
	}

	private void writeMessage(HttpServletResponse response, String preMessage, Date nextTime) throws Exception {
		String message = null;
		// A null date, or one equal to Long.MAX_VALUE, counts as "no next run" and prints "无"
		// instead of a formatted time.
		if (nextTime != null && nextTime.getTime() != Long.MAX_VALUE) {
			message = DateUtil.convertDateToString(nextTime, ResourceUtil.getString("date.format.time.sec"));
		} else {
			message = "无";
		}
		response.getWriter().write("<br>" + preMessage + message + "<br>");
	}

	/**
	 * 重新初始化调度表的数据
	 */
	public ActionForward systemInit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ISysQuartzJobService sysQuartzJobService = (ISysQuartzJobService) getServiceImp(request);
		// The service reports its own problems through the returned messages. An exception thrown
		// here is not caught and leaves the handler.
		KmssMessages messages = sysQuartzJobService.initializeData();
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}

	/**
	 * 导出调度任务信息为excel
	 */
	public ActionForward exportJob(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			ISysQuartzJobService sysQuartzJobService = (ISysQuartzJobService) getServiceImp(
					request);
			// The workbook is built for the request's locale, so its text follows the user's
			// language.
			WorkBook workBook = sysQuartzJobService.buildWorkBook(request.getLocale());
			ExcelOutput output = new ExcelOutputImp();
			output.output(workBook, response);
			// The Excel file has been streamed into the response, so no page is forwarded.
			return null;
		} catch (Exception e) {
			logger.error(e.toString());
			messages.addError(e);
		}
		// This branch handles an error caught above; the messages are saved without a button
		// before the failure forward.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request,
				response);
	}

	@Override
	public ActionForward update(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SysQuartzJobForm sysQuartzJobForm = (SysQuartzJobForm) form;
		// The stored record is read by the form's id so that its subject can be copied back in.
		// The subject therefore cannot be changed through update, whatever the request sends.
		SysQuartzJob sysQuartzJob = (SysQuartzJob) getServiceImp(request)
				.findByPrimaryKey(sysQuartzJobForm.getFdId());
		sysQuartzJobForm.setFdSubject(sysQuartzJob.getFdSubject());
		return super.update(mapping, sysQuartzJobForm, request, response);
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The parent list call runs the paged query and leaves the result on the request as
		// "queryPage", which is read next.
		ActionForward forward = super
				.list(mapping, form, request, response);
		Page page = (Page) request.getAttribute("queryPage");
		// When list logging is allowed, every job on the current page is recorded as a find, and
		// system job subjects are resolved from resource keys first.
		if (UserOperHelper.allowLogOper(
				"sysQuartzJobList", SysQuartzJob.class.getName())) {
			List<SysQuartzJob> list = (List<SysQuartzJob>) page.getList();
			// 需要记录get请求，记录进操作日志表中
			for (SysQuartzJob sysQuartzJob : list) {
				UserOperContentHelper
						.putFind(
								sysQuartzJob.getFdId(),
								sysQuartzJob.getFdIsSysJob()
										? ResourceUtil
												.getString(
														sysQuartzJob.getFdSubject())
										: sysQuartzJob.getFdSubject(),
								SysQuartzJob.class.getName());
			}
			return forward;
		}
		return forward;
	}
	
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The parent call stores the loaded form on the request under "sysQuartzJobForm"; that
		// form object is then edited in place.
		super.loadActionForm(mapping, form, request, response);
		SysQuartzJobForm sysQuartzJobForm = (SysQuartzJobForm) request.getAttribute("sysQuartzJobForm");
		//系统定时任务不参与脱敏
		if(!"true".equals(sysQuartzJobForm.getFdIsSysJob())) {
			String subject = sysQuartzJobForm.getFdSubject();
			subject = ParseOperContentUtil.hideDisplayName(subject);
			sysQuartzJobForm.setFdSubject(subject);
		}
	}
	
}
