package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.sunbor.web.tag.Page;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.selnotix.kmss.util.ClassUtils;

public class SysLbpmMonitorFlowServiceImp extends BaseServiceImp implements ISysLbpmMonitorFlowService {
    private ILbpmProcessService lbpmProcessService;
    private ProcessServiceManager processServiceManager;

    public static List<Map.Entry<String, String>> getDocStatusModuleMap() {
        Map<String, String> moduleMap = new HashMap<>();
        List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance()
                .getAllFlowDef();
        for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
            // Only the first flow definition for a model name is kept. Definitions without a
            // module message key are skipped.
            if (moduleMap.get(sysCfgFlowDef.getModelName()) == null
                    && StringUtil.isNotNull(sysCfgFlowDef.getModuleMessageKey())) {
                try {
                    Class<?> modelClass = ClassUtils.forName(sysCfgFlowDef.getModelName());
                    // Only models implementing IDocStatusModel are listed, since only they carry a
                    // document status. A model whose message key resolves to an empty string is
                    // also left out.
                    if (IDocStatusModel.class.isAssignableFrom(modelClass)) {
                        String moduleName = ResourceUtil
                                .getString(sysCfgFlowDef.getModuleMessageKey());
                        if (StringUtil.isNotNull(moduleName)) {
                            moduleMap.put(sysCfgFlowDef.getModelName(), moduleName);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // 设置了但没找到类，不作异常处理
                }
            }
        }
        List<Map.Entry<String, String>> sortedModuleList = new ArrayList<>(moduleMap.entrySet());
        // Sorted by the pinyin of the display name, not by the model class name.
        Collections.sort(sortedModuleList, new Comparator<Map.Entry<String,String>>(){
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return ChinesePinyinComparator.compare(o1.getValue(), o2.getValue());
            }
        });
        return sortedModuleList;
    }


    @Override
    public void updateErrorStatus(RequestContext requestInfo) throws Exception {
        String[] ids = requestInfo.getParameterValues("List_Selected");
        // 文档
        String statusErrorType = requestInfo
                .getParameter("statusErrorType");
        // 更新文档的状态
        if ("doc".equals(statusErrorType)) {
            String modelName = requestInfo.getParameter("fdModelName");
            int i = modelName.lastIndexOf('.');
            if (i > -1) {
                modelName = modelName.substring(i + 1);
            }
            // 实体名无法作为参数绑定，只接受合法的类名
            if (!modelName.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                // A name that is not a plain class name is silently ignored and nothing is
                // updated.
                return;
            }
            String tableName = modelName.substring(0, 1).toLowerCase()
                    + modelName.substring(1);
            // The entity name cannot be bound as a parameter, so it is concatenated into the HQL.
            // The regex above limits it to a bare identifier. The alias lower-cases the first
            // letter, e.g. "a.b.KmReviewMain" gives the entity "KmReviewMain" and the alias
            // "kmReviewMain".
            String strSql = "update " + modelName + " " + tableName + " set "
                    + tableName + ".docStatus = '" + "30" + "' where "
                    + tableName + ".fdId in (:ids)";
            lbpmProcessService.getBaseDao().getHibernateSession().createQuery(strSql)
                    .setParameterList("ids", ids).executeUpdate();
        } else if ("flow".equals(statusErrorType)) {
            String strSql = "update LbpmProcess lbpmProcess set lbpmProcess.fdStatus = '30' where lbpmProcess.fdId in (:ids)";
            lbpmProcessService.getBaseDao().getHibernateSession().createQuery(strSql)
                    .setParameterList("ids", ids).executeUpdate();
        }
    }


