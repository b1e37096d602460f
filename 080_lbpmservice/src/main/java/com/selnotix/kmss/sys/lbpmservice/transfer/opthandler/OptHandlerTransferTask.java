/*
 * Backfills handler rows for the optHandlerIds attribute of review, sign and send nodes: it reads
 * the semicolon-separated ids from each node's XML and saves one record, with its position as
 * fdIndex, for each id that resolves to a SysOrgElement. run calls three passes in order. The
 * first reads template node definitions and writes LbpmNodeDefinitionHandler rows. The second
 * reads the template node definitions of processes with fdLoadType 2, and the third reads the
 * runtime node definitions of processes with fdLoadType 3; both write LbpmRtNodeHandlersDefine
 * rows. Each pass commits in batches through TransactionUtils and skips any node whose first id
 * already has a record. check reports the task as deleted only when no node definitions exist.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.opthandler;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinitionHandler;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class OptHandlerTransferTask implements ISysAdminTransferChecker, ISysAdminTransferTask {

    /**
     * Sets when a pass commits: a commit happens when the row index i is a multiple of 10, that is
     * after rows 0, 10, 20 and so on, and once more at the end if a transaction is still open.
     */
    private static final int BATCH_NUMBER = 10;

    private final Logger logger = LoggerFactory.getLogger(OptHandlerTransferTask.class);

    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        // 如果不存在节点定义，则没必要升级
        AccessManager accessManager = getAccessManager();
        // Counts the template node definitions of every node type, not only the three kinds that
        // are converted.
        int n = accessManager.findCount("select count(*) from LbpmNodeDefinition d");
        if (n == 0) {
            return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
        }
        // In every other case the task is reported as not yet run; check does not look at existing
        // handler rows.
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }

    /**
     * The passes run one after another and each commits its own batches, so a RuntimeException
     * from a later pass leaves the rows already committed by earlier passes in place.
     */
    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        // 处理模板中的节点定义
        transferTemplate();

        // 处理运行中流程的节点定义
        transferProcess();

        // 处理运行中流程的节点定义（修改流程图）
        transferProcess2();
        return SysAdminTransferResult.OK;
    }

    /**
     * Reads the content, fact id and definition id of every template node definition and creates
     * LbpmNodeDefinitionHandler rows linked to the LbpmProcessDefinition with that id.
     */
    private void transferTemplate() {
        AccessManager accessManager = getAccessManager();
        TransactionStatus status = null;
        try {
            // Each row comes back as an Object[] in select order: content, fact id, owning id.
            List<?> results = accessManager.findValue(
                    "select d.fdContent, d.fdFactId, d.fdProcess.fdId from LbpmNodeDefinition d");
            int n = 0;
            for (int i = 0; i < results.size(); i++) {
                // A transaction is opened lazily for the first row of each batch, and status is
                // set back to null after each commit.
                if (status == null) {
                    status = TransactionUtils.beginNewTransaction();
                }
                Object[] objs = (Object[]) results.get(i);
                String content = (String) objs[0];
                String fdFactId = (String) objs[1];
                String fdDefId = (String) objs[2];
                // Rows with blank content skip both the node handling and the batch commit check.
                if (!StringUtil.isNull(content)) {
                    content = content.trim();
                    // 只处理reviewNode、signNode、sendNode节点
                    if (content.startsWith("<reviewNode") || content.startsWith("<signNode")
                            || content.startsWith("<sendNode")) {
                        // The node type is decided by the leading tag of the trimmed XML, and root
                        // is the document's first child.
                        Document document = XMLUtils.parse(content);
                        Node root = document.getFirstChild();
                        String optHandlerIds = XMLUtils.getAttrValue(root, "optHandlerIds");
                        if (StringUtil.isNull(optHandlerIds)) {
                            continue;
                        }
                        String optHandlerSelectType = XMLUtils.getAttrValue(root, "optHandlerSelectType");
                        // Only org selections are converted; any other value of
                        // optHandlerSelectType, or none, leaves the node as it is.
                        if (!"org".equals(optHandlerSelectType)) {
                            continue;
                        }
                        // For example, "a;b;;c" gives the ids a, b, an empty entry and c; the
                        // empty entry is skipped below but still takes index 2, so c is stored
                        // with fdIndex 3.
                        String[] ids = optHandlerIds.split(";");
                        // 如果存在数据，则说明已经升级过了
                        // 因为传入的ids是根据索引进行排序的
                        // 只需要判断索引为0的记录是否存在即可
                        if (ids.length > 0) {
                            String handerId = ids[0];
                            // Finding a row for the first id with this attribute, fact id and
                            // definition marks the whole node as already converted.
                            int num = accessManager.findCount("select count(*) from LbpmNodeDefinitionHandler where "
                                            + "fdAttribute = ? and fdHandler.fdId = ? and fdFactId = ? and fdProcess.fdId = ?",
                                    "optHandlerIds", handerId, fdFactId, fdDefId);

                            if (num > 0) {
                                continue;
                            }
                        }
                        for (int j = 0; j < ids.length; j++) {
                            String handlerId = ids[j];
                            if (!StringUtil.isNull(handlerId)) {
                                LbpmNodeDefinitionHandler handler = new LbpmNodeDefinitionHandler();
                                handler.setFdAttribute("optHandlerIds");
                                handler.setFdFactId(fdFactId);
                                // Ids with no SysOrgElement get no row, but j still advances, so
                                // later handlers keep their positions in the list.
                                SysOrgElement org = accessManager.get(SysOrgElement.class, handlerId, true);
                                if (org != null) {
                                    handler.setFdHandler(org);
                                    handler.setFdIndex(j);
                                    LbpmProcessDefinition def = accessManager
                                            .get(LbpmProcessDefinition.class, fdDefId, false);
                                    handler.setFdProcess(def);
                                    accessManager.save(handler);
                                }
                            }
                        }
                        // n counts the nodes that reached the save loop, not the handler rows
                        // saved, and is used only in the log line.
                        n++;
                    }

                    // Rows that leave through a continue above never reach this check, so when a
                    // batch boundary falls on such a row the commit moves to the next boundary or
                    // to the end.
                    if (i % BATCH_NUMBER == 0) {
                        // The flush runs before the commit so that the batch's pending saves are
                        // written inside that transaction.
                        accessManager.flushAndClear();
                        TransactionUtils.commit(status);
                        status = null;
                    }
                }
            }
            // Commits the last partial batch; status is null here only when the result list is
            // empty or the last row closed a batch.
            if (status != null) {
                accessManager.flushAndClear();
                TransactionUtils.commit(status);
            }
            logger.info("修复模版数据" + n + "条");
        } catch (Exception e) {
            if (status != null) {
                // Only the current uncommitted batch is rolled back, and earlier batches stay
                // committed; the wrapped rethrow then stops run before the later passes.
                TransactionUtils.rollback(status);
            }
            logger.error("修复模版异常", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies the same conversion to processes with fdLoadType 2 through their template's node
     * definitions. The third column is the LbpmProcess id, so handlers are tied to that process,
     * and a template node shared by several such processes gives one set of rows per process.
     */
    private void transferProcess() {
        AccessManager accessManager = getAccessManager();
        TransactionStatus status = null;
        try {
            List<?> results = accessManager
                    .findValue(
                            "select d.fdContent, d.fdFactId, p.fdId from LbpmProcess p, LbpmProcessDefinition pd, "
                                    + "LbpmNodeDefinition d where p.fdTemplateId = pd.fdId and pd.fdId = d.fdProcess.fdId "
                                    + "and p.fdLoadType = 2");
            int n = 0;
            for (int i = 0; i < results.size(); i++) {
                if (status == null) {
                    status = TransactionUtils.beginNewTransaction();
                }
                Object[] objs = (Object[]) results.get(i);
                String content = (String) objs[0];
                String fdFactId = (String) objs[1];
                String fdDefId = (String) objs[2];
                if (!StringUtil.isNull(content)) {
                    content = content.trim();
                    // 只处理reviewNode、signNode、sendNode节点
                    if (content.startsWith("<reviewNode") || content.startsWith("<signNode")
                            || content.startsWith("<sendNode")) {
                        Document document = XMLUtils.parse(content);
                        Node root = document.getFirstChild();
                        String optHandlerIds = XMLUtils.getAttrValue(root, "optHandlerIds");
                        if (StringUtil.isNull(optHandlerIds)) {
                            continue;
                        }
                        String optHandlerSelectType = XMLUtils.getAttrValue(root, "optHandlerSelectType");
                        if (!"org".equals(optHandlerSelectType)) {
                            continue;
                        }
                        String[] ids = optHandlerIds.split(";");
                        // 如果存在数据，则说明已经升级过了
                        // 因为传入的ids是根据索引进行排序的
                        // 只需要判断索引为0的记录是否存在即可
                        if (ids.length > 0) {
                            String handerId = ids[0];
                            // The duplicate test reads LbpmRtNodeHandlersDefine keyed by the
                            // process, which matches the rows this pass writes.
                            int num = accessManager
                                    .findCount("select count(*) from LbpmRtNodeHandlersDefine where fdAttribute = ? "
                                                    + "and fdHandler.fdId = ? and fdFactId = ? and fdProcess.fdId = ?",
                                            "optHandlerIds", handerId, fdFactId, fdDefId);

                            if (num > 0) {
                                continue;
                            }
                        }
                        for (int j = 0; j < ids.length; j++) {
                            String handlerId = ids[j];
                            if (!StringUtil.isNull(handlerId)) {
                                LbpmRtNodeHandlersDefine handler = new LbpmRtNodeHandlersDefine();
                                handler.setFdAttribute("optHandlerIds");
                                handler.setFdFactId(fdFactId);
                                SysOrgElement org = accessManager.get(SysOrgElement.class, handlerId, true);
                                if (org != null) {
                                    handler.setFdHandler(org);
                                    handler.setFdIndex(j);
                                    // fdDefId holds a process id in this pass, so the lookup is on
                                    // LbpmProcess rather than on the definition.
                                    LbpmProcess process = accessManager.get(LbpmProcess.class, fdDefId,
                                            false);
                                    handler.setFdProcess(process);
                                    accessManager.save(handler);
                                }
                            }
                        }
                        n++;
                    }

                    if (i % BATCH_NUMBER == 0) {
                        accessManager.flushAndClear();
                        TransactionUtils.commit(status);
                        status = null;
                    }
                }
            }
            if (status != null) {
                accessManager.flushAndClear();
                TransactionUtils.commit(status);
            }
            logger.info("修复流程数据" + n + "条");
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            logger.error("修复流程异常", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies the same conversion to processes with fdLoadType 3, reading their own runtime node
     * definitions from LbpmRtNodeDefine instead of the template, and writes
     * LbpmRtNodeHandlersDefine rows tied to the process.
     */
    private void transferProcess2() {
        AccessManager accessManager = getAccessManager();
        TransactionStatus status = null;
        try {
            List<?> results = accessManager.findValue(
                    "select d.fdContent, d.fdFactId, d.fdProcess.fdId from LbpmRtNodeDefine d where d.fdProcess.fdLoadType = 3");
            int n = 0;
            for (int i = 0; i < results.size(); i++) {
                if (status == null) {
                    status = TransactionUtils.beginNewTransaction();
                }
                Object[] objs = (Object[]) results.get(i);
                String content = (String) objs[0];
                String fdFactId = (String) objs[1];
                String fdDefId = (String) objs[2];
                if (!StringUtil.isNull(content)) {
                    content = content.trim();
                    // 只处理reviewNode、signNode、sendNode节点
                    if (content.startsWith("<reviewNode") || content.startsWith("<signNode")
                            || content.startsWith("<sendNode")) {
                        Document document = XMLUtils.parse(content);
                        Node root = document.getFirstChild();
                        String optHandlerIds = XMLUtils.getAttrValue(root, "optHandlerIds");
                        if (StringUtil.isNull(optHandlerIds)) {
                            continue;
                        }
                        String optHandlerSelectType = XMLUtils.getAttrValue(root, "optHandlerSelectType");
                        if (!"org".equals(optHandlerSelectType)) {
                            continue;
                        }
                        String[] ids = optHandlerIds.split(";");
                        // 如果存在数据，则说明已经升级过了
                        // 因为传入的ids是根据索引进行排序的
                        // 只需要判断索引为0的记录是否存在即可
                        if (ids.length > 0) {
                            String handerId = ids[0];
                            // Uses the same key as transferProcess: attribute, first handler id,
                            // fact id and process.
                            int num = accessManager
                                    .findCount("select count(*) from LbpmRtNodeHandlersDefine where fdAttribute = ? "
                                                    + "and fdHandler.fdId = ? and fdFactId = ? and fdProcess.fdId = ?",
                                            "optHandlerIds", handerId, fdFactId, fdDefId);

                            if (num > 0) {
                                continue;
                            }
                        }
                        for (int j = 0; j < ids.length; j++) {
                            String handlerId = ids[j];
                            if (!StringUtil.isNull(handlerId)) {
                                LbpmRtNodeHandlersDefine handler = new LbpmRtNodeHandlersDefine();
                                handler.setFdAttribute("optHandlerIds");
                                handler.setFdFactId(fdFactId);
                                SysOrgElement org = accessManager.get(SysOrgElement.class, handlerId, true);
                                if (org != null) {
                                    handler.setFdHandler(org);
                                    handler.setFdIndex(j);
                                    // As in transferProcess, the third column is the owning
                                    // process id, so the record links to that LbpmProcess.
                                    LbpmProcess process = accessManager.get(LbpmProcess.class, fdDefId,
                                            false);
                                    handler.setFdProcess(process);
                                    accessManager.save(handler);
                                }
                            }
                        }
                        n++;
                    }

                    if (i % BATCH_NUMBER == 0) {
                        accessManager.flushAndClear();
                        TransactionUtils.commit(status);
                        status = null;
                    }
                }
            }
            if (status != null) {
                accessManager.flushAndClear();
                TransactionUtils.commit(status);
            }
            logger.info("修复流程（修改流程图）数据" + n + "条");
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            logger.error("修复流程（修改流程图异常", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up the accessManager bean on each call; check and each pass fetch it once at their
     * start.
     */
    private AccessManager getAccessManager() {
        return (AccessManager) SpringBeanUtil.getBean("accessManager");
    }
}
