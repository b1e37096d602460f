package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.notify.constant.SysNotifyConstants;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyTodoDao;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.notify.util.TodoRedisCache;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 模块描述：提醒待办Dao接口实现定义
 */
public class SysNotifyTodoDaoImp extends BaseCoreInnerDaoImp
        implements ISysNotifyTodoDao {

    /**
     * 设置待办是否被修改
     */
    private void setTodoUpdateFlagPersonIds(SysNotifyTodo currentTodo,
            List<String> persons) {
        if (SysNotifyConstants.REDIS_LOG_TODO_TYPE > 0
                && !Objects.equals(SysNotifyConstants.REDIS_LOG_TODO_TYPE,
                        currentTodo.getFdType())) {
            return;
        }
        List<String> todoTargets = persons;
        // 待办处理对象有新增或者清除时，处理缓存中的数据
        for (Object obj : todoTargets) {
            // Each id goes to the cache as given, and repeated ids are simply set again; the list
            // must be non-null or the for-each throws.
            TodoRedisCache.getInstance().set((String) obj);
        }
    }

    /**
     * Same type gate as the id variant, but takes org elements and writes each one's fdId; the
     * instanceof check skips entries of any other class.
     */
    private void setTodoUpdateFlag(SysNotifyTodo currentTodo,
            List<SysOrgElement> persons) {
        if (SysNotifyConstants.REDIS_LOG_TODO_TYPE > 0
                && !Objects.equals(SysNotifyConstants.REDIS_LOG_TODO_TYPE,
                        currentTodo.getFdType())) {
            return;
        }
        List todoTargets = persons;
        // 待办处理对象有新增或者清除时，处理缓存中的数据
        for (Object obj : todoTargets) {
            if (obj instanceof SysOrgElement) {
                SysOrgElement persno = (SysOrgElement) obj;
                TodoRedisCache.getInstance().set(persno.getFdId());
            }
        }
    }

    /**
     * 设置待办是否被修改
     */
    private void setTodoUpdateFlag(SysNotifyTodo currentTodo) {
        List todoTargets = new ArrayList();
        if (SysNotifyConstants.REDIS_LOG_TODO_TYPE > 0
                && !Objects.equals(SysNotifyConstants.REDIS_LOG_TODO_TYPE,
                        currentTodo.getFdType())) {
            return;
        }
        if (!ArrayUtil.isEmpty(currentTodo.getHbmTodoTargets())) {
            todoTargets.addAll(currentTodo.getHbmTodoTargets());
        }
        // 待办处理对象有新增或者清除时，处理缓存中的数据
        for (Object obj : todoTargets) {
            if (obj instanceof SysOrgElement) {
                SysOrgElement persno = (SysOrgElement) obj;
                TodoRedisCache.getInstance().set(persno.getFdId());
            }
        }
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysNotifyTodo todo = (SysNotifyTodo) modelObj;
        handleCateValues(todo);
        todo.generateMD5();
        String fdId = null;
        if (todo.getHbmTodoTargets().size() < 100) {
            fdId = super.add(modelObj);
        } else {
            addBatch(todo);
            fdId = todo.getFdId();
        }
        setTodoUpdateFlag(todo);
        return fdId;
    }

    private void addBatch(SysNotifyTodo todo) throws Exception {
        DataSource dataSource = (DataSource) SpringBeanUtil
                .getBean("dataSource");

        Connection conn = null;
        PreparedStatement insertTodo = null, insertTarget = null;
        try {
            // The order of these 25 names fixes both the insert column list and the order of the
            // values emitted in the loop below.
            String baseColumn = "fd_id,fd_app_name,fd_model_name,fd_model_id,"
                    + "fd_key,fd_parameter1,fd_parameter2,fd_create_time,"
                    + "fd_subject,fd_type,fd_link,fd_mobile_link,fd_pad_link,"
                    + "fd_bundle,fd_replace_text,fd_md5,fd_level,"
                    + "doc_creator_id,fd_extend_content,fd_lang,fd_cate_name,fd_cate_id,"
                    + "fd_template_name,fd_template_id,fd_hierarchy_id";
            String[] baseColumns = baseColumn.split(",");
            // 插入语句中的全部列（基础列加多语言列）
            List<String> columns = new ArrayList<String>(
                    Arrays.asList(baseColumns));
            StringBuilder sql = new StringBuilder(
                    "insert into sys_notify_todo(")
                            .append(baseColumn);
            // 排序的map位置
            LinkedHashMap<String, Object> columnsValue = new LinkedHashMap<String, Object>();
            // Per-language columns are added only when both language switches are on. For a
            // language key such as "en", this adds fd_subject_en and fd_extend_content_en, with
            // values read from dynamic map keys fdSubjecten and fdExtendContenten.
            if (SysLangUtil.isLangEnabled()
                    && SysNotifyLangUtil.isLangStoreEnabled()) {
                Map<String, String> langs = SysLangUtil.getSupportedLangs();
                if (langs != null && langs.size() > 0) {
                    for (String lang : langs.keySet()) {
                        String column1 = String.format("fd_subject_%s", lang);
                        String column2 = String.format("fd_extend_content_%s",
                                lang);
                        sql.append(",").append(column1).append(",").append(column2);
                        columns.add(column1);
                        columns.add(column2);
                        columnsValue.put(column1,
                                todo.getDynamicMap()
                                        .get(String.format("fdSubject%s", lang)));
                        columnsValue.put(column2,
                                todo.getDynamicMap().get(
                                        String.format("fdExtendContent%s", lang)));
                    }
                }
            }
            sql.append(") values (");
            columnsValue.put("fd_id", todo.getFdId());
            columnsValue.put("fd_app_name", todo.getFdAppName());
            columnsValue.put("fd_model_name", todo.getFdModelName());
            columnsValue.put("fd_model_id", todo.getFdModelId());
            columnsValue.put("fd_key", todo.getFdKey());
            columnsValue.put("fd_parameter1", todo.getFdParameter1());
            columnsValue.put("fd_parameter2", todo.getFdParameter2());
            columnsValue.put("fd_create_time", todo.getFdCreateTime());
            columnsValue.put("fd_subject", todo.getFdSubjectOri());
            columnsValue.put("fd_type", todo.getFdType());
            columnsValue.put("fd_link", todo.getFdLink());
            columnsValue.put("fd_mobile_link", todo.getFdMobileLink());
            columnsValue.put("fd_pad_link", todo.getFdPadLink());
            columnsValue.put("fd_bundle", todo.getFdBundle());
            columnsValue.put("fd_replace_text", todo.getFdReplaceText());
            columnsValue.put("fd_md5", todo.getFdMD5());
            // An unset level defaults to 3; as an Integer it is written into the SQL text instead
            // of being bound.
            columnsValue.put("fd_level",
                    todo.getFdLevel() == null ? 3 : todo.getFdLevel().intValue());
            // A missing creator gives null, which the loop writes as a SQL null literal.
            columnsValue.put("doc_creator_id",
                    todo.getDocCreator() == null ? null : todo.getDocCreator().getFdId());
            columnsValue.put("fd_extend_content", todo.getFdExtendContentOri());
            columnsValue.put("fd_lang", todo.getFdLang());
            columnsValue.put("fd_cate_name", todo.getFdCateName());
            columnsValue.put("fd_cate_id", todo.getFdCateId());
            columnsValue.put("fd_template_name", todo.getFdTemplateName());
            columnsValue.put("fd_template_id", todo.getFdTemplateId());
            columnsValue.put("fd_hierarchy_id", todo.getFdHierarchyId());

            // Maps each 1-based JDBC parameter index to its value, filled only for the values that
            // become "?".
            LinkedHashMap<Integer, Object> dynamicParamMap = new LinkedHashMap<Integer, Object>();
            // 动态参数号
            Integer dynamicParamNumber = 0;
            // null becomes the literal null, String and Date become "?" and are recorded, and
            // Integer is written inline. For example, with fd_id="a1", fd_app_name=null and
            // fd_model_name="M", the text becomes "?,null,?" and the map holds 1→"a1" and 2→"M".
            for (int i = 1; i <= columns.size(); i++) {
                String key = columns.get(i - 1);
                Object valueObj = columnsValue.get(key);
                if (valueObj == null) {
                    sql.append("null");
                } else if (valueObj instanceof String) {
                    sql.append("?");
                    dynamicParamNumber++;
                    dynamicParamMap.put(dynamicParamNumber, valueObj);
                } else if (valueObj instanceof Integer) {
                    sql.append(valueObj);
                } else if (valueObj instanceof Date) {
                    sql.append("?");
                    dynamicParamNumber++;
                    dynamicParamMap.put(dynamicParamNumber, valueObj);
                }
                // Adds a comma after every value except the last.
                if (i != columns.size()) {
                    sql.append(",");
                }
            }
            sql.append(")");
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);
            insertTodo = conn.prepareStatement(sql.toString());
            // Dates are bound as Timestamp so the time of day is kept; only String and Date values
            // ever enter this map, so the String cast holds.
            if (dynamicParamMap != null && dynamicParamMap.size() > 0) {
                for (Integer paramNum : dynamicParamMap.keySet()) {
                    Object paramValue = dynamicParamMap.get(paramNum);
                    if (paramValue instanceof Date) {
                        insertTodo.setTimestamp(paramNum, new Timestamp(
                                ((Date) paramValue).getTime()));
                    } else {
                        insertTodo.setString(paramNum, (String) paramValue);
                    }
                }
            }
            insertTodo.executeUpdate();
            // Counts the targets added to the batch so far and drives the periodic flush.
            int loop = 0;

            insertTarget = conn.prepareStatement(
                    "insert into sys_notify_todotarget(fd_todoid,fd_orgid) values(?,?)");
            for (Iterator iter = todo.getHbmTodoTargets().iterator(); iter
                    .hasNext();) {
                // Every target must be a SysOrgElement or the cast throws, which rolls back the
                // whole insert.
                SysOrgElement el = (SysOrgElement) iter.next();
                // Targets are sent in chunks of 2000 and committed once at the end, so a failure
                // rolls back the todo and all of its targets.
                if (loop > 0 && (loop % 2000 == 0)) {
                    // For 4500 targets the batch is executed when loop reaches 2000 and 4000, and
                    // the last 500 go out in the executeBatch after the loop.
                    insertTarget.executeBatch();
                }
                insertTarget.setString(1, todo.getFdId());
                insertTarget.setString(2, el.getFdId());
                insertTarget.addBatch();
                loop++;
            }
            insertTarget.executeBatch();
            conn.commit();
        } catch (Exception ex) {
            if (conn != null) {
                // conn is still null when the failure came before getConnection, so there is
                // nothing to roll back; the original exception is rethrown either way.
                conn.rollback();
            }
            throw ex;
        } finally {
            // Spring's JdbcUtils close helpers accept null, so this cleanup runs on every exit,
            // including when a statement was never prepared.
            JdbcUtils.closeStatement(insertTodo);
            JdbcUtils.closeStatement(insertTarget);
            JdbcUtils.closeConnection(conn);
        }
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysNotifyTodo todo = (SysNotifyTodo) modelObj;
        todo.generateMD5();
        super.update(modelObj);
        setTodoUpdateFlag(todo);

    }

    /**
     * Delegates with no person filter and no type filter.
     */
    @Override
    public List getCoreModels(IBaseModel mainModel, String key,
            String parameter1, String parameter2) throws Exception {
        return getCoreModels(mainModel, key, parameter1, parameter2, null,
                null);
    }

    /**
     * Same lookup as above with an optional type filter; null means any type.
     */
    @Override
    public List getCoreModels(IBaseModel mainModel, String key,
            String parameter1, String parameter2, Integer type)
            throws Exception {
        return getCoreModels(mainModel, key, parameter1, parameter2, null,
                type);
    }

    /**
     * A null main model gives an empty list. Otherwise the model class name and id are always
     * matched, and key, parameter1, parameter2 and type are added only when non-empty or non-null.
     * For example, key "k" with type 2 yields "fdModelName=:fdModelName and fdModelId=:fdModelId
     * and fdKey=:fdKey and fdType=:fdType".
     */
    private List getCoreModels(IBaseModel mainModel, String key,
            String parameter1, String parameter2, List persons, Integer type)
            throws Exception {
        if (mainModel == null) {
            return Collections.emptyList();
        }
        HQLInfo hqlInfo = new HQLInfo();
        String tableName = ModelUtil.getModelTableName(getModelName());
        String whereBlock = tableName + ".fdModelName=:fdModelName";
        hqlInfo.setParameter("fdModelName",
                ModelUtil.getModelClassName(mainModel));
        whereBlock += " and " + tableName + ".fdModelId=:fdModelId";
        hqlInfo.setParameter("fdModelId", mainModel.getFdId());
        if (StringUtil.isNotNull(key)) {
            whereBlock += " and " + tableName + ".fdKey=:fdKey";
            hqlInfo.setParameter("fdKey", key);
        }
        if (StringUtil.isNotNull(parameter1)) {
            whereBlock += " and " + tableName + ".fdParameter1=:fdParameter1";
            hqlInfo.setParameter("fdParameter1", parameter1);
        }
        if (StringUtil.isNotNull(parameter2)) {
            whereBlock += " and " + tableName + ".fdParameter2=:fdParameter2";
            hqlInfo.setParameter("fdParameter2", parameter2);
        }
        if (type != null) {
            whereBlock += " and " + tableName + ".fdType=:fdType";
            hqlInfo.setParameter("fdType", type);
        }
        if (persons != null && !persons.isEmpty()) {
            List<String> orgIds = new ArrayList<String>();
            for (Iterator iterator = persons.iterator(); iterator.hasNext();) {
                SysOrgElement orgElem = (SysOrgElement) iterator.next();
                orgIds.add(orgElem.getFdId());
            }
            whereBlock += " and " + tableName
                    + ".hbmTodoTargets.fdId in (:orgIds)";
            hqlInfo.setParameter("orgIds", orgIds);
        }
        hqlInfo.setWhereBlock(whereBlock);
        return this.findList(hqlInfo);
    }

    private List<String> generateSql(boolean isDone, boolean isTodoView) {
        List<String> sqls = new ArrayList<String>();
        // With isTodoView set, the filter reads "(t.fd_type=2) and t.fd_create_time<?"; otherwise
        // it reads "(t.fd_type=1 or t.fd_type=3) and t.fd_create_time<?".
        String where = new StringBuilder(
                " exists (select fd_id from sys_notify_todo t "
                        + "where fd_todoid=t.fd_id and (t.fd_type=")
                                .append(isTodoView ? "2" : "1 or t.fd_type=3")
                                .append(
                                        ") and t.fd_create_time<?)")
                        .toString();
        String tableName = isDone ? "sys_notify_todo_done_info"
                : "sys_notify_todotarget";
        String userWhere = "";
        // The done-info subquery pairs fd_orgid with fd_elementid, because that table names the
        // person with a different column.
        if (isDone) {
            userWhere = new StringBuilder(
                    " and fd_todoid in (select fd_todoid from "
                            + "sys_notify_todo_done_info d where fd_todoid=d.fd_todoid "
                            + "and fd_orgid=d.fd_elementid and ").append(where)
                                    .append(
                                            ")")
                                    .toString();
        } else {
            userWhere = new StringBuilder(
                    " and fd_todoid in (select fd_todoid from "
                            + "sys_notify_todotarget tar where fd_todoid=tar.fd_todoid and fd_orgid=tar.fd_orgid "
                            + "and ").append(where)
                                    .append(")")
                                    .toString();
        }
        // These two statements contain where twice, once directly and once inside userWhere, so
        // they carry two "?" placeholders; the third statement carries one.
        sqls.add(
                new StringBuilder("delete from sys_notify_star_todotarget where ")
                        .append(where)
                        .append(userWhere).toString());
        sqls.add(
                new StringBuilder("delete from sys_notify_read_todotarget where ")
                        .append(where)
                        .append(userWhere).toString());
        sqls.add(
                new StringBuilder("delete from ").append(tableName)
                        .append(" where ")
                        .append(where).toString());
        return sqls;
    }

    private List<String> generateOtherSql(boolean isClearTodo,
            String optType) {
        List<String> sqls = new ArrayList<String>();
        // Contributes the only "?" in the optType "1" statements, so clearTodoDone binds a single
        // date for them.
        String todoTimeWhere = " and exists (select fd_id from sys_notify_todo t "
                + "where fd_todoid=t.fd_id and t.fd_create_time<?)";
        String todoWhere = "", doneWhere = "";
        // 当前用户不存在时的待办/已办
        if ("1".equals(optType)) {
            // The unavailable test compares against the value HibernateUtil gives for false,
            // keeping the literal in step with how the database stores booleans.
            todoWhere = new StringBuilder(
                    "exists (select fd_id from sys_org_element o " +
                            "where fd_orgid=o.fd_id and o.fd_is_available = ")
                                    .append(HibernateUtil
                                            .toBooleanValueString(false))
                                    .append(")")
                                    .append(todoTimeWhere).toString();
            // Same test for done-info rows, joined through fd_elementid instead of fd_orgid.
            doneWhere = new StringBuilder(
                    "exists (select fd_id from sys_org_element o " +
                            "where fd_elementid=o.fd_id and o.fd_is_available = ")
                                    .append(HibernateUtil
                                            .toBooleanValueString(false))
                                    .append(")")
                                    .append(todoTimeWhere)
                                    .toString();
        } else if ("2".equals(optType)) {
            // 标记为删除的待办/无已办
            todoWhere = "exists (select fd_id from sys_notify_todo t "
                    + "where fd_todoid=t.fd_id and fd_del_flag='1')";
            // The deleted-flag test uses only fd_todoid, which the done-info table also has, so
            // the same condition serves both.
            doneWhere = todoWhere;
        }
        sqls.add(new StringBuilder(
                "delete from sys_notify_read_todotarget where ")
                        .append(todoWhere)
                        .toString());
        sqls.add(new StringBuilder(
                "delete from sys_notify_star_todotarget where ")
                        .append(todoWhere)
                        .toString());
        sqls.add(new StringBuilder("delete from sys_notify_todotarget where ")
                .append(todoWhere)
                .toString());
        sqls.add(new StringBuilder(
                "delete from sys_notify_todo_done_info where ")
                        .append(doneWhere)
                        .toString());
        // 将无目标人和无已办的待办移除，并删除标记为删除的待办
        if (isClearTodo) {
            String whereBlock = "exists(select a.tid from (select s.fd_id as tid from sys_notify_todo s where 	not exists(select fd_todoid from sys_notify_todotarget y where s.fd_id = y.fd_todoid)) a  inner join (select l.fd_id as did from sys_notify_todo l where 	not exists(select fd_todoid from sys_notify_todo_done_info m where l.fd_id = m.fd_todoid)) b  on a.tid = b.did where a.tid = ";
            sqls.add("delete from sys_notify_read_todotarget where " + whereBlock + "fd_todoid)");
            sqls.add("delete from sys_notify_star_todotarget where " + whereBlock + "fd_todoid)");
            sqls.add("delete from sys_notify_todo where " + whereBlock + "fd_id)");
            sqls.add("delete from sys_notify_todo where fd_del_flag='1' ");


        }
        return sqls;
    }

    /**
     * Maps optType to a statement list and runs the statements in order, returning the total of
     * affected rows. An unrecognised optType runs nothing and returns 0.
     */
    @Override
    public int clearTodoDone(String optType, int days) throws Exception {
        int i = 0;
        List<String> sqls = null;
        if ("3".equals(optType)) {
            // 清理待处理中类型为2的记录
            sqls = generateSql(false, true);
        } else if ("4".equals(optType)) {
            // 清理待处理中类型为1或3的记录
            sqls = generateSql(false, false);
        } else if ("5".equals(optType)) {
            // 清理已处理中类型为2的记录
            sqls = generateSql(true, true);
        } else if ("6".equals(optType)) {
            // 清理已处理中类型为1或3的记录
            sqls = generateSql(true, false);
        } else if ("1".equals(optType)) {
            // 当前用户不存在时的待办/已办
            sqls = generateOtherSql(false, optType);
        } else if ("2".equals(optType)) {
            // 标记为删除的待办/已办/无已办
            sqls = generateOtherSql(true, optType);
        }

        if (sqls != null) {
            Calendar calendar = Calendar.getInstance();
            // The cutoff is now minus the given days, keeping the current time of day. For
            // example, 30 gives the same moment 30 days ago, and 0 gives now.
            calendar.add(Calendar.DAY_OF_YEAR, -days);
            Date endDay = calendar.getTime();

            for (String tmpSql : sqls) {
                if (tmpSql.indexOf("?") > -1) {
                    // Counts placeholders by splitting on "?". A star delete from generateSql
                    // splits into 3 parts, so count is 2 and the date is bound twice. None of
                    // these statements ends with "?", so no trailing empty part is lost.
                    int count = tmpSql.split("\\?").length - 1;
                    Object[] objArr = { endDay };
                    if (count > 1) {
                        objArr = new Object[] { endDay, endDay };
                    }
                    i += executeUpdateSql(tmpSql, objArr);
                } else {
                    // Statements without placeholders, such as the deleted-flag ones for optType
                    // "2", run with no parameters.
                    i += executeUpdateSql(tmpSql, null);
                }
            }
            return i;
        }
        return i;
    }

    @Override
    public int clearEmptyTodo() {
        String hql = new StringBuilder("delete ")
                .append(SysNotifyTodo.class.getName())
                .append(" todo where size(todo.hbmDoneInfos)=0 and size(todo.hbmTodoTargets)=0 ")
                .append("and size(todo.hbmReadTodoTargets)=0 and size(todo.hbmStarTodoTargets)=0")
                .toString();
        return this.getHibernateSession().createQuery(hql).executeUpdate();
    }

    @Override
    public void removeDonePerson(SysNotifyTodo todo,
            SysOrgElement person) {
        String sql = "delete from sys_notify_todo_done_info where fd_todoid=? and fd_elementid=?";
        this.executeUpdateSql(sql, new Object[] { todo.getFdId(), person.getFdId() });
    }

    private List<Object> getAvailableOrgs(SysNotifyTodo todo,
            String tableName, List<SysOrgElement> persons) {
        StringBuffer sql = new StringBuffer(new StringBuilder(
                "select fd_orgid from ").append(tableName).append(
                        " where fd_todoid=:todoId ")
                        .toString());
        if (persons.size() == 1) {
            sql.append("and fd_orgid = :orgId ");
            SQLQuery query = this.getHibernateSession()
                    .createSQLQuery(sql.toString());
            query.setString("todoId", todo.getFdId());
            query.setString("orgId", persons.get(0).getFdId());
            return query.list();
        } else {
            List<String> orgIds = new ArrayList<String>();
            for (SysOrgElement orgElem : persons) {
                orgIds.add(orgElem.getFdId());
            }
            sql.append("and ")
                    .append(HQLUtil.buildLogicIN("fd_orgid", orgIds));
            SQLQuery query = this.getHibernateSession()
                    .createSQLQuery(sql.toString());
            query.setString("todoId", todo.getFdId());
            return query.list();
        }
    }

    /**
     * Wraps one person in a list so the single-bind branch above is taken.
     */
    private List<Object> getAvailableOrgs(SysNotifyTodo todo,
            String tableName, SysOrgPerson person) {
        List<SysOrgElement> persons = new ArrayList<SysOrgElement>();
        persons.add(person);
        return getAvailableOrgs(todo, tableName, persons);
    }

    private List<String> getAvailableTodos(List<String> todos, String tableName, String personId) {
        StringBuffer sql = new StringBuffer(new StringBuilder(
                "select fd_todoid from ").append(tableName).append(
                        " where fd_orgid = :orgId ")
                        .toString());
        if (todos.size() == 1) {
            sql.append("and fd_todoid = :todoId ");
            SQLQuery query = this.getHibernateSession()
                    .createSQLQuery(sql.toString());
            query.setString("orgId", personId);
            query.setString("todoId", todos.get(0));
            return query.list();
        } else {
            sql.append("and ").append(HQLUtil.buildLogicIN("fd_todoid", todos));
            SQLQuery query = this.getHibernateSession().createSQLQuery(sql.toString());
            query.setString("orgId", personId);
            return query.list();
        }
    }

    @Override
    public void setPersonsDone(SysNotifyTodo todo,
            List<SysOrgElement> persons) throws Exception {
        if (persons == null || persons.isEmpty()) {
            return;
        }
        List<Object> orgIds = getAvailableOrgs(todo, "sys_notify_todotarget",
                persons);
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Object> ids = new ArrayList<Object>();
            ids.add(todo.getFdId());
            StringBuffer sql = new StringBuffer(
                    "delete from sys_notify_todotarget where fd_todoid = ? ");
            int size = orgIds.size();
            if (size == 1) {
                sql.append("and fd_orgid = '").append(orgIds.get(0).toString())
                        .append("'");
            } else {
                sql.append("and ")
                        .append(HQLUtil.buildLogicIN("fd_orgid", orgIds));
            }
            this.executeUpdateSql(sql.toString(), ids.toArray());

            // Reads the done rows that already exist for the moved ids, so inserts are made only
            // for the missing ones.
            sql = new StringBuffer(
                    "select fd_elementid from sys_notify_todo_done_info where fd_todoid=:todoId ");
            if (size == 1) {
                sql.append("and fd_elementid = :orgId");
                SQLQuery query = this.getHibernateSession()
                        .createSQLQuery(sql.toString());
                query.setString("todoId", todo.getFdId());
                query.setString("orgId", (String) orgIds.get(0));
                List tmpIDs = query.list();
                if (tmpIDs == null || tmpIDs.isEmpty()) {
                    this.insertDoneInfo(todo.getFdId(), (String) orgIds.get(0));
                }
            } else {
                sql.append("and ")
                        .append(HQLUtil.buildLogicIN("fd_elementid", orgIds));
                SQLQuery query = this.getHibernateSession()
                        .createSQLQuery(sql.toString());
                query.setString("todoId", todo.getFdId());
                List tmpIDs = query.list();
                for (int i = 0; i < orgIds.size(); i++) {
                    String fdId = (String) orgIds.get(i);
                    if (!tmpIDs.contains(fdId)) {
                        this.insertDoneInfo(todo.getFdId(), fdId);
                    }
                }
            }
            // 待办处理对象有新增或者清除时，处理缓存中的数据
            this.setTodoUpdateFlag(todo, persons);

        }
    }

    @Override
    public void setTodoDone(SysNotifyTodo todo) throws Exception {
        String sql = "select fd_orgid from sys_notify_todotarget where fd_todoid=:todoId";
        SQLQuery query = this.getHibernateSession()
                .createSQLQuery(sql.toString());
        query.setString("todoId", todo.getFdId());
        List<String> persons = query.list();
        if (persons.isEmpty()) {
            return;
        }

        sql = "delete from sys_notify_todotarget where fd_todoid=?";
        this.executeUpdateSql(sql, new Object[] { todo.getFdId() });
        for (int i = 0; i < persons.size(); i++) {
            this.insertDoneInfo(todo.getFdId(), persons.get(i));
        }

        // 待办处理对象有新增或者清除时，处理缓存中的数据
        this.setTodoUpdateFlagPersonIds(todo, persons);
    }

    @Override
    public void deleteTodo(SysNotifyTodo todo) throws Exception {
        String sql = "update sys_notify_todo set fd_del_flag='1' where fd_id=?";
        this.executeUpdateSql(sql, new Object[] { todo.getFdId() });

        sql = "delete from sys_notify_todotarget where fd_todoid=?";
        this.executeUpdateSql(sql, new Object[] { todo.getFdId() });

        sql = "delete from sys_notify_todo_done_info where fd_todoid=?";
        this.executeUpdateSql(sql, new Object[] { todo.getFdId() });
        // 待办处理对象有新增或者清除时，处理缓存中的数据
        this.setTodoUpdateFlag(todo);
    }

    /**
     * Stamps the finish time with the current moment and gives the row a new generated id.
     */
    private void insertDoneInfo(String todoId, String personId) {
        String insertSql = "insert into "
                + "sys_notify_todo_done_info (fd_finish_time, fd_todoid, fd_elementid, fd_id) "
                + "values (?, ?, ?, ?)";
        this.executeUpdateSql(insertSql, new Object[] { new Date(), todoId,
                personId, IDGenerator.generateID() });
    }

    /**
     * Counts without an app filter.
     */
    @Override
    public Long getTodoCount(String personId, Integer fdType) {
        return this.getTodoCount(personId, fdType, null);
    }

    @Override
    public Long getTodoCount(String personId, Integer fdType,
            String fdAppName) {
        if (StringUtil.isNull(personId)) {
            return null;
        }
        String hql = null;
        Object[] param = null;
        if (fdType == null || fdType.intValue() == 1
                || fdType.intValue() == 2
                || fdType.intValue() == 13
                || fdType.intValue() == 3) {
            hql = "select count(distinct sysNotifyTodo.fdId) from SysNotifyTodo sysNotifyTodo"
                    + " where sysNotifyTodo.hbmTodoTargets.fdId=? ";
            if (fdType != null) {
                // For 13 only personId is bound, since both type values are written into the HQL;
                // for example, 13 with app "x" binds [personId, "x"].
                if (fdType == 13) {
                    hql += " and (sysNotifyTodo.fdType = 1 or sysNotifyTodo.fdType = 3)";
                    param = new Object[] { personId };
                } else {
                    hql += " and sysNotifyTodo.fdType=?";
                    param = new Object[] { personId, fdType };
                }
            } else {
                param = new Object[] { personId };
            }
            if (StringUtil.isNotNull(fdAppName)) {
                if ("ekp".equalsIgnoreCase(fdAppName)) {
                    hql += " and sysNotifyTodo.fdAppName is null";
                } else {
                    hql += " and sysNotifyTodo.fdAppName =?";
                    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList
                    // before the app name is appended as the last positional value.
                    List<Object> paramList = new ArrayList<Object>(Arrays.asList(param));
                    paramList.add(fdAppName);
                    param = paramList.toArray();
                }
            }
        } else {
            hql = "select count(distinct todoDoneInfo.todo.fdId) from SysNotifyTodoDoneInfo todoDoneInfo"
                    + " where todoDoneInfo.orgElement.fdId = ? ";
            param = new Object[] { personId };
            if (StringUtil.isNotNull(fdAppName)) {
                if ("ekp".equalsIgnoreCase(fdAppName)) {
                    hql += " and todoDoneInfo.todo.fdAppName is null";
                } else {
                    hql += " and todoDoneInfo.todo.fdAppName =?";
                    param = new Object[] { personId, fdAppName };
                }
            }
        }
        // A count query yields one row, and its first value is returned as the Long.
        return (Long) this.getHibernateTemplate().find(hql, param).iterator()
                .next();
    }

    /**
     * Returns the most recent login record by create time, or null when personId is empty or no
     * record exists; setMaxResults(1) keeps the fetch to that one row.
     */
    @Override
    public SysLogLogin findUserLastLoginInfo(String personId) {
        if (StringUtil.isNull(personId)) {
            return null;
        }
        String hql = "from com.selnotix.kmss.sys.log.model.SysLogLogin where fdOperatorId=:fdOperatorId order by fdCreateTime desc";
        Query query = this.getHibernateSession().createQuery(hql);
        query.setParameter("fdOperatorId", personId);
        query.setMaxResults(1);
        List list = query.list();
        if (list.size() > 0) {
            return (SysLogLogin) list.get(0);
        }
        return null;
    }

    /**
     * Binds positional parameters from index 0 in array order; a null array binds nothing. The
     * statement runs through the current Hibernate session.
     */
    private int executeUpdateSql(String sql, Object[] parameters) {
        SQLQuery query = this.getHibernateSession().createSQLQuery(sql);
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                query.setParameter(i, parameters[i]);
            }
        }
        return query.executeUpdate();
    }

    @Override
    public void setTodoRead(SysNotifyTodo todo, SysOrgPerson person)
            throws Exception {
        List orgIds = getAvailableOrgs(todo, "sys_notify_todotarget", person);
        if (orgIds == null || orgIds.isEmpty()) {
            return;
        }
        orgIds = getAvailableOrgs(todo, "sys_notify_read_todotarget", person);
        if (orgIds == null || orgIds.isEmpty()) {
            String insertSql = "insert into "
                    + "sys_notify_read_todotarget (fd_todoid, fd_orgid) "
                    + "values (?, ?)";
            this.executeUpdateSql(insertSql,
                    new Object[] { todo.getFdId(), person.getFdId() });
        }
    }

    /**
     * star true inserts a row only if none exists; star false deletes only when one exists. Unlike
     * setTodoRead, there is no pending-target check.
     */
    @Override
    public void setTodoStar(SysNotifyTodo todo, SysOrgPerson person,
            boolean star) throws Exception {
        List orgIds = getAvailableOrgs(todo, "sys_notify_star_todotarget",
                person);
        if (star) {
            if (orgIds == null || orgIds.isEmpty()) {
                String insertSql = "insert into "
                        + "sys_notify_star_todotarget (fd_todoid, fd_orgid) "
                        + "values (?, ?)";
                this.executeUpdateSql(insertSql,
                        new Object[] { todo.getFdId(), person.getFdId() });
            }
        } else if (orgIds != null && !orgIds.isEmpty()) {
            String deleteSql = "delete from "
                    + "sys_notify_star_todotarget where fd_todoid=? and  fd_orgid = ?";
            this.executeUpdateSql(deleteSql,
                    new Object[] { todo.getFdId(), person.getFdId() });
        }
    }

    @Override
    public List<String> getReadTodos(List<String> todoIds, String personId)
            throws Exception {
        return getAvailableTodos(todoIds, "sys_notify_read_todotarget",
                personId);
    }

    @Override
    public List<String> getStarTodos(List<String> todoIds, String personId)
            throws Exception {
        return getAvailableTodos(todoIds, "sys_notify_star_todotarget",
                personId);
    }

    /**
     * Issues one delete per person against done info only, then writes every given person's id to
     * the cache.
     */
    @Override
    public void deletePersons(SysNotifyTodo todo,
            List<SysOrgElement> persons) {
        for (SysOrgElement orgElem : persons) {
            this.removeDonePerson(todo, orgElem);
        }
        // 待办处理对象有新增或者清除时，处理缓存中的数据
        this.setTodoUpdateFlag(todo, persons);
    }

    private void handleCateValues(SysNotifyTodo todo) throws Exception {
        // 如果未开启
        if (!"1".equals(new SysNotifyConfig().getFdConfigCateInfo())) {
            return;
        }
        // 判断模块是否存在于待办模块设置中
        SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
                .getFlowDefByMain(todo.getFdModelName());
        if (sysCfgFlowDef == null) {
            return;
        }
        if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
            return;
        }
        IBaseModel model = this.findByPrimaryKey(todo.getFdModelId(), todo.getFdModelName(), true);
        if (model == null) {
            return;
        }
        ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
                .getBean("sysMetadataParser");
        SysDictModel dictModel = sysMetadataParser.getDictModel(model);
        String tname = sysCfgFlowDef.getTemplatePropertyName();
        // Checking the metadata property map first keeps PropertyUtils.getProperty from being
        // called on a property the model does not define, which would throw.
        if (StringUtils.isBlank(tname) || !dictModel.getPropertyMap().keySet().contains(tname)) {
            return;
        }
        Object template = PropertyUtils.getProperty(model,
                sysCfgFlowDef.getTemplatePropertyName());
        // A simple-category object supplies category id, name and hierarchy directly.
        if (template instanceof ISysSimpleCategoryModel) {
            ISysSimpleCategoryModel cm = (ISysSimpleCategoryModel) template;
            todo.setFdCateId(cm.getFdId());
            todo.setFdCateName(cm.getFdName());
            todo.setFdHierarchyId(cm.getFdHierarchyId());
        }
        // This check runs second, so when the template has a doc category, that category
        // overwrites any values set by the simple-category branch.
        if (template instanceof IBaseTemplateModel) {
            IBaseTemplateModel tm = (IBaseTemplateModel) template;
            todo.setFdTemplateId(tm.getFdId());
            todo.setFdTemplateName(tm.getFdName());
            if (tm.getDocCategory() != null) {
                todo.setFdCateId(tm.getDocCategory().getFdId());
                todo.setFdCateName(tm.getDocCategory().getFdName());
                todo.setFdHierarchyId(tm.getDocCategory().getFdHierarchyId());
            }
        }
    }

}
