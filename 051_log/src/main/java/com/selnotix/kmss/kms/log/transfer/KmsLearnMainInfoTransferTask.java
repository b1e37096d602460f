/*
 * Backfills missing document subjects and categories on learning-module entries of
 * KmsLogCommonContext. run exits early unless the data dictionary knows the KmsLearnMainPersonal
 * model. It then selects contexts keyed to KmsLearnMain that lack a subject or a category and
 * looks up each one's source document by its docMainId. It copies that document's subject and
 * category onto the context. Categories are fetched as KmsLogContextCategory by the source
 * category id and cached for the rest of the run.
 */
package com.selnotix.kmss.kms.log.transfer;

import com.selnotix.kmss.kms.log.model.KmsLogCommonContext;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.service.IKmsLogCommonContextService;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 学习模块的数据迁移
 *
 */
public class KmsLearnMainInfoTransferTask
        extends KmsLogContextCategoryTransferChecker
        implements ISysAdminTransferTask {

	@SuppressWarnings("unchecked")
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		try {
            SysDictModel model = SysDataDict.getInstance().getModel(
					"com.selnotix.kmss.kms.learn.model.KmsLearnMainPersonal");
			if (model == null) {
				return SysAdminTransferResult.OK;
			}
            IKmsLogCommonContextService ser = (IKmsLogCommonContextService) SpringBeanUtil
					.getBean("kmsLogCommonContextService");
            Session session = ser.getBaseDao().getHibernateSession();
			String hql = "from KmsLogCommonContext where moduleKey = :moduleKey "
					+ "and (docSubject is null or fdCategory is null)";
			Query query = session.createQuery(hql);
			query.setParameter("moduleKey",
					"com.selnotix.kmss.kms.learn.model.KmsLearnMain");
			List<KmsLogCommonContext> contextList = query.list();

			if (contextList == null || contextList.isEmpty()) {
				// 不存在学习脏数据 返回
				return SysAdminTransferResult.OK;
			}

			// Selecting two columns makes each result an Object[] of subject, then category id;
			// setMaxResults(1) keeps uniqueResult from failing if the id matched more than one
			// row.
			String queryHql = "select docSubject, docCategory.fdId from KmsLearnMain where fdId = :fdId";
			Map<String, KmsLogContextCategory> categoryMap = new HashMap<String, KmsLogContextCategory>();
			for (KmsLogCommonContext context : contextList) {
				// doc_main_id取到的其实是主数据的模块id
				String docMainId = context.getDocMainId();

				query = session.createQuery(queryHql);
				query.setParameter("fdId", docMainId);
				query.setMaxResults(1);
				Object[] result = (Object[]) query.uniqueResult();
				// A context whose source document no longer exists is left unchanged.
				if (result == null) {
					continue;
				}
				String docSubject = toStr(result[0]);
				String fdCategoryId = toStr(result[1]);
				KmsLogContextCategory fdCategory = categoryMap
						.get(fdCategoryId);
				// A category that cannot be found is not cached, so it is looked up again for each
				// later context that refers to it, and the context gets a null category.
				if (fdCategory == null) {
                    fdCategory = (KmsLogContextCategory) ser.findByPrimaryKey(
							fdCategoryId, KmsLogContextCategory.class, true);
					if (fdCategory != null) {
						categoryMap.put(fdCategoryId, fdCategory);
					}
				}

				context.setDocSubject(docSubject);
				context.setFdCategory(fdCategory);

				ser.update(context);
			}
		} catch (Exception e) {
			// Any failure, including one partway through the loop, ends the pass with an error
			// result that carries the exception.
			return new SysAdminTransferResult(
					ISysAdminTransferConstant.TASK_RESULT_ERROR, "迁移数据失败！",
					e);
		}
		return SysAdminTransferResult.OK;
	}

	/**
	 * Keeps null as null instead of the text "null", so a document without a category id yields a
	 * null id.
	 */
	private String toStr(Object obj) {
		if (obj == null) {
			return null;
		}
		return obj.toString();
	}
}
