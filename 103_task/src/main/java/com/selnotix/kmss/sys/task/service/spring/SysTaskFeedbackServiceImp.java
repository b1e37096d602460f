/*
 * Records progress feedback on a task and pushes its effects onto that task. On add, the
 * feedback's progress is copied to the task and the task's status is re-derived. Performer and
 * overrule to-dos are removed, and the task is marked accepted when a performer reports. The task
 * is then linked to the new feedback, saved, its progress recalculated, and a "sendFeedNotify"
 * notification sent. Delete rolls the task back to the newest remaining feedback, while update
 * re-applies progress and re-sends the notification. The task service is fetched lazily from the
 * Spring context, so setApplicationContext must have run first.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.util.SysNotifyConfigUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.forms.SysTaskFeedbackForm;
import com.selnotix.kmss.sys.task.model.SysTaskConfig;
import com.selnotix.kmss.sys.task.model.SysTaskFeedback;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskFeedbackService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysTaskFeedbackServiceImp extends BaseServiceImp
		implements
			ISysTaskFeedbackService,
			ApplicationContextAware {
	/**
	 * Spring sets this through ApplicationContextAware; it is read only for the lazy lookup of the
	 * task service.
	 */
	ApplicationContext ctx = null;

	public void setApplicationContext(ApplicationContext ctx)
			throws BeansException {
		this.ctx = ctx;
	}

	private ISysTaskMainService sysTaskMainService;

	/**
	 * Looks up the "sysTaskMainService" bean on first call and caches it in the field, so later
	 * calls reuse the same instance.
	 */
	public ISysTaskMainService getSysTaskMainService() {
		if (sysTaskMainService == null) {
			sysTaskMainService = (ISysTaskMainService) ctx
					.getBean("sysTaskMainService");
		}
		return sysTaskMainService;
	}

	/**
	 * Set through the setter; every to-do removal and every notification in this class goes
	 * through it.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysTaskFeedback sysTaskFeedback = (SysTaskFeedback) modelObj;
		// Creator and creation time are always overwritten with the current user and the current
		// time, whatever the caller set.
		sysTaskFeedback.setDocCreator(UserUtil.getUser());
		sysTaskFeedback.setDocCreateTime(new Date());

		// 之前状态
		SysTaskMain sysTaskMain = sysTaskFeedback.getSysTaskMain();
		// Keeps the status from before this feedback; the "5" branch and the operation log below
		// both need it.
		String fdStatus = sysTaskMain.getFdStatus();

		sysTaskMain.setFdProgress(sysTaskFeedback.getFdProgress());
		BigDecimal oneHundred = new BigDecimal(100);
		// Parses the progress string through Double into a BigDecimal, whose compareTo ignores
		// scale, so "100" and "100.0" both count as complete. A null or non-numeric progress
		// throws here.
		BigDecimal bFeedProgress = new BigDecimal(
				new Double(sysTaskFeedback.getFdProgress()).doubleValue());
		// At exactly 100, unless the status is "4", the status becomes "3" and the
		// "sendNotifyToPerform" to-dos of all performers are removed.
		if (oneHundred.compareTo(bFeedProgress) == 0) {
			if (!sysTaskMain.getFdStatus().equals("4")) {
				sysTaskMain.setFdStatus("3");
				List<SysOrgElement> performList = sysTaskMain
						.getToSysOrgPerform();
				sysNotifyMainCoreService.getTodoProvider().removePersons(
						sysTaskMain, "sendNotifyToPerform", performList);
			}
		} else {
			if (!sysTaskMain.getFdStatus().equals("4")) {
				SysTaskConfig sysTaskConfig = new SysTaskConfig();
				if (sysTaskConfig.getTodoTaskFinishConfig().equals("1")) {
					sysNotifyMainCoreService.getTodoProvider().removePerson(
							sysTaskMain, "sendNotifyToPerform",
							UserUtil.getUser());
				}
				sysTaskMain.setFdStatus("2");
			}
		}
		// The feedback is saved before the status "5" handling and the task update below.
		String id = super.add(sysTaskFeedback);
		// Runs only if the task was in status "5" before this feedback. A complete report clears
		// the "overruleNotify" to-dos, and unless the status is now "4" the status is re-derived
		// from the task's progress: "3" at 100, "2" otherwise.
		if ("5".equals(fdStatus)) {
			List<SysOrgElement> notifyPerson = new ArrayList<SysOrgElement>();
			notifyPerson.add(UserUtil.getUser());
			if (oneHundred.compareTo(bFeedProgress) == 0) {
				sysNotifyMainCoreService.getTodoProvider().removePerson(
						sysTaskMain, "overruleNotify", UserUtil.getUser());
				sysNotifyMainCoreService.getTodoProvider()
						.clearTodoPersons(sysTaskMain, "overruleNotify", "",
								"");
			}

			if (!"4".equals(sysTaskMain.getFdStatus())) {

				BigDecimal bMainProgress = new BigDecimal(
						new Double(sysTaskMain.getFdProgress()).doubleValue());
				if (oneHundred.compareTo(bMainProgress) == 0) {
					sysTaskMain.setFdStatus("3");
				} else {
					sysTaskMain.setFdStatus("2");
				}
			}
		}
		// A report at 100 clears the "overruleNotify" to-dos whatever the earlier status was.
		if (oneHundred.compareTo(bFeedProgress) == 0) {
			sysNotifyMainCoreService.getTodoProvider().removePerson(sysTaskMain,
					"overruleNotify", UserUtil.getUser());
			sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
					sysTaskMain, "overruleNotify", "", "");
		}

		// If the task has not yet been accepted (flag null or 0) and the current user is one of
		// its performers, the flag is set to 1. The performer list must be non-null here.
		List<SysOrgElement> toSysOrgPerform = sysTaskMain.getToSysOrgPerform();
		if (!toSysOrgPerform.isEmpty()
						&& (sysTaskMain.getFdIsAccepted() == null
								|| sysTaskMain.getFdIsAccepted().intValue() == 0)) {
			for (SysOrgElement person : toSysOrgPerform) {
				if (UserUtil.getUser().getFdId().equals(person.getFdId())) {
					sysTaskMain.setFdIsAccepted(1);
					break;
				}
			}

		}
		// When logging is allowed for the task model, records the status change from the saved
		// earlier value and the progress change from fdLastProgress to the new progress.
		if (UserOperHelper.allowLogOper("Service_Update",
				getSysTaskMainService().getModelName())) {
			UserOperContentHelper.putUpdate(sysTaskMain)
					.putSimple("fdStatus", fdStatus, sysTaskMain.getFdStatus())
					.putSimple("fdProgress", sysTaskMain.getFdLastProgress(),
							sysTaskMain.getFdProgress());
		}
		sysTaskMain.setSysTaskFeedback(sysTaskFeedback);// 关联到最新反馈
		// The task is saved only after it is linked to this newest feedback; its progress is then
		// recalculated, and the notification is sent last.
		getSysTaskMainService().update(sysTaskMain, 1);
		getSysTaskMainService().calculateTaskMainProgress(sysTaskMain);
		// 消息代办
		this.sendTodoFromResource(sysTaskFeedback);
		return id;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		SysTaskFeedback sysTaskFeedback = (SysTaskFeedback) modelObj;
		String taskId = sysTaskFeedback.getSysTaskMain().getFdId();
		SysTaskMain sysTaskMain = sysTaskFeedback.getSysTaskMain();

		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(
				"sysTaskFeedback.sysTaskMain.fdId = :taskId");
		hql.setParameter("taskId", taskId);
		hql.setOrderBy("sysTaskFeedback.docCreateTime desc");
		// Loads all feedback for the task, newest first, and drops the deleted one; that removal
		// works only if a loaded entry equals the object passed in.
		List feedList = this.findList(hql);
		feedList.remove(sysTaskFeedback);

		// The newest remaining feedback supplies the progress and the link. The status becomes "3"
		// at exactly 100 and "2" otherwise, and status "4", as read from that feedback's task, is
		// left as is. For example, a newest remaining feedback of 60 gives progress "60" and
		// status "2".
		if (feedList.size() > 0) {
			sysTaskMain.setFdProgress(
					((SysTaskFeedback) feedList.get(0)).getFdProgress()
							.toString());
			sysTaskMain.setSysTaskFeedback(
					(SysTaskFeedback) feedList.get(0));// 关联到最新反馈
			BigDecimal oneHundred = new BigDecimal(100);
			BigDecimal bFeedProgress = new BigDecimal(new Double(
					((SysTaskFeedback) feedList.get(0)).getFdProgress())
							.doubleValue());
			if ((oneHundred.compareTo(bFeedProgress) == 0
							&& !((SysTaskFeedback) feedList.get(0)).getSysTaskMain().getFdStatus()
									.equals("4"))) {
				sysTaskMain.setFdStatus("3");
			} else if (!((SysTaskFeedback) feedList.get(0)).getSysTaskMain().getFdStatus().equals(
					"4")) {
				sysTaskMain.setFdStatus("2");
			}
		} else {
			// With no feedback left, progress resets to "0", the link is cleared and the status is
			// set to "2" even when it was "4".
			sysTaskMain.setFdProgress("0");
			sysTaskMain.setSysTaskFeedback(null);
			sysTaskMain.setFdStatus("2");
		}

		// Deletes the feedback and cancels its "sendFeedNotify" to-dos, then saves the task and
		// recalculates its progress.
		super.delete(sysTaskFeedback);
		this.cancelTodo(sysTaskFeedback, "sendFeedNotify");// 代办
		getSysTaskMainService().update(sysTaskMain, 1);
		getSysTaskMainService().calculateTaskMainProgress(sysTaskMain);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Unlike add, update only raises the status to "3" at 100 and never sets "2". It removes
		// no performer or overrule to-dos, and it recalculates progress before the feedback is
		// saved.
		SysTaskFeedback sysTaskFeedback = (SysTaskFeedback) modelObj;
		SysTaskMain sysTaskMain = sysTaskFeedback.getSysTaskMain();
		sysTaskMain.setFdProgress(sysTaskFeedback.getFdProgress());
		BigDecimal oneHundred = new BigDecimal(100);
		BigDecimal bFeedProgress = new BigDecimal(
				new Double(sysTaskFeedback.getFdProgress()).doubleValue());
		if (oneHundred.compareTo(bFeedProgress) == 0
				&& !"4".equals(sysTaskMain.getFdStatus())) {
			sysTaskMain.setFdStatus("3");
		}
		getSysTaskMainService().calculateTaskMainProgress(sysTaskMain);
		// Cancels the to-dos from the earlier notification so that the one sent after saving
		// replaces them.
		this.cancelTodo(sysTaskFeedback, "sendFeedNotify");// 代办
		super.update(modelObj);
		// 消息代办
		this.sendTodoFromResource(sysTaskFeedback);
	}

	/**
	 * Builds the placeholder values for the notification: creator name, creation time as a
	 * datetime, and the task subject.
	 */
	private NotifyReplace getNotifyReplace(SysTaskFeedback sysTaskFeedback) {
		NotifyReplace notifyReplace = new NotifyReplace();
		SysTaskMain sysTaskMain = sysTaskFeedback.getSysTaskMain();
		notifyReplace.addReplaceModel("sys-task:task.feedback.docCreator",
				sysTaskFeedback.getDocCreator(), "fdName");
		notifyReplace.addReplaceDate("sys-task:task.feedback.docCreateTime",
				sysTaskFeedback.getDocCreateTime(), "datetime");
		notifyReplace.addReplaceText("sys-task:task.subject",
				sysTaskMain.getDocSubject());
		return notifyReplace;
	}

	/**
	 * Gives the same three placeholders as plain strings; the feedback must have a non-null
	 * creator.
	 */
	private HashMap getReplaceMap(SysTaskFeedback sysTaskFeedback) {
		SysTaskMain sysTaskMain = sysTaskFeedback.getSysTaskMain();
		HashMap replaceMap = new HashMap();
		replaceMap.put("sys-task:task.feedback.docCreator",
				sysTaskFeedback.getDocCreator().getFdName());
		replaceMap.put("sys-task:task.feedback.docCreateTime",
				DateUtil.convertDateToString(
						sysTaskFeedback.getDocCreateTime(), "datetime", null));
		replaceMap.put("sys-task:task.subject", sysTaskMain.getDocSubject());
		return replaceMap;
	}

	private void sendTodoFromResource(SysTaskFeedback sysTaskFeedback)
			throws Exception {
		sendNotify(sysTaskFeedback);
	}

	/**
	 * Picks recipients from the digits found in fdNotifyType, which must be non-null. "1" adds the
	 * task creator, "2" the appointee, "3" the cc list, and "4" every performer except the current
	 * user. For example, "12" sends to the creator and the appointee. Duplicate recipients are not
	 * removed.
	 */
	private void sendNotify(SysTaskFeedback sysTaskFeedback) {
		SysTaskMain sysTaskMain = sysTaskFeedback.getSysTaskMain();
		List notifyPerson = new ArrayList();
		String notifyType = sysTaskFeedback.getFdNotifyType();
		if (notifyType.indexOf("1") != -1) {
			notifyPerson.add(sysTaskMain.getDocCreator());
		}
		if (notifyType.indexOf("2") != -1) {
			notifyPerson.add(sysTaskMain.getFdAppoint());
		}
		if (notifyType.indexOf("3") != -1) {
			notifyPerson.addAll(sysTaskMain.getToSysOrgCc());
		}
		if (notifyType.indexOf("4") != -1) {
			List<SysOrgElement> sysOrgPerform = sysTaskMain
					.getToSysOrgPerform();
			if (sysOrgPerform != null && sysOrgPerform.size() >= 1) {
				for (SysOrgElement sysOrgElement : sysOrgPerform) {
					if (!sysOrgElement.getFdId()
							.equals(UserUtil.getUser().getFdId())) {
						notifyPerson.add(sysOrgElement);
					}
				}
			}
		}
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("sys-task:task.notify.context.feedback");
		notifyContext.setNotifyType(sysTaskFeedback.getFdNotifyWay());
		notifyContext.setFlag(2);
		// "sendFeedNotify" is the same key that cancelTodo removes in update and delete.
		notifyContext.setKey("sendFeedNotify");
		notifyContext.setNotifyTarget(notifyPerson);
		// A failed send is printed and swallowed, so it does not make add or update throw.
		try {
			sysNotifyMainCoreService.sendNotify(sysTaskFeedback, notifyContext,
					getNotifyReplace(sysTaskFeedback));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelTodo(SysTaskFeedback sysTaskFeedback, String key)
			throws Exception {
		sysNotifyMainCoreService.getTodoProvider().remove(sysTaskFeedback, key);
	}

	/**
	 * Returns the progress of the newest feedback by docCreateTime, or "0" when the task has none.
	 */
	@Override
	public String getLastFeedbackProgress(SysTaskMain sysTaskMain)
			throws Exception {
		String rtnProgress = "0";
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysTaskFeedback.sysTaskMain.fdId = :taskId");
		hql.setParameter("taskId", sysTaskMain.getFdId());
		hql.setOrderBy("sysTaskFeedback.docCreateTime desc");// 倒序最前反馈
		List feedList = this.findList(hql);
		// 取到最新的进展反馈
		if (feedList != null && !feedList.isEmpty()) {
			SysTaskFeedback sysTaskFeedback = (SysTaskFeedback) feedList.get(0);
			rtnProgress = sysTaskFeedback.getFdProgress();
		}
		return rtnProgress;
	}

	/**
	 * Runs the same newest-first query but returns the feedback itself, or null when there is
	 * none.
	 */
	@Override
	public SysTaskFeedback getLastFeedback(SysTaskMain sysTaskMain)
			throws Exception {
		SysTaskFeedback sysTaskFeedback = null;
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysTaskFeedback.sysTaskMain.fdId = :taskId");
		hql.setParameter("taskId", sysTaskMain.getFdId());
		hql.setOrderBy("sysTaskFeedback.docCreateTime desc");// 倒序最前反馈
		List feedList = this.findList(hql);
		// 取到最新的进展反馈
		if (feedList != null && !feedList.isEmpty()) {
			sysTaskFeedback = (SysTaskFeedback) feedList.get(0);

		}
		return sysTaskFeedback;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// 数据库新增日志
		UserOperHelper.logAdd(this.getModelName());
		SysTaskFeedbackForm sysTaskFeedbackForm = (SysTaskFeedbackForm) form;
		// fdProgressAuto is read from the form before conversion and then copied onto the task, so
		// the task carries it through add.
		String fdProgressAuto = sysTaskFeedbackForm.getFdProgressAuto();
		IBaseModel model = convertFormToModel(form, null, requestContext);
		if (model == null) {
			throw new NoRecordException();
		}
		SysTaskFeedback sysTaskFeedback = (SysTaskFeedback) model;
		sysTaskFeedback.getSysTaskMain().setFdProgressAuto(fdProgressAuto);
		return add(model);
	}

	@Override
	public void addFeedbackBackgroud(SysTaskMain sysTaskMain) throws Exception {
		addFeedbackBackgroud(sysTaskMain, null);
	}

	/**
	 * Adds a system-made completion feedback: progress "100", auto progress, completed now,
	 * notifying the task creator and the appointee ("12") by the default way. The client type is
	 * set only when a request context is given. Because it goes through add, the task moves to
	 * status "3" unless it is "4".
	 */
	@Override
	public void addFeedbackBackgroud(SysTaskMain sysTaskMain,
			RequestContext requestContext) throws Exception {
		SysTaskFeedback sysTaskFeedback = new SysTaskFeedback();
		sysTaskFeedback.setFdId(IDGenerator.generateID());
		sysTaskFeedback.setFdProgress("100");
		sysTaskFeedback.setFdProgressAuto("true");
		sysTaskFeedback.setFdCompleteDateTime(new Date());
		sysTaskFeedback.setSysTaskMain(sysTaskMain);
		sysTaskFeedback.setFdNotifyType("12");
		sysTaskFeedback.setFdNotifyWay(SysNotifyConfigUtil
				.getNotifyDefaultValue());
		if (requestContext != null) {
			sysTaskFeedback.setClientType(MobileUtil.getClientType(requestContext));
		}
		this.add(sysTaskFeedback);
	}
}
