/*
 * Migrates work items whose status is '51' into lbpm_workitem_assign_temp and rewrites their
 * matching history rows, acting as both the transfer checker and the transfer task. check compares
 * the count of status-'51' work items with the rows already in the temp table to decide whether
 * the task still needs to run. When it does, it empties the temp table first. run then reads the
 * work items through Hibernate and writes both tables in JDBC batches over one connection taken
 * from its own session.
 */
package com.selnotix.kmss.sys.lbpm.engine.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.hibernate.spi.ConnectionWrapper;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 加签工作项数据迁移
 * 处理表：lbpm_workitem_assign_temp
 */
@SuppressWarnings("unchecked")
public class AssignWorkitemTransferTask implements ISysAdminTransferChecker,ISysAdminTransferTask{
	
	private final Logger logger = LoggerFactory.getLogger(AssignWorkitemTransferTask.class);
	
	/**
	 * Left null until getBaseDao first needs it.
	 */
	private IBaseDao baseDao = null;
   	
	/**
	 * 获取系统公用dao
	 */
	private IBaseDao getBaseDao(){
		// Looks up the Spring bean "KmssBaseDao" on first use and caches it for later calls.
		if(baseDao == null){
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}
	
	/**
	 * 取得count值
	 * @param rs
	 * @return
	 */
	private int getCount(List<?> rs){
		// A count query yields one row with one numeric column; null or empty results count as 0.
		if(rs == null || rs.isEmpty()){
			return 0;
		}
		return ((Number)rs.get(0)).intValue();
	}
    
	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		// Uses the DAO's current session, while run opens and closes its own.
		Session session = this.getBaseDao().getHibernateSession();
		//未删除加签项目的数量
		List<?> sum1 = session.createNativeQuery("select count(1) from lbpm_workitem t where t.fd_status = '51'").list();
		//已经往迁移表插入的数量
		List<?> sum2 = session.createNativeQuery("select count(1) from lbpm_workitem_assign_temp").list();
		// 有记录且已经跑过一次后
		if (getCount(sum1) != 0 && getCount(sum1) == getCount(sum2)) {
			// Reached only when status-'51' items exist and the temp table holds exactly as many
			// rows, e.g. 40 and 40.
			return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
		} else {
			/*
			 * 防止数据不一致，超过原工作项数据为初始状态，清空表，状态变为未执行，进行执行
			 */
			session.createNativeQuery("TRUNCATE TABLE lbpm_workitem_assign_temp").executeUpdate();
			// Also reached when there are no status-'51' items, e.g. 0 and 0; the table is
			// truncated first so a later run starts from empty.
			return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
		}
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		// This session is owned here and is flushed, cleared and closed in the finally block.
		Session session = this.getBaseDao().openSession();
		// 执行SQL
		Connection conn = null;
		//针对临时表操作
		PreparedStatement stat = null; 
		//针对历史表操作
		PreparedStatement statement = null;
		try {
			Date start = new Date();
			// The column order fixes the indexes used below: 0 work item id, 1 process id, 2
			// expected id, 3 start date.
			List<?> results = session.createNativeQuery(
					"select fd_id,fd_process_id,fd_expected_id,fd_start_date from lbpm_workitem "
					+ " where fd_status = '51'").list();
			Date end = new Date();
			// Integer division drops the fraction, so 2500 ms is logged as 2 seconds.
			logger.warn("获取加签工作项的数据耗时： "+(end.getTime() - start.getTime())/1000+"秒");
			logger.warn("加签工作项的记录数为 "+results.size()+" 条");
			// Both prepared statements share this connection, which belongs to the session opened
			// above.
			conn = ConnectionWrapper.getInstance().getConnection(session);
			String sql = "insert into lbpm_workitem_assign_temp "+
					"(fd_id,fd_process_id,fd_assign_taskid,original_assigner_id,fd_create_time) values "+
					"(?,?,?,?,?)";
			String sqls = "update lbpm_history_workitem set fd_handler_id = ?,fd_finish_date = ? where fd_id = ?";
			stat = conn.prepareStatement(sql);
			statement = conn.prepareStatement(sqls);
			// 迁移
			for (int i = 0; i < results.size(); i++) {
				Object[] result = (Object[]) results.get(i);
				
				// Each temp row gets a fresh random UUID as its key; the work item id goes into
				// fd_assign_taskid.
				stat.setString(1, UUID.randomUUID().toString());
				stat.setString(2,result[1].toString());
				stat.setString(3,result[0].toString());
				stat.setString(4,result[2].toString());
				//创建时结束时间为加签工作项的创建时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The start date's text must match yyyy-MM-dd HH:mm:ss; a ParseException, or a
				// null column, falls into the catch below.
				Date dateUtil = sdf.parse(result[3].toString());
				java.sql.Timestamp createDate = new java.sql.Timestamp(dateUtil.getTime());
				stat.setTimestamp(5, createDate);
				
				// The history row with the same fd_id gets the expected id as its handler and the
				// start date as its finish date.
				statement.setString(1, result[2].toString());
				statement.setTimestamp(2, createDate);
				statement.setString(3,result[0].toString());
				stat.addBatch();;
				statement.addBatch();
				//每100条批处理一次
				if(i % 100 == 0 ){
					stat.executeBatch();
					stat.clearBatch();
					statement.executeBatch();
					statement.clearBatch();
				}
			}
			// Sends whatever has been added since the last multiple of 100.
			stat.executeBatch();
			stat.clearBatch();
			statement.executeBatch();
			statement.clearBatch();
			
		} catch (Exception e) {
				// Any failure is reported as not run, carrying the exception and its message.
				logger.error("加签工作项数据迁移异常",e);
				return new SysAdminTransferResult(
						ISysAdminTransferConstant.TASK_STATUS_NOT_RUNED,e.getLocalizedMessage(), e);
		} finally {
			// Runs on both paths; Spring's JdbcUtils close methods accept null, which covers a
			// failure before the statements were prepared.
			JdbcUtils.closeStatement(stat);
			JdbcUtils.closeStatement(statement);
			JdbcUtils.closeConnection(conn);
			session.flush();
			session.clear();
			session.close();
		}
		return SysAdminTransferResult.OK;
	}

}
