/*
 * Stores configurations for database tables defined by forms, generates Hibernate mapping XML for
 * the published ones, and keeps the running Hibernate session factory and an entity cache in step
 * with them. Add, update and delete persist the record and notify other cluster nodes through
 * MessageCenter. They then either schedule a delayed full rebuild on a daemon Timer or append only
 * this table's mapping to the session factory at once. A full rebuild reads every published
 * configuration, rewrites the xform mapping directory from scratch, reloads that directory into
 * the session factory and then refreshes the cache, in that order. Other helpers read JDBC
 * metadata to find existing tables and columns, move clashing tables aside, widen string columns,
 * and copy history rows in parallel batches.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.config.loader.HibernateConfiguration;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.config.loader.SessionFactoryWraper;
import com.selnotix.kmss.sys.metadata.dao.ISysMetadataDao;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.xform.base.model.MoveResultModel;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTableTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDBHbmBuilder;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableTemplateService;
import com.selnotix.kmss.sys.xform.service.SysFormFileMannager;
import com.selnotix.kmss.sys.xform.service.XFormCacheManager;
import com.selnotix.kmss.sys.xform.util.MoveHistoryDataTask;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;

/**
 * Spring-wired service: the mapping builder, the rename-record service and the cache manager are
 * injected through setters and must be set before add, update or rebuild is called.
 */
