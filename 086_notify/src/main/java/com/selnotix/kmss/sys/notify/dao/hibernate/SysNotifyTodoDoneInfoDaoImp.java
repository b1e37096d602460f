/*
 * Pages notify records with one row per distinct subject by scanning the where block of an HQLInfo
 * with regular expressions and turning each condition found into a boolean flag. Values captured
 * from quoted literals are added to the HQLInfo as named parameters. Patterns that match only a
 * placeholder, such as (:fdTypes), just switch a clause on, so its value has to be in the HQLInfo
 * parameter list already. The flags drive one shared native SQL body, which is used first for a
 * count and then, if the count is positive, for a page of ids. Each id is then loaded as a model.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyTodoDoneInfoDao;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.Query;

/**
 * 提醒信息统计数据表 数据访问层接口的实现。
 */
public class SysNotifyTodoDoneInfoDaoImp extends BaseDaoImp implements ISysNotifyTodoDoneInfoDao {

	/**
	 * Captures an alphanumeric quoted literal, so "fdId = 'abc123'" gives abc123; a value with
	 * other characters does not match.
	 */
	public static final Pattern fdIdPattern = Pattern.compile(
			"fdId\\s*=\\s*'([0-9a-zA-Z]+)'");
	public static final Pattern fdTypePattern = Pattern.compile(
			"fdType\\s*=\\s*([0-9]+)");
	/**
	 * Placeholder patterns like this only report whether a clause is present and capture nothing.
	 */
	public static final Pattern fdTypeInPattern = Pattern.compile(
			"\\(:fdTypes\\)");
	public static final Pattern fdAppNamePattern = Pattern.compile(
			"fdAppName\\s*=\\s*'([\\S]+)'");
	public static final Pattern fdModelNamePattern = Pattern.compile(
			"fdModelName\\s*=\\s*'([\\S]+)'");
	public static final Pattern fdModelNameInPattern = Pattern.compile(
			"\\(:fdModelNames\\)");
	/**
	 * Checked before fdModelNameInPattern, because "(:fdModelNames)" also matches inside "not in
	 * (:fdModelNames)".
	 */
	public static final Pattern fdModelNameNotInPattern = Pattern.compile(
			"not\\s+in\\s+\\(:fdModelNames\\)");
	/**
	 * The captured group keeps the percent signs, so "fdSubject like '%report%'" binds %report%
	 * unchanged as the like pattern.
	 */
	public static final Pattern fdSubjectPattern = Pattern.compile(
			"fdSubject\\s+like\\s+'(%.+%)'");
	public static final Pattern fdBeginFinishTimePattern = Pattern.compile(
			":fdBeginFinishTime");
	public static final Pattern fdEndFinishTimePattern = Pattern.compile(
			":fdEndFinishTime");
	public static final Pattern fdBeginCreateTimePattern = Pattern.compile(
			":fdBeginCreateTime");
	public static final Pattern fdEndCreateTimePattern = Pattern.compile(
			":fdEndCreateTime");
	public static final Pattern fdCreateTimeStartPattern = Pattern.compile(
			":fdCreateTimeStart");
	public static final Pattern fdCreateTimeEndPattern = Pattern.compile(
			":fdCreateTimeEnd");
	public static final Pattern fdDocCreatorInPattern = Pattern.compile(
			"\\(:docCreatorIds\\)");
	/**
	 * Accepts only comma-separated identifiers, each with an optional case-insensitive asc or
	 * desc. For example "t.fd_id desc, fd_level" passes, while anything with parentheses, quotes
	 * or semicolons fails.
	 */
	private static final Pattern orderByPattern = Pattern.compile(
			"\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?\\s*"
					+ "(,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?\\s*)*");

