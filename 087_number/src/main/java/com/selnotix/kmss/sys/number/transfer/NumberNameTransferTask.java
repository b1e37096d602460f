/*
 * Fills in the missing fd_name of sys_number_main rows, using the document that each number rule
 * is mapped to. run first fetches the service. getNeedUpdatedRecords then joins sys_number_main
 * with sys_number_main_mapp for rows whose fd_name is null, and groups each pair of main id and
 * model id by model name. updateSysNumberMain loads each mapped document through the Hibernate
 * session, derives a name from the document's dictionary display property, and writes that name
 * back with a JDBC update. One connection and its two prepared statements are cached per thread,
 * and release closes them after the update loop or when the search fails.
 */
package com.selnotix.kmss.sys.number.transfer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;
import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * <p>
 * 迁移原编号（SYS_NUMBER_MAIN 表）中没有 fdName 的数据
 */
public class NumberNameTransferTask implements ISysAdminTransferTask {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Assigned at the start of each run, and getFdNameFromSysDictModel reads it, so it must be set
     * before any record is processed.
     */
    private ISysNumberMainService sysNumberMainService;

    /**
     * The per-thread connection that the search and update statements share; getDatabaseConnection
     * creates it lazily and release clears it.
     */
    private ThreadLocal<Connection> connThreadLocal = new ThreadLocal<>();

    private ThreadLocal<PreparedStatement> updatePreparedStatementThreadLocal = new ThreadLocal<>();

    private ThreadLocal<PreparedStatement> getPreparedStatementThreadLocal = new ThreadLocal<>();

    /**
     * Parameter 1 is the new name and parameter 2 is the sys_number_main id.
     */
    private final static String UPDATE_SYS_NUMBER_MAIN_SQL = "UPDATE sys_number_main main "
            + "SET main.fd_name = ? "
            + "WHERE main.fd_id = ?";

    /**
     * Yields one row per mapping of a nameless number record, so a number mapped to several
     * documents produces several rows, each of which updates the same main id.
     */
    private final static String GET_SYS_NUMBER_MAIN_SQL = "SELECT main.fd_id as sysNumberMainId, mapping.fd_model_id as modelId, mapping.fd_model_name as modelName"
            + "\tFROM sys_number_main main INNER JOIN sys_number_main_mapp mapping ON main.fd_id = fd_number_id"
            + "\tWHERE main.fd_name is null";

