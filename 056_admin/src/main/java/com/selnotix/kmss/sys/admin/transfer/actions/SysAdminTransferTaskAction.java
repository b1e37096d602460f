/*
 * Web action for transfer tasks. It filters and orders the task list, runs one task on a GET
 * request, and starts the scheduled task check unless the session is already marked. Services are
 * fetched by bean name on first use and kept in fields. Both transfer and check turn exceptions
 * into KmssMessages errors and choose the forward by whether any error was added.
 */
package com.selnotix.kmss.sys.admin.transfer.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferScheduleTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAdminTransferTaskAction extends ExtendAction {
	
	/**
	 * Session attribute and cache key; any non-null value under it means the check has already
	 * been started.
	 */
	public static final String CHECK_RESULT_SESSION_KEY = "sysAdminTransferTask";
	/**
	 * Static and shared by every instance and request, so only one scheduleTask call runs at a
	 * time.
	 */
	private static Object lock = new Object();

	protected ISysAdminTransferTaskService sysAdminTransferTaskService;
	protected ISysAdminTransferScheduleTask sysAdminTransferScheduleTask;

	@Override
	protected ISysAdminTransferTaskService getServiceImp(
			HttpServletRequest request) {
		if (sysAdminTransferTaskService == null) {
			sysAdminTransferTaskService = (ISysAdminTransferTaskService) getBean("sysAdminTransferTaskService");
		}
		return sysAdminTransferTaskService;
	}
	
	/**
	 * Resolved lazily like the task service; check calls it before scheduling.
	 */
	public ISysAdminTransferScheduleTask getSysAdminTransferScheduleTask() {
		if (sysAdminTransferScheduleTask == null) {
			sysAdminTransferScheduleTask = (ISysAdminTransferScheduleTask) getBean("sysAdminTransferScheduleTask");
		}
		return sysAdminTransferScheduleTask;
	}

	/**
	 * 设置排序默认按状态升序
	 */
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		// Only null selects the default; an empty order string is passed through unchanged.
		if (curOrderBy == null) {
			return "sysAdminTransferTask.fdStatus asc";
		}
		return curOrderBy;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// The filter value comes from q.fdStatus, falling back to the status parameter when that
		// is missing.
		String fdStatus = request.getParameter("q.fdStatus");
		if (StringUtil.isNull(fdStatus)) {
			fdStatus = request.getParameter("status");
		}
		if (StringUtil.isNotNull(fdStatus)) {
			// Values 10 and 20 are group filters that each match two stored statuses; any other
			// value matches one exact status.
			if (fdStatus.equals("10")) {
				// 未完成
				hqlInfo.setWhereBlock(StringUtil
						.linkString(hqlInfo.getWhereBlock(), " and ",
								("(sysAdminTransferTask.fdStatus = "
										+ ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED
										+ " or sysAdminTransferTask.fdStatus = " + ISysAdminTransferConstant.TASK_STATUS_NOT_READ + ")")));
				
			} else if (fdStatus.equals("20")) {
				// 已完成
				hqlInfo.setWhereBlock(StringUtil
						.linkString(hqlInfo.getWhereBlock(), " and ",
								("(sysAdminTransferTask.fdStatus = "
										+ ISysAdminTransferConstant.TASK_STATUS_RUNED
										+ " or sysAdminTransferTask.fdStatus = " + ISysAdminTransferConstant.TASK_STATUS_READ + ")")));
			} else {

				// Any other value is bound as a Short parameter, so "3" lists only read tasks, and
				// a non-numeric value throws NumberFormatException out of this method.
				hqlInfo
						.setWhereBlock(StringUtil.linkString(hqlInfo
										.getWhereBlock(), " and ",
										"sysAdminTransferTask.fdStatus = :fdStatus"));
				hqlInfo.setParameter("fdStatus", Short.valueOf(fdStatus));
			}
		}
	}
	public ActionForward transfer(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-transfer", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only GET runs the transfer; other methods throw, and the catch below turns that into
			// an error message.
			if (request.getMethod().equals("GET")) {
				String id = request.getParameter("fdId");
				if (StringUtil.isNull(id)) {
					messages.addError(new NoRecordException());
				} else {
					getServiceImp(request).transfer(id);
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The return page is saved for both outcomes, so the success and failure views get the
		// same messages and buttons.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).addButton(
				0).save(request);
		TimeCounter.logCurrentTime("Action-transfer", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	public ActionForward check(ActionMapping mapping,
							   ActionForm form,
							   HttpServletRequest request,
							   HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-check", true, getClass());

		/* 从缓存中恢复检查结果到会话 */
		KmssCache cache = new KmssCache(SysAdminTransferTaskAction.class);
        // A cached marker is copied into the session first, letting a session that never ran the
        // check go straight to the result.
        if (cache.get(CHECK_RESULT_SESSION_KEY) != null) {
            request.getSession().setAttribute(CHECK_RESULT_SESSION_KEY, cache.get(CHECK_RESULT_SESSION_KEY));
        }

        Object obj = request.getSession().getAttribute(CHECK_RESULT_SESSION_KEY);

        if (obj != null) {
            return mapping.findForward("result");
        }

        KmssMessages messages = new KmssMessages();
        try {
            synchronized (lock) {
                // Re-read under the lock so that a concurrent request from the same session, which
                // has just scheduled the task, does not schedule it again.
                obj = request.getSession().getAttribute(CHECK_RESULT_SESSION_KEY);
                if (obj != null) {
                    return mapping.findForward("result");
                }

                getSysAdminTransferScheduleTask().scheduleTask();

                // Set only after scheduleTask returns; if it throws, the session stays unmarked
                // and a later request tries again.
                request.getSession().setAttribute(CHECK_RESULT_SESSION_KEY, Boolean.TRUE);
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-check", false, getClass());

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }

        return mapping.findForward("result");
    }
}
