/*
 * Serves the web requests for tasks. It changes task status, attention and progress, prepares add,
 * copy and child forms, builds paged HQL queries for lists and analysis views, exports analysis
 * rows to a spreadsheet, and answers small JSON checks for the pages. Services are fetched lazily
 * from the bean container into instance fields and reused on later calls. Most handlers follow one
 * pattern: start a TimeCounter, work inside a try that collects errors into KmssMessages, save
 * those messages on the KmssReturnPage, then forward to "failure" or a success view. The query
 * helpers write both where-clause text and bound parameters into the same HQLInfo, so they must
 * all run before findPage or findList is called on it.
 */
package com.selnotix.kmss.sys.task.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskAnalyze;
import com.selnotix.kmss.sys.task.model.SysTaskConfig;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.model.SysTaskReject;
import com.selnotix.kmss.sys.task.service.ISysTaskAnalyzeService;
import com.selnotix.kmss.sys.task.service.ISysTaskEvaluateService;
import com.selnotix.kmss.sys.task.service.ISysTaskFeedbackService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.task.service.ISysTaskRejectService;
import com.selnotix.kmss.sys.task.util.ChartResult;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.exception.ConstraintViolationException;

/**
 * 待办任务应用构造类
 */
@SuppressWarnings("serial")
public class SysTaskMainAction extends ExtendAction {
	/**
	 * Main task service; empty until the first getServiceImp call fetches the "sysTaskMainService"
	 * bean, then reused for later requests.
	 */
	protected ISysTaskMainService sysTaskMainService;

	/**
	 * Analysis service, fetched lazily by getAnalyzeServiceImp; only getQueryByDeptHql uses it, to
	 * load the SysTaskAnalyze record behind a report.
	 */
	protected ISysTaskAnalyzeService sysTaskAnalyzeService;

	/**
	 * Organization element service, fetched lazily; used to load departments and their child
	 * elements for the department queries.
	 */
	private ISysOrgElementService sysOrgElementService;

	/**
	 * Organization core service, fetched lazily; used to resolve login names and ids into people
	 * and to expand org ids into person ids.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	/**
	 * Attachment service, fetched lazily; used to copy a source task's attachments into a new form
	 * when copying or adding a child.
	 */
	private ISysAttachmentService sysAttachmentService;

	/**
	 * Feedback service, fetched lazily; updateFinish hands the finishing feedback to it.
	 */
	private ISysTaskFeedbackService sysTaskFeedbackService;

	/**
	 * Reject service, fetched lazily; view uses it to find the rejects recorded against the task's
	 * performers.
	 */
	private ISysTaskRejectService sysTaskRejectService;

	/**
	 * Looks up the bean only while the field is null, so the container is queried once and later
	 * calls in any handler reuse the same service.
	 */
	@Override
    protected ISysTaskMainService getServiceImp(HttpServletRequest request) {
		if (sysTaskMainService == null) {
			sysTaskMainService = (ISysTaskMainService) getBean(
					"sysTaskMainService");
		}
		return sysTaskMainService;
	}

	/**
	 * Same lazy lookup as getServiceImp, for the analysis service; the request argument is not
	 * read.
	 */
	protected ISysTaskAnalyzeService getAnalyzeServiceImp(
			HttpServletRequest request) {
		if (sysTaskAnalyzeService == null) {
			sysTaskAnalyzeService = (ISysTaskAnalyzeService) getBean(
					"sysTaskAnalyzeService");
		}
		return sysTaskAnalyzeService;
	}

