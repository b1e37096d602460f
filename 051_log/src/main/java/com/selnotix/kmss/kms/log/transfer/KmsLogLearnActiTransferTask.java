/*
 * Moves learning-activity log entries to the activity module key. run reads the stored
 * semicolon-separated month suffixes from the app config record for the log app service. For each
 * suffix it collects the distinct KmsLearnActivity target ids from that monthly table, merging
 * them into one list. One native update then rewrites module_key in kms_log_common_context for
 * rows whose doc_main_id is in that list. check comes from the inherited checker, and any
 * exception becomes an error result rather than being thrown.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习日志（模块key）数据迁移任务类
 *
 */
public class KmsLogLearnActiTransferTask extends KmsLogLearnActiTransferChecker implements ISysAdminTransferTask{
    
    /**
     * Filled on first use by getConfigService; every query in this class runs on this service's
     * Hibernate session.
     */
    private ISysAppConfigService sysAppConfigService;
    
    private ISysAppConfigService getConfigService() {
        if (sysAppConfigService == null) {
            sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
                    .getBean("sysAppConfigService");
        }
        return sysAppConfigService;
    }

    @Override
    public SysAdminTransferResult run(SysAdminTransferContext taskContext) {
        try {
            String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogAppServiceImp";
            String fdField = "fdMonthInfo";
            // The filter is built by string concatenation from two fixed values. If several
            // records match, only the first one is read.
            List<SysAppConfig> list = getConfigService().findList("fdKey='" + fdKey + "' and fdField='" + fdField + "'", null);
            if (list.size() > 0) {
                SysAppConfig sysAppConfig = list.get(0);
                String fdValue = sysAppConfig.getFdValue();
                if (StringUtil.isNotNull(fdValue)) {
                    // Each part is a table suffix. For example, "202301;202302" makes getActiId
                    // query kms_log_app_mon_202301 and then kms_log_app_mon_202302.
                    String[] strs = fdValue.split(";");
                    List<String> actiIds = new ArrayList<String>();
                    for (String str : strs) {
                        // The same list instance is passed in and returned, so ids accumulate
                        // across all monthly tables.
                        actiIds = getActiId(actiIds, str);
                    }
                    // A single update covers the ids from every table, and only after all monthly
                    // queries have succeeded.
                    undateCommonContext(actiIds);
                }
            }
        } catch (Exception e) {
            // A failure in any step, such as a suffix with no matching table, ends the task with
            // this error result and the exception. Updates already executed on the session are not
            // undone here.
            return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "迁移数据失败！", e);
        }
        return SysAdminTransferResult.OK;
    }
    
    /**
     * 更新学习日志通用表实际 MODULE_KEY
     * @param actiIds  学习日志表的实际 fd_target_id 
     * @throws Exception 
     */
    private void undateCommonContext(List<String> actiIds) throws Exception {
        // An empty list skips the statement, so no WHERE clause is built from zero ids.
        if (actiIds.size() > 0) {
            StringBuilder sql = new StringBuilder();
            sql.append(" update kms_log_common_context set module_key = '")
                    .append("com.selnotix.kmss.kms.learn.model.KmsLearnActivity")
                    .append("' where ");
            // The condition restricting doc_main_id to the collected ids is produced by
            // HQLUtil.buildLogicIN.
            sql.append(HQLUtil.buildLogicIN("doc_main_id", actiIds));
            getConfigService().getBaseDao().getHibernateSession()
                    .createSQLQuery(sql.toString()).executeUpdate();
        }
    }
    
    /**
     * Runs a native distinct query on one monthly table and merges its KmsLearnActivity target ids
     * into actiIds.
     */
    private List<String> getActiId(List<String> actiIds, String str) throws Exception {
        String fdTable = "kms_log_app_mon_" + str;
        StringBuilder sql = new StringBuilder();
        sql.append("select distinct fd_target_id from ");
        sql.append(fdTable);
        sql.append(" where model_name = '");
        sql.append("com.selnotix.kmss.kms.learn.model.KmsLearnActivity").append("'");
        @SuppressWarnings("unchecked")
        List<String> targetIds = getConfigService().getBaseDao().getHibernateSession()
                .createSQLQuery(sql.toString()).list();
        if (targetIds.size() > 0) {
            // removeAll before addAll keeps each id once. For example, actiIds [a, b] and
            // targetIds [b, c] give [a] and then [a, b, c].
            actiIds.removeAll(targetIds);
            actiIds.addAll(targetIds);
        }
        return actiIds;
    }

}