    @Override
    public Page getProcessRestart(RequestContext requestInfo, HQLInfo hqlInfo)
            throws Exception {
        // The join block starts with a comma, so the restart log is added as a second entity in
        // the from clause and joined through the where block below.
        hqlInfo.setJoinBlock(
                ",com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessRestartLog lbpmProcessRestartLog");
        StringBuilder whereBlock = new StringBuilder();
        whereBlock.append(" lbpmProcess.fdId=lbpmProcessRestartLog.fdProcessId");

        // Non-admins only see restarts whose log they created.
        if (!UserUtil.getKMSSUser().isAdmin()) {
            whereBlock
                    .append(" and lbpmProcessRestartLog.docCreator=:docCreator");
            hqlInfo.setParameter("docCreator", UserUtil.getUser());
        }

        hqlInfo.setWhereBlock(whereBlock.toString());
        // One process can match several restart log rows in this join, so the result is made
        // distinct.
        hqlInfo.setDistinctType(1);
        buildHqlProcessRestart(requestInfo, hqlInfo);
        String orderBy = hqlInfo.getOrderBy();
        if (StringUtil.isNotNull(orderBy)) {
            // A bare sort field is qualified with the lbpmProcess alias so it does not become
            // ambiguous once other entities are joined.
            if (orderBy.contains(".")) {
                hqlInfo.setOrderBy(orderBy);
            } else {
                hqlInfo.setOrderBy("lbpmProcess." + orderBy);
            }
        }
        Page page = lbpmProcessService.findPage(hqlInfo);
        return page;
    }

