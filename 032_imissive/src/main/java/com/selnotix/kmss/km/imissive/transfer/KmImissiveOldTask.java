/*
 * Migrates documents from an older missive module into the imissive send and receive tables, as an
 * admin transfer task. run finds its own task record and calls doTransfer only when that record's
 * status is not 1 and the old module's configuration folder exists. doTransfer works on a single
 * connection. It copies every old main row of type '1' into km_imissive_send_main and every row of
 * type '2' into km_imissive_receive_main, marking each copy fd_old_data true and bringing along
 * that row's reader rows. Rows whose fd_id already exists in the target table are skipped, so
 * running the task again adds only rows not yet copied.
 */
package com.selnotix.kmss.km.imissive.transfer;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.support.JdbcUtils;

public class KmImissiveOldTask extends KmImissiveOldChecker implements ISysAdminTransferTask{

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		// The UUID from the context selects which stored task record this run belongs to.
		String uuid = sysAdminTransferContext.getUUID();
		ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
				.getBean("sysAdminTransferTaskService");
		try {
			List<SysAdminTransferTask> sysAdminTransferList = new ArrayList();
			// The task record is found by its UUID. If there is no match, get(0) throws, and the
			// catch below reports TASK_RESULT_ERROR.
			sysAdminTransferList = sysAdminTransferTaskService.getBaseDao()
					.findValue(null, "sysAdminTransferTask.fdUuid='" + uuid +"'", null);
			//取到数据过后执行迁移任务...
			SysAdminTransferTask sysAdminTransferTask = sysAdminTransferList.get(0);
			//判断任务的状态
			if (sysAdminTransferTask.getFdStatus() != 1) {
				//老政府版公文是否存在，存在则执行迁移
				Boolean exist = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/km/missive/").exists();
				// The path is the kmss config directory plus "/km/missive/", and its presence is
				// the only test for whether the old module is installed.
				if (exist) {
					doTransfer();
				} else {
					// Skipping here still ends in the OK result below.
					logger.info("旧政府版公文不存在当前系统中，忽略该迁移任务！");
				}
			}
		} catch (Exception e) {
			// Any exception, including the SQLException rethrown by doTransfer, becomes a
			// TASK_RESULT_ERROR result carrying the exception and its message.
			logger.error("执行旧数据迁移为空异常",e);
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, e.getLocalizedMessage(),
					e);
		}

		// OK covers a finished migration and both skip cases: a status of 1 or a missing folder.
		return SysAdminTransferResult.OK;
	}

	/**
	 * The statements for both phases are declared up front so the finally block can close all of
	 * them wherever a failure occurs; Spring's JdbcUtils.closeStatement accepts null for those
	 * never prepared.
	 */
	public void doTransfer() throws SQLException {
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		// The rollback below only undoes work when this connection is not in auto-commit mode.
		// This method turns auto-commit off for the migration and restores it afterwards.
		Connection conn = dataSource.getConnection();
		// Fallback value for the finally block in case getAutoCommit itself throws.
		boolean autoCommit = true;
		ResultSet olddata_send_rs = null;
		ResultSet olddata_send_reader_rs = null;
		PreparedStatement olddata_send_select = null;
		PreparedStatement olddata_send_reader_select = null;
		PreparedStatement newdata_send_insert = null;
		PreparedStatement newdata_send_reader_insert = null;
		PreparedStatement newdata_send_check_select = null;

		ResultSet olddata_receive_rs = null;
		ResultSet olddata_receive_reader_rs = null;
		PreparedStatement olddata_receive_select = null;
		PreparedStatement olddata_receive_reader_select = null;
		PreparedStatement newdata_receive_insert = null;
		PreparedStatement newdata_receive_reader_insert = null;
		PreparedStatement newdata_receive_check_select = null;
		try {
			autoCommit = conn.getAutoCommit();
			// With auto-commit off, the send and receive phases form one transaction, committed
			// only at the end. A SQL failure during the receive phase therefore also discards the
			// send rows inserted earlier.
			conn.setAutoCommit(false);
			//发文迁移
			olddata_send_select = conn.prepareStatement("select fd_id,doc_subject,fd_doc_num,fd_draft_id,"
					+ "fd_draft_time,doc_status,fd_last_modified_time,doc_create_id,doc_create_time "
					+ "from km_missive_main where fd_missive_type = '1'");
			// Readers for both missive types live in the same old table, keyed by fd_main_id; the
			// receive phase prepares the same query again.
			olddata_send_reader_select = conn
					.prepareStatement("select fd_main_id,auth_all_reader_id from km_missive_main_areader where fd_main_id = ?");
			newdata_send_insert = conn.prepareStatement("insert into km_imissive_send_main (fd_id ,doc_subject,fd_doc_num,fd_draft_id,"
					+ "fd_draft_time,doc_status,fd_last_modified_time,doc_create_id,doc_create_time,fd_old_data) values(?,?,?,?,?,?,?,?,?,?) ");
			newdata_send_reader_insert = conn
					.prepareStatement("insert into km_imissive_smain_areader (fd_main_id ,auth_all_reader_id) values(?,?) ");
			// Prepared once and reused for each old row, with that row's fd_id as the parameter.
			// Any hit means the document was copied before, so it is skipped together with its
			// readers.
			newdata_send_check_select = conn.prepareStatement("select *from km_imissive_send_main where fd_id=?");
			//获取老数据
			olddata_send_rs = olddata_send_select.executeQuery();
			while (olddata_send_rs.next()){
				//检查新数据里是否已经存在迁移数据，存在则不迁移
				newdata_send_check_select.setString(1,olddata_send_rs.getString(1));
				// Each old row costs one lookup; only when it finds nothing does the insert below
				// run.
				ResultSet rs = newdata_send_check_select.executeQuery();
				if (!rs.next()) {
					// 数据开始迁移
					newdata_send_insert.setString(1, olddata_send_rs.getString(1));
					newdata_send_insert.setString(2, olddata_send_rs.getString(2));
					newdata_send_insert.setString(3, olddata_send_rs.getString(3));
					newdata_send_insert.setString(4, olddata_send_rs.getString(4));
					newdata_send_insert.setTimestamp(5, olddata_send_rs.getTimestamp(5));
					newdata_send_insert.setString(6, olddata_send_rs.getString(6));
					newdata_send_insert.setTimestamp(7, olddata_send_rs.getTimestamp(7));
					newdata_send_insert.setString(8, olddata_send_rs.getString(8));
					newdata_send_insert.setTimestamp(9, olddata_send_rs.getTimestamp(9));
					newdata_send_insert.setBoolean(10, Boolean.TRUE);
					newdata_send_insert.execute();

					//可阅读人迁移
					olddata_send_reader_select.setString(1, olddata_send_rs.getString(1));
					olddata_send_reader_rs = olddata_send_reader_select.executeQuery();
					while (olddata_send_reader_rs.next()) {
						// Both values are copied unchanged, so each new reader row points at the
						// fd_id just inserted for its main row.
						newdata_send_reader_insert.setString(1, olddata_send_reader_rs.getString(1));
						newdata_send_reader_insert.setString(2, olddata_send_reader_rs.getString(2));
						newdata_send_reader_insert.addBatch();
					}
					// The batch holds only this document's readers and is sent before the next old
					// row is read.
					newdata_send_reader_insert.executeBatch();
				}
			}

			//收文迁移
			olddata_receive_select = conn.prepareStatement("select fd_id,doc_subject,fd_receive_doc_num,"
					+ "fd_receive_num,fd_receive_time,doc_status,fd_last_modified_time,doc_create_id,doc_create_time "
					+ "from km_missive_main where fd_missive_type = '2'");
			olddata_receive_reader_select = conn
					.prepareStatement("select fd_main_id,auth_all_reader_id from km_missive_main_areader where fd_main_id = ?");
			newdata_receive_insert = conn.prepareStatement("insert into km_imissive_receive_main (fd_id ,doc_subject,"
					+ "fd_doc_num,fd_receive_num,fd_receive_time,doc_status,fd_last_modified_time,doc_create_id,doc_create_time,fd_old_data) values(?,?,?,?,?,?,?,?,?,?) ");
			// Receive readers go to km_imissive_rmain_areader, a different target table from send
			// readers.
			newdata_receive_reader_insert = conn
					.prepareStatement("insert into km_imissive_rmain_areader (fd_main_id ,auth_all_reader_id) values(?,?) ");
			newdata_receive_check_select = conn.prepareStatement("select *from km_imissive_receive_main where fd_id=?");
			olddata_receive_rs = olddata_receive_select.executeQuery();
			while (olddata_receive_rs.next()){
				//检查新数据里是否已经存在迁移数据，存在则不迁移
				newdata_receive_check_select.setString(1,olddata_receive_rs.getString(1));
				ResultSet rs = newdata_receive_check_select.executeQuery();
				if (!rs.next()){
					// Column mapping differs from the send phase: old fd_receive_doc_num lands in
					// new fd_doc_num, and fd_receive_num and fd_receive_time fill parameters 4 and
					// 5.
					newdata_receive_insert.setString(1, olddata_receive_rs.getString(1));
					newdata_receive_insert.setString(2, olddata_receive_rs.getString(2));
					newdata_receive_insert.setString(3, olddata_receive_rs.getString(3));
					newdata_receive_insert.setString(4, olddata_receive_rs.getString(4));
					newdata_receive_insert.setTimestamp(5, olddata_receive_rs.getTimestamp(5));
					newdata_receive_insert.setString(6, olddata_receive_rs.getString(6));
					newdata_receive_insert.setTimestamp(7, olddata_receive_rs.getTimestamp(7));
					newdata_receive_insert.setString(8, olddata_receive_rs.getString(8));
					newdata_receive_insert.setTimestamp(9, olddata_receive_rs.getTimestamp(9));
					newdata_receive_insert.setBoolean(10, Boolean.TRUE);
					newdata_receive_insert.execute();

					//可阅读人迁移
					olddata_receive_reader_select.setString(1, olddata_receive_rs.getString(1));
					olddata_receive_reader_rs = olddata_receive_reader_select.executeQuery();
					while (olddata_receive_reader_rs.next()) {
						newdata_receive_reader_insert.setString(1, olddata_receive_reader_rs.getString(1));
						newdata_receive_reader_insert.setString(2, olddata_receive_reader_rs.getString(2));
						newdata_receive_reader_insert.addBatch();
					}
					newdata_receive_reader_insert.executeBatch();
				}
			}
			// The only commit, covering every insert from both phases.
			conn.commit();
		} catch (SQLException e) {
			logger.error("执行旧数据迁移为空异常", e);
			// SQL failures are rolled back and rethrown, so run() reports an error result.
			conn.rollback();
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			JdbcUtils.closeStatement(olddata_send_select);
			JdbcUtils.closeStatement(olddata_send_reader_select);
			JdbcUtils.closeStatement(newdata_send_insert);
			JdbcUtils.closeStatement(newdata_send_reader_insert);
			JdbcUtils.closeStatement(newdata_send_check_select);

			JdbcUtils.closeStatement(olddata_receive_select);
			JdbcUtils.closeStatement(olddata_receive_reader_select);
			JdbcUtils.closeStatement(newdata_receive_insert);
			JdbcUtils.closeStatement(newdata_receive_reader_insert);
			JdbcUtils.closeStatement(newdata_receive_check_select);

			try {
				// Puts back the connection's original auto-commit mode before closing it; a
				// failure here is only logged, so the connection still gets closed.
				conn.setAutoCommit(autoCommit);
			} catch (SQLException ex) {
				logger.error("执行旧数据迁移为空异常", ex);
			}
			JdbcUtils.closeConnection(conn);
		}
	}

}
