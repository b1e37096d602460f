/*
 * Serializes queue processing per root process across cluster nodes by using one LbpmQueueTask
 * row, keyed by the root process id, as a database lock. tryLock either re-enters an existing row
 * owned by the same queue on this server or inserts a new row in its own transaction; unlock
 * deletes the row. getDataList lets a request ask whether any such lock row exists for a process.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueueTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class ProcessQueueDbLock
        implements ProcessQueueLock, IXMLDataBean {

    private static final Logger logger = LoggerFactory
            .getLogger(ProcessQueueDbLock.class);

    private PlatformTransactionManager transactionManager;

    private AccessManager accessManager;

    @Override
    public boolean tryLock(LbpmQueue queue) {
        // 查询队列任务表
        LbpmQueueTask task = this.accessManager.get(LbpmQueueTask.class,
                queue.getFdRootProcessId(), true);
        // An existing row grants the lock only when both its queue id and its server key match the
        // caller and the local node; a row held by another queue or server refuses it.
        if (task != null) {
            // 如果是自己产生，则允许重进入
            boolean result = task.getFdQueueId().equals(queue.getFdId())
                    && SysClusterParameter.getInstance().getLocalServer()
                            .getFdKey().equals(task.getFdServerId());
            if (logger.isDebugEnabled()) {
                String info = "流程事件（id：" + queue.getFdId() + "）对应的任务锁";
                if (result) {
                    logger.debug(info + "属于当前服务器产生的，故允许重进入");
                } else {
                    logger.debug(info + "不属于当前服务器产生的队列并发锁，故不允许进入");
                }
            }
            return result;
        }
        // Any exception during insert, such as a concurrent insert of the same root process id by
        // another node, is treated as losing the lock and returns false.
        try {
            // 在新事务中创建，保证立即提交
            createTaskWithTransaction(queue);
            if (logger.isDebugEnabled()) {
                logger.debug("流程事件（id：" + queue.getFdId() + "）对应的任务锁创建成功");
            }
            return true;
        } catch (Exception ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("流程事件（id：" + queue.getFdId() + "）对应的任务锁创建失败");
            }
            return false;
        }
    }

    private void createTaskWithTransaction(final LbpmQueue queue) {
        TransactionTemplate template = new TransactionTemplate(
                this.transactionManager);
        // REQUIRES_NEW commits the lock row independently of the caller's transaction, so other
        // nodes see it at once and a later rollback of the caller does not remove it.
        template.setPropagationBehavior(
                TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        template.execute(new TransactionCallback() {
            @Override
            public Object doInTransaction(TransactionStatus status) {
                LbpmQueueTask task = new LbpmQueueTask();
                // Using the root process id as the primary key is what makes two inserts for the
                // same process tree collide.
                task.setFdId(queue.getFdRootProcessId());
                task.setFdProcessId(queue.getFdProcessId());
                task.setFdQueueId(queue.getFdId());
                task.setFdServerId(SysClusterParameter.getInstance()
                        .getLocalServer().getFdKey());
                task.setFdCreateTime(new Date());
                ProcessQueueDbLock.this.accessManager.save(task);
                return null;
            }
        });
    }

    @Override
    public void unlock(LbpmQueue queue) {
        // The row is deleted by root process id without checking which queue or server created it.
        this.accessManager.delete(LbpmQueueTask.class,
                queue.getFdRootProcessId());
        if (logger.isDebugEnabled()) {
            logger.debug("流程事件（id：" + queue.getFdId() + "）对应的任务锁被释放");
        }
    }

    @Override
    public List<Object> getDataList(RequestContext requestInfo)
            throws Exception {
        List<Object> rtns = new ArrayList<>();
        String processId = requestInfo.getParameter("processId");
        // Answers with a single-element list holding "true" if the processId request parameter has
        // at least one lock row, otherwise "false".
        if (accessManager.findCount("LbpmQueueTask.findCountByProcessId",
                processId) > 0) {
            rtns.add("true");
        } else {
            rtns.add("false");
        }
        return rtns;
    }

    public void setTransactionManager(
            PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }
}
