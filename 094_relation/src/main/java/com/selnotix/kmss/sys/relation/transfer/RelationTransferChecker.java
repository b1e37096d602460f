/*
 * Decides whether the relation data transfer still needs to run. It reports not-run, so the
 * transfer should run, only when table SYS_RELATION_STATIC exists and holds at least one row. It
 * reports run when the table is absent or empty. Any exception is printed and reported as not-run.
 * isExitTable checks for the table through JDBC metadata before Hibernate queries it.
 */
package com.selnotix.kmss.sys.relation.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.config.loader.datasource.KmssDataSourceFactory;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.jdbc.support.JdbcUtils;

public class RelationTransferChecker implements ISysAdminTransferChecker {

    @Override
    public SysAdminTransferCheckResult check(SysAdminTransferCheckContext context) {
        try {

            // 拿不到表的时候，不执行迁移
            DataSource ds = KmssDataSourceFactory.createDataSource();
            if(!isExitTable(ds)) {
                // A missing table means there is nothing to move, so the task counts as already
                // done.
                return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
            }

            IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
            Session session = dao.getHibernateSession();
            Query query = session.createSQLQuery("select count(*) from sys_relation_static ");
            List<Number> ss = query.list();

            // 拿不到数据，不要执行迁移代码
            if(!ss.isEmpty() && ss.get(0).longValue() > 0) {
                // At least one row in sys_relation_static means old data exists to be moved.
                return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
            }

        } catch(Exception e) {
            // 异常报出来问题
            e.printStackTrace();
            return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
        }
        // Errors return above, so a failed check does not mark the task as run.
        return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
    }


    /**
     * Looks the table up through JDBC metadata, so its absence gives false rather than a failing
     * query.
     */
    private boolean isExitTable(DataSource ds) throws SQLException {
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = ds.getConnection();
            DatabaseMetaData dmd = conn.getMetaData();

            // A missing config value makes equals throw, and check then returns not-run.
            String kmssConfigString = ResourceUtil.getKmssConfigString("hibernate.connection.driverClass");
            if(kmssConfigString.equals("oracle.jdbc.driver.OracleDriver")) {
                String userName = conn.getMetaData().getUserName();
                // With the Oracle driver, the search is limited to the schema named by the
                // connection's user name, and the upper-case table name is matched.
                rs = dmd.getTables(null, userName, "SYS_RELATION_STATIC", new String[]{"TABLE"});
            } else {
                // Other drivers search without a schema filter.
                rs = dmd.getTables(null, null, "SYS_RELATION_STATIC", new String[]{"TABLE"});
            }


            if (!rs.next()) {
                return false;
            }
        } finally {
            // Spring's JdbcUtils accepts nulls here, so a failure before either resource is opened
            // still reaches the closing code.
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeConnection(conn);
        }

        return true;
    }
}