    @Override
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
        sysNumberMainService = (ISysNumberMainService) SpringBeanUtil.getBean("sysNumberMainService");
        Map<String, JSONArray> records = getNeedUpdatedRecords();
        // All candidate rows are collected before the first update is issued, and both steps run
        // on the same per-thread connection.
        updateSysNumberMain(records);
        // OK is returned even when single records failed, because those failures are only logged.
        return SysAdminTransferResult.OK;
    }

    /**
     * 更新需要更新的记录（Map<String modelName, JSONArray jsonArray>）
     */
    private void updateSysNumberMain(Map<String, JSONArray> records) {
        // A failure on one record is logged and skipped, so the remaining records are still
        // processed.
        for (String modelName : records.keySet()) {
            JSONArray jsonArray = records.get(modelName);
            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject jsonObj = jsonArray.getJSONObject(index);
                try {
                    String fdName = getFdNameFromSysDictModel(modelName, jsonObj.getString("modelId"));
                    // An empty name leaves the row unchanged, which happens when no document, no
                    // dictionary model or no property value is found. The row stays null and is
                    // selected again by the search query.
                    if (StringUtil.isNotNull(fdName)) {
                        updateSysNumberMain(jsonObj.getString("sysNumberMainId"), fdName);
                    }
                } catch (Exception e) {
                    logger.error(e.toString());
                }
            }
        }
        // The cached statements and connection are closed only after every record is handled,
        // because each update reuses them.
        release();
    }

    /**
     * 获取需要更新的记录（Map<String modelName, JSONArray jsonArray>）
     */
    private Map<String, JSONArray> getNeedUpdatedRecords() {
        // Rows with the same model name share one array. For example, rows (A, m1, ModelX) and (B,
        // m2, ModelX) become {sysNumberMainId:A, modelId:m1} and {sysNumberMainId:B, modelId:m2}
        // under ModelX.
        Map<String, JSONArray> records = new HashMap<>(133);
        try {
            PreparedStatement ps = getSeachPreparedStatement();
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String modelName = rs.getString("modelName");
                JSONArray jsonArray = records.get(modelName);
                if (jsonArray == null) {
                    records.put(modelName, new JSONArray());
                    jsonArray = records.get(modelName);
                }
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("sysNumberMainId", rs.getString("sysNumberMainId"));
                jsonObj.put("modelId", rs.getString("modelId"));
                jsonArray.add(jsonObj);
            }
        } catch (SQLException e) {
            // On a failed search the cached resources are released before the rethrow, so run ends
            // without updating anything.
            logger.error(e.toString());
            release();
            throw new RuntimeException(e);
        }
        return records;
    }

    /**
     * 更新更新表SYS_NUMBER_MAIN字段fd_name
     */
    private void updateSysNumberMain(String id, String fdName) {
        try {
            // One prepared update is reused per thread; an SQL failure is logged, and only that
            // record is left unnamed.
            PreparedStatement ps = getUpdatePreparedStatement();
            ps.setString(1, fdName);
            ps.setString(2, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error(e.toString());
        }
    }

    private Connection getDatabaseConnection() throws SQLException {
        // Created once per thread and reused until release clears it.
        if (connThreadLocal.get() == null) {
            DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
            Connection conn = dataSource.getConnection();
            connThreadLocal.set(conn);
        }
        return connThreadLocal.get();
    }

    private PreparedStatement getSeachPreparedStatement() throws SQLException {
        // Prepared on the shared connection the first time it is needed.
        if (getPreparedStatementThreadLocal.get() == null) {
            PreparedStatement ps = getDatabaseConnection().prepareStatement(GET_SYS_NUMBER_MAIN_SQL);
            getPreparedStatementThreadLocal.set(ps);
        }
        return getPreparedStatementThreadLocal.get();
    }

    private PreparedStatement getUpdatePreparedStatement() throws SQLException {
        if (updatePreparedStatementThreadLocal.get() == null) {
            PreparedStatement ps = getDatabaseConnection().prepareStatement(UPDATE_SYS_NUMBER_MAIN_SQL);
            updatePreparedStatementThreadLocal.set(ps);
        }
        return updatePreparedStatementThreadLocal.get();
    }

    /**
     * Closes both statements before the connection they belong to, then empties the per-thread
     * slots so the next run on this thread opens a fresh connection. A statement that was never
     * prepared is null here, and JdbcUtils skips a null.
     */
    private void release() {
        JdbcUtils.closeStatement(updatePreparedStatementThreadLocal.get());
        JdbcUtils.closeStatement(getPreparedStatementThreadLocal.get());
        JdbcUtils.closeConnection(connThreadLocal.get());
        updatePreparedStatementThreadLocal.remove();
        getPreparedStatementThreadLocal.remove();
        connThreadLocal.remove();
        updatePreparedStatementThreadLocal.set(null);
        getPreparedStatementThreadLocal.set(null);
        connThreadLocal.set(null);
    }

    /**
     * 使用 Hibernate 生成 FdName
     */
    private String getFdNameFromSysDictModel(String modelName, String modelId) throws HibernateException, Exception {
        // The name is chosen in this order: the dictionary display property when one is set,
        // otherwise fdName, and if that is empty, docSubject. For example, a model with no display
        // property, an empty fdName and the docSubject "Contract" yields "Contract". A missing
        // property makes BeanUtils throw, and the caller logs the error and skips the record.
        String fdName = null;
        // 1. 从原表取出数据
        Object model = sysNumberMainService.getBaseDao().getHibernateSession().get(modelName, modelId);
        if (model != null) {
            // 2. 获取显示属性
            SysDictModel sysDictModel = SysDataDict.getInstance().getModel(ModelUtil.getModelClassName(model));
            if (sysDictModel != null) {
                String displayProperty = sysDictModel.getDisplayProperty();
                if (StringUtil.isNull(displayProperty)) {
                    // 3. 使用 BeanUtils 获取属性
                    fdName = BeanUtils.getProperty(model, "fdName");
                    if (StringUtil.isNull(fdName)) {
                        fdName = BeanUtils.getProperty(model, "docSubject");
                    }
                } else {
                    fdName = BeanUtils.getProperty(model, displayProperty);
                }
            }
        }
        return fdName;
    }
}
