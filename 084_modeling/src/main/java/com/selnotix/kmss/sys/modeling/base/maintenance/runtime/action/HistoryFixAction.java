/*
 * Runs a history-data repair task. execute records the start and the finish in the maintenance log
 * around the repairs selected in the context, and the only fix handled here is
 * CreatorBeingModified. That fix loads each selected record, looks up its draft handler through
 * HistoryFixCheckUtil, sets that handler as the creator and commits each record separately. A flag
 * and an error message are recorded on the runtime for each record id.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.hibernate.spi.ConnectionWrapper;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceHistoryFixContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.util.HistoryFixCheckUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 历史数据修复任务
 * 
 */
public class HistoryFixAction extends AbstractBizMaintenanceAction
        implements IBizMaintenanceAction {

    private Logger logger = LoggerFactory.getLogger(HistoryFixAction.class);

    /**
     * This field is filled lazily by getAppModelMainServiceImp from the bean
     * "modelingAppModelMainOprService". doCreatorBeingModified looks up
     * "modelingAppModelMainService" on its own instead of using it.
     */
    protected IModelingAppModelMainService modelingAppModelMainService;

    protected IBaseService getAppModelMainServiceImp(HttpServletRequest request) {
        if (modelingAppModelMainService == null) {
            modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil
                    .getBean("modelingAppModelMainOprService");
        }
        return modelingAppModelMainService;
    }

    @Override
    public void execute(ProcessRuntime rt) throws Exception {
        rt.start();
        ModelingMaintenanceLog log = getServiceImp().findByCid(rt.getTaskId());
        log.update4ProcessRuntime(rt);
        // The running state is committed before any record is touched, so it stays in the log even
        // if the repair throws.
        commitFlush(getServiceImp());

        MaintenanceHistoryFixContext ctx = (MaintenanceHistoryFixContext) rt
                .getContext();

        // 问题：创建人被修改
        if (ctx.fixType("CreatorBeingModified")) {
            doCreatorBeingModified(rt);
        }

        rt.finish();
        log.update4ProcessRuntime(rt);
        getServiceImp().update(log);
        commitFlush(getServiceImp());

    }

    private void doCreatorBeingModified(ProcessRuntime rt) throws Exception {
        MaintenanceHistoryFixContext ctx = (MaintenanceHistoryFixContext) rt
                .getContext();
        IModelingAppModelMainService service = (IModelingAppModelMainService) SpringBeanUtil
                .getBean("modelingAppModelMainService");
        //需要修复的数据
        List<String> needUpdateList = ctx.getSelectedDateIds();
        // Each record is saved and committed on its own, so a failure rolls back only that record
        // and the loop goes on with the next id.
        for (String dataId : needUpdateList) {
            int executeCount = -1; // 执行单条数据结果-1失败 0跳过 1成功
            String error = "";
            ModelingAppModelMain modelMain = null;
            try {
                modelMain = (ModelingAppModelMain) service
                        .findByPrimaryKey(dataId);
                SysOrgPerson handler = HistoryFixCheckUtil
                        .getDraftHandler(modelMain);
                // The result becomes "skipped" only after the record and the handler lookup
                // succeed, and only a completed commit raises it to 1.
                executeCount = 0;
                if (handler != null) {// 没有拿到起草人则不修复
                    modelMain.setDocCreator(handler);
                    // recalculateFields runs after setDocCreator, so it sees the new creator
                    // before the record is saved.
                    modelMain.recalculateFields();
                    service.update(modelMain);
                    // The session is flushed first so that the commit on the underlying JDBC
                    // connection includes this record's update.
                    service.getBaseDao().flushHibernateSession();
                    ConnectionWrapper.getInstance()
                            .getConnection(
                                    service.getBaseDao().getHibernateSession())
                            .commit();
                    executeCount = 1;
                }
            } catch (Exception e) {
                executeCount = -1;
                error = e.getMessage();
                logger.error(e.getMessage(), e);
                try {
                    if (modelMain != null) {
                        // The failed record is evicted so its unsaved changes are not flushed
                        // along with a later record, and then the connection is rolled back.
                        service.getBaseDao().getHibernateSession().evict(modelMain);
                    }
                    ConnectionWrapper.getInstance()
                            .getConnection(
                                    service.getBaseDao().getHibernateSession())
                            .rollback();
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
            // Every id gets both entries. For example, a record with no draft handler gets flag 0
            // and an empty error.
            rt.putSubResult(dataId, "flag", executeCount).putSubResult(dataId,
                    "error", error);
        }

    }

}
