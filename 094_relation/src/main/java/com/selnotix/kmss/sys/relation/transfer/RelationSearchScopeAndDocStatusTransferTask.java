/*
 * Rewrites relation template entries (type '5', template flag '1') during an admin data transfer.
 * It turns bare search-scope keys into the "key|key:display names;" form, using display text taken
 * from the relevance control plugin extensions. It also fills an empty docStatus with '30;20;00;'.
 * run finds the task record by the context UUID and calls the rewrite unless that record's status
 * is 1. For each entry, updateSearchScope writes the "set" clause first and the docStatus clause
 * is added after it, so the pair becomes one HQL update run in the DAO's Hibernate session.
 */
package com.selnotix.kmss.sys.relation.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * @Description  反写所有关联机制模版的 搜索范围 删除（支持多关联的已删除(废弃)） 发布状态  未保存
 */
public class RelationSearchScopeAndDocStatusTransferTask implements ISysAdminTransferTask {

    protected final Log logger = LogFactory.getLog(getClass());

    // 此处实现任务的执行逻辑
    @Override
    public SysAdminTransferResult run(SysAdminTransferContext context) {

        // The UUID identifies this task's own record in sysAdminTransferTask, whose fdStatus
        // decides whether the rewrite runs.
        String uuid = context.getUUID();

        ISysAdminTransferTaskService taskService = (ISysAdminTransferTaskService)SpringBeanUtil
                .getBean("sysAdminTransferTaskService");

        try {

            List taskList = new ArrayList();

            taskList = taskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);

            // If no record matches the UUID, get(0) throws, and the catch below turns that into a
            // not-run result.
            SysAdminTransferTask task = (SysAdminTransferTask)taskList.get(0);

            // 任务状态为 1 时不再执行迁移
            if (task.getFdStatus().shortValue() != 1) {
                transferSearchScopeAndDocStatus();
            }
            // OK is returned both after a rewrite and when the rewrite was skipped for status 1.
            return SysAdminTransferResult.OK;
        } catch (Exception e) {
            // Any exception from the lookup or the rewrite is logged and reported as
            // TASK_STATUS_NOT_RUNED, with its message attached.
            logger.error("执行旧数据迁移为空异常", e);
            return new SysAdminTransferResult(
                    ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED, e
                            .getLocalizedMessage(), e);
        }
    }

    private void transferSearchScopeAndDocStatus() throws Exception {
        IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        Session session = dao.getHibernateSession();


        String hql = "from com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry where " +
                "sysRelationEntry.fdType = '5' and sysRelationEntry.fdIsTemplate = '1' ";

        Query query = session.createQuery(hql);
        List list = query.list();

        if(list == null || list.size() <= 0){
            return;
        }

        for (Object o : list) {

            // A fresh builder per entry keeps each entry's set and where clauses separate.
            StringBuilder update = new StringBuilder();
            update.append(" update com.selnotix.kmss.sys.relation.model.SysRelationEntry sysRelationEntry ");

            SysRelationEntry sysRelationEntry = (SysRelationEntry) o;

            String fdSearchScope = sysRelationEntry.getFdSearchScope();
            String docStatus= sysRelationEntry.getDocStatus();
            // This call may append " set ...fdSearchScope = '...'", and its result says whether it
            // did, which decides how the docStatus clause must start.
            boolean needUpdate = updateSearchScope(fdSearchScope,update);


            if(needUpdate) {
                if(StringUtil.isNull(docStatus)) {
                    // A set clause already exists here, so docStatus is joined with a comma, e.g.
                    // "set fdSearchScope = '...' , docStatus = '30;20;00;'".
                    update.append(" , sysRelationEntry.docStatus = '30;20;00;' ");
                }

            } else {
                if(StringUtil.isNull(docStatus)) {
                    needUpdate = true;
                    // With no scope change, docStatus alone opens the set clause, and this is the
                    // only case that makes a docStatus-only update.
                    update.append(" set sysRelationEntry.docStatus = '30;20;00;' ");
                }
            }
            // The where clause is always appended, but the statement runs only when a set clause
            // was written.
            update.append(" where sysRelationEntry.fdId = ").append("'").append(sysRelationEntry.getFdId()).append("'");

            // 执行更新
            if(needUpdate) {
                session.createQuery(update.toString()).executeUpdate();
            }

        }
    }

    /**
     * Splits on ';' and drops empty segments. Segments without ':' are expanded and segments with
     * ':' are kept. Example: "a;b:x" becomes "a|a:<names>;b:x;", with changed set true because of
     * "a".
     */
    private boolean updateSearchScope(String fdSearchScope, StringBuilder update) throws Exception {

        StringBuilder replaceFdSearchScope = new StringBuilder();
        boolean changed = false;

        if(StringUtil.isNotNull(fdSearchScope)) {
            String[] scopeArr = fdSearchScope.split(";");
            for(int i = 0; i < scopeArr.length; i++) {
                String scope = scopeArr[i];
                if(StringUtil.isNotNull(scope) && !scope.contains(":")) {
                    // 转换为 key|key:显示名 格式
                    replaceFdSearchScope.append(scope).append("|").append(scope).append(":");
                    appendText(scope, replaceFdSearchScope);
                    // When no extension matched, the buffer ends with ':', so a ';' is added,
                    // giving "a|a:;".
                    if(replaceFdSearchScope.charAt(replaceFdSearchScope.length() - 1) != ';') {
                        replaceFdSearchScope.append(";");
                    }
                    changed = true;
                } else if(StringUtil.isNotNull(scope)) {
                    replaceFdSearchScope.append(scope).append(";");
                }
            }

            String s = replaceFdSearchScope.toString();

            if(changed) {
                update.append(" set sysRelationEntry.fdSearchScope = ").append("'").append(s).append("'");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every extension of the relevance control point. A scope equal to an extension's key
     * adds its moduleMessageKey text, and a scope equal to its base adds its baseDisplayMessageKey
     * text.
     */
    private void appendText(String scope, StringBuilder replaceFdSearchScope) {

        IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.xform.base.service.controls.relevance", "*");

        if (extensions != null) {
            for (int j = 0; j < extensions.length; j++) {
                String fdKey = Plugin.getParamValueString(extensions[j], "key");
                String base = Plugin.getParamValueString(extensions[j], "base");
                if(scope.equals(fdKey)) {
                    String messageKey = Plugin.getParamValueString(extensions[j], "moduleMessageKey");
                    // 得到字符串
                    String msg = ResourceUtil.getString(messageKey);
                    replaceFdSearchScope.append(msg).append(";");
                }
                if(scope.equals(base)) {
                    String messageKey = Plugin.getParamValueString(extensions[j], "baseDisplayMessageKey");
                    // 得到字符串
                    String msg = ResourceUtil.getString(messageKey);
                    // The search covers the whole buffer, earlier scopes included, so a base
                    // display name shared by several scopes is written only once.
                    if(!replaceFdSearchScope.toString().contains(msg)) {
                        replaceFdSearchScope.append(msg).append(";");
                    }
                }
            }
        }


    }

}
