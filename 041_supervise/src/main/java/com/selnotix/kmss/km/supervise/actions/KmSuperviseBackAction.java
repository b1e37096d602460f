/*
 * Handles web requests for feedback records attached to supervision items. It narrows the list
 * query using request filters. It prepares new and stored feedback forms and picks the plain or
 * "New" edit and view pages. It also loads attachment data for a requested model and publishes
 * drafts. Each service is fetched from the bean container on first use and cached in a field.
 * createNewForm and loadActionForm fill the form from the parent supervision item and its tasks.
 * Errors from any step are gathered in KmssMessages, saved as a return page and routed to the
 * "failure" forward.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockerVersionException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseBackForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.util.ClassUtils;

/**
 * 反馈流程 Action
 * 
 */
public class KmSuperviseBackAction extends ExtendAction {

	/**
	 * Backing service for feedback records; getServiceImp returns it to the inherited list, update
	 * and load logic.
	 */
	private IKmSuperviseBackService kmSuperviseBackService;

	private IKmSuperviseMainService kmSuperviseMainService;

	private IKmSuperviseTaskService kmSuperviseTaskService;

	/**
	 * Used only by createNewForm to set up the form's dispatch settings from the supervision
	 * template's feedback or stage entry.
	 */
	private ICoreOuterService dispatchCoreService;

	private ISysAttachmentService sysAttachmentService;

	private IKmSuperviseMainPlanService kmSuperviseMainPlanService;

