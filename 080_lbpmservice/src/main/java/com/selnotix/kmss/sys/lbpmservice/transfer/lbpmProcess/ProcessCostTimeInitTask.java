/*
 * Backfills the cost time of process instances: every LbpmProcess row whose fdCostTime is null
 * gets -1. check counts such rows through the accessManager bean and reports the task as already
 * run only when none remain. run issues one bulk HQL update through the Hibernate session of the
 * KmssBaseDao bean and always reports OK. Each method queries again on its own, so run does not
 * depend on check having been called first.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.lbpmProcess;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * 初始化流程实例的耗时字段
 * 
 */
public class ProcessCostTimeInitTask implements ISysAdminTransferTask, ISysAdminTransferChecker {

    /**
     * 检查是否存在未初始化耗时的流程实例
     * 
     * @return 存在返回true，否则返回false
     */
    private Boolean isUpdate() {
        // The AccessManager is looked up from the Spring context by bean name on every call
        // instead of being held in a field.
        AccessManager accessManager = getAccessManager();
        // 检测是否存在数据
        int count = accessManager.findCount("SELECT count(lp.fdId) FROM LbpmProcess lp WHERE lp.fdCostTime IS NULL",
                new Object[0]);
        // Any positive count means at least one instance still lacks a cost time: a count of 3
        // returns true, a count of 0 returns false.
        if (count > 0) {
            return true;
        }
        return false;
    }


    /**
     * Sets -1 on every null cost time in one statement and returns the number of rows changed.
     * Rows that already hold a value are left alone, so a second run changes 0 rows.
     */
    private int initProcessCostTime() {
        Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
        String strHql = "UPDATE LbpmProcess lp SET lp.fdCostTime=-1 WHERE lp.fdCostTime IS NULL";
        Query query = session.createQuery(strHql);
        return query.executeUpdate();
    }

    /**
     * 如果数据存在未初始化的，则需要执行该任务
     */
    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        Boolean bCheck = isUpdate();
        if (!bCheck) { // 没有则表示不需要执行该任务
            return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
        }
        // Reports the task as pending while any null cost time remains.
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }

    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        // The changed-row count is dropped, so the result is OK even when no row was updated.
        initProcessCostTime();
        return SysAdminTransferResult.OK;
    }

    private AccessManager getAccessManager() {
        return (AccessManager) SpringBeanUtil.getBean("accessManager");
    }

}
