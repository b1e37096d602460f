/*
 * Copies text columns of number records into their CLOB counterparts. run first copies
 * sys_number_main.fd_content into fd_content_clob, then sys_number_main_flow.fd_content_simple
 * into fd_content_simple_clob. Each step uses its own connection from the Spring data source. Each
 * step selects only rows whose CLOB column is still null, keeps the rows that have non-empty
 * source text in memory, and writes them back with batched updates. A failure in either step is
 * rethrown, so run logs it and returns an error result; if the main step fails, the flow step is
 * not attempted.
 */
package com.selnotix.kmss.sys.number.transfer;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

public class NumberTransferTask implements ISysAdminTransferTask {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        // The main table is always handled before the flow table.
        try {
            transferNumberMainTask();
            transferNumberMainFlowTask();
        } catch (Exception e) {
            logger.error("编号机制执行数据迁移报错", e);
            // The error result carries an empty message; the details go only to the log.
            return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "");
        }
        return SysAdminTransferResult.OK;
    }

    /**
     * 转移编号表fdContent的值
     */
    @SuppressWarnings("resource")
    private void transferNumberMainTask() {
        DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            // Rows whose CLOB is already set are skipped, so a rerun touches only rows still
            // missing their copy.
            String sql = "select fd_content as fdcontent, fd_id as fdid from sys_number_main where fd_content_clob is null";
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            // Keyed by fd_id; rows with null or empty content are left out and keep a null CLOB.
            Map<String, String> data = new HashMap<String, String>();
            while (rs.next()) {
                String fdContent = rs.getString("fdcontent");
                String fdId = rs.getString("fdid");
                if (StringUtil.isNotNull(fdContent)) {
                    data.put(fdId, fdContent);
                }
            }
            String updatesql = "update sys_number_main set fd_content_clob = ? where fd_id = ?";
            pstmt = conn.prepareStatement(updatesql);
            int count = 0;
            for (String fdId : data.keySet()) {
                count++;
                pstmt.setString(1, data.get(fdId));
                pstmt.setString(2, fdId);
                pstmt.addBatch();
                // Sends every 100 rows and again at the last row, so the remainder is not lost.
                // For 250 rows, batches run at 100, 200 and 250. With no rows the loop never runs
                // and nothing is executed.
                if (count % 100 == 0 || count == data.size()) {
                    pstmt.executeBatch();
                }
            }
        } catch (Exception ex) {
            logger.error("获取fdContent出错：" + ex);
            // Rethrown as unchecked so that run's catch turns the failure into an error result.
            throw new RuntimeException(ex);
        } finally {
            // Both statements and the connection are closed whether or not the copy succeeded.
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(pstmt);
            JdbcUtils.closeConnection(conn);
        }
    }

    /**
     * Follows the same steps as transferNumberMainTask, applied to fd_content_simple of
     * sys_number_main_flow.
     */
    @SuppressWarnings("resource")
    private void transferNumberMainFlowTask() {
        DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
        Connection conn = null;
        PreparedStatement ps = null;
        PreparedStatement pstmt = null;
        try {
            conn = dataSource.getConnection();
            String sql = "select fd_content_simple as contentsimple, fd_id as fdid from sys_number_main_flow where fd_content_simple_clob is null";
            ps = conn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            Map<String, String> data = new HashMap<String, String>();
            while (rs.next()) {
                String fdContentSimple = rs.getString("contentsimple");
                String fdId = rs.getString("fdid");
                if (StringUtil.isNotNull(fdContentSimple)) {
                    data.put(fdId, fdContentSimple);
                }
            }

            String updatesql = "update sys_number_main_flow set fd_content_simple_clob = ? where fd_id = ?";
            pstmt = conn.prepareStatement(updatesql);
            int count = 0;
            for (String fdId : data.keySet()) {
                count++;
                pstmt.setString(1, data.get(fdId));
                pstmt.setString(2, fdId);
                pstmt.addBatch();
                // Uses the same batching rule as the main table: every 100 rows plus the final
                // row.
                if (count % 100 == 0 || count == data.size()) {
                    pstmt.executeBatch();
                }
            }
        } catch (Exception ex) {
            logger.error("获取contentsimple出错：" + ex);
            throw new RuntimeException(ex);
        } finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(pstmt);
            JdbcUtils.closeConnection(conn);
        }
    }
}
