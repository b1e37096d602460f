package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainPlan;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

@SuppressWarnings("unchecked")
public class KmSuperviseMainPlanServiceImp extends BaseServiceImp implements
        IKmSuperviseMainPlanService, ApplicationListener {

    /**
     * No setter fills this field; every use in this class goes through getKmSuperviseMainService,
     * which fetches the bean by name on the first call and caches it.
     */
    private IKmSuperviseMainService kmSuperviseMainService;

    private ISysQuartzCoreService sysQuartzCoreService;

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    private ISysAttachmentService sysAttachmentService;

    public IKmSuperviseMainService getKmSuperviseMainService() {
        if (kmSuperviseMainService == null) {
            kmSuperviseMainService = (IKmSuperviseMainService) SpringBeanUtil
                    .getBean("kmSuperviseMainService");
        }
        return kmSuperviseMainService;
    }

    public void setSysQuartzCoreService(
            ISysQuartzCoreService sysQuartzCoreService) {
        this.sysQuartzCoreService = sysQuartzCoreService;
    }

    public void setSysNotifyMainCoreService(
            ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    public void setSysAttachmentService(
            ISysAttachmentService sysAttachmentService) {
        this.sysAttachmentService = sysAttachmentService;
    }

    /**
     * Filled lazily by getSysAttMainService from the Spring context; cloneAtt reads it only
     * through that getter.
     */
    private ISysAttMainCoreInnerService sysAttMainService = null;

    private IKmSuperviseDynamicService kmSuperviseDynamicService;

    private ISysOrgCoreService sysOrgCoreService;

    private ISysAttMainCoreInnerService getSysAttMainService() {
        if (sysAttMainService == null) {
            sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                    .getBean("sysAttMainService");
        }
        return sysAttMainService;
    }

    public void setKmSuperviseDynamicService(
            IKmSuperviseDynamicService kmSuperviseDynamicService) {
        this.kmSuperviseDynamicService = kmSuperviseDynamicService;
    }

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmSuperviseMainPlan plan = (KmSuperviseMainPlan) modelObj;
        KmSuperviseMain main = plan.getKmSuperviseMain();
        // 第一次修改制定计划，通过复制构进行添加
        if (main.getFdIsNew()) {
            plan.copyFrom(main);
        }
        deleteTodo(main);

        addDynamic(plan);

        return super.add(modelObj);
    }

    private void addDynamic(KmSuperviseMainPlan kmSuperviseMainPlan)
            throws Exception {
        KmSuperviseMain main = kmSuperviseMainPlan.getKmSuperviseMain();
        KmSuperviseDynamic dynamic = new KmSuperviseDynamic();

        dynamic.setDocSubject(main.getDocSubject());// 标题
        dynamic.setFdType("8"); // 类型
        dynamic.setFdSupervise(main); // 事项

        dynamic.setDocCreator(UserUtil.getUser()); // 当前操作者
        dynamic.setDocCreateTime(new Date()); // 创建时间

        // The dynamic is linked to the plan only by id and model name, the same pairing the
        // completion service uses to find its dynamics.
        dynamic.setFdModelId(kmSuperviseMainPlan.getFdId());
        dynamic.setFdModelName(getModelName()); // 动态所关联的计划模型名

        // 设置阅读者
        List allReaders = kmSuperviseMainPlan.getAuthAllReaders();
        // The plan's readers are copied into a fresh list, so the dynamic does not share the
        // plan's list instance.
        List newAllReaders = new ArrayList();
        newAllReaders.addAll(allReaders);
        dynamic.setAuthAllReaders(newAllReaders);

        kmSuperviseDynamicService.add(dynamic);
    }

    // 删除待办
    public void deleteTodo(KmSuperviseMain main) throws Exception {
        String[] todos = {"superviseNotify_" + main.getFdId()};
        for (String todo : todos) {
            sysNotifyMainCoreService.getTodoProvider().removeTodo(main, todo);
        }
    }

    /**
     * 计划流程结束后，将计划中的任务复制到事项中
     */
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null) {
            return;
        }
        // Only flow-finish events whose source is a workflow-enabled plan go on to copy tasks;
        // every other event returns without effect.
        Object obj = event.getSource();
        if (!(obj instanceof KmSuperviseMainPlan)){
            return;
        }
        if (event instanceof Event_SysFlowFinish) {// 流程结束
            KmSuperviseMainPlan kmSuperviseMainPlan = (KmSuperviseMainPlan) obj;
            if (kmSuperviseMainPlan instanceof ISysLbpmMainModel) {
                try {
                    KmSuperviseMain main = kmSuperviseMainPlan
                            .getKmSuperviseMain();
                    // The flag chooses which unit lists are merged: the first branch works on
                    // KmImissiveUnit lists in fdOtherUnits, the second on organisation elements in
                    // fdOUnits.
                    boolean fdSysUnitEnable = main.getFdSysUnitEnable();
                    List<KmSuperviseTask> tasks = kmSuperviseMainPlan
                            .getFdTasks();
                    // When the plan has no tasks, the item is not updated, no notification is sent
                    // and no attachments are copied.
                    if (tasks != null && tasks.size() > 0) {
                        List<KmSuperviseTask> newTasks = new ArrayList<KmSuperviseTask>();
                        if (fdSysUnitEnable) {
                            List<KmImissiveUnit> newOtherUnits = main
                                    .getFdOtherUnits();

                            for (KmSuperviseTask task : tasks) {
                                // BeanUtils.cloneBean copies properties into a new instance, so
                                // the clone's list fields still point at the plan task's lists.
                                // Clearing the plan link and assigning a new id make it a separate
                                // task of the item, and the lists are rebuilt below.
                                KmSuperviseTask newTask = (KmSuperviseTask) BeanUtils
                                        .cloneBean(task);
                                newTask.setFdPlan(null);

                                newTask.setFdId(IDGenerator.generateID());
                                KmImissiveUnit unit = task.getFdSysUnit();
                                // The task's own unit joins the item's units only if it is not
                                // already there. For example, an item with [U1] and a task with
                                // unit U2 and other units [U1, U3] ends with [U1, U2, U3].
                                if (!newOtherUnits.contains(unit)) {
                                    newOtherUnits.add(unit);
                                }
                                List<KmImissiveUnit> oUnits = task
                                        .getFdOtherUnits();
                                // The clone gets a fresh list of the task's other units, so it no
                                // longer shares the plan task's list.
                                List<KmImissiveUnit> newOunits = new ArrayList<KmImissiveUnit>();
                                for (KmImissiveUnit kmImissiveUnit : oUnits) {
                                    if (!newOtherUnits.contains(kmImissiveUnit)) {
                                        newOtherUnits.add(kmImissiveUnit);
                                    }
                                    newOunits.add(kmImissiveUnit);
                                }
                                newTask.setFdOtherUnits(newOunits);
                                // This branch uses unit records, so the organisation-element list
                                // is cleared on the clone.
                                newTask.setFdOUnits(null);
                                newTask.setFdSupervise(main);
                                newTask.setFdLeads(cloneSysOrgElement(task
                                        .getFdLeads()));
                                newTask.setFdLiaisons(cloneSysOrgElement(task
                                        .getFdLiaisons()));
                                newTask.setFdOtherLeads(cloneSysOrgElement(task
                                        .getFdOtherLeads()));
                                newTask
                                        .setFdOtherLiaisons(cloneSysOrgElement(task
                                                .getFdOtherLiaisons()));
                                newTask
                                        .setFdOtherSponsors(cloneSysOrgElement(task
                                                .getFdOtherSponsors()));
                                newTasks.add(newTask);
                            }
                            // The item's own list was extended in place and is set back on the
                            // item.
                            main.setFdOtherUnits(newOtherUnits);
                        } else {
                            List<SysOrgElement> newOtherUnits = main
                                    .getFdOUnits();
                            for (KmSuperviseTask task : tasks) {
                                KmSuperviseTask newTask = (KmSuperviseTask) BeanUtils
                                        .cloneBean(task);
                                newTask.setFdPlan(null);
                                newTask.setFdId(IDGenerator.generateID());

                                // Runs the same merge as the unit branch, but over organisation
                                // elements in fdOUnits; here the clone's fdOtherUnits is cleared
                                // instead.
                                List<SysOrgElement> oUnits = task.getFdOUnits();
                                List<SysOrgElement> newOunits = new ArrayList<SysOrgElement>();
                                for (SysOrgElement sysOrgElement : oUnits) {
                                    if (!newOtherUnits.contains(sysOrgElement)) {
                                        newOtherUnits.add(sysOrgElement);
                                    }
                                    newOunits.add(sysOrgElement);
                                }
                                newTask.setFdOUnits(newOunits);
                                newTask.setFdOtherUnits(null);
                                newTask.setFdSupervise(main);
                                newTask.setFdLeads(cloneSysOrgElement(task
                                        .getFdLeads()));
                                newTask.setFdLiaisons(cloneSysOrgElement(task
                                        .getFdLiaisons()));
                                newTask.setFdOtherLeads(cloneSysOrgElement(task
                                        .getFdOtherLeads()));
                                newTask
                                        .setFdOtherLiaisons(cloneSysOrgElement(task
                                                .getFdOtherLiaisons()));
                                newTask
                                        .setFdOtherSponsors(cloneSysOrgElement(task
                                                .getFdOtherSponsors()));
                                newTasks.add(newTask);
                            }
                            main.setFdOUnits(newOtherUnits);
                        }
                        // The feedback flag comes from a newly built config object, not from the
                        // plan.
                        KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
                        main.setFdFeedbackEnable(paramConfig.getFeedbackEnable());// 重新加载是否开通反馈
                        main.setFdIsPlan(true);
                        main.setFdBackType(kmSuperviseMainPlan.getFdBackType());//回退类型
                        // 加载阶段类型
                        main.setFdStageType(kmSuperviseMainPlan.getFdStageType());
                        // The item's existing task collection is emptied and refilled rather than
                        // replaced, so tasks from any earlier plan are dropped from the item.
                        main.getFdSuperviseTask().clear();
                        main.getFdSuperviseTask().addAll(newTasks);
                        main.setFdOperator(kmSuperviseMainPlan.getDocCreator());
                        // The item is saved before the plan notification and the attachment copy,
                        // and both of those calls receive the updated item.
                        getKmSuperviseMainService().update(main);

                        // 待办
                        getKmSuperviseMainService().sendMakePlanNotify(main);

                        // 修改附件信息
                        cloneAtt(kmSuperviseMainPlan, main);

                    }
                } catch (Exception e) {
                    // The listener method cannot throw checked exceptions, so failures are
                    // rethrown unchecked.
                    throw new KmssRuntimeException(e);
                }
            }
        }
    }

    /**
     * Returns a new list with repeats removed, compared by equals and kept in first-seen order;
     * null stays null. For [A, B, A] it returns [A, B].
     */
    private List<SysOrgElement> cloneSysOrgElement(List<SysOrgElement> source)
            throws Exception {
        if (source == null) {
            return null;
        }
        List<SysOrgElement> list = new ArrayList<SysOrgElement>();
        for (SysOrgElement elem : source) {
            if (!list.contains(elem)) {
                list.add(elem);
            }
        }
        return list;
    }

    public void cloneAtt(KmSuperviseMainPlan kmSuperviseMainPlan,
            KmSuperviseMain main) throws Exception {

        List<SysAttMain> atts = new ArrayList<SysAttMain>();
        // Only attachments stored on the plan under the key attTask are fetched. Each clone is
        // moved to the item under the same key and the item's model class name, then saved.
        atts = getSysAttMainService()
                .findByModelKey(
                        ModelUtil.getModelClassName(kmSuperviseMainPlan),
                        kmSuperviseMainPlan.getFdId(),
                        "attTask");// 获取计划的任务附件
        // 对附件进行拷贝，将计划的附件拷贝到事项附件中

        for (SysAttMain sysAttMain : atts) {
            SysAttMain cloneAtt = getSysAttMainService().clone(sysAttMain);
            cloneAtt.setFdModelId(main.getFdId());
            cloneAtt.setFdKey("attTask");

            cloneAtt
                    .setFdModelName("com.selnotix.kmss.km.supervise.model.KmSuperviseMain");
            getSysAttMainService().update(cloneAtt);
        }
    }


	@Override
	public KmSuperviseMainPlan findByMainId(String fdMainId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Plans with docStatus "00" are excluded. Among the rest, the first with docStatus "30"
		// wins; otherwise the first in query order is returned, and null when none match. For
		// statuses [10, 30, 20] the second plan is returned; for [10, 20] the first.
		hqlInfo.setWhereBlock("kmSuperviseMainPlan.kmSuperviseMain.fdId = :mainId and kmSuperviseMainPlan.docStatus !=:docStatus");
		hqlInfo.setParameter("mainId", fdMainId);
		hqlInfo.setParameter("docStatus", "00");
		List<KmSuperviseMainPlan> list = findList(hqlInfo);
		KmSuperviseMainPlan rtn=null;
		if(list!=null && list.size()>0){
			rtn=list.get(0);
			// 优先返回已发布的计划
			for(KmSuperviseMainPlan plan:list){
				if("30".equals(plan.getDocStatus())){
					rtn=plan;
					break;
				}
			}
			return rtn;
		}
		return rtn;
	}
    @Override
    public void deleteAllPlan(String fdMianId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Selects only the ids of the item's plans and deletes them in one call; nothing is
        // deleted when the item has none.
        hqlInfo.setSelectBlock("kmSuperviseMainPlan.fdId");
        hqlInfo.setWhereBlock(" kmSuperviseMainPlan.kmSuperviseMain.fdId=:fdId ");
        hqlInfo.setParameter("fdId", fdMianId);
        List<String> list = findList(hqlInfo);
        if (list != null && list.size() > 0) {
            delete(list.toArray(new String[0]));
        }
    }
}