	/**
	 * Lazy getter; the first call stores the bean so later department lookups skip the container.
	 */
	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) getBean(
					"sysOrgElementService");
		}
		return sysOrgElementService;
	}

	/**
	 * Lazy getter for the core org service used by person lookups in createNewForm, initKKIMTask,
	 * getSomePerson and others.
	 */
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean(
					"sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	/**
	 * Lazy getter for the attachment service used by the copy and child-task handlers.
	 */
	public ISysAttachmentService getSysAttachmentService() {
		if (sysAttachmentService == null) {
			sysAttachmentService = (ISysAttachmentService) getBean(
					"sysAttachmentService");
		}
		return sysAttachmentService;
	}

	/**
	 * Lazy getter for the feedback service used by updateFinish.
	 */
	public ISysTaskFeedbackService getSysTaskFeedbackService() {
		if (sysTaskFeedbackService == null) {
			sysTaskFeedbackService = (ISysTaskFeedbackService) getBean(
					"sysTaskFeedbackService");
		}
		return sysTaskFeedbackService;
	}

	/**
	 * Lazy getter for the reject service used by view.
	 */
	public ISysTaskRejectService getSysTaskRejectService() {
		if (sysTaskRejectService == null) {
			sysTaskRejectService = (ISysTaskRejectService) getBean(
					"sysTaskRejectService");
		}
		return sysTaskRejectService;
	}

	/**
	 * 添加或取消关注任务
	 */
	public ActionForward updateAttention(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The timer is tagged "Action-edit", the same tag that the matching end call below uses.
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			// The task id names the task to toggle; with no id, nothing changes and the success
			// path still runs.
			String fdTaskId = request.getParameter("fdTaskId");
			String isAttention = request.getParameter("isAttention");
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId, null, true);
				// An empty isAttention adds attention through updateAttention, "true" removes it
				// through updateDisAttention, and any other value leaves the task unchanged.
				if (StringUtil.isNull(isAttention)) {
					getServiceImp(request).updateAttention(sysTaskMain);
				} else if ("true".equals(isAttention)) {
					getServiceImp(request).updateDisAttention(sysTaskMain);
				}
			}
		} catch (Exception e) {
			// Any lookup or service failure is kept as a message instead of propagating, so the
			// response below can report it.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		// The JSON status object is put on the "lui-source" request attribute for the page script
		// to read as true or false.
		JSONObject jsonObj = new JSONObject();
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			// On failure the status is false and the "failure" forward is used.
			jsonObj.accumulate("status", false);
			request.setAttribute("lui-source", jsonObj);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		// On success the same attribute carries status true.
		jsonObj.accumulate("status", true);
		request.setAttribute("lui-source", jsonObj);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 任务反馈已完成
	 */
	public ActionForward updateFinish(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Handles the finish feedback: the progress in effect now is kept as the last progress
		// before the feedback service runs.
		TimeCounter.logCurrentTime("Action-updateFinish", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			String fdTaskId = request.getParameter("fdTaskId");
			// Without a task id, or when the lookup finds no task, nothing is written and the
			// handler still reports success.
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId, null, true);
				if (sysTaskMain != null) {
					// Saving the current progress into fdLastProgress first lets updateUnFinish
					// later restore it; for example progress "60" becomes last progress "60"
					// before the feedback records completion.
					sysTaskMain.setFdLastProgress(sysTaskMain.getFdProgress());
					// The feedback service receives the task together with a RequestContext built
					// from this request and does the rest of the finishing work.
					getSysTaskFeedbackService().addFeedbackBackgroud(
							sysTaskMain, new RequestContext(request));
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The end timer call uses the "Action-edit" tag, not the "Action-updateFinish" tag of the
		// start call.
		TimeCounter.logCurrentTime("Action-edit", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 反馈未完成
	 */
	public ActionForward updateUnFinish(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Reverts a finished task to in-progress, restoring the progress that updateFinish saved.
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			String fdTaskId = request.getParameter("fdTaskId");
			// The isAttention value is read but not stored or used.
			request.getParameter("isAttention");
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId, null, true);
				if (sysTaskMain != null) {
					// The operation log entry is written before any setter runs, because it reads
					// the old values from the task to pair each with its new value.
					if (UserOperHelper.allowLogOper("Service_Update",
							getServiceImp(request).getModelName())) {
						// Each putSimple call records a field with its old value and the value it
						// is about to take, mirroring the three setters below.
						UserOperContentHelper.putUpdate(sysTaskMain)
								.putSimple("fdLastProgress",
										sysTaskMain.getFdLastProgress(), "")
								.putSimple("fdProgress",
										sysTaskMain.getFdProgress(),
										StringUtil.isNotNull(
												sysTaskMain.getFdLastProgress())
														? sysTaskMain
																.getFdLastProgress()
														: "0")
								.putSimple("fdStatus",
										sysTaskMain.getFdStatus(), "2");
					}
					// Progress goes back to the saved last progress, or "0" when none was saved;
					// for example last "60" and progress "100" gives progress "60", while an empty
					// last progress gives "0".
					sysTaskMain.setFdProgress(StringUtil.isNotNull(
							sysTaskMain.getFdLastProgress())
									? sysTaskMain.getFdLastProgress() : "0");
					// Clearing the saved value means a second revert without a new finish falls
					// back to "0".
					sysTaskMain.setFdLastProgress("");
					// Status "2" is the status that updateCancelStop also assigns to tasks whose
					// progress is below "100".
					sysTaskMain.setFdStatus("2");
					getServiceImp(request).update(sysTaskMain);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 暂停任务
	 */
	public ActionForward updateStop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Pauses a task together with every task that getAllChildTask returns for it.
		TimeCounter.logCurrentTime("Action-updateStop", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			String fdTaskId = request.getParameter("fdTaskId");
			if (StringUtil.isNotNull(fdTaskId)) {
				// The task is loaded without the extra lookup flags that updateFinish passes; an
				// id that finds nothing is handed to getAllChildTask as null.
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId);
				List<SysTaskMain> sysTaskMainList = getServiceImp(request)
						.getAllChildTask(sysTaskMain);
				// Each listed task that is not already in status "4" is logged, set to "4" and
				// updated with mode 1; tasks already in "4" are skipped, so repeating the call has
				// no effect on them.
				Iterator itera = sysTaskMainList.iterator();
				while (itera.hasNext()) {
					SysTaskMain sysTaskMain_ = (SysTaskMain) itera.next();
					// This check makes the pause idempotent: no duplicate log entries or updates
					// for tasks that are already paused.
					if (!"4".equals(sysTaskMain_.getFdStatus())) {
						if (UserOperHelper.allowLogOper("Service_Update",
								getServiceImp(request).getModelName())) {
							UserOperContentHelper.putUpdate(sysTaskMain_)
									.putSimple("fdStatus",
											sysTaskMain_.getFdStatus(), "4");
						}
						sysTaskMain_.setFdStatus("4");
						getServiceImp(request).update(sysTaskMain_, 1);
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateStop", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 取消暂停
	 */
	public ActionForward updateCancelStop(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Undoes updateStop over the same set of tasks, restoring a status from each task's
		// progress.
		TimeCounter.logCurrentTime("Action-updateCancelStop", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Unlike the other status handlers, this one does not reset the form first.
			String fdTaskId = request.getParameter("fdTaskId");
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId);
				List<SysTaskMain> sysTaskMainList = getServiceImp(request)
						.getAllChildTask(sysTaskMain);
				Iterator itera = sysTaskMainList.iterator();
				while (itera.hasNext()) {
					SysTaskMain sysTaskMain_ = (SysTaskMain) itera.next();
					// Only tasks currently in status "4" are touched; the old status is captured
					// before it is overwritten so the log can show both.
					if ("4".equals(sysTaskMain_.getFdStatus())) {
						String oldFdStatus = sysTaskMain_.getFdStatus();
						// A task at progress "100" returns to status "3", any other progress
						// returns to "2"; for example progress "40" gives "2".
						if ("100".equals(sysTaskMain_.getFdProgress())) {
							sysTaskMain_.setFdStatus("3");
						} else {
							sysTaskMain_.setFdStatus("2");
						}
						if (UserOperHelper.allowLogOper("Service_Update",
								getServiceImp(request).getModelName())) {
							UserOperContentHelper.putUpdate(sysTaskMain_)
									.putSimple("fdStatus", oldFdStatus,
											sysTaskMain_.getFdStatus());
						}
						// Mode 2 is passed here, while updateStop and closeTask pass mode 1.
						getServiceImp(request).update(sysTaskMain_, 2);
					}
				}
			}
		} catch (Exception e) {
			// The stack trace is printed in addition to being stored as an error message.
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateCancelStop", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 关闭任务
	 */
	public ActionForward closeTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Sets a single task to status "6"; unlike updateStop it does not walk the task's
		// children.
		TimeCounter.logCurrentTime("Action-closeTask", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			// This handler reads the "fdId" parameter, while most of the other status handlers
			// read "fdTaskId".
			String fdId = request.getParameter("fdId");
			if (StringUtil.isNotNull(fdId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdId, null, true);
				// The log entry captures the old status before the setter replaces it with "6".
				if (UserOperHelper.allowLogOper("Service_Update",
						getServiceImp(request).getModelName())) {
					UserOperContentHelper.putUpdate(sysTaskMain)
							.putSimple("fdStatus", sysTaskMain.getFdStatus(),
									"6");
				}
				sysTaskMain.setFdStatus("6");
				// Mode 1 is the same mode updateStop uses for its updates.
				getServiceImp(request).update(sysTaskMain, 1);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-closeTask", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 添加下级任务
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward addChildTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Prepares the form for a new child under the task named by fdTaskId and forwards to
		// "editChild".
		TimeCounter.logCurrentTime("Action-addChildTask", true, getClass());
		KmssMessages messages = new KmssMessages();
		// The parent task is loaded outside the try block, so a failure here propagates instead of
		// turning into a failure page.
		String fdId = request.getParameter("fdTaskId");
		SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
				.findByPrimaryKey(fdId);
		// A parent whose fdResolveFlag is "true" may not get children; the "e403" forward is
		// returned before any form work.
		if ("true".equals(sysTaskMain.getFdResolveFlag())) {
			return getActionForward("e403", mapping, form, request, response);
		}
		// The default plan completion is one day from now; for example a request made in the
		// afternoon gets tomorrow's date and the same clock time.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		Date nowDate = calendar.getTime();
		try {
			SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) form;
			// The parent id is set before createNewForm because that override reads fdParentId to
			// compute the new task's weight share under this parent.
			sysTaskMainForm.setFdParentId(sysTaskMain.getFdId());
			sysTaskMainForm.setFdParentName(sysTaskMain.getDocSubject());
			// createNewForm fills defaults into the same form object; its return value is used
			// below only to look up the form's request attribute name.
			ActionForm newForm = createNewForm(mapping, form, request, response);
			// Parent id and name are set again after createNewForm has run.
			sysTaskMainForm.setFdParentId(sysTaskMain.getFdId());
			sysTaskMainForm.setFdParentName(sysTaskMain.getDocSubject());
			sysTaskMainForm.setFdAppointId(UserUtil.getUser().getFdId());
			sysTaskMainForm.setFdAppointName(UserUtil.getUser().getFdName());
			// The child shares the parent's root: a parent that has a root passes it on, and a
			// top-level parent becomes the root itself; this replaces the root id that
			// createNewForm set from the form's own id.
			if (sysTaskMain.getRootSysTaskMain() != null) {
				sysTaskMainForm.setFdRootId(
						sysTaskMain.getRootSysTaskMain().getFdId());
			} else {
				sysTaskMainForm.setFdRootId(sysTaskMain.getFdId());
			}
			sysTaskMainForm
					.setFdPlanCompleteDate(DateUtil.convertDateToString(nowDate,
							"date", request.getLocale()));
			sysTaskMainForm
					.setFdPlanCompleteTime(DateUtil.convertDateToString(nowDate,
							"time", request.getLocale()));
			// The parent's own plan date and time travel with the form so the child's deadline can
			// be compared against them.
			sysTaskMainForm.setFdParentPlanCompleteDate(
					sysTaskMain.getFdPlanCompleteDate());
			sysTaskMainForm.setFdParentPlanCompleteTime(
					sysTaskMain.getFdPlanCompleteTime());
			// The category is inherited only when the parent has one; otherwise the form keeps
			// whatever category it had.
			if (sysTaskMain.getSysTaskCategory() != null) {
				sysTaskMainForm.setFdCategoryName(
						sysTaskMain.getSysTaskCategory().getFdName());
				sysTaskMainForm.setFdCategoryId(
						sysTaskMain.getSysTaskCategory().getFdId());
			}
			// A new child starts in status "1", the same starting status that saveTask sets.
			sysTaskMainForm.setFdStatus("1");
			// The parent's attachments are cloned into the child form's attachment map, added to
			// any entries the form already holds.
			Map map = getSysAttachmentService().getCloneAttachmentMap(
					sysTaskMain, SysTaskMain.class.getName());
			sysTaskMainForm.getAttachmentForms().putAll(map);
			// The source model link is copied only when both id and name are present, so a
			// half-filled link is never passed on.
			if (StringUtil.isNotNull(sysTaskMain.getFdModelId()) && StringUtil
					.isNotNull(sysTaskMain.getFdModelName())) {
				sysTaskMainForm.setFdModelId(sysTaskMain.getFdModelId());
				sysTaskMainForm.setFdModelName(sysTaskMain.getFdModelName());
			}
			if (StringUtil.isNotNull(sysTaskMain.getFdKey())) {
				sysTaskMainForm.setFdKey(sysTaskMain.getFdKey());
			}
			if (StringUtil.isNotNull(sysTaskMain.getFdSourceSubject())) {
				sysTaskMainForm.setFdSourceSubject(sysTaskMain
						.getFdSourceSubject());
			}

			if (StringUtil.isNotNull(sysTaskMain.getFdSourceUrl())) {
				sysTaskMainForm
						.setFdSourceUrl(sysTaskMain.getFdSourceUrl());
			}
			// The filled form is stored under the form name derived from the new form, which the
			// "editChild" view reads.
			request.setAttribute(getFormName(newForm, request), sysTaskMainForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-addChildTask", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editChild", mapping, form, request, response);
	}

	/**
	 * 复制
	 */
	public ActionForward copyTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Builds an edit form that copies the subject, people, content, category, notification
		// type, attachments and, when still in the future, the deadline of an existing task.
		TimeCounter.logCurrentTime("Action-copyTask", true, getClass());
		KmssMessages messages = new KmssMessages();
		// createNewForm runs first so defaults, such as a plan completion one day ahead, exist
		// before copied values overwrite them.
		SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) createNewForm(
				mapping, form, request, response);
		try {
			String fdTaskId = request.getParameter("fdTaskId");
			// The id is not checked here; a missing task causes an exception that becomes the
			// failure forward.
			SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
					.findByPrimaryKey(fdTaskId);
			// Reading the source task is recorded as a find in the operation log.
			UserOperHelper.logFind(sysTaskMain);
			sysTaskMainForm.setDocSubject(sysTaskMain.getDocSubject());
			List<SysOrgElement> performList = sysTaskMain.getToSysOrgPerform();
			// Performer ids and names are joined with ";" and the last separator is removed; for
			// example two performers with ids a and b give "a;b".
			if (performList != null && !performList.isEmpty()) {
				StringBuffer ids = new StringBuffer();
				StringBuffer names = new StringBuffer();
				for (SysOrgElement o : performList) {
					ids.append(o.getFdId() + ";");
					names.append(o.getFdName() + ";");
				}
				sysTaskMainForm.setFdPerformId(
						ids.substring(0, ids.toString().length() - 1));
				sysTaskMainForm.setFdPerformName(
						names.substring(0, names.toString().length() - 1));
			}
			List<SysOrgElement> CcList = sysTaskMain.getToSysOrgCc();
			// Copy recipients are joined the same way into the cc id and name fields.
			if (CcList != null && !CcList.isEmpty()) {
				StringBuffer ids = new StringBuffer();
				StringBuffer names = new StringBuffer();
				for (SysOrgElement o : CcList) {
					ids.append(o.getFdId() + ";");
					names.append(o.getFdName() + ";");
				}
				sysTaskMainForm.setFdCcIds(
						ids.substring(0, ids.toString().length() - 1));
				sysTaskMainForm.setFdCcNames(
						names.substring(0, names.toString().length() - 1));
			}
			if (StringUtil.isNotNull(sysTaskMain.getDocContent())) {
				sysTaskMainForm.setDocContent(sysTaskMain.getDocContent());
			}
			if (StringUtil.isNotNull(sysTaskMain.getFdSourceSubject())) {
				sysTaskMainForm.setFdSourceSubject(sysTaskMain.getFdSourceSubject());
			}
			if (StringUtil.isNotNull(sysTaskMain.getFdSourceUrl())) {
				sysTaskMainForm.setFdSourceUrl(sysTaskMain.getFdSourceUrl());
			}
			// A category that is no longer available is not copied, so the new task has no
			// category rather than an unavailable one.
			if ((sysTaskMain.getSysTaskCategory() != null) && (sysTaskMain
					.getSysTaskCategory().getFdIsAvailable())) {
				sysTaskMainForm.setFdCategoryId(
						sysTaskMain.getSysTaskCategory().getFdId());
				sysTaskMainForm.setFdCategoryName(
						sysTaskMain.getSysTaskCategory().getFdName());
			}
			if (sysTaskMain.getFdNotifyType() != null) {
				sysTaskMainForm.setFdNotifyType(sysTaskMain.getFdNotifyType());
			}
			Map map = getSysAttachmentService().getCloneAttachmentMap(
					sysTaskMain, SysTaskMain.class.getName());
			sysTaskMainForm.getAttachmentForms().putAll(map);
			// Only a deadline later than now is copied; a past deadline leaves the tomorrow
			// default from createNewForm in place, so a copy never starts already overdue.
			if (sysTaskMain.getFdPlanCompleteDateTime()
					.getTime() > new Date().getTime()) {
				sysTaskMainForm.setFdPlanCompleteDate(DateUtil
						.convertDateToString(
								sysTaskMain.getFdPlanCompleteDateTime(),
								"date",
								request.getLocale()));
				sysTaskMainForm.setFdPlanCompleteTime(DateUtil
						.convertDateToString(
								sysTaskMain.getFdPlanCompleteDateTime(),
								"time",
								request.getLocale()));
			}
			request.setAttribute(getFormName(sysTaskMainForm, request),
					sysTaskMainForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-copyTask", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// A copy opens in the normal "edit" view, not the child editor.
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * 复制下级任务
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward copyChildTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Combines two tasks: parent, root, model link and key come from the task named by
		// fdParentTaskId, while subject, people, content, category, notification type, attachments
		// and deadline come from the task named by fdTaskId.
		TimeCounter.logCurrentTime("Action-copyChildTask", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdTaskId");
		String fdParentTaskId = request.getParameter("fdParentTaskId");
		SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
				.findByPrimaryKey(fdId);
		// Reading the source task is logged before the parent is even loaded.
		UserOperHelper.logFind(sysTaskMain);
		SysTaskMain sysParentTaskMain = (SysTaskMain) getServiceImp(request)
				.findByPrimaryKey(fdParentTaskId);
		// The resolve-flag rule is checked on the target parent, as in addChildTask.
		if ("true".equals(sysParentTaskMain.getFdResolveFlag())) {
			return getActionForward("e403", mapping, form, request, response);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		Date nowDate = calendar.getTime();
		try {
			SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) form;
			// As in addChildTask, the parent id must be on the form before createNewForm so the
			// weight share is computed for this parent.
			sysTaskMainForm.setFdParentId(sysParentTaskMain.getFdId());
			sysTaskMainForm.setFdParentName(sysParentTaskMain.getDocSubject());
			ActionForm newForm = createNewForm(mapping, form, request, response);
			sysTaskMainForm.setFdParentId(sysParentTaskMain.getFdId());
			sysTaskMainForm.setFdParentName(sysParentTaskMain.getDocSubject());
			sysTaskMainForm.setFdAppointId(UserUtil.getUser().getFdId());
			sysTaskMainForm.setFdAppointName(UserUtil.getUser().getFdName());
			// The root comes from the target parent, not from the copied task, so the copy joins
			// the parent's tree.
			if (sysParentTaskMain.getRootSysTaskMain() != null) {
				sysTaskMainForm.setFdRootId(
						sysParentTaskMain.getRootSysTaskMain().getFdId());
			} else {
				sysTaskMainForm.setFdRootId(sysParentTaskMain.getFdId());
			}
			sysTaskMainForm
					.setFdPlanCompleteDate(DateUtil.convertDateToString(nowDate,
							"date", request.getLocale()));
			sysTaskMainForm
					.setFdPlanCompleteTime(DateUtil.convertDateToString(nowDate,
							"time", request.getLocale()));
			sysTaskMainForm.setFdParentPlanCompleteDate(
					sysParentTaskMain.getFdPlanCompleteDate());
			sysTaskMainForm.setFdParentPlanCompleteTime(
					sysParentTaskMain.getFdPlanCompleteTime());

			// Status starts at "1" regardless of the copied task's status.
			sysTaskMainForm.setFdStatus("1");
			if (StringUtil.isNotNull(sysParentTaskMain.getFdModelId()) && StringUtil
					.isNotNull(sysParentTaskMain.getFdModelName())) {
				sysTaskMainForm.setFdModelId(sysParentTaskMain.getFdModelId());
				sysTaskMainForm
						.setFdModelName(sysParentTaskMain.getFdModelName());
			}
			if (StringUtil.isNotNull(sysParentTaskMain.getFdKey())) {
				sysTaskMainForm.setFdKey(sysParentTaskMain.getFdKey());
			}
			// From here on the values come from the copied task instead of the parent.
			sysTaskMainForm.setDocSubject(sysTaskMain.getDocSubject());
			List<SysOrgElement> performList = sysTaskMain.getToSysOrgPerform();
			if (performList != null && !performList.isEmpty()) {
				StringBuffer ids = new StringBuffer();
				StringBuffer names = new StringBuffer();
				for (SysOrgElement o : performList) {
					ids.append(o.getFdId() + ";");
					names.append(o.getFdName() + ";");
				}
				sysTaskMainForm.setFdPerformId(
						ids.substring(0, ids.toString().length() - 1));
				sysTaskMainForm.setFdPerformName(
						names.substring(0, names.toString().length() - 1));
			}
			List<SysOrgElement> CcList = sysTaskMain.getToSysOrgCc();
			if (CcList != null && !CcList.isEmpty()) {
				StringBuffer ids = new StringBuffer();
				StringBuffer names = new StringBuffer();
				for (SysOrgElement o : CcList) {
					ids.append(o.getFdId() + ";");
					names.append(o.getFdName() + ";");
				}
				sysTaskMainForm.setFdCcIds(
						ids.substring(0, ids.toString().length() - 1));
				sysTaskMainForm.setFdCcNames(
						names.substring(0, names.toString().length() - 1));
			}
			if (StringUtil.isNotNull(sysTaskMain.getDocContent())) {
				sysTaskMainForm.setDocContent(sysTaskMain.getDocContent());
			}
			if (StringUtil.isNotNull(sysTaskMain.getFdSourceSubject())) {
				sysTaskMainForm.setFdSourceSubject(sysTaskMain.getFdSourceSubject());
			}
			if (StringUtil.isNotNull(sysTaskMain.getFdSourceUrl())) {
				sysTaskMainForm.setFdSourceUrl(sysTaskMain.getFdSourceUrl());
			}
			if ((sysTaskMain.getSysTaskCategory() != null) && (sysTaskMain
					.getSysTaskCategory().getFdIsAvailable())) {
				sysTaskMainForm.setFdCategoryId(
						sysTaskMain.getSysTaskCategory().getFdId());
				sysTaskMainForm.setFdCategoryName(
						sysTaskMain.getSysTaskCategory().getFdName());
			}
			if (sysTaskMain.getFdNotifyType() != null) {
				sysTaskMainForm.setFdNotifyType(sysTaskMain.getFdNotifyType());
			}
			Map map = getSysAttachmentService().getCloneAttachmentMap(
					sysTaskMain, SysTaskMain.class.getName());
			sysTaskMainForm.getAttachmentForms().putAll(map);
			// As in copyTask, a past deadline is not copied and the one-day default stays.
			if (sysTaskMain.getFdPlanCompleteDateTime()
					.getTime() > new Date().getTime()) {
				sysTaskMainForm.setFdPlanCompleteDate(DateUtil
						.convertDateToString(
								sysTaskMain.getFdPlanCompleteDateTime(),
								"date",
								request.getLocale()));
				sysTaskMainForm.setFdPlanCompleteTime(DateUtil
						.convertDateToString(
								sysTaskMain.getFdPlanCompleteDateTime(),
								"time",
								request.getLocale()));
			}
			request.setAttribute(getFormName(newForm, request), sysTaskMainForm);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-copyChildTask", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editChild", mapping, form, request, response);
	}

	/**
	 * 封装查询我的任务WhereBlock和参数
	 * 
	 * @param request -
	 *            请求对象
	 * @param hqlInfo -
	 *            HQlINFO
	 */
	private String getFindPageTaskQueryWhereBlock(HttpServletRequest request,
			HQLInfo hqlInfo) {
		// ”我的任务“增加条件：任务状态
		String fdStatus = request.getParameter("fdStatus");
		String rtnWhereBlock = "";
		if (StringUtil.isNotNull(fdStatus)) {
			// Several statuses may be requested at once; for example "1;2" becomes an IN over "1"
			// and "2".
			String[] fdStatusArray = fdStatus.split(";");
			rtnWhereBlock = HQLUtil.buildLogicIN("sysTaskMain.fdStatus",
					Arrays.asList(fdStatusArray));
		}
		// ”我的任务“增加条件：过期指判断条件
		rtnWhereBlock += getFindPagePastDue(request, hqlInfo, rtnWhereBlock);
		return rtnWhereBlock;
	}

	/**
	 * 封装被督办的任务WhereBlock和参数
	 * 
	 * @param request -
	 *            请求对象
	 * @param hqlInfo -
	 *            HQlINFO
	 */
	@SuppressWarnings("rawtypes")
	private String getFindPagePerformWhereBlock(HttpServletRequest request,
			HQLInfo hqlInfo) {
		// Restricts to tasks with a performer among the org ids in the current user's auth info,
		// then narrows by a single status and by overdue.
		String fdStatus = request.getParameter("fdStatus");
		String rtnWhereBlock = HQLUtil.buildLogicIN(
				"sysTaskMain.toSysOrgPerform.fdId",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		if (StringUtil.isNotNull(fdStatus)) {
			// Here the status is bound as a single equality parameter, unlike flag 3, which
			// accepts a ";"-separated list.
			rtnWhereBlock += " and sysTaskMain.fdStatus = :fdStatus ";
			hqlInfo.setParameter("fdStatus", fdStatus);
		}
		// 被督办任务是否过期增加条件判断
		rtnWhereBlock += getFindPagePastDue(request, hqlInfo, rtnWhereBlock);
		return rtnWhereBlock;
	}

	/**
	 * 封装我创建的任务WhereBlock和参数
	 * 
	 * @param request -
	 *            请求对象
	 * @param hqlInfo -
	 *            HQlINFO
	 */
	private String getFindPageAppoint_CreatorWhereBlock(HttpServletRequest request,
			HQLInfo hqlInfo) {
		// Matches tasks where the current user is either the appointer or the creator.
		String fdStatus = request.getParameter("fdStatus");
		// ”我创建的任务“ 任务提起人是我
		String rtnWhereBlock = "( sysTaskMain.fdAppoint.fdId = :fdAppointFdId or sysTaskMain.docCreator.fdId = :docCreatorFdId)";
		// Both named parameters receive the same user id so either role matches.
		hqlInfo.setParameter("fdAppointFdId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("docCreatorFdId",
				UserUtil.getUser().getFdId());
		// ”我创建的任务“增加条件：任务状态
		if (StringUtil.isNotNull(fdStatus)) {
			// A single status value narrows the list; the IN block is always non-empty, so " and "
			// is correct here.
			rtnWhereBlock += " and sysTaskMain.fdStatus = :fdStatus ";
			hqlInfo.setParameter("fdStatus", fdStatus);
		}
		// ”我创建的任务“增加条件：过期指判断条件
		rtnWhereBlock += getFindPagePastDue(request, hqlInfo, rtnWhereBlock);
		return rtnWhereBlock;
	}

	/**
	 * 封装“是否过期”WhereBlock和参数
	 * 
	 * @param request -
	 *            请求对象
	 * @param hqlInfo -
	 *            HQlINFO
	 * @param whereBlock -
	 *            上一次的条件
	 */
	private String getFindPagePastDue(HttpServletRequest request, HQLInfo hqlInfo,
			String whereBlock) {
		// Returns only a fragment to append; the caller concatenates it onto its own block.
		String fdPastDue = request.getParameter("fdPastDue");
		String rtnWhereBlock = "";
		if (StringUtil.isNotNull(fdPastDue)) {
			// " and " is prepended only when an earlier condition exists; for example a status
			// block plus fdPastDue "1" gives "<status> and sysTaskMain.fdPastDue = :fdPastDue",
			// while an empty block gives just the overdue condition.
			if (StringUtil.isNotNull(whereBlock)) {
				rtnWhereBlock = " and ";
			}
			rtnWhereBlock += " sysTaskMain.fdPastDue = :fdPastDue ";
			// The value is bound as a parameter, and it is bound only when the fragment that uses
			// it is returned.
			hqlInfo.setParameter("fdPastDue", fdPastDue);
		}
		return rtnWhereBlock;
	}

	/**
	 * 封装“我关注任务”WhereBlock和参数
	 * 
	 * @param request -
	 *            请求对象
	 */
	@SuppressWarnings("rawtypes")
	private String getFindPageAttentionWhereBlock(HttpServletRequest request) {
		// Matches tasks whose attention list includes any org id in the current user's auth info;
		// no status or overdue narrowing applies to this list.
		return HQLUtil.buildLogicIN(
				"sysTaskMain.toSysOrgAttention.fdId",
				UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}

	/**
	 * 加载任务表图
	 */
	public ActionForward loadTaskChart(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Writes the chart data for the tree that contains the task; with no fdId the response
		// body is empty.
		String result = "";
		SysTaskMain rootTaskMain = null;
		IBaseModel model = null;
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNotNull(fdId)) {
			model = getServiceImp(request).findByPrimaryKey(fdId, null, true);
			// The chart always starts from the root: the task's root when it has one, or the task
			// itself when it is the top of its tree.
			if (((SysTaskMain) model).getRootSysTaskMain() != null) {
				rootTaskMain = ((SysTaskMain) model).getRootSysTaskMain();
			} else {
				rootTaskMain = (SysTaskMain) model;
			}
			// The service receives both the root and the selected task, so it can draw the whole
			// tree and tell which node was selected.
			result = getServiceImp(request).loadTaskChartData(rootTaskMain,
					(SysTaskMain) model, new RequestContext(request));
		}
		// The result is written as raw text and null is returned, so no view is rendered.
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().append(result);
		return null;
	}

	/**
	 * 加载任务表单，并计算权重占比和层级
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Loads a task into the form for viewing, then adds its weight share under the parent and
		// the level values the pages read.
		form.reset(mapping, request);
		SysTaskMain rootTaskMain = null;
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		IBaseModel model = null;
		// A missing id, or an id that finds nothing, leaves rtnForm null, and the check below
		// throws NoRecordException.
		if (!StringUtil.isNull(id)) {
			model = getServiceImp(request).findByPrimaryKey(id, null, true);
			if (model != null) {
				UserOperHelper.logFind(model);
				rtnForm = getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));
				SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) rtnForm;
				// Here the parent weight total is treated as including this task: the share is
				// this task's weight over the total, and the remainder is "other children".
				int allWeight = getServiceImp(request).calculateParentWeight(
						sysTaskMainForm.getFdParentId());
				// A zero total is replaced by 1 to avoid dividing by zero; for example a top-level
				// task with weight 1 gets 100 percent.
				if (allWeight == 0) {
					allWeight = 1;
				}
				// Worked example: total 4 and own weight 1 give 100.0 / 4 * 1 = 25.0 percent and
				// other-child weight 4 - 1 = 3.
				double percent = 100.0 / allWeight
						* new Integer(sysTaskMainForm.getFdWeights());
				sysTaskMainForm.setFdOtherChildWeights(
						new Integer(allWeight - new Integer(sysTaskMainForm.getFdWeights())
								.intValue()).toString());
				sysTaskMainForm.setFdParentWeights(
						getServiceImp(request).formatePercent(percent));
				SysTaskMain sysTaskMain = (SysTaskMain) model;
				// Only a task with a parent gets the parent's plan date and time on its form;
				// top-level tasks leave those fields unset.
				if (sysTaskMain.getFdParent() != null) {
					SysTaskMain parentTaskMain = (SysTaskMain) sysTaskMain
							.getFdParent();
					sysTaskMainForm.setFdParentPlanCompleteDate(
							parentTaskMain.getFdPlanCompleteDate());
					sysTaskMainForm.setFdParentPlanCompleteTime(
							parentTaskMain.getFdPlanCompleteTime());
				}
			}
		}
		// Raising NoRecordException here stops the caller; view catches it and shows the failure
		// page.
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
		// level and currentLevel come from the service and are stored as request attributes for
		// the view.
		request.setAttribute("level", getServiceImp(request).getLargestLevel(model));
		request.setAttribute("currentLevel",
				getServiceImp(request).getCurrentLevel(model));
	}

	/**
	 * 以画布形式展示详情
	 */
	public ActionForward childCanvas(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Renders the canvas view: builds a block of JavaScript variable assignments describing
		// the task tree and puts it on the request as "jsonString".
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String id = request.getParameter("fdTaskId");
			// The raw id is echoed to the page as "taskId" even when it is empty.
			request.setAttribute("taskId", id);
			IBaseModel model = null;
			SysTaskMain rootTaskMain = null;
			if (!StringUtil.isNull(id)) {
				model = getServiceImp(request).findByPrimaryKey(id, null, true);
				StringBuffer jsonBuffer = new StringBuffer();
				request.setAttribute("level",
						getServiceImp(request).getLargestLevel(model));
				request.setAttribute("currentLevel",
						getServiceImp(request).getCurrentLevel(model));
				if (((SysTaskMain) model).getRootSysTaskMain() != null) {
					// Node ids are prefixed with "t_"; for example a root with id abc gives the
					// line var _rootId = 't_abc'; and the selected task the line var _currentId =
					// 't_' plus its own id.
					jsonBuffer.append(" var _rootId = 't_"
							+ ((SysTaskMain) model).getRootSysTaskMain().getFdId()
							+ "';\n");
					rootTaskMain = ((SysTaskMain) model).getRootSysTaskMain();
				} else {
					jsonBuffer.append(" var _rootId = 't_"
							+ ((SysTaskMain) model).getFdId() + "';\n");
					rootTaskMain = (SysTaskMain) model;
				}
				jsonBuffer.append("var _currentId = 't_"
						+ ((SysTaskMain) model).getFdId() + "';\n");
				// _pc carries the tree structure and _tasko carries the extra per-task details,
				// both built by the service from the same root and current task.
				StringBuffer jsonTaskString = getServiceImp(request)
						.AssemblyJson_task(rootTaskMain, (SysTaskMain) model);
				jsonBuffer.append(
						"var _pc = " + jsonTaskString.toString() + ";\n");
				StringBuffer jsonTaskMoreInfoString = getServiceImp(request)
						.AssemblyJson_moreInfo(rootTaskMain, (SysTaskMain) model);
				jsonBuffer.append(
						"var _tasko = " + jsonTaskMoreInfoString.toString()
								+ ";\n");
				request.setAttribute("jsonString", jsonBuffer.toString());
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// The forward name "childCnavas" must match the mapping's spelling exactly.
		return getActionForward("childCnavas", mapping, form, request, response);
	}

	/**
	 * 导出任务分析详细
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward exportDetailExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Streams a spreadsheet of the tasks behind one analysis group; the rows come from the
		// same query that listByDept pages.
		TimeCounter.logCurrentTime("Action-exportDetailExcel", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdAnalyzeId");
			String orgName = request.getParameter("orgName");
			// The file name combines the org name parameter with a localized label, and it is used
			// for both the sheet title and the download name.
			String fileName = orgName + "-" + ResourceUtil
					.getString("sysTaskAnalyze.detail", "sys-task");

			response.setContentType("application/vnd.ms-excel; charset=UTF-8");
			// The UTF-8 bytes are reinterpreted as ISO-8859-1 so the header carries the raw UTF-8
			// bytes of the name for the browser to decode.
			response.addHeader("Content-Disposition",
					"attachment;filename=\""
							+ new String(fileName.getBytes("UTF-8"),
									"ISO-8859-1")
							+ ".xls\"");
			Sheet sheet = new Sheet();
			sheet.setTitle(fileName);

			// Ten columns in this order: serial, subject, status, overdue, progress, evaluation,
			// appointer, performers, plan completion and create time; each row array below fills
			// the same ten slots.
			String[] baseColumns = {
					ResourceUtil.getString("sysTaskAnalyze.chart.serial",
							"sys-task"),
					ResourceUtil.getString("sysTaskMain.docSubject", "sys-task"),
					ResourceUtil.getString("sysTaskMain.fdStatus", "sys-task"),
					ResourceUtil.getString("sysTaskMain.fdPastDue", "sys-task"),
					ResourceUtil.getString("sysTaskMain.fdProgress", "sys-task"),
					ResourceUtil.getString("sysTaskMain.sysTaskEvaluate",
							"sys-task"),
					ResourceUtil.getString("sysTaskMain.fdAppoint", "sys-task"),
					ResourceUtil.getString("sysTaskMain.fdPerform", "sys-task"),
					ResourceUtil.getString("sysTaskMain.fdPlanCompleteTime",
							"sys-task"),
					ResourceUtil.getString("sysTaskAnalyze.docCreateTime",
							"sys-task") };
			for (int i = 0; i < baseColumns.length; i++) {
				Column col = new Column();
				col.setTitle(baseColumns[i]);
				sheet.addColumn(col);
			}
			List contentList = new ArrayList();

			HQLInfo hqlInfo = new HQLInfo();
			// The helper fills the where clause, parameters and ordering on hqlInfo; findList then
			// returns all matches, without paging.
			getQueryByDeptHql(request, fdId, hqlInfo);
			List<SysTaskMain> sysTaskMainList = getServiceImp(request)
					.findList(hqlInfo);

			for (int i = 0; i < sysTaskMainList.size(); i++) {
				Object[] row = new Object[10];
				SysTaskMain sysTaskMain = sysTaskMainList.get(i);
				// The serial number starts at 1 for the first row.
				row[0] = new Integer(i + 1).toString();
				row[1] = sysTaskMain.getDocSubject();

				String fdStatus = sysTaskMain.getFdStatus();
				// Status codes "1" to "6" map to localized labels; any other value leaves the cell
				// empty. A null status would throw from the string switch.
				switch (fdStatus) {
				case "1":
					row[2] = ResourceUtil
							.getString("sysTaskMain.status.inactive", "sys-task");
					break;
				case "2":
					row[2] = ResourceUtil
							.getString("sysTaskMain.status.progress", "sys-task");
					break;
				case "3":
					row[2] = ResourceUtil
							.getString("sysTaskMain.status.complete", "sys-task");
					break;
				case "4":
					row[2] = ResourceUtil.getString("sysTaskMain.status.terminate",
							"sys-task");
					break;
				case "5":
					row[2] = ResourceUtil.getString("sysTaskMain.status.overrule",
							"sys-task");
					break;
				case "6":
					row[2] = ResourceUtil.getString("sysTaskMain.status.close",
							"sys-task");
					break;
				default:
				}

				String fdPastDue = sysTaskMain.getFdPastDue();
				// Overdue "1" shows yes and "0" shows no; other values leave the cell empty.
				if ("1".equals(fdPastDue)) {
					row[3] = ResourceUtil.getString("task.yesno.yes", "sys-task");
				} else if ("0".equals(fdPastDue)) {
					row[3] = ResourceUtil.getString("task.yesno.no", "sys-task");
				}

				// Progress is shown with a percent sign, for example "60" becomes "60%".
				row[4] = sysTaskMain.getFdProgress() + "%";
				// An evaluated task shows its approval text when it is not empty; a task without
				// an evaluation shows the localized default approval.
				if (sysTaskMain.getSysTaskEvaluate() != null) {
					String fdApprove = sysTaskMain.getSysTaskEvaluate()
							.getSysTaskApprove().getFdApprove();
					if (StringUtil.isNotNull(fdApprove)) {
						row[5] = fdApprove;
					}
				} else {
					row[5] = ResourceUtil.getString(
							"sysTaskEvaluate.default.fdApprove", "sys-task");
				}

				row[6] = sysTaskMain.getFdAppoint().getFdName();
				String personsName = "";
				List<SysOrgElement> performList = sysTaskMain
						.getToSysOrgPerform();
				// Performer names are joined with ";" and no trailing separator; for example two
				// people give "Name1;Name2".
				for (int j = 0; j < performList.size(); j++) {
					if (j == (performList.size() - 1)) {
						personsName += performList.get(j).getFdName();
					} else {
						personsName += (performList.get(j).getFdName() + ";");
					}
				}
				row[7] = personsName;

				String dateStr = DateUtil.convertDateToString(
						sysTaskMain.getFdPlanCompleteDateTime(),
						ResourceUtil.getString("date.format.datetime",
								request.getLocale()));
				// Overdue tasks that are not in status "3" or "6" show how many days they are late
				// instead of the deadline.
				if ("1".equals(fdPastDue)
						&& !"3".equals(fdStatus)
						&& !"6".equals(fdStatus)) {
					// Days are whole 24-hour periods truncated toward zero; for example 30 hours
					// late gives 1 and 50 hours gives 2.
					int overDay = (int) ((new Date().getTime() - sysTaskMain
							.getFdPlanCompleteDateTime().getTime())
							/ (24 * 60 * 60 * 1000));
					// Under 24 hours late would show 0, so it is raised to 1; an overdue task
					// never reads as zero days late.
					if (overDay == 0) {
						overDay = 1;
					}
					row[8] = ResourceUtil.getString(
							"sysTaskMain.fdPlanCompleteTime.descript.over",
							"sys-task") + overDay + ResourceUtil.getString(
									"sysTaskMain.fdPlanCompleteTime.descript.day",
									"sys-task");
				} else {
					row[8] = dateStr;
				}

				// The create time uses the date-only pattern, while the deadline above uses the
				// datetime pattern.
				row[9] = DateUtil.convertDateToString(
						sysTaskMain.getDocCreateTime(),
						ResourceUtil.getString("date.format.date",
								request.getLocale()));
				contentList.add(row);
			}
			sheet.setContentList(contentList);
			WorkBook workBook = new WorkBook();
			workBook.setLocale(request.getLocale());
			workBook.setFilename(fileName);
			workBook.addSheet(sheet);
			ExcelOutput output = new ExcelOutputImp();
			// Writing the workbook commits the response, and null is returned so no view is
			// rendered.
			output.output(workBook, response);
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		// The failure page can be shown only if nothing has been sent yet; the buffer is reset
		// first so partial spreadsheet bytes are not mixed into it.
		if (messages.hasError() && !response.isCommitted()) {
			response.reset();
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}

	/**
	 * 根据组织机构构造查询部门HQL语句和参数
	 * 
	 * @param fdId -
	 *            分析ID
	 * @param request -
	 *            请求对象
	 * @param hqlInfo -
	 *            HQLInfo对象
	 */
	@SuppressWarnings("rawtypes")
	public void getQueryByDeptHql(HttpServletRequest request, String fdId,
			HQLInfo hqlInfo) throws Exception {

		// Builds the query behind the analysis drill-down lists and export from a SysTaskAnalyze
		// record plus the request's extParam and statusType; it writes the result into hqlInfo.
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		if ((ordertype != null) && (ordertype.equalsIgnoreCase("down"))) {
			isReserve = true;

		}
		// "down" appends " desc"; this order is replaced by docCreateTime desc at the end of this
		// method.
		if (isReserve) {
			orderby += " desc";
		}
		hqlInfo.setOrderBy(orderby);

		// 统计分析ID查询是否包含"包含子部门"、"包含子任务"属性
		SysTaskAnalyze sysTaskAnalyze = null;
		// With no analysis id the record stays null and the reads below throw, which callers turn
		// into their failure pages.
		if (StringUtil.isNotNull(fdId)) {
			sysTaskAnalyze = (SysTaskAnalyze) getAnalyzeServiceImp(request)
					.findByPrimaryKey(fdId);
		}

		String fdStartDate = "";
		String fdEndDate = "";
		String extParam = request.getParameter("extParam");

		// Analysis type "5" takes its date range from extParam as "start;end"; the other types use
		// the dates stored on the analysis and treat extParam as a single org id.
		if ("5".equals(sysTaskAnalyze.getFdAnalyzeType())) {
			String[] arr = extParam.split(";");
			fdStartDate = arr[0];
			fdEndDate = arr[1];
		} else {
			fdStartDate = DateUtil.convertDateToString(
					sysTaskAnalyze.getFdStartDate(),
					"datetime", request.getLocale());
			fdEndDate = DateUtil.convertDateToString(
					sysTaskAnalyze.getFdEndDate(),
					"datetime", request.getLocale());
		}

		String isincludechild = sysTaskAnalyze.getFdIsincludechild();
		String isincludechildtask = sysTaskAnalyze
				.getFdIsincludechildTask();
		String fdAnalyzeObjType = sysTaskAnalyze.getFdAnalyzeObjType();
		String dateQueryType = sysTaskAnalyze.getFdDateQueryType();

		// 分析对象部门
		List orgList = new ArrayList();
		// Type "5" analyses a set of orgs stored on the analysis; other types analyse the single
		// org named by extParam.
		if ("5".equals(sysTaskAnalyze.getFdAnalyzeType())) { // 多部门
			orgList.addAll(sysTaskAnalyze.getFdAnalyzeObjBoundList());
		} else { // 普通分析
			SysOrgElement deptOrg = (SysOrgElement) getSysOrgElementService()
					.findByPrimaryKey(extParam);
			orgList.add(deptOrg);
		}

		// 查询对应的分析人员
		List personList = new ArrayList();
		// The default "1=2" matches nothing, so an empty org set gives an empty result instead of
		// every task.
		String whereBlock = "1=2";
		// Object type "2" matches performers directly against the org ids themselves.
		if ("2".equals(fdAnalyzeObjType)) {
			List orgIdLists = new ArrayList();
			for (int i = 0; i < orgList.size(); i++) {
				IBaseModel baseModel = (IBaseModel) orgList.get(i);
				orgIdLists.add(baseModel.getFdId());
			}
			if (orgIdLists.size() != 0) {
				whereBlock = HQLUtil.buildLogicIN(
						"sysTaskMain.toSysOrgPerform.fdId", orgIdLists);
			}
		} else { // 不包含子部门时，取部门下的直属人员
			// Without sub-departments, only direct children whose fdOrgType equals 8 are collected
			// from each org, and tasks are matched by those children's ids.
			if (!"1".equals(isincludechild)) {
				for (int i = 0; i < orgList.size(); i++) {
					SysOrgElement org = (SysOrgElement) orgList.get(i);
					List tempDeptList = org.getFdChildren();
					List tempPersonListId = new ArrayList();
					Iterator itera = tempDeptList.iterator();
					while (itera.hasNext()) {
						SysOrgElement tempOrg = (SysOrgElement) itera.next();
						if (tempOrg.getFdOrgType()
								.equals(8)) {
							tempPersonListId.add(tempOrg);
						}
					}
					// Each org's matches are added into the running personList.
					ArrayUtil.concatTwoList(tempPersonListId, personList);
				}
			}

			if (!"1".equals(isincludechild)) {
				List orgIdLists = new ArrayList();
				for (int i = 0; i < personList.size(); i++) {
					IBaseModel baseModel = (IBaseModel) personList.get(i);
					orgIdLists.add(baseModel.getFdId());
				}
				if (orgIdLists.size() != 0) {
					whereBlock = HQLUtil.buildLogicIN(
							"sysTaskMain.toSysOrgPerform.fdId", orgIdLists);
				}

			} else { // 包含子部门，查询参数HierarchyId
				// With sub-departments, performers are matched by hierarchy-id prefix; several
				// orgs are joined with or inside one pair of brackets, for example three orgs A,
				// B, C give (like 'A%' or like 'B%' or like 'C%').
				if (orgList.size() > 1) { // 为多部门模式，需要对查询条件HierarchyId进行or组装
					for (int j = 0; j < orgList.size(); j++) {
						SysOrgElement orgx = (SysOrgElement) orgList.get(j);
						// The first org opens the bracket, the last closes it, and the ones in
						// between only add an or term; with two orgs the second both adds its term
						// and closes.
						if (j == 0) {
							whereBlock = " (sysTaskMain.toSysOrgPerform.fdHierarchyId like '"
									+ orgx.getFdHierarchyId() + "%'";
						} else if (j == (orgList.size() - 1)) {
							whereBlock += " or sysTaskMain.toSysOrgPerform.fdHierarchyId like '"
									+ orgx.getFdHierarchyId() + "%')";
						} else {
							whereBlock += " or sysTaskMain.toSysOrgPerform.fdHierarchyId like '"
									+ orgx.getFdHierarchyId() + "%'";
						}
					}
				} else { // 普通模式
					// A single org needs no brackets; one prefix match covers it and all its
					// descendants.
					SysOrgElement orgx = (SysOrgElement) orgList.get(0);
					whereBlock = " sysTaskMain.toSysOrgPerform.fdHierarchyId like '"
							+ orgx.getFdHierarchyId() + "%'";
				}
			}
		}

		// 查询子任务
		if ("0".equals(isincludechildtask)) {
			// "0" restricts results to top-level tasks, those with no parent.
			whereBlock += " and sysTaskMain.sysTaskMainParent=null";
		}

		// The date helper binds startDate and endDate itself; its fragment is wrapped in brackets
		// so its internal or does not mix with the surrounding ands.
		String dateQueryWhereBlock = getFindByDateQueryWhereBlock(hqlInfo,
				fdStartDate, fdEndDate, dateQueryType);
		if (StringUtil.isNotNull(dateQueryWhereBlock)) {
			whereBlock += " and ( " + dateQueryWhereBlock + " ) ";
		}

		// 状态
		String statusTypeWhereBlock = " and 1=1";
		String statusType = request.getParameter("statusType");
		// Types "1" and "5" filter by task status; type "2" filters by approval result and type
		// "4" by category; other types add no status condition.
		if (!"1".equals(sysTaskAnalyze.getFdAnalyzeType())
				&& !"5".equals(sysTaskAnalyze.getFdAnalyzeType())) {
			// 按审批结果分析
			if ("2".equals(sysTaskAnalyze.getFdAnalyzeType())) {
				// "toEval" selects tasks without an evaluation; any other value is treated as an
				// approval id.
				if ("toEval".equals(statusType)) {
					statusTypeWhereBlock = " and sysTaskMain.sysTaskEvaluate.fdId = " + "null";
				} else {
					statusTypeWhereBlock = " and sysTaskMain.sysTaskEvaluate.sysTaskApprove.fdId = :approveId";
					hqlInfo.setParameter("approveId", statusType);
				}
			}
			// 按任务分类分析
			else if ("4".equals(sysTaskAnalyze.getFdAnalyzeType())) {
				// "unKnown" selects tasks with no category; any other value is treated as a
				// category id.
				if ("unKnown".equals(statusType)) { // 未设置
					statusTypeWhereBlock = " and sysTaskMain.sysTaskCategory.fdId = " + "null";
				} else {
					statusTypeWhereBlock = " and sysTaskMain.sysTaskCategory.fdId = :categoryId";
					hqlInfo.setParameter("categoryId", statusType);
				}
			}
		}
		// 按任务状态分析
		else {
			if (StringUtil.isNotNull(statusType)) {
				// "complete" matches statuses 3 and 6, "unComplete" matches 1, 2, 4 and 5, and
				// "overdure" matches statuses 3 and 6 that were also overdue.
				if ("complete".equals(statusType)) {
					statusTypeWhereBlock = " and sysTaskMain.fdStatus in (3,6)";
				} else if ("unComplete".equals(statusType)) {
					statusTypeWhereBlock = " and " + HQLUtil.buildLogicIN(
							"sysTaskMain.fdStatus", Arrays.asList("1,2,4,5".split(",")));
				} else if ("overdure".equals(statusType)) {
					statusTypeWhereBlock = " and sysTaskMain.fdStatus in (3,6) and sysTaskMain.fdPastDue=1";
				}
			}
		}
		whereBlock += statusTypeWhereBlock;
		hqlInfo.setWhereBlock(whereBlock);
		// The final ordering is always newest first by creation time.
		hqlInfo.setOrderBy("docCreateTime desc");
		// Distinct rows prevent one task from appearing once per matching performer in the join.
		hqlInfo.setDistinctType(1);
		// Authorization filtering is switched off for this query.
		hqlInfo.setAuthCheckType("SYS_NONE"); // 不进行权限校验
	}

	/**
	 * 根据组织机构查询任务
	 * 模糊查询符合该组织机构的任务
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward listByDept(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Pages the analysis drill-down list; the query comes from getQueryByDeptHql, and only the
		// paging is set here.
		TimeCounter.logCurrentTime("Action-listByDept", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("fdId");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");

			// Missing page number or row size stays 0 and is passed on unchanged; non-numeric text
			// throws NumberFormatException, which becomes the failure page.
			int pageno = 0;
			int rowsize = 0;
			if ((s_pageno != null) && (s_pageno.length() > 0)) {
				pageno = Integer.parseInt(s_pageno);
			}
			if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			getQueryByDeptHql(request, fdId, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listByDept", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("analyzeList", mapping, form, request, response);
	}

	/**
	 * 根据人查询任务
	 * 根据任务执行人ID查询符合该人的任务
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward listByPerson(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Pages tasks performed by one org element, identified by the orgId parameter, with
		// optional top-level and date filters taken straight from the request.
		TimeCounter.logCurrentTime("Action-listByPerson", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// The fdId value is read but not stored or used.
			request.getParameter("fdId");
			String orgId = request.getParameter("orgId");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");

			boolean isReserve = false;
			if ((ordertype != null) && (ordertype.equalsIgnoreCase("down"))) {
				isReserve = true;
			}

			int pageno = 0;
			int rowsize = 0;
			if ((s_pageno != null) && (s_pageno.length() > 0)) {
				pageno = Integer.parseInt(s_pageno);
			}
			if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			if (isReserve) {
				orderby += " desc";
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			String whereBlock = "";
			// Performer equality on a single id; no hierarchy expansion happens here, unlike
			// getQueryByDeptHql.
			whereBlock += "sysTaskMain.toSysOrgPerform.fdId = :toSysOrgPerformFdId ";
			hqlInfo.setParameter("toSysOrgPerformFdId", orgId);

			String fdStartDate = request.getParameter("fdStartDate");
			String fdEndDate = request.getParameter("fdEndDate");
			String isincludechildtask = request.getParameter("isincludechildtask");
			// "0" limits the list to top-level tasks.
			if ("0".equals(isincludechildtask)) { // 查询父任务
				whereBlock += " and sysTaskMain.sysTaskMainParent=null";
			}

			String dateQueryType = request.getParameter("dateQueryType");
			String dateQueryWhereBlock = getFindByDateQueryWhereBlock(hqlInfo,
					fdStartDate, fdEndDate,
					dateQueryType);
			if (StringUtil.isNotNull(dateQueryWhereBlock)) {
				whereBlock += " and ( " + dateQueryWhereBlock + " ) ";
			}
			hqlInfo.setWhereBlock(whereBlock);
			// This ordering replaces the request-driven order set earlier on the same HQLInfo.
			hqlInfo.setOrderBy("sysTaskMain.docCreateTime desc");
			hqlInfo.setDistinctType(1);
			// Authorization filtering is switched off, as in getQueryByDeptHql.
			hqlInfo.setAuthCheckType("SYS_NONE");
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listByPerson", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("analyzeList", mapping, form, request, response);
	}

	/**
	 * 查看页面，附带反馈数、评分数、下级任务数及打回信息
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Builds the detail page: loads the form, then adds counts, attention state, the config
		// reject flag and each performer's reject details as request attributes.
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// loadActionForm throws NoRecordException for an unknown id, which skips everything
			// below and leads to the failure page.
			loadActionForm(mapping, form, request, response);
			String fdTaskId = request.getParameter("fdId");
			request.setAttribute("ischild",
					request.getParameter("ischild"));
			// 任务进度
			HQLInfo sysTaskFeedbackHqlInfo = getTaskAllChildTaskHQLInfo(request,
					fdTaskId, "sysTaskFeedback");
			List feedbacklist = ((ISysTaskFeedbackService) SpringBeanUtil
					.getBean("sysTaskFeedbackService"))
							.findList(sysTaskFeedbackHqlInfo);
			request.setAttribute("feedbackcount", feedbacklist.size());
			// 任务评分
			HQLInfo sysTaskEvaluateHqlInfo = getTaskEvaluateHqlInfo(fdTaskId);
			List evaluatelist = ((ISysTaskEvaluateService) SpringBeanUtil
					.getBean("sysTaskEvaluateService"))
							.findList(sysTaskEvaluateHqlInfo);
			request.setAttribute("evaluatecount", evaluatelist.size());

			SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) form;
			boolean flag = getServiceImp(request).checkIsAttention(
					sysTaskMainForm);
			request.setAttribute("isAttention", flag);
			// 获得下级任务总数
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysTaskMain.sysTaskMainParent.fdId= '"
					+ sysTaskMainForm.getFdId() + "'");
			request.setAttribute("childSize",
					getServiceImp(request).findList(hql).size());

			// A fresh config object supplies the global setting that decides whether rejecting is
			// allowed.
			SysTaskConfig sysTaskConfig = new SysTaskConfig();
			request.setAttribute("fdIsAllowReject",
					sysTaskConfig.getFdIsAllowReject());

			request.setAttribute("currentPerson",
					UserUtil.getKMSSUser().getUserId());
			boolean haveReject = false;
			List<Map<String, String>> performList = new ArrayList<>();
			String performId = sysTaskMainForm.getFdPerformId();
			// Rejects are looked up only for the current performers; performList gets one entry
			// per performer, in form order, and only when at least one reject exists.
			if (StringUtil.isNotNull(performId)) {
				List<String> performIds = Arrays
						.asList(sysTaskMainForm.getFdPerformId().split(";"));
				HQLInfo rejectInfo = new HQLInfo();

				// One query fetches every reject for this task by any listed performer, and
				// getPersonRejectMap then groups them per person.
				rejectInfo.setWhereBlock(
						"sysTaskReject.sysTaskMain.fdId = '"
								+ sysTaskMainForm.getFdId()
								+ "' and "
								+ HQLUtil.buildLogicIN(
										"sysTaskReject.fdAppoint.fdId",
										performIds));
				List<SysTaskReject> taskRejects = getSysTaskRejectService()
						.findList(rejectInfo);
				if ((taskRejects != null) && !taskRejects.isEmpty()) {
					haveReject = true;
					for (int i = 0; i < performIds.size(); i++) {
						Map<String, String> map = getPersonRejectMap(
								taskRejects, performIds.get(i));
						performList.add(map);
					}
				}
			}
			request.setAttribute("haveReject", haveReject);
			request.setAttribute("performList",
					performList);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("view", mapping, form, request, response);
	}

	/**
	 * Builds one performer's row: fdId, fdName and isReject, plus rejectUser when that person has
	 * any rejects.
	 */
	private Map<String, String> getPersonRejectMap(
			List<SysTaskReject> list,
			String personId) {
		Map<String, String> rtnMap = new HashMap<String, String>();
		rtnMap.put("fdId", personId);
		// The name is looked up by id, and the lookup's result is dereferenced directly.
		rtnMap.put("fdName",
				UserUtil.getUser(personId).getFdName());
		String rejectUser = "";
		List<String> users = new ArrayList<>();
		// Collects the creator name of each reject whose fdAppoint is this person.
		for (int i = 0; i < list.size(); i++) {
			SysTaskReject reject = list.get(i);
			if (personId.equals(reject.getFdAppoint().getFdId())) {
				users.add(reject.getDocCreator().getFdName());
			}
		}
		if (!users.isEmpty()) {
			// Repeated creators are collapsed before joining, then names are joined with "、"; for
			// example creators A, B, A become "A、B".
			ArrayUtil.unique(users);
			for (int j = 0; j < users.size(); j++) {
				if (StringUtil.isNotNull(rejectUser)) {
					rejectUser += "、";
				}
				rejectUser += users.get(j);
			}
		}
		// isReject is the string "true" only when at least one creator name was joined.
		if (StringUtil.isNotNull(rejectUser)) {
			rtnMap.put("isReject", "true");
			rtnMap.put("rejectUser", rejectUser);
		} else {
			rtnMap.put("isReject", "false");
		}
		return rtnMap;
	}

	/**
	 * 封装获得评分HQLInfo
	 * @param fdTaskId -任务id
	 * @return
	 */
	private HQLInfo getTaskEvaluateHqlInfo(String fdTaskId) {
		// Binds the task id as a named parameter, so exactly one task's evaluations match.
		HQLInfo sysTaskEvaluateHqlInfo = new HQLInfo();
		sysTaskEvaluateHqlInfo
				.setWhereBlock("sysTaskEvaluate.sysTaskMain.fdId=:fdId");
		sysTaskEvaluateHqlInfo.setParameter("fdId", fdTaskId);
		return sysTaskEvaluateHqlInfo;
	}

	/**
	 * Lists every descendant of a task for the child list view, along with its count.
	 */
	public ActionForward listChildTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-listChildTask", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdTaskId = request.getParameter("fdTaskId");
			request.setAttribute("fdTaskId", fdTaskId);
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId);
				HQLInfo hql = new HQLInfo();
				// Descendants share the task's hierarchy id as a prefix; the task itself also
				// matches that prefix, so it is excluded by id.
				hql.setWhereBlock(
						"sysTaskMain.fdHierarchyId like '" + sysTaskMain
								.getFdHierarchyId() + "%' and sysTaskMain.fdId <> '"
								+ sysTaskMain.getFdId()
								+ "'");
				List childList = getServiceImp(request).findList(hql);
				request.setAttribute("childList", childList);
				request.setAttribute("size", childList.size());
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listChildTask", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("childList", mapping, form, request, response);
	}

	/**
	 * 获得查询全部子任务的HQLInfo
	 * @param request
	 * @param fdTaskId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private HQLInfo getTaskAllChildTaskHQLInfo(HttpServletRequest request,
			String fdTaskId, String processType) throws Exception {
		// The default "1=2" matches nothing when no id is given or processType is neither known
		// alias.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "1=2";
		if (StringUtil.isNotNull(fdTaskId)) {
			SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
					.findByPrimaryKey(fdTaskId);
			// The same list drives both the childTaskcount attribute (its size minus 1) and the id
			// list in the where clause.
			List childList = getServiceImp(request).getAllChildTask(sysTaskMain);
			request.setAttribute("childTaskcount", childList.size() - 1);
			String taskIds = HQLUtil.buildModelIds(childList);
			// processType picks the entity alias, so the same id list can filter either feedback
			// or evaluations.
			if ("sysTaskFeedback".equals(processType)) {
				whereBlock = "sysTaskFeedback.sysTaskMain.fdId in ("
						+ taskIds + ")";
			} else if ("sysTaskEvaluate"
					.equals(processType)) {
				whereBlock = "sysTaskEvaluate.sysTaskMain.fdId in ("
						+ taskIds + ")";
			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		return hqlInfo;
	}

	/**
	 * 初始化表单
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Adds task defaults on top of the base form: a deadline one day ahead, the weight share
		// under the parent, source links from a model, and people or content passed by the kk_
		// parameters or the data parameter.
		super.createNewForm(mapping, form, request, response);
		SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) form;
		// 默认完成时间为一天后
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		sysTaskMainForm
				.setFdPlanCompleteDate(DateUtil.convertDateToString(calendar.getTime(),
						"date", request.getLocale()));
		sysTaskMainForm
				.setFdPlanCompleteTime(DateUtil.convertDateToString(calendar.getTime(),
						"time", request.getLocale()));
		// 计算在父任务下的权重占比
		String parentId = sysTaskMainForm.getFdParentId();
		// Here the returned total is treated as the other children's weight, and a weight of 1 is
		// added for the new task.
		int otherWeight = getServiceImp(request).calculateParentWeight(parentId);
		int allWeight = otherWeight;
		double percent = 100;
		// Worked example: existing weight 3 gives a total of 4 and a 25 percent share; with no
		// weight (no parent or no siblings) the share stays 100.
		if (allWeight != 0) {
			allWeight++;
			percent = 100.0 / allWeight;
		}
		sysTaskMainForm.setFdOtherChildWeights(new Integer(otherWeight).toString());
		// The root id defaults to the form's own id; the child and copy handlers replace it with
		// the parent's root afterwards.
		sysTaskMainForm.setFdRootId(sysTaskMainForm.getFdId());
		String percentStr = getServiceImp(request).formatePercent(percent);
		sysTaskMainForm.setFdParentWeights(percentStr);
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		String fdKey = request.getParameter("fdKey");
		// A source model is applied only when both id and name are given; getTaskSource then adds
		// its subject and URL when the model exposes them.
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			sysTaskMainForm.setFdModelId(fdModelId);
			sysTaskMainForm.setFdModelName(fdModelName);
			String[] sourceArr = getTaskSource(fdModelId,
					fdModelName);
			if (StringUtil.isNotNull(sourceArr[0])) {
				sysTaskMainForm.setFdSourceSubject(sourceArr[0]);
			}
			if (StringUtil.isNotNull(sourceArr[1])) {
				sysTaskMainForm.setFdSourceUrl(sourceArr[1]);
			}
		}
		// kk_message prefills the subject, kk_sender the appointer, and kk_receiver the
		// performers, all by login name.
		String message = request.getParameter("kk_message");
		String sender = request.getParameter("kk_sender");
		String receiver = request.getParameter("kk_receiver");
		if (StringUtil.isNotNull(message)) {
			sysTaskMainForm.setDocSubject(message);
		}
		if (StringUtil.isNotNull(sender)) {
			SysOrgPerson sysOrgPerson = getSysOrgCoreService()
					.findByLoginName(sender);
			if (sysOrgPerson != null) {
				sysTaskMainForm.setFdAppointId(sysOrgPerson.getFdId());
				sysTaskMainForm.setFdAppointName(sysOrgPerson.getFdName());
			}
		}
		if (StringUtil.isNotNull(receiver)) {
			// Receivers are ";"-separated login names; each one found adds its id and name, joined
			// with ";", and names not found are skipped.
			String[] loginNames = receiver.split(";");
			int length = loginNames.length;
			String fdPerformId = "";
			String fdPerformName = "";
			SysOrgPerson sysOrgPerson = getSysOrgCoreService().findByLoginName(
					loginNames[0]);
			if (sysOrgPerson != null) {
				fdPerformId = sysOrgPerson.getFdId();
				fdPerformName = sysOrgPerson.getFdName();
			}
			if (length > 1) {
				for (int i = 1; i < length; i++) {
					sysOrgPerson = getSysOrgCoreService().findByLoginName(
							loginNames[i]);
					if (sysOrgPerson != null) {
						fdPerformId += ";" + sysOrgPerson.getFdId();
						fdPerformName += (";" + sysOrgPerson.getFdName());
					}
				}
			}
			sysTaskMainForm.setFdPerformId(fdPerformId);
			sysTaskMainForm.setFdPerformName(fdPerformName);
		}
		if (StringUtil.isNotNull(fdKey)) {
			sysTaskMainForm.setFdKey(fdKey);
		}
		// The calendar passed on still holds the default deadline, so initKKIMTask can keep its
		// date and change only the time.
		initKKIMTask(sysTaskMainForm, request, calendar);
		return sysTaskMainForm;
	}

	/**
	 * 解析KK消息转任务传递过来的信息
	 * @param sysTaskMainForm
	 * @param request
	 * @param calendar
	 * @throws Exception
	 */
	private void initKKIMTask(SysTaskMainForm sysTaskMainForm,
			HttpServletRequest request, Calendar calendar) throws Exception {
		// Applies only when a "data" parameter is present and MobileUtil.isFromKK accepts the
		// request; otherwise the form is left as createNewForm built it.
		String data = request.getParameter("data");
		if (StringUtil.isNotNull(data)
				&& MobileUtil.isFromKK(new RequestContext(request))) {
			logger.debug("kk消息转任务请求参数data:" + data);
			JSONObject json = JSONObject.fromObject(data);
			String content = (String) json.get("content");
			if (StringUtil.isNotNull(content)) {
				// Line breaks become "</br>" so the content keeps its line structure when shown as
				// HTML.
				content = content.replaceAll("\n", "</br>");
			}
			// 转换js校验不了的字符
			content = StringEscapeUtils.escapeJavaScript(content);
			Object sessionId = json.get("sessionId");
			String sessionType = (String) json.get("sessionType");
			Object typeId = json.get("typeId");
			String sessionName = (String) json.get("sessionName");
			Object messageIndex = json.get("messageIndex");
			Object messageSenderId = json.get("messageSenderId");
			Object messageReceiverId = json.get("messageReceiverId");
			String defaultExecutionPersons = (String) json
					.get("defaultExecutionPersons");
			if (StringUtil.isNotNull(defaultExecutionPersons)) {
				// Here the login names are comma-separated, unlike kk_receiver; found people are
				// joined with ";" and no leading separator, and names not found are skipped.
				String[] loginNames = defaultExecutionPersons.split(",");
				int length = loginNames.length;
				String fdPerformId = "";
				String fdPerformName = "";
				for (int i = 0; i < length; i++) {
					SysOrgPerson sysOrgPerson = getSysOrgCoreService()
							.findByLoginName(loginNames[i]);
					if (sysOrgPerson != null) {
						if (StringUtil.isNotNull(fdPerformId)) {
							fdPerformId += (";" + sysOrgPerson.getFdId());
							fdPerformName += (";" + sysOrgPerson.getFdName());
						} else {
							fdPerformId += sysOrgPerson.getFdId();
							fdPerformName += sysOrgPerson.getFdName();
						}
					}
				}
				sysTaskMainForm.setFdPerformId(fdPerformId);
				sysTaskMainForm.setFdPerformName(fdPerformName);
			}
			String cc = (String) json.get("cc");
			if (StringUtil.isNotNull(cc)) {
				// Copy recipients follow the same comma-separated rule as the execution persons.
				String[] loginNames = cc.split(",");
				int length = loginNames.length;
				String fdCcId = "";
				String fdCcName = "";
				for (int i = 0; i < length; i++) {
					SysOrgPerson sysOrgPerson = getSysOrgCoreService()
							.findByLoginName(loginNames[i]);
					if (sysOrgPerson != null) {
						if (StringUtil.isNotNull(fdCcId)) {
							fdCcId += (";" + sysOrgPerson.getFdId());
							fdCcName += (";" + sysOrgPerson.getFdName());
						} else {
							fdCcId += sysOrgPerson.getFdId();
							fdCcName += sysOrgPerson.getFdName();
						}
					}
				}
				sysTaskMainForm.setFdCcIds(fdCcId);
				sysTaskMainForm.setFdCcNames(fdCcName);
			}
			// Only the minutes are cleared, on the calendar from createNewForm; for example a
			// default deadline at half past three becomes three o'clock on the same date.
			calendar.set(Calendar.MINUTE, 00);
			sysTaskMainForm.setDocContent(content);
			sysTaskMainForm.setFdPlanCompleteTime(
					DateUtil.convertDateToString(calendar.getTime(),
							"time", null));
			// The source type "KK_IM" and the session name as source subject mark the task's
			// origin.
			sysTaskMainForm.setFdSourceType("KK_IM");
			sysTaskMainForm.setFdSourceSubject(sessionName);
			// Numeric or other JSON values are turned into strings, and absent ones become null.
			sysTaskMainForm.setFdSessionId(
					sessionId != null ? sessionId.toString() : null);
			sysTaskMainForm.setFdSessionType(sessionType);
			sysTaskMainForm.setFdTypeId(
					typeId != null ? typeId.toString() : null);
			sysTaskMainForm.setFdMessageIndex(
					messageIndex != null ? messageIndex.toString() : null);
			sysTaskMainForm.setFdMessageSenderId(
					messageSenderId != null ? messageSenderId.toString() : null);
			sysTaskMainForm.setFdMessageReceiverId(
					messageReceiverId != null ? messageReceiverId.toString()
							: null);
			// Copies the current method into method_GET on the form.
			sysTaskMainForm.setMethod_GET(sysTaskMainForm.getMethod());
			// The parsed JSON is exposed as "fdKkInfoJson" for the page.
			request.setAttribute("fdKkInfoJson", json);
		}
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST is accepted; any other method raises UnexpectedRequestException, which is
			// reported like any other error.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) form;
			// addTask receives the posted form and a RequestContext for this request.
			getServiceImp(request).addTask(sysTaskMainForm, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			// On error the user returns to the edit view with messages and without the return-page
			// button, so the entered form can be corrected.
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Same POST-only rule as save.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) form;
			getServiceImp(request).updateTask(sysTaskMainForm, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			// As in save, a failure re-opens the edit view instead of the failure page.
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0)
				.save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 任务来源
	 * @param fdModelId
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	private String[] getTaskSource(String fdModelId,
			String fdModelName) throws Exception {
		// Returns subject at index 0 and URL at index 1; both stay null when the model is unknown,
		// has no service bean, or does not implement IDocSubjectModel.
		String[] rtnArr = new String[2];
		// The data dictionary maps the model class name to the name of its service bean.
		SysDictModel model = SysDataDict.getInstance().getModel(fdModelName);
		if ((model != null) && !StringUtil.isNull(model.getServiceBean())) {
			IBaseService baseService = (IBaseService) getBean(model.getServiceBean());
			IBaseModel baseModel = baseService.findByPrimaryKey(fdModelId);
			if (baseModel instanceof IDocSubjectModel) {
				IDocSubjectModel sysTaskSource = (IDocSubjectModel) baseModel;
				rtnArr[0] = sysTaskSource.getDocSubject();
				rtnArr[1] =
						ModelUtil.getModelUrl(baseModel);
			}
			return rtnArr;
		}
		return rtnArr;
	}

	/**
	 * 根据组织机构指派任务
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward listByAppionDept(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Pages tasks whose appointer belongs to a department or to any element that
		// findAllChildElement returns for it with mode 2.
		TimeCounter.logCurrentTime("Action-listByAppionDept", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String orgId = request.getParameter("orgId");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			// The order-by text is rejected unless HQLUtil accepts it as a property list; an empty
			// value passes.
			if (StringUtil.isNotNull(orderby) && !HQLUtil.isPropertyList(orderby.trim())) {
				throw new UnexpectedRequestException();
			}
			String ordertype = request.getParameter("ordertype");

			boolean isReserve = false;
			if ((ordertype != null) && (ordertype.equalsIgnoreCase("down"))) {
				isReserve = true;
			}

			int pageno = 0;
			int rowsize = 0;
			if ((s_pageno != null) && (s_pageno.length() > 0)) {
				pageno = Integer.parseInt(s_pageno);
			}
			if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			// " desc" is added only when a column was actually given.
			if (isReserve && StringUtil.isNotNull(orderby)) {
				orderby += " desc";
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			SysOrgElement deptOrg = (SysOrgElement) getSysOrgElementService()
					.findByPrimaryKey(orgId);
			List childDeptList = getSysOrgElementService()
					.findAllChildElement(deptOrg, 2);
			// The department itself is added so its own direct members also match.
			childDeptList.add(deptOrg);

			List orgIdLists = new ArrayList();
			// The "1=2" default only survives an empty list, which cannot happen after the add
			// above.
			String whereBlock = "1=2";
			if (childDeptList.size() != 0) {

				for (int i = 0; i < childDeptList.size(); i++) {
					IBaseModel baseModel = (IBaseModel) childDeptList.get(i);
					orgIdLists.add(baseModel.getFdId());
				}

				// Matches on the parent org of each task's appointer.
				whereBlock = HQLUtil.buildLogicIN(
						"sysTaskMain.fdAppoint.hbmParent.fdId", orgIdLists);
			}
			hqlInfo.setWhereBlock(whereBlock);
			// Without a requested order, tasks are sorted newest first.
			if (StringUtil.isNull(orderby)) {
				hqlInfo.setOrderBy("sysTaskMain.docCreateTime desc");
			}

			// Unlike the analysis lists, this query applies reader authorization.
			hqlInfo.setAuthCheckType("SYS_READER");
			Page page = getServiceImp(request).findPage(hqlInfo);

			// Every task on the returned page is recorded in the operation log.
			UserOperHelper.logFindAll(page.getList(),
					getServiceImp(request).getModelName());
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listByAppionDept", false, getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * 根据组织机构执行任务
	 */
	public ActionForward listByPerformDept(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		// Pages tasks whose performers sit anywhere under a department, found by hierarchy-id
		// prefix.
		TimeCounter.logCurrentTime("Action-listByPerformDept", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String orgId = request.getParameter("orgId");
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			// Same order-by validation and desc rule as listByAppionDept.
			if (StringUtil.isNotNull(orderby) && !HQLUtil.isPropertyList(orderby.trim())) {
				throw new UnexpectedRequestException();
			}
			String ordertype = request.getParameter("ordertype");

			boolean isReserve = false;
			if ((ordertype != null) && (ordertype.equalsIgnoreCase("down"))) {
				isReserve = true;
			}

			int pageno = 0;
			int rowsize = 0;
			if ((s_pageno != null) && (s_pageno.length() > 0)) {
				pageno = Integer.parseInt(s_pageno);
			}
			if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (isReserve && StringUtil.isNotNull(orderby)) {
				orderby += " desc";
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			SysOrgElement deptOrg = (SysOrgElement) getSysOrgElementService()
					.findByPrimaryKey(orgId);
			String fdHierarchyId = deptOrg.getFdHierarchyId();
			String whereBlock = "1=2";
			// The prefix match covers the department and every descendant.
			whereBlock = "sysTaskMain.toSysOrgPerform.fdHierarchyId like '"
					+ fdHierarchyId + "%'";

			hqlInfo.setWhereBlock(whereBlock);
			if (StringUtil.isNull(orderby)) {
				hqlInfo.setOrderBy("sysTaskMain.docCreateTime desc");
			}
			// No authorization type is set here, unlike listByAppionDept.
			Page page = getServiceImp(request).findPage(hqlInfo);
			UserOperHelper.logFindAll(page.getList(),
					getServiceImp(request).getModelName());
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listByPerformDept", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * Adjusts the standard list query: flag picks which of the user's lists to show, and optional
	 * model id, model name and key narrow it further.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String flag = request.getParameter("flag");
		// Without a flag, or with an unknown one, the base condition "1=1" keeps every row.
		String whereBlock = "1=1";
		// 0 shows followed tasks, 1 created or appointed tasks, 2 performed tasks, and 3 the
		// status/overdue query.
		if ("0".equals(flag)) { // 我关注任务
			whereBlock = getFindPageAttentionWhereBlock(request);
		}
		if ("1".equals(flag)) { // 我创建的任务/我提起的任务
			whereBlock = getFindPageAppoint_CreatorWhereBlock(request, hqlInfo);
		}
		if ("2".equals(flag)) { // 我执行的任务
			whereBlock = getFindPagePerformWhereBlock(request, hqlInfo);
		}
		if ("3".equals(flag)) {
			whereBlock = getFindPageTaskQueryWhereBlock(request, hqlInfo);
		}

		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		String fdKey = request.getParameter("fdKey");
		// Each extra filter is joined with " and " and bound as a named parameter, never inserted
		// into the text.
		if (StringUtil.isNotNull(fdModelId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.fdModelId = :fdModelId ");
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		if (StringUtil.isNotNull(fdModelName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.fdModelName = :fdModelName ");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		if (StringUtil.isNotNull(fdKey)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.fdKey = :fdKey ");
			hqlInfo.setParameter("fdKey", fdKey);
		}
		// The where block built here replaces whatever the base call put on hqlInfo.
		hqlInfo.setWhereBlock(whereBlock);
		// Distinct rows are needed because the collection joins can repeat a task.
		hqlInfo.setDistinctType(1);
	}

	/**
	 * 根据时间查询该时间段在创建时间或计划完成时间范围内的任务
	 * @param hql
	 * @param startDate -查询起始时间
	 * @param endDate -查询结束时间
	 * @param dateQueryType -根据哪种时间查询
	 * @return
	 */
	private String getFindByDateQueryWhereBlock(HQLInfo hql, String startDate,
			String endDate, String dateQueryType) {
		// Returns a fragment for dateQueryType containing "1" (creation time), "2" (plan
		// completion), or both; with both, the two ranges are joined with or.
		String otherWhereBlock = "";
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		// An empty start or end date leaves that bound out entirely; the calendar's current-time
		// default is then unused.
		if (StringUtil.isNotNull(startDate)) {
			startCalendar.setTime(
					DateUtil.convertStringToDate(startDate,
							"date", null));
		}
		if (StringUtil.isNotNull(endDate)) {
			endCalendar.setTime(
					DateUtil.convertStringToDate(endDate,
							"date", null));
			// The end bound is made exclusive at the start of the next day, so the whole end date
			// is included; an end date of some day matches anything before midnight that night.
			endCalendar.add(Calendar.DATE, 1);
		}
		if (StringUtil.isNotNull(dateQueryType)) {
			String createTimeWhereBlock = "";
			String planCompleteTimeWhereBlock = "";
			// Both branches bind the same startDate and endDate names with the same values, so
			// setting them twice is consistent.
			if (dateQueryType.indexOf("1") >= 0) {
				if (StringUtil.isNotNull(startDate)) {
					createTimeWhereBlock = " sysTaskMain.docCreateTime >= :startDate";
					hql.setParameter("startDate", startCalendar.getTime());
				}
				if (StringUtil.isNotNull(endDate)) {
					// The end condition is joined with " and " to any start condition, giving a
					// closed-open range.
					createTimeWhereBlock = StringUtil.linkString(createTimeWhereBlock, " and ", "sysTaskMain.docCreateTime < :endDate");
					hql.setParameter("endDate", endCalendar.getTime());
				}
			}
			if (dateQueryType.indexOf("2") >= 0) {
				if (StringUtil.isNotNull(startDate)) {
					planCompleteTimeWhereBlock = "sysTaskMain.fdPlanCompleteDateTime >= :startDate";
					hql.setParameter("startDate", startCalendar.getTime());
				}
				if (StringUtil.isNotNull(endDate)) {
					planCompleteTimeWhereBlock = StringUtil.linkString(planCompleteTimeWhereBlock, " and ", "sysTaskMain.fdPlanCompleteDateTime < :endDate");
					hql.setParameter("endDate", endCalendar.getTime());
				}
			}

			// Each range is bracketed, so the or between them keeps each range's and intact.
			if (StringUtil.isNotNull(createTimeWhereBlock)) {
				otherWhereBlock = " ( " + createTimeWhereBlock + " ) ";
			}
			if (StringUtil.isNotNull(planCompleteTimeWhereBlock)) {
				if (StringUtil.isNotNull(otherWhereBlock)) {
					otherWhereBlock += (" or ( " + planCompleteTimeWhereBlock
							+ " ) ");
				} else {
					otherWhereBlock = "( " + planCompleteTimeWhereBlock
							+ " ) ";
				}
			}
		}
		// An empty string means no date filter; callers check for that before appending.
		return otherWhereBlock;
	}

	/**
	 * Returns the total count of people behind the given ids and details for at most count of
	 * them.
	 */
	public ActionForward getSomePerson(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		try {
			String count = request.getParameter("count");
			String personId = request.getParameter("personId");
			if (StringUtil.isNotNull(personId)) {
				JSONArray array = new JSONArray();
				// personId is ";"-separated and may mix org and person ids; the core service
				// expands it to person ids.
				List<String> l = ArrayUtil
						.convertArrayToList(personId.split(";"));
				List<String> personIds = getSysOrgCoreService()
						.expandToPersonIds(l);
				result.put("total", personIds.size());
				// 只返回前count个结果，否则会影响返回的json长度
				int size = personIds.size() > Integer.parseInt(count)
						? Integer.parseInt(count) : personIds.size();
				for (int i = 0; i < size; i++) {
					SysOrgElement person = this.getSysOrgCoreService()
							.findByPrimaryKey(personIds.get(i));
					JSONObject json = genPersonJson(request, person);
					array.add(json);
				}
				result.put("list", array);
			}
			// Without personId the JSON is empty, with neither total nor list.
			request.setAttribute("lui-source", JSONObject.fromObject(result));
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return this.getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0)
				.save(request);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * 展开组织为人员，返回人员及头像信息
	 * 
	 */
	public ActionForward getAllPerson(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Expands the ";"-separated org ids to people and returns every one of them, with no
		// limit, as an array of id, name and avatar.
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			String personId = request.getParameter("personId");
			if (StringUtil.isNotNull(personId)) {
				List<String> l = ArrayUtil
						.convertArrayToList(personId.split(";"));
				List<SysOrgElement> persons = this.getSysOrgCoreService()
						.expandToPerson(l);
				for (SysOrgElement person : persons) {
					JSONObject json = genPersonJson(request, person);
					array.add(json);
				}
			}
			// The JSON array is stored on "lui-source" and rendered by the shared "lui-source"
			// forward.
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0)
				.save(request);
		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * Builds the id, name and avatar URL record for one person.
	 */
	private JSONObject genPersonJson(HttpServletRequest request,
			SysOrgElement person) {
		JSONObject json = new JSONObject();
		json.put("fdId", person.getFdId());
		json.put("name", person.getFdName());
		String src = PersonInfoServiceGetter
				.getPersonHeadimageUrl(person.getFdId());
		// A relative avatar path is prefixed with the context path so it resolves from any page; a
		// full URL is kept as is.
		if (!PersonInfoServiceGetter.isFullPath(src)) {
			src = request.getContextPath() + src;
		}
		json.put("src", src);
		return json;
	}

	/**
	 * Runs the standard delete, then adds a specific message when the stored errors include a
	 * constraint violation.
	 */
	@Override
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		ActionForward actionForward = super.delete(mapping, form, request,
				response);
		// The base call saves its messages on the return page, so they are inspected here after it
		// returns.
		checkDeleteConstraintException(
				KmssReturnPage.getInstance(request).getMessages());
		return actionForward;
	}

	@Override
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Same post-check as delete, for the bulk delete.
		ActionForward actionForward = super.deleteall(mapping, form, request,
				response);
		checkDeleteConstraintException(
				KmssReturnPage.getInstance(request).getMessages());
		return actionForward;
	}

	/**
	 * Adds the "sys-task:sysTaskMain.delete.fail" message at most once, as soon as any error is a
	 * constraint violation itself or has one as its direct cause.
	 */
	private void checkDeleteConstraintException(final KmssMessages messages) {
		if (messages.hasError()) {
			List<KmssMessage> ms = messages.getMessages();
			for (KmssMessage message : ms) {
				Throwable e = message.getThrowable();
				// Only the immediate cause is checked; a violation nested deeper in the chain is
				// not matched.
				if (e.getCause() instanceof ConstraintViolationException) {
					messages.addError(new KmssMessage(
							"sys-task:sysTaskMain.delete.fail"));
					// Breaking at once stops the loop right after the list it iterates has been
					// added to.
					break;
				} else if (e instanceof ConstraintViolationException) {
					messages.addError(new KmssMessage(
							"sys-task:sysTaskMain.delete.fail"));
					break;
				}
			}
		}
	}

	/**
	 * 用于任务列表、和视图界面异步获取该数据是否存在子任务
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkChildren(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Writes {"hasChildren":"true"} or "false" as a string value for the page script; errors
		// leave it "false".
		TimeCounter.logCurrentTime("Action-checkChildren", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdTaskId = request.getParameter("fdTaskId");
		String hasChildren = "false";
		try {
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId);
				hasChildren = getServiceImp(request).hasChildTask(sysTaskMain)
						.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		// Messages are saved on the return page even though the response below is written directly
		// and no view is rendered.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1)
				.save(request);
		TimeCounter.logCurrentTime("Action-checkChildren", false, getClass());
		JSONObject json = new JSONObject();
		json.put("hasChildren", hasChildren);
		// The JSON is written and the writer closed, and null is returned so nothing else writes
		// to the response.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 用于任务列表、和视图界面异步获取该任务是否已经关闭
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward isClose(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Writes {"isClose":"true"} only for a task in status "6"; an unknown task or an error
		// yields "false".
		TimeCounter.logCurrentTime("Action-isClose", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdTaskId = request.getParameter("fdTaskId");
		String isClose = "false";
		try {
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId);
				if (sysTaskMain != null
						&& "6"
								.equals(sysTaskMain.getFdStatus())) {
					isClose = "true";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-isClose", false, getClass());
		JSONObject json = new JSONObject();
		json.put("isClose", isClose);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 用于任务列表、和视图界面异步获取该任务是否已经关闭、完成或暂停
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward isParentClose(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// A task counts as closed for this check when its status is "6", "3" or "4"; the page uses
		// it before acting under a parent.
		TimeCounter.logCurrentTime("Action-isParentClose", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdTaskId = request.getParameter("fdTaskId");
		String isParentClose = "false";
		try {
			if (StringUtil.isNotNull(fdTaskId)) {
				SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
						.findByPrimaryKey(fdTaskId);
				if (sysTaskMain != null && ("6"
						.equals(sysTaskMain.getFdStatus())
						|| "3"
								.equals(sysTaskMain.getFdStatus())
						|| "4"
								.equals(sysTaskMain.getFdStatus()))) {
					isParentClose = "true";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-isParentClose", false, getClass());
		JSONObject json = new JSONObject();
		json.put("isParentClose", isParentClose);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * Reports whether the current user may act: with isCheckUrl "true", by URL access to
	 * copyChildTask for this task plus an unset resolve flag; otherwise by the create role.
	 */
	public ActionForward checkAuth(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-checkAuth", true, getClass());
		KmssMessages messages = new KmssMessages();
		String isCheckUrl = request.getParameter("isCheckUrl");
		String checkParam = request.getParameter("checkParam");
		String haveAuth = "false";
		try {
			// The task is loaded before the branch, even though only the URL check reads it.
			SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
					.findByPrimaryKey(checkParam);
			if ("true".equals(isCheckUrl)) {
				// The URL access is checked as a GET, with checkParam as the parent task id, so
				// the answer follows the configured URL rules.
				String url = "/sys/task/sys_task_main/sysTaskMain.do?method=copyChildTask&fdParentTaskId="
						+ checkParam;
				if (UserUtil.checkAuthentication(url,
						"GET")
						&& !"true".equals(sysTaskMain.getFdResolveFlag())) {
					haveAuth = "true";
				}
			} else {
				if (UserUtil.checkRole("ROLE_SYSTASK_CREATE")) {
					haveAuth = "true";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-checkAuth", false, getClass());
		JSONObject json = new JSONObject();
		json.put("haveAuth", haveAuth);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 批量创建督办
	 */
	public String batchSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Creates one supervision task per element of the JSON array in "data", then writes
		// {"result":0}; the timer tag is "Action-save".
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray jsonArray = JSONArray.fromObject(request.getParameter("data"));
			if (jsonArray.size() > 0) {
				// Tasks are added one at a time in array order; an error stops the loop, and tasks
				// added before it are not undone here.
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					addSuperviseTask(mapping, json, request, response);
				}
			}
			JSONObject map = new JSONObject();
			map.put("result", 0);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(map.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			// On error nothing is written to the response; the error is only stored and printed.
			messages.addError(e);
			e.printStackTrace();
		}
		// The method returns String rather than ActionForward, and always returns null.
		return null;
	}

	/**
	 * 按照fdModelId和fdModelName筛选
	 */
	public ActionForward findByModelId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Lists top-level tasks linked to one source model as JSON; the timer tag is
		// "Action-save".
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelId = request.getParameter("fdModelId");
			String fdModelName = request.getParameter("fdModelName");
			String fdStatus = request.getParameter("fdStatus");
			// Both the model id and model name are required; without them null is returned before
			// anything is written.
			if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)) {
				return null;
			}
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock = "sysTaskMain.fdModelName=:fdModelName and sysTaskMain.fdModelId=:fdModelId";
			if (StringUtil.isNotNull(fdStatus)) {
				// fdStatus here is comma-separated, for example "1,2", unlike the ";" used by the
				// flag 3 list.
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						HQLUtil.buildLogicIN("sysTaskMain.fdStatus",
								Arrays.asList(fdStatus.split(","))));
			}
			// Only tasks without a parent are returned.
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysTaskMain.sysTaskMainParent is null");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdModelId", fdModelId);
			hqlInfo.setParameter("fdModelName", fdModelName);
			List<SysTaskMain> list = getServiceImp(request).findList(hqlInfo);
			// toDataArray turns each task into the flat JSON record the caller expects.
			JSONArray jsonArr = toDataArray(list);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(jsonArr.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private JSONArray toDataArray(List list) throws Exception {
		JSONArray rtnArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			SysTaskMain sysTaskMain = (SysTaskMain) list.get(i);
			String fdId = null;
			String fdName = null;
			JSONObject map = new JSONObject();
			map.put("fdId", sysTaskMain.getFdId());
			map.put("docSubject", sysTaskMain.getDocSubject());
			map.put("fdPlanCompleteTime",
					sysTaskMain.getFdPlanCompleteTime());
			map.put("fdPlanCompleteDate",
					sysTaskMain.getFdPlanCompleteDate());
			for (Object obj : sysTaskMain.getToSysOrgPerform()) {
				SysOrgElement element = (SysOrgElement) obj;
				// The first performer sets the value, and later ones append with ","; for example
				// ids a and b give "a,b".
				fdId = StringUtil.isNotNull(fdId) ? fdId + "," + element.getFdId()
						: element.getFdId();
				fdName = StringUtil.isNotNull(fdName) ? fdName + ","
						+ element.getFdName() : element.getFdName();
			}
			map.put("fdPerformId", fdId);
			map.put("fdPerformName", fdName);
			// The organizer is dereferenced directly, so it must be set on every listed task.
			map.put("fdOrganizerId", sysTaskMain.getFdOrganizer().getFdId());
			map.put("fdOrganizerName",
					sysTaskMain.getFdOrganizer().getFdName());
			// The plan start time is formatted with a null pattern, leaving the format to
			// DateUtil's default.
			map.put("fdPlanStartTime", DateUtil.convertDateToString(sysTaskMain.getFdPlanStartTime(),null));
			map.put("fdPeriod",  sysTaskMain.getFdPeriod());
			map.put("docStatus", sysTaskMain.getFdStatus());
			map.put("createDate",
					DateUtil.convertDateToString(sysTaskMain.getDocCreateTime(),
							DateUtil.PATTERN_DATE));
			map.put("fdPastDue", sysTaskMain.getFdPastDue());
			map.put("fdProgress", sysTaskMain.getFdProgress());
			String docContent = sysTaskMain.getDocContent();
			// Missing content becomes "" so the key is always present with a string value.
			map.put("docContent", StringUtil.isNotNull(docContent) ? docContent : "");
			rtnArray.add(map);
		}
		return rtnArray;
	}

	/**
	 * 批量修改督办
	 * @throws Exception
	 */
	public ActionForward batchUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Applies the edits from a supervision list: entries with an fdId update existing tasks,
		// entries without one create new tasks, and the ids in fdIds are deleted last.
		TimeCounter.logCurrentTime("Action-batchUpdate", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdIds = request.getParameter("fdIds");
			JSONArray jsonArray = JSONArray.fromObject(request.getParameter("data"));
			if (jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					SysTaskMainForm taskMainForm = new SysTaskMainForm();
					if (StringUtil.isNotNull(json.getString("fdId"))) {
						taskMainForm.setFdId(json.getString("fdId"));
						taskMainForm.setDocSubject(json.getString("docSubject"));
						taskMainForm.setFdPerformId(json.getString("fdPerformId"));
						taskMainForm.setFdPerformName(json.getString("fdPerformName"));
						String fdPlanEndTime = json.getString("fdPlanEndTime");
						// The single datetime field is split into the plan date and plan time
						// fields.
						convertDate(taskMainForm, fdPlanEndTime);
						taskMainForm.setFdOrganizerId(json.getString("fdOrganizerId"));
						taskMainForm.setFdOrganizerName(json.getString("fdOrganizerName"));
						taskMainForm.setFdPeriod(json.getString("fdPeriod"));
						taskMainForm.setFdPlanStartTime(json.getString("fdPlanStartTime"));
						taskMainForm.setFdNotifyType("todo");
						taskMainForm.setDocContent(json.getString("docContent"));
						getServiceImp(request).updateTask(taskMainForm,
								new RequestContext(request));
					} else {
						// New entries go through the same path as batchSave.
						addSuperviseTask(mapping, json, request, response);
					}

				}
			}
			if (StringUtil.isNotNull(fdIds)) {
				// Deletion uses a comma-separated id list and runs after all updates and
				// additions.
				getServiceImp(request).delete(fdIds.split(","));
			}
			JSONObject map = new JSONObject();
			map.put("result", 0);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(map.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 添加督办任务
	 * @param mapping
	 * @param json
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void addSuperviseTask(ActionMapping mapping, JSONObject json,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Builds a supervision task from one JSON object and saves it through addTask.
		SysTaskMainForm taskMainForm = new SysTaskMainForm();
		// createNewForm fills defaults such as the one-day deadline and weight share first; the
		// JSON values below then overwrite them.
		createNewForm(mapping, taskMainForm, request, response);
		taskMainForm.setDocSubject(json.getString("docSubject"));
		taskMainForm.setFdPerformId(json.getString("fdPerformId"));
		taskMainForm.setFdPerformName(json.getString("fdPerformName"));
		taskMainForm.setFdAppointId(json.getString("fdAppointId"));
		taskMainForm.setFdAppointName(json.getString("fdAppointName"));
		taskMainForm.setFdSourceSubject(json.getString("fdSourceSubject"));
		taskMainForm.setFdSourceUrl(json.getString("fdSourceUrl"));
		taskMainForm.setFdModelId(json.getString("fdModelId"));
		taskMainForm.setFdModelName(json.getString("fdModelName"));
		String fdPlanEndTime = json.getString("fdPlanEndTime");
		// The deadline from the JSON replaces the default set by createNewForm.
		convertDate(taskMainForm, fdPlanEndTime);
		taskMainForm.setFdOrganizerId(json.getString("fdOrganizerId"));
		taskMainForm.setFdOrganizerName(json.getString("fdOrganizerName"));
		taskMainForm.setFdPeriod(json.getString("fdPeriod"));
		taskMainForm.setFdPlanStartTime(json.getString("fdPlanStartTime"));
		taskMainForm.setFdNotifyType("todo");
		// fdLeadId and fdLeadName become the task's readers.
		taskMainForm.setDocReaderIds(json.getString("fdLeadId"));
		taskMainForm.setDocReaderNames(json.getString("fdLeadName"));
		taskMainForm.setDocContent(json.getString("docContent"));
		getServiceImp(request).addTask(taskMainForm, new RequestContext(request));
	}

	/**
	 * 把督办的截至时间转为日期和时间
	 * @param taskMainForm
	 * @param fdPlanEndTime
	 */
	private void convertDate(SysTaskMainForm taskMainForm,
			String fdPlanEndTime) {
		// The input is parsed with the datetime pattern in the current user's locale, then
		// formatted back into separate date and time strings in the same locale.
		Date date = DateUtil.convertStringToDate(fdPlanEndTime,
				"datetime",
				UserUtil.getKMSSUser().getLocale());
		String planTime = DateUtil.convertDateToString(date,
				"time", UserUtil.getKMSSUser().getLocale());
		String planDate = DateUtil.convertDateToString(date,
				"date", UserUtil.getKMSSUser().getLocale());
		taskMainForm.setFdPlanCompleteDate(planDate);
		taskMainForm.setFdPlanCompleteTime(planTime);
		
	}

	/**
	 * 增加执行人
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addPerform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Caches an extra performer via the service and forwards to "addPerform" with the
		// service's result.
		KmssMessages messages = new KmssMessages();
		String result = null;

		try {
			result = getServiceImp(request).cachePerform(new RequestContext(request));
			request.setAttribute("result", result);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}

		// A service result of "fail" is treated like an exception and sends the user to the
		// failure page.
		if (messages.hasError() || "fail".equals(result)) {
			return getActionForward("failure", mapping, form, request, response);
		}
		request.setAttribute("result", result);
		return getActionForward("addPerform", mapping, form, request, response);

	}

	/**
	 * 获得缓存中的所有执行人信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward getPerformByTaskId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Reads the cached performer ids and returns each one that still resolves to an org
		// element, with its name and avatar URL.
		JSONArray jsonArr = new JSONArray();
		List<String> performIds = getServiceImp(request)
				.getCachePerforms(new RequestContext(request));

		if (performIds != null && !performIds.isEmpty()) {
			for (String performId : performIds) {
				SysOrgElement perform = getSysOrgCoreService()
						.findByPrimaryKey(performId);
				if (perform != null) {
					JSONObject obj = new JSONObject();
					obj.accumulate("fdId", performId);
					obj.accumulate("fdName", perform.getFdName());
					// The current time in the s_time parameter makes each avatar URL different
					// from earlier ones.
					obj.accumulate("fdAvatar",
							request.getContextPath()
									+ "/sys/organization/image.jsp?size=m&orgId="
									+ performId + "&s_time="
									+ System.currentTimeMillis());
					jsonArr.add(obj);
				}
			}
		}
		// The array is written directly and null is returned, so no view is rendered; an empty
		// cache yields "[]".
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonArr.toString());
		return null;
	}

	/**
	 * 根据更改执行人
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward updatePerform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Replaces the performers on each task listed in "data"; only id, performer ids, performer
		// names and notify type are set on each form.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// A missing or empty array skips the loop, and {"result":0} is still written.
			JSONArray jsonArray = JSONArray.fromObject(request.getParameter("data"));
			if (jsonArray.size() > 0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					SysTaskMainForm taskMainForm = new SysTaskMainForm();
					taskMainForm.setFdId(json.getString("fdId"));
					taskMainForm.setFdPerformId(json.getString("fdPerformId"));
					taskMainForm.setFdPerformName(json.getString("fdPerformName"));
					taskMainForm.setFdNotifyType("todo");
					getServiceImp(request).updateTask(taskMainForm,
							new RequestContext(request));
				}
			}
			JSONObject map = new JSONObject();
			map.put("result", 0);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(map.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 任务概览图表展示
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward buildOverviewChartForTask(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
					throws Exception {
		// Builds the overview chart data and forwards to "overviewChart"; errors return a JSON
		// failure message instead.
		TimeCounter.logCurrentTime("Action-statChart", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			ChartResult result = getServiceImp(request).statOverviewChart();
			request.setAttribute("result", result);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-statChart", false, getClass());
		if (messages.hasError()) {
			// The failure reply is a JSON object with a localized "operation failed" message under
			// "msg", rendered by the "lui-failure" forward.
			request.setAttribute("lui-source", new JSONObject().element("msg",
					ResourceUtil.getString("return.optFailure")));
			return getActionForward("lui-failure", mapping, form, request, response);
		}
		return getActionForward("overviewChart", mapping, form, request, response);
	}

	/**
	 * Person service, fetched lazily; saveTask uses it to resolve login names.
	 */
	private ISysOrgPersonService sysOrgPersonService = null;

	/**
	 * Same lazy bean lookup as the other getters.
	 */
	protected ISysOrgPersonService getSysOrgPersonServiceImp() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) getBean(
					"sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	/**
	 * Shared class logger; initKKIMTask logs the incoming data at debug level and saveTask logs
	 * failures.
	 */
	private static final Log logger = LogFactory.getLog(SysTaskMainAction.class);

	/**
	 * 根据名称、截止时间和执行人登录名创建督办任务
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Creates a task from a name, a deadline and performer login names, and answers with JSON
		// errcode, data and errmsg; the timer tag is "Action-update".
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		JSONObject json = new JSONObject();
		try {
			String name = request.getParameter("name");
			String time = request.getParameter("time");
			String persons = request.getParameter("persons");
			// All three parameters are required; if any is empty the reply is errcode 1 with no
			// task created.
			if (StringUtil.isNotNull(name) && StringUtil.isNotNull(time)
					&& StringUtil.isNotNull(persons)) {
				SysTaskMainForm main = new SysTaskMainForm();
				main.setDocCreateTime(
						DateUtil.convertDateToString(new Date(),
								DateUtil.PATTERN_DATETIME, request.getLocale()));
				main.setDocCreatorId(UserUtil.getUser().getFdId());
				main.setDocSubject(name);
				// A deadline with one space is split into date and time; any other shape is stored
				// whole as the date.
				if (time.split(" ").length == 2) {
					main.setFdPlanCompleteDate(time.split(" ")[0]);
					main.setFdPlanCompleteTime(time.split(" ")[1]);
				} else {
					main.setFdPlanCompleteDate(time);
				}

				main.setFdAppointId(UserUtil.getUser().getFdId());
				StringBuffer wb = new StringBuffer();
				// Login names may be separated by "," or ";", and empty pieces are skipped.
				for (String id : persons.split("[,;]")) {
					if (StringUtil.isNotNull(id)) {
						// 转义单引号，避免拼接HQL时被注入
						wb.append("'").append(id.replace("'", "''")).append("',");
					}
				}
				// The trailing comma is removed; if no name was non-empty, wb is empty and
				// substring throws, which the catch reports as errcode 1.
				String ids = wb.substring(0, wb.length() - 1);
				List<SysOrgPerson> list = this.getSysOrgPersonServiceImp()
						.findList("fdLoginName in (" + ids + ")", null);
				wb.setLength(0);
				for (SysOrgPerson p : list) {
					wb.append(p.getFdId()).append(";");
				}
				// Person ids are joined with ";"; when none matched, this substring throws and the
				// caller gets errcode 1.
				ids = wb.substring(0, wb.length() - 1);
				main.setFdPerformId(ids);
				main.setIsDivide("false");
				main.setDocStatus("30");
				main.setFdPastDue("0");
				main.setFdProgress("0");
				main.setFdStatus("1");
				main.setFdResolveFlag("false");
				main.setFdAttentionCount("0");
				main.setFdNotifyType("todo");
				main.setFdProgressAuto("true");
				main.setFdWeights("1");
				main.setFdRootId(main.getFdId());
				RequestContext rc = new RequestContext(request);
				// The context is marked as a save of a new add, so the service treats this call as
				// a form submission for creation.
				rc.setParameter("method", "save");
				rc.setParameter("method_GET", "add");
				this.getServiceImp(request).add(main, rc);
				// On success data carries the new task's id.
				json.put("errcode", 0);
				json.put("data", main.getFdId());
				json.put("errmsg", "ok");
			} else {
				json.put("errcode", 1);
				json.put("data", "");
				json.put("errmsg", "参数为空");
			}
		} catch (Exception e) {
			// Any failure is logged and reported as errcode 1 with the exception message.
			logger.error(e);
			json.put("errcode", 1);
			json.put("data", "");
			json.put("errmsg", e.getMessage());
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().println(json.toString());
		return null;
	}

	/**
	 * 该字段针对督办列表中，修改截至日期和时间的需求，用于前端校验修改的时间不能在任务的子任务之前
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getMaxPlanTime(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Returns the latest plan completion among the other tasks under the given root as
		// {"value": datetime}, or {} when the query returns no row.
		TimeCounter.logCurrentTime("Action-getMaxPlanTime", true, getClass());
		try {
			JSONObject obj = new JSONObject();
			String id = request.getParameter("id");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("max(sysTaskMain.fdPlanCompleteDateTime)");
			// The same id is bound twice: as the root to search under, and as the task to exclude.
			hqlInfo.setWhereBlock(
					"sysTaskMain.fdId<>:id1 and sysTaskMain.rootSysTaskMain.fdId=:id2");
			hqlInfo.setParameter("id1", id);
			hqlInfo.setParameter("id2", id);
			List list = getServiceImp(request).findValue(hqlInfo);
			if (!list.isEmpty()) {
				Date value = (Date) list.get(0);
				obj.put("value", DateUtil.convertDateToString(value, "datetime",
						request.getLocale()));
			}
			// Errors only print a stack trace, and nothing is written for them.
			response.getWriter().println(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 打回任务
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward rejectTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Lets a performer reject a task with a reason; the checks run in order and the first
		// failure stops the rest.
		TimeCounter.logCurrentTime("Action-rejectTask", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Only POST is accepted.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String fdTaskId = request.getParameter("fdTaskId");
			String fdRejectReason = request.getParameter("fdRejectReason");
			// A missing task id is reported as a missing record, and a missing reason as a
			// required-field error.
			if (StringUtil.isNull(fdTaskId)) {
				throw new NoRecordException();
			}
			if (StringUtil.isNull(fdRejectReason)) {
				throw new KmssException(
						new KmssMessage("errors.required", ResourceUtil.getString(
								"button.rejectTask.fdReason", "sys-task")));
			}
			SysTaskMain sysTaskMain = (SysTaskMain) getServiceImp(request)
					.findByPrimaryKey(fdTaskId, null, true);
			List fdPerform = sysTaskMain.getToSysOrgPerform();
			// The current user must be one of the task's performers, compared by list membership
			// against the user object.
			if (fdPerform.isEmpty() || !fdPerform.contains(UserUtil.getUser())) {
				throw new KmssException(new KmssMessage(
						"sys-task:button.rejectTask.exception.person"));
			}
			// The appointer may not reject a task they appointed, even when they are also a
			// performer.
			if (UserUtil.getUser().getFdId()
					.equals(sysTaskMain.getFdAppoint().getFdId())) {
				throw new KmssException(new KmssMessage(
						"sys-task:button.rejectTask.exception.person2"));
			}
			// The service records the reject together with its reason.
			getServiceImp(request).updateRejectTask(sysTaskMain, fdRejectReason);
		} catch (Exception e) {
			messages.addError(e);
		}
		// Messages are saved before the forward is chosen, so both success and failure pages can
		// show them.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0)
				.save(request);
		TimeCounter.logCurrentTime("Action-rejectTask", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}
