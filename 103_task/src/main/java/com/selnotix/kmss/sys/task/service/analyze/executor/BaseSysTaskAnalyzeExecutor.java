/*
 * Builds HQL text and bound parameters for task statistics, scoped to a department or a person,
 * optionally limited to finished tasks and to a date window. The four findTask methods share one
 * shape: a select clause, from SysTaskMain, an org condition from AnalyzeExecutorUtil, an optional
 * status filter and an optional time-scope block. Each overload pair differs only in the source of
 * the window: fdStartDate/fdEndDate in params, or a PeriodModel. Callers run the returned
 * StatHqlInfo's HQL with its parameters. buildStatListResult separately pairs bound names with ids
 * as JSON.
 */
package com.selnotix.kmss.sys.task.service.analyze.executor;

import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.util.AnalyzeExecutorUtil;
import com.selnotix.kmss.sys.task.util.StatHqlInfo;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * @description:基础统计Executor
 */
public class BaseSysTaskAnalyzeExecutor {

    /**
     * 构建统计列表返回结果
     * @param params 参数
     * @return
     */
    protected JSON buildStatListResult(Map<String, Object> params) {

        // Ids and names are matched by position, so both parameters must list entries in the same
        // order.
        List<String> list1 = AnalyzeExecutorUtil
                .formatCondtionParameter(params.get("fdBoundIds"));
        List<String> list2 = AnalyzeExecutorUtil
                .formatCondtionParameter(params.get("fdBoundNames"));

        JSONObject json = new JSONObject();
        // The loop runs over the id count. If the names list is shorter, List.get throws
        // IndexOutOfBoundsException. A repeated name keeps the later id. Example: ids [a1, b2] and
        // names [Sales, HR] give {"Sales":"a1","HR":"b2"}.
        for (int i = 0; i < list1.size(); i++) {
            json.put(list2.get(i), list1.get(i));
        }
        return json;
    }

    /**
     * 获取部门主列表页查询Hql
     * @param params 参数
     * @param finishStatus 是否为完成状态
     * @param isCount 是否统计数量
     * @param selectField 定制查询返回字段
     * @return
     * @throws Exception 
     */
    public StatHqlInfo findTaskByDept(String fdDeptId,
            Map<String, Object> params, Boolean finishStatus, Boolean isCount,
            String selectField) throws Exception {

        StatHqlInfo info = new StatHqlInfo();
        StringBuffer hql = new StringBuffer();

        // isCount and finishStatus are Boolean and are unboxed here, so passing null throws
        // NullPointerException.
        if (isCount) {
            // Count mode ignores selectField. Counting distinct fdId counts each task once,
            // however many rows match.
            hql.append("select count( distinct sysTaskMain.fdId)");
        } else {
            hql.append("select distinct ");
            // selectField is pasted verbatim after "select distinct". It must be valid HQL that
            // uses the alias sysTaskMain, for example "sysTaskMain.fdId, sysTaskMain.fdName".
            if (StringUtil.isNotNull(selectField)) {
                hql.append(selectField);
            } else {
                hql.append(" sysTaskMain.fdId ");
            }
        }

        // The fully qualified entity name is used with the alias sysTaskMain, which every later
        // fragment refers to.
        hql.append(" from " + SysTaskMain.class.getName() + " sysTaskMain ");
        // Nothing follows "where" before the org block. The later filters all start with " and ",
        // so they rely on that block to supply the first condition.
        hql.append("where ");

        // 日志起始时间
        Date fdStartDate = (Date) params.get("fdStartDate");
        // 日志结束时间
        Date fdEndDate = (Date) params.get("fdEndDate");
        // 日志时间类型(fdCreated ; )
        String fdDateQueryType = (String) params.get("fdDateQueryType");
        // 是否包含子部门进行查询
        String fdIsincludechild = (String) params.get("fdIsincludechild");

        // Only the HQL text of the org block is used. Only the time-scope block's parameters are
        // stored in info.
        StatHqlInfo tmpStatInfo = AnalyzeExecutorUtil.getOrgDeptHqlInfo(fdDeptId, fdIsincludechild);
        if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
            hql.append(tmpStatInfo.getHqlBlock());
        }

        // Finished means fdStatus '3' or '6'. The parentheses keep the or inside the and-chain.
        if (finishStatus) {
            hql.append(" and (sysTaskMain.fdStatus = '3' or  sysTaskMain.fdStatus = '6')");
        }

