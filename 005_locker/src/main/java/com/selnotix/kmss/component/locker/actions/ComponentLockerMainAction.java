/*
 * Serves web requests that page through component locks and release selected ones, handing the
 * work to the componentLockerMonitor bean, which is looked up once and cached. Each handler marks
 * its start and end with TimeCounter. The list handlers build a PageQuery from the request and
 * store the returned Page under the queryPage request attribute. When operation logging is allowed
 * for the action and model, a handler records an event type and a module description, and the list
 * handlers also log the returned rows. Any exception is collected into KmssMessages and saved to
 * the return page, and the failure forward is used; otherwise the list forward is used.
 */
package com.selnotix.kmss.component.locker.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.locker.service.IComponentLockerMonitor;
import com.selnotix.kmss.component.locker.util.PageQuery;
import com.selnotix.kmss.component.locker.util.PageUtils;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComponentLockerMainAction extends ExtendAction {

	/**
	 * Model class name, used both to ask whether operation logging is allowed and as the model
	 * name that gets logged.
	 */
	private String modelName = "com.selnotix.kmss.component.locker.model.ComponentLockerMain";

	private IComponentLockerMonitor componentLockerMonitor;

	/**
	 * Lazy lookup: the bean is fetched on the first call and kept in the field, so later calls
	 * skip getBean.
	 */
	protected IComponentLockerMonitor getComponentLockerMonitor(){
		if (componentLockerMonitor==null) {
			componentLockerMonitor = (IComponentLockerMonitor) getBean("componentLockerMonitor");
		}
		return componentLockerMonitor;
	}


	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * Lists every lock one page at a time; the paging parameters are read from the request by
	 * PageUtils.
	 */
	public ActionForward listAllLockers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-listAllLockers", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			PageQuery query = PageUtils.newQureyByRequest(request);
			Page page = getComponentLockerMonitor().listAllLockers(query);
			// 写入系统日志
			if(UserOperHelper.allowLogOper("listAllLockers", modelName)){
				// These steps run only when allowLogOper approves this operation for the model;
				// the event type and model description are set before the rows are logged.
				UserOperHelper.setEventType(
						ResourceUtil.getString(
				"component-locker:tree.componentLockerMain.all"));
				UserOperHelper.setModelNameAndModelDesc(
						modelName, ResourceUtil.getString(
						"component-locker:module.component.locker"));
				UserOperHelper.logFindAll(
						page.getList(), modelName);
			}
			// The list view reads the page from queryPage; when an exception is thrown, the
			// attribute is never set.
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			// Errors are collected rather than rethrown, so the timer's end mark still runs and
			// the failure page can show the message.
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-listAllLockers", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * Same flow as listAllLockers, but asks the monitor only for timed-out locks and logs a
	 * different event type.
	 */
	public ActionForward listTimeoutLockers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-listTimeoutLockers", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			PageQuery query = PageUtils.newQureyByRequest(request);
			Page page = getComponentLockerMonitor().listTimeoutLockers(query);
			// 写入系统日志
			if(UserOperHelper.allowLogOper("listTimeoutLockers", modelName)){
				UserOperHelper.setEventType(
						ResourceUtil.getString(
				"component-locker:tree.componentLockerMain.timeout"));
				UserOperHelper.setModelNameAndModelDesc(
						modelName, ResourceUtil.getString(
						"component-locker:module.component.locker"));
				UserOperHelper.logFindAll(
						page.getList(), modelName);
			}
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-listTimeoutLockers", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * Releases the locks whose ids were selected, then returns the list forward without putting a
	 * page in the request.
	 */
	public ActionForward releaseLockers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-listTimeoutLockers", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST may release locks; any other method throws UnexpectedRequestException,
			// which ends in the failure branch below.
			if(!"POST".equals(request.getMethod())){
				throw new UnexpectedRequestException();
			}
			// getParameterValues returns null when no List_Selected value was sent, and that null
			// is passed to the monitor unchanged.
			String[] ids = request.getParameterValues("List_Selected");
			getComponentLockerMonitor().releaseLockers(ids);
			// 写入系统日志
			if(UserOperHelper.allowLogOper("releaseLockers", modelName)){
				// Unlike the list handlers, no rows are logged here; only the event type and the
				// model are set.
				UserOperHelper.setEventType(
						ResourceUtil.getString(
				"component-locker:botton.componentLockerMain.release"));
				UserOperHelper.setModelNameAndModelDesc(
						modelName, ResourceUtil.getString(
						"component-locker:module.component.locker"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-listTimeoutLockers", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

}
