/*
 * Fills in the storage-location column of attachment file rows that have none, as a data-migration
 * step run by the admin transfer framework. The run method finds its task record by the context's
 * UUID and stops early when that record is missing or its status is already 1. It then counts file
 * rows whose location is empty or null. If any exist, it copies a location from the main
 * attachment table, then from the rich-text attachment table, and finally marks what remains as
 * 'server'. Each update uses SQL Server's UPDATE…FROM form or the plain correlated form, chosen by
 * the configured Hibernate dialect.
 */
package com.selnotix.kmss.sys.attachment.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/**
 * 附件转储对接任务接口
 * 附件的location字段写入
 * 
 */
public class SysAttLocationFieldTask extends SysAttTransferChecker
		implements ISysAdminTransferTask {
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		// 执行任务
		String uuid = sysAdminTransferContext.getUUID();
		// 判断任务是否已经分发运行完
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		// The attachment service is used only for its Hibernate session, so every native statement
		// below runs through that DAO's session.
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysAdminTransferTask.fdUuid=:uuid");
			hqlInfo.setParameter("uuid", uuid);
			List<SysAdminTransferTask> list = sysAdminTransferTaskService
					.getBaseDao().findValue(hqlInfo);

			// A missing record becomes an error result. It carries a synthetic exception with the
			// same message, and nothing is thrown.
			if (ArrayUtil.isEmpty(list)) {
				String error = "sysAdminTransferTask记录不存在，uuid:" + uuid;
				return new SysAdminTransferResult(
						ISysAdminTransferConstant.TASK_RESULT_ERROR, error,
						new Exception(error));
			}
			// Only the first matching record is consulted if several share the UUID.
			SysAdminTransferTask task = list.get(0);

			if (task.getFdStatus().shortValue() == 1) {
				// 已处理，无需再处理
				return SysAdminTransferResult.OK;
			}
			Session session = sysAttMainService.getBaseDao()
					.getHibernateSession();
			// 1、查询location字段为空的附件文件数
			String sql = "select count(fd_id) from sys_att_file f where f.fd_att_location='' or fd_att_location is null";
			NativeQuery query = session.createNativeQuery(sql);
			// count() comes back as a driver-dependent numeric type, hence the cast to Number
			// rather than to a specific boxed type.
			Number result = (Number) query.uniqueResult();
			long count = result.longValue();
			// When no row lacks a location, success is returned without touching any table, so a
			// rerun after completion ends here.
			if (count == 0) {
				return SysAdminTransferResult.OK;
			}
			// 数据库类型
			String dialect = ResourceUtil
					.getKmssConfigString("hibernate.dialect");
			// One builder serves both update statements and is cleared between them.
			StringBuilder fileSql = new StringBuilder();
			// 针对主附件表
			if (dialect.toLowerCase().indexOf("sqlserver") > -1) {// sqlserver
				// min() picks one value when several main-attachment rows point at the same file:
				// locations 'a' and 'b' for one file yield 'a'.
				fileSql.append("update f set f.fd_att_location=(")
						.append("select min(m1.fd_att_location) from sys_att_main m1 where m1.fd_file_id=f.fd_id and m1.fd_att_location is not null")
						.append(" group by m1.fd_file_id ) from sys_att_file f")
						.append(" where exists(select fd_id from sys_att_main m where m.fd_file_id=f.fd_id and m.fd_att_location is not null) ")
						.append("and f.fd_att_location='' or f.fd_att_location is null");
			} else {
				fileSql.append("update sys_att_file f set f.fd_att_location=(")
						.append("select min(m1.fd_att_location) from sys_att_main m1 where m1.fd_file_id=f.fd_id and m1.fd_att_location is not null")
						.append(" group by m1.fd_file_id ")
						.append(") where exists(select fd_id from sys_att_main m where m.fd_file_id=f.fd_id and m.fd_att_location is not null) ")
						.append("and f.fd_att_location='' or f.fd_att_location is null");
			}
			query = session.createNativeQuery(fileSql.toString());
			// Naming sys_att_file as the synchronized query space limits Hibernate's cache
			// invalidation to that table instead of the whole second-level cache.
			query.addSynchronizedQuerySpace("sys_att_file").executeUpdate();
			// Without this reset, the rich-text statement would be appended to the first one.
			fileSql.setLength(0);
			// 针对RTF附件
			if (dialect.toLowerCase().indexOf("sqlserver") > -1) {// sqlserver
				fileSql.append("update f set f.fd_att_location=(")
						.append("select min(r1.fd_att_location) from sys_att_rtf_data r1 where r1.fd_file_id=f.fd_id and r1.fd_att_location is not null")
						.append(" group by r1.fd_file_id ) from sys_att_file f")
						.append(" where exists(select fd_id from sys_att_rtf_data r where r.fd_file_id=f.fd_id and r.fd_att_location is not null) ")
						.append("and f.fd_att_location='' or f.fd_att_location is null");
			} else {
				fileSql.append("update sys_att_file f set f.fd_att_location=(")
						.append("select min(r1.fd_att_location) from sys_att_rtf_data r1 where r1.fd_file_id=f.fd_id and r1.fd_att_location is not null")
						.append(" group by r1.fd_file_id ")
						.append(") where exists(select fd_id from sys_att_rtf_data r where r.fd_file_id=f.fd_id and r.fd_att_location is not null) ")
						.append("and f.fd_att_location='' or f.fd_att_location is null");
			}
			query = session.createNativeQuery(fileSql.toString());
			query.addSynchronizedQuerySpace("sys_att_file").executeUpdate();
			// 其余location仍为空的附件标识为server
			query = session.createNativeQuery(
					"update sys_att_file set fd_att_location='server' where fd_att_location='' or fd_att_location is null");
			query.addSynchronizedQuerySpace("sys_att_file").executeUpdate();
		} catch (Exception e) {
			// Any failure, including SQL errors, is logged and turned into a result with the
			// not-run status and the exception's message instead of propagating.
			logger.error("附件表的location字段迁移异常", e);
			return new SysAdminTransferResult(
					ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED,
					e.getLocalizedMessage(), e);
		}
		return SysAdminTransferResult.OK;
	}

}
