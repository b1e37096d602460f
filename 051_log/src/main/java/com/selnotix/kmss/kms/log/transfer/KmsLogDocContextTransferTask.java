/*
 * Clears the author fields on document log entries whose document still exists but no longer has
 * any author record. run handles up to three groups, each only when the data dictionary knows the
 * gating model: knowledge documents on kms_log_doc_context, then kmaps and kmtopic entries on
 * kms_log_common_context. For each group, updateAuthor builds a native SQL select of the affected
 * log ids and runs it with the group's module keys. It then passes those ids to a bulk HQL update
 * on the matching log entity.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class KmsLogDocContextTransferTask
        extends KmsLogDocContextTransferChecker implements ISysAdminTransferTask {
    
	@SuppressWarnings("unchecked")
	@Override
    public SysAdminTransferResult run(
           SysAdminTransferContext sysAdminTransferContext) {
		IBaseService baseService = (IBaseService) SpringBeanUtil
               .getBean("kmsLogAppService");
		try {
			baseService.getBaseDao().getHibernateSession();
            // The knowledge group is gated on KmsKnowledgeBaseDoc but also covers wiki and
            // multidoc entries through its module key list.
            SysDictModel dictModel = SysDataDict.getInstance().getModel(
					"com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc");
			if (dictModel != null) {
				// KmsLogDocContext
				String sql = null;
				String[] moduleKey = { "com.selnotix.kmss.kms.wiki.model.KmsWikiMain",
						"com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge",
						"com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc" };
				updateAuthor("kms_log_doc_context", "kms_knowledge_main_author", "kms_knowledge_base_doc",
						moduleKey, baseService, "KmsLogDocContext");
			}
			// KmsLogCommonContext
            dictModel = SysDataDict.getInstance()
					.getModel("com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain");
			if (dictModel != null) {
				String[] moduleKey = { "com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain" };
				updateAuthor("kms_log_common_context", "kms_kmaps_main_author", "kms_kmaps_main",
						moduleKey, baseService, "KmsLogCommonContext");
			}
            dictModel = SysDataDict.getInstance()
					.getModel("com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain");
			if (dictModel != null) {
				String[] moduleKey = { "com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain" };
				updateAuthor("kms_log_common_context", "kms_kmtopic_main_author", "kms_kmtopic_main",
						moduleKey, baseService, "KmsLogCommonContext");
			}
		} catch (Exception e) {
            // A failure in any group returns an error result, and the groups after it are not run.
            return new SysAdminTransferResult(
                    ISysAdminTransferConstant.TASK_RESULT_ERROR, "迁移旧数据失败！",
                    e);
		}
        return SysAdminTransferResult.OK;
    }
	
    /**
     * logTable and logModelName must name the same log table and its mapped entity, since ids are
     * selected from one and updated through the other.
     */
    private void updateAuthor(String logTable, String authorTable,
            String docTable, String[] moduleKey, IBaseService baseService,
            String logModelName) throws Exception {
        // 清空作者已删除的日志中的作者信息
        String sql = buildSql(logTable, authorTable, docTable);
        List<String> ids = queryData(sql, moduleKey, baseService);
        updateData(ids, logModelName, baseService);
    }

    private String buildSql(String logTable, String authorTable,
            String docTable) {
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT a.fd_id FROM ");
        sb.append(new StringBuilder(logTable).append(" a ").toString());
        // 作者表
        sb.append(
                new StringBuilder(" LEFT JOIN ").append(authorTable).append(" b ")
                        .append("ON a.doc_main_id = b.fd_doc_id ").toString());
        // 文档主表
        sb.append(new StringBuilder(" LEFT JOIN ").append(docTable).append(" c ")
                .append("ON a.doc_main_id = c.fd_id ").toString());
        sb.append(" WHERE a.module_key IN (:moduleKey) ");
        sb.append(" AND a.fd_author IS NOT NULL "); // 旧作者不为空
        sb.append(" AND c.fd_id IS NOT NULL "); // 文档主表主键已存在
        // The author join matches on document id alone, so a log row qualifies only when its
        // document has no author rows at all.
        sb.append(" AND b.fd_id IS NULL "); // 作者表作者已删除
        return sb.toString();
    }

    private List<String> queryData(String sql, String[] moduleKey,
            IBaseService baseService) throws Exception {
        Session session = baseService.getBaseDao().getHibernateSession();
        SQLQuery query = session.createSQLQuery(sql);
        // The module keys are bound as a parameter list to fill the IN clause, so no key text is
        // spliced into the SQL.
        query.setParameterList("moduleKey", moduleKey);
        return query.list();
    }

    private void updateData(List<String> ids, String logModelName,
            IBaseService baseService) throws Exception {
        // Returning early avoids building an IN condition from an empty list.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        String in = HQLUtil.buildLogicIN("fdId", ids);
        // For ids x1 and x2 on KmsLogDocContext, this sets fdAuthor and fdAuthorName to null on
        // just those two entries.
        String hql = new StringBuilder("update ").append(logModelName)
                .append(" set fdAuthor = null, fdAuthorName = null ").append("where ").append(in).toString();
        Session session = baseService.getBaseDao().getHibernateSession();
        Query query = session.createQuery(hql);
        // As a bulk HQL update, it changes rows without loading the entities into the session.
        query.executeUpdate();
    }
	
}