        if (StringUtil.isNotNull(fdDateQueryType)) {
            // fdDateQueryType is a semicolon-separated list of date fields. "fdCreated" gives one
            // element. ";" gives an empty array, because split drops trailing empty strings, so no
            // time filter is added.
            String[] dataQueryArray = fdDateQueryType.split(";");
            if (dataQueryArray.length > 0) {
                tmpStatInfo = AnalyzeExecutorUtil.getTimeScopeHqlInfo(
                        fdStartDate, fdEndDate, dataQueryArray);
                if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
                    // The block is wrapped in parentheses so any or-joined conditions inside it
                    // cannot bind with the preceding and-terms.
                    hql.append(" and ( " + tmpStatInfo.getHqlBlock() + " ) ");
                    // Parameters are set only when a time block was added, so the placeholders in
                    // the HQL and the parameter list stay in step.
                    info.setParameter(tmpStatInfo.getParameterList());
                }
            }
        }

        info.setHqlBlock(hql.toString());
        return info;

    }

    /**
     * 规划时间范围内部门范围的主列表查询
     * @param period 规定时间范围
     * @param fdDeptId 部门ID
     * @param params 参数
     * @param finishStatus 是否为完成状态
     * @param isCount 是否统计数量
     * @param selectField 定制查询返回字段
     * @return
     * @throws Exception
     */
    public StatHqlInfo findTaskByDept(PeriodModel period, String fdDeptId,
            Map<String, Object> params, Boolean finishStatus, Boolean isCount,
            String selectField) throws Exception {

        // Same query as the overload above, except that the window comes from period and any
        // fdStartDate/fdEndDate in params are ignored.
        StatHqlInfo info = new StatHqlInfo();
        StringBuffer hql = new StringBuffer();

        if (isCount) {
            hql.append("select count( distinct sysTaskMain.fdId)");
        } else {
            hql.append("select distinct ");
            if (StringUtil.isNotNull(selectField)) {
                hql.append(selectField);
            } else {
                hql.append(" sysTaskMain.fdId ");
            }
        }

        hql.append(" from " + SysTaskMain.class.getName() + " sysTaskMain ");
        hql.append("where ");

        // 日志时间类型(fdCreated ; )
        String fdDateQueryType = (String) params.get("fdDateQueryType");
        // 是否包含子部门进行查询
        String fdIsincludechild = (String) params.get("fdIsincludechild");

        StatHqlInfo tmpStatInfo = AnalyzeExecutorUtil.getOrgDeptHqlInfo(fdDeptId, fdIsincludechild);
        if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
            hql.append(tmpStatInfo.getHqlBlock());
        }

        if (finishStatus) {
            hql.append(" and (sysTaskMain.fdStatus = '3' or  sysTaskMain.fdStatus = '6')");
        }

        if (StringUtil.isNotNull(fdDateQueryType)) {
            String[] dataQueryArray = fdDateQueryType.split(";");
            if (dataQueryArray.length > 0) {
                // period is read only when fdDateQueryType is non-empty, so it must be non-null in
                // that case.
                tmpStatInfo = AnalyzeExecutorUtil.getTimeScopeHqlInfo(
                        period.getFdStart(), period.getFdEnd(), dataQueryArray);
                if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
                    hql.append(" and ( " + tmpStatInfo.getHqlBlock() + " ) ");
                    info.setParameter(tmpStatInfo.getParameterList());
                }
            }
        }

        info.setHqlBlock(hql.toString());
        return info;

    }

    /**
     * 规划时间范围内人员范围的主列表查询
     * @param period 规定时间范围
     * @param fdPersonId 人员ID
     * @param params 参数
     * @param finishStatus 是否为完成状态
     * @param isCount 是否统计数量
     * @param selectField 定制查询返回字段
     * @return
     * @throws Exception
     */
    public StatHqlInfo findTaskByPerson(PeriodModel period, String fdPersonId,
            Map<String, Object> params, Boolean finishStatus, Boolean isCount,
            String selectField) throws Exception {

        // Same structure as the department variants. The org condition comes from the person id,
        // and fdIsincludechild plays no part.
        StatHqlInfo info = new StatHqlInfo();
        StringBuffer hql = new StringBuffer();

        if (isCount) {
            hql.append("select count( distinct sysTaskMain.fdId)");
        } else {
            hql.append("select distinct ");
            if (StringUtil.isNotNull(selectField)) {
                hql.append(selectField);
            } else {
                hql.append(" sysTaskMain.fdId ");
            }
        }

        hql.append(" from " + SysTaskMain.class.getName() + " sysTaskMain ");
        hql.append("where ");

        // 日志时间类型(fdCreated ; )
        String fdDateQueryType = (String) params.get("fdDateQueryType");

        // As with the department block, only this block's HQL text is copied. Its result is
        // overwritten below by the time-scope info.
        StatHqlInfo tmpStatInfo = AnalyzeExecutorUtil.getOrgPersonHqlInfo(fdPersonId);
        if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
            hql.append(tmpStatInfo.getHqlBlock());
        }

        if (finishStatus) {
            hql.append(" and (sysTaskMain.fdStatus = '3' or  sysTaskMain.fdStatus = '6')");
        }

        if (StringUtil.isNotNull(fdDateQueryType)) {
            String[] dataQueryArray = fdDateQueryType.split(";");
            if (dataQueryArray.length > 0) {
                // The window bounds come from period, so the caller controls the range for each
                // statistic period.
                tmpStatInfo = AnalyzeExecutorUtil.getTimeScopeHqlInfo(
                        period.getFdStart(), period.getFdEnd(), dataQueryArray);
                if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
                    hql.append(" and ( " + tmpStatInfo.getHqlBlock() + " ) ");
                    info.setParameter(tmpStatInfo.getParameterList());
                }
            }
        }

        info.setHqlBlock(hql.toString());
        return info;

    }

    /**
     * 获取人员主列表页查询Hql
     * @param params 参数
     * @param finishStatus 是否为完成状态
     * @param isCount 是否统计数量
     * @param selectField 定制查询返回字段
     * @return
     * @throws Exception 
     */
    public StatHqlInfo findTaskByPerson(String fdPersonId,
            Map<String, Object> params, Boolean finishStatus, Boolean isCount,
            String selectField) throws Exception {

        // Person-scoped query whose date window comes from fdStartDate and fdEndDate in params.
        StatHqlInfo info = new StatHqlInfo();
        StringBuffer hql = new StringBuffer();

        if (isCount) {
            hql.append("select count( distinct sysTaskMain.fdId)");
        } else {
            hql.append("select distinct ");
            if (StringUtil.isNotNull(selectField)) {
                hql.append(selectField);
            } else {
                hql.append(" sysTaskMain.fdId ");
            }
        }

        hql.append(" from " + SysTaskMain.class.getName() + " sysTaskMain ");
        hql.append("where ");

        // 日志起始时间
        Date fdStartDate = (Date) params.get("fdStartDate");
        // 日志结束时间
        Date fdEndDate = (Date) params.get("fdEndDate");
        // 日志时间类型(fdCreated ; )
        String fdDateQueryType = (String) params.get("fdDateQueryType");

        // The person condition directly follows "where" and must supply the first condition
        // itself.
        StatHqlInfo tmpStatInfo = AnalyzeExecutorUtil.getOrgPersonHqlInfo(fdPersonId);
        if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
            hql.append(tmpStatInfo.getHqlBlock());
        }

        if (finishStatus) {
            hql.append(" and (sysTaskMain.fdStatus = '3' or  sysTaskMain.fdStatus = '6')");
        }

        if (StringUtil.isNotNull(fdDateQueryType)) {
            String[] dataQueryArray = fdDateQueryType.split(";");
            if (dataQueryArray.length > 0) {
                // The start and end dates may be absent from params. They are passed as-is to
                // getTimeScopeHqlInfo, which decides how a missing bound is handled.
                tmpStatInfo = AnalyzeExecutorUtil.getTimeScopeHqlInfo(
                        fdStartDate, fdEndDate, dataQueryArray);
                if (StringUtil.isNotNull(tmpStatInfo.getHqlBlock())) {
                    hql.append(" and ( " + tmpStatInfo.getHqlBlock() + " ) ");
                    info.setParameter(tmpStatInfo.getParameterList());
                }
            }
        }

        // The returned info carries the time-scope parameters only when a time block was appended.
        info.setHqlBlock(hql.toString());
        return info;

    }

}
