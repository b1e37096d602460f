package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.model.SysTaskOverrule;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.task.service.ISysTaskOverruleService;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SysTaskOverruleServiceImp extends BaseServiceImp implements
        ISysTaskOverruleService {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysTaskOverrule sysTaskOverrule=(SysTaskOverrule)modelObj;
        sysTaskOverrule.setDocCreator(UserUtil.getUser());
        sysTaskOverrule.setDocCreateTime(new Date());
        SysTaskMain sysTaskMain=sysTaskOverrule.getSysTaskMain();
        // The overrule's numeric progress is stored on the task as text, so a progress of 60
        // becomes "60".
        sysTaskMain.setFdProgress(new Integer(sysTaskOverrule.getFdProgress()).toString());
        sysTaskMain.setFdStatus("5");
        sysTaskMainService.update(sysTaskMain);
        // The notification is sent before the overrule is saved, and it reads the creator stamped
        // just above.
        sendTodo(sysTaskOverrule);
        return super.add(sysTaskOverrule);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysTaskOverrule sysTaskOverrule=(SysTaskOverrule)modelObj;
        SysTaskMain sysTaskMain=sysTaskOverrule.getSysTaskMain();
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("sysTaskOverrule.sysTaskMain.fdId = :fdId ");
        hql.setParameter("fdId", sysTaskMain.getFdId());
        hql.setOrderBy("sysTaskOverrule.docCreateTime desc");
        List<SysTaskOverrule> overs = findList(hql);
        // Results are ordered newest first, so index 0 is the latest overrule. With overrules A
        // (older) and B (newer), deleting A leaves the task unchanged, while deleting B resets it.
        // If no overrule is found, nothing on the task changes.
        if(overs.size()>0&&overs.get(0).getFdId().equals(sysTaskOverrule.getFdId())){
            sysTaskMain.setFdProgress("100");
            sysTaskMain.setFdStatus("3");
            sysTaskMainService.update(sysTaskMain);
            sysNotifyMainCoreService.getTodoProvider().remove(sysTaskMain,"overruleNotify");
            sysNotifyMainCoreService.getTodoProvider().remove(sysTaskMain,"sendNotifyToPerform");

        }
        // The overrule is deleted whether or not the task was reset.
        super.delete(modelObj);
    }

    private void sendTodo(SysTaskOverrule sysTaskOverrule) {
        SysTaskMain sysTaskMain = sysTaskOverrule.getSysTaskMain();
        List<SysOrgElement> notifyPerson = new ArrayList<SysOrgElement>();
        // Performers are copied into a fresh list, which becomes the notify target.
        notifyPerson.addAll(sysTaskMain.getToSysOrgPerform());
        NotifyContext notifyContext = sysNotifyMainCoreService
                .getContext("sys-task:task.notify.context.overrule");
        notifyContext.setNotifyType(sysTaskOverrule.getFdNotifyType());
        notifyContext.setFlag(1);
        notifyContext.setKey("overruleNotify");
        notifyContext.setNotifyTarget(notifyPerson);
        notifyContext
                .setLink("/sys/task/sys_task_overrule/sysTaskOverrule.do?method=view&fdId="
                        + sysTaskOverrule.getFdId());
        // A failed send is only printed, so add still goes on to save the overrule.
        try {
            sysNotifyMainCoreService.sendNotify(sysTaskMain, notifyContext,
                    this.getNotifyReplace(sysTaskOverrule));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private HashMap getReplaceMap(SysTaskOverrule sysTaskOverrule) {
        SysTaskMain sysTaskMain = sysTaskOverrule.getSysTaskMain();
        HashMap replaceMap = new HashMap();
        replaceMap.put("sys-task:task.overrule.docCreator",sysTaskOverrule.getDocCreator()==null?"":sysTaskOverrule.getDocCreator().getFdName());
        replaceMap.put("sys-task:task.overrule.subject",sysTaskMain.getDocSubject());
        return replaceMap;
    }

    private NotifyReplace getNotifyReplace(SysTaskOverrule sysTaskOverrule) {
        SysTaskMain sysTaskMain = sysTaskOverrule.getSysTaskMain();
        NotifyReplace notifyReplace = new NotifyReplace();
        // The creator placeholder is filled from the creator's fdName field.
        notifyReplace.addReplaceModel("sys-task:task.overrule.docCreator", sysTaskOverrule.getDocCreator(), "fdName");
        notifyReplace.addReplaceText("sys-task:task.overrule.subject", sysTaskMain.getDocSubject());
        return notifyReplace;
    }


    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    private ISysTaskMainService sysTaskMainService;

    public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    public void setSysTaskMainService(ISysTaskMainService sysTaskMainService) {
        this.sysTaskMainService = sysTaskMainService;
    }

}
