/*
 * Converts kms_expert_info.fd_order into an integer column in place, using native SQL chosen by
 * the configured JDBC driver class. Every branch follows the same four steps: move the old column
 * aside, add a new integer fd_order, copy over the values made only of digits, and drop the old
 * column. The statements run on the Hibernate session of the kmsExpertInfoService bean. Any
 * exception turns into an error result carrying the message and the cause.
 */
package com.selnotix.kmss.kms.expert.transfer;

import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.hibernate.Query;
import org.hibernate.Session;

public class KmsExpertOrderTypeTransferTask implements ISysAdminTransferTask {
	
	/**
	 * 修改字段的数据类型
	 */
	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		try{
			IKmsExpertInfoService kmsExpertInfoService = (IKmsExpertInfoService)SpringBeanUtil.getBean("kmsExpertInfoService");
			// When the bean is missing, no statement runs and the task still returns OK.
			if(kmsExpertInfoService != null){
				Session session = kmsExpertInfoService.getBaseDao().getHibernateSession();
				bulidSQL(session);
			}
		}catch(Exception e){
			e.printStackTrace();
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "专家网络fdOrder字段迁移失败！", e);
		}
		return SysAdminTransferResult.OK;
	}
	private void bulidSQL(Session session)
	{
		String driverClass=ResourceUtil.getKmssConfigString("hibernate.connection.driverClass");
		
		// The driver class is matched by exact string. Any value other than the three listed
		// executes nothing, yet run still returns OK.
		if(driverClass.equals("com.mysql.jdbc.Driver")){
			// In MySQL, "change" renames and retypes the column in one statement, and varchar(200)
			// keeps the old text intact for the copy.
			Query q=session.createSQLQuery("alter table kms_expert_info change fd_order fd_order_old varchar(200)");
			q.executeUpdate();
			q=session.createSQLQuery("alter table kms_expert_info add fd_order int(10)");
			q.executeUpdate();
			// Only values made entirely of digits are converted. For example, '12' becomes 12,
			// while '', '-3' or '1a' leave fd_order NULL.
			q=session.createSQLQuery("update kms_expert_info set fd_order = cast(fd_order_old AS signed) where fd_order_old regexp '^[0-9]+$'");
			q.executeUpdate();
			// The drop comes last so the old values stay available until the update has copied
			// them.
			q=session.createSQLQuery("alter table kms_expert_info drop column fd_order_old");
			q.executeUpdate();
		}else if(driverClass.equals("oracle.jdbc.driver.OracleDriver")){
			// In Oracle, renaming first frees the name fd_order for the new Number(10,0) column.
			Query q=session.createSQLQuery("alter table kms_expert_info rename column fd_order to fd_order_old");
			q.executeUpdate();
			q=session.createSQLQuery("alter table kms_expert_info add fd_order Number(10,0)");
			q.executeUpdate();
			q=session.createSQLQuery("update kms_expert_info set fd_order = CAST(fd_order_old AS Number(10,0)) where regexp_like(fd_order_old,'^[0-9]+$')");
			q.executeUpdate();
			q=session.createSQLQuery("alter table kms_expert_info drop column fd_order_old");
			q.executeUpdate();
		}else if(driverClass.equals("net.sourceforge.jtds.jdbc.Driver")){
			// On SQL Server through jTDS, sp_rename with the 'column' object type renames the
			// column.
			Query q = session.createSQLQuery("sp_rename 'kms_expert_info.fd_order','fd_order_old','column'");
			q.executeUpdate();
			q = session.createSQLQuery("alter table kms_expert_info " +
					" add fd_order int " );
			q.executeUpdate();
			// PATINDEX returns 0 when no non-digit character is found. The extra check <> '' is
			// needed because an empty string would also give 0.
			q = session.createSQLQuery("update\tkms_expert_info set fd_order = cast(fd_order_old AS int)" +
					" where PATINDEX('%[^0-9]%', fd_order_old) = 0 and fd_order_old <> '' ");
			q.executeUpdate();
			q = session.createSQLQuery("alter table kms_expert_info drop column fd_order_old");
			q.executeUpdate();
		}
		
	}
}
