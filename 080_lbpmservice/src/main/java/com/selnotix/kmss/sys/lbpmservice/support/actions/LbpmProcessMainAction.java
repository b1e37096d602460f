/*
 * Web action handlers that let a document's workflow be saved, submitted, inspected and partly
 * controlled from the browser. Each handler reads request parameters and the bound form, hands the
 * real work to the lbpm process service, the execute service or the access manager, and answers
 * either with a forward name or with text or JSON written straight to the response. Most handlers
 * follow one pattern: start a TimeCounter, reject the wrong HTTP method with
 * UnexpectedRequestException, collect any exception into KmssMessages, then save a KmssReturnPage
 * and choose the failure or success forward. Handlers that return null have already written their
 * response body. Service beans are looked up lazily and kept in fields, while a static cache holds
 * reminder cooldown deadlines that are checked before press operations.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.ProcessServiceManagerImp;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModelAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmProcessMainForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class LbpmProcessMainAction extends ExtendAction {
	private static final Logger logger = LoggerFactory.getLogger(LbpmProcessMainAction.class);
	private ILbpmProcessService lbpmProcessService;

	/**
	 * Shared by every instance and request; updateByPanel reads entries keyed by user id +
	 * "reminderCooldown" + task id whose values are Date deadlines, and removes an entry once its
	 * deadline has passed.
	 */
	public static final KmssCache kmssCache = new KmssCache(LbpmHistoryWorkitemAction.class);

	/**
	 * Looks up the lbpmProcessService bean on first use and reuses the field afterwards; every
	 * handler here reaches the process service through this method, and the narrowed return type
	 * spares callers a cast.
	 */
	@Override
	protected ILbpmProcessService getServiceImp(HttpServletRequest request) {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	private ProcessExecuteService processExecuteService;

	/**
	 * Lazily resolves the lbpmProcessExecuteService bean; in this class only getSubprocessAjax
	 * uses it, to load a process instance.
	 */
	public ProcessExecuteService getProcessExecuteService() {
		if (processExecuteService == null) {
			processExecuteService = (ProcessExecuteService) getBean(
					"lbpmProcessExecuteService");
		}
		return processExecuteService;
	}

	// 暂存草稿
	public ActionForward saveDraft(ActionMapping mapping, ActionForm form,
								   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Stores the posted workitem data as a draft through addWorkitemData; only POST is
		// accepted, and any other method raises UnexpectedRequestException, which lands in
		// messages like any service failure.
		TimeCounter.logCurrentTime("Action-saveDraft", true, getClass());
		KmssMessages messages = new KmssMessages();
		// With ajax=true the outcome is written as a localized text string and null is returned,
		// so no page forward happens; otherwise a return page with messages is saved and a forward
		// is chosen.
		boolean isAjax = "true".equals(request.getParameter("ajax"));
		Exception ex = null;
		try {
			if ("POST".equals(request.getMethod())) {
				getServiceImp(request).addWorkitemData(
						(ISysLbpmMainForm) form, request);
			} else {
				throw new UnexpectedRequestException();
			}

		} catch (Exception e) {
			// Kept so the ajax branch can log the cause; the non-ajax branch only shows the
			// messages.
			ex = e;
			messages.addError(e);
		}
		if (isAjax) {
			response.setContentType("text/javascript;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
		}
		TimeCounter.logCurrentTime("Action-saveDraft", false, getClass());
		// 操作失败
		if (messages.hasError()) {
			if (isAjax) {
				logger.error("暂存失败", ex);
				StringBuilder sb = new StringBuilder(100);
				sb.append(ResourceUtil.getString("lbpmProcess.saveDraf.fail",
						"sys-lbpmservice"));
				// The failure text is also recorded in the user operation log before it is printed
				// to the caller.
				UserOperHelper.logErrorMessage(sb.toString());
				response.getWriter().print(sb.toString());
				return null;
			}
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}

		if (isAjax) {
			response.getWriter().print(
					ResourceUtil.getString("lbpmProcess.saveDraf.success",
							"sys-lbpmservice"));
			return null;
		}
		// 提供button
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.addButton(0)
				.save(request);

		return getActionForward("success", mapping, form, request, response);
	}

	// 获取通知处理人ids
	public ActionForward getNoticeHandlers(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Asks the service for the handlers to notify for the posted form; for ajax calls it
		// prints the returned string, or an empty string when the result is null or empty.
		TimeCounter
				.logCurrentTime("Action-getNoticeHandlerIds", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean isAjax = "true".equals(request.getParameter("ajax"));
		Exception ex = null;
		String noticeHanlders = null;
		try {
			if ("POST".equals(request.getMethod())) {
				noticeHanlders = getServiceImp(request).getNoticeHandlers(
						(ISysLbpmMainForm) form, request);
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			ex = e;
			messages.addError(e);
		}
		if (isAjax) {
			response.setContentType("text/javascript;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
		}
		TimeCounter
				.logCurrentTime("Action-getNoticeHandlerIds", false, getClass());
		// 操作失败
		if (messages.hasError()) {
			if (isAjax) {
				// On ajax failure only the log records the error and the body stays empty, so the
				// caller receives the same empty output as when no handlers are found.
				logger.error("获取失败", ex);
				return null;
			}
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}

		if (isAjax) {
			response.getWriter().print(
					StringUtil.isNotNull(noticeHanlders) ? noticeHanlders
							: "");
			return null;
		}
		// 提供button
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.addButton(0)
				.save(request);

		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * update方法, 保存数据(这里并非新增，而是将业务数据保存到工作流中)<br>
	 * <b>特权人或者起草人保存</b>流程数据
	 */
	public ActionForward update(ActionMapping mapping, ActionForm form,
								HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Saves the posted panel data into the workflow without advancing it: attachments bound to
		// the form are saved first, then the business form goes to updateByPanel.
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		LbpmProcessMainForm lbpmProcessForm = (LbpmProcessMainForm) form;
		try {
			if ("POST".equals(request.getMethod())) {
				// Marks the operation log as an update of all fields; the mechanical-operation
				// flag below is set only when a log parameter map exists for this request.
				UserOperHelper.logUpdate("*");
				if (UserOperHelper.getParam() != null) {// 此处判断是否是机械操作记录
					UserOperHelper.getParam().put(
							"--#MECH_OPER_TYPE#--",
							"--#4B#--");
				}
				// The flag is removed in finally so that a failure in the attachment save or in
				// updateByPanel does not leave it in the request's log parameters.
				try {
					ISysAttachmentService atService = (ISysAttachmentService) SpringBeanUtil
							.getBean("sysAttachmentService");
					atService.saveByLbpmForm(lbpmProcessForm);
					getServiceImp(request).updateByPanel(
							lbpmProcessForm.getSysWfBusinessForm());
				} finally {
					if (UserOperHelper.getParam() != null) {// 此处判断是否是机械操作记录
						UserOperHelper.getParam().remove(
								"--#MECH_OPER_TYPE#--");
					}
				}
			} else {
				throw new UnexpectedRequestException();
			}

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// 操作失败
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}

		// 提供button
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		// After success a back button is added that points at the document's view URL from the
		// data dictionary, with its ${...} placeholders filled with the model id; if the model is
		// unknown or has no URL, only the default button remains.
		String fdModelId = lbpmProcessForm.getSysWfBusinessForm()
				.getFdModelId();
		String fdModelName = lbpmProcessForm.getSysWfBusinessForm()
				.getFdModelName();
		SysDictModel model = SysDataDict.getInstance().getModel(fdModelName);
		if (model != null && !StringUtil.isNull(model.getUrl())) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					"button.back",
					formatModelUrl(fdModelId, model.getUrl()), false)
					.save(request);
		}

		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Substitutes the given value for each ${name} placeholder in url, whatever the name is; for
	 * example "/doc.do?method=view&fdId=${fdId}" with value "A1" becomes
	 * "/doc.do?method=view&fdId=A1". An empty url gives null.
	 */
	private String formatModelUrl(String value, String url) {
		if (StringUtil.isNull(url)) {
			return null;
		}
		// 替换url中的${}
		Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
		Matcher m = p.matcher(url);
		// The matcher walks the original string while url is reassigned, so every placeholder of
		// the input is visited; a replacement that throws is ignored and leaves url as it was for
		// that placeholder.
		while (m.find()) {
			String property = m.group(1);
			try {
				url = StringUtil.replace(url, "${" + property + "}", value);
			} catch (Exception e) {
			}
		}

		return url;
	}

	/**
	 * updateByPanel方法, 提交数据(这里所提交的数据并非保存到工作流，而是<b>提交到工作流</b>)
	 */
	public ActionForward updateByPanel(ActionMapping mapping, ActionForm form,
									   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Submits the panel operation to the workflow engine. Unlike update, it neither saves
		// attachments nor forwards, and it always answers with the text "&operationKey=success" or
		// "&operationKey=failure".
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		if (logger.isDebugEnabled()) {
			logger.debug("将特权人或起草人操作的流程信息提交到Action");
		}
		try {
			if ("POST".equals(request.getMethod())) {
				LbpmProcessMainForm lbpmProcessForm = (LbpmProcessMainForm) form;
				LbpmProcessForm sysWfBusinessForm = lbpmProcessForm
						.getSysWfBusinessForm();
				UserOperHelper.logUpdate("*");
				if (UserOperHelper.getParam() != null) {// 此处判断是否是机械操作记录
					UserOperHelper.getParam().put("--#MECH_OPER_TYPE#--",
							"--#4B#--");
				}
				// 判断是否是催办操作
				JSONObject params = null;
				// fdParameterJson holds the operation parameters; an unparsable value is logged
				// and turned into a RuntimeException, so the request fails instead of going ahead
				// without them.
				try {
					params = JSONObject.fromObject(sysWfBusinessForm.getFdParameterJson());
				} catch (Exception ex) {
					logger.error("操作参数解析出错 - parse operation json parameter error: "+sysWfBusinessForm.getFdParameterJson()+" -> ",ex);
					throw new RuntimeException("操作参数解析出错");
				}
				// Only the two press operation types are subject to the cooldown, and only when a
				// taskId is given.
				if (params != null && ("drafter_press".equals(params.optString("operationType"))
						||
						"history_handler_press".equals(params.optString("operationType")))
				) {
					String taskId = params.optString("taskId");
					if (StringUtil.isNotNull(taskId)) {
						// The key combines the current user and the task, so each user has a
						// separate cooldown per task, and the stored Date is the moment the
						// cooldown ends. Example: a deadline of 10:05 checked at 10:03 fails the
						// request, while at 10:06 the entry is removed and the press goes ahead.
						String userId = UserUtil.getUser().getFdId();  Object pressDateTime = kmssCache.get(userId + "reminderCooldown" + taskId);
						// 如果之前已操作，则判断是否仍在冷却时长内——true：报错 false:移除缓存
						if (pressDateTime != null) {
							Date pressDateTimeNow = (Date) pressDateTime;
							if (pressDateTimeNow.getTime() > new Date().getTime()) {
								throw new RuntimeException("催办操作冷却时间未到");
							} else {
								kmssCache.remove(userId + "reminderCooldown" + taskId);
							}
						}
					}
				}
				// Removing the flag in finally covers failures of the service call itself.
				try {
					getServiceImp(request).updateByPanel(sysWfBusinessForm);
				} finally {
					if (UserOperHelper.getParam() != null) {// 此处判断是否是机械操作记录
						UserOperHelper.getParam().remove(
								"--#MECH_OPER_TYPE#--");
					}
				}
			} else {
				throw new UnexpectedRequestException();
			}

		} catch (Exception e) {
			// Repeats the removal for exceptions raised before the inner try, such as bad
			// parameter JSON or an active cooldown, which would otherwise leave the flag set.
			if (UserOperHelper.getParam() != null) {// 此处判断是否是机械操作记录
				UserOperHelper.getParam().remove("--#MECH_OPER_TYPE#--");
			}
			messages.addError(e);
			logger.error("执行流程操作失败：", e);
		}
		// Headers and body are written even on failure; the messages saved in the return page
		// carry the details, while the body only says success or failure.
		response.setContentType("text/javascript;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// 操作失败
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			response.getWriter().print("&operationKey=failure");
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					1).addButton(0).save(request);
			response.getWriter().print("&operationKey=success");
		}

		return null;
	}

	/**
	 * Shows the success page with an empty message list and only button 0.
	 */
	public ActionForward success(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-success", true, getClass());
		KmssMessages messages = new KmssMessages();
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Shows the failure page with an empty message list and only button 0.
	 */
	public ActionForward failure(ActionMapping mapping,
			ActionForm form,
								 HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-failure", true, getClass());
		KmssMessages messages = new KmssMessages();
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
				.save(request);
		return getActionForward("failure", mapping, form, request, response);
	}

	// 流程子流程列表
	public ActionForward listNodeSubs(ActionMapping mapping, ActionForm form,
									  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Lists the child processes of parentId for display, optionally limited to those started
		// from nodeId, pairing each with its main document; when parentId is empty nothing is set,
		// but the listNodeSubs forward is still returned.
		TimeCounter.logCurrentTime("Action-listNodeSubs", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if ("GET".equals(request.getMethod())) {
				String parentId = request.getParameter("parentId");
				String nodeId = request.getParameter("nodeId");
				// 列出子流程审批详情
				if (StringUtil.isNotNull(parentId)) {
					LbpmProcess parent = (LbpmProcess) getServiceImp(request)
							.findByPrimaryKey(parentId);
					List<LbpmProcess> subs = parent.getFdChildren();
					// Children are ordered by creation time, and a missing time counts as 0 so it
					// sorts first; this ordered list is also exposed unfiltered as subProcesses.
					Collections.sort(subs, new Comparator<LbpmProcess>() {
						@Override
						public int compare(LbpmProcess o1, LbpmProcess o2) {
							Date d1 = o1.getFdCreateTime();
							Date d2 = o2.getFdCreateTime();
							long t1 = (d1 == null ? 0 : d1.getTime());
							long t2 = (d2 == null ? 0 : d2.getTime());
							return Long.compare(t1, t2);
						}
					});
					List<Map<String, Object>> models = new ArrayList<Map<String, Object>>();
					for (LbpmProcess process : subs) {
						// An empty nodeId keeps every child; otherwise only children whose
						// fdParentNodeId equals nodeId are kept.
						if (StringUtil.isNull(nodeId)
								|| process.getFdParentNodeId().equals(nodeId)) {
							Map<String, Object> modelMap = new HashMap<String, Object>();
							IBaseModel mainModel = getServiceImp(request)
									.findByPrimaryKey(
											process.getFdModelId(),
											process
													.getFdModelName(),
											false);
							modelMap.put("model", mainModel);
							modelMap.put("process", process);
							models.add(modelMap);
						}
					}
					// Rows are then ordered by their document's docStatus: when both statuses
					// begin with a character up to '3' the string order is reversed, otherwise it
					// is ascending. For example "30" comes before "20", and "30" also comes before
					// "40". Each document must implement IDocStatusModel and have a non-empty
					// status, or the cast or charAt throws and the request goes to failure.
					Collections.sort(models, new Comparator<Map<String, Object>>() {
						@Override
						public int compare(Map<String, Object> o1,
								Map<String, Object> o2) {
							IDocStatusModel m1 = ((IDocStatusModel) o1
									.get("model"));
							IDocStatusModel m2 = ((IDocStatusModel) o2
									.get("model"));
							int result = m1.getDocStatus().compareTo(
									m2.getDocStatus());
							if (m1.getDocStatus().charAt(0) <= '3'
									&& m2.getDocStatus().charAt(0) <= '3') {
								return -result;
							} else {
								return result;
							}
						}
					});
					request.setAttribute("mainModels", models);
					request.setAttribute("subProcesses", subs);
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listNodeSubs", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		return getActionForward("listNodeSubs", mapping, form, request,
				response);
	}

	// 查看子流程
	public ActionForward viewSub(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Shows the child process named by fdId through loadProcessForView and forwards to
		// viewSub; only GET is accepted.
		TimeCounter.logCurrentTime("Action-viewSub", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if ("GET".equals(request.getMethod())) {
				String processId = request.getParameter("fdId");
				LbpmProcess process = (LbpmProcess) getServiceImp(request)
						.findByPrimaryKey(processId);
				loadProcessForView(process, request, form);
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-viewSub", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		return getActionForward("viewSub", mapping, form, request, response);
	}

	// 查看主流程
	public ActionForward viewParent(ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Shows the parent of the process named by fdId. With no parent, an errors.noRecord
		// message is saved and failure is returned at once, before the closing timing log.
		TimeCounter.logCurrentTime("Action-viewParent", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if ("GET".equals(request.getMethod())) {
				String processId = request.getParameter("fdId");
				LbpmProcess process = (LbpmProcess) getServiceImp(request)
						.findByPrimaryKey(processId);
				if (process.getFdParent() == null) {
					messages.addMsg(new KmssMessage(
							"errors.noRecord"));
					KmssReturnPage.getInstance(request).addMessages(messages)
							.save(request);
					return getActionForward("failure",
							mapping, form, request, response);
				}
				// The form id is switched to the parent's id before loading, so that
				// loadProcessForm, which receives only the form, works on the parent rather than
				// the child.
				ISysLbpmMainFormAdapter sysWorkflowForm = (ISysLbpmMainFormAdapter) form;
				sysWorkflowForm.setFdId(process.getFdParent().getFdId());
				loadProcessForView(process.getFdParent(), request, form);
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-viewParent", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		return getActionForward("viewParent", mapping, form, request, response);
	}

	// 获取流程文档信息
	private void loadProcessForView(LbpmProcess process,
			HttpServletRequest request, ActionForm form) throws Exception {
		// Fills the bound form through the process service, then exposes the process's main
		// document, its context-prefixed view URL and the form, under its configured form name, as
		// request attributes for the view page.
		ISysLbpmMainFormAdapter sysWorkflowForm = (ISysLbpmMainFormAdapter) form;
		getServiceImp(request).loadProcessForm(sysWorkflowForm);
		IBaseModel mainModel = getServiceImp(request)
				.findByPrimaryKey(process.getFdModelId(),
						process.getFdModelName(), false);
		request.setAttribute("mainModel", mainModel);
		request.setAttribute("mainModelUrl", request.getContextPath()
				+ ModelUtil.getModelUrl(mainModel));
		// docStatus is copied onto the form only when the main document tracks a status.
		if (mainModel instanceof IDocStatusModel) {
			sysWorkflowForm.setDocStatus(((IDocStatusModel) mainModel)
					.getDocStatus());
		}
		request.setAttribute(getFormName(sysWorkflowForm, request),
				sysWorkflowForm);
	}

	/**
	 * 将子流程对应的业务文档信息加入列表
	 * 
	 * @param request
	 * @param subs
	 * @param sub
	 * @throws Exception
	 */
	private void addRecoverProcess(HttpServletRequest request,
			JSONArray subs, LbpmProcess sub) throws Exception {
		// Appends one JSON row describing the child's main document: id, context-prefixed view
		// URL, subject and creator name. The document must implement ISysLbpmMainModelAdapter and
		// have a creator.
		ISysLbpmMainModelAdapter mainModel = (ISysLbpmMainModelAdapter) this
				.getServiceImp(request).findByPrimaryKey(sub.getFdModelId(),
						sub.getFdModelName(), false);// 获取业务模板数据
		String url = ModelUtil.getModelUrl(mainModel, sub.getFdModelName());
		url = request.getContextPath() + url;
		JSONObject row = new JSONObject();
		row.put("id", mainModel.getFdId());
		row.put("url", url);
		row.put("name", mainModel.getDocSubject());
		row.put("creator", mainModel.getDocCreator().getFdName());
		subs.add(row);

	}

	/**
	 * 获取需要恢复的子流程
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getSubprocessAjax(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Returns JSON that lists the children of process fdId that can be recovered, meaning
		// those with fdSubStatus 0 and an fdStatus other than "30". When fdId is empty, success is
		// "false" and no processes are sent, and any error also forces success to "false".
		TimeCounter.logCurrentTime("Action-getSubprocessAjax", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		try {
			// POST/AJAX请求
			if ("POST".equals(request.getMethod())) {
				String processId = request.getParameter("fdId");
				String nodeIdStr = request.getParameter("nodeIds");
				if (StringUtil.isNotNull(processId)) {
					ProcessInstanceInfo processInstanceInfo = getProcessExecuteService()
							.load(processId);
					// The process object comes from the execute service's instance info rather
					// than from the process service.
					LbpmProcess process = (LbpmProcess) processInstanceInfo
							.getProcessInstance();
					JSONArray subs = new JSONArray();
					// 选中了，抓取特定节点下的子流程
					if (StringUtil.isNotNull(nodeIdStr)) {
						// nodeIds is a ';'-separated list. It is sorted because binarySearch needs
						// sorted input, and a result above -1 means the child's parent node is in
						// the list. Example: "N3;N1" sorts to [N1, N3], so a child started from N3
						// is found at index 1 and one started from N2 is skipped.
						String[] nodeIds = nodeIdStr.split(";");
						Arrays.sort(nodeIds);
						for (LbpmProcess subProcess : process.getFdChildren()) {
							if (Arrays.binarySearch(nodeIds,
									subProcess.getFdParentNodeId()) > -1
									&& subProcess.getFdSubStatus() == 0
									&& !"30"
											.equals(subProcess.getFdStatus())) {
								addRecoverProcess(request, subs,
										subProcess);
							}
						}
					} else {
						// 抓取全部未处理子流程
						for (LbpmProcess subProcess : process
								.getFdChildren()) {
							// With no node selection, every child that passes the same status test
							// is listed.
							if (subProcess.getFdSubStatus() == 0
									&& !"30"
											.equals(subProcess.getFdStatus())) {
								addRecoverProcess(request, subs, subProcess);
							}
						}
					}
					result.put("processes", subs);
					result.put("success", "true");
				} else {
					result.put("success", "false");
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("ajax获取子流程报错", e);
		}
		TimeCounter.logCurrentTime("Action-getSubprocessAjax", false, getClass());
		if (messages.hasError()) {
			result.put("success", "false");
		}
		// The JSON is written as text/html, and null is returned because the body is already
		// complete.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(result.toString());
		return null;
	}

	// 检查是否有进行中的子流程
	public ActionForward checkSubInProcessAjax(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reports whether process fdId has any child whose fdStatus is neither "30" nor "00"; the
		// flag starts as "false" and the loop stops at the first match. Example: statuses
		// ["30","20"] give "true", while ["00","30"] give "false".
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		result.put("checkSubInProcess", "false");
		try {
			// POST/AJAX请求
			if ("POST".equals(request.getMethod())) {
				String processId = request.getParameter("fdId");
				LbpmProcess process = (LbpmProcess) getServiceImp(request)
						.findByPrimaryKey(processId);
				List<LbpmProcess> subProcessList = process.getFdChildren();
				for (LbpmProcess subProcess : subProcessList) {
					if (!"30".equals(subProcess.getFdStatus())
							&& !"00".equals(subProcess.getFdStatus())) {
						result.put("checkSubInProcess", "true");
						break;
					}
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("检查进行中的子流程失败", e);
			// On error the status becomes 500, but the body still carries the JSON with whatever
			// flag was set before the failure.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(result.toString());
		return null;
	}

	// 查看流程文档
	public ActionForward viewProcess(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Loads the main document of process fdId through the service bean that the data
		// dictionary names for the process's model, converts it to its form, exposes it under its
		// form name and as formName, then forwards by type.
		TimeCounter.logCurrentTime("Action-viewProcess", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if ("GET".equals(request.getMethod())) {
				String processId = request.getParameter("fdId");
				LbpmProcess process = (LbpmProcess) getServiceImp(request)
						.findByPrimaryKey(processId);
				// fdModelName must be non-empty, otherwise Assert throws and the request ends in
				// failure.
				Assert.hasLength(process.getFdModelName());
				String serviceName = SysDataDict.getInstance().getModel(
						process.getFdModelName()).getServiceBean();
				IBaseService service = (IBaseService) SpringBeanUtil
						.getBean(serviceName);
				// The main document is looked up with the process id itself, so the process and
				// its document are expected to share an id.
				IBaseModel baseModel = service.findByPrimaryKey(processId);
				IExtendForm extendForm = service.convertModelToForm(null,
						baseModel, new RequestContext(request));

				String formName = this.getFormName(extendForm, request);
				request.setAttribute("formName", formName);
				request.setAttribute(formName, extendForm);
				String domain = request.getParameter("domain");
				if (StringUtil.isNotNull(domain)) {
					request.setAttribute("domain", domain);
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// An empty type forwards to viewProcess, "mobile" forwards to viewMobile, and any other
		// value is used unchanged as the forward name; type is resolved even after an error but
		// only used on success.
		String type = request.getParameter("type");
		if (StringUtil.isNull(type)) {
			type = "viewProcess";
		} else if ("mobile".equals(type)) {
			type = "viewMobile";
		}
		TimeCounter.logCurrentTime("Action-viewProcess", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		return getActionForward(type, mapping, form, request, response);
	}

	// 编辑流程文档
	public ActionForward editProcess(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Uses the same lookup as viewProcess, but the default forward is editProcess and "mobile"
		// maps to editMobile.
		TimeCounter.logCurrentTime("Action-editProcess", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if ("GET".equals(request.getMethod())) {
				String processId = request.getParameter("fdId");
				LbpmProcess process = (LbpmProcess) getServiceImp(request)
						.findByPrimaryKey(processId);
				Assert.hasLength(process.getFdModelName());
				String serviceName = SysDataDict.getInstance().getModel(
						process.getFdModelName()).getServiceBean();
				IBaseService service = (IBaseService) SpringBeanUtil
						.getBean(serviceName);
				IBaseModel baseModel = service.findByPrimaryKey(
						processId);
				IExtendForm extendForm = service.convertModelToForm(null,
						baseModel, new RequestContext(request));
				String formName = this.getFormName(extendForm, request);
				request.setAttribute("formName", formName);
				request.setAttribute(formName, extendForm);
				String domain = request.getParameter("domain");// 获取自定义的域，用于多种前台展示
				if (StringUtil.isNotNull(domain)) {
					request.setAttribute("domain", domain);
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		String type = request.getParameter("type");
		if (StringUtil.isNull(type)) {
			type = "editProcess";
		} else if ("mobile".equals(type)) {
			type = "editMobile";
		}
		TimeCounter.logCurrentTime("Action-editProcess", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		return getActionForward(type, mapping, form, request, response);
	}

	// 查看流程图
	public ActionForward viewChart(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Only passes fdId on as the processId attribute when it is present, then forwards to
		// viewChart; no process data is loaded here.
		TimeCounter.logCurrentTime("Action-viewChart", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if ("GET".equals(request.getMethod())) {
				String processId = request.getParameter("fdId");
				if (StringUtil.isNotNull(processId)) {
					request.setAttribute("processId", processId);
				}
			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-viewChart", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		return getActionForward("viewChart", mapping, form, request, response);
	}

	/**
	 * 根据modelId获取流程模板模块id
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getTemplateModelIdByModelId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Treats modelId as a process key and prints that process's fdTemplateModelId; an empty
		// modelId or no matching process prints an empty string, and any exception prints its
		// message wrapped in <error> tags.
		TimeCounter.logCurrentTime("Action-getTemplateModelIdByModelId", true,
				getClass());
		String templateModelId = "";
		String errorMsg = null;
		try {
			String modelId = request.getParameter("modelId");
			if (StringUtil.isNotNull(modelId)) {
				ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
						.getBean("lbpmProcessService");
				LbpmProcess lbpmProcess = (LbpmProcess) lbpmProcessService
						.findByPrimaryKey(modelId);
				if (lbpmProcess != null) {
					templateModelId = lbpmProcess.getFdTemplateModelId();
				}
			}
		} catch (Exception e) {
			log.error("获取流程模板模块id异常", e);
			errorMsg = "<error>" + e.getMessage() + "</error>";
		}
		TimeCounter.logCurrentTime("Action-getTemplateModelIdByModelId", false,
				getClass());
		response.setContentType("text/javascript;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		if (StringUtil.isNotNull(errorMsg)) {
			response.getWriter().print(errorMsg);
		} else {
			response.getWriter().print(templateModelId);
		}
		return null;
	}

	/**
	 * <p
	 * Functiion: getHandlerRoleInfoNamesByOrgConfig
	 * </p>
	 * <p>
	 * Description:根据组织架构设置，获取处理人角色的名称
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getHandlerRoleInfoNamesByOrgConfig(
			ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getHandlerRoleInfoNamesByOrgConfig",
				true, getClass());
		// Headers are set before the service call; the service's names string is printed, or the
		// exception message inside <error> tags if the call throws.
		response.setContentType("text/javascript;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		String errorMsg = "";
		String handlerRoleInfoNames = "";
		try {
			handlerRoleInfoNames = getServiceImp(request)
					.getHandlerRoleInfoNamesByOrgConfig(
							new RequestContext(request));
		} catch (Exception e) {
			log.error("获取处理人角色的名称异常", e);
			errorMsg = "<error>" + e.getMessage() + "</error>";
		}
		TimeCounter.logCurrentTime("Action-getHandlerRoleInfoNamesByOrgConfig",
				false, getClass());
		if (StringUtil.isNotNull(errorMsg)) {
			response.getWriter().print(errorMsg);
		} else {
			response.getWriter().print(handlerRoleInfoNames);
		}
		return null;
	}

	/**
	 * <p
	 * Functiion: getHandlerRoleInfoIsSameParent
	 * </p>
	 * <p>
	 * Description:根据组织架构设置，判断处理人角色是否属于同一上级
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getHandlerRoleInfoIsSameParent(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getHandlerRoleInfoIsSameParent",
				true, getClass());
		// Prints true or false from the service, or the exception message inside <error> tags when
		// the check throws.
		response.setContentType("text/javascript;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		String errorMsg = "";
		boolean isSame = false;
		try {
			isSame = getServiceImp(request).getHandlerRoleInfoIsSameParent(
					new RequestContext(request));
		} catch (Exception e) {
			log.error("获取处理人角色的名称异常", e);
			errorMsg = "<error>" + e.getMessage() + "</error>";
		}
		TimeCounter.logCurrentTime("Action-getHandlerRoleInfoIsSameParent",
				false, getClass());
		if (StringUtil.isNotNull(errorMsg)) {
			response.getWriter().print(errorMsg);
		} else {
			response.getWriter().print(isSame);
		}
		return null;
	}

	/**
	 * Instance parameter key that marks which user claimed a node; its value is the claimant's
	 * user id.
	 */
	private static final String HAS_ROB_TODO_KEY = "hasRobTodo";

	/**
	 * Lets the current user claim node fdNodeId of process fdProcessId. If no hasRobTodo parameter
	 * exists yet for that node, one is created with the user's id and status true is returned;
	 * otherwise status false comes back with a message naming the earlier claimant and the time of
	 * the claim.
	 */
	public ActionForward updateIsCanRobTodo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateIsCanRobTodo", true,
				getClass());
		JSONObject jsonObject = new JSONObject();
		try {
			String fdNodeId = request.getParameter("fdNodeId");
			String fdProcessId = request.getParameter("fdProcessId");
			AccessManager accessManager = (AccessManager) SpringBeanUtil
					.getBean("accessManager");
			ProcessServiceManagerImp manager = (ProcessServiceManagerImp) SpringBeanUtil
					.getBean("lbpmProcessServiceManager");
			LbpmProcess fdProcess = accessManager.get(
					LbpmProcess.class, fdProcessId);
			// An unknown node id raises a bare Exception, so the generic failure JSON is sent.
			LbpmNode fdNode = fdProcess.getNodeByNodeId(fdNodeId);
			if (fdNode == null) {
				throw new Exception();
			}
			// ProcessParameters binds the access manager to this process and is used to write the
			// claim only when none exists yet.
			ProcessParameters parameters = new ProcessParameters(accessManager,
					fdProcess);

			Map<String, String> params = new HashMap<>();
			params.put("processId", fdProcessId);
			params.put("taskId", fdNode.getFdId());
			params.put("taskType", fdNode.getFdActivityType());
			params.put("fdKeys", HAS_ROB_TODO_KEY);
			// Looks up an existing claim by process, node id, activity type and key, and only the
			// first match is used.
			LbpmProcessParameter parameter = (LbpmProcessParameter) accessManager
					.findFirst(
							"LbpmProcessParameter.findByProcessIdAndTaskIdAndTaskTypeAndFdkeys",
							params);
			if (parameter == null) {
				parameters.addInstanceParamValue(fdNode, HAS_ROB_TODO_KEY,
						UserUtil.getUser().getFdId());
				jsonObject
						.put("msg",
								ResourceUtil
										.getString(
												"sys-lbpmservice-node-robtodonode:FlowChartObject.Lang.Operation.robtodo.successMsg"));
				jsonObject.put("status", true);
			} else {
				// The claimant's name comes from the org service by the stored user id. The claim
				// time is derived from the parameter's own generated id and formatted as a
				// datetime in the user's locale; the two values fill {0} and {1} in the message.
				String fdName = manager.getOrgParseService()
						.findByPrimaryKey(parameter.getFdValue()).getFdName();
				String msg = ResourceUtil
						.getString("sys-lbpmservice-node-robtodonode:FlowChartObject.Lang.Operation.robtodo.errorMsg");
				msg = msg.replace("{0}", fdName);
				msg = msg.replace(
						"{1}",
						DateUtil
								.convertDateToString(
										IDGenerator.getIDCreateTime(parameter
												.getFdId()),
										"datetime",
										ResourceUtil.getLocaleByUser()));
				jsonObject.put("msg", msg);
				jsonObject.put("status", false);
			}
		} catch (Exception e) {
			// Any failure, including a missing process or node, yields status false with a fixed
			// message, and the exception is not logged.
			jsonObject.put("msg", "抢办失败！");
			jsonObject.put("status", false);
		}
		TimeCounter.logCurrentTime("Action-updateIsCanRobTodo", false,
				getClass());
		response.setContentType("text/javascript;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(jsonObject);
		return null;
	}

	/**
	 * Clears the hasRobTodo claim of node fdNodeId in process fdProcessId when that node exists;
	 * errors are only logged, and the response gets headers but no body.
	 */
	public ActionForward removeCanRobTodo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-updateIsCanRobTodo", true,
				getClass());
		try {
			String fdNodeId = request.getParameter("fdNodeId");
			String fdProcessId = request.getParameter("fdProcessId");
			AccessManager accessManager = (AccessManager) SpringBeanUtil
					.getBean("accessManager");
			LbpmProcess fdProcess = accessManager.get(
					LbpmProcess.class, fdProcessId);
			LbpmNode fdNode = fdProcess.getNodeByNodeId(fdNodeId);
			// A node id that does not resolve is skipped silently, leaving nothing to remove.
			if (fdNode != null) {
				ProcessParameters parameters = new ProcessParameters(
						accessManager, fdProcess);
				parameters.removeInstanceParam(fdNode, HAS_ROB_TODO_KEY);
			}
		} catch (Exception e) {
			logger.error("移除抢办标识失败", e);
		}
		TimeCounter.logCurrentTime("Action-updateIsCanRobTodo", false,
				getClass());
		response.setContentType("text/javascript;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		return null;
	}
}