	@Override
	public Page findDistinctSubjectNotifyPage(HQLInfo hqlInfo)
			throws Exception {

		Matcher m;
		// Matchers are created on this string before any null check, so the where block must not
		// be null.
		String whereBlock = hqlInfo.getWhereBlock();
		// 更新准备参数
		String fdId = null;
		boolean hasFdId = false;
		// 流程主文档ID处理
		m = fdIdPattern.matcher(whereBlock);
		if (m.find()) {
			hasFdId = true;
			fdId = m.group(1);
			hqlInfo.setParameter("fdId", fdId);
		}
		// 任务类型
		String fdType = null;
		boolean hasFdType = false;
		m = fdTypePattern.matcher(whereBlock);
		if (m.find()) {
			hasFdType = true;
			fdType = m.group(1);
			// The pattern guarantees digits only, but a digit run too long for an int makes
			// Integer.valueOf throw NumberFormatException.
			hqlInfo.setParameter("fdType", Integer.valueOf(fdType));
		}
		// 任务类型(For In)
		boolean hasFdTypeIn = false;
		m = fdTypeInPattern.matcher(whereBlock);
		if (m.find()) {
			hasFdTypeIn = true;
		}
		// 应用名
		String fdAppName = null;
		boolean hasFdAppName = false;
		boolean appNameNull = false;
		m = fdAppNamePattern.matcher(whereBlock);
		if (m.find()) {
			hasFdAppName = true;
			fdAppName = m.group(1);
			hqlInfo.setParameter("fdAppName", fdAppName);
		} else if(StringUtil.isNotNull(whereBlock)){
			int i = whereBlock.indexOf("fdAppName");
			if(i>-1){
				hasFdAppName = true;
				appNameNull = true;
			}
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
		m = fdModelNameNotInPattern.matcher(whereBlock);
		if (m.find()) {
			hasFdModelNameNotIn = true;
		}
		boolean hasFdModelNameIn = false;
		m = fdModelNameInPattern.matcher(whereBlock);
		// A not in condition suppresses the in flag, so at most one model-name list clause is
		// emitted.
		if (!hasFdModelNameNotIn && m.find()) {
			hasFdModelNameIn = true;
		}
		// 主题
		boolean hasFdSubject = false;
		m = fdSubjectPattern.matcher(whereBlock);
		if (m.find()) {
			hasFdSubject = true;
			String fdSubject = m.group(1);
			hqlInfo.setParameter("fdSubject", fdSubject);
		}
		// 开始时间
		boolean hasFdBeginCreateTime = false;
		m = fdBeginCreateTimePattern.matcher(whereBlock);
		if (m.find()) {
			hasFdBeginCreateTime = true;

		}
		// 结束时间
		boolean hasFdEndCreateTime = false;
		m = fdEndCreateTimePattern.matcher(whereBlock);
		if (m.find()) {
			hasFdEndCreateTime = true;
		}
		// 完成开始时间 
		boolean hasFdBeginFinishTime = false;
		m = fdBeginFinishTimePattern.matcher(whereBlock);
		if (m.find()) {
			hasFdBeginFinishTime = true;

		}
		// 完成结束时间
		boolean hasFdEndFinishTime = false;
		m = fdEndFinishTimePattern.matcher(whereBlock);
		if (m.find()) {
			hasFdEndFinishTime = true;
		}
		// 流程发起人
		boolean hasDocCreators = false;
		m = fdDocCreatorInPattern.matcher(whereBlock);
		if (m.find()) {
			hasDocCreators = true;
		}
		// 到达开始时间
		boolean hasFdCreateTimeStart = false;
		m = fdCreateTimeStartPattern.matcher(whereBlock);
		if (m.find()) {
			hasFdCreateTimeStart = true;
		}
		// 到达结束时间
		boolean hasFdCreateTimeEnd = false;
		m = fdCreateTimeEndPattern.matcher(whereBlock);
		if (m.find()) {
			hasFdCreateTimeEnd = true;
		}

		// 执行查询操作
		Page page = null;
		Query q = null;
		// The count and page queries are built from the same flags, so their filters always agree.
		q = this.getHibernateSession().createSQLQuery(
				getNativeCountSQL(hasFdId, hasFdType, hasFdTypeIn, hasFdAppName,
						appNameNull, hasFdModelName, hasFdModelNameIn, hasFdSubject,
						hasFdBeginCreateTime, hasFdEndCreateTime,
						hasFdBeginFinishTime, hasFdEndFinishTime, hasDocCreators,
						hasFdCreateTimeStart, hasFdCreateTimeEnd, hasFdModelNameNotIn))
				.addScalar("COUNT", StandardBasicTypes.INTEGER);
		// Binds every parameter held by hqlInfo, including list values for placeholders that were
		// detected but not set in this method.
		HQLUtil.setParameters(q, hqlInfo.getParameterList());
		int total = ((Integer) q.uniqueResult()).intValue();
		if (total > 0) {
			page = new Page();
			page.setRowsize(hqlInfo.getRowSize());
			page.setPageno(hqlInfo.getPageNo());
			page.setTotalrows(total);
			// The page fields are set before excecute and before getStart supplies the offset
			// below.
			page.excecute();

			q = this.getHibernateSession().createSQLQuery(
					getNativeQuerySQL(hasFdId, hasFdType, hasFdTypeIn,
							hasFdAppName, appNameNull, hasFdModelName, hasFdModelNameIn, hasFdSubject,
							hasFdBeginCreateTime, hasFdEndCreateTime,
							hasFdBeginFinishTime, hasFdEndFinishTime,
							hasDocCreators, hasFdCreateTimeStart, hasFdCreateTimeEnd, hasFdModelNameNotIn,
							hqlInfo.getOrderBy())).addScalar("FD_ID",
					StandardBasicTypes.STRING);
			// Parameters are bound again because this is a new Query object.
			HQLUtil.setParameters(q, hqlInfo.getParameterList());
			q.setFirstResult(page.getStart());
			q.setMaxResults(page.getRowsize());

			List<?> list = q.list();
			List<IBaseModel> results = new ArrayList<IBaseModel>(list.size());
			for (int i = 0, l = list.size(); i < l; i++) {
				// Each id is loaded separately, and the results keep the order of the SQL rows.
				results.add(this.findByPrimaryKey((String) list.get(i)));
			}

			page.setList(results);
		} else {
			// A zero count returns the empty page without running the id query.
			page = Page.getEmptyPage();
		}

		return page;
	}

	private String getNativeSQL(boolean hasFdId, boolean hasFdType, boolean hasFdTypeIn,
			boolean hasFdAppName, boolean appNameNull, boolean hasFdModelName, boolean hasFdModelNameIn,
			boolean hasFdSubject, boolean hasFdBeginCreateTime,
			boolean hasFdEndCreateTime, boolean hasFdBeginFinishTime,
			boolean hasFdEndFinishTime, boolean hasDocCreators, boolean hasFdCreateTimeStart, boolean hasFdCreateTimeEnd, boolean hasFdModelNameNotIn){

		String sql = " from sys_notify_todo_done_info t inner join\n" +
				"(select distinct(sysnotifyt1_.fd_subject) FD_SUBJECT,max(sysnotifyt0_.fd_id) as FD_ID\n" +
				",sysnotifyt1_.fd_app_name,sysnotifyt1_.fd_type,sysnotifyt1_.fd_create_time,sysnotifyt1_.fd_level\n" +
				"from sys_notify_todo_done_info sysnotifyt0_ " +
				"inner join sys_notify_todo sysnotifyt1_ \n" +
				"on sysnotifyt0_.fd_todoid=sysnotifyt1_.fd_id ";

		if (hasFdId) {
			// A where clause is always emitted, so every later condition can start with "and".
			sql += "\nwhere (sysnotifyt0_.fd_elementid = :fdId) " ;
		}else{
			sql += "\nwhere (sysnotifyt0_.fd_elementid is not null) " ;
		}



		if(hasFdType){
			sql+="\nand sysnotifyt1_.fd_type = :fdType ";
		} else if(hasFdTypeIn){
			sql += " and sysnotifyt1_.fd_type in (:fdTypes)" ;
		}

		if (hasFdAppName) {
			if(appNameNull){
				// Chosen when the app name was mentioned without a quoted value.
				sql += "\nand sysnotifyt1_.fd_app_name is null "  ;
			}else{
				sql += "\nand sysnotifyt1_.fd_app_name = :fdAppName "  ;
			}
		}

		if (hasFdModelName) {
			sql += "\nand sysnotifyt1_.fd_model_name = :fdModelName "  ;
		}
		if (hasFdModelNameIn) {
			sql += " and sysnotifyt1_.fd_model_name in (:fdModelNames)"  ;
		}
		if (hasFdModelNameNotIn) {
			sql += " and sysnotifyt1_.fd_model_name not in (:fdModelNames)"  ;
		}

		if (hasFdBeginCreateTime) {
			sql+="\nand sysnotifyt1_.fd_create_time >= :fdBeginCreateTime ";
		}

		if (hasFdEndCreateTime) {
			sql+="\nand sysnotifyt1_.fd_create_time <= :fdEndCreateTime "  ;
		}
		if (hasDocCreators) {
			sql += " and sysnotifyt1_.doc_creator_id in (:docCreatorIds) ";
		}

		if (hasFdCreateTimeStart) {
			sql+="\nand sysnotifyt1_.fd_create_time >= :fdCreateTimeStart ";
		}

		if (hasFdCreateTimeEnd) {
			sql+="\nand sysnotifyt1_.fd_create_time <= :fdCreateTimeEnd "  ;
		}

		sql += "\ngroup by sysnotifyt1_.fd_subject,sysnotifyt1_.fd_app_name,sysnotifyt1_.fd_type,sysnotifyt1_.fd_create_time,sysnotifyt1_.fd_level" +
				"\n" +
				") f " +
				"\non t.fd_id = f.fd_id";


		// Finish-time and subject conditions are added to the outer ON clause against t and f.
		// Under the inner join they act as filters after grouping.
		if (hasFdBeginFinishTime) {
			sql += " and t.fd_finish_time >= :fdBeginFinishTime";
		}

		if (hasFdEndFinishTime) {
			sql += " and t.fd_finish_time <= :fdEndFinishTime";
		}

		// Filters on the grouped subject from f, using the percent-wrapped value captured earlier.
		if (hasFdSubject) {
			sql += " and f.fd_subject like :fdSubject";
		}
		return sql;
	}

	private String getNativeCountSQL(boolean hasFdId, boolean hasFdType, boolean hasFdTypeIn,
			boolean hasFdAppName, boolean appNameNull, boolean hasFdModelName, boolean hasFdModelNameIn,
			boolean hasFdSubject,
			boolean hasFdBeginCreateTime, boolean hasFdEndCreateTime,
			boolean hasFdBeginFinishTime, boolean hasFdEndFinishTime, boolean hasDocCreators,
			boolean hasFdCreateTimeStart, boolean hasFdCreateTimeEnd, boolean hasFdModelNameNotIn) {

		// The alias COUNT must match the scalar name registered by the caller.
		return "select count(t.fd_id) as COUNT"
				+ getNativeSQL(hasFdId, hasFdType, hasFdTypeIn, hasFdAppName, appNameNull, hasFdModelName, hasFdModelNameIn, hasFdSubject, hasFdBeginCreateTime,
				hasFdEndCreateTime, hasFdBeginFinishTime, hasFdEndFinishTime, hasDocCreators, hasFdCreateTimeStart, hasFdCreateTimeEnd, hasFdModelNameNotIn);
	}

	private String getNativeQuerySQL(boolean hasFdId, boolean hasFdType, boolean hasFdTypeIn,
			boolean hasFdAppName, boolean appNameNull, boolean hasFdModelName, boolean hasFdModelNameIn,
			boolean hasFdSubject,
			boolean hasFdBeginCreateTime, boolean hasFdEndCreateTime,
			boolean hasFdBeginFinishTime, boolean hasFdEndFinishTime, boolean hasDocCreators,
			boolean hasFdCreateTimeStart, boolean hasFdCreateTimeEnd, boolean hasFdModelNameNotIn,
			String orderBy) {

		StringBuilder nativeSQLBuilder = new StringBuilder();
		// The selected column is named FD_ID to match the scalar the caller registers.
		nativeSQLBuilder.append("select t.FD_ID ").append(getNativeSQL(hasFdId, hasFdType, hasFdTypeIn,
				hasFdAppName, appNameNull,hasFdModelName, hasFdModelNameIn, hasFdSubject, hasFdBeginCreateTime,
				hasFdEndCreateTime, hasFdBeginFinishTime, hasFdEndFinishTime, hasDocCreators, hasFdCreateTimeStart, hasFdCreateTimeEnd, hasFdModelNameNotIn));
		// The order by text is appended verbatim, so it is checked against orderByPattern first; a
		// mismatch throws IllegalArgumentException. Column names must refer to the t or f aliases.
		if (StringUtil.isNotNull(orderBy)) {
			if (!orderByPattern.matcher(orderBy).matches()) {
				throw new IllegalArgumentException("Invalid order by: " + orderBy);
			}
			nativeSQLBuilder.append("\norder by ").append(orderBy);
		}
		return nativeSQLBuilder.toString();
	}
}