public class SysFormDbTableServiceImp extends BaseServiceImp
        implements ISysFormDbTableService {

    private static final Log logger = LogFactory
            .getLog(SysFormDbTableServiceImp.class);

    /**
     * Produces the mapping XML text for one table configuration; used only by buildHbmContent.
     */
    private ISysFormDBHbmBuilder builder;

    /**
     * Persists one old-name/new-name record each time renameTable moves an existing table aside.
     */
    private ISysFormDbTableTemplateService sysFormDbTableTemplateService;

    public void setSysFormDbTableTemplateService(
            ISysFormDbTableTemplateService sysFormDbTableTemplateService) {
        this.sysFormDbTableTemplateService = sysFormDbTableTemplateService;
    }

    public void setBuilder(ISysFormDBHbmBuilder builder) {
        this.builder = builder;
    }

    /**
     * Returns an empty string for an unpublished main table and then leaves its sub-tables
     * untouched. Otherwise it stores fresh XML on the main table and on each published sub-table
     * and returns the main table's XML. Callers run it before saving so the persisted record
     * carries the new mapping, and they pass the result to updateDataBaseField, which skips empty
     * input.
     */
    private String buildHbmContent(SysFormDbTable table) throws Exception {
        if (!table.getFdIsPublish()) {
            return "";
        }
        String hbm = builder.build(table);
        table.setFdHbm(hbm);
        for (SysFormDbTable t : table.getFdTables()) {
            if (t.getFdIsPublish()) {
                t.setFdHbm(builder.build(t));
            }
        }
        return hbm;
    }

    /**
     * A message goes to the other cluster nodes only when it carries a non-empty table id;
     * otherwise a warning is logged and nothing is sent. deleteByFormId passes the placeholder
     * "empty", so its message is always sent.
     */
    private void sendMessage(SysFormDbMessage msg) throws Exception {
        if (StringUtil.isNotNull(msg.getTableId())) {
            MessageCenter.getInstance().sendToOther(msg);
        } else {
            logger.warn("企图发送空消息 :" + msg.getClass().getName());
        }
    }

    /**
     * Maps a form id to its Hibernate entity name. reBuildAllCache clears and refills it
     * wholesale, while appendHbmToSession puts a single entry.
     */
    private XFormCacheManager cacheManager;

    public void setCacheManager(XFormCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    private String getFileName(SysFormDbTable table) {
        return getFileName(table.getFdId(), table.getFdTable());
    }

    /**
     * Example: id "abc" and table "ekp_x" give "abc_ekp_x.hbm.xml". Both the full rewrite and the
     * single-file rewrite use this name, so a table always maps to the same file in the xform
     * directory.
     */
    private String getFileName(String id, String table) {
        return id + "_" + table + ".hbm.xml";
    }

    /**
     * Example: id "abc" gives "ekp_model_abc", the entity name the cache stores against the form
     * id.
     */
    private String getEntityName(String id) {
        return "ekp_model_" + id;
    }

    /**
     * Runs on the timer thread. It fetches the service from Spring by bean name, so rebuild is
     * invoked on the Spring bean rather than directly on this object. Exceptions are logged and
     * not rethrown, because an exception escaping a TimerTask would end the Timer's thread and
     * stop all later rebuilds.
     */
    private class RebuildSessionTask extends TimerTask {

        public void run() {
            try {
                logger.info("重新生成Hibernate配置文件...");
                ISysFormDbTableService tableService = (ISysFormDbTableService) SpringBeanUtil
                        .getBean("sysFormDbTableService");
                tableService.rebuild();
                logger.info("重启Hibernate Seesion完成！");
            } catch (Exception e) {
                logger.error("重启Hibernate Seesion失败！", e);
            }
        }
    }

    /**
     * Daemon timer, so it does not keep the JVM alive. There is one per service instance, and
     * every scheduled rebuild shares its single thread, so rebuilds run one after another.
     */
    private Timer timer = new Timer("rebuildSessionTask", true);

    /**
     * The delay is in seconds: 2 becomes 2000 ms and 6 becomes 6000 ms. purge only drops cancelled
     * tasks from the queue, so tasks scheduled earlier still run, and several quick changes each
     * lead to a rebuild.
     */
    private void doRebuildSession(int delay) {
        timer.purge();
        // A fresh TimerTask is needed on every call because a TimerTask instance cannot be
        // scheduled twice.
        TimerTask rebuildSessionTask = new RebuildSessionTask();
        timer.schedule(rebuildSessionTask, 1000 * delay);
    }

    private void doRebuildSession() {
        doRebuildSession(2);
    }

    /**
     * Order matters: the files must be written before rebuildSession reads the directory, and the
     * cache is refilled only once the session factory knows the entities.
     */
    public void rebuild() throws Exception {
        List<SysFormDbTable> tables = reBuildAllHbmFiles();
        rebuildSession();
        reBuildAllCache(tables);
    }

    private void rebuildSession() throws Exception {
        // The "&" prefix makes Spring return the factory bean itself rather than the session
        // factory it produces, which is what exposes putIntoSessionFactory.
        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");
        HibernateConfiguration hibernateConfiguration = new HibernateConfiguration();
        SysFormFileMannager sffm = SysFormFileMannager.getInstance();
        // Every mapping file currently in the xform directory is loaded into a new configuration,
        // which is then merged into the live session factory.
        File xformHbm = new File(sffm.getXFormHbmRoot());
        hibernateConfiguration.addDirectory(xformHbm);
        sessionFactory.putIntoSessionFactory(hibernateConfiguration);
    }

    /**
     * fdId is not used; the call only schedules a full rebuild 6 seconds later.
     */
    public void publishHbm(String fdId) throws Exception {
        doRebuildSession(6);
    }

    /**
     * Removes every configuration of the form through super.delete, which bypasses this class's
     * delete. No per-table message or rebuild is produced that way. After the loop, one cancel
     * message with placeholder values is sent and one rebuild is scheduled 2 seconds later. When
     * the form has no rows, it returns before sending anything.
     */
    public void deleteByFormId(String formId) throws Exception {
        HQLInfo info = new HQLInfo();
        info.setWhereBlock("fdFormId = :fdFormId");
        info.setParameter("fdFormId", formId);
        List<?> list = findList(info);
        if (ArrayUtil.isEmpty(list)) {
            return;
        }
        Iterator<?> it = list.iterator();
        while (it.hasNext()) {
            SysFormDbTable table = (SysFormDbTable) it.next();
            super.delete(table);
        }

        sendMessage(new SysFormDbCancelMessage("empty", "empty", "empty",
                "empty"));

        doRebuildSession();
    }

    public List findTemplate(String tableName) throws Exception {

        // Returns every stored configuration whose fdTable equals the given name, or an empty list
        // when none match.
        HQLInfo info = new HQLInfo();
        info.setWhereBlock("fdTable = :fdTable");
        info.setParameter("fdTable", tableName);
        List<?> list = findList(info);
        return list;

    }

    public void cancelHbm(String fdId, String tableName, String formId,
            String subIds) throws Exception {
        // The arguments are not used; the call only schedules a full rebuild 5 seconds later.
        doRebuildSession(5);
    }

    // “一键处理”按钮方法调用
    public List getTables() throws SQLException {
        // Lists physical tables whose names start with the ekp prefix by reading JDBC metadata on
        // a connection taken straight from the provider and closed in finally. In a metadata name
        // pattern "%" matches any run of characters and "_" matches any single character.
        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");
        SessionFactoryWraper sessionFactoryWraper = (SessionFactoryWraper) sessionFactory
                .getHibernateSessionFactory();
        Connection connection = sessionFactoryWraper.getConnectionProvider()
                .getConnection();
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = null;
            String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
            // The upper-case pattern is used for Oracle dialect settings, since Oracle stores
            // unquoted table names in upper case and metadata patterns match case-sensitively.
            if (dialect.toLowerCase().indexOf("oracle") > 0) {
                rs = metaData.getTables(null, null, "EKP_%", new String[] {
                        "TABLE" });
            } else {
                rs = metaData.getTables(null, null, "ekp_%", new String[] {
                        "TABLE" });
            }
            ArrayList<Object> rtn = new ArrayList<Object>();
            // The returned list holds only the non-null TABLE_NAME strings; add compares them to
            // configured names case-insensitively.
            while (rs.next()) {
                Object value = rs.getString("TABLE_NAME");
                if (value != null) {
                    rtn.add(value);
                }
            }
            rs.close();
            return rtn;
        } finally {
            connection.close();
        }
    }

    // 第一次发布时，对存在的表进行重命名操作
    public void renameTable(IBaseModel modelObj) throws Exception {
        // Called from add when a configured table name already exists in the database. An empty
        // table is dropped outright. A table with rows is renamed to a backup name, and the
        // old/new pair is stored through the rename-record service. Failures are logged and
        // rethrown to the caller.
        SysFormDbTable table = (SysFormDbTable) modelObj;
        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");
        SessionFactoryWraper sessionFactoryWraper = (SessionFactoryWraper) sessionFactory
                .getHibernateSessionFactory();
        Connection connection = null;
        Statement stmt = null;
        ResultSet resultSet = null;
        try {
            connection = sessionFactoryWraper.getConnectionProvider()
                    .getConnection();
            stmt = connection.createStatement();
            // The table name is concatenated into the SQL, so it must come from the stored
            // configuration.
            String sql = "select count(*) from " + table.getFdTable();
            resultSet = stmt.executeQuery(sql);
            int size = 0;
            // A count query returns one row, so only the first row is read.
            while (resultSet.next()) {
                size = resultSet.getInt(1);
                break;
            }

            if (size == 0) {
                stmt.execute("DROP TABLE " + table.getFdTable());
                return;
            }
            Date date = new Date();
            String dateStr = DateUtil.convertDateToString(date,
                    DateUtil.PATTERN_DATETIME);
            String[] dateTimeStrs = dateStr.split(" ");
            // 去掉横线和冒号
            dateStr = dateTimeStrs[0].replaceAll("-", "")
                    + dateTimeStrs[1].replaceAll(":", "");

            String renameSql = "";
            SysFormDbTableTemplate sysFormDbTableTemplate = new SysFormDbTableTemplate();
            String oldTableName = table.getFdTable();
            // The backup name is "ekp_bak_" plus the first 20 characters of a generated id, 28
            // characters in all, which keeps it under the ekp prefix that getTables lists.
            String newTableName = "ekp_bak_"
                    + IDGenerator.generateID().substring(0, 20);
            // The rename syntax is chosen per database dialect by getDBTypeRenameSql.
            renameSql = getDBTypeRenameSql(oldTableName, newTableName);
            stmt.execute(renameSql);

            sysFormDbTableTemplate = new SysFormDbTableTemplate();
            sysFormDbTableTemplate.setFdId(IDGenerator.generateID());
            sysFormDbTableTemplate.setOldTableName(oldTableName);
            sysFormDbTableTemplate.setNewTableName(newTableName);
            sysFormDbTableTemplate.setCreateTime(new Date());
            sysFormDbTableTemplateService.add(sysFormDbTableTemplate);

        } catch (Exception e) {
            logger.error("重命名表失败!", e);
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    logger.error("close resultSet error", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    logger.error("close Statement error", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.error("close Connection error", e);
                }
            }
        }
    }

    /**
     * Reads a native count result. The driver may return different Number subclasses, so the value
     * is read through Number. A null or empty list gives 0.
     */
    private int getCount(List<?> rs) {
        if (rs != null && !rs.isEmpty()) {
            return ((Number) rs.get(0)).intValue();
        }
        return 0;
    }

    // 判断数据库中是否存在该表及字段
    private boolean isExistingColumn(String tableName, String colName)
            throws SQLException {
        // Returns false for null or empty names without touching the database. Metadata lookups
        // match case-sensitively against however the database stored the name, so the table name
        // is tried as given, then upper case, then lower case. The first variant with a matching
        // column returns true, and the connection is closed in every case.
        if (StringUtil.isNull(tableName) || StringUtil.isNull(colName)) {
            return false;
        }
        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");
        SessionFactoryWraper sessionFactoryWraper = (SessionFactoryWraper) sessionFactory
                .getHibernateSessionFactory();
        Connection connection = sessionFactoryWraper.getConnectionProvider()
                .getConnection();
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            String[] candidates = new String[] { tableName,
                    tableName.toUpperCase(), tableName.toLowerCase() };
            for (String candidate : candidates) {
                ResultSet rs = metaData.getColumns(null, null, candidate, null);
                try {
                    while (rs.next()) {
                        // getColumns treats "_" in the name as a wildcard and can return other
                        // tables, so each row's table and column names are checked again, ignoring
                        // case.
                        if (tableName.equalsIgnoreCase(
                                rs.getString("TABLE_NAME"))
                                && colName.equalsIgnoreCase(
                                        rs.getString("COLUMN_NAME"))) {
                            return true;
                        }
                    }
                } finally {
                    rs.close();
                }
            }
            return false;
        } finally {
            connection.close();
        }
    }

    /**
     * Only modelId is bound as a parameter; the table and column names are concatenated into the
     * SQL, so they are checked against database metadata first, and an unknown name raises
     * IllegalArgumentException. The total counts rows of tableName whose colName equals modelId
     * and whose fd_id is absent from modelTable. Those ids are fetched in pages of 1000 and each
     * page is handed to a pool task. The success count is the sum of the task results and the
     * error count is total minus success.
     */
    @Override
    public MoveResultModel moveMappingHistoryData(String tableName,
            String colName, String modelTable, String modelId,
            String fdModelName) {
        boolean validNames;
        try {
            validNames = isExistingColumn(tableName, colName)
                    && isExistingColumn(modelTable, "fd_id");
        } catch (SQLException e) {
            logger.error("获取表结构信息失败", e);
            validNames = false;
        }
        if (!validNames) {
            throw new IllegalArgumentException(
                    "unknown table or column: " + tableName + "." + colName
                            + ", " + modelTable);
        }
        MoveResultModel moveResultModel = new MoveResultModel();
        Session session = getBaseDao().getHibernateSession();
        // 新sql统计主表中待办与历史表中的数据差
        Date start = new Date();
        // Counts the pending rows once, before any task starts; this number becomes the total in
        // the result.
        String csql = "select count(main.fd_id) from " + tableName
                + " main where main." + colName
                + "=? and main.fd_id not in (select t.fd_id from " + modelTable
                + " t where t.fd_id = main.fd_id)";
        List<?> coutList = session.createSQLQuery(csql).setParameter(0, modelId)
                .list();
        int total = 0;
        total = getCount(coutList);
        Date end1 = new Date();
        logger.warn(
                "获取待办需要迁移数据耗时： " + (end1.getTime() - start.getTime()) / 1000
                        + "秒");
        logger.warn(
                "待办需要迁移创建者的记录数为 " + total + " 条");

        int success = 0;
        ThreadFactory factory = new NamedThreadFactory(
                "ekp_move_history_thread");
        // Fifteen named worker threads; the pool is created per call and shut down in finally.
        ExecutorService exs = Executors.newFixedThreadPool(15, factory);
        CompletionService<Integer> completionService = new ExecutorCompletionService<Integer>(
                exs);
        List<Integer> list = new ArrayList<Integer>();
        List<Future<Integer>> futureList = new ArrayList<Future<Integer>>();
        try {
            boolean ret = true;
            int count = 1;
            int rowSize = 1000;
            String lastId = null;
            // Uses keyset paging: the first page has no lower bound, and each later page asks for
            // fd_id greater than the last id seen, ordered by fd_id. Example: 2500 pending rows
            // give pages of 1000, 1000 and 500, then an empty page that ends the loop.
            while (ret) {
                List<String> fdIds = new ArrayList<String>();
                try {
                    String sql = "select main.fd_id"
                            + " from " + tableName
                            + " main where main." + colName
                            + "=?"
                            + (lastId != null ? " and main.fd_id > ?" : "")
                            + " and main.fd_id not in (select t.fd_id"
                            + " from " + modelTable
                            + " t where t.fd_id = main.fd_id)"
                            + " order by main.fd_id";
                    SQLQuery query = session.createSQLQuery(sql);
                    query.setParameter(0, modelId);
                    if (lastId != null) {
                        query.setParameter(1, lastId);
                    }
                    // If the query throws, fdIds stays the empty list created above, so the loop
                    // ends after this page.
                    fdIds = query.setMaxResults(rowSize).list();
                    if (!fdIds.isEmpty()) {
                        lastId = fdIds.get(fdIds.size() - 1);
                    }
                } catch (Exception e) {
                    logger.error("查询sql出错", e);
                }

                // fdIds应该不为null,若为null,需要进一步分析原因
                logger.info("丢到任务集合:" + (fdIds != null ? fdIds.size() : 0));
                boolean isNextPage = true;

                // Each non-empty page becomes one MoveHistoryDataTask, and its future is kept in
                // submission order.
                if (fdIds.size() != 0) {
                    futureList.add(
                            completionService
                                    .submit(new MoveHistoryDataTask(
                                            fdIds, fdModelName, modelId))
                    );
                }
                if (fdIds.size() == 0) {
                    ret = false;
                }
                if (!isNextPage) {
                    logger.warn(
                            "已完成第 " + count + " 块的更新");
                    count++;
                }
            }
            // Waits on each future in submission order; get blocks until that task finishes. An
            // exception from any task jumps to the catch, and the results not yet collected are
            // left out of the success count.
            for (Future<Integer> future : futureList) {
                logger.warn("====================");
                Integer result = future.get();
                logger.warn("任务result="
                        + result + "获取到结果!" + new Date());
                list.add(result);
            }
        } catch (Exception e) {
            logger.error("同步任务出现异常", e);
        } finally {
            // 关闭线程池
            exs.shutdown();
        }
        session.flush();
        session.clear();
        if (CollectionUtils.isNotEmpty(list)) {
            for (Integer taskResult : list) {
                success = success + taskResult;
            }
        }

        // Example: total 2500 with task results 1000, 1000 and 480 gives success 2480 and error
        // 20.
        moveResultModel.setError(total - success);
        moveResultModel.setSuccess(success);
        moveResultModel.setTotal(total);
        Date end2 = new Date();
        logger.info(
                "更新待办创建者耗时： "
                        + (end2.getTime() - end1.getTime()) / 1000 + "秒");
        Date end3 = new Date();
        logger.info(
                "更新待办创建者总耗时： "
                        + (end3.getTime() - start.getTime()) / 1000 + "秒");
        return moveResultModel;
    }

    /**
     * Builds the mapping XML before saving so the stored record holds it. For "auto" tables that
     * are not one-key, every existing ekp table is compared case-insensitively with the main table
     * and with each sub-table, and a clash is moved aside or dropped by renameTable. Afterwards it
     * notifies other nodes and schedules a full rebuild 2 seconds later.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysFormDbTable table = (SysFormDbTable) modelObj;
        buildHbmContent(table);
        String id = super.add(modelObj);

        if ("auto".equalsIgnoreCase(table.getFdTableType())
                && !table.getFdIsOneKey()) {
            // 判断表名是否在数据库中存在，如果存在，则修改名称
            String tableName = table.getFdTable();
            List<SysFormDbTable> subTables = table.getFdTables();
            List tableList = getTables();
            for (int i = 0; i < tableList.size(); i++) {
                // Example: the existing "ekp_a" and the configured "EKP_A" both upper-case to
                // "EKP_A", so the table is treated as a clash.
                String str = ((String) tableList.get(i)).toUpperCase();
                // 主表表名验证
                if (tableName.toUpperCase().equals(str)) {
                    renameTable(table);
                }
                // 子表表名验证
                if (!ArrayUtil.isEmpty(tableList)) {
                    // 此处简单，直接调用主表重命名方法，因为该方法直接获取表名
                    for (int index = 0; index < subTables.size(); index++) {
                        SysFormDbTable subSysFormDbTable = subTables.get(index);
                        String subTableName = subSysFormDbTable.getFdTable()
                                .toUpperCase();
                        if (subTableName.toUpperCase().equals(str)) {
                            renameTable(subSysFormDbTable);
                        }
                    }
                }
            }
        }

        sendMessage(new SysFormDbPublishMessage(table.getFdId()));

        doRebuildSession();

        return id;
    }

    /**
     * Builds the sub-table list as "id|table," per entry before the record is removed, for example
     * "s1|ekp_s1,s2|ekp_s2," with a trailing comma. It then deletes, notifies other nodes with the
     * main table's id, name and form id, and schedules a rebuild 2 seconds later.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        SysFormDbTable table = (SysFormDbTable) modelObj;
        StringBuilder subIds = new StringBuilder();
        for (SysFormDbTable t : table.getFdTables()) {
            subIds.append(t.getFdId()).append("|").append(t.getFdTable());
            subIds.append(",");
        }

        super.delete(modelObj);
        sendMessage(new SysFormDbCancelMessage(table.getFdId(),
                table.getFdName(), table.getFdFormId(), subIds.toString()));

        doRebuildSession();
    }

    // 判断某表是否已存在时
    public boolean isExitedTable(String tableName, Connection con)
            throws SQLException {
        // Uses the caller's connection and leaves it open. The name is passed as a metadata
        // pattern as given, so case must match how the database stored it. The result is true when
        // at least one table row comes back.
        DatabaseMetaData metaData = con.getMetaData();
        ResultSet rs = metaData.getTables(null, null, tableName, null);
        try {
            if (rs.next()) {// 如果表名存在，返回true
                return true;
            }
            return false;
        } finally {
            rs.close();
        }
    }

    // 获取创建这个备份表的语句
    public String getDBTypeCreateSql(String tableName) {
        // Only builds the statement text and does not execute it. The default text is the same as
        // the SQL Server and MySQL branches. Oracle uses varchar2 and DATE, and DB2 uses TIMESTAMP
        // and ends without a semicolon.
        String sql = "CREATE TABLE " + tableName
                + "(fd_id varchar(36),old_table_name varchar(36)," +
                "new_table_name varchar(36),create_time datetime);";
        String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
        // sqlserver数据库
        if (dialect.toLowerCase().indexOf("sqlserver") > 0) {
            sql = "CREATE TABLE " + tableName
                    + "(fd_id varchar(36),old_table_name varchar(36)," +
                    "new_table_name varchar(36),create_time datetime);";
        } else if (dialect.toLowerCase().indexOf("mysql") > 0) {
            sql = "CREATE TABLE " + tableName
                    + "(fd_id varchar(36),old_table_name varchar(36)," +
                    "new_table_name varchar(36),create_time datetime);";
        } else if (dialect.toLowerCase().indexOf("oracle") > 0) {
            sql = "CREATE TABLE " + tableName
                    + "(fd_id varchar2(36),old_table_name varchar2(36)," +
                    "new_table_name varchar2(36),create_time DATE);";
        } else if (dialect.toLowerCase().indexOf("db2") > 0) {
            sql = "CREATE TABLE " + tableName
                    + " (fd_id varchar(36),old_table_name varchar(36)," +
                    "new_table_name varchar(36),create_time TIMESTAMP)";
        }
        return sql;
    }

    // 获取修改表名的语句
    public String getDBTypeRenameSql(String oldTableName, String newTableName) {
        // Example for old "ekp_a" and new "ekp_bak_x": SQL Server gives "EXEC SP_RENAME 'ekp_a' ,
        // 'ekp_bak_x'", DB2 gives "RENAME TABLE ekp_a TO ekp_bak_x", and other dialects use "ALTER
        // TABLE ekp_a RENAME TO ekp_bak_x".
        String sql = "ALTER TABLE " + oldTableName + " RENAME TO "
                + newTableName;
        String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
        // sqlserver数据库
        if (dialect.toLowerCase().indexOf("sqlserver") > 0) {
            sql = "EXEC SP_RENAME '" + oldTableName + "' , '" + newTableName
                    + "'";
        } else if (dialect.toLowerCase().indexOf("mysql") > 0) {
            sql = "ALTER TABLE " + oldTableName + " RENAME TO "
                    + newTableName;
        } else if (dialect.toLowerCase().indexOf("oracle") > 0) {
            sql = "ALTER TABLE " + oldTableName + " RENAME TO "
                    + newTableName;
        } else if (dialect.toLowerCase().indexOf("db2") > 0) {
            sql = "RENAME TABLE " + oldTableName + " TO " + newTableName;
        }
        return sql;
    }

    // 将更改表名的历史数据保存
    public String getDBTypeInsertSql(String tableName, String oldTableName,
            String newTableName) {
        // Values go in column order: a generated id, the old name, the new name, and the current
        // time formatted with the datetime pattern, all as quoted literals. Every branch builds
        // the same text except DB2, which has no trailing semicolon.
        String sql = "INSERT INTO " + tableName + " values ('"
                + IDGenerator.generateID() + "','" + oldTableName
                + "','" + newTableName + "','"
                + DateUtil.convertDateToString(new Date(),
                        DateUtil.PATTERN_DATETIME)
                + "');";
        String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
        // sqlserver数据库
        if (dialect.toLowerCase().indexOf("sqlserver") > 0) {
            sql = "INSERT INTO " + tableName + " values ('"
                    + IDGenerator.generateID() + "','" + oldTableName
                    + "','" + newTableName + "','"
                    + DateUtil.convertDateToString(new Date(),
                            DateUtil.PATTERN_DATETIME)
                    + "');";

        } else if (dialect.toLowerCase().indexOf("mysql") > 0) {
            sql = "INSERT INTO " + tableName + " values ('"
                    + IDGenerator.generateID() + "','" + oldTableName
                    + "','" + newTableName + "','"
                    + DateUtil.convertDateToString(new Date(),
                            DateUtil.PATTERN_DATETIME)
                    + "');";
        } else if (dialect.toLowerCase().indexOf("oracle") > 0) {
            sql = "INSERT INTO " + tableName + " values ('"
                    + IDGenerator.generateID() + "','" + oldTableName
                    + "','" + newTableName + "','"
                    + DateUtil.convertDateToString(new Date(),
                            DateUtil.PATTERN_DATETIME)
                    + "');";
        } else if (dialect.toLowerCase().indexOf("db2") > 0) {
            sql = "INSERT INTO " + tableName + " values ('"
                    + IDGenerator.generateID() + "','" + oldTableName
                    + "','" + newTableName + "','"
                    + DateUtil.convertDateToString(new Date(),
                            DateUtil.PATTERN_DATETIME)
                    + "')";
        }
        return sql;
    }

    /**
     * The steps run in order: build the XML, save the record, notify other nodes, widen columns
     * for the main table and each published sub-table, then schedule a rebuild 2 seconds later. A
     * column change that fails throws after the record has already been saved.
     */
    public void update(IBaseModel modelObj) throws Exception {

        SysFormDbTable table = (SysFormDbTable) modelObj;
        String tabelHbm = buildHbmContent(table);
        // 待更新内容存到库中
        super.update(modelObj);

        sendMessage(new SysFormDbPublishMessage(table.getFdId()));

        // 立刻更新数据库字段
        updateDataBaseField(tabelHbm);
        for (SysFormDbTable t : table.getFdTables()) {
            if (t.getFdIsPublish()) {
                String hbm = t.getFdHbm();
                updateDataBaseField(hbm);
            }
        }
        doRebuildSession();
    }

    // 更新数据表字段，如果超出待更新长度，则更新数据库
    private void updateDataBaseField(String hbm) throws KmssException {

        // An empty mapping is skipped with a log entry. Otherwise the XML is parsed into a
        // throwaway configuration, compared with the live database metadata, and every needed
        // ALTER is collected first and then run in order on one statement. Any SQLException is
        // logged and rethrown as a RuntimeException, and the statement, connection and stream are
        // closed in finally.
        if (StringUtil.isNull(hbm)) {
            logger.error("系统没有hbm配置内容，不做校验（长度等）更新！");
            return;
        }
        logger.info("更新数据库表字段...");
        Connection connection = null;
        Statement stmt = null;
        ArrayList<String> sqlList = new ArrayList<String>();
        // hbm配置信息
        HibernateConfiguration hibernateConfiguration = new HibernateConfiguration();

        InputStream hbmStream = new ByteArrayInputStream(hbm.getBytes());
        hibernateConfiguration.addInputStream(hbmStream);
        Iterator tableIterator = hibernateConfiguration.getTableMappings();
        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");
        SessionFactoryWraper sessionFactoryWraper = (SessionFactoryWraper) sessionFactory
                .getHibernateSessionFactory();
        try {
            connection = sessionFactoryWraper.getConnectionProvider()
                    .getConnection();
            stmt = connection.createStatement();
            // 数据库表信息
            DatabaseMetaData databaseMetadata = connection.getMetaData();
            // Table mappings that name no schema or catalog fall back to these configuration
            // defaults for the metadata lookup.
            String defaultCatalog = hibernateConfiguration
                    .getProperty("hibernate.default_catalog");
            String defaultSchema = hibernateConfiguration
                    .getProperty("hibernate.default_schema");
            // Only the first table mapping in the XML is examined.
            if (tableIterator.hasNext()) {
                Table hbmTable = (Table) tableIterator.next();
                Iterator hbmColumnIterator = hbmTable.getColumnIterator();
                String tableName = hbmTable.getName();
                TableInfo tableInfo = TableInfo.read(databaseMetadata,
                        tableName,
                        hbmTable.getSchema() == null ? defaultSchema
                                : hbmTable.getSchema(),
                        hbmTable.getCatalog() == null ? defaultCatalog
                                : hbmTable.getCatalog());
                // A null TableInfo means the table does not exist yet, so nothing is changed.
                if (tableInfo != null) {
                    while (hbmColumnIterator.hasNext()) {
                        Column column = (Column) hbmColumnIterator.next();
                        TableInfo.ColumnInfo columnInfo = tableInfo
                                .getColumnMetadata(column.getName());
                        String sqlStr = "";
                        // A column that the database does not have is not added here; only
                        // existing columns are widened.
                        if (columnInfo == null) {
                            // 表中该字段不存在时
                            continue;
                        }
                        String columnType = column.getValue().getType()
                                .getName();
                        // Only Hibernate string columns are considered. A column is widened only
                        // when its mapped length is greater than the current size and at most
                        // 4000. Example: mapped 200 against a current 100 is widened to 200, while
                        // mapped 5000 and mapped 80 are both left alone, so a column never
                        // shrinks.
                        if (StringUtil.isNotNull(columnType) && columnType
                                .equalsIgnoreCase("String")) {
                            if (column.getLength() > columnInfo
                                    .getColumnSize()
                                    && column.getLength() <= 4000) {
                                sqlStr = getDbTypeSql(tableName,
                                        columnInfo.getName(),
                                        columnInfo.getTypeName(),
                                        column.getLength());
                                sqlList.add(sqlStr);
                            }

                        }

                    }
                }
            }

            for (int i = 0; i < sqlList.size(); i++) {
                String sql = sqlList.get(i);
                stmt.executeUpdate(sql);
                logger.info("更新sql语句：" + sql + "成功！");
            }
        } catch (SQLException e) {
            logger.error("更新数据库表字段失败!", e);
            throw new RuntimeException(e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    logger.error("close Statement error", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.error("close Connection error", e);
                }
            }
            if (hbmStream != null) {
                try {
                    hbmStream.close();
                } catch (Exception e) {
                    logger.error("close hbmFile error", e);
                }
            }
        }
    }

    // 修改字段的类型
    private String getDbTypeSql(String tableName, String columnName,
            String columnType,
            int columnLength) {
        // The type name comes from database metadata, so the column keeps its type and only its
        // length changes. Example for table t, column c, VARCHAR, 200: MySQL and the default give
        // "ALTER TABLE t MODIFY COLUMN c VARCHAR(200)", Oracle gives "ALTER TABLE t MODIFY c
        // VARCHAR(200)", and DB2 gives "ALTER TABLE t ALTER COLUMN c SET DATA TYPE VARCHAR(200)".
        String sql = "ALTER TABLE " + tableName + " MODIFY COLUMN "
                + columnName + " " + columnType + "("
                + columnLength + ")";
        String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
        if (dialect.toLowerCase().indexOf("sqlserver") > 0) {
            sql = "ALTER TABLE " + tableName + " ALTER COLUMN "
                    + columnName + " " + columnType + "("
                    + columnLength + ")";
        } else if (dialect.toLowerCase().indexOf("mysql") > 0) {
            sql = "ALTER TABLE " + tableName + " MODIFY COLUMN "
                    + columnName + " " + columnType + "("
                    + columnLength + ")";
        } else if (dialect.toLowerCase().indexOf("oracle") > 0) {
            sql = "ALTER TABLE " + tableName + " MODIFY "
                    + columnName + " " + columnType + "("
                    + columnLength + ")";
        } else if (dialect.toLowerCase().indexOf("db2") > 0) {
            sql = "ALTER TABLE " + tableName + " ALTER COLUMN "
                    + columnName + " SET DATA TYPE " + columnType + "("
                    + columnLength + ")";
        }
        return sql;
    }

    /**
     * Clears every entry, then adds one entry per published configuration, mapping its form id to
     * the entity name derived from its id. Two configurations with the same form id leave only the
     * last one in the cache.
     */
    private void reBuildAllCache(List<SysFormDbTable> tables) throws Exception {
        logger.info("清空所有缓存...");
        cacheManager.clearEntity();

        logger.info("设置持久化配置...");
        for (SysFormDbTable table : tables) {
            cacheManager.putEntity(table.getFdFormId(),
                    getEntityName(table.getFdId()));
        }
    }

    /**
     * Selects only published configurations with non-null mapping XML. The whole xform directory
     * is deleted and recreated, so mappings of deleted or unpublished tables are not loaded by the
     * next rebuildSession. One file is then written per selected configuration, and the list is
     * returned for the cache refresh.
     */
    private List<SysFormDbTable> reBuildAllHbmFiles() throws Exception {

        // 找所有配置
        HQLInfo info = new HQLInfo();
        info.setWhereBlock(
                "sysFormDbTable.fdHbm is not null and sysFormDbTable.fdIsPublish = true");
        List<SysFormDbTable> list = findList(info);
        if (logger.isInfoEnabled()) {
            logger.info("找到需要生成hibernate配置文件 ( " + list.size()
                    + " ) 条");
        }

        // 开始生成
        SysFormFileMannager sffm = SysFormFileMannager.getInstance();
        if (logger.isInfoEnabled()) {
            logger.info("删除 /xform 目录");
        }
        FileUtil.deleteDir(new File(sffm.getXFormHbmRoot()));

        if (logger.isInfoEnabled()) {
            logger.info("生成 /xform 目录");
        }
        new File(sffm.getXFormHbmRoot()).mkdirs();

        for (SysFormDbTable conf : list) {
            String fileName = sffm.getXFormHbmRoot() + getFileName(conf);
            sffm.writeFile(new File(fileName), conf.getFdHbm());
        }
        return list;
    }

    /**
     * Delegates the update to the metadata DAO looked up by bean name, and wraps any checked
     * exception in a RuntimeException.
     */
    @Override
    public void updateReMappingHistoryData(IExtendDataModel model) {

        ISysMetadataDao sysMetadataDao = (ISysMetadataDao) SpringBeanUtil
                .getBean("sysMetadataDao");
        try {
            sysMetadataDao.update(model);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Follows add up to and including the clash handling, but sends no cluster message and
     * schedules no rebuild. Instead it appends this table's mapping to the session factory before
     * returning, so the new entity can be used right away.
     */
    @Override
    public String addAndAppendSession(IBaseModel modelObj) throws Exception {
        SysFormDbTable table = (SysFormDbTable) modelObj;
        buildHbmContent(table);
        String id = super.add(modelObj);

        if ("auto".equalsIgnoreCase(table.getFdTableType())
                && !table.getFdIsOneKey()) {
            // 判断表名是否在数据库中存在，如果存在，则修改名称
            String tableName = table.getFdTable();
            List<SysFormDbTable> subTables = table.getFdTables();
            List tableList = getTables();
            for (int i = 0; i < tableList.size(); i++) {
                String str = ((String) tableList.get(i)).toUpperCase();
                // 主表表名验证
                if (tableName.toUpperCase().equals(str)) {
                    renameTable(table);
                }
                // 子表表名验证
                if (!ArrayUtil.isEmpty(tableList)) {
                    // 此处简单，直接调用主表重命名方法，因为该方法直接获取表名
                    for (int index = 0; index < subTables.size(); index++) {
                        SysFormDbTable subSysFormDbTable = subTables.get(index);
                        String subTableName = subSysFormDbTable.getFdTable()
                                .toUpperCase();
                        if (subTableName.toUpperCase().equals(str)) {
                            renameTable(subSysFormDbTable);
                        }
                    }
                }
            }
        }
        appendHbmToSession(table);
        return id;
    }

    /**
     * Follows update, including the message and the column widening, but appends this table's
     * mapping immediately instead of scheduling a full rebuild.
     */
    @Override
    public void updateAndAppendSession(IBaseModel modelObj) throws Exception {

        SysFormDbTable table = (SysFormDbTable) modelObj;
        String tabelHbm = buildHbmContent(table);
        // 待更新内容存到库中
        super.update(modelObj);

        sendMessage(new SysFormDbPublishMessage(table.getFdId()));

        // 立刻更新数据库字段
        updateDataBaseField(tabelHbm);
        for (SysFormDbTable t : table.getFdTables()) {
            if (t.getFdIsPublish()) {
                String hbm = t.getFdHbm();
                updateDataBaseField(hbm);
            }
        }
        appendHbmToSession(table);

    }

    /**
     * Writes the main table's file and one file for each sub-table. Sub-table files are added to
     * the configuration before the main table's file, and the configuration is merged into the
     * live session factory. Only the main table's form id and entity name are then put into the
     * cache.
     */
    private void appendHbmToSession(SysFormDbTable table) throws Exception {
        File hbmFile = reBuildHbmFile(table);
        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");

        HibernateConfiguration hibernateConfiguration = new HibernateConfiguration();
        File fdTableHbmFile = null;
        if (table.getFdTables() != null && !table.getFdTables().isEmpty()) {
            for (SysFormDbTable sysFormDbTable : table.getFdTables()) {
                fdTableHbmFile = reBuildHbmFile(sysFormDbTable);
                hibernateConfiguration.addFile(fdTableHbmFile);
            }
        }
        hibernateConfiguration.addFile(hbmFile);
        // 把hibernate配置添加到SessionFactory中
        sessionFactory.putIntoSessionFactory(hibernateConfiguration);
        cacheManager.putEntity(table.getFdFormId(),
                getEntityName(table.getFdId()));
    }

    /**
     * Creates the xform directory when it is missing, then writes the table's XML to its fixed
     * file name, replacing any earlier file, and returns that file.
     */
    private File reBuildHbmFile(SysFormDbTable table) throws Exception {
        SysFormFileMannager sffm = SysFormFileMannager.getInstance();
        File hbmRoot = new File(sffm.getXFormHbmRoot());
        if (!hbmRoot.exists()) {
            hbmRoot.mkdirs();
            if (logger.isInfoEnabled()) {
                logger.info("/xform 目录不存在，生成");
            }

        }
        String fileName = sffm.getXFormHbmRoot() + getFileName(table);
        File hbmFile = new File(fileName);
        sffm.writeFile(hbmFile, table.getFdHbm());
        return hbmFile;
    }


    /**
     * 数据库中一张表的字段(名称、类型、长度), 从JDBC元数据读取
     */
    private static class TableInfo {

        /**
         * Keyed by lower-case column name so that lookups ignore case; each value keeps the name
         * as the database reports it, which is the form used in ALTER statements.
         */
        private final java.util.Map<String, ColumnInfo> columns = new java.util.HashMap<String, ColumnInfo>();

        /**
         * One row of getColumns: the reported column name, TYPE_NAME and COLUMN_SIZE, which JDBC
         * gives as the character length for string types. Instances are immutable.
         */
        static class ColumnInfo {
            private final String name;
            private final String typeName;
            private final int columnSize;

            ColumnInfo(String name, String typeName, int columnSize) {
                this.name = name;
                this.typeName = typeName;
                this.columnSize = columnSize;
            }

            String getName() {
                return name;
            }

            String getTypeName() {
                return typeName;
            }

            int getColumnSize() {
                return columnSize;
            }
        }

        /**
         * 表不存在时返回 null; 表名按原样、大写、小写依次查找
         */
        static TableInfo read(DatabaseMetaData meta, String tableName,
                String schema, String catalog) throws SQLException {
            // Tries the name as given, then in upper case, then in lower case. Each try fills a
            // new TableInfo so rows from different tries never mix, and the first try that finds
            // any column wins. A null catalog or schema means that part is not used to filter.
            // Returns null when no try finds a column. Example: on Oracle, "ekp_a" finds nothing
            // as given but "EKP_A" does.
            for (String name : new String[] { tableName,
                    tableName.toUpperCase(), tableName.toLowerCase() }) {
                TableInfo info = new TableInfo();
                ResultSet rs = meta.getColumns(catalog, schema, name, null);
                try {
                    while (rs.next()) {
                        String column = rs.getString("COLUMN_NAME");
                        info.columns.put(column.toLowerCase(), new ColumnInfo(
                                column, rs.getString("TYPE_NAME"),
                                rs.getInt("COLUMN_SIZE")));
                    }
                } finally {
                    rs.close();
                }
                if (!info.columns.isEmpty()) {
                    return info;
                }
            }
            return null;
        }

        /**
         * Returns null when the column is absent, which updateDataBaseField treats as a column to
         * skip.
         */
        ColumnInfo getColumnMetadata(String columnName) {
            return columns.get(columnName.toLowerCase());
        }
    }
}
