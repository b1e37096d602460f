/*
 * Renumbers the position column of three person tables so that persons under each fd_main_id are
 * numbered 0, 1, 2 and so on, in the order the database returns them. run finds its own transfer
 * task by UUID. When that task's status is not 1, it processes km_imissive_send_mperson,
 * km_imissive_send_cperson and km_imissive_send_rperson, in that order, through
 * transferDataByTbName. Each table is read whole into a map from main id to person ids and then
 * updated in a transaction of its own.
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

/**
 * 按fd_main_id分组，重新设置km_imissive_send_*person表中人员的排序号
 */
public class KmImissivePersonTask extends KmImissivePersonChecker implements ISysAdminTransferTask {
    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        // The UUID from the context selects which stored task record this run belongs to.
        String uuid = sysAdminTransferContext.getUUID();
        ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
                .getBean("sysAdminTransferTaskService");
        try {
            List list = new ArrayList();
            list = sysAdminTransferTaskService.getBaseDao()
                    .findValue(null, "sysAdminTransferTask.fdUuid='" + uuid +"'", null);
            // If no task has this UUID, get(0) throws and the task reports an error result.
            SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask) list.get(0);
            // Each table commits on its own. If a later table throws, the earlier tables keep
            // their new positions, the remaining ones are not touched, and run returns the error
            // result.
            if (sysAdminTransferTask.getFdStatus() != 1){
                //分别针对主送，抄送，抄报进行排序
                transferDataByTbName("km_imissive_send_mperson");
                transferDataByTbName("km_imissive_send_cperson");
                transferDataByTbName("km_imissive_send_rperson");
            }
        } catch (Exception e) {
            logger.error("执行旧数据迁移为空异常",e);
            return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, e.getLocalizedMessage(),
                    e);
        }
        return SysAdminTransferResult.OK;
    }

    /**
     * 迁移对应表数据
     * @param otbName 表名
     * @throws SQLException
     */
    public void transferDataByTbName(String otbName) throws SQLException {
        //结构如下：{"fdMainId_1":["fdPersonId_1","fdPersonId_2"],"fdMainId_2":["fdPersonId_1","fdPersonId_2"]}
        Map<String, List> map = new HashMap();
        ResultSet rs = null;
        PreparedStatement ps_select = null;
        PreparedStatement ps_insert = null;
        DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
        Connection conn = dataSource.getConnection();
        boolean autoCommit = true;
        try {
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            // The table name goes into both SQL strings as given, so the table must have
            // fd_main_id, fd_person_id and position columns.
            ps_insert = conn.prepareStatement("update " + otbName +" set position = ? where fd_main_id = ? and fd_person_id = ?");
            // ORDER BY covers only fd_main_id, so the order of persons within one main id, and
            // therefore their positions, is whatever order the database returns.
            ps_select = conn.prepareStatement("select fd_main_id,fd_person_id from  " + otbName + "  ORDER BY fd_main_id");
            rs = ps_select.executeQuery();
            //取到对应表里所有数据
            while (rs.next()) {
                // Each main id's list keeps persons in read order. For example, rows (A,P1),
                // (A,P2), (B,P3) give A→[P1,P2] and B→[P3].
                String fdMainId = rs.getString(1);
                String fdPersonId = rs.getString(2);
                //判断map里是否存在即将存取到Map的主数据id，存在则将相关的人加到当前键值下的List中
                if (map.containsKey(fdMainId)){
                    List l = map.get(fdMainId);
                    l.add(fdPersonId);
                    continue;
                } else {
                    List valueList = new ArrayList();
                    valueList.add(fdPersonId);
                    map.put(fdMainId,valueList);
                }
            }

            //遍历map，修改对应表中数据
            for (Map.Entry<String, List> entry: map.entrySet()){
                String fd_main_id = entry.getKey();
                List fd_person_ids = entry.getValue();
                //顺序为List索引的顺位
                for (int i=0;i<fd_person_ids.size();i++){
                    // Positions are list indexes starting at zero: P1 gets 0, P2 gets 1, and B's
                    // only person P3 gets 0. If a main id lists the same person twice, both
                    // updates hit the same rows and the later index is the one kept.
                    ps_insert.setInt(1,i);
                    ps_insert.setString(2,fd_main_id);
                    ps_insert.setString(3, (String) fd_person_ids.get(i));
                    ps_insert.addBatch();
                }
                // One batch per main id. HashMap order decides which main id goes first, which
                // does not change the result because each batch touches only its own main id.
                ps_insert.executeBatch();
            }
            // All updates for this table commit together; a SQLException rolls them back and is
            // rethrown to run.
            conn.commit();
        } catch (SQLException e) {
            logger.error("迁移失败",e);
            conn.rollback();
            throw e;
        } finally {
            JdbcUtils.closeStatement(ps_select);
            JdbcUtils.closeStatement(ps_insert);
            try {
                // Restoring auto-commit is best effort; a failure is ignored so the connection is
                // still closed.
                conn.setAutoCommit(autoCommit);
            } catch (SQLException ignore) {
            }
            JdbcUtils.closeConnection(conn);
        }
    }
}
