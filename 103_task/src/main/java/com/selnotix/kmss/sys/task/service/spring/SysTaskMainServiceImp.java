/*
 * Keeps a tree of tasks in which each task's progress rolls up into its ancestors, and runs the
 * side effects tied to saving a task: to-dos and notices, calendar entries, and a scheduled
 * overdue check. New tasks arrive through addTask. When a task is split among several performers,
 * switchUserSaveTask clones its form into one child per performer under the appointer's identity.
 * Saves and deletes recompute the parent's weighted progress through calculateProgress, and
 * calculateTaskMainProgress repeats that up to the root. update(model, type) switches on status to
 * terminate or close tasks. The service also builds gantt and chart strings, portlet lists and a
 * per-task in-memory list of users who joined. Status codes are "1" inactive, "2" in progress, "3"
 * complete, "4" terminated, "5" overruled and "6" closed.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.agenda.forms.SysAgendaMainForm;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainCoreService;
import com.selnotix.kmss.sys.agenda.interfaces.SysAgendaMainContextGeneral;
import com.selnotix.kmss.sys.agenda.util.SysAgendaTypeEnum;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.forms.SysNotifyRemindMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindMainContextForm;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.task.forms.SysTaskFirstLevelChildForm;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskEvaluate;
import com.selnotix.kmss.sys.task.model.SysTaskFeedback;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.model.SysTaskOverrule;
import com.selnotix.kmss.sys.task.model.SysTaskReject;
import com.selnotix.kmss.sys.task.service.ISysTaskEvaluateService;
import com.selnotix.kmss.sys.task.service.ISysTaskFeedbackService;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.task.service.ISysTaskOverruleService;
import com.selnotix.kmss.sys.task.service.ISysTaskRejectService;
import com.selnotix.kmss.sys.task.util.ChartResult;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.KmssDecimalFormat;
import com.sunbor.web.tag.Page;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;

/**
 * 任务表
 * 
 */
