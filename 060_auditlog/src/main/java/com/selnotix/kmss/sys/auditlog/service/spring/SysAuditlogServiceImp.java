/*
 * Writes audit log rows for model operations, archives old rows into backup tables created one per
 * period, and later reads or wipes them. addAuditLog must pass a chain of checks, one of which is
 * membership in allowWritedModels. afterContextLoaded fills that list from a properties file and
 * also fills the modules map from the module table. Each model name not yet in that map gets a
 * module row on its first audited call. backAuditLog receives a job context for its messages; it
 * copies rows older than a configured interval into a backup table built from dialect-specific
 * SQL, then deletes them from the live table. findPage and findByPrimaryKey read backup tables
 * with native SQL, mapping each column to its model property through two parallel arrays, and
 * clearData drops the backup tables and empties the log, config and module tables together with
 * the modules map.
 */
package com.selnotix.kmss.sys.auditlog.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.framework.spring.core.ContextLoadedListener;
import com.selnotix.kmss.sys.auditlog.interfaces.SysAuditlogConstant;
import com.selnotix.kmss.sys.auditlog.model.SysAuditModule;
import com.selnotix.kmss.sys.auditlog.model.SysAuditlog;
import com.selnotix.kmss.sys.auditlog.model.SysAuditlogBackConfig;
import com.selnotix.kmss.sys.auditlog.model.SysAuditlogConfig;
import com.selnotix.kmss.sys.auditlog.service.AuditTableSqlProvider;
import com.selnotix.kmss.sys.auditlog.service.ISysAuditlogService;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * Serves as the audit service and as a context listener; until afterContextLoaded has run,
 * allowWritedModels is empty and addAuditLog writes nothing.
 */
