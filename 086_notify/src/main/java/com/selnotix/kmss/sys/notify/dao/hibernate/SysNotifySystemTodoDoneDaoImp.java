/*
 * Pages distinct to-do/done notifications by reading an HQL where block with regular expressions
 * and rebuilding the filter as native SQL. findDistinctSubjectNotifyPage turns each recognised
 * condition into a flag and binds the few values it can pull from the text. getNativeSQL turns
 * those flags into a shared from-and-where body. getNativeCountSQL and getNativeQuerySQL prefix
 * that body with a count or an id select, and the id query also gets a checked order by. The count
 * runs first, then one page of ids is read and each id is loaded as a full model.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.notify.dao.ISysNotifySystemTodoDoneDao;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.Query;

public class SysNotifySystemTodoDoneDaoImp extends BaseDaoImp
        implements ISysNotifySystemTodoDoneDao {
    // 事项ID fdElementId
    public static final Pattern fdIdPattern = Pattern
            .compile("fdId\\s*=\\s*'([0-9a-zA-Z]+)'");
    // 提醒类型 fdType
    public static final Pattern fdTypePattern = Pattern
            .compile("fdType\\s*=\\s*([0-9]+)");
    /**
     * Only detects the list placeholder. The fdTypes values are not read here and must already be
     * in the parameter list.
     */
    public static final Pattern fdTypeInPattern = Pattern
            .compile("\\(:fdTypes\\)");
    // 应用方 fdAppName
    public static final Pattern fdAppNamePattern = Pattern
            .compile("fdAppName\\s*=\\s*'([\\S]+)'");
    // 模块 fdModelName
    public static final Pattern fdModelNamePattern = Pattern
            .compile("fdModelName\\s*=\\s*'([\\S]+)'");
    /**
     * This also matches the placeholder inside a not-in clause, which is why the query method runs
     * the not-in test first.
     */
    public static final Pattern fdModelNameInPattern = Pattern
            .compile("\\(:fdModelNames\\)");
    /**
     * Marks the exclusion form of the fdModelNames list; when it matches, the plain in flag is
     * never set.
     */
    public static final Pattern fdModelNameNotInPattern = Pattern
            .compile("not\\s+in\\s+\\(:fdModelNames\\)");
    // 标题 fdSubject
    public static final Pattern fdSubjectPattern = Pattern
            .compile("fdSubject\\s+like\\s+'(%.+%)'");
    // 结束时间
    public static final Pattern fdBeginFinishTimePattern = Pattern
            .compile(":fdBeginFinishTime");
    /**
     * Like the other time patterns, this only detects the named placeholder; its date value has to
     * be bound by whoever filled the parameter list.
     */
    public static final Pattern fdEndFinishTimePattern = Pattern
            .compile(":fdEndFinishTime");
    // 发起时间
    public static final Pattern fdBeginCreateTimePattern = Pattern
            .compile(":fdBeginCreateTime");
    public static final Pattern fdEndCreateTimePattern = Pattern
            .compile(":fdEndCreateTime");

    /**
     * A second pair of create-time placeholders. They filter the same fd_create_time column as
     * fdBeginCreateTime and fdEndCreateTime.
     */
    public static final Pattern fdCreateTimeStartPattern = Pattern
            .compile(":fdCreateTimeStart");
    public static final Pattern fdCreateTimeEndPattern = Pattern
            .compile(":fdCreateTimeEnd");

    // 文档创建者 docCreatorIds
    public static final Pattern fdDocCreatorInPattern = Pattern
            .compile("\\(:docCreatorIds\\)");

    // 排序 orderBy：列名[ asc|desc][, 列名[ asc|desc]]...
    private static final Pattern orderByPattern = Pattern.compile(
            "[\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(asc|desc))?)*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Each pattern is searched independently in whereBlock, which must be non-null because it goes
     * straight to Pattern.matcher. Only the fdId, fdType, fdAppName, fdModelName and fdSubject
     * values are bound here; every other placeholder the SQL names must already be in hqlInfo's
     * parameter list. For example, a block containing fdType = 2 and (:fdTypes) binds fdType to
     * Integer 2 and sets both flags, but the SQL keeps only the exact type test.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Page findDistinctSubjectNotifyPage(HQLInfo hqlInfo) throws Exception {
        Matcher m = null;
        String whereBlock = hqlInfo.getWhereBlock();
        // 事项ID
        String fdId = null;
        boolean hasFdId = false;
        // Example: fdId = 'ab12' in the block yields group 1 ab12. It is bound as fdId and
        // compared with fd_elementid in place of the not-null test.
        m = fdIdPattern.matcher(whereBlock);
        if (m.find()) {
            hasFdId = true;
            fdId = m.group(1);
            hqlInfo.setParameter("fdId", fdId);
        }
        // 提醒类型
        String fdType = null;
        boolean hasFdType = false;
        m = fdTypePattern.matcher(whereBlock);
        if (m.find()) {
            hasFdType = true;
            fdType = m.group(1);
            // The group is digits only, so the format is always numeric. A digit run too long for
            // int still makes Integer.valueOf throw NumberFormatException.
            hqlInfo.setParameter("fdType", Integer.valueOf(fdType));
        }
        boolean hasFdTypeIn = false;
        m = fdTypeInPattern.matcher(whereBlock);
        if (m.find()) {
            hasFdTypeIn = true;
        }
        // 应用方
        String fdAppName = null;
        boolean hasFdAppName = false;
        boolean appNameNull = false;
		m = fdAppNamePattern.matcher(whereBlock);
        if (m.find()) {
            hasFdAppName = true;
            fdAppName = m.group(1);
            hqlInfo.setParameter("fdAppName", fdAppName);
        } else if (StringUtil.isNotNull(whereBlock)
                && whereBlock.indexOf("fdAppName") > -1) {
            // fdAppName may appear without a quoted equality, for example fdAppName is null. No
            // value is bound then, and appNameNull makes the SQL test fd_app_name is null instead.
            hasFdAppName = true;
            appNameNull = true;
        }
        // 模块
        String fdModelName = null;
        boolean hasFdModelName = false;
        m = fdModelNamePattern.matcher(whereBlock);
        if (m.find()) {
            hasFdModelName = true;
            fdModelName = m.group(1);
            hqlInfo.setParameter("fdModelName", fdModelName);
        }
        boolean hasFdModelNameNotIn = false;
        // The not-in form is checked before the in form because fdModelNameInPattern also matches
        // inside not in (:fdModelNames). Without this order both clauses would be emitted against
        // the same list.
        m = fdModelNameNotInPattern.matcher(whereBlock);
        if (m.find()) {
            hasFdModelNameNotIn = true;
        }
        boolean hasFdModelNameIn = false;
        m = fdModelNameInPattern.matcher(whereBlock);
        if (!hasFdModelNameNotIn && m.find()) {
            hasFdModelNameIn = true;
        }
        // 标题
        boolean hasFdSubject = false;
        m = fdSubjectPattern.matcher(whereBlock);
        if (m.find()) {
            hasFdSubject = true;
            // Group 1 keeps the surrounding percent signs. So fdSubject like '%report%' binds
            // %report%, and the like on the subquery subject becomes a contains match.
            String fdSubject = m.group(1);
            hqlInfo.setParameter("fdSubject", fdSubject);
        }
        // 创建时间
        boolean hasFdBeginCreateTime = false;
        m = fdBeginCreateTimePattern.matcher(whereBlock);
        if (m.find()) {
            hasFdBeginCreateTime = true;
        }
        boolean hasFdEndCreateTime = false;
        m = fdEndCreateTimePattern.matcher(whereBlock);
        if (m.find()) {
            hasFdEndCreateTime = true;
        }
        // 结束时间
        boolean hasFdBeginFinishTime = false;
        m = fdBeginFinishTimePattern.matcher(whereBlock);
        if (m.find()) {
            hasFdBeginFinishTime = true;
        }
        boolean hasFdEndFinishTime = false;
        m = fdEndFinishTimePattern.matcher(whereBlock);
        if (m.find()) {
            hasFdEndFinishTime = true;
        }
        // docCreator
        boolean hasDocCreators = false;
        m = fdDocCreatorInPattern.matcher(whereBlock);
        if (m.find()) {
            hasDocCreators = true;
        }
        // fdCreateTimeStart
        boolean hasFdCreateTimeStart = false;
        m = fdCreateTimeStartPattern.matcher(whereBlock);
        if (m.find()) {
            hasFdCreateTimeStart = true;
        }
        // fdCreateTimeEnd
        boolean hasFdCreateTimeEnd = false;
        m = fdCreateTimeEndPattern.matcher(whereBlock);
        if (m.find()) {
            hasFdCreateTimeEnd = true;
        }
        Page page = null;
        Query q = null;
        // The count runs first with the same flags. The same parameter list is bound to both
        // queries, so the total and the page describe the same rows.
        q = getHibernateSession().createSQLQuery(getNativeCountSQL(hasFdId,
                hasFdType, hasFdTypeIn, hasFdAppName, appNameNull,
				hasFdModelName, hasFdModelNameIn, hasFdSubject,
				hasFdBeginCreateTime, hasFdEndCreateTime, hasFdBeginFinishTime,
				hasFdEndFinishTime, hasDocCreators, hasFdCreateTimeStart,
				hasFdCreateTimeEnd, hasFdModelNameNotIn))
                .addScalar("COUNT", StandardBasicTypes.INTEGER);
        HQLUtil.setParameters(q, hqlInfo.getParameterList());
        // The single count row is read as INTEGER through the COUNT alias declared above. Zero
        // skips page building entirely.
        int total = (Integer) q.uniqueResult();
        if (total > 0) {
            // The Page is filled from rowsize, pageno and total before excecute. Its getStart and
            // getRowsize then set the first row offset and the limit of the id query.
            page = new Page();
            page.setRowsize(hqlInfo.getRowSize());
            page.setPageno(hqlInfo.getPageNo());
            page.setTotalrows(total);
            page.excecute();
            // 查询
            q = getHibernateSession()
                    .createSQLQuery(getNativeQuerySQL(hasFdId, hasFdType,
                            hasFdTypeIn, hasFdAppName, appNameNull,
							hasFdModelName, hasFdModelNameIn, hasFdSubject,
							hasFdBeginCreateTime, hasFdEndCreateTime,
							hasFdBeginFinishTime, hasFdEndFinishTime,
							hasDocCreators, hasFdCreateTimeStart,
							hasFdCreateTimeEnd, hasFdModelNameNotIn,
							hqlInfo.getOrderBy()))
                    .addScalar("FD_ID", StandardBasicTypes.STRING); // 列名大写
            HQLUtil.setParameters(q, hqlInfo.getParameterList());
            q.setFirstResult(page.getStart());
            q.setMaxResults(page.getRowsize());
            // Only ids are selected. Each id is loaded through findByPrimaryKey in list order, so
            // a page of n ids costs n further lookups.
            List fdIds = q.list();
            List<IBaseModel> results = new ArrayList<IBaseModel>(fdIds.size());
            int l = fdIds.size();
            for (int i = 0; i < l; i++) {
                results.add(findByPrimaryKey((String) fdIds.get(i)));
            }
            page.setList(results);
            return page;
        } else {
            // With no rows the empty page is returned and the id query never runs.
            page = Page.getEmptyPage();
            return page;
        }
    }

    /**
     * 获取原生sql里的查询体
     * 
     * @param hasFdId
     * @param hasFdType
     * @param hasFdTypeIn
     * @param hasFdAppName
     * @param appNameNull
     * @param hasFdModelName
     * @param hasFdModelNameIn
     * @param hasFdSubject
     * @param hasBeginCreateTime
     * @param hasEndCreateTime
     * @param hasFdBeginFinishTime
     * @param hasFdEndFinishTime
     * @param hasDocCreators
     * @param hasFdCreateTimeStart
     * @param hasFdCreateTimeEnd
     * @param hasFdModelNameNotIn
     * @return
     */
    private String getNativeSQL(boolean hasFdId, boolean hasFdType,
            boolean hasFdTypeIn, boolean hasFdAppName, boolean appNameNull,
			boolean hasFdModelName, boolean hasFdModelNameIn,
			boolean hasFdSubject, boolean hasBeginCreateTime,
			boolean hasEndCreateTime, boolean hasFdBeginFinishTime,
			boolean hasFdEndFinishTime, boolean hasDocCreators,
			boolean hasFdCreateTimeStart, boolean hasFdCreateTimeEnd,
			boolean hasFdModelNameNotIn) {

        // The subquery joins done-info rows to to-do rows and groups them by subject, app name,
        // type, create time and level. It keeps the largest done-info id of each group, and
        // joining back on that id gives one done-info row per group. Where filters go inside the
        // subquery, while finish time and subject are appended to the outer join condition.
        String sql = " from sys_notify_systodo_done_info t inner join\n" + 
                 "(select distinct(sysnotifyt1_.fd_subject) FD_SUBJECT,max(sysnotifyt0_.fd_id) as FD_ID\n"+
                 ",sysnotifyt1_.fd_app_name,sysnotifyt1_.fd_type,sysnotifyt1_.fd_create_time,sysnotifyt1_.fd_level\n"+
                 "from sys_notify_systodo_done_info sysnotifyt0_ inner join sys_notify_system_todo sysnotifyt1_ \n"+
                 "on sysnotifyt0_.fd_todoid=sysnotifyt1_.fd_id ";
        // Without an fdId the where clause still opens with a not-null test, so every later filter
        // can start with and.
        if (hasFdId) {
            sql += "\nwhere (sysnotifyt0_.fd_elementid = :fdId) ";
        } else {
            sql += "\nwhere (sysnotifyt0_.fd_elementid is not null) ";
        }
        // 拼接where
        // 提醒类型
        if (hasFdType) {
            // The exact type wins; the fdTypes list is used only when no fdType equality was
            // found.
            sql += "\nand sysnotifyt1_.fd_type = :fdType ";
        } else if (hasFdTypeIn) {
            sql += " and sysnotifyt1_.fd_type in (:fdTypes)";
        }
        // 应用方
        if (hasFdAppName) {
            if (appNameNull) {
                sql += "\nand sysnotifyt1_.fd_app_name is null ";
            } else {
                sql += "\nand sysnotifyt1_.fd_app_name = :fdAppName ";
            }
        }
        // 模块
        if (hasFdModelName) {
            sql += "\nand sysnotifyt1_.fd_model_name = :fdModelName ";
        }
        if (hasFdModelNameIn) {
            sql += " and sysnotifyt1_.fd_model_name in (:fdModelNames)";
        }
        if (hasFdModelNameNotIn) {
            sql += " and sysnotifyt1_.fd_model_name not in (:fdModelNames)";
        }
        // 创建时间
        if (hasBeginCreateTime) {
            sql += "\nand sysnotifyt1_.fd_create_time >= :fdBeginCreateTime ";
        }
        if (hasEndCreateTime) {
            sql += "\nand sysnotifyt1_.fd_create_time <= :fdEndCreateTime ";
        }
        // 文档创建者
        if (hasDocCreators) {
            sql += " and sysnotifyt1_.doc_creator_id in (:docCreatorIds) ";
        }
        // 文档创建时间
        if (hasFdCreateTimeStart) {
            // Both create-time pairs filter the same column, so a block carrying both pairs
            // applies all four bounds.
            sql += "\nand sysnotifyt1_.fd_create_time >= :fdCreateTimeStart ";
        }
        if (hasFdCreateTimeEnd) {
            sql += "\nand sysnotifyt1_.fd_create_time <= :fdCreateTimeEnd ";
        }
        // The group by must list the non-aggregated subquery columns. The alias f closes the
        // subquery and is what the outer subject filter refers to.
        sql += "\ngroup by sysnotifyt1_.fd_subject,sysnotifyt1_.fd_app_name,sysnotifyt1_.fd_type,sysnotifyt1_.fd_create_time,sysnotifyt1_.fd_level\n"+
               ") f \non t.fd_id = f.fd_id";
        // 结束时间
        if (hasFdBeginFinishTime) {
            // Finish time belongs to the done-info row t, so it narrows the outer join, not the
            // grouped subquery.
            sql += " and t.fd_finish_time >= :fdBeginFinishTime";
        }
        if (hasFdEndFinishTime) {
            sql += " and t.fd_finish_time <= :fdEndFinishTime";
        }
        // 标题
        if (hasFdSubject) {
            sql += " and f.fd_subject like :fdSubject";
        }
        return sql;
    }

    /**
     * 获取<code>count</code>原生sql
     * 
     * @param hasFdId
     * @param hasFdType
     * @param hasFdTypeIn
     * @param hasFdAppName
     * @param appNameNull
     * @param hasFdModelName
     * @param hasFdModelNameIn
     * @param hasFdSubject
     * @param hasFdBeginCreateTime
     * @param hasFdEndCreateTime
     * @param hasFdBeginFinishTime
     * @param hasFdEndFinishTime
     * @param hasDocCreators
     * @param hasFdCreateTimeStart
     * @param hasFdCreateTimeEnd
     * @param hasFdModelNameNotIn
     * @return
     */
    private String getNativeCountSQL(boolean hasFdId, boolean hasFdType,
            boolean hasFdTypeIn, boolean hasFdAppName, boolean appNameNull,
			boolean hasFdModelName, boolean hasFdModelNameIn,
			boolean hasFdSubject, boolean hasFdBeginCreateTime,
			boolean hasFdEndCreateTime, boolean hasFdBeginFinishTime,
			boolean hasFdEndFinishTime, boolean hasDocCreators,
			boolean hasFdCreateTimeStart, boolean hasFdCreateTimeEnd,
			boolean hasFdModelNameNotIn) {
        // Counts outer rows, one per subject group that survives the outer filters. That matches
        // the rows the id query pages over.
        StringBuilder nativeSQLBuilder = new StringBuilder();
        nativeSQLBuilder
                .append("select count(t.fd_id) as COUNT")
                .append(getNativeSQL(hasFdId, hasFdType, hasFdTypeIn,
                        hasFdAppName, appNameNull, hasFdModelName,
						hasFdModelNameIn, hasFdSubject, hasFdBeginCreateTime,
						hasFdEndCreateTime, hasFdBeginFinishTime,
						hasFdEndFinishTime, hasDocCreators,
						hasFdCreateTimeStart, hasFdCreateTimeEnd,
						hasFdModelNameNotIn));
        return nativeSQLBuilder.toString();
    }

    /**
     * 获取查询原生sql
     * 
     * @param hasFdId
     * @param hasFdType
     * @param hasFdTypeIn
     * @param hasFdAppName
     * @param appNameNull
     * @param hasFdModelName
     * @param hasFdModelNameIn
     * @param hasFdSubject
     * @param hasFdBeginCreateTime
     * @param hasFdEndCreateTime
     * @param hasFdBeginFinishTime
     * @param hasFdEndFinishTime
     * @param hasDocCreators
     * @param hasFdCreateTimeStart
     * @param hasFdCreateTimeEnd
     * @param hasFdModelNameNotIn
     * @param orderBy
     * @return
     */
    private String getNativeQuerySQL(boolean hasFdId, boolean hasFdType,
            boolean hasFdTypeIn, boolean hasFdAppName, boolean appNameNull,
			boolean hasFdModelName, boolean hasFdModelNameIn,
			boolean hasFdSubject, boolean hasFdBeginCreateTime,
			boolean hasFdEndCreateTime, boolean hasFdBeginFinishTime,
			boolean hasFdEndFinishTime, boolean hasDocCreators,
			boolean hasFdCreateTimeStart, boolean hasFdCreateTimeEnd,
			boolean hasFdModelNameNotIn, String orderBy) {
        StringBuilder nativeSQLBuilder = new StringBuilder();
        nativeSQLBuilder
                .append("select t.FD_ID ")
                .append(getNativeSQL(hasFdId, hasFdType, hasFdTypeIn,
                        hasFdAppName, appNameNull, hasFdModelName,
						hasFdModelNameIn, hasFdSubject, hasFdBeginCreateTime,
						hasFdEndCreateTime, hasFdBeginFinishTime,
						hasFdEndFinishTime, hasDocCreators,
						hasFdCreateTimeStart, hasFdCreateTimeEnd,
						hasFdModelNameNotIn));
        // orderBy is appended only when it is a comma list of column names, each with an optional
        // asc or desc, such as t.fd_finish_time desc, t.fd_id. Any other text, for example one
        // with parentheses or semicolons, is dropped, and the query runs without order by.
        if (StringUtil.isNotNull(orderBy)
                && orderByPattern.matcher(orderBy.trim()).matches()) {
            nativeSQLBuilder.append("\norder by ").append(orderBy.trim());
        }
        return nativeSQLBuilder.toString();
    }

}