public class SysTaskMainServiceImp extends BaseServiceImp implements
        ISysTaskMainService {
    /**
     * Collaborators injected through the setters below. The notify service issues and withdraws
     * to-dos, the feedback service supplies the latest progress and feedback, the quartz service
     * holds the per-task overdue job, and the reject service stores reject records.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    private ISysTaskEvaluateService sysTaskEvaluateService;
    private ISysTaskFeedbackService sysTaskFeedbackService;
    private ISysQuartzCoreService sysQuartzCoreService;
    private ISysTaskRejectService sysTaskRejectService;
    private IBackgroundAuthService backgroundAuthService;

    public void setSysNotifyMainCoreService(
            ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    public void setSysTaskEvaluateService(
            ISysTaskEvaluateService sysTaskEvaluateService) {
        this.sysTaskEvaluateService = sysTaskEvaluateService;
    }

    public void setSysTaskFeedbackService(
            ISysTaskFeedbackService sysTaskFeedbackService) {
        this.sysTaskFeedbackService = sysTaskFeedbackService;
    }

    public void setSysQuartzCoreService(
            ISysQuartzCoreService sysQuartzCoreService) {
        this.sysQuartzCoreService = sysQuartzCoreService;
    }

    public void setSysTaskRejectService(
            ISysTaskRejectService sysTaskRejectService) {
        this.sysTaskRejectService = sysTaskRejectService;
    }

    /**
     * Walks from a task up to the root one level at a time. At each level the parent's progress is
     * recomputed from its first-level children and saved. The recursive call on the parent ends at
     * a task with no parent, so a change to a leaf reaches every ancestor.
     */
    @Override
    public void calculateTaskMainProgress(SysTaskMain sysTaskMain)
            throws Exception {
        double progressDouble = 0;
        if (sysTaskMain.getSysTaskMainParent() != null) {
            SysTaskMain parentTaskMain = sysTaskMain.getSysTaskMainParent();
            progressDouble = calculateProgress(parentTaskMain);
            // The String overload of formatePercent truncates the value, so a weighted result of
            // 66.67 is stored as "66". The unrounded double is still used for the completion test
            // below.
            parentTaskMain
                    .setFdProgress(formatePercent(new Double(progressDouble)
                            .toString()));

            // Terminated (4) and overruled (5) parents keep their status. Any other parent becomes
            // complete (3) at exactly 100 and in progress (2) otherwise, so a completed parent
            // drops back to 2 if a child's progress falls.
            if ((!"4".equals(parentTaskMain.getFdStatus())) && (!"5".equals(parentTaskMain.getFdStatus()))) {
				BigDecimal oneHundred = new BigDecimal(100);
				BigDecimal progress = new BigDecimal(progressDouble);
				// The BigDecimal built from 100.0 compares equal to 100 only for an exact 100.0.
				// calculateProgress returns an exact 100 when all children are finished, so this
				// test does not depend on floating-point sums.
				if (oneHundred.compareTo(progress) == 0) {
					parentTaskMain.setFdStatus("3");
					List<SysOrgElement> parentPerformList = parentTaskMain
							.getToSysOrgPerform();
					// Once the parent is complete, its performers' open to-dos under the key
					// "sendNotifyToPerform" (the key set in sendNotifyToPerform) are withdrawn.
					sysNotifyMainCoreService.getTodoProvider().removePersons(
							parentTaskMain,
							"sendNotifyToPerform",
							parentPerformList);
				} else {
					parentTaskMain.setFdStatus("2");
				}
			}
            // update with type 1 dispatches on the parent's status. A terminated parent ("4") is
            // saved directly, and a parent in status "6" goes through the close branch instead of a
            // plain save.
            if ("4".equals(parentTaskMain.getFdStatus())) {
                super.update(parentTaskMain);
            } else {
                update(parentTaskMain, 1);
            }
            // Recursing after the save means the grandparent's recalculation reads this parent's
            // newly set progress.
            calculateTaskMainProgress(parentTaskMain);
        }
    }

    /**
     * Weighted mean of the first-level children's progress, in the 0–100 range. Each child
     * contributes progress × weight / totalWeight. Example: weights 1 and 3 with progress 100 and
     * 40 give averagPecent = 25, so 100·1·25/100 + 40·3·25/100 = 25 + 30 = 55. A task without
     * children yields 0.
     */
    private double calculateProgress(SysTaskMain sysTaskMain, String exclude)
            throws Exception {
        double rentProgress = 0;
        int allWeight = 0;
        List taskList = getFirstlevelChildTaskMain(sysTaskMain);
        // 当exclude不为空时，把指定id的节点（通常是正在删除的节点）从任务列表里清除
        if (StringUtil.isNotNull(exclude)) {
            for (Iterator iterator = taskList.iterator(); iterator.hasNext();) {
                SysTaskMain task = (SysTaskMain) iterator.next();
                if (exclude.equals(task.getFdId())) {
                    iterator.remove();
                }
            }
        }
        // An empty list, including one emptied by the exclude step, returns 0 before the division
        // below is reached.
        if (taskList == null || taskList.isEmpty()) {
            return rentProgress;
        } else {
            allWeight = calculateChildListWeight(taskList);
        }
        // The percentage each unit of weight is worth. With a total weight of 4, each unit is
        // worth 25.
        double averagPecent = 100d / allWeight;
        Boolean taskAllFinished = true;
        Iterator itera = taskList.iterator();
        while (itera.hasNext()) {
            SysTaskMain tempTask = (SysTaskMain) itera.next();
            // A child with no progress recorded counts as 0 and keeps the parent from being marked
            // fully finished.
            if (tempTask.getFdProgress() != null) {
                double tempProgress = new Double(
                        tempTask.getFdProgress());
                int weights = tempTask.getFdWeights();
                rentProgress += (tempProgress) * weights * averagPecent / 100;
				BigDecimal oneHundred = new BigDecimal(100);
				BigDecimal progress = new BigDecimal(tempProgress);
				if (oneHundred.compareTo(progress) != 0) { // 判断是否所有子任务都完成了100%的进度
					taskAllFinished = false;
				}
			} else {
				rentProgress += 0;
				taskAllFinished = false;
			}
        }
        // When every child is at exactly 100, an exact 100 is returned instead of the accumulated
        // sum. With weights such as 1, 1, 1 the per-child shares of 33.33… may not add back to
        // exactly 100.0, and callers compare against 100 exactly.
        if (taskAllFinished) {
            BigDecimal oneHundred = new BigDecimal(100);
            return oneHundred.doubleValue();
        }
        return rentProgress;
    }

    private double calculateProgress(SysTaskMain sysTaskMain) throws Exception {
        return calculateProgress(sysTaskMain, null);
    }

	/**
	 * Sums the fdWeights of the given tasks. A null or empty list gives 0.
	 */
	private int calculateChildListWeight(List taskList) {
		int weight = 0;
		if (taskList == null || taskList.isEmpty()) {
			return weight;
		} else {
			Iterator itera = taskList.iterator();
			while (itera.hasNext()) {
				SysTaskMain tempTask = (SysTaskMain) itera.next();
				weight += tempTask.getFdWeights().intValue();
			}
		}
		return weight;
	}

    /**
     * Adds the current user to the task's followers and raises fdAttentionCount by one. This
     * happens only if the user is not already in the list, so repeating the call changes nothing.
     * When operation logging is enabled, the old and new counts are recorded.
     */
    @Override
    public void updateAttention(SysTaskMain sysTaskMain) throws Exception {
        List attentionList = sysTaskMain.getToSysOrgAttention();
        if (!attentionList.contains(UserUtil.getUser())) {
            Double oldFdAttentionCount = sysTaskMain.getFdAttentionCount();
            sysTaskMain.setFdAttentionCount(sysTaskMain.getFdAttentionCount() + 1);  
            attentionList.add(UserUtil.getUser());
            sysTaskMain.setToSysOrgAttention(attentionList);
            if (UserOperHelper.allowLogOper("updateAttention",
                    getModelName())) {
                UserOperContentHelper.putUpdate(sysTaskMain).putSimple("fdAttentionCount", oldFdAttentionCount, sysTaskMain.getFdAttentionCount());
            }
            // Saved through the type-1 update, which chooses its save path from the task's status,
            // not through the full update.
            update(sysTaskMain, 1);
        }
    }

    /**
     * Reverse of updateAttention. The count drops by one and the user is removed only when the
     * user is currently a follower, so calling it for a non-follower is a no-op.
     */
    @Override
    public void updateDisAttention(SysTaskMain sysTaskMain) throws Exception {
        List attentionList = sysTaskMain.getToSysOrgAttention();
        if (attentionList.contains(UserUtil.getUser())) {
            Double oldFdAttentionCount = sysTaskMain.getFdAttentionCount();
            sysTaskMain.setFdAttentionCount(sysTaskMain.getFdAttentionCount() - 1);
            attentionList.remove(UserUtil.getUser());
            sysTaskMain.setToSysOrgAttention(attentionList);
            if (UserOperHelper.allowLogOper("updateAttention",
                    getModelName())) {
                UserOperContentHelper.putUpdate(sysTaskMain).putSimple("fdAttentionCount", oldFdAttentionCount, sysTaskMain.getFdAttentionCount());
            }
            update(sysTaskMain, 1);
        }
    }
    
    /**
     * Reports whether the current user follows the task whose id is on the form. Returns false
     * when the form has no id or the follower list is null.
     */
    @Override
    public boolean checkIsAttention(SysTaskMainForm sysTaskMainForm)
            throws Exception {
        boolean flag = false;
        String fdTaskId = sysTaskMainForm.getFdId();
        if (!StringUtil.isNull(fdTaskId)) {
            SysTaskMain sysTaskMain = (SysTaskMain) super.findByPrimaryKey(
                    fdTaskId, null, true);
            List attentionList = sysTaskMain.getToSysOrgAttention();
            if (attentionList != null && attentionList.contains(UserUtil.getUser())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Entry point for creating a task from the form. performArr splits fdPerformId on ";", so
     * "a;b" gives two performers. The form itself is saved when it has no parent, is not divided,
     * or is divided among a single performer. A task with a parent that is divided among several
     * performers is not saved itself; only its per-performer children are created. The form's
     * first-level child list must be non-null, because its size is read without a check.
     */
    @Override
    public void addTask(SysTaskMainForm form, RequestContext requestContext)
            throws Exception {
        String[] performArr = form.getFdPerformId().split(";");
        Boolean taskStatus = false;

        if (StringUtil.isNull(form.getFdParentId())
                || !"true".equals(form.getIsDivide())
                || ("true".equals(form.getIsDivide()) && performArr.length == 1)) {
            // Exactly one first-level child with one performer: if the child's performer name
            // equals the task's performer name, taskStatus is set to true, and add(model) then
            // skips the to-do notifications for that save.
            if (form.getFdFirstLevelChildForms().size() == 1
                    && performArr.length == 1) {
                List<SysTaskFirstLevelChildForm> fdFirstLevelChildForms = form
                        .getFdFirstLevelChildForms();
                String fdPerformChildName = fdFirstLevelChildForms.get(0)
                        .getFdPerformName();
                String fdPerformName = form.getFdPerformName();
                JSONObject json = new JSONObject();
                if (fdPerformChildName.equals(fdPerformName)) {
                    taskStatus = true;
                    json.put("taskStatus", taskStatus);
                } else {
                    json.put("taskStatus", taskStatus);
                }
                form.setTaskStatus(json);
            }
            add(form, requestContext);
        }
        // Children are created after the form itself has been saved. addChildNew and addChild
        // clone attachments from the persisted task with the form's id.
        if (form.getFdFirstLevelChildForms().size() > 0) {
            // 子任务包括转发时 多人后一级有可能只有一人負责的情况 用户有可能切换
            Map map = new HashMap();
            map.put("form", form);
            map.put("context", requestContext);
            switchUserSaveTask(map);
        } else {
            // Forwarding an existing child task to several performers goes through the same
            // user-switching save, which creates one sibling per performer under the form's
            // parent.
            if (performArr.length > 1
                    && StringUtil.isNotNull(form.getFdParentId())) {
                // 转发时 多人转发时需要切换用户保存
                Map map = new HashMap();
                map.put("form", form);
                map.put("context", requestContext);
                switchUserSaveTask(map);
            }
        }
    }

    @Override
    public void updateTask(SysTaskMainForm form, RequestContext requestContext)
            throws Exception {
        update(form, requestContext);
    }

	/**
	 * Saves a new task and triggers its side effects. super.add runs first, so the task has an id
	 * before the calendar entry, parent progress, to-dos and the overdue job refer to it.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysTaskMain sysTaskMain = (SysTaskMain) modelObj;
		String rtnId = super.add(sysTaskMain);
		if ("submit".equals(sysTaskMain.getSyncDataToCalendarTime())) {
			addSyncDataToCalendar(sysTaskMain);
		}
		// For a child task, the root's child list gets this task if it is not already there, and
		// the ancestors' progress is recomputed to include it.
		if (sysTaskMain.getSysTaskMainParent() != null) {
			if (!sysTaskMain.getRootSysTaskMain().getRootChildList()
					.contains(sysTaskMain)) {
				sysTaskMain.getRootSysTaskMain().getRootChildList()
						.add(sysTaskMain);
			}
			calculateTaskMainProgress(sysTaskMain);
		}
		// The taskStatus flag is consumed here. A false flag, or no flag at all, sends the usual
		// to-dos.
		JSONObject taskStatus = sysTaskMain.getTaskStatus();
		// 如果实体中保存了JSON字符串 表示是单人转发 并且子任务与父任务相同责任人的情况
		// 这个时候不发送提醒
		if (taskStatus != null && taskStatus.get("taskStatus") != null) {
			Boolean status = (Boolean) taskStatus.get("taskStatus");
			if (!status) {
				sendTodoFromResource(sysTaskMain, true);
			}
			// The flag is reset to false after use, so a later add of the same instance sends
			// notifications again.
			taskStatus.put("taskStatus", false);
		} else {
			sendTodoFromResource(sysTaskMain, true);
		}
		// Schedules the one-off job that marks the task overdue at its planned completion time.
		saveRunCheckIsOverDueSingle(sysTaskMain);
		return rtnId;
	}

    public IBackgroundAuthService getBackgroundAuthService() {
        return backgroundAuthService;
    }

    public void setBackgroundAuthService(
            IBackgroundAuthService backgroundAuthService) {
        this.backgroundAuthService = backgroundAuthService;
    }

    /**
     * Builds and saves one child of a split task from a row of the first-level child list. The
     * parent form is cloned, and the child takes the row's id, parent and root ids, performer,
     * weight and combined deadline. Status, resolve flag, progress, follower count and overdue
     * flag are reset for a fresh task. The task's CC names are blanked; CC ids come from the row.
     */
    public void addChildNew(SysTaskMainForm sysTaskMainForm,
            RequestContext requestContext,
            SysTaskFirstLevelChildForm sysTaskFirstLevelChildForm)
            throws Exception {
        ISysAttachmentService sysAttachmentService = (ISysAttachmentService) SpringBeanUtil
                .getBean("sysAttachmentService");
        SysTaskMainForm childtaskForm = (SysTaskMainForm) ModelUtil
                .clone(sysTaskMainForm);
        // 点击保存后确定子任务的ID
        childtaskForm.setFdId(sysTaskFirstLevelChildForm.getFdId());

        childtaskForm.setFdFirstLevelChildForms(null);
        childtaskForm.setFdCcIds(""); // 子任务需要让Cc人为空
        childtaskForm.setFdCcNames(""); // 子任务需要让Cc人为空
        childtaskForm.setFdParentId(sysTaskMainForm.getFdId());
        childtaskForm.setFdRootId(sysTaskMainForm.getFdRootId());
        // 获取负责人对象
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                .getBean("sysOrgCoreService");
        SysOrgElement person = sysOrgCoreService
                .findByPrimaryKey(sysTaskFirstLevelChildForm.getFdPerformId());
        // The child's subject is the row's subject with the performer's name in parentheses, e.g.
        // "Design (<performer name>)".
        childtaskForm.setDocSubject(sysTaskFirstLevelChildForm.getDocSubject()
                + "(" + person.getFdName() + ")");
        /* 时间拆分（添加子任务时，把之前的日期和时间拼接的传递过来） */
        Date fdPlanCompleteDateTime = DateUtil.convertStringToDate(
                sysTaskFirstLevelChildForm.getFdPlanCompleteDateTime(),
                "datetime", requestContext.getLocale());
        // The row carries date and time as one string. It is parsed as a datetime and formatted
        // back into separate date and time fields with the request locale, since the task form
        // keeps them apart.
        childtaskForm.setFdPlanCompleteDate(DateUtil.convertDateToString(
                fdPlanCompleteDateTime, "date",
                requestContext.getLocale()));
        childtaskForm.setFdPlanCompleteTime(DateUtil.convertDateToString(
                fdPlanCompleteDateTime, "time",
                requestContext.getLocale()));
        childtaskForm.setFdPerformId(sysTaskFirstLevelChildForm
                .getFdPerformId());
        childtaskForm.setFdCcIds(sysTaskFirstLevelChildForm.getFdCcIds());
        childtaskForm.setIsDivide("false");
        // A row without a weight gets weight "1", so it still counts in the parent's weighted
        // progress.
        if (StringUtil.isNotNull(sysTaskFirstLevelChildForm.getFdWeights())) {
            childtaskForm.setFdWeights(sysTaskFirstLevelChildForm
                    .getFdWeights());
        } else {
            childtaskForm.setFdWeights("1");
        }
        childtaskForm.setFdStatus("1");
        childtaskForm.setDocStatus("30");
        // 把是否被分解改为false
        childtaskForm.setFdResolveFlag("false");
        // 进度置为0
        childtaskForm.setFdProgress("0");
        childtaskForm.setFdAttentionCount("0");
        childtaskForm.setFdPastDue("0");
        // 日程安排 clone后需要重新放置关联的模型ID
		SysAgendaMainForm sysAgendaMainForm = childtaskForm
				.getSysAgendaMainForm();
		// Without this, the cloned agenda entry would still carry the parent task's id and be
		// attached to the parent instead of the child.
		sysAgendaMainForm.setFdModelId(childtaskForm.getFdId());
		childtaskForm.setSysAgendaMainForm(sysAgendaMainForm);
        // 重新放置ID
        SysNotifyRemindMainContextForm sysNotifyRemindMainContextForm = childtaskForm
                .getSysNotifyRemindMainContextForm();
        List sysNotifyRemindMainFormList = new ArrayList();
        // The cloned remind forms are changed in place to point at the child's id and then
        // collected into a new list set back on the context form.
        for (SysNotifyRemindMainForm sysNotifyRemindMainForm : childtaskForm
                .getSysNotifyRemindMainContextForm()
                .getSysNotifyRemindMainFormList()) {
            sysNotifyRemindMainForm.setFdModelId(childtaskForm.getFdId());
            sysNotifyRemindMainFormList.add(sysNotifyRemindMainForm);
        }
        sysNotifyRemindMainContextForm
                .setSysNotifyRemindMainFormList(sysNotifyRemindMainFormList);
        childtaskForm
                .setSysNotifyRemindMainContextForm(sysNotifyRemindMainContextForm);

        // 获取附件
        Map map = sysAttachmentService.getCloneAttachmentMap(
                (SysTaskMain) findByPrimaryKey(sysTaskMainForm.getFdId()),
                SysTaskMain.class.getName());

        // Attachments are cloned from the persisted task with the form's id, so that task must
        // already be in the database when this runs.
        childtaskForm.getAttachmentForms().putAll(map);
        add(childtaskForm, requestContext);
    }

    /**
     * Creates one child for a single performer when a task is forwarded or divided. Unlike
     * addChildNew, it generates a new id, keeps the form's subject, CC and deadline, and copies
     * the form's weight, with "1" when blank.
     */
    public void addChild(SysTaskMainForm sysTaskMainForm,
            RequestContext requestContext, String performId) throws Exception {
        ISysAttachmentService sysAttachmentService = (ISysAttachmentService) SpringBeanUtil
                .getBean("sysAttachmentService");
        SysTaskMainForm childtaskForm = (SysTaskMainForm) ModelUtil
                .clone(sysTaskMainForm);
        childtaskForm.setFdFirstLevelChildForms(null);
        childtaskForm.setFdId(IDGenerator.generateID());
        // A top-level form becomes the parent of the new task. A form that already has a parent
        // passes that parent on, so forwarding creates siblings of the forwarded task, not
        // grandchildren.
        if (StringUtil.isNull(sysTaskMainForm.getFdParentId())) {
            childtaskForm.setFdParentId(sysTaskMainForm.getFdId());
        } else {
            childtaskForm.setFdParentId(sysTaskMainForm.getFdParentId());
        }

        childtaskForm.setFdRootId(sysTaskMainForm.getFdRootId());
        // 获取负责人对象
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                .getBean("sysOrgCoreService");
        SysOrgElement person = sysOrgCoreService
                .findByPrimaryKey(performId);
        childtaskForm.setDocSubject(sysTaskMainForm.getDocSubject() + "("
                + person.getFdName() + ")");
        childtaskForm.setFdPerformId(performId);
        childtaskForm.setIsDivide("false");
        childtaskForm
                .setFdWeights(StringUtil.isNotNull(sysTaskMainForm
                        .getFdWeights()) ? sysTaskMainForm.getFdWeights() : "1");
        childtaskForm.setFdStatus("1");
        childtaskForm.setDocStatus("30");
        // 把是否被分解改为false
        childtaskForm.setFdResolveFlag("false");
        // 进度置为0
        childtaskForm.setFdProgress("0");
        childtaskForm.setFdAttentionCount("0");
        childtaskForm.setFdPastDue("0");
        // 日程安排 clone后需要重新放置关联的模型ID
		SysAgendaMainForm sysAgendaMainForm = childtaskForm
				.getSysAgendaMainForm();
		sysAgendaMainForm.setFdModelId(childtaskForm.getFdId());
		childtaskForm.setSysAgendaMainForm(sysAgendaMainForm);
        // 重新放置ID
        SysNotifyRemindMainContextForm sysNotifyRemindMainContextForm = childtaskForm
                .getSysNotifyRemindMainContextForm();
        List sysNotifyRemindMainFormList = new ArrayList();
        for (SysNotifyRemindMainForm sysNotifyRemindMainForm : childtaskForm
                .getSysNotifyRemindMainContextForm()
                .getSysNotifyRemindMainFormList()) {
            sysNotifyRemindMainForm.setFdModelId(childtaskForm.getFdId());
            sysNotifyRemindMainFormList.add(sysNotifyRemindMainForm);
        }
        sysNotifyRemindMainContextForm
                .setSysNotifyRemindMainFormList(sysNotifyRemindMainFormList);
        childtaskForm
                .setSysNotifyRemindMainContextForm(sysNotifyRemindMainContextForm);

        // 获取附件
        Map map = sysAttachmentService.getCloneAttachmentMap(
                (SysTaskMain) findByPrimaryKey(sysTaskMainForm.getFdId()),
                SysTaskMain.class.getName());

        childtaskForm.getAttachmentForms().putAll(map);
        add(childtaskForm, requestContext);
    }

    /**
     * Runs the child-creating saves inside a Runner passed to switchUserById with the form's
     * fdAppointId. The map holding "form" and "context" is passed through as the Runner's
     * parameter.
     */
    public void switchUserSaveTask(Map map) throws Exception {
        SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) map.get("form");
        backgroundAuthService.switchUserById(sysTaskMainForm.getFdAppointId(),
                new Runner() {
                    @Override
                    public Object run(Object parameter) throws Exception {
                        Map map = (Map) parameter;
                        SysTaskMainForm sysTaskMainForm = (SysTaskMainForm) map
                                .get("form");
                        RequestContext requestContext = (RequestContext) map
                                .get("context");
                        // First-level child rows take priority: with fdResolveFlag "false", each
                        // row becomes a child via addChildNew. Otherwise, a divided task with
                        // several performers and fdResolveFlag "false" gets one child per
                        // performer id via addChild. Any other combination creates nothing.
                        if (sysTaskMainForm.getFdFirstLevelChildForms().size() > 0) {
                            // 自动拆分子任务(多个负责人)
                            if ("false".equals(sysTaskMainForm
                                    .getFdResolveFlag())) {
                                List<SysTaskFirstLevelChildForm> firstChildList = sysTaskMainForm
                                        .getFdFirstLevelChildForms();
                                // 循环拆分子任务
                                for (int i = 0; i < firstChildList.size(); i++) {
                                    SysTaskFirstLevelChildForm sysTaskFirstLevelChildForm = firstChildList
                                            .get(i);
                                    addChildNew(
                                            sysTaskMainForm,
                                            requestContext,
                                            sysTaskFirstLevelChildForm);
                                }
                            }
                        } else {
                            String performId = sysTaskMainForm.getFdPerformId();
                            String[] performIds = performId.split(";");
                            if (performIds.length > 1) {
                                if ("true".equals(sysTaskMainForm.getIsDivide())) {
                                    if ("false".equals(sysTaskMainForm
                                            .getFdResolveFlag())) { // 手动拆分后，转发处理（多个负责人）（转发已拆分任务）
                                        // 循环拆分子任务
                                        for (int i = 0; i < performIds.length; i++) {
                                            addChild(sysTaskMainForm,
                                                    requestContext,
                                                    performIds[i]);
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }, map);
    }

    /**
     * Returns the performers of the task expanded by the org service's expandToPerson, collected
     * into a new list.
     */
    private List getAllAttendPersons(SysTaskMain sysTaskMain) throws Exception {
        List relList = new ArrayList(); // 总人员列表（角色+组织+个人）
        List performSysOrgElement = sysTaskMain.getToSysOrgPerform();
        List persons = new ArrayList();
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                .getBean("sysOrgCoreService");
        persons = sysOrgCoreService.expandToPerson(performSysOrgElement); // 参与角色展开
        relList.addAll(persons);
        return relList;
    }

    /**
     * Builds the calendar context for a task. Start and end are both the planned completion
     * datetime, joined as "date time" and parsed with no locale. The event has an empty location,
     * a link to the task's view page, the subject and content, non-lunar event type, and the
     * performers as owners.
     */
    private SysAgendaMainContextGeneral initSysAgendaMainContextGeneral(
            IBaseModel model) {
        SysTaskMain sysTaskMain = (SysTaskMain) model;
        SysAgendaMainContextGeneral sysAgendaMainContextGeneral = new SysAgendaMainContextGeneral();
        String timeStr = sysTaskMain.getFdPlanCompleteDate() + " "
                + sysTaskMain.getFdPlanCompleteTime();
        Date fdPlanCompleteDateTime = DateUtil.convertStringToDate(timeStr,
                "datetime", null);
        Date eventStartTime = fdPlanCompleteDateTime;
        Date eventFinishTime = fdPlanCompleteDateTime;
        sysAgendaMainContextGeneral.setEventStartTime(eventStartTime);
        sysAgendaMainContextGeneral.setEventFinishTime(eventFinishTime);
        sysAgendaMainContextGeneral.setEventLocation("");
        sysAgendaMainContextGeneral
                .setDocUrl("/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId="
                        + sysTaskMain.getFdId());
        sysAgendaMainContextGeneral.setDocSubject(sysTaskMain.getDocSubject());
        sysAgendaMainContextGeneral.setDocContent(sysTaskMain.getDocContent());
        sysAgendaMainContextGeneral
                .setCalType(SysAgendaTypeEnum.fdCalendarType.EVENT.getKey()); // 时程
        sysAgendaMainContextGeneral.setLunar(false);
        sysAgendaMainContextGeneral.setOwnerTarget(sysTaskMain
                .getToSysOrgPerform());
        return sysAgendaMainContextGeneral;
    }

    //同步数据到日历
    public void addSyncDataToCalendar(IBaseModel model) throws Exception {
        // Adds the task's calendar entry. This method and the two below look up the agenda service
        // by bean name on each call.
        ISysAgendaMainCoreService sysAgendaMainCoreService = (ISysAgendaMainCoreService) SpringBeanUtil
                .getBean("sysAgendaMainCoreService");
        SysTaskMain mainModel = (SysTaskMain) model;
        SysAgendaMainContextGeneral sysAgendaMainContextGeneral = initSysAgendaMainContextGeneral(mainModel);
        sysAgendaMainCoreService.addSyncDataToCalendar(
                sysAgendaMainContextGeneral, mainModel);
    }

    //根据当前的model 更新日历数据
    public void updateDataSyncDataToCalendar(IBaseModel model) throws Exception {
        // Refreshes the task's calendar entry from the task's current subject, content, deadline
        // and performers.
        ISysAgendaMainCoreService sysAgendaMainCoreService = (ISysAgendaMainCoreService) SpringBeanUtil
                .getBean("sysAgendaMainCoreService");
        SysTaskMain mainModel = (SysTaskMain) model;
        SysAgendaMainContextGeneral sysAgendaMainContextGeneral = initSysAgendaMainContextGeneral(mainModel);
        sysAgendaMainCoreService.updateDataSyncDataToCalendar(
                sysAgendaMainContextGeneral, mainModel);
    }

    //根据当前的model 删除日历数据
    public void deleteSyncDataToCalendar(IBaseModel model) throws Exception {
        // Removes the calendar entry. The full context is built, but only its owner list (the
        // performers) is passed on with the task.
        ISysAgendaMainCoreService sysAgendaMainCoreService = (ISysAgendaMainCoreService) SpringBeanUtil
                .getBean("sysAgendaMainCoreService");
        SysTaskMain mainModel = (SysTaskMain) model;
        SysAgendaMainContextGeneral sysAgendaMainContextGeneral = initSysAgendaMainContextGeneral(mainModel);
        List<SysOrgElement> ownerTargetList = sysAgendaMainContextGeneral
                .getOwnerTarget();
        sysAgendaMainCoreService.deleteSyncDataToCalendar(ownerTargetList,
                mainModel);
    }

    // 计算第一级子节点的权重和进度
    private void calculateFirstLeveChildWeightAndProgress(SysTaskMain sysTaskMain)
            throws Exception {
        double averagePercent = 0;
        int allWeight = 0;
        List childTask = getFirstlevelChildTaskMain(sysTaskMain);
        allWeight = calculateChildListWeight(childTask);
        averagePercent = 100d / allWeight;
        if (childTask == null || childTask.isEmpty()) {
            return;
        } else {
            Iterator itera = childTask.iterator();
            while (itera.hasNext()) {
                SysTaskMain childTaskMain = (SysTaskMain) itera.next();
                calculateTaskProgress(childTaskMain, averagePercent);
            }
        }
    }

    private void calculateTaskProgress(SysTaskMain sysTaskMain,
            double averagePercent) throws Exception {
        int weight = sysTaskMain.getFdWeights().intValue();
        double percent = weight * averagePercent;
        String progress = sysTaskFeedbackService
                .getLastFeedbackProgress(sysTaskMain);
        double progressDouble = (new Double(progress)) * percent / 100;
        sysTaskMain.setFdProgress(formatePercent(progressDouble));
        update(sysTaskMain, 1);
    }

    /**
     * Placeholder values for notification templates. Each builder maps a key in the sys-task
     * resource bundle to the subject, appointer's name, current user's name or current time that
     * the template substitutes.
     */
    private NotifyReplace getNotifyReplacePerform(SysTaskMain sysTaskMain) {
        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        notifyReplace.addReplaceModel("sys-task:task.fdAppoint",
                sysTaskMain.getFdAppoint(), "fdName");
        return notifyReplace;
    }

    private NotifyReplace getNotifyReplaceCc(SysTaskMain sysTaskMain) {
        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        return notifyReplace;
    }

    private NotifyReplace getNotifyReplaceAppoint(SysTaskMain sysTaskMain) {
        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        return notifyReplace;
    }

    private NotifyReplace getNotifyReplaceOverDue(SysTaskMain sysTaskMain) {
        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        return notifyReplace;
    }

    private NotifyReplace getNotifyReplaceTerminate(SysTaskMain sysTaskMain) {
        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceModel("sys-task:task.notify.user",
                UserUtil.getUser(), "fdName");
        notifyReplace.addReplaceText("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        notifyReplace.addReplaceDate("sys-task:task.notify.date", new Date(),
                "datetime");
        return notifyReplace;
    }

    private NotifyReplace getNotifyReplaceReject(SysTaskMain sysTaskMain) {
        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceModel("sys-task:task.notify.user",
                UserUtil.getUser(), "fdName");
        notifyReplace.addReplaceText("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        return notifyReplace;
    }

    private HashMap getReplaceMap(SysTaskMain sysTaskMain) {
        HashMap replaceMap = new HashMap();
        replaceMap.put("sys-task:task.notify.user", UserUtil.getUser()
                .getFdName());
        replaceMap.put("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        replaceMap.put(
                "sys-task:task.notify.date",
                DateUtil.convertDateToString(new Date(),
                        DateUtil.PATTERN_DATETIME));
        replaceMap.put("sys-task:task.fdAppoint", sysTaskMain.getFdAppoint().getFdName());
        return replaceMap;
    }

    /**
     * Sends the to-dos for a saved task. The appointer is notified unless they created the task.
     * Performers are notified when the task is undivided or has one performer, or when updateFlag
     * is true, and every caller here passes true. CC recipients are notified when the CC list is
     * non-empty.
     */
    private void sendTodoFromResource(SysTaskMain sysTaskMain, Boolean updateFlag)
            throws Exception {
        if (!sysTaskMain.getDocCreator().getFdId()
                .equals(sysTaskMain.getFdAppoint().getFdId())) {
            // 发送通知给委派人
            sendNotifyToAppoint(sysTaskMain);
        }
        if (!sysTaskMain.getIsDivide()
                || (sysTaskMain.getIsDivide() && sysTaskMain
                        .getToSysOrgPerform().size() == 1)) {
            // 发送通知给责任人
            sendNotifyToPerform(sysTaskMain);
        } else {
			if (updateFlag) {
				sendNotifyToPerform(sysTaskMain);
			}
		}
        if (sysTaskMain.getToSysOrgCc().size() > 0) {
            // 发送通知给抄送人
            sendNotifyToCc(sysTaskMain);
        }
    }

    // 发送通知给责任人
    private void sendNotifyToPerform(SysTaskMain sysTaskMain) throws Exception {
        List performList = sysTaskMain.getToSysOrgPerform();
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.perform");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        // This sender alone uses flag 1; every other sender in this class uses 2. The key
        // "sendNotifyToPerform" is what cancelTodo and the completion branch of
        // calculateTaskMainProgress use to withdraw these items.
        notifyContext.setFlag(1);
        notifyContext.setKey("sendNotifyToPerform");
        List targets = new ArrayList();
        // Targets are copied into a new list rather than passing the task's perform association
        // itself.
        targets.addAll(performList);
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplacePerform(sysTaskMain));
    }

    // 发送通知给抄送人
    private void sendNotifyToCc(SysTaskMain sysTaskMain) throws Exception {
        List ccList = sysTaskMain.getToSysOrgCc();
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.Cc");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        // The key "sendTaskNotify" is shared with the appointer notice and the overdue CC and
        // appointer notices, so one cancelTodo call withdraws all of them together.
        notifyContext.setKey("sendTaskNotify");
        List targets = new ArrayList();
        targets.addAll(ccList);
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceCc(sysTaskMain));
    }

    // 发送通知给委派人
    private void sendNotifyToAppoint(SysTaskMain sysTaskMain) throws Exception {
        SysOrgElement appoint = sysTaskMain.getFdAppoint();
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.appoint");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendTaskNotify");
        List targets = new ArrayList();
        targets.add(appoint);
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceAppoint(sysTaskMain));
    }

    // 发送任务逾期通知
    private void sendOverDueNotify(SysTaskMain sysTaskMain) throws Exception {
        // Overdue notice to performers only. Its key "sendOverDueNotify" is not one of the two
        // keys cancelTodo removes.
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.overdue");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendOverDueNotify");
        List targets = new ArrayList();
        targets.addAll(sysTaskMain.getToSysOrgPerform());
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceOverDue(sysTaskMain));
    }

    // 发送终止任务通知
    private void sendTerminateNotify(SysTaskMain sysTaskMain) throws Exception {
        // Terminate notice to CC recipients, performers and appointer. The replace values carry
        // the acting user and the current time.
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.terminate");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendTerminateNotify");
        List targets = new ArrayList();
        targets.addAll(sysTaskMain.getToSysOrgCc());
        targets.addAll(sysTaskMain.getToSysOrgPerform());
        targets.add(sysTaskMain.getFdAppoint());
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceTerminate(sysTaskMain));
    }

    // 发送取消终止任务通知
    private void sendCancelTerminateNotify(SysTaskMain sysTaskMain)
            throws Exception {
        // Cancel-terminate notice to the same recipients as termination, reusing the termination
        // replace values.
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.cancelTerminate");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendcancelTerminateNotify");
        List targets = new ArrayList();
        targets.addAll(sysTaskMain.getToSysOrgCc());
        targets.addAll(sysTaskMain.getToSysOrgPerform());
        targets.add(sysTaskMain.getFdAppoint());
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceTerminate(sysTaskMain));
    }

    // 发送关闭任务通知
    private void sendCloseNotify(SysTaskMain sysTaskMain) throws Exception {
        // Close notice. Recipients are CC, performers, appointer and the document creator, so the
        // creator is the extra recipient compared with termination.
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.close");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendCloseNotify");
        List targets = new ArrayList();
        targets.addAll(sysTaskMain.getToSysOrgCc());
        targets.addAll(sysTaskMain.getToSysOrgPerform());
        targets.add(sysTaskMain.getFdAppoint());
        targets.add(sysTaskMain.getDocCreator());
        notifyContext.setNotifyTarget(targets);
        NotifyReplace notifyReplace = new NotifyReplace();
        notifyReplace.addReplaceText("sys-task:task.notify.subject",
                sysTaskMain.getDocSubject());
        notifyReplace.addReplaceModel("sys-task:task.notify.user",
                UserUtil.getUser(), "fdName");
        notifyReplace.addReplaceDate("sys-task:task.notify.date", new Date(),
                "datetime");
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                notifyReplace);
    }

    // 发送任务打回通知
    private void sendRejectNotify(SysTaskMain sysTaskMain) throws Exception {
        // Reject notice to the appointer only, keyed "sendRejectNotify".
        SysOrgElement fdAppoint = sysTaskMain.getFdAppoint();
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.reject");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendRejectNotify");
        List targets = new ArrayList();
        targets.add(fdAppoint);
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceReject(sysTaskMain));
    }

    /**
     * Withdraws the task's items under "sendTaskNotify" and "sendNotifyToPerform". Items under
     * other keys, such as overdue, terminate, reject or "overruleNotify", stay in place.
     */
    private void cancelTodo(SysTaskMain sysTaskMain) throws Exception {
        sysNotifyMainCoreService.getTodoProvider().remove(sysTaskMain,
                "sendTaskNotify");
        sysNotifyMainCoreService.getTodoProvider().remove(sysTaskMain,
                "sendNotifyToPerform");
    }

    /**
     * 
     * @param sysTaskMain
     *            父任务
     * @param needAuth
     *            是否需要进行权限校验
     * @return
     * @throws Exception
     */
    private List getFirstlevelChildTaskMainByAuth(SysTaskMain sysTaskMain, Boolean needAuth)
            throws Exception {
        // Direct children of the given task. A null task yields an empty list instead of a query.
        List rtnList = new ArrayList();
        if (sysTaskMain != null) {
            String fdTaskId = sysTaskMain.getFdId();
            String whereBlock = "sysTaskMain.sysTaskMainParent.fdId = :fdId";
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock(whereBlock);
			// Ordering by creation time, then id, keeps tasks created at the same instant in a
			// fixed order for gantt and chart output.
			hql.setOrderBy("sysTaskMain.docCreateTime asc , sysTaskMain.fdId");
			hql.setParameter("fdId", fdTaskId);
			// With needAuth, the query carries the default all-check permission parameters, so
			// only children the current user may read are returned.
			if(needAuth){
			    hql.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
			}
			rtnList = findList(hql);
			return rtnList;
        }
        return rtnList;
    }
    /**
     * No permission filter is applied, so progress and weight calculations see every child.
     */
    @Override
    public List getFirstlevelChildTaskMain(SysTaskMain sysTaskMain)
            throws Exception {
        return getFirstlevelChildTaskMainByAuth(sysTaskMain, false);
    }

    public List getFirstlevelChildTaskMainWithAuth(SysTaskMain sysTaskMain)
            throws Exception {
        return getFirstlevelChildTaskMainByAuth(sysTaskMain, true);
    }

    /**
     * Weight left for a new child out of a budget of 100. Children weighted 30 and 50 leave 20. A
     * task without children returns the full 100.
     */
    @Override
    public int calculateParentTaskWeights(SysTaskMain parentTaskMain)
            throws Exception {
        List childList = getFirstlevelChildTaskMain(parentTaskMain);
        int weight = 100; // 默认100分
        if (childList == null || childList.isEmpty()) {
            return weight;
        }
        Iterator itera = childList.iterator();
        // TODO 判断子任务是否超过100了
        while (itera.hasNext()) {
            SysTaskMain sysTaskMain = (SysTaskMain) itera.next();
            weight -= sysTaskMain.getFdWeights().intValue();
        }
        return weight;
    }

    /**
     * Deletes a task after its dependent records. Feedback, evaluation, overrule and reject rows
     * are removed first, then the calendar entry. The parent's progress is recomputed without this
     * task, the to-dos are withdrawn, and the row is deleted last.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysTaskMain sysTaskMain = (SysTaskMain) modelObj;
        SysTaskMain parentTask = sysTaskMain.getSysTaskMainParent();
        // 删除反馈表中的该任务的反馈信息
        HQLInfo feedbackHql = new HQLInfo();
        // Each feedback row goes through the feedback service's delete one by one, not a bulk
        // delete, and the session is flushed afterwards.
        feedbackHql.setWhereBlock("sysTaskFeedback.sysTaskMain.fdId = :fdId");
        feedbackHql.setParameter("fdId", sysTaskMain.getFdId());
        feedbackHql.setOrderBy("docCreateTime asc");
        List feedBackList = sysTaskFeedbackService.findList(feedbackHql);
        Iterator itera = feedBackList.iterator();
        while (itera.hasNext()) {
            sysTaskFeedbackService.delete((SysTaskFeedback) itera.next());
        }
        sysTaskFeedbackService.flushHibernateSession();

        // 删除评价表中的该任务的评价信息
        HQLInfo evaluateHql = new HQLInfo();
        evaluateHql.setWhereBlock("sysTaskEvaluate.sysTaskMain.fdId = :fdId");
        evaluateHql.setParameter("fdId", sysTaskMain.getFdId());
        evaluateHql.setOrderBy("docCreateTime asc");
        List evaluateList = ((ISysTaskEvaluateService) SpringBeanUtil
                .getBean("sysTaskEvaluateService")).findList(evaluateHql);
        itera = evaluateList.iterator();
        while (itera.hasNext()) {
            ((ISysTaskEvaluateService) SpringBeanUtil
                    .getBean("sysTaskEvaluateService"))
                    .delete((SysTaskEvaluate) itera.next());
        }

        // 删除打回表中的该任务的打回信息
        HQLInfo overruleHql = new HQLInfo();
        overruleHql.setWhereBlock("sysTaskOverrule.sysTaskMain.fdId = :fdId");
        overruleHql.setParameter("fdId", sysTaskMain.getFdId());
        overruleHql.setOrderBy("docCreateTime asc");
		List overruleList = ((ISysTaskOverruleService) SpringBeanUtil
				.getBean("sysTaskOverruleService")).findList(overruleHql);
		itera = overruleList.iterator();
		while (itera.hasNext()) {
			((ISysTaskOverruleService) SpringBeanUtil
					.getBean("sysTaskOverruleService"))
					.delete((SysTaskOverrule) itera.next());
		}

        // 删除拒绝表中的该任务的拒绝信息
        HQLInfo rejectHql = new HQLInfo();
        rejectHql.setWhereBlock("sysTaskReject.sysTaskMain.fdId = :fdId");
        rejectHql.setParameter("fdId", sysTaskMain.getFdId());
        rejectHql.setOrderBy("docCreateTime asc");
        List rejectList = sysTaskRejectService.findList(rejectHql);
        itera = rejectList.iterator();
        while (itera.hasNext()) {
            sysTaskRejectService.delete((SysTaskReject) itera.next());
        }
        // The calendar entry exists only when the task was set to sync ("submit"), so only then is
        // it removed.
        if ("submit".equals(sysTaskMain.getSyncDataToCalendarTime())) {
            deleteSyncDataToCalendar(sysTaskMain);
        }

        // Terminated tasks are skipped. For others, the parent is recalculated and saved, and
        // calculateTaskMainProgress carries the change to the grandparent and beyond.
        if ((!sysTaskMain.getFdStatus().equals("4")) && (parentTask != null)) {
            // The deleted task is still persisted at this point and would be counted among the
            // parent's children, so its id is passed as the exclude argument.
            double progressDouble = calculateProgress(parentTask,
                    modelObj.getFdId());
            parentTask
                    .setFdProgress(formatePercent(new Double(progressDouble)));
            update(parentTask, 1);
            calculateTaskMainProgress(parentTask);
        }
        cancelTodo((SysTaskMain) modelObj);
        // The pending parent updates are flushed before the session is cleared, so clearing does
        // not discard them. The delete then runs on a cleared session.
        getBaseDao().flushHibernateSession();
        getBaseDao().clearHibernateSession();
        super.delete(modelObj);
    }

    /**
     * Full save of an edited task. For a child task it recomputes ancestor progress, withdraws the
     * old to-dos, and reschedules the overdue job when the deadline changed. It then saves,
     * resends to-dos unless the task is finished, terminated or overruled, and syncs or removes
     * the calendar entry.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysTaskMain sysTaskMain = (SysTaskMain) modelObj;
        // Progress recalculation applies only to tasks with a parent; a root task's auto progress
        // is not recomputed in this method.
        if (sysTaskMain.getSysTaskMainParent() != null) {
            calculateTaskMainProgress(sysTaskMain);
            if ((!sysTaskMain.getFdStatus().equals("4"))
                    && (sysTaskMain.getFdProgressAuto().equals("true"))) {
                // With fdProgressAuto "true", the task's own progress is derived from its
                // children, as in calculateProgress.
                double progressDouble = calculateProgress(sysTaskMain);
				BigDecimal zero = new BigDecimal(0);
				BigDecimal oneHundred = new BigDecimal(100);
				BigDecimal progress = new BigDecimal(progressDouble);
				List taskList = getFirstlevelChildTaskMain(sysTaskMain);
				// Only a computed 0 on a task that has children is written back. A leaf, whose
				// computed value is always 0, keeps its entered progress. Other values are left as
				// the task already carries them.
				if (zero.compareTo(progress) == 0 && taskList.size() > 0) {// 当计算所得的进度值为0时，且存在子任务时，则进度为0
					sysTaskMain.setFdProgress(formatePercent(new Double(
							progressDouble).toString()));
				}

				// Completion is reached either by an exact computed 100 or by an entered progress
				// of "100".
				if ((oneHundred.compareTo(progress) == 0)
						|| "100".equals(sysTaskMain.getFdProgress())) { // 当计算所得的进度值为100或者进度填写为100，则状态置为完成
					sysTaskMain.setFdStatus("3");
				}

                // Runs again after the task's own status and progress may have changed, so the
                // ancestors see the new values.
                calculateTaskMainProgress(sysTaskMain);
            }
        }
        // Loaded so the task's existing to-dos are withdrawn before new ones are sent at the end.
        // A missing row is only logged at debug level.
        SysTaskMain oldSysTaskMain = (SysTaskMain) findByPrimaryKey(modelObj
                .getFdId());
        if (oldSysTaskMain != null) {
			cancelTodo(oldSysTaskMain);
        }else{
			Logger
					.getLogger(SysTaskMainServiceImp.class)
					.debug("旧任务不存在，未执行取消旧待办");
        }
        boolean jobFlag = false;
        // 获取旧任务的原始截止日期
		com.alibaba.fastjson.JSONObject oriCompleteDate = getOriCompleteDate(sysTaskMain.getFdId());
        if(!(oriCompleteDate.get(sysTaskMain.getFdId()) == sysTaskMain.getFdPlanCompleteDateTime())){
				jobFlag = true;
		}
        // The overdue job is replaced only after the save and only when jobFlag is set. The old
        // job under "checkIsOverDueSingleQuart" is deleted before the new one is scheduled,
        // leaving one overdue check per task.
        super.update(modelObj);
        //如果旧任务的截止日期不等于新任务的截至日期则修改定时任务。
        if(jobFlag){
			sysQuartzCoreService.delete(oldSysTaskMain,"checkIsOverDueSingleQuart");
			saveRunCheckIsOverDueSingle(sysTaskMain);
        }
		// A task that is terminated, overruled or at progress "100" receives no fresh to-dos after
		// editing.
		if ((!"4".equals(sysTaskMain.getFdStatus())
				&& !"5".equals(sysTaskMain.getFdStatus())
				&& !"100".equals(sysTaskMain.getFdProgress()))) {
			sendTodoFromResource((SysTaskMain) modelObj, true);
		}
        // The calendar entry follows the sync setting: "submit" keeps it updated, and any other
        // value removes it.
        if ("submit".equals(sysTaskMain.getSyncDataToCalendarTime())) {
            updateDataSyncDataToCalendar(sysTaskMain);
        } else {
            deleteSyncDataToCalendar(sysTaskMain);
        }

    }
    /*
     * 
     * @see
     * com.selnotix.kmss.sys.task.service.ISysTaskMainService#update(com.selnotix
     * .kmss.common.model.IBaseModel, int)
     */
    @Override
    public void update(IBaseModel modelObj, int type) throws Exception {
        // Type 1 is the save used by the progress roll-up and the follower updates. It chooses its
        // action by status and skips the progress and overdue handling of the full update.
        if (type == 1) {
            // Termination saves the task, withdraws its to-dos and notifies CC, performers and
            // appointer. Descendants keep their own status.
            if (((SysTaskMain) modelObj).getFdStatus().equals("4")) {
                // TODO 终止任务后，给子任务也加上“已终止状态”
                super.update(modelObj);
                SysTaskMain oldSysTaskMain = (SysTaskMain) findByPrimaryKey(modelObj
                        .getFdId());
                if (oldSysTaskMain != null) {
					cancelTodo(oldSysTaskMain);
                }else{
                    Logger
                    .getLogger(SysTaskMainServiceImp.class)
                    .debug("旧任务不存在，未执行取消旧待办");
                }
                sendTerminateNotify((SysTaskMain) modelObj);
            } else if (((SysTaskMain) modelObj).getFdStatus().equals("6")) {
                SysTaskMain oldSysTaskMain = (SysTaskMain) findByPrimaryKey(modelObj
                        .getFdId());
                if (oldSysTaskMain != null) {
                    // Every task in the closed subtree has its regular to-dos and its
                    // "overruleNotify" items withdrawn.
                    updateTasksToClose(oldSysTaskMain.getFdHierarchyId());
                    List<SysTaskMain> tasks = this.getAllChildTask(oldSysTaskMain);
                    for (int i = 0; i < tasks.size(); i++) {
                        cancelTodo(tasks.get(i));
                        // 取消打回待办
                        sysNotifyMainCoreService.getTodoProvider().remove(tasks.get(i),
                                "overruleNotify");
                    }
                } else {
                    Logger
                    .getLogger(SysTaskMainServiceImp.class)
                    .debug("旧任务不存在，未执行取消旧待办");
                }
                sendCloseNotify((SysTaskMain) modelObj); // 关闭文档发送通知
            } else {
                // Other statuses are saved as they are, with no notices.
                super.update(modelObj);
            }
        } else if (type == 2) {
            // Type 2 is the cancel-terminate save: store the task, then notify CC, performers and
            // appointer.
            super.update(modelObj);
            sendCancelTerminateNotify((SysTaskMain) modelObj); // 取消终止发送通知
        } else {
            // Any other type falls back to the full update.
            this.update(modelObj);
        }
    }
    
    /**
     * Native SQL marks the task and every descendant as closed (6). A descendant's hierarchy id
     * starts with its ancestor's, so the prefix pattern fdHierarchyId + "%" matches the whole
     * subtree, including the task itself.
     */
    private void updateTasksToClose(String fdHierarchyId) {
        getBaseDao().getHibernateSession()
                .createSQLQuery(
                        "update sys_task_main set fd_status = '6' where fd_hierarchy_id like :fdHierarchyId")
                .setString("fdHierarchyId", fdHierarchyId + "%")
                .executeUpdate();
    }
    /**
     * Returns the task and all its descendants by hierarchy-id prefix, ordered by creation time
     * then id. With needAuth, only tasks readable by the current user are included.
     */
    private List getAllChildTaskByAuth(SysTaskMain sysTaskMain, Boolean needAuth)
            throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("sysTaskMain.fdHierarchyId like :fdHierarchyId");
        hql.setParameter("fdHierarchyId",
                sysTaskMain.getFdHierarchyId() + "%");
        if(needAuth){
            hql.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
        }
        hql.setOrderBy("sysTaskMain.docCreateTime asc, sysTaskMain.fdId");
        return findList(hql);
    }
    @Override
    public List getAllChildTask(SysTaskMain sysTaskMain) throws Exception {
        return getAllChildTaskByAuth(sysTaskMain, false);
    }
    public List getAllChildTaskWithAuth(SysTaskMain sysTaskMain) throws Exception {
        return getAllChildTaskByAuth(sysTaskMain, true);
    }
    
    // 只保留与当前任务处于同一条层级链上的任务（当前任务的祖先或后代），过滤关系树中不相关的任务
    private List filterTasksToCurrentTask(List<SysTaskMain> allChildTask,SysTaskMain currentSysTaskMain) throws Exception {
        List<SysTaskMain> relativeTasks = new ArrayList<SysTaskMain>();
        for(SysTaskMain taskMain : allChildTask) {
            // Matching is by substring on ids. A task whose hierarchy id contains the current
            // task's id is the current task or a descendant. A task whose id appears in the
            // current task's hierarchy id is an ancestor.
            if(taskMain.getFdHierarchyId().indexOf(currentSysTaskMain.getFdId()) > -1 ||
                    currentSysTaskMain.getFdHierarchyId().indexOf(taskMain.getFdId()) > -1) {
                relativeTasks.add(taskMain);
            }
        }
        return relativeTasks;
    }
    
    // 拼装出一个json串 被 gantt插件使用 大致格式如下：
    // [{id:'t_44',c:['t_58']},{id:'t_45',c:[]},{id:'t_46',c:['t_59','t_60']}]
    /*
     * 大致格式说明： id：任务id(带t_前缀) c:一级子任务(一个任务节点可能不只一个子任务，因此用[]表示)
     */
    @Override
    public StringBuffer AssemblyJson_task(SysTaskMain sysTaskMain,
            SysTaskMain currentSysTaskMain) throws Exception {
        // The output is a JavaScript literal with unquoted keys and single-quoted strings, not
        // strict JSON.
        StringBuffer rtnString = new StringBuffer();
        rtnString.append("[");
        List<SysTaskMain> allChildList = new ArrayList();
        // The start task is always listed first. The prefix query returns it too, so it is removed
        // from that list to avoid listing it twice.
        allChildList.add(sysTaskMain);
        // 按读权限获取子任务
        List allChildTask = getAllChildTaskWithAuth(sysTaskMain);
        List ChildList = filterTasksToCurrentTask(allChildTask, currentSysTaskMain); 
        ChildList.remove(sysTaskMain);
        allChildList.addAll(ChildList);
        Iterator itera = allChildList.iterator();
        while (itera.hasNext()) {
            SysTaskMain sysTaskMain_ = (SysTaskMain) itera.next();
            // Each node's child array lists only readable first-level children on the current
            // task's line, so siblings off that line do not appear.
            List firstChildTask_all = getFirstlevelChildTaskMainWithAuth(sysTaskMain_);// 获取此任务节点的所有一级子任务
            List firstChildTask = filterTasksToCurrentTask(firstChildTask_all, currentSysTaskMain); // 过滤出与当前任务相关的一级子任务
            rtnString.append("{id:'t_" + sysTaskMain_.getFdId() + "',"); // 任务id(带t_前缀)
            rtnString.append("c:["); // 子任务，可能有多个子任务
            Iterator itera_ = firstChildTask.iterator();
            // 依次将所有子任务拼接到rtnString中，多个子任务时格式为't_ID1','t_ID2'
            while (itera_.hasNext()) {
                SysTaskMain childTaskMain = (SysTaskMain) itera_.next();
                rtnString.append("'t_" + childTaskMain.getFdId() + "'");
                if (itera_.hasNext()) {
                    rtnString.append(",");
                }
            }
            // Each node object ends with a newline after its child array.
            rtnString.append("]\n");
            rtnString.append("}");
            if (itera.hasNext()) {
                rtnString.append(",");
            }
        }
        rtnString.append("]");
        System.out.println(rtnString);
        return rtnString;
    }

    /**
     * Depth of the deepest task in the whole tree containing the given task, returned as a string.
     * The tree is located through the root task, or through the task itself when it has no root.
     */
    @Override
    public String getLargestLevel(IBaseModel model) throws Exception {
        String rtnStr = "0";
        SysTaskMain sysTaskMain = (SysTaskMain) model;
        SysTaskMain rootSysTaskMain = sysTaskMain.getRootSysTaskMain();
        if (rootSysTaskMain == null) {
            rootSysTaskMain = sysTaskMain;
        }
        // 根据根节点查找到所有子节点
        List allChildList = getAllChildTask(rootSysTaskMain);
        int level = 0;
        // 依次判断哪一个层级深度最大
        Iterator itera = allChildList.iterator();
        while (itera.hasNext()) {
            SysTaskMain sysTaskMain_ = (SysTaskMain) itera.next();
            String fdHierarchyId = sysTaskMain_.getFdHierarchyId();
            // The first and last characters are dropped and the rest is split on "x"; the segment
            // count is the depth. A value such as "xAxBx" becomes "AxB" and gives 2.
            fdHierarchyId = fdHierarchyId.substring(1,
                    fdHierarchyId.length() - 1);
            String[] ids = fdHierarchyId.split("x");
            if (ids.length > level) {
                level = ids.length;
            }
        }
        rtnStr = new Integer(level).toString();
        return rtnStr;
    }

    /**
     * Depth of this task alone, counted from its hierarchy id the same way as getLargestLevel.
     */
    @Override
    public String getCurrentLevel(IBaseModel model) throws Exception {
        String rtnStr = "0";
        SysTaskMain sysTaskMain = (SysTaskMain) model;
        String fdHierarchyId = sysTaskMain.getFdHierarchyId();
        fdHierarchyId = fdHierarchyId.substring(1, fdHierarchyId.length() - 1);
        String[] ids = fdHierarchyId.split("x");
        rtnStr = new Integer(ids.length).toString();
        return rtnStr;
    }

    // 拼装出一个json串（更多信息,被gantt.jsp使用）,大致格式如下：
    // {t_85:{id:'t_85',url:'...&fdId=85',subject:'...',attentionCount:'0',gzPersons:'',weight:'15%',
    // progress:'50%',fdStatus:'t_2',performer:'...',feedbackTime:'...',level:'1'}\n}
    @Override
    public StringBuffer AssemblyJson_moreInfo(SysTaskMain sysTaskMain,
            SysTaskMain currentSysTaskMain) throws Exception {
        // One entry per readable task on the current task's line in the subtree. Keys are "t_"
        // plus the id, and values carry display fields for the gantt view.
        StringBuffer rtnString = new StringBuffer();
        List allChildTask = getAllChildTaskWithAuth(sysTaskMain);// 获取此任务节点的所有子任务
        List allChildList = filterTasksToCurrentTask(allChildTask, currentSysTaskMain);
        // Braces are added only when there is at least one task, so an empty subtree produces an
        // empty string, not "{}".
        if (allChildList != null && !allChildList.isEmpty() ) {
            rtnString.append("{");
        }
        Iterator itera = allChildList.iterator();
        while (itera.hasNext()) {
            SysTaskMain sysTaskMain_ = (SysTaskMain) itera.next();
            int weight = 0;
            if (sysTaskMain_.getSysTaskMainParent() != null) {
                weight = calculateParentWeight(sysTaskMain_
                        .getSysTaskMainParent().getFdId());
            }
            // Share of the parent's total weight. Weight 3 out of a total of 20 gives 15. Tasks
            // without a parent, or whose siblings weigh 0 in total, show 0.
            double percent = weight == 0 ? 0 : (100d / weight)
                    * (sysTaskMain_.getFdWeights().intValue());
            rtnString.append("t_" + sysTaskMain_.getFdId() + ":{"); // id
            rtnString.append("id:'t_" + sysTaskMain_.getFdId() + "',");
            // The model URL loses its last query parameter and gets "&fdId=" plus the task id
            // appended.
            String url = ModelUtil.getModelUrl(sysTaskMain_);
            url = url.substring(0, url.lastIndexOf("&")); // 去除掉最后一个参数
            url += "&fdId=" + sysTaskMain_.getFdId();
            rtnString.append("url:'" + url + "',");
            // "&" is escaped first so the entities produced by the later replacements are not
            // escaped again. Spaces become &nbsp; and both quote kinds are encoded so the text
            // fits inside the single-quoted literal.
            String subject = sysTaskMain_.getDocSubject()
                    .replace("&", "&amp;").replaceAll("<","&lt;").replaceAll(">", "&gt;")
                    .replaceAll(" ", "&nbsp;").replaceAll("'", "&#39;") // 空格，单引号，双引号
                    .replaceAll("\"", "&quot;"); // 等字符串进行转义
            rtnString.append("subject:'" + subject + "',");
            rtnString.append("attentionCount:'"
                    + sysTaskMain_.getFdAttentionCount().intValue() + "',");
            List attentionList = sysTaskMain_.getToSysOrgAttention();
            String attentionPersonNames = "";
            if (attentionList != null && !attentionList.isEmpty()) {
                for(int i = 0; i < attentionList.size(); i++){
                    SysOrgElement sysOrgElement = (SysOrgElement) attentionList.get(i);
                    attentionPersonNames += escapeGanttText(sysOrgElement.getFdName());
                    if(i < attentionList.size() - 1) {
                        attentionPersonNames += ",";
                    }
                }
            }
            rtnString.append("gzPersons:'" + attentionPersonNames + "',");
            rtnString.append("weight:'"
                    + formatePercent(new Double(percent).toString()) + "%',");
            rtnString.append("progress:'"
                    + formatePercent(sysTaskMain_.getFdProgress()) + "%',");
            rtnString.append("fdStatus:'t_"
                    + sysTaskMain_.getFdStatus() + "',");
            List performList = sysTaskMain_.getToSysOrgPerform();
            String performName = "";
            // Performer names are escaped and each is followed by a space, leaving a trailing
            // space.
            for(int i = 0; i < performList.size(); i++) {
                performName += escapeGanttText(((SysOrgElement)performList.get(i)).getFdName()) + " ";
            }
            rtnString.append("performer:'" + performName + "',");
            // 获取最后一次反馈时间
            SysTaskFeedback sysTaskFeedback = sysTaskFeedbackService
                    .getLastFeedback(sysTaskMain_);
            String feedbackDate = "";
            // The time of the latest feedback is shown, or a "no message" resource text when none
            // exists.
            if (sysTaskFeedback != null) {
                feedbackDate = DateUtil.convertDateToString(
                        sysTaskFeedback.getDocCreateTime(),
                        ResourceUtil.getString("date.format.datetime"));
            } else {
                feedbackDate = ResourceUtil.getString("sysTaskFeedback.no.message", "sys-task");
            }
            rtnString.append("feedbackTime:'" + feedbackDate + "',");

            String fdHierarchyId = sysTaskMain_.getFdHierarchyId();
            fdHierarchyId = fdHierarchyId.substring(1,
                    fdHierarchyId.length() - 1);
            String[] ids = fdHierarchyId.split("x");
            rtnString.append("level:'" + ids.length + "'}\n");
            if (itera.hasNext()) {
                rtnString.append(",");
            }
        }
        if (allChildList != null && !allChildList.isEmpty() ) {
            rtnString.append("}");
        }
        return rtnString;
    }

    
    /**
     * Same entity escaping as the subject above, applied to person names. Null is returned
     * unchanged.
     */
    private String escapeGanttText(String text) {
        if (text == null) {
            return text;
        }
        return text.replace("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll(" ", "&nbsp;").replaceAll("'", "&#39;")
                .replaceAll("\"", "&quot;");
    }

    /**
     * Total weight of a parent's first-level children, used as the denominator for a child's
     * share. A null or empty parent id gives 0.
     */
    @Override
    public int calculateParentWeight(String parentId) throws Exception {
        int allWeight = 0;
        if (StringUtil.isNotNull(parentId)) {
            SysTaskMain sysTaskMain = (SysTaskMain) findByPrimaryKey(parentId);
            List childList = getFirstlevelChildTaskMain(sysTaskMain);
            allWeight = calculateChildListWeight(childList);
        }
        return allWeight;
    }

    /**
     * Truncates toward zero and drops the fraction: "66.9" gives "66" and "-0.5" gives "0". Null
     * or empty input is returned as given.
     */
    @Override
    public String formatePercent(String percentStr) throws Exception {
        if (StringUtil.isNotNull(percentStr)) {
            Double percent = new Double(percentStr);
            int percentInt = percent.intValue();
            return new Integer(percentInt).toString();
        }
        return percentStr;
    }

    /**
     * Keeps up to two decimals. The integer part is taken before rounding, and the value is then
     * rounded to hundredths; any remaining fraction sends it to KmssDecimalFormat, otherwise the
     * integer part is returned. 55.0 gives "55". 33.3333 rounds to 33.33 and is formatted. 99.999
     * has integer part 99 but rounds to 100.0, so the difference of 1 still goes to the formatter.
     */
    @Override
    public String formatePercent(Double percent) throws Exception {
        int percentInt = percent.intValue();
        percent = Math.round(percent * 100)/100.0d;
        if ((percent - percentInt) > 0) { // 判断有无小数
            return new KmssDecimalFormat().format(percent);
        } else {
            return new Integer(percentInt).toString();
        }
    }

    // 处理逾期任务
    @Override
    public void runCheckIsOverDue(SysQuartzJobContext jobContext) {
        // Batch overdue check over every inactive, in-progress or terminated task.
        String whereBlock = "sysTaskMain.fdStatus in ('2','1','4')";
        List taskList;
        try {
            taskList = findList(whereBlock, null);
            Date nowDate = Calendar.getInstance().getTime();
            Iterator itera = taskList.iterator();
            while (itera.hasNext()) {
                SysTaskMain sysTaskMain = (SysTaskMain) itera.next();
                Date planDate = sysTaskMain.getFdPlanCompleteDateTime();
                // A task is marked overdue and notified only once, because fdPastDue "1" blocks
                // repeats. A task whose deadline has not yet passed is set back to "0", so moving
                // a deadline later clears the flag.
                if (nowDate.after(planDate)
                        && !"1".equals(sysTaskMain.getFdPastDue())) {
                    // 如果当前时间大于任务截至日期。并且逾期状态是没过期的
                    sysTaskMain.setFdPastDue("1");
                    sendOverDueNotify(sysTaskMain);
                    //逾期后抄送人与委派人也收到消息通知
                    sendOverDueNotifyToCc(sysTaskMain);
                    sendOverDueNotifyToAppoint(sysTaskMain);
                } else if (!nowDate.after(planDate)) {
                    sysTaskMain.setFdPastDue("0");// 未到截止日期的设为没过期。
                }
                // Every listed task is saved on each run with the base save, which skips the
                // progress, to-do and calendar handling of this class's full update.
                super.update(sysTaskMain);
            }
        } catch (Exception e) {
            // The first failure is logged to the job context and ends the loop, so the remaining
            // tasks wait for the next run.
            jobContext.logError(e);
            e.printStackTrace();
        }
    }

    /**
     * Overdue notice to CC recipients under "sendTaskNotify", so cancelTodo withdraws it with the
     * task's other to-dos.
     */
    private void sendOverDueNotifyToCc(SysTaskMain sysTaskMain)throws Exception{
        List ccList = sysTaskMain.getToSysOrgCc();
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.OverDuenotify.context.Cc");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendTaskNotify");
        List targets = new ArrayList();
        targets.addAll(ccList);
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceCc(sysTaskMain));
    }
    
    /**
     * Overdue notice to the appointer under "sendTaskNotify", with the subject as the only replace
     * value.
     */
    private void sendOverDueNotifyToAppoint(SysTaskMain sysTaskMain)throws Exception{
        SysOrgElement appoint = sysTaskMain.getFdAppoint();
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.OverDuenotify.context.appoint");
        notifyContext.setNotifyType(sysTaskMain.getFdNotifyType());
        notifyContext.setFlag(2);
        notifyContext.setKey("sendTaskNotify");
        List targets = new ArrayList();
        targets.add(appoint);
        notifyContext.setNotifyTarget(targets);
        sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                getNotifyReplaceAppoint(sysTaskMain));
        
    }
    
    // 当前文档过期，发送通知
    @Override
    public void runCheckIsOverDueSingle(SysQuartzJobContext jobContext) {
        // The parameter is the JSON written by saveRunCheckIsOverDueSingle, holding only "fdId".
        // The job has no time check of its own; it relies on firing at the planned completion
        // time.
        JSONObject parameter = JSONObject.fromObject(jobContext
                .getParameter());
        try {
            SysTaskMain sysTaskMain = (SysTaskMain) findByPrimaryKey(parameter
                    .getString("fdId"));
            if (sysTaskMain != null) {
                // Locking on the service instance serialises the status check and the save across
                // concurrent runs in this JVM, so two runs do not both mark and notify the same
                // task.
                synchronized (this) {
                    if ((sysTaskMain.getFdStatus().equals("2")
                            || sysTaskMain.getFdStatus().equals("1") || sysTaskMain
                            .getFdStatus().equals("4"))
                            && !"1".equals(sysTaskMain.getFdPastDue())) {
                        // The flag is saved before the notices go out, so a notice failure does
                        // not leave the task unmarked.
                        sysTaskMain.setFdPastDue("1");
                        super.update(sysTaskMain);
                        // 发送通知
                        sendOverDueNotify(sysTaskMain);
                        //逾期后抄送人与委派人也收到消息通知
                        sendOverDueNotifyToCc(sysTaskMain);
                        sendOverDueNotifyToAppoint(sysTaskMain);
                    }
                }
            }
        } catch (Exception e) {
            jobContext.logError(e);
            e.printStackTrace();
        }
    }

    /**
     * Schedules a job that calls runCheckIsOverDueSingle on the bean "sysTaskMainService" with
     * {"fdId": id}. It is timed from the task's planned completion datetime. The key
     * "checkIsOverDueSingleQuart" is the one update deletes when the deadline changes.
     */
    private void saveRunCheckIsOverDueSingle(SysTaskMain sysTaskMain)
            throws Exception {
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        // 调用class中的方法
        quartzContext.setQuartzJobMethod("runCheckIsOverDueSingle");
        // 调用service
        quartzContext.setQuartzJobService("sysTaskMainService");
        quartzContext.setQuartzKey("checkIsOverDueSingleQuart");
        JSONObject parameter = new JSONObject();
        parameter.put("fdId", sysTaskMain.getFdId());
        quartzContext.setQuartzParameter(parameter.toString());
        quartzContext.setQuartzSubject("判断任务“"
                + sysTaskMain.getDocSubject() + "”是否过期");
        quartzContext
                .setQuartzCronExpression(sysTaskMain
                        .getFdPlanCompleteDateTime());
        sysQuartzCoreService.saveScheduler(quartzContext, sysTaskMain);
    }

    /**
     * True when the task has at least one direct child. No permission filter is applied.
     */
    @Override
    public Boolean hasChildTask(SysTaskMain sysTaskMain) throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("sysTaskMain.sysTaskMainParent.fdId =:fdRootId");
        hql.setParameter("fdRootId", sysTaskMain.getFdId());
        List childTaskList = findList(hql);
        
        return (childTaskList.size() > 0);
    }

    /**
     * Builds one node of the task chart and recurses into readable children on the current task's
     * line. Children are appended to the shared jsonArr before this node's object is returned to
     * the caller for appending, so descendants come before their parent in the array. dataInfo
     * joins subject, performers, progress, weight, follower count and last feedback time with "#".
     * The performer field is present only when there are performers.
     */
    private JSONObject getChartData(SysTaskMain sysTaskMain, int depth,
            SysTaskMain currentSysTaskMain, RequestContext request,
            JSONArray jsonArr) throws Exception {
        String result = "";
        String childResult = "";
        String dataInfo = "";
        // 任务ID
        String taskID = sysTaskMain.getFdId();
        // 任务Name
        String taskName = sysTaskMain.getDocSubject();
        dataInfo += taskName + "#";

        // 上一级任务ID
        String ParenttaskID = "";
        // 上级任务Name
        String ParenttaskName = "";
        SysTaskMain parent = sysTaskMain.getSysTaskMainParent();
        if (parent != null) {
            ParenttaskID = parent.getFdId();
            ParenttaskName = parent.getDocSubject();
        }

        // 责任人名字
        String performName = "";
        // 显示的名字
        String firstName = "";
        // 转发的名字
        String otherName = "";
        // 责任人Id
        String performId = "";
        // 显示的Id
        String firstId = "";
        // 转发的Id
        String otherId = "";

        // 责任人头像url

        String headImgUrl = "../../../sys/person/image.jsp";

        List performList = sysTaskMain.getToSysOrgPerform();
        // With several performers, the first name and id are kept apart from the rest (firstName
        // and otherName), and every name and id is followed by a space.
        if (!performList.isEmpty()) {
            if (performList.size() > 1) {
                firstName = ((SysOrgElement) performList.get(0)).getFdName()
                        + " ";
                firstId = ((SysOrgElement) performList.get(0)).getFdId() + " ";
                for (int i = 1; i < performList.size(); i++) {
                    otherName += ((SysOrgElement) performList.get(i))
                            .getFdName() + " ";
                    otherId += ((SysOrgElement) performList.get(i)).getFdId()
                            + " ";
                }
            } else {
                firstName = ((SysOrgElement) performList.get(0)).getFdName();
                firstId = ((SysOrgElement) performList.get(0)).getFdId();
            }
            performName = firstName + otherName;
            performId = firstId + otherId;
            dataInfo += performName + "#";

            // One performer links to that person's image page. Several use a default image under
            // the context path. None leaves the base image page with no person parameter.
            if (performList.size() == 1) {
                SysOrgElement perform = (SysOrgElement) performList.get(0);
                headImgUrl += ("?personId=" + perform.getFdId() + "&size=" + "null");
            } else {
                headImgUrl = request.getContextPath()
                        + "/sys/task/images/performDefault.png";
            }
        }

        String attentionNames = "";
        List attentionList = sysTaskMain.getToSysOrgAttention();
        if (attentionList != null && !attentionList.isEmpty()) {
            for (int i = 0; i < attentionList.size(); i++) {
                SysOrgElement sysOrgElement = (SysOrgElement) attentionList
                        .get(i);
                attentionNames += sysOrgElement.getFdName();
                if (i < attentionList.size() - 1) {
                    attentionNames += ",";
                }
            }
        }

        // 任务完成度
        String progress = formatePercent(sysTaskMain.getFdProgress()) + "%";
        dataInfo += progress + "#";

        String weight = "";
        // Root tasks have an empty weight. For a child, the share of its parent's total weight is
        // shown, and anything under 1% reads "<1%". Weight 1 out of 150 gives 0.67, shown as
        // "<1%".
        if (sysTaskMain.getSysTaskMainParent() != null) {
            // 总的权重
            int allweight = 0;
            if (sysTaskMain.getSysTaskMainParent() != null) {
                allweight = calculateParentWeight(sysTaskMain
                        .getSysTaskMainParent().getFdId());
            }
            double percent = (100d / allweight)
                    * (sysTaskMain.getFdWeights().intValue());
            if(percent < 1) {
                weight = "<1%"; 
            } else {
                weight = formatePercent(new Double(percent).toString()) + "%";
            }
            
        }
        dataInfo += weight + "#";

        int attentionCount = sysTaskMain.getFdAttentionCount().intValue();
        dataInfo += attentionCount + "#";

        String status = sysTaskMain.getFdStatus();
        SysTaskFeedback sysTaskFeedback = sysTaskFeedbackService
                .getLastFeedback(sysTaskMain);
        String feedbackDate = "";
        if (sysTaskFeedback != null) {
            feedbackDate = DateUtil.convertDateToString(
                    sysTaskFeedback.getDocCreateTime(),
                    ResourceUtil.getString("date.format.datetime"));
        } else {
            feedbackDate = ResourceUtil.getString(
                    "sysTaskFeedback.no.message", "sys-task");
        }
        dataInfo += feedbackDate;

        // ChildCount counts only the children that passed the permission and line filters.
        int ChildCount = 0;
        List<SysTaskMain> firstChildTask_all = getFirstlevelChildTaskMainWithAuth(sysTaskMain);
        List<SysTaskMain> childrens = filterTasksToCurrentTask(firstChildTask_all, currentSysTaskMain);
        if (!ArrayUtil.isEmpty(childrens)) {
            int childrenDepth = depth + 1;
            for (SysTaskMain children : childrens) {
                jsonArr.add(getChartData(children, childrenDepth,
                        currentSysTaskMain, request, jsonArr));
                ++ChildCount;
            }
        }

        JSONObject json = new JSONObject();
        json.accumulate("taskID", taskID);
        json.accumulate("taskName", taskName);
        json.accumulate("ParenttaskID", ParenttaskID);
        json.accumulate("ParenttaskName", ParenttaskName);
        json.accumulate("performName", performName);
        json.accumulate("performId", performId);
        json.accumulate("firstName", firstName);
        json.accumulate("otherName", otherName);
        json.accumulate("headImgUrl", headImgUrl);
        json.accumulate("attentionNames", attentionNames);
        json.accumulate("dataInfo", dataInfo);
        json.accumulate("weight", weight);
        json.accumulate("progress", progress);
        json.accumulate("status", status);
        json.accumulate("attentionCount", attentionCount);
        json.accumulate("ChildCount", ChildCount);
        json.accumulate("depth", depth);
        return json;

    }

    /**
     * Wraps the flattened chart nodes as {"d": [...]}. The start task is at depth 1 and, being
     * appended last, is the array's final element.
     */
    @Override
    public String loadTaskChartData(SysTaskMain sysTaskMain, SysTaskMain currentSysTaskMain, RequestContext request)
            throws Exception {
        int depth = 1;
        JSONObject json = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        jsonArr.add(getChartData(sysTaskMain, depth, currentSysTaskMain, request, jsonArr));
        json.accumulate("d", jsonArr);

        return json.toString();
    }
    
    //统计所有档案状态
    @Override
    public ChartResult statOverviewChart() throws Exception{
		// Bar chart of task counts for one fixed model name, grouped by organizer. Each document
		// status 20, 30, 40 and 50 is one series with one count per organizer, from a separate
		// count query for every organizer and status pair.
		ChartResult result = new ChartResult();
		Map<String, Object> seriesData = null;
        List<Long> counts = null;

        StringBuffer xAxis = new StringBuffer();

        List<String> statusList  = new ArrayList();
        statusList.add("20");
        statusList.add("30");
        statusList.add("40");
        statusList.add("50");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock(" sysTaskMain.fdOrganizer.fdName,sysTaskMain.fdOrganizer.fdId");
        hqlInfo.setWhereBlock(" fdModelName = :fdModelName GROUP BY sysTaskMain.fdOrganizer.fdId, sysTaskMain.fdOrganizer.fdName");
        hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.km.supervise.model.KmSuperviseMain");
        List<?> list = this.findValue(hqlInfo);

        //根据文档状态设置series
		for(int num = 0; num < statusList.size(); num++){

			seriesData = new HashMap<String, Object>();
			counts = new ArrayList<Long>();

			//通过循环方法进行查询
			for(int i = 0; i < list.size(); i++){
				Object[] obj = (Object[]) list.get(i);

				//根据部门和状态查询文档数量
				counts.add(getCountByStatus(String.valueOf(obj[1]),statusList.get(num)));

				//添加x轴的部门内容
				if(num == 0){
                    // X-axis labels are collected only on the first status pass, so they stay
                    // aligned with each series' counts. The joined string ends with a trailing
                    // comma.
                    xAxis.append(String.valueOf(obj[0])).append(",");
		        }
	        }
            seriesData.put("name",  ResourceUtil.getString("sys-task:enums.doc_status." + statusList.get(num)));
            seriesData.put("type", "bar");
            seriesData.put("data", counts);
            result.getSeriesData().add(seriesData);
        }
        //设置x轴和y轴的内容
        result.getTitle().put("text", "");
        result.addXAxis("", "category", xAxis.toString());
        result.addYAxis(ResourceUtil.getString("sys-task:sys.task.fdNumber"), "value", "");

        return result;
    }

    /**
     * 按档案状态统计数量
     * @param fdUnitId
     * @param status
     * @return
     */
    private Long getCountByStatus(String fdUnitId,String status) throws Exception{
        // count(*) always yields one row, so the first element is the count.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock(" count(*) ");
        hqlInfo.setWhereBlock(" sysTaskMain.fdOrganizer.fdId =:fdId and sysTaskMain.docStatus = :status and fdModelName = :fdModelName");
        hqlInfo.setParameter("fdId", fdUnitId);
        hqlInfo.setParameter("status", status);
        hqlInfo.setParameter("fdModelName", "com.selnotix.kmss.km.supervise.model.KmSuperviseMain");
        List<Long> list = this.findValue(hqlInfo);
        return list.get(0);
    }
    
    //获取所有的應用模块名称
    @Override
    public List<String> getModules() throws Exception{
    	HQLInfo hqlInfo = new HQLInfo();
    	hqlInfo.setSelectBlock("sysTaskMain.fdModelName");
    	// "1=1" gives the where block a condition ahead of the group by clause it carries, so the
    	// query lists each model name once.
    	String whereBlock = " 1=1 group by sysTaskMain.fdModelName";
        hqlInfo.setWhereBlock(whereBlock);
        return this.findList(hqlInfo);
    }
    
    //加入本任务处理
    private static KmssCache cache = new KmssCache(SysTaskMainServiceImp.class);
    /**
     * Records the current user as having joined the task given by the request's fdId. Returns
     * "exist" when already recorded, "success" after adding, and "fail" on any exception. Locking
     * on the static cache makes the check-then-add atomic within this JVM.
     */
    @Override
    public String cachePerform(RequestContext requestContext){
    	try{
    		String taskId = requestContext.getParameter("fdId");
    		String userId = UserUtil.getUser().getFdId();
    		synchronized (cache) {
    		Object obj = cache.get(taskId);
    		List<String> performs = null;
    		@SuppressWarnings("unchecked")
			List<String> tempObj = (List<String>)(obj);
    		if(obj != null){
    			performs = tempObj;
    			if(performs.contains(userId))
    				return "exist";
    		}else{
    			performs = new ArrayList<String>();
    		}
    		performs.add(userId);
    		cache.put(taskId, performs);
    		return "success";
    		}
    	}catch (Exception e) {
			return "fail";
		}
    }
    /**
     * Returns the user ids recorded for the task, or a new empty list when none. This read does
     * not take the cache lock.
     */
    @Override
    public List<String> getCachePerforms(RequestContext requestContext)throws Exception{
		String taskId = requestContext.getParameter("fdId");
		Object obj = cache.get(taskId);
		List<String> performs = null;
		@SuppressWarnings("unchecked")
		List<String> tempObj = (List<String>)(obj);
		if(obj != null){
			performs = tempObj;
		}else{
			performs = new ArrayList<String>();
		}
    	return performs;
    } 
    
    // 根据查询条件查询数据，为图表展示或者列表数据获取提供数据
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, ?> getDataList(RequestContext request)
            throws Exception {
        // Portlet data source. It returns the first page of tasks matching the request filters,
        // newest first, with no total count. Only the "classic" dataview fills "datas"; other
        // views get the page alone.
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        JSONArray datas = new JSONArray();
        Page page = Page.getEmptyPage();
        String dataview = request.getParameter("dataview");
        // 获取条数
        String para = request.getParameter("rowsize");
        int rowsize = 10;
        if (StringUtil.isNotNull(para)) {
            // rowsize defaults to 10. A non-numeric value throws NumberFormatException from
            // parseInt.
            rowsize = Integer.parseInt(para);
        }
        HQLInfo hqlInfo = new HQLInfo();
        getModelWhereBlock("", request, hqlInfo);
        hqlInfo.setOrderBy("sysTaskMain.docCreateTime desc");
        hqlInfo.setPageNo(1);
        hqlInfo.setRowSize(rowsize);
        hqlInfo.setGetCount(false);
        String scope = request.getParameter("scope");
        // A scope other than "no" restricts results to tasks created after the date
        // PortletTimeUtil derives from it.
        if (StringUtil.isNotNull(scope) && !scope.equals("no")) {
            String block = hqlInfo.getWhereBlock();
            hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
                    "sysTaskMain.docCreateTime > :fdStartTime"));
            hqlInfo.setParameter("fdStartTime",
                    PortletTimeUtil.getDateByScope(scope));
        }
        page = findPage(hqlInfo);
        List<SysTaskMain> list = page.getList();
        UserOperHelper.logFindAll(list, getModelName());

        if ("classic".equals(dataview)) {
            for (SysTaskMain task : list) {
                JSONObject data = new JSONObject();
                data.put("text", task.getDocSubject());
                StringBuffer sb = new StringBuffer();
                sb.append("sys/task/sys_task_main/sysTaskMain.do?method=view");
                sb.append("&fdId=" + task.getFdId());
                data.put("href", sb.toString());
                // Cloud requests get a status label and colour per status code. With isNew, the
                // label, creation time and category are wrapped by ListDataUtil.buildIinfo;
                // otherwise they are plain values with separate colour and href fields.
                if (request.isCloud()) {
                    boolean isNew = "true".equals(request.getParameter("isNew"));
                    if (task.getFdStatus().equals("1")) {// 未生效
                        if (isNew) {
                            data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                    ResourceUtil.getString(
                                            "tree.sysTaskMain.status.inactive",
                                            "sys-task"), null, "warning",
                                    null));
                        } else {
                            data.put("statusInfo", ResourceUtil.getString(
                                    "tree.sysTaskMain.status.inactive",
                                    "sys-task"));
                            data.put("statusColor", "warning");
                        }
                    } else if (task.getFdStatus().equals("2")) { // 进行中
                        if (isNew) {
                            data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                    ResourceUtil.getString(
                                            "tree.sysTaskMain.status.progress",
                                            "sys-task"), null, "primary", null));
                        } else {
                            data.put("statusInfo", ResourceUtil.getString(
                                    "tree.sysTaskMain.status.progress",
                                    "sys-task"));
                            data.put("statusColor", "primary");
                        }
                    } else if (task.getFdStatus().equals("3")) { // 完成
                        if (isNew) {
                            data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                    ResourceUtil.getString(
                                            "tree.sysTaskMain.status.complete",
                                            "sys-task"), null, "success", null));
                        } else {
                            data.put("statusInfo", ResourceUtil.getString(
                                    "tree.sysTaskMain.status.complete",
                                    "sys-task"));
                            data.put("statusColor", "success");
                        }
                    } else if (task.getFdStatus().equals("4")) { // 已终止
                        if (isNew) {
                            data.put("statusInfo", ListDataUtil.buildIinfo(null,
                                    ResourceUtil.getString(
                                            "tree.sysTaskMain.status.terminate",
                                            "sys-task"), null, "weaken", null));
                        } else {
                            data.put("statusInfo", ResourceUtil.getString(
                                    "tree.sysTaskMain.status.terminate",
                                    "sys-task"));
                            data.put("statusColor", "weaken");
                        }
                    } else if (task.getFdStatus().equals("5")) { //已打回
						if (isNew) {
							data.put("statusInfo", ListDataUtil.buildIinfo(null,
									ResourceUtil.getString("sysTaskMain.status.overrule", "sys-task"),
									null, "error", null));
						} else {
							data.put("statusInfo", ResourceUtil.getString("sysTaskMain.status.overrule", "sys-task"));
							data.put("statusColor", "error");
						}
					}else if (task.getFdStatus().equals("6")) { //已关闭
						if (isNew) {
							data.put("statusInfo",
									ListDataUtil.buildIinfo(null,
											ResourceUtil.getString(
													"tree.sysTaskMain.status.close",
													"sys-task"), null, "info",
											null));
						} else {
							data.put("statusInfo", ResourceUtil.getString(
									"tree.sysTaskMain.status.close", "sys-task"));
							data.put("statusColor", "info");
						}
					}
                    data.put("creator", ListDataUtil.buildCreator(task
                            .getDocCreator()));
                    if (isNew) {
                        data.put("created",
                                ListDataUtil.buildIinfo(task.getDocCreateTime()
                                        .getTime()));
                    } else {
                        data.put("created", task.getDocCreateTime().getTime());
                    }
                    if (task.getSysTaskCategory() != null) {
                        if (isNew) {
                            data.put(
                                    "cateName",
                                    ListDataUtil
                                            .buildIinfo(
                                                    null,
                                                    task.getSysTaskCategory()
                                                            .getFdName(),
                                                    "/sys/task/#j_path=/listAll&mydoc=all&cri.q=taskCategory:"
                                                            + task.getSysTaskCategory()
                                                                    .getFdId(),
                                                    null, null));
                        } else {
                            data.put("cateName", task.getSysTaskCategory()
                                    .getFdName());
                            data.put(
                                    "cateHref",
                                    "/sys/task/#j_path=/listAll&mydoc=all&cri.q=taskCategory:"
                                            + task.getSysTaskCategory()
                                                    .getFdId());
                        }
                    }
                } else {
                    // Non-cloud entries carry raw fields: appointer name, performer names joined
                    // by ";", status code, overdue flag, progress and the locale-formatted
                    // deadline.
                    data.put("appointor", task.getFdAppoint().getFdName());
                    data.put(
                            "person",
                            ArrayUtil.joinProperty(task.getToSysOrgPerform(),
                                    "fdName", ";"));
                    data.put("statusInfo", task.getFdStatus());
                    data.put("pastDue", task.getFdPastDue());
                    data.put("progress", task.getFdProgress());
                    data.put("endDate", DateUtil.convertDateToString(
                            task.getFdPlanCompleteDateTime(),
                            "datetime", request.getLocale()));
                }
                datas.add(data);
            }
        }
        rtnMap.put("datas", datas);
        rtnMap.put("page", page);
        return rtnMap;
    }

    /**
     * Builds the where clause from request parameters, joining parts with " and " onto the given
     * starting block, which is empty for getDataList.
     */
    private void getModelWhereBlock(String whereBlock, RequestContext request,
            HQLInfo hqlInfo) {

        String fdModelId = request.getParameter("fdModelId");
        String fdModelName = request.getParameter("fdModelName");
        String fdKey = request.getParameter("fdKey");
        String type = request.getParameter("type");
        request.getParameter("fdStatus");
        // 我委派的任务
        if ("myAppoint".equals(type)) {
            // "myAppoint" keeps tasks appointed by the current user.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdAppoint.fdId = :fdAppointId");
            hqlInfo.setParameter("fdAppointId", UserUtil.getUser().getFdId());
        } else if ("myPerform".equals(type)) {
            // "myPerform" matches performers against every org id in the user's auth info, not
            // just the user's own id, and keeps only inactive, in-progress or overruled tasks.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    HQLUtil.buildLogicIN("sysTaskMain.toSysOrgPerform.fdId",
                            UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds()));
            whereBlock = StringUtil.linkString(
                    whereBlock,
                    " and ",
                    "(sysTaskMain.fdStatus = 1 or sysTaskMain.fdStatus = 2 or sysTaskMain.fdStatus = 5)");
        } else if ("myAttention".equals(type)) {
            // "myAttention" matches followers against the user's auth org ids and also requires a
            // positive follower count.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    HQLUtil.buildLogicIN("sysTaskMain.toSysOrgAttention.fdId",
                            UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds()));
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdAttentionCount > 0 ");
        }

        // Model id, model name and key each add an equality filter when present, on top of the
        // type filter.
        if (StringUtil.isNotNull(fdModelId)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdModelId = :fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
        }
        if (StringUtil.isNotNull(fdModelName)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdModelName = :fdModelName");
            hqlInfo.setParameter("fdModelName", fdModelName);
        }
        if (StringUtil.isNotNull(fdKey)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysTaskMain.fdKey = :sysTaskMainKey");
            hqlInfo.setParameter("sysTaskMainKey", fdKey);
        }
        hqlInfo.setWhereBlock(whereBlock);

    }

    /**
     * Reads instant-messaging settings from a bean looked up by name and called through
     * reflection. Transfer is enabled when "imTransferEnable" is empty or "true". Any failure,
     * including a missing bean or method, leaves the defaults false and "".
     */
    @Override
    public JSONObject getKKConfig() throws Exception{
        JSONObject json = new JSONObject();
        boolean enableTransfer = false;
		String appCode = "";
		try {
			Object service = SpringBeanUtil
					.getBean("kkImConfigService");
			Class<?> clz = service.getClass();
			Method method = clz.getMethod("getValuebyKey", String.class);
			String value = (String) method.invoke(service, "imTransferEnable");
			enableTransfer = StringUtil.isNull(value) || "true".equals(value);

			method = clz.getMethod("getAppCode", String.class);
			appCode = (String)method.invoke(service, "sys/task");
		} catch (Exception e) {
			e.printStackTrace();
		}
		json.put("enableTransfer", enableTransfer);
		json.put("appCode", appCode==null?"":appCode);
		return json;
    }
    
    /**
     * Lets a performer hand a task back. Only when the current user is a performer: the user is
     * removed, the appointer is added as a performer if absent, and the task goes through the full
     * update. Then a reject record with the reason is stored and the appointer is notified. For
     * other users it does nothing.
     */
    @Override
    public void updateRejectTask(SysTaskMain sysTaskMain, String reason) throws Exception {
        List fdPerform = sysTaskMain.getToSysOrgPerform();
        if(fdPerform.contains(UserUtil.getUser())) {
            fdPerform.remove(UserUtil.getUser());
            if(!fdPerform.contains(sysTaskMain.getFdAppoint())) {
                fdPerform.add(sysTaskMain.getFdAppoint());
            }
            // The full update runs before the reject record is written, so progress, to-dos and
            // calendar reflect the new performer list.
            update(sysTaskMain);
            SysTaskReject sysTaskReject = new SysTaskReject();
            sysTaskReject.setDocCreateTime(new Date());
            sysTaskReject.setDocCreator(UserUtil.getUser());
            sysTaskReject.setFdAppoint(sysTaskMain.getFdAppoint());
            sysTaskReject.setFdReason(reason);
            sysTaskReject.setSysTaskMain(sysTaskMain);
            sysTaskRejectService.add(sysTaskReject);
            sendRejectNotify(sysTaskMain);
        }
    }
    
	// 获取原任务的原始截止日期
    private com.alibaba.fastjson.JSONObject getOriCompleteDate(String fdTaskId)
            throws Exception {
		// Reads the stored deadline with plain SQL and maps the task id to the raw column value.
		// When no row exists, an empty object is returned.
		String sql = "SELECT fd_id, fd_plan_complete_date_time FROM sys_task_main WHERE fd_id = ?";
		List<String> params = new ArrayList<String>();
		params.add(fdTaskId);
		List<Object> list = executeQuery(sql, params);
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				Object[] objs = (Object[]) list.get(i);
				json.put(objs[0].toString(), objs[1]);
			}
			return json;
		}
		return json;
    }
    
	/**
	 * Runs native SQL on the current session. Parameters are bound as strings by their 0-based
	 * position in the list.
	 */
	private List<Object> executeQuery(String sql , List<String> params) throws Exception{
		SQLQuery query = getBaseDao().getHibernateSession().createSQLQuery(sql.toString());
		if(params != null && !params.isEmpty()){
			for(int i = 0 ; i < params.size() ;i++){
				String param = params.get(i);
				query.setParameter(i, param);
			}
		}
		return query.list();
	}

}