	/**
	 * The bean is looked up once; later calls return the cached field, and the other getters below
	 * follow the same pattern.
	 */
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (kmSuperviseBackService == null) {
			kmSuperviseBackService = (IKmSuperviseBackService) getBean(
					"kmSuperviseBackService");
		}
		return kmSuperviseBackService;
	}

	public IKmSuperviseMainService getKmSuperviseMainService() {
		if (kmSuperviseMainService == null) {
			kmSuperviseMainService = (IKmSuperviseMainService) getBean(
					"kmSuperviseMainService");
		}
		return kmSuperviseMainService;

	}

	public IKmSuperviseTaskService getKmSuperviseTaskService() {
		if (kmSuperviseTaskService == null) {
			kmSuperviseTaskService = (IKmSuperviseTaskService) getBean(
					"kmSuperviseTaskService");
		}
		return kmSuperviseTaskService;
	}

	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean(
					"dispatchCoreService");
		}
		return dispatchCoreService;
	}

	public ISysAttachmentService getSysAttachmentService() {
		if (sysAttachmentService == null) {
			sysAttachmentService = (ISysAttachmentService) getBean(
					"sysAttachmentService");
		}
		return sysAttachmentService;
	}

	public IKmSuperviseMainPlanService getKmSuperviseMainPlanServiceImp() {
		if (kmSuperviseMainPlanService == null) {
			kmSuperviseMainPlanService = (IKmSuperviseMainPlanService) SpringBeanUtil
					.getBean("kmSuperviseMainPlanService");
		}
		return kmSuperviseMainPlanService;
	}

	/**
	 * Every non-empty filter appends an "and" clause to the existing where block and binds a named
	 * parameter. For example, fdSuperviseId=a1 with fdType=0 adds
	 * "kmSuperviseBack.fdSupervise.fdId=:fdSuperviseId and kmSuperviseBack.fdType=:fdType".
	 */
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		String whereBlock = hqlInfo.getWhereBlock();
		String fdSuperviseId = request.getParameter("fdSuperviseId");
		if (StringUtil.isNotNull(fdSuperviseId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseBack.fdSupervise.fdId=:fdSuperviseId");
			hqlInfo.setParameter("fdSuperviseId", fdSuperviseId);
		}
		String fdTaskId = request.getParameter("fdTaskId");
		if (StringUtil.isNotNull(fdTaskId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseBack.fdTask.fdId=:fdTaskId");
			hqlInfo.setParameter("fdTaskId", fdTaskId);
		}
		String fdType = request.getParameter("fdType");
		if (StringUtil.isNotNull(fdType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseBack.fdType=:fdType");
			hqlInfo.setParameter("fdType", fdType);
		}
		// The fdBackDay request parameter filters the fdBackPeriod column and is bound under the
		// name fdBackPeriod.
		String fdBackDay = request.getParameter("fdBackDay");
		if (StringUtil.isNotNull(fdBackDay)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseBack.fdBackPeriod=:fdBackPeriod");
			hqlInfo.setParameter("fdBackPeriod", fdBackDay);
		}
		
		String docStatus = request.getParameter("docStatus");
		if(StringUtil.isNotNull(docStatus)) {
			whereBlock = StringUtil.linkString(whereBlock,
					" and ", "kmSuperviseBack.docStatus=:docStatus");
			hqlInfo.setParameter("docStatus", docStatus);
		}
		
		String fdSysUnitId = request.getParameter("fdSysUnit");
		if(StringUtil.isNotNull(fdSysUnitId)) {
			whereBlock = StringUtil.linkString(whereBlock,
					" and ", "kmSuperviseBack.fdSysUnit.fdId=:fdSysUnitId");
			hqlInfo.setParameter("fdSysUnitId", fdSysUnitId);
		}

		// Template, person, subject and mydoc are taken from the criteria object here;
		// CriteriaUtil.buildHql at the end handles the others.
		CriteriaValue cv = new CriteriaValue(request);
		String fdTemplate = cv.poll("fdTemplate");
		if (StringUtil.isNotNull(fdTemplate)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseBack.fdSupervise.docTemplate.fdId=:fdTemplate");
			hqlInfo.setParameter("fdTemplate", fdTemplate);
		}

		String fdPerson = cv.poll("fdPerson");
		if (StringUtil.isNotNull(fdPerson)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseBack.fdPerson.fdId=:fdPerson");
			hqlInfo.setParameter("fdPerson", fdPerson);
		}

		String docSubject = cv.poll("docSubject");
		if (StringUtil.isNotNull(docSubject)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseBack.fdSupervise.docSubject like :docSubject");
			// The subject is wrapped for a substring match, so "report" is bound as "%report%".
			hqlInfo.setParameter("docSubject", new StringBuilder("%")
					.append(docSubject).append("%").toString());
		}
		// The block is stored before the mydoc branch because the approval helpers receive hqlInfo
		// and build on what it already holds. The "create" branch extends the local string and
		// stores it again.
		hqlInfo.setWhereBlock(whereBlock);
		
		String type = cv.poll("mydoc");
		if ("create".equals(type)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmSuperviseBack.docCreator.fdId=:docCreator");
			hqlInfo.setParameter("docCreator", UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(whereBlock);
		} else if ("approval".equals(type)) {
			 //待我审的
			SysFlowUtil.buildLimitBlockForMyApproval("kmSuperviseBack", hqlInfo);
			// Queries for items awaiting my approval or already approved also set the AllCheck
			// check type to NO.
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		} else if ("approved".equals(type)) {
			 //我已审
			SysFlowUtil.buildLimitBlockForMyApproved("kmSuperviseBack", hqlInfo);
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
		}

		// 处理其余的筛选条件
		CriteriaUtil.buildHql(cv, hqlInfo, KmSuperviseBack.class);

	}

	/**
	 * 添加
	 */
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Start and end timing marks bracket the work of this action.
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		// Read up front so that "true" selects the editNew forward instead of edit.
		String fdIsNew = request.getParameter("fdIsNew");
		KmssMessages messages = new KmssMessages();
		try {
			ActionForm rtnForm = createNewForm(mapping, form, request,
					response);
			// createNewForm returns a new form object, so it is published under its form name for
			// the page to find.
			if (rtnForm != form) {
				request.setAttribute(getFormName(rtnForm, request), rtnForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		// On failure the messages and button 0 are saved as the return page before forwarding to
		// "failure".
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		if ("true".equals(fdIsNew)) {
			return getActionForward("editNew", mapping, form, request,
					response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * 编辑
	 */
	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		// As in add, "true" selects editNew; the stored record itself is loaded through the
		// overridden loadActionForm.
		String fdIsNew = request.getParameter("fdIsNew");
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		if ("true".equals(fdIsNew)) {
			return getActionForward("editNew", mapping, form, request,
					response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	/**
	 * The supervision id comes from the request attribute unless a fdMainId parameter is present,
	 * which wins. For items flagged new, the back type is copied; subject, task and unit are
	 * filled only when fdType is given. For other items, only the progress attribute is copied.
	 */
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmSuperviseBackForm kmSuperviseBackForm = (KmSuperviseBackForm) super.createNewForm(
				mapping, form, request, response);
		String fdSuperviseId = (String) request.getAttribute("fdSuperviseId");
		String fdMainId = request.getParameter("fdMainId");
		if (StringUtil.isNotNull(fdMainId)) {
			fdSuperviseId = fdMainId;
		}
		String fdType = request.getParameter("fdType");
		((IKmSuperviseBackService) getServiceImp(request))
				.initFormSetting((IExtendForm) form, new RequestContext(request));
		KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
				.findByPrimaryKey(fdSuperviseId);
		kmSuperviseBackForm.setFdSuperviseId(fdSuperviseId);
		if (main != null) {
			if (main.getFdIsNew()) {
				kmSuperviseBackForm.setFdBackType(main.getFdBackType());
				if (StringUtil.isNotNull(fdType)) {
					String fdTaskId = request.getParameter("fdTaskId");
					if (StringUtil.isNotNull(fdTaskId)) {
						KmSuperviseTask task = (KmSuperviseTask) getKmSuperviseTaskService()
								.findByPrimaryKey(fdTaskId);
						// The task is looked up by the fdTaskId parameter, and its id and subject
						// are shown on the form.
						kmSuperviseBackForm.setFdTaskId(task.getFdId());
						kmSuperviseBackForm.setFdTaskSubject(task.getDocSubject());
					}
					boolean fdSysUnitEnable = main.getFdSysUnitEnable();
					kmSuperviseBackForm.setFdType(fdType);
					kmSuperviseBackForm.setFdSysUnitEnable(String.valueOf(main.getFdSysUnitEnable()));
					// fdType "0" is a task feedback; a supervision subject "X" gives the title
					// "关于X督办事项的任务反馈".
					if ("0".equals(fdType)) {
						kmSuperviseBackForm
								.setDocSubject(new StringBuilder("关于")
										.append(main.getDocSubject())
										.append("督办事项的任务反馈")
										.toString());
						
						// For each task in order, three checks run. If the current user is a
						// liaison of the task's unit, the form gets an undertaking unit "(承)" and
						// the scan stops. If the user is the sponsor, the same happens. If the
						// user is a liaison of another unit, that unit is marked assisting "(协)"
						// with isUndertake "false". The last check only leaves the inner loop, so
						// a later task can overwrite it. Example: task 1 matches an other-unit
						// liaison and task 2 matches the sponsor, so the result is "(承)".
						if (fdSysUnitEnable) {
							List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
							for (KmSuperviseTask task: tasks) {
								KmImissiveUnit unit = task.getFdSysUnit();
								if (unit != null) {
									List<SysOrgElement> superviseLiaison = unit.getFdSuperViseLiaison();
									if (superviseLiaison != null && superviseLiaison.size() > 0
											&& superviseLiaison.contains(UserUtil.getUser())) {
										kmSuperviseBackForm.setFdSysUnitId(unit.getFdId());
										kmSuperviseBackForm.setFdSysUnitName(unit.getFdName() + "(承)");
										kmSuperviseBackForm.setIsUndertake("true");
										break; // 只取第1个
									}
								}
								SysOrgPerson fdSponsor = task.getFdSponsor();
								if (fdSponsor != null && fdSponsor.equals(UserUtil.getUser())) {
									// A sponsor match with no unit still marks the user as
									// undertaking but keeps any unit set by an earlier task.
									if (unit != null) {
										kmSuperviseBackForm.setFdSysUnitId(unit.getFdId());
										kmSuperviseBackForm.setFdSysUnitName(unit.getFdName() + "(承)");
									}
									kmSuperviseBackForm.setIsUndertake("true");
									break; // 只取第1个
								}
								// This break ends only the scan of other units; the outer loop
								// goes on to the next task.
								List<KmImissiveUnit> otherUnits = task.getFdOtherUnits();
								for (KmImissiveUnit otherUnit : otherUnits) {
									List<SysOrgElement> superviseLiaison = otherUnit.getFdSuperViseLiaison();
									if (superviseLiaison != null && superviseLiaison.size() > 0
											&& superviseLiaison.contains(UserUtil.getUser())) {
										kmSuperviseBackForm.setFdSysUnitId(otherUnit.getFdId());
										kmSuperviseBackForm.setFdSysUnitName(otherUnit.getFdName() + "(协)");
										kmSuperviseBackForm.setIsUndertake("false");
										break; // 只取第1个
									}
								}
							}
						} else {
							// Without system units, a sponsor match sets isUndertake and the
							// task's organisation unit, then stops.
							List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
							for (KmSuperviseTask task: tasks) {								
								SysOrgElement fdOrgUnit = task.getFdUnit();
								SysOrgPerson fdSponsor = task.getFdSponsor();
								if (fdSponsor != null && fdSponsor.equals(UserUtil.getUser())) {
									kmSuperviseBackForm.setIsUndertake("true");
									kmSuperviseBackForm.setFdUnitId(fdOrgUnit.getFdId());
									kmSuperviseBackForm.setFdUnitName(fdOrgUnit.getFdName());
									break; // 只取第1个
								}
								// If the user's id appears among the task's fdOUnits, the form
								// gets the task's own fdUnit rather than the matched element.
								// Scanning continues, so the last matching task's unit remains
								// unless a later sponsor match ends the loop.
								List<SysOrgElement> fdOUnits = task.getFdOUnits();
								if(fdOUnits != null && fdOUnits.size() > 0) {
									for (SysOrgElement sysOrgElement : fdOUnits) {
										if(sysOrgElement.getFdId().equals(UserUtil.getUser().getFdId())) {
											kmSuperviseBackForm.setFdUnitId(fdOrgUnit.getFdId());
											kmSuperviseBackForm.setFdUnitName(fdOrgUnit.getFdName());
											break;
										}
									}
								}
							}
							
						}
						// Holders of this role always end up with isUndertake "true", whatever the
						// task matching above produced.
						boolean flag = UserUtil.checkRole("ROLE_KMSUPERVISE_TASK_BACK");
						if (flag) {
							kmSuperviseBackForm.setIsUndertake("true");
						}
						// Task feedback takes its dispatch settings from the template's feedback
						// entry under the key kmSuperviseFeedback.
						getDispatchCoreService().initFormSetting(
								kmSuperviseBackForm, "kmSuperviseFeedback",
								main.getDocTemplate().getFdFeedback(),
								"kmSuperviseFeedback",
								new RequestContext(request));
					} else if ("1".equals(fdType)) {
						// fdType "1" is a summary feedback; with units enabled, the supervision
						// item's own unit is shown with the "(主)" mark.
						kmSuperviseBackForm
								.setDocSubject(new StringBuilder("关于")
										.append(main.getDocSubject())
										.append("督办事项的汇总反馈")
										.toString());
						if (fdSysUnitEnable) {
							KmImissiveUnit sysUnit = main.getFdSysUnit();
							if (sysUnit != null) {
								kmSuperviseBackForm.setFdSysUnitId(sysUnit.getFdId());
								kmSuperviseBackForm.setFdSysUnitName(sysUnit.getFdName() + "(主)");
							}
						}
						// Summary feedback uses the template's stage entry under the key
						// kmSuperviseStage.
						getDispatchCoreService().initFormSetting(
								kmSuperviseBackForm, "kmSuperviseStage",
								main.getDocTemplate().getFdStage(),
								"kmSuperviseStage",
								new RequestContext(request));
					}
				}
			} else {
				// For items not flagged new, the progress is taken from the request attribute
				// fdSuperviseProgress, which may be absent and then stays null.
				kmSuperviseBackForm.setFdProgress(
						(String) request.getAttribute("fdSuperviseProgress"));
			}
		}
		return kmSuperviseBackForm;
	}

	/**
	 * After the base load, the form's task, if found, supplies the stage target from its content.
	 * It also supplies the back type and unit flag from its supervision item. A task feedback with
	 * a periodic back type then gets its next due day.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
		KmSuperviseBackForm backForm = (KmSuperviseBackForm) form;
		String taskId = backForm.getFdTaskId();
		KmSuperviseTask task = (KmSuperviseTask) getKmSuperviseTaskService().findByPrimaryKey(taskId);
		if (task != null) {
			backForm.setFdStageTarget(task.getDocContent());
			KmSuperviseMain main = task.getFdSupervise();
			backForm.setFdBackType(main.getFdBackType());
			backForm.setFdSysUnitEnable(String.valueOf(main.getFdSysUnitEnable()));
		}
		String backType = backForm.getFdBackType();
		String fdType = backForm.getFdType();
		// Example: back type "1" with fdType "0" makes fdBackDay the date that CycleDateUtil
		// derives from fdBackPeriod, formatted with PATTERN_DATE. Back type "0" or fdType "1"
		// leaves fdBackDay as loaded.
		if (!"0".equals(backType) && "0".equals(fdType)) {
			String fdBackPeriod = backForm.getFdBackPeriod();
			Calendar cal = CycleDateUtil.getBackDate(fdBackPeriod);
			backForm.setFdBackDay(
					DateUtil.convertDateToString(cal.getTime(), DateUtil.PATTERN_DATE));
		}
	}

	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean isNew = false;
		try {
			loadActionForm(mapping, form, request, response);
			KmSuperviseBackForm backForm = (KmSuperviseBackForm) form;
			// The parent is found through the loaded form's supervision id; if it is missing,
			// isNew stays false and the plain "view" page is used.
			String fdMainId = backForm.getFdSuperviseId();
			KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
					.findByPrimaryKey(fdMainId);
			if (main != null) {
				isNew = main.getFdIsNew();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		if (isNew) {
			return getActionForward("viewNew", mapping, form, request,
					response);
		}
		return getActionForward("view", mapping, form, request, response);
	}

	/**
	 * Work is done only when fdModelId, fdModelName and formBeanName are all non-empty. Otherwise
	 * it forwards to loadAttachmentInfo with no form stored. A name that does not resolve to an
	 * IBaseModel class throws, which routes to "failure".
	 */
	public ActionForward loadAttachmentInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-loadAttachmentInfo", true,
				getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdModelName = request.getParameter("fdModelName");
			String fdModelId = request.getParameter("fdModelId");
			if (StringUtil.isNotNull(fdModelId)
					&& StringUtil.isNotNull(fdModelName)) {
				String formBeanName = request.getParameter("formBeanName");
				if (StringUtil.isNotNull(formBeanName)) {
					Class<?> clazz = ClassUtils.forName(fdModelName);
					if (!IBaseModel.class.isAssignableFrom(clazz)) {
						throw new IllegalArgumentException(
								"fdModelName is not a model class: " + fdModelName);
					}
					// A blank model carrying only the id is enough for the attachment service to
					// fill the matching form. This requires the model and its form class to have
					// no-argument constructors.
					IBaseModel model = (IBaseModel) clazz.newInstance();
					model.setFdId(fdModelId);
					IExtendForm rtnForm = (IExtendForm) model.getFormClass()
							.newInstance();
					rtnForm.setFdId(fdModelId);
					getSysAttachmentService().convertModelToForm(
								rtnForm, model, new RequestContext(request));
					request.setAttribute("formBeanName", formBeanName);
					request.setAttribute(
								getFormName(rtnForm, request), rtnForm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-loadAttachmentInfo", false,
				getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("loadAttachmentInfo", mapping, form, request,
				response);
	}
	
	/**
	 * 发布草稿
	 */
	public ActionForward publishDraft(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The draft is published by setting status "20" on the form before the inherited update
		// saves it.
		KmSuperviseBackForm backForm = (KmSuperviseBackForm) form;
		backForm.setDocStatus("20");
		ActionForward af = super.update(mapping, form, request, response);
		// Relies on super.update having saved a KmssReturnPage under KMSS_RETURNPAGE. Only its
		// first message is examined.
		KmssReturnPage returnPage = (KmssReturnPage)request.getAttribute("KMSS_RETURNPAGE");
		KmssMessages kmssMessages = returnPage.getMessages();
		if(kmssMessages != null && kmssMessages.hasError()) {
			List<KmssMessage> msgs = kmssMessages.getMessages();
			if(msgs != null && msgs.size() > 0) {
				KmssMessage msg = msgs.get(0);
				Throwable t = msg.getThrowable();
				// On a locker version conflict, the stored record is reloaded by fdId. It is
				// merged with the submitted form and converted back so the form shows the combined
				// state, and the view page replaces the forward chosen by update. Other errors
				// keep update's forward.
				if(t != null && t instanceof ComponentLockerVersionException) {
					String id = request.getParameter("fdId");					
					if (!StringUtil.isNull(id)) {
						IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
						if (model != null) {
							getServiceImp(request).convertFormToModel((IExtendForm) form, model,
									new RequestContext(request));
							getServiceImp(request).convertModelToForm((IExtendForm) form, model,
									new RequestContext(request));
						}
					}
					af = getActionForward("view", mapping, form, request,
							response);
				}
			}
		}
		return af;
	}
}