public class SysAuditlogServiceImp extends BaseCoreInnerServiceImp
        implements ISysAuditlogService, ContextLoadedListener {
    private static final Logger logger = LoggerFactory
            .getLogger(SysAuditlogServiceImp.class);
    // 保存当前系统中所有的模块
    private final ConcurrentHashMap<String, String> modules = new ConcurrentHashMap<String, String>();
    // 运行配置写入日志的实体列表
    private List<String> allowWritedModels = new ArrayList<String>();

    private PathMatcher pathMatcher = new AntPathMatcher();
    /**
     * Resolved under the configuration root by loadAuditConfig; only the keys of this properties
     * file are used, the values are ignored.
     */
    private static final String configPath = "/sys/auditlog/models.properties";

    /**
     * A log row is written only when every early return below is passed, and an exception thrown
     * inside is logged here instead of reaching the caller, so a failed audit does not fail the
     * audited operation.
     */
    @Override
    public void addAuditLog(IBaseModel model, Integer optType) {
        try {
            // 三员开启时，不记录日志
            if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
                return;
            }

            // 系统参数配置是否允许记录
            if (!(new SysAuditlogConfig().getAuditLogSwitch())) {
                return;
            }

            // With no current request there is no IP or operator to record, which is the case for
            // scheduled jobs and other non-user calls.
            HttpServletRequest request = Plugin.currentRequest();
            // 非用户请求（包括运行定时任务）
            if (request == null) {
                return;
            }

            // Threads whose name starts with this prefix are treated as internal asynchronous work
            // and are skipped even when a request is bound to them.
            String curThreadName = Thread.currentThread().getName();
            // 如果请求是内部异步触发的，不记录日志
            if (StringUtil.isNotNull(curThreadName)
                    && curThreadName.startsWith("ekp_")) {
                return;
            }
            // 未登录
            if (UserUtil.getKMSSUser(request).isAnonymous()
                    && optType.intValue() != 3) {
                // Anonymous users are skipped unless optType is 3; an anonymous call with optType
                // 3 passes this gate, one with optType 1 returns.
                return;
            }

            // 如果写入Log的实体不在配置列表中则不继续操作
            String modelName = ModelUtil.getModelClassName(model);
            // The check uses the full class name from ModelUtil, so the properties file keys must
            // be full class names to match.
            if (!allowWritedModels.contains(modelName)) {
                return;
            }

           // 只对HqlModel操作模型进行审计
            SysDictModel dictModel = SysDataDict.getInstance()
                    .getModel(modelName);
            // Without a data dictionary entry there is no display property to build the subject
            // from, so the model is not audited.
            if (dictModel == null) {
                return;
            }

            SysAuditlog auditlog = new SysAuditlog();
            auditlog.setFdCreateTime(new Date());
            auditlog.setFdIp(request.getRemoteAddr());
            auditlog.setFdModelId(model.getFdId());
            auditlog.setFdModelName(modelName);
            auditlog.setFdOperator(
                    UserUtil.getUser(request).getFdName());
            auditlog.setFdOperatorId(
                    UserUtil.getUser(request).getFdId());
            auditlog.setFdOptType(optType);

            // 记录日志的操作目标
            String subject = getFiledString(model,
                    StringUtil.isNotNull(dictModel.getDisplayProperty())
                            ? dictModel.getDisplayProperty()
                            : "docSubject,fdName,fdSubject");
            // A subject longer than 266 characters is cut to 266 and gets two dots, so a 300
            // character title is stored as 268 characters.
            if (subject.length() > 266) {
                subject = subject.substring(0, 266) + "..";
            }
            auditlog.setFdSubject(subject);

            // The log row goes through the DAO in the caller's context, while the module row added
            // after it uses a separate new transaction in addAuditModule.
            getBaseDao().add(auditlog);

            // 文档第一次使用需要记录模块信息
            if (!modules.containsKey(modelName)) {
                // 添加到数据库
                addAuditModule(modelName);
            }
        } catch (Exception e) {
            logger.error("新增EKP应用日志时出错", e);
        }
    }

    /**
     * 取实体标题信息
     */
    private String getFiledString(Object obj, String names) {
        // Tries each comma separated property in order and returns the first that reads without
        // error; with docSubject,fdName,fdSubject, a missing docSubject throws and is skipped, and
        // a null one throws on toString and is skipped too, so fdName is tried next.
        String[] nameList = names.split(",");
        for (int i = 0; i < nameList.length; i++) {
            try {
                String value = null;
                String name = nameList[i];
                Object tmpObj = PropertyUtils.getProperty(obj, name);
                if (tmpObj instanceof String) {
                    value = (String) tmpObj;
                } else {
                    value = tmpObj.toString();
                }

                // A property that resolves to an empty value ends the search with an empty result
                // instead of trying the remaining names.
                if (!StringUtil.isNotNull(value)) {
                    return "";
                }
                return value;
            } catch (Exception e) {
                continue;
            }
        }
        // Reached when every name failed, so addAuditLog always gets a non-null string to measure
        // and store.
        return "";
    }

    /**
     * 初始化加载模块信息
     */
    @Override
    public void afterContextLoaded() {
        // 加载可记录信息清单
        loadAuditConfig();

        // 加载可记录的模块信息
        loadAuditModule();
    }

    /**
     * Appends each key of the properties file to allowWritedModels, skipping keys already present
     * so a repeated call adds no duplicates; a missing or unreadable file only logs a warning and
     * leaves the list as it was.
     */
    private void loadAuditConfig() {
        String config = ConfigLocationsUtil.getKmssConfigPath() + configPath;
        InputStream in = null;
        try {
            in = new FileInputStream(config);
            Properties p = new Properties();
            p.load(in);
            Iterator<String> it = p.stringPropertyNames().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (!allowWritedModels.contains(key)) {
                    allowWritedModels.add(key);
                }
            }
            // Closing and nulling here means the finally block only closes the stream when an
            // exception skipped this line.
            in.close();
            in = null;
        } catch (Exception e) {
            logger.warn("加载支持的模块清单出错", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
                in = null;
            }
        }
    }

    // 加载当前已经记录在案的系统模块
    private void loadAuditModule() {
        // Runs in its own new transaction and copies every recorded model name into the modules
        // map, so after a restart addAuditLog does not add module rows that already exist; a
        // failed query rolls back and leaves the map empty or partial.
        TransactionStatus status = TransactionUtils
                .beginNewTransaction();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setSelectBlock("sysAuditModule.fdModelName");
            hqlInfo.setModelName(SysAuditModule.class.getName());
            List resList = getBaseDao().findList(hqlInfo);
            if (!resList.isEmpty()) {
                for (Object oModelName : resList) {
                    String modelName = (String) oModelName;
                    if (!modules.containsKey(modelName)) {
                        modules.put(modelName, modelName);
                    }
                }
            }
            TransactionUtils.commit(status);
        } catch (Exception e) {
            TransactionUtils.rollback(status);
            logger.warn("加载现有模块列表出错", e);
        }
    }

    // 新增模块记录
    private void addAuditModule(String fdModelName) {
        // The id is the MD5 of the model name, so the same model always gets the same id. The map
        // is updated only after commit, so after a failed insert the name stays out of the map and
        // the insert is tried again on the next audited call for that model.
        TransactionStatus status = TransactionUtils
                .beginNewTransaction();
        try {
            SysAuditModule module = new SysAuditModule();
            module.setFdModelName(fdModelName);
            module.setFdId(MD5Util.getMD5String(fdModelName));
            getBaseDao().add(module);
            TransactionUtils.commit(status);
            // 同时更新内存里的缓存
            modules.put(fdModelName, fdModelName);
        } catch (Exception e) {
            if(status != null) {
                TransactionUtils.rollback(status);
            }
            logger.warn("新增EKP模块信息" + fdModelName + "错误", e);
        }
    }

    /**
     * Returns the model name strings themselves, since the select block names a single property.
     */
    @Override
    public List getAuditModuleList() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("sysAuditModule.fdModelName");
        hqlInfo.setModelName(SysAuditModule.class.getName());
        return getBaseDao().findList(hqlInfo);
    }

    /**
     * Each element holds the selected fdKey and fdName pair; fdKey is the value that findPage and
     * findByPrimaryKey take as tableKey.
     */
    @Override
    public List getAuditBackTableList() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock(
                "sysAuditlogBackConfig.fdKey, sysAuditlogBackConfig.fdName");
        hqlInfo.setModelName(SysAuditlogBackConfig.class.getName());
        return getBaseDao().findList(hqlInfo);
    }

    // 写入日志数据库里针对的字段
    private String[] auditClumns = new String[] { "fd_id", "fd_created",
            "fd_ip", "fd_operator", "fd_operator_id", "fd_opttype",
            "fd_subject", "fd_model_name", "fd_model_id" };
    // 对应的hbm中的字段
    private String[] hbmClumns = new String[] { "fdId", "fdCreateTime", "fdIp",
            "fdOperator", "fdOperatorId", "fdOptType", "fdSubject",
            "fdModelName", "fdModelId" };

    /**
     * Copies rows older than the interval into a single backup table, then deletes the same rows
     * from the live table, logging progress to the job context.
     */
    @Override
    public void backAuditLog(SysQuartzJobContext context) throws Exception {
        context.logMessage("日志备份开始..");
        // A zero or negative interval turns archiving off; a year unit is converted to months so
        // only Calendar.MONTH is needed, for example 2 years becomes 24 months.
        Integer interval = new SysAuditlogConfig().getBackupInterval();
        if (interval > 0) {
            Integer unit = new SysAuditlogConfig().getBackupUnit();
            if (SysAuditlogConstant.OPT_BACK_UNIT_YEAR.equals(unit)) {
                interval = interval * 12;
            }
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, 0 - interval);

            // 查看是否有序需要备份的
            HQLInfo info = new HQLInfo();
            info.setSelectBlock("count(sysAuditlog.fdId)");
            info.setWhereBlock("sysAuditlog.fdCreateTime < :timeStam");
            info.setParameter("timeStam", cal.getTime());
            List countl = getBaseDao().findList(info);
            // The count uses the exact cutoff in cal, so a table is only created or reused when at
            // least one row is older than the interval.
            if (!countl.isEmpty() && (Long) countl.get(0) > 0) {
                SysAuditlogBackConfig config = getBackTableConfig(cal, unit);
                if (config != null) {
                    // Insert and select list the same auditClumns in the same order, so the backup
                    // table must have all of these columns.
                    NativeQuery nativeQuery = getBaseDao().getHibernateSession()
                            .createNativeQuery(
                            "insert into " + config.getFdTableName() + "("
                                    + StringUtil.join(auditClumns, ",")
                                    + ") select "
                                    + StringUtil.join(auditClumns, ",")
                                    + " from sys_audit_log where fd_created < :timeStam");
                    // The cutoff for copy and delete is recomputed from the backup key, not taken
                    // from cal: the key is parsed back to the start of its year or month and moved
                    // one unit forward. With a monthly unit and cal in the second month of a year,
                    // the cutoff is the first day of the third month, so rows up to the end of
                    // cal's month go into this table together with any older rows still live.
                    Date timstamp = null;
                    if (SysAuditlogConstant.OPT_BACK_UNIT_YEAR.equals(unit)) {
                        timstamp = DateUtil.convertStringToDate(
                                config.getFdKey(), "yyyy");
                        // cal is reused here, overwriting the value getBackTableConfig has already
                        // read.
                        cal.setTimeInMillis(timstamp.getTime());
                        cal.add(Calendar.YEAR, 1);
                        timstamp = cal.getTime();
                    } else {
                        timstamp = DateUtil.convertStringToDate(
                                config.getFdKey(), "yyyyMM");
                        cal.setTimeInMillis(timstamp.getTime());
                        cal.add(Calendar.MONTH, 1);
                        timstamp = cal.getTime();
                    }
                    // addSynchronizedQuerySpace names the table the native statement touches, so
                    // Hibernate only invalidates cached data tied to that table.
                    int count = nativeQuery.addSynchronizedQuerySpace(config.getFdTableName())
                            .setParameter("timeStam", timstamp)
                            .executeUpdate();

                    // The delete uses the same cutoff as the copy; if the insert throws, the
                    // method exits before this delete runs.
                    NativeQuery nativeQuery2 = getBaseDao().getHibernateSession()
                            .createNativeQuery(
                            "delete from sys_audit_log where fd_created < :timeStam");
                    nativeQuery2.addSynchronizedQuerySpace("sys_audit_log")
                            .setParameter("timeStam", timstamp)
                            .executeUpdate();
                    // The reported total is the number of rows inserted into the backup table.
                    context.logMessage("日志备份共计" + count + "条.");
                }
            }
        }
        context.logMessage("日志备份结束..");
    }

    // 获取备份表的配置信息，没有，则创建
    private SysAuditlogBackConfig getBackTableConfig(Calendar cal, Integer unit)
            throws Exception {
        // The key is cal's year, or year and month, and is appended to sys_audit_log to form the
        // backup table name; the name is the same date with year and month suffixes for display.
        String key = "";
        String name = "";
        if (SysAuditlogConstant.OPT_BACK_UNIT_YEAR.equals(unit)) {
            key = DateUtil.convertDateToString(cal.getTime(), "yyyy");
            name = DateUtil.convertDateToString(cal.getTime(), "yyyy年");
        } else {
            key = DateUtil.convertDateToString(cal.getTime(), "yyyyMM");
            name = DateUtil.convertDateToString(cal.getTime(), "yyyy年MM月");
        }
        HQLInfo info = new HQLInfo();
        info.setWhereBlock("sysAuditlogBackConfig.fdKey = :fdKey");
        info.setParameter("fdKey", key);
        info.setModelName(SysAuditlogBackConfig.class.getName());
        List res = getBaseDao().findList(info);
        // An existing config row for the key is reused, so repeated runs in one period write into
        // the same table without creating it again.
        if (!res.isEmpty()) {
            return (SysAuditlogBackConfig) res.get(0);
        } else {
            // 需要创建备份表
            return buildBackTable(key, name, "sys_audit_log" + key);
        }
    }

    /**
     * Saves the config row first, then runs the dialect's create table and create index scripts
     * against the new name; if no provider matches the dialect, the scripts are null and nothing
     * is created, but the config row is still added.
     */
    private SysAuditlogBackConfig buildBackTable(String key,
            String name,
            String tableName) throws Exception {
        SysAuditlogBackConfig config = new SysAuditlogBackConfig();
        config.setFdCreateTime(new Date());
        config.setFdKey(key);
        config.setFdName(name);
        config.setFdTableName(tableName);

        // 保存配置信息
        getBaseDao().add(config);

        // 创建表语句
        executeSql(getExecuteSql("createTable"), tableName);

        // 建立索引语句
        executeSql(getExecuteSql("createIndex"), tableName);
        return config;
    }

    /**
     * Each statement has its {sys_audit_log} placeholder replaced by the target table name before
     * it runs; empty pieces of the split script are skipped.
     */
    private void executeSql(List<String> sqlList, String tableName) {
        if (sqlList == null || sqlList.isEmpty())
            return;
        for (String sql : sqlList) {
            if (StringUtil.isNotNull(sql)) {
                sql = sql.replace("{sys_audit_log}", tableName);
                getBaseDao().getHibernateSession().createNativeQuery(sql)
                        .addSynchronizedQuerySpace(tableName).executeUpdate();
            }
        }
    }

    // 获取创建表的sql
    private List<String> getExecuteSql(String sqlType) {
        // 创建表语句
        String createSql = "";
        // Uses the first AuditTableSqlProvider bean, in the order the beans are returned, whose
        // support accepts the current dialect; its script is split on semicolons into separate
        // statements.
        SessionFactory sessionFactory = getBaseDao().getHibernateSession()
                .getSessionFactory();
        if (sessionFactory instanceof SessionFactoryImplementor) {
            Dialect dialect = ((SessionFactoryImplementor) sessionFactory)
                    .getDialect();
            List supportBeans = SpringBeanUtil.getBeansForType(AuditTableSqlProvider.class);
            if (!supportBeans.isEmpty()) {
                for (Object tmpBean : supportBeans) {
                    if (((AuditTableSqlProvider) tmpBean).support(dialect)) {
                        createSql = ((AuditTableSqlProvider) tmpBean)
                                .getAuditTableSql(sqlType);
                        break;
                    }
                }
            }
        }

        if (StringUtil.isNotNull(createSql)) {
            return Arrays.asList(createSql.split(";"));
        }
        // Null means no provider matched or the chosen provider returned nothing.
        return null;
    }

    /**
     * The key 0 selects the live table through the normal HQL paging; any other key is looked up
     * as a backup table and queried with native SQL.
     */
    @Override
    public Page findPage(HQLInfo hqlInfo, String tableKey) throws Exception {
        if ("0".equals(tableKey)) {
            return findPage(hqlInfo);
        }

        Page page = null;
        String tableName = getTableNameByKey(tableKey);
        // A key with no backup config yields an empty page instead of an error.
        if (StringUtil.isNull(tableName)) {
            page = Page.getEmptyPage();
            return page;
        }

        String whereStr = hqlInfo.getWhereBlock();
        if (StringUtil.isNotNull(whereStr)) {
            // Each sysAuditlog.property in the HQL where clause is replaced with its column by
            // index, for example sysAuditlog.fdCreateTime becomes fd_created. Going from the last
            // index down replaces sysAuditlog.fdOperatorId before sysAuditlog.fdOperator, which
            // would otherwise match its start and leave fd_operatorId.
            for (int i = hbmClumns.length - 1; i >= 0; i--) {
                whereStr = whereStr.replace(
                        "sysAuditlog." + hbmClumns[i],
                        auditClumns[i]);
            }
        }
        String orderby = hqlInfo.getOrderBy();
        if (StringUtil.isNotNull(orderby)) {
            for (int i = hbmClumns.length - 1; i >= 0; i--) {
                // With a dot in the order by only prefixed names are replaced; otherwise bare
                // names are, so fdCreateTime desc becomes fd_created desc.
                if (orderby.indexOf(".") > -1) {
                    orderby = orderby.replace(
                            "sysAuditlog." + hbmClumns[i], auditClumns[i]);
                } else {
                    orderby = orderby.replace(
                            hbmClumns[i], auditClumns[i]);
                }

            }
        }
        // 先判断备份表在设定范围内是否有数据
        String sql = "select count(fd_id) from " + tableName
                + (StringUtil.isNotNull(whereStr) ? " where " + whereStr : "");
        // The count query runs first with the converted where clause, and the HQL parameters are
        // bound by name, so the placeholders in the where text keep their HQL names.
        NativeQuery query = getBaseDao().getHibernateSession()
                .createNativeQuery(sql);

        for (HQLParameter param : hqlInfo.getParameterList()) {
            query.setParameter(param.getName(), param.getValue());
        }
        List counts = query.list();
        if (!counts.isEmpty()) {
            // The count is read through its string form, which accepts whatever numeric type the
            // native query returns.
            int total = Integer.valueOf("" + counts.get(0));
            if (total > 0) {
                sql = "select " + StringUtil.join(auditClumns, ",") + " from "
                        + tableName
                        + (StringUtil.isNotNull(whereStr) ? " where " + whereStr
                                : "")
                        + (StringUtil.isNotNull(orderby)
                                ? " order by " + orderby
                                : "");
                // Page derives the start offset from page number, row size and total; that offset
                // and row size then limit the native query.
                page = new Page();
                page.setRowsize(hqlInfo.getRowSize());
                page.setPageno(hqlInfo.getPageNo());
                page.setTotalrows(total);
                page.excecute();

                query = getBaseDao().getHibernateSession()
                        .createNativeQuery(sql);
                for (HQLParameter param : hqlInfo.getParameterList()) {
                    query.setParameter(param.getName(), param.getValue());
                }
                query.setFirstResult(page.getStart());
                query.setMaxResults(page.getRowsize());
                page.setList(formatResultList(query.list(),
                        tableKey));
                return page;
            }

            // A zero count gives an empty page; if the count query returned no row, page stays
            // null and null is returned.
            page = Page.getEmptyPage();
        }

        return page;
    }

    // 获取备份表的表名
    private String getTableNameByKey(String tableKey) throws Exception {
        // Returns null when no backup config has the key; findValue returns the selected table
        // name strings.
        String tableName = null;
        HQLInfo info = new HQLInfo();
        info.setSelectBlock("sysAuditlogBackConfig.fdTableName");
        info.setWhereBlock("sysAuditlogBackConfig.fdKey = :fdKey");
        info.setParameter("fdKey", tableKey);
        info.setModelName(SysAuditlogBackConfig.class.getName());

        List res = findValue(info);
        if (!res.isEmpty()) {
            tableName = (String) res.get(0);
        }
        return tableName;
    }

    // 将查询结果按照hbm配置封装记录结果列表
    private List<SysAuditlog> formatResultList(List resList, String tableKey) {
        // Column i of each row is set into property hbmClumns[i], so rows must arrive in
        // auditClumns order; a value that cannot be set is logged and that property left unset,
        // and each entry is tagged with the backup key it came from.
        List<SysAuditlog> rtnList = new ArrayList<SysAuditlog>();
        for (Object oneRes : resList) {
            Object[] res = (Object[]) oneRes;
            SysAuditlog auditLog = new SysAuditlog();
            auditLog.setFdBackUpKey(tableKey);
            for (int i = 0; i < res.length; i++) {
                try {
                    PropertyUtils.setProperty(auditLog, hbmClumns[i], res[i]);
                } catch (Exception e) {
                    logger.warn("设置属性" + hbmClumns[i] + "时出错", e);
                }
            }
            rtnList.add(auditLog);
        }
        return rtnList;
    }

    /**
     * Reads only backup tables: the key is turned into a table name and one row is fetched by id;
     * modelInfo and noLazy are not used here, and null is returned when no row has the id.
     */
    @Override
    public IBaseModel findByPrimaryKey(String id, String tableKey, Object modelInfo,
            boolean noLazy) throws Exception {
        // 根据表名获取
        String tableName = getTableNameByKey(tableKey);
        String sql = "select " + StringUtil.join(auditClumns, ",") + " from "
                + tableName + " where fd_id = :fdId";
        List resList = getBaseDao().getHibernateSession().createNativeQuery(sql)
                .setParameter("fdId", id).list();
        if (!resList.isEmpty()) {
            return formatResultList(resList, tableKey).get(0);
        }
        return null;
    }

    /**
     * In one new transaction, truncates and drops every backup table named in the config rows,
     * then truncates the config, log and module tables and empties the module cache. The config
     * rows are read first because they are the only record of which backup tables exist;
     * allowWritedModels is left as loaded, so auditing continues into the emptied tables.
     */
    @Override
    public void clearData() {
        TransactionStatus status = TransactionUtils
                .beginNewTransaction();
        try {
            HQLInfo info = new HQLInfo();
            info.setModelName(SysAuditlogBackConfig.class.getName());
            List res = getBaseDao().findList(info);
            for (Object oneRes : res) {
                SysAuditlogBackConfig config = (SysAuditlogBackConfig) oneRes;
                // 清空对应的表
                getBaseDao().getHibernateSession()
                        .createNativeQuery(
                        "TRUNCATE TABLE " + config.getFdTableName())
                        .addSynchronizedQuerySpace(config.getFdTableName())
                        .executeUpdate();
                // 删除对应的表
                getBaseDao().getHibernateSession()
                        .createNativeQuery(
                        "DROP TABLE " + config.getFdTableName())
                        .addSynchronizedQuerySpace(config.getFdTableName())
                        .executeUpdate();
            }
            // 清空配置信息表
            getBaseDao().getHibernateSession()
                    .createNativeQuery(
                            "TRUNCATE TABLE sys_audit_bak_config")
                    .addSynchronizedQuerySpace("sys_audit_bak_config")
                    .executeUpdate();
            // 清空日志表
            getBaseDao().getHibernateSession()
                    .createNativeQuery(
                            "TRUNCATE TABLE sys_audit_log")
                    .addSynchronizedQuerySpace("sys_audit_log")
                    .executeUpdate();

            // 清空模块列表
            getBaseDao().getHibernateSession()
                    .createNativeQuery(
                            "TRUNCATE TABLE sys_audit_module")
                    .addSynchronizedQuerySpace("sys_audit_module")
                    .executeUpdate();

            // 清空缓存模块信息
            modules.clear();

            TransactionUtils.commit(status);
        } catch (Exception e) {
            // A failure rolls back and is logged, and modules may already have been cleared if the
            // error came at commit.
            TransactionUtils.rollback(status);
            logger.error("日志清理报错", e);
        }
    }
}
