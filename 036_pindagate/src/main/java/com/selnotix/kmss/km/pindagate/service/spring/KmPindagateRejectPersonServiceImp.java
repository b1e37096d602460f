/*
 * Handles people who declined a survey: a paged listing reads a raw SQL query through the
 * Hibernate session's JDBC connection, and add removes the person from the survey's start to-do
 * before the record is saved. The to-do and person services are injected through setters and used
 * only by add and its lookup helper.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.pindagate.model.KmPindagateRejectPerson;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateRejectPersonService;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.UserUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.jdbc.support.JdbcUtils;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * 拒绝参与人员的增删改查方法实现类
 */
public class KmPindagateRejectPersonServiceImp extends BaseServiceImp
		implements IKmPindagateRejectPersonService {

	/**
	 * Set through setters; add and getNotifyTodo need both to be present.
	 */
	private ISysNotifyTodoService sysNotifyTodoService;
	private ISysOrgPersonService sysOrgPersonService;

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	/**
	 * startNo is a 1-based page number and rowSize the page size. The SQL must return the columns
	 * FD_NAME, reject_person_id, reject_time and reject_reason. On an SQLException the map is
	 * returned with whatever it held so far, which may be empty.
	 */
	@Override
	public Map<String, Object> getDataFromAll(String sql,
			int startNo, int rowSize) {
		StringBuffer whereBlockSql = new StringBuffer();
		@SuppressWarnings("unchecked")
		JSONArray array = new JSONArray();
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		PreparedStatement pstat = null;
		ResultSet rs = null;
		try {
			pstat = ((SessionImplementor) getBaseDao().getHibernateSession()).connection()
					.prepareStatement(
							sql,
							ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_READ_ONLY);

			// 获取数据
			rs = pstat.executeQuery();
			int total = 0;
			// The scroll-insensitive cursor allows first, relative and last. For page 3 with 10
			// rows, relative(20) moves from row 1 to row 21. A page past the end leaves the cursor
			// after the last row, so no rows are read.
			if (rs.next()) {
				rs.first();
				rs.relative((startNo - 1) * rowSize);
				int i = 0;
				while (!rs.isAfterLast() && i < rowSize) {
					@SuppressWarnings("unchecked")
					JSONObject jsonObject = new JSONObject();
					jsonObject.accumulate("fdName", rs.getString("FD_NAME"));
					SysOrgElement parent = UserUtil.getUser(rs.getString("reject_person_id")).getFdParent();
					jsonObject.accumulate("dept", parent != null ? parent.getFdName() : "");
					jsonObject.accumulate("rejectTime", rs.getString("reject_time"));
					jsonObject.accumulate("rejectReason", rs.getString("reject_reason"));
					array.add(jsonObject);
					i++;
					rs.next();
				}
				// The number of the last row is the total count, for example 45.
				rs.last();
				total = rs.getRow();
			}
			rtnMap.put("total", total);
			// Rounds up: 45 rows at 10 per page give 4 plus 1 for the remainder, so 5 pages.
			// rowSize must be non-zero or this division throws.
			int totalPage = total / rowSize;
			if (total % rowSize != 0)
				totalPage += 1;
			rtnMap.put("totalPage", totalPage);
			JSONArray personInfo = array;
			rtnMap.put("personInfo", personInfo);
		} catch (SQLException e) {
			e.printStackTrace();
			return rtnMap;
		} finally {
			// Only the statement and result set are closed here; the connection belongs to the
			// Hibernate session.
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(pstat);
		}
		return rtnMap;
	}

	/** 增加方法 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmPindagateRejectPerson rejectPerson = (KmPindagateRejectPerson) modelObj;
		String pindagateId = rejectPerson.getKmPindagateId();
		SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
				.findByPrimaryKey(rejectPerson.getPersonId());
		// 从待办中清除
		SysNotifyTodo todo = getNotifyTodo(pindagateId, person.getFdId());
		if (todo != null) {
			List<SysOrgElement> persons = new ArrayList<SysOrgElement>();
			persons.add(person);
			sysNotifyTodoService.deletePersons(todo, persons);
		}
		return super.add(modelObj);
	}

	/**
	 * Matches only type-1 to-dos with the survey start key for the survey main model, and returns
	 * the first match or null.
	 */
	private SysNotifyTodo getNotifyTodo(String fdModelId, String personId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysNotifyTodo.class.getName());
		StringBuilder where = new StringBuilder();
		where.append(
				"sysNotifyTodo.fdModelName = 'com.selnotix.kmss.km.pindagate.model.KmPindagateMain'");
		where.append(" and sysNotifyTodo.fdModelId = :fdModelId");
		where.append(
				" and sysNotifyTodo.fdKey = 'kmPindagate.notify.titleStart'");
		where.append(" and sysNotifyTodo.fdType = 1");
		where.append(" and sysNotifyTodo.hbmTodoTargets.fdId = :personId");
		hqlInfo.setWhereBlock(where.toString());
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("personId", personId);
		List<SysNotifyTodo> findList = sysNotifyTodoService.findList(hqlInfo);
		if (CollectionUtils.isNotEmpty(findList)) {
			return findList.get(0);
		}
		return null;
	}

}
