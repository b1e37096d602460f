/*
 * Copies each main document's status into the docStatus of its process instances. getModelNames
 * finds the model names that still have pending instances and keeps those with a flow definition
 * configured in SysConfigs. check reports runed when that list is empty. run hands each non-blank
 * model to the LbpmFollowThreadPoolManager pool as a ProcessDocStatusThread, whose doRun resolves
 * the model's table and status column from SysDataDict. doRun then fills lbpm_process with a
 * native correlated update in its own transaction. run returns OK once every model is submitted;
 * the per-model results are only logged.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.lbpmProcess;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmservice.event.follow.LbpmFollowThreadPoolManager;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 在流程实例上增加文档状态字段
 *
 */
public class ProcessDocStatusTask implements ISysAdminTransferTask, ISysAdminTransferChecker {

    /**
     * Logger is created for the runtime class.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Never returns null: a query that returns nothing gives an empty list. If models A and B both
     * have pending rows but only A has a flow definition, the result is [A].
     */
    private List<String> getModelNames() {
        Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
        // An instance with fdStatus '10' counts only once it has a last handle time; an instance
        // with any other status always counts. GROUP BY yields each model name once.
        String strHql = "SELECT fdModelName FROM LbpmProcess WHERE docStatus is NULL and ((fdLastHandleTime is NOT NULL and fdStatus = '10') or fdStatus != '10') GROUP BY fdModelName";
        Query query = session.createQuery(strHql);
        List<String> listQuery = query.list();
        List<String> listTemp = new ArrayList<>();
        if (listQuery != null && listQuery.size() > 0) {
            for (String modelName : listQuery) {
                SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance().getFlowDefByMain(modelName);
                // 未配置流程定义的模型不处理
                if (sysCfgFlowDef != null) {
                    listTemp.add(modelName);
                }
            }
            return listTemp;
        }
        return listTemp;
    }

    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        List<String> modelNames = getModelNames();
        for (String modelName : modelNames) {
            if (StringUtil.isNull(modelName)) {
                continue;
            }
            LbpmFollowThreadPoolManager threadPool = LbpmFollowThreadPoolManager.getInstance();
            threadPool.start();
            // The thread object is used as a task; its run only delegates to doRun for this model.
            ProcessDocStatusThread thread = new ProcessDocStatusThread(modelName);
            threadPool.submit(thread);
            // Each model goes through its own start, submit and shutdown on the pool instance
            // returned by getInstance.
            threadPool.shutdown();
        }
        return SysAdminTransferResult.OK;
    }

    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        // Runs the same query again, so the result reflects current data: runed only when no
        // configured model has matching rows left.
        if (ArrayUtil.isEmpty(getModelNames())) {
            return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
        }
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }

    /**
     * Each failure is logged, not thrown. A transaction opened before the failure is rolled back,
     * so one model never leaves a partial update.
     */
    private void doRun(String modelName) {
        TransactionStatus status = null;
        try {
            String tableName = "";
            String columnName = "";
            long startTimeMillis = 0;
            try {
                SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
                String extendClass = sysDictModel.getExtendClass();
                // Extended models use the parent's table when the parent is known and has a table;
                // otherwise the model's own table is kept.
                if (StringUtil.isNotNull(extendClass)) { // 是扩展机制,取其父类的表
                    SysDictModel parentModel = SysDataDict.getInstance().getModel(extendClass);
                    if (parentModel != null && StringUtil.isNotNull(parentModel.getTable())) {
                        sysDictModel = parentModel;
                    }
                }
                tableName = sysDictModel.getTable();
                if (sysDictModel != null) {
                    // The model is instantiated through its no-arg constructor only to test for a
                    // writable docStatus. Without one, columnName stays empty and the model is
                    // skipped below.
                    Object model = ClassUtils.forName(modelName).newInstance();
                    if (PropertyUtils.isWriteable(model, "docStatus")) {
                        columnName = "docStatus";
                    }
                    // Maps the property name to its physical column. If the dictionary lacks the
                    // property, the bare name docStatus is used as the column.
                    if (StringUtil.isNotNull(columnName) && sysDictModel.getPropertyMap().containsKey(columnName)) {
                        // 状态可能有多种，因此需要从dict中重新获取字段的真实名称，这个过程不能省略
                        columnName = sysDictModel.getPropertyMap().get(columnName).getColumn();
                    }
                }
            } catch (Exception e) {
                // Resolution errors, such as a class that cannot be loaded or instantiated, end
                // this model here, before any transaction exists.
                logger.error("主文档" + modelName + "无法解析到表", e);
                return;
            }
            if (StringUtil.isNull(tableName) || StringUtil.isNull(columnName)) {
                logger.error("未获得" + modelName + "模块表名或状态,忽略该模块");
                return;
            }
            startTimeMillis = System.currentTimeMillis();
            // A new transaction is opened for this model and committed or rolled back explicitly
            // below.
            status = TransactionUtils.beginNewTransaction();
            IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
            Session session = baseDao.getHibernateSession();
            // Native SQL is needed because the table and column come from the dictionary. Each
            // instance takes the value from the document row with the same fd_id; when no such row
            // exists, the scalar subquery yields NULL. The filter repeats getModelNames, narrowed
            // by the bound model name.
            String strSql = "UPDATE lbpm_process SET lbpm_process.doc_status = " + "(SELECT " + columnName + " FROM "
                    + tableName + " WHERE " + tableName + ".fd_id=lbpm_process.fd_id) " + "where lbpm_process.doc_status is NULL and (("
                    + "lbpm_process.fd_last_handle_time is NOT NULL and lbpm_process.fd_status = '10')"
                    + " or lbpm_process.fd_status != '10')" + " and lbpm_process.fd_model_name = :modelName";
            // Declaring lbpm_process as the query space limits Hibernate's cache invalidation for
            // this native update to that table.
            int result = session.createNativeQuery(strSql).addSynchronizedQuerySpace("lbpm_process")
                    .setParameter("modelName", modelName).executeUpdate();
            TransactionUtils.getTransactionManager().commit(status);
            long endTimeMillis = System.currentTimeMillis();
            logger.debug("同步了" + modelName + "模块" + result + "条文档状态到流程实例表的流程状态" + ",共耗时：" + (endTimeMillis - startTimeMillis) + "ms");

        } catch (Exception e) {
            // status is still null if the failure came before beginNewTransaction, so rollback
            // runs only for a transaction that was actually started.
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            logger.error("同步" + modelName + "文档状态出错", e);
        } finally {
            status = null;
        }
    }

    // 定义内部类
    private class ProcessDocStatusThread extends Thread {
        /**
         * Fixed at construction; each thread serves exactly one model.
         */
        private String modelName;

        public ProcessDocStatusThread(String modelName) {
            this.modelName = modelName;
        }

        @Override
        public void run() {
            doRun(modelName);
        }
    }

}