    private void buildHqlProcessRestart(RequestContext requestInfo, HQLInfo hqlInfo) {
        String whereBlock = hqlInfo.getWhereBlock();
        // The module chosen in the left tree wins. The fdModelName search criterion is used only
        // when it is absent.
        String fdModelName = requestInfo.getParameter("modelName");// 按左侧模块分类
        if (StringUtil.isNull(fdModelName)) {
            CriteriaValue cv = new CriteriaValue(requestInfo.getRequest());
            fdModelName = cv.poll("fdModelName");
        }
        if (StringUtil.isNotNull(fdModelName)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "lbpmProcess.fdModelName=:fdModelName");
            hqlInfo.setParameter("fdModelName", fdModelName);
        }
        String fdSubject = requestInfo.getParameter("q.docSubject");// 主题名
        // With a known module, the subject is matched on that module's own subject field. This
        // needs the module entity joined by sharing its fdId with the process. Without a module,
        // the subject is matched on lbpmProcess.docSubject.
        if (StringUtil.isNotNull(fdModelName) && StringUtil.isNotNull(fdSubject)) {
            String docSubjectFiled = LbpmMonitorUtil.getDocSubjectFiled(fdModelName);
            int i = fdModelName.lastIndexOf('.');
            if (i > -1) {
                fdModelName = fdModelName.substring(i + 1);
            }
            // 实体名无法作为参数绑定，只接受合法的类名
            if (fdModelName.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                String tableName = fdModelName.substring(0, 1).toLowerCase()
                        + fdModelName.substring(1);
                if (StringUtil.isNotNull(docSubjectFiled)
                        && docSubjectFiled.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
                    whereBlock = StringUtil.linkString(whereBlock, " and ", tableName + "." + docSubjectFiled + " like :fdSubject");
                    hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%"); 
                }
                StringBuffer buff = new StringBuffer();
                if (StringUtil.isNotNull(hqlInfo.getJoinBlock()))
                    buff.append(hqlInfo.getJoinBlock());
                buff.append("," + fdModelName + " " + tableName);
                hqlInfo.setJoinBlock(buff.toString());
                // The model entity is joined even when no subject field was found, so the match
                // still narrows to processes of that model.
                whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.fdId=" + tableName + ".fdId");
            }
        } else if (StringUtil.isNull(fdModelName) && StringUtil.isNotNull(fdSubject)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ", "lbpmProcess.docSubject like :fdSubject");
            hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%"); 
        }
        String fdCreator = requestInfo.getParameter("q.fdCreator");// 创建人
        if (StringUtil.isNotNull(fdCreator)) {
            // The same person id matches either the creator or the identity the process was
            // started under.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " ( lbpmProcess.fdCreator.fdId=:fdCreator or lbpmProcess.fdIdentity.fdId=:fdIdentity)");
            hqlInfo.setParameter("fdCreator", fdCreator);
            hqlInfo.setParameter("fdIdentity", fdCreator);
        }
        whereBlock = StringUtil.linkString(whereBlock, " and ", " lbpmProcess.docDeleteFlag=0 ");
        // The local where block must be stored before appendDateToHq, which only receives hqlInfo.
        hqlInfo.setWhereBlock(whereBlock);
        String[] fdCreateTimes = requestInfo.getParameterValues("q.fdCreateTime");// 创建时间
        if (fdCreateTimes != null && fdCreateTimes.length > 0) {// 创建时间
            appendDateToHq("fdCreateTime", fdCreateTimes, "lbpmProcess", hqlInfo,
                    requestInfo.getLocale());
        }
    }

    @Override
    public Page findQueueTaskPage(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
        buildPriviQueryHql(hqlInfo);
        // Each row holds the process, the queue task's create time and the queue task's id, not
        // just the process.
        hqlInfo.setSelectBlock("lbpmProcess,lbpmQueueTask.fdCreateTime,lbpmQueueTask.fdId");
        StringBuffer sbuff = new StringBuffer();
        if (StringUtil.isNotNull(hqlInfo.getJoinBlock()))
            sbuff.append(hqlInfo.getJoinBlock());
        sbuff.append(
                ",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueueTask lbpmQueueTask");
        hqlInfo.setJoinBlock(sbuff.toString());
        // 5分钟内队列不进行展示
        String where = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                "lbpmQueueTask.fdProcessId=lbpmProcess.fdId and lbpmQueueTask.fdCreateTime < :fdCreateTime");
        long etime = System.currentTimeMillis() - 5 * 60 * 1000;
        Date time = new Date(etime);
        hqlInfo.setParameter("fdCreateTime", time);
        hqlInfo.setWhereBlock(where);
        buildSearchInfoHql(requestInfo, hqlInfo);
        buildCurrentHandlerHql(requestInfo, hqlInfo);
        String orderBy = hqlInfo.getOrderBy();
        // The "exeTime" column has no field of its own and is sorted by the queue task's create
        // time. Any "desc" in the string keeps the descending order.
        if (StringUtil.isNotNull(orderBy) && orderBy.contains("exeTime")) {
            if (orderBy.contains("desc")) {
                orderBy = "lbpmQueueTask.fdCreateTime desc";
            } else {
                orderBy = "lbpmQueueTask.fdCreateTime";
            }
        }

        String joinBlock = hqlInfo.getJoinBlock();
        if (joinBlock != null && joinBlock.contains(",")
                && StringUtil.isNotNull(orderBy)) {
            if (orderBy.contains(".")) {
                hqlInfo.setOrderBy(orderBy);
            } else {
                hqlInfo.setOrderBy("lbpmProcess." + orderBy);
            }
        }
        Page page = lbpmProcessService.findPage(hqlInfo);
        return page;
    }


    @Override
    public Page getPause(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
        // Paused means either a suspended execution or a process with status '40'. A process can
        // appear in both lists.
        String hql1 = "select lbpmExecution.fdProcessInstance.fdId from LbpmExecution lbpmExecution,LbpmProcess lbpmProcess where lbpmExecution.fdProcessInstance.fdId=lbpmProcess.fdId and lbpmExecution.fdState='suspended'";
        String hql2 = "select lbpmProcess.fdId from LbpmProcess lbpmProcess where lbpmProcess.fdStatus ='40'";
        List processIds = lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql1)
                .list();
        List processIds2 = lbpmProcessService.getBaseDao().getHibernateSession().createQuery(hql2)
                .list();
        processIds.addAll(processIds2);
        // Returning early avoids building an IN clause over an empty list.
        if (processIds.isEmpty()) {
            // 没有暂停的流程
            return Page.getEmptyPage();
        }
        // 去重
        List notRepeatProcessIds = new ArrayList();
        // Copies the ids into the new list, dropping duplicates, per the comment above.
        ArrayUtil.concatTwoList(processIds, notRepeatProcessIds);
        // The incoming where block is replaced, not extended.
        hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", notRepeatProcessIds));
        Page page = findPage(requestInfo, hqlInfo);
        return page;
    }


    @Override
    public Page getDraftExpired(RequestContext requestInfo, HQLInfo hqlInfo) throws Exception {
        // Processes whose draft workitem is unfinished and still has a reject-notify quartz with
        // fdTimes above zero.
        String hql = "select distinct(lbpmHistoryWorkitem.fdProcess.fdId) from LbpmHistoryWorkitem lbpmHistoryWorkitem,"
                + "LbpmQuartz lbpmQuartz where lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdNode.fdId and "
                + "lbpmHistoryWorkitem.fdActivityType = 'draftWorkitem' and lbpmQuartz.fdListenerId =:listenerId and "
                + "lbpmQuartz.fdTimes > 0 and lbpmHistoryWorkitem.fdFinishDate is null and "
                + "lbpmHistoryWorkitem.fdProcess.docDeleteFlag=0 ";
        List<String> expiredProcessIds = lbpmProcessService.getBaseDao().getHibernateSession()
                .createQuery(hql)
                .setString("listenerId", "lbpmRejectNotifyDraftListener").list();
        if (expiredProcessIds.isEmpty()) {
            // 没有退回草稿超时的流程
            return Page.getEmptyPage();
        }
        hqlInfo.setWhereBlock(HQLUtil.buildLogicIN("lbpmProcess.fdId", expiredProcessIds));
        Page page = findPage(requestInfo, hqlInfo);
        // 处理数据
        Map<String, String> timeLimitMap = new HashMap<>();
        Map<String, String> timeoutMap = new HashMap<>();
        List<LbpmProcess> processes = page.getList(); 
        for (LbpmProcess process : processes) {
            // Assumes activity "N2" is the draft node. Any other node type there throws
            // ClassCastException.
            DraftNode definition = (DraftNode) processServiceManager.getProcessInfoLoader()
                    .loadProcessDefinition(process).findActivity("N2");
            StringBuffer timeLimit = new StringBuffer();
            // Zero parts are omitted. For example, 1 day, 0 hours and 30 minutes becomes "1" + day
            // + "30" + minute. All zero gives an empty string.
            if (definition.getRejectNotifyDraft() > 0) {
                timeLimit.append(definition.getRejectNotifyDraft() + ResourceUtil
                        .getString("FlowChartObject.Lang.Node.day", "sys-lbpmservice"));
            }
            if (definition.getHourOfRejectNotifyDraft() > 0) {
                timeLimit.append(definition.getHourOfRejectNotifyDraft() + ResourceUtil
                        .getString("FlowChartObject.Lang.Node.hour", "sys-lbpmservice"));
            }
            if (definition.getMinuteOfRejectNotifyDraft() > 0) {
                timeLimit.append(definition.getMinuteOfRejectNotifyDraft() + ResourceUtil
                        .getString("FlowChartObject.Lang.Node.minute", "sys-lbpmservice"));
            }
            timeLimitMap.put(process.getFdId(), timeLimit.toString());
            // 处理超时退回草稿任务的Quartz，用于计算退回处理时间
            HQLInfo info = new HQLInfo();
            info.setModelName(LbpmQuartz.class.getName());
            StringBuffer buff = new StringBuffer();
            if (StringUtil.isNotNull(hqlInfo.getJoinBlock()))
                buff.append(hqlInfo.getJoinBlock());
            buff.append(",LbpmHistoryWorkitem lbpmHistoryWorkitem");
            info.setJoinBlock(buff.toString());
            info.setWhereBlock("lbpmQuartz.fdTaskId = lbpmHistoryWorkitem.fdNode.fdId and "
                    + "lbpmHistoryWorkitem.fdActivityType = 'draftWorkitem' and lbpmQuartz.fdListenerId =:listenerId and "
                    + "lbpmQuartz.fdTimes > 0 and lbpmHistoryWorkitem.fdFinishDate is null and "
                    + "lbpmHistoryWorkitem.fdProcess.docDeleteFlag=0 and lbpmHistoryWorkitem.fdProcess.fdId = :fdProcessId");
            info.setParameter("fdProcessId", process.getFdId());
            info.setParameter("listenerId", "lbpmRejectNotifyDraftListener");
            // Looks up the quartz for this one process, to get the time the reject-notify
            // countdown started.
            List<LbpmQuartz> quartzs = this.findList(info);
            if (!ArrayUtil.isEmpty(quartzs)) {
                // The deadline is counted in working hours from the first quartz's create time. It
                // is then compared with now to form the timeout text.
                Date endTime = processServiceManager.getLbpmTimeCountService()
                        .getEndTimeForWorkingHours(process.getFdIdentity(),
                                quartzs.get(0).getFdCreateTime(),
                                definition.getRejectNotifyDraft(),
                                definition.getHourOfRejectNotifyDraft(),
                                definition.getMinuteOfRejectNotifyDraft());
                timeoutMap.put(process.getFdId(),
                        getTimeoutStr(timeoutMap, process.getFdId(), endTime, new Date()));
            }
        }
        // Both maps are keyed by process id and cover only processes on the current page.
        requestInfo.setAttribute("timeLimitMap", timeLimitMap);
        requestInfo.setAttribute("timeoutMap", timeoutMap);
        return page;
    }

}
