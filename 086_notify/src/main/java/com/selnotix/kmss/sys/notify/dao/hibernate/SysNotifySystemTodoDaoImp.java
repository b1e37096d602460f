package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.notify.dao.ISysNotifySystemTodoDao;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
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
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.springframework.jdbc.support.JdbcUtils;

public class SysNotifySystemTodoDaoImp extends BaseCoreInnerDaoImp implements
		ISysNotifySystemTodoDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysNotifySystemTodo todo = (SysNotifySystemTodo) modelObj;
		//统一MD5再存储
		todo.generateMD5();
		//获取超过100条的时候采用批量存储措施
		int targetSize = todo.getHbmTodoTargets().size();
		if (targetSize < 100) {
			return super.add(modelObj);
		} else {
			addBatch(todo);
			return todo.getFdId(); 
		}
	}

	/**
	 * 批量添加
	 * 
	 * @param todo
	 * @throws Exception
	 */
	private void addBatch(SysNotifySystemTodo todo) throws Exception {
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = null;
		PreparedStatement insertTodo = null;
		PreparedStatement insertTarget = null;
		try {
			
			conn = dataSource.getConnection();
			conn.setAutoCommit(false);
			insertTodo = conn.prepareStatement(
					"insert into sys_notify_system_todo(fd_id,fd_app_name,fd_model_name,fd_model_id,fd_key,fd_parameter1,fd_parameter2,fd_create_time,fd_subject,fd_type,fd_link,fd_mobile_link,fd_pad_link,fd_bundle,fd_replace_text,fd_md5,fd_level,doc_creator_id,fd_extend_content,fd_lang) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// n is incremented before each setter, so the parameters follow the column list of the
			// insert from 1 to 20. A new column needs its setter added at the matching position.
			int n = 0;
			insertTodo.setString(++n, todo.getFdId());
			insertTodo.setString(++n, todo.getFdAppName());
			insertTodo.setString(++n, todo.getFdModelName());
			insertTodo.setString(++n, todo.getFdModelId());
			insertTodo.setString(++n, todo.getFdKey());
			insertTodo.setString(++n, todo.getFdParameter1());
			insertTodo.setString(++n, todo.getFdParameter2());
			insertTodo.setTimestamp(++n, new Timestamp(
					todo.getFdCreateTime().getTime()));
			insertTodo.setString(++n, todo.getFdSubject());
			insertTodo.setInt(++n, todo.getFdType());
			insertTodo.setString(++n, todo.getFdLink());
			insertTodo.setString(++n, todo.getFdMobileLink());
			insertTodo.setString(++n, todo.getFdPadLink());
			insertTodo.setString(++n, todo.getFdBundle());
			insertTodo.setString(++n, todo.getFdReplaceText());
			insertTodo.setString(++n, todo.getFdMD5());
			// A null level is stored as 3.
			insertTodo.setInt(++n, todo.getFdLevel() == null ? 3
					: todo.getFdLevel());
			insertTodo.setString(++n,
					todo.getDocCreator() == null ? null
							: todo.getDocCreator().getFdId());
			insertTodo.setString(++n, todo.getFdExtendContent());
			insertTodo.setString(++n, todo.getFdLang());
			insertTodo.executeUpdate();
			int loop = 0;
			insertTarget = conn.prepareStatement(
					"insert into sys_notify_systodotarget(fd_todoid,fd_orgid) values(?,?)");
			for (Iterator iter = todo.getHbmTodoTargets().iterator(); iter
					.hasNext();) {
				SysOrgElement el = (SysOrgElement) iter.next();
				// The batch is flushed every 2000 rows. With 4500 targets it executes at loop 2000
				// and loop 4000, and the executeBatch after the loop sends the last 500. The loop
				// > 0 test keeps it from executing an empty batch on the first element.
				if (loop > 0 && loop % 2000 == 0) {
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
			// On any failure the open transaction is rolled back and the exception rethrown. The
			// finally block then closes both statements and the connection; the Spring JdbcUtils
			// close methods accept null, which covers a failure before they were created.
			if (conn != null) {
				conn.rollback();
			}
			throw ex;
		} finally {
			JdbcUtils.closeStatement(insertTodo);
			JdbcUtils.closeStatement(insertTarget);
			JdbcUtils.closeConnection(conn);
		}
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysNotifySystemTodo todo = (SysNotifySystemTodo) modelObj;
		//统一MD5再存储
		todo.generateMD5();
		super.update(modelObj);
	}

	@Override
	public List getCoreModels(IBaseModel mainModel, String key,
			String parameter1, String parameter2) throws Exception {
		// Delegates with neither a person filter nor a type filter.
		return this.getCoreModels(mainModel, key, parameter1, parameter2, null, null);
	}
	
	@Override
	public List getCoreModels(IBaseModel mainModel, String key,
			String parameter1, String parameter2, Integer type) throws Exception {
		return this.getCoreModels(mainModel, key, parameter1, parameter2, null, type);
	}
	
	private List getCoreModels(IBaseModel mainModel, String key,
			String parameter1, String parameter2,List persons, Integer type) throws Exception {
		// A null main model returns an empty list without running a query.
		if (mainModel == null) {
			return  Collections.<SysNotifySystemTodo>emptyList();
		}
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = ModelUtil.getModelTableName(getModelName());
		// The model class name and id always filter. key, parameter1 and parameter2 are added only
		// when StringUtil.isNotNull accepts them, and type only when non-null, so an omitted value
		// widens the match instead of matching null.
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
		if(type != null){
			whereBlock += " and " + tableName + ".fdType=:fdType";
			hqlInfo.setParameter("fdType",type);
		}
		
		if(persons != null && !persons.isEmpty()){
			List<String> orgIds = new ArrayList();
			for(Iterator iterator = persons.iterator();iterator.hasNext();){
				SysOrgElement orgElem = (SysOrgElement)iterator.next();
				orgIds.add(orgElem.getFdId());
			}
			whereBlock += " and " + tableName + ".hbmTodoTargets.fdId in (:orgIds)";
			hqlInfo.setParameter("orgIds",orgIds);
		}
		hqlInfo.setWhereBlock(whereBlock);
		return this.findList(hqlInfo);
	}

	/**
	 * 清理数据方法
	 * @param isDone 是否只操作已办
	 * @param isTodoView 是否操作待办面板数据
	 * @return
	 */
	private List<String> generateSql(boolean isDone,boolean isTodoView) {
		List<String> sqls = new ArrayList<String>();
		String where = " exists (select fd_id from sys_notify_system_todo t where fd_todoid=t.fd_id and (t.fd_type=4) and t.fd_create_time<?)";
		String tableName = (isDone) ? "sys_notify_systodo_done_info"
				: "sys_notify_systodotarget";

		// The read and star deletes repeat the fragment inside userWhere, so each carries two '?'
		// placeholders, while the delete on the target or done table carries one. clearTodoDone
		// relies on this count to bind the cutoff once or twice.
		String userWhere = "";
		if (isDone) {
			userWhere = " and fd_todoid in (select fd_todoid from sys_notify_systodo_done_info d where fd_todoid=d.fd_todoid and fd_orgid=d.fd_elementid and "
					+ where + ")";
		} else {
			userWhere = " and fd_todoid in (select fd_todoid from sys_notify_systodotarget tar where fd_todoid=tar.fd_todoid and fd_orgid=tar.fd_orgid and "
					+ where + ")";
		}
		sqls.add("delete from sys_notify_read_systodotarget where " + where + userWhere);
		sqls.add("delete from sys_notify_star_systodotarget where " + where + userWhere);
		// The target or done rows are deleted last because the read and star deletes match against
		// them. Reversing the order would leave those read and star rows behind.
		sqls.add("delete from " + tableName + " where " + where);
		return sqls;
	}

	private List<String> generateOtherSql(boolean isClearTodo, String optType) {
		List<String> sqls = new ArrayList<String>();
		String todoTimeWhere = " and exists (select fd_id from sys_notify_system_todo t where fd_todoid=t.fd_id and t.fd_create_time<?)";
		String todoWhere = "";
		String doneWhere = "";
		if ("1".equals(optType)) {
			// 清理无效组织的数据
			todoWhere = "exists (select fd_id from sys_org_element o where fd_orgid=o.fd_id "+
			"and o.fd_is_available="+HibernateUtil.toBooleanValueString(false)+")" + todoTimeWhere;
			doneWhere = "exists (select fd_id from sys_org_element o where fd_elementid=o.fd_id "+
			"and o.fd_is_available="+HibernateUtil.toBooleanValueString(false)+")" + todoTimeWhere;
		} else if ("2".equals(optType)) {
			// 清理逻辑删除数据
			todoWhere = "exists (select fd_id from sys_notify_system_todo t where fd_todoid=t.fd_id and fd_del_flag='1')";
			doneWhere = todoWhere;

		}
		// Read and star rows are removed before the target and done rows, in the same order as
		// generateSql.
		sqls.add("delete from sys_notify_read_systodotarget where " + todoWhere);
		sqls.add("delete from sys_notify_star_systodotarget where " + todoWhere);
		sqls.add("delete from sys_notify_systodotarget where " + todoWhere);
		sqls.add("delete from sys_notify_systodo_done_info where " + doneWhere);
		if (isClearTodo) {
			String whereBlock = "exists(select a.tid from "+
			"(select s.fd_id as tid from sys_notify_system_todo s where "+
			"\tnot exists(select fd_todoid from sys_notify_systodotarget y where s.fd_id = y.fd_todoid)) a  inner join "+
			"(select l.fd_id as did from sys_notify_system_todo l where "+
			"\tnot exists(select fd_todoid from sys_notify_systodo_done_info m where l.fd_id = m.fd_todoid)) b  on a.tid = b.did "+
			"where a.tid = ";
			sqls.add("delete from sys_notify_read_systodotarget where "
					+ whereBlock + "fd_todoid)");
			sqls.add("delete from sys_notify_star_systodotarget where "
					+ whereBlock + "fd_todoid)");
			sqls.add("delete from sys_notify_system_todo where " + whereBlock
					+ "fd_id)");
			sqls.add("delete from sys_notify_system_todo where fd_del_flag='1' ");
		}
		return sqls;
	}

	/**
	 * 清理数据
	 * 
	 * @param optType
	 * @param days
	 * @return
	 * @throws Exception
	 */
	@Override
	public int clearTodoDone(String optType, int days) throws Exception {
		int i = 0;
		List<String> sqls = null;
		if ("7".equals(optType)) {
			// 清理X天以前的待办
			sqls = generateSql(false, true);
		} else if ("8".equals(optType)) {
			// 清理X天以前的已办
			sqls = generateSql(true, true);
		} else if ("1".equals(optType)) {
			// 清理系统数据
			sqls = generateOtherSql(false,"1");
		} else if ("2".equals(optType)) {
			// 清理逻辑删除数据
			sqls = generateOtherSql(true,"2");
		}
		if (sqls != null) {
			// The cutoff is the current moment minus days. With days = 30 it is exactly 30 days
			// ago, including the current time of day.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_YEAR, -days);
			Date endDay = calendar.getTime();
			for (String tmpSql : sqls) {
				if (tmpSql.indexOf("?") > -1) {
					// The placeholders are counted by splitting on '?': "a ? b ? c" splits into
					// three pieces, giving 2, so the cutoff is bound twice.
					int count = tmpSql.split("\\?").length - 1;
					Object[] objArr = null;
					if (count > 1) {
						objArr = new Object[] { endDay, endDay };
					} else {
						objArr = new Object[] { endDay };
					}
					// i totals the rows affected by every statement in the list.
					i += executeUpdateSql(tmpSql, objArr);
				} else {
					i += executeUpdateSql(tmpSql, null);
				}
			}
			
			return i;
		}
		return i;
	}

	/**
	 * 清理空待办
	 * @return
	 */
	@Override
	public int clearEmptyTodo() {
        String hql = "delete "+SysNotifySystemTodo.class.getName()
                +" todo where size(todo.hbmDoneInfos)=0 and size(todo.hbmTodoTargets)=0 "
                        + "and size(todo.hbmReadTodoTargets)=0 and size(todo.hbmStarTodoTargets)=0" ;
		return this.getHibernateSession()
				.createQuery(hql)
				.executeUpdate();
	}
	@Override
	public void removeDonePerson(SysNotifySystemTodo todo,
			SysOrgElement person) {
		String sql = "delete from sys_notify_systodo_done_info where fd_todoid=? and fd_elementid=?";
		executeUpdateSql(sql, new Object[] { todo.getFdId(), person.getFdId() });
	}

	private List<Object> getAvailableOrgs(SysNotifySystemTodo todo,
			String tableName, List<SysOrgElement> persons) {
		StringBuffer sql = new StringBuffer("select fd_orgid from " + tableName
				+ " where fd_todoid=:todoId ");
		if (persons.size() == 1) {
			sql.append("and fd_orgid = :orgId ");
			return (List<Object>) this.getHibernateSession()
					.createSQLQuery(sql.toString())
					.setString("todoId", todo.getFdId())
					.setString("orgId", persons.get(0).getFdId()).list();
		} else {
			sql.append("and fd_orgid in (:orgIds) ");
			List<String> orgIds = new ArrayList<String>();
			for (SysOrgElement orgElem : persons) {
				orgIds.add(orgElem.getFdId());
			}
			return (List<Object>) this.getHibernateSession()
					.createSQLQuery(sql.toString())
					.setString("todoId", todo.getFdId())
					.setParameterList("orgIds", orgIds).list();
		}
	}

	/**
	 * Wraps a single person in a list for the list-based lookup.
	 */
	private List<Object> getAvailableOrgs(SysNotifySystemTodo todo,
			String tableName, SysOrgPerson person) {
		List persons = new ArrayList();
		persons.add(person);
		return getAvailableOrgs(todo, tableName, persons);
	}

	private List<String> getAvailableTodos(List<String> todos,
			String tableName, String personId) {
		StringBuffer sql = new StringBuffer("select fd_todoid from "
				+ tableName + " where fd_orgid = :orgId ");
		if (todos.size() == 1) {
			sql.append("and fd_todoid = :todoId ");
			return (List<String>) this.getHibernateSession()
					.createSQLQuery(sql.toString())
					.setString("orgId", personId).setString("todoId", todos.get(0)).list();
		} else {
			sql.append("and fd_todoid in (:todoIds) ");
			return (List<String>) this.getHibernateSession()
					.createSQLQuery(sql.toString())
					.setString("orgId", personId).setParameterList("todoIds", todos)
					.list();
		}
	}
	
	@Override
	public void setPersonsDone(SysNotifySystemTodo todo,
			List<SysOrgElement> persons) throws Exception {
		// A null or empty person list changes nothing.
		if (persons == null || persons.isEmpty()) {
			return;
		}
		// Only people who still have a pending target row are moved; the others are ignored, and
		// if none remain nothing is written.
		List<Object> orgIds = getAvailableOrgs(todo,
				"sys_notify_systodotarget", persons);
		if (orgIds == null || orgIds.isEmpty()) {
			return;
		}
		List<Object> ids = new ArrayList<Object>();
		ids.add(todo.getFdId());
		ids.addAll(orgIds);
		StringBuffer sql = new StringBuffer(
				"delete from sys_notify_systodotarget where fd_todoid=? and fd_orgid ");
		int size = orgIds.size();
		if (size != 1) {
			sql.append("in (?");
			for (int i = 1; i < size; i++) {
				sql.append(",?");
			}
			sql.append(")");
		} else {
			sql.append("=?");
		}
		executeUpdateSql(sql.toString(), ids.toArray());
		// After the target rows are deleted, the existing done rows are looked up so that a done
		// row is inserted only for people who lack one. This keeps repeated calls from duplicating
		// done rows.
		sql = new StringBuffer(
				"select fd_elementid from sys_notify_systodo_done_info where fd_todoid=:todoId and fd_elementid ");
		List tmpIDs;
		if (size != 1) {
			sql.append("in(:orgIds)");
			tmpIDs = this.getHibernateSession().createSQLQuery(sql.toString())
					.setString("todoId", todo.getFdId())
					.setParameterList("orgIds", orgIds).list();
			for (int i = 0; i < orgIds.size(); i++) {
				String fdId = (String) orgIds.get(i);
				// Membership is tested by string equality between the fetched fd_elementid values
				// and the org ids.
				if (!tmpIDs.contains(fdId)) {
					insertDoneInfo(todo.getFdId(), fdId);
				}
			}
		} else {
			sql.append("=:orgId");
			tmpIDs = this.getHibernateSession().createSQLQuery(sql.toString())
					.setString("todoId", todo.getFdId())
					.setString("orgId", (String) orgIds.get(0)).list();
			if (tmpIDs == null || tmpIDs.isEmpty()) {
				insertDoneInfo(todo.getFdId(), (String) orgIds.get(0));
			}
		}
	}

	@Override
	public void setTodoDone(SysNotifySystemTodo todo) throws Exception {
		String sql = "select fd_orgid from sys_notify_systodotarget where fd_todoid=:todoId";
		List<String> persons = this.getHibernateSession()
				.createSQLQuery(sql.toString())
				.setString("todoId", todo.getFdId()).list();
		if (persons.isEmpty()) {
			return;
		}
		sql = "delete from sys_notify_systodotarget where fd_todoid=?";
		// The target rows are deleted before the done rows are inserted, using the org ids read
		// just above.
		executeUpdateSql(sql, new Object[] { todo.getFdId() });

		for (int i = 0; i < persons.size(); i++) {
			insertDoneInfo(todo.getFdId(), persons.get(i));
		}
	}

	@Override
	public void deleteTodo(SysNotifySystemTodo todo) throws Exception {
		String sql = "update sys_notify_system_todo set fd_del_flag='1' where fd_id=?";
		executeUpdateSql(sql, new Object[] { todo.getFdId() });
		sql = "delete from sys_notify_systodotarget where fd_todoid=?";
		executeUpdateSql(sql, new Object[] { todo.getFdId() });
		sql = "delete from sys_notify_systodo_done_info where fd_todoid=?";
		executeUpdateSql(sql, new Object[] { todo.getFdId() });
	}

	private void insertDoneInfo(String todoId, String personId) {
		// The finish time is now and the row id is freshly generated; the array order matches the
		// column list.
		executeUpdateSql("insert into sys_notify_systodo_done_info (fd_finish_time, fd_todoid, fd_elementid, fd_id) values (?, ?, ?, ?)",
				new Object[] { new Date(), todoId, personId,
						IDGenerator.generateID() });
	}

	@Override
	public Long getTodoCount(String personId, Integer fdType) {
		return getTodoCount(personId, fdType, null);
	}

	@Override
	public Long getTodoCount(String personId, Integer fdType, String fdAppName) {
		// A blank personId yields null instead of a count.
		if (StringUtil.isNull(personId)) {
			return null;
		}
		String hql = null;
		Object[] param = null;
		if (fdType == null
				|| (fdType == 1 || fdType == 2
						|| fdType == 13 || fdType == 3 || fdType == 4)) {
			hql = "select count(distinct sysNotifySystemTodo.fdId) from SysNotifySystemTodo sysNotifySystemTodo where sysNotifySystemTodo.hbmTodoTargets.fdId=? ";
			if (fdType != null) {
				// 13 counts types 1 and 3 together and binds no type parameter, so only personId
				// is bound.
				if (fdType == 13) {
					hql += " and (sysNotifySystemTodo.fdType = 1 or sysNotifySystemTodo.fdType = 3)";
					param = new Object[] { personId };
				} else {
					hql += " and sysNotifySystemTodo.fdType=?";
					param = new Object[] { personId, fdType };
				}
			} else {
				param = new Object[] { personId };
			}

			if (StringUtil.isNotNull(fdAppName)) {
				if ("ekp".equalsIgnoreCase(fdAppName)) {
					hql += " and sysNotifySystemTodo.fdAppName is null";
				} else {
					hql += " and sysNotifySystemTodo.fdAppName =?";
					// The array is rebuilt so that the app name follows personId and the optional
					// type, matching the order of the '?' placeholders.
					List paramList = new ArrayList(Arrays.asList(param));
					paramList.add(fdAppName);
					param = paramList.toArray();
				}
			}
		} else {
			hql = "select count(distinct todoDoneInfo.todo.fdId) from SysNotifySystemTodoDone todoDoneInfo where todoDoneInfo.orgElement.fdId=? ";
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

		// A count query returns exactly one row, which holds the total.
		return (Long) getHibernateTemplate().find(hql, param).iterator().next();
	}

	@Override
	public SysLogLogin findUserLastLoginInfo(String personId) {
		if (StringUtil.isNull(personId)) {
			return null;
		}
		// Sorts the person's login records newest first and keeps one row. No record, or a blank
		// personId, gives null.
		String hql = "from com.selnotix.kmss.sys.log.model.SysLogLogin where fdOperatorId=:fdOperatorId order by fdCreateTime desc";
		Query query = getHibernateSession().createQuery(hql);
		query.setParameter("fdOperatorId", personId);
		query.setMaxResults(1);
		List list = query.list();
		if (list.size() > 0) {
			return (SysLogLogin) list.get(0);
		}
		return null;
	}

	/**
	 * Binds parameters by position from index 0 in array order. A null array runs the statement
	 * with no parameters.
	 */
	private int executeUpdateSql(String sql, Object[] parameters) {
		SQLQuery query = this.getHibernateSession()
				.createSQLQuery(sql);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
		}
		return query.executeUpdate();
	}
	
	@Override
	public void setTodoRead(SysNotifySystemTodo todo, SysOrgPerson person)
			throws Exception {
		List orgIds = getAvailableOrgs(todo, "sys_notify_systodotarget", person);
		if (orgIds == null || orgIds.isEmpty()) {
			return;
		}

		orgIds = getAvailableOrgs(todo, "sys_notify_read_systodotarget", person);
		if (orgIds == null || orgIds.isEmpty()) {

			executeUpdateSql(
							"insert into sys_notify_read_systodotarget (fd_todoid, fd_orgid) values (?, ?)",
							new Object[] { todo.getFdId(), person.getFdId() });
		}
	}

	@Override
	public void setTodoStar(SysNotifySystemTodo todo, SysOrgPerson person,
			boolean star) throws Exception {
		// star true inserts the row only when it is absent, and star false deletes it only when it
		// is present, so repeated calls leave at most one star row per person.
		List orgIds = getAvailableOrgs(todo, "sys_notify_star_systodotarget",
				person);
		if (star) {
			if (orgIds == null || orgIds.isEmpty()) {
				executeUpdateSql(
										"insert into sys_notify_star_systodotarget (fd_todoid, fd_orgid) values (?, ?)",
										new Object[] { todo.getFdId(),
												person.getFdId() });
			}
		} else {
			if (orgIds == null || orgIds.isEmpty()) {
				return;
			}
			executeUpdateSql("delete from sys_notify_star_systodotarget where fd_todoid=? and  fd_orgid = ?", new Object[] { todo.getFdId(), person.getFdId() });
		}
	}

	@Override
	public List<String> getReadTodos(List<String> todoIds, String personId)
			throws Exception {
		return getAvailableTodos(todoIds, "sys_notify_read_systodotarget",
				personId);
	}

	@Override
	public List<String> getStarTodos(List<String> todoIds, String personId)
			throws Exception {
		return getAvailableTodos(todoIds, "sys_notify_star_systodotarget",
				personId);
	}

	@Override
	public void deletePersons(SysNotifySystemTodo todo,
			List<SysOrgElement> persons) {
		// Runs one delete per person against the done table only; target, read and star rows are
		// untouched.
		for (SysOrgElement orgElem : persons) {
			removeDonePerson(todo, orgElem);
		}
	}
}
