/*
 * Copies pending audit note type rows from the old table into the new one. run reuses the
 * checker's init and getNeedTransferList, and inserts only when both table names resolved and some
 * row is pending. Any failure is logged and rethrown as a RuntimeException; otherwise the result
 * is OK.
 */
package com.selnotix.kmss.sys.lbpmservice.support.transfer;

import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.hibernate.query.NativeQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 意见类型表名修改后的数据迁移
 *
 */
public class LbpmAuditNoteTypeTabNameTask extends LbpmAuditNoteTypeTabNameChecker
		implements ISysAdminTransferTask {

	private Logger logger = LoggerFactory.getLogger(LbpmAuditNoteTypeTabNameTask.class);

	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		logger.warn(
				"================ 即将进行意见类型表名更新后的数据迁移操作 =================");
		
		try {
			// Reloads table names and rows, so the insert works from the current database contents
			// rather than from values left by an earlier check.
			super.init();
			List<Object[]> needTransferList = getNeedTransferList();
			if(StringUtil.isNotNull(oldTableName) && StringUtil.isNotNull(newTableName) && CollectionUtils.isNotEmpty(needTransferList)) {
				StringBuffer sb = new StringBuffer ();
				sb.append("INSERT INTO " + newTableName);
				sb.append(" ");
				sb.append("(fd_id, fd_name, fd_is_available, fd_order, doc_create_time, doc_create_id)");
				sb.append(" ");
				// Equal sizes mean no old fd_id is in the new table, so one INSERT ... SELECT
				// copies the whole old table. Example: 5 old rows with 2 already present leave 3
				// pending, so the per-row branch runs.
				if(needTransferList.size() == oldList.size()) {
					sb.append("SELECT fd_id, fd_name, fd_is_available, fd_order, doc_create_time, doc_create_id");
					sb.append(" ");
					sb.append("FROM " + oldTableName);
					// Declaring the new table as the query space lets Hibernate limit cache
					// invalidation to that table after the native update.
					getBaseDao().getHibernateSession().createNativeQuery(sb.toString()).addSynchronizedQuerySpace(newTableName).executeUpdate();
				} else {
					needTransferList.forEach(item -> {
						StringBuffer SQL = new StringBuffer(sb.toString());
						// Each pending row is bound positionally in getData's column order.
						SQL.append("VALUES(?, ?, ?, ?, ?, ?)");
						NativeQuery query = getBaseDao().getHibernateSession().createNativeQuery(SQL.toString());
						query.setParameter(0, item[0]);
						query.setParameter(1, item[1]);
						query.setParameter(2, item[2]);
						query.setParameter(3, item[3]);
						query.setParameter(4, item[4]);
						query.setParameter(5, item[5]);
						query.addSynchronizedQuerySpace(newTableName);
						query.executeUpdate();
					});
					logger.warn(
							"=============== 意见类型表名更新后的数据迁移成功 =================");
				}
			} else {
				logger.warn("表名未更改或无数据需要迁移!");
			}
		} catch (Exception e) {
			logger.error("——_——! 意见类型表名更新后的数据迁移失败 ——_——!");
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return SysAdminTransferResult.OK;
	}


}
