/*
 * Supplies a task-id to task-subject option map for a form select, drawn from the tasks of one
 * supervision main record. Which tasks appear depends on the request's fdType and on the current
 * user's roles or relationship to the record. setRequest must run before getOptions, because it
 * stores the type and main id that getStages reads, so each instance carries per-request state.
 * Type "1" lists tasks whose planned start has passed, type "0" lists unfinished ones that have
 * started, and any other type yields an empty map.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletRequest;

public class KmSuperviseStageDataSource implements ICustomizeDataSourceWithRequest {
    
    /**
     * Filled from "fdType" by setRequest; only "1" or "0" selects a branch in getStages, so null
     * or any other value gives no options.
     */
    private String type = null;
    
    private String fdMainId = null;
    
    private Locale locale = null;
    
    private IKmSuperviseMainService kmSuperviseMainService;
    

    /**
     * The service is fetched from the Spring context on first use and cached in the field, so
     * later calls skip the lookup.
     */
    public IKmSuperviseMainService getKmSuperviseMainService() {
        if(kmSuperviseMainService == null){
            kmSuperviseMainService = (IKmSuperviseMainService) SpringBeanUtil.getBean("kmSuperviseMainService");
        }
        return kmSuperviseMainService;
    }


    @Override
    public void setRequest(ServletRequest request) {
        this.type = request.getParameter("fdType");
        this.fdMainId = request.getParameter("fdMainId");
        this.locale = request.getLocale();
    }

    @Override
    public String getDefaultValue() {
        return null;
    }

    @Override
    public Map<String, String> getOptions() {
        Map<String, String> map = new TreeMap<String, String>();
        // Any exception raised while building the options is printed and an empty map is returned,
        // so callers never see the failure.
        try {
            map = getStages(this.type, this.fdMainId, this.locale);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<String, String>();
        }
        return map;
    }
    
    
    /**
     * 获取阶段
     */
    private Map getStages(String type, String mainId, Locale locale)
            throws Exception {
        // A HashMap, so option order is not tied to task order.
        Map<String, String> maps = new HashMap<String, String>();
        KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
                .findByPrimaryKey(mainId);

        // A single timestamp is taken here, so every task is compared against the same instant.
        Date date = new Date();

        // An unknown main id returns an empty map.
        if (main != null) {
            List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
            SysOrgPerson user = UserUtil.getUser();
            // 有角色权限或为督办发起人时，列出已到计划开始时间的任务
            if ("1".equals(type)) {
                // Holders of this role see every task whose planned start lies strictly before
                // now, whoever they are.
                boolean flag = UserUtil.checkRole("ROLE_KMSUPERVISE_STAGE_BACK");
                if (flag) {
                    for (KmSuperviseTask task : tasks) {
                        Date startTime = task.getFdPlanStartTime();
                        // The test is a strict greater-than, so a task starting at exactly this
                        // millisecond is left out and appears one millisecond later.
                        if (date.getTime() > startTime.getTime()) {
                            maps.put(task.getFdId(), task.getDocSubject());
                        }
                    }
                } else {
                    SysOrgPerson fdSponsor = main.getFdSponsor();
                    // Without the role, only the sponsor of the main record, not a task sponsor,
                    // gets the same started-task list.
                    if (fdSponsor != null && user.equals(fdSponsor)) {
                        for (KmSuperviseTask task : tasks) {
                            Date startTime = task.getFdPlanStartTime();
                            if (date.getTime() > startTime.getTime()) {
                                maps.put(task.getFdId(), task.getDocSubject());
                            }
                        }
                    }
                }
            // 未完成的任务：有角色权限，或为单位联络人、任务发起人时列出
            } else if ("0".equals(type)) {
                for (KmSuperviseTask task : tasks) {
                    // Only the exact string "100" marks a task as finished; any other value,
                    // including null, keeps the task eligible.
                    if (!"100".equals(task.getFdTaskProgress())) {
                        Date startTime = task.getFdPlanStartTime();
                        // The role is checked per task, but the result is the same for the same
                        // user on every pass.
                        boolean flag = UserUtil.checkRole("ROLE_KMSUPERVISE_TASK_BACK");
                        if (flag) {
                            if (date.getTime() > startTime.getTime()) {
                                maps.put(task.getFdId(), task.getDocSubject());
                            }
                        } else {
                            // Collects everyone allowed to see this task: liaisons of the primary
                            // unit and of each other unit, added only when units are enabled on
                            // the main record, plus the task sponsor.
                            List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
                            if (main.getFdSysUnitEnable()) {
                                KmImissiveUnit unit = task.getFdSysUnit();
                                if (unit != null) {
                                    List<SysOrgElement> superviseLiaison = unit.getFdSuperViseLiaison();
                                    if (superviseLiaison != null && superviseLiaison.size() > 0) {
                                        elements.addAll(superviseLiaison);
                                    }
                                }
                                List<KmImissiveUnit> otherUnits = task.getFdOtherUnits();
                                for(KmImissiveUnit otherUnit : otherUnits) {
                                    // Null entries in the other-unit list are skipped.
                                    if(otherUnit != null) {
                                        List<SysOrgElement> superviseLiaison = otherUnit.getFdSuperViseLiaison();
                                        if (superviseLiaison != null && superviseLiaison.size() > 0) {
                                            elements.addAll(superviseLiaison);
                                        }
                                    }
                                }
                            }
                            
                            SysOrgPerson fdSponsor = task.getFdSponsor();
                            if (fdSponsor != null) {
                                elements.add(fdSponsor);
                            }
                            // Membership is decided by contains, which relies on equals against
                            // the current user, so only elements equal to that person grant
                            // access.
                            if (date.getTime() > startTime.getTime()
                                    && elements.contains(user)) {
                                maps.put(task.getFdId(), task.getDocSubject());
                            }
                        }
                    }
                }
            }
        }
        return maps;
    }

}
