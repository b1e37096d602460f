/*
 * A data-migration task that writes a position number into each row of six send-document link
 * tables. run checks the transfer task record for the context UUID and, when its status is not 1,
 * processes the three unit tables and then the three tables ending in G, which are keyed by
 * category id instead of unit id. transferDataByTbName reads every row of one table ordered by
 * main id and groups the second id under its main id. It numbers each group from 0 in read order,
 * writes one batch per main id and commits once per table. An SQLException rolls that table back,
 * and run turns it into an error result.
 */
package com.selnotix.kmss.km.imissive.transfer;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.support.JdbcUtils;

public class KmImissiveUnitTask extends KmImissiveUnitChecker implements
		ISysAdminTransferTask {

	@Override
	 public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        String uuid = sysAdminTransferContext.getUUID();
        ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
        try {
            List list = new ArrayList();
            // 获取数据迁移任务对象
            list = sysAdminTransferTaskService.getBaseDao().findValue(null,
                    "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
            // 从列表中获取对应的model
            SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list
                    .get(0);
            // A failure here returns an error result together with the exception.
            if (sysAdminTransferTask.getFdStatus() != 1) {
            	// Each table commits on its own, so a failure in a later table leaves the earlier
            	// tables already updated.
            	transferDataByTbName("km_imissive_send_mainto",false);
            	transferDataByTbName("km_imissive_send_copyto",false);
            	transferDataByTbName("km_imissive_send_reportto",false);
            	transferDataByTbName("km_imissive_send_maintoG",true);
            	transferDataByTbName("km_imissive_send_copytoG",true);
            	transferDataByTbName("km_imissive_send_reporttoG",true);
               
            }
            return SysAdminTransferResult.OK;
        } catch (Exception e) {
            logger.error("执行旧数据迁移为空异常", e);
            // Unlike the other transfer tasks, this one returns failures as an error result
            // instead of throwing them.
            return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR,e.getLocalizedMessage(),e);
        }
    }
	/**
	 * Deletes every row of the named table on its own connection, with the table name placed into
	 * the SQL text as given. On failure it rolls back and rethrows, and the connection is closed
	 * either way.
	 */
	public void deleteDataByTbName(String tbName) throws SQLException {
		PreparedStatement ps_delete = null;
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		try{
			ps_delete = conn.prepareStatement("delete from "+tbName);
			ps_delete.execute();
            }catch (SQLException e) {
                conn.rollback();
                throw e;
            }finally{
            	JdbcUtils.closeStatement(ps_delete);
                JdbcUtils.closeConnection(conn);
            }
	}
	// 按主文档分组，依次写入每条记录的排序号
	public void transferDataByTbName(String otbName,Boolean group) throws SQLException{
		Map<String, List> map = new HashMap<String, List>();
		ResultSet rs = null;
		PreparedStatement ps_select = null;
		PreparedStatement ps_insert = null;
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = dataSource.getConnection();
		boolean autoCommit = true;
		try{
			autoCommit = conn.getAutoCommit();
			// Auto-commit is turned off so that all updates for the table commit together; the
			// previous setting is restored in finally.
			conn.setAutoCommit(false);
			// When group is true, fd_cate_id is used as the second key; otherwise fd_unit_id is
			// used.
			if(group){
				ps_insert = conn.prepareStatement("update "+otbName+" set position = ? where fd_main_id = ? and fd_cate_id = ?");
				ps_select = conn.prepareStatement("select fd_main_id,fd_cate_id from  " +otbName+ "  ORDER BY fd_main_id");
			}else{
				ps_insert = conn.prepareStatement("update "+otbName+" set position = ? where fd_main_id = ? and fd_unit_id = ?");
				// The ordering is by fd_main_id only, so rows sharing a main id come back in
				// whatever order the database returns them, and that order decides their
				// positions.
				ps_select = conn.prepareStatement("select fd_main_id,fd_unit_id from  " +otbName+ "  ORDER BY fd_main_id");
			}
			 //查询
            rs = ps_select.executeQuery();
            while(rs.next()){
                String fdMainId = rs.getString(1);
                String fdUnitOrCateId = rs.getString(2);
                // Example: the rows (M,U1), (M,U2) and (N,U3) give M -> [U1,U2] and N -> [U3].
                if(map.containsKey(fdMainId)){
                    List l = map.get(fdMainId);
                    l.add(fdUnitOrCateId);
                }else{
                    List valueList = new ArrayList();
                    valueList.add(fdUnitOrCateId);
                    map.put(fdMainId, valueList);
                }
            }
            for(Map.Entry<String, List> entry: map.entrySet()){
                String fd_main_id = entry.getKey();
                List fd_unitOrcate_ids = entry.getValue();
                //更新
                for(int i=0;i<fd_unitOrcate_ids.size();i++){
                    // Positions restart at 0 in each group, so U1 gets 0, U2 gets 1 and U3 gets 0.
                    // If the same (main, unit) pair appears twice, both rows match each update and
                    // end with the later index.
                    ps_insert.setInt(1, i);
                    ps_insert.setString(2, fd_main_id);
                    ps_insert.setString(3, (String)fd_unitOrcate_ids.get(i));
                    ps_insert.addBatch();
                }
                // Runs one batch per main id; the map's iteration order does not matter, since
                // each group updates different rows.
                ps_insert.executeBatch();
            }
            // A single commit makes the whole table's updates visible at once.
            conn.commit();
		} catch (SQLException e) {
		    logger.error("单位迁移失败",e);
		    // Rolls back, then rethrows, which makes run return an error result.
		    conn.rollback();
		    throw e;
		} finally {
		    JdbcUtils.closeStatement(ps_select);
		    JdbcUtils.closeStatement(ps_insert);
		    try {
		        // A failure to restore auto-commit is ignored so that the connection is still
		        // closed.
		        conn.setAutoCommit(autoCommit);
		    } catch (SQLException ignore) {
		    }
		    JdbcUtils.closeConnection(conn);
		}       
	}
	
}
