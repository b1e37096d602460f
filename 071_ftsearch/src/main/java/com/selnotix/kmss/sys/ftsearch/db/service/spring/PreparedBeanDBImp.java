/*
 * Reads batches of records for the full-text indexer with HQL built from a task map whose keys are
 * "hql", "id" and "timeField", and loads single models by name and fdId. Each query method opens
 * its own new transaction through TransactionUtils and, in finally, commits it unless it was
 * marked rollback-only. getLastIndexRecords walks a time window ordered by the time field and then
 * fdId. getEndIndexRecords continues among rows whose time equals the window end, after a given
 * fdId. getPersonInfo falls back to an unsaved SysZonePersonInfo assembled from SysOrgPerson when
 * no stored one exists.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.ftsearch.db.service.PreparedBeanDB;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.sys.zone.service.ISysZonePersonInfoService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.sunbor.util.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.springframework.transaction.TransactionStatus;

/**
 * 待索引的数据库查询集合
 */
public class PreparedBeanDBImp implements PreparedBeanDB {

	private static final Log logger = LogFactory.getLog(PreparedBeanDBImp.class);

	/**
	 * Supplies the Hibernate session used by every query and by getBaseModel and clearSession.
	 */
	private IBaseDao baseDao;

	private ISysOrgPersonService sysOrgPersonService;

	public ISysOrgPersonService getSysOrgPersonService() {
		return sysOrgPersonService;
	}

	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	public ISysZonePersonInfoService getSysZonePersonInfoService() {
		return sysZonePersonInfoService;
	}

	public void setSysZonePersonInfoService(ISysZonePersonInfoService sysZonePersonInfoService) {
		this.sysZonePersonInfoService = sysZonePersonInfoService;
	}

	private ISysZonePersonInfoService sysZonePersonInfoService;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public List getLastIndexRecords(Map task,Date begin,Date end,int start,int maxblock) throws Exception {
		// Delegates with no select clause, so the query returns whole entities rather than
		// Object[] rows.
		return getLastIndexRecords(null,task,begin,end,start,maxblock);
	}

	/**
	 * Hibernate查询指定模块列表
	 *
	 * @param selectBlock
	 *            查询字段数组
	 * @param task
	 *            待处理队列
	 * @param begin
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param start
	 *            页内第一条记录索引
	 * @param maxblock
	 *            返回记录的最大数量
	 * @return List<Object[]|BaseModel>
	 */
	@Override
	public List getLastIndexRecords(String selectBlock,Map task,Date begin,
			Date end,
			int start,int maxblock) throws Exception {
		// Stays null if beginNewTransaction throws, which lets finally skip commit and rollback.
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			StringBuffer sb = new StringBuffer();
			// A task "hql" is used as is and must already hold a where clause, because " and ..."
			// is appended right after it.
			if (!StringUtil.isNull((String)task.get("hql"))) {
				sb.append(task.get("hql"));
			}else{
				if(selectBlock!=null && selectBlock.trim().length()>0){
					sb.append(selectBlock);
				}
				// With no "hql", the entity name comes from task "id" and "where 1=1" gives the
				// appended conditions something to join to.
				sb.append(" from " + task.get("id"));
				sb.append(" where 1=1");
			}
			// Example: id "Doc" and timeField "fdTime" with no selectBlock give " from Doc where
			// 1=1 and fdTime > :begin and fdTime <= :end  order by fdTime , fdId ASC".
			sb.append(" and ");
			sb.append(task.get("timeField") + " > :begin and "
					+ task.get("timeField") + " <= :end ");
			sb.append(" order by " + task.get("timeField"));
			// fdId breaks ties between rows with equal times, so pages keep a stable order.
			sb.append(" , fdId ASC");


			if(logger.isDebugEnabled()){
				logger.debug("hsql::"+sb.toString());
				logger.debug(begin +"--"+ end);
			}
			Query query = baseDao.getHibernateSession().createQuery(sb.toString());
			// A null begin becomes a fixed early timestamp, so the window covers every row up to
			// end.
			if(begin==null) {
				begin = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", "1900-01-01 00:00:00");
				query.setTimestamp("begin",begin);
			}else {
				query.setTimestamp("begin",begin);
			}
			query.setTimestamp("end",end);

			// Here start is a raw row offset: start 2 skips two rows, not two pages.
			query.setFirstResult(start);
			query.setMaxResults(maxblock);


			return query.list();
		} finally {
			if(status !=null){
				if(!status.isRollbackOnly()){
					TransactionUtils.commit(status);
				}else{
					TransactionUtils.rollback(status);
				}
			}
		}
	}

	@Override
	public List getEndIndexRecords(String selectBlock, Map task, Date endDate, String lastFdId,
								   int start, int maxblock) throws Exception {
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			StringBuffer sb = new StringBuffer();
			// Same choice between task "hql" and a generated "from ... where 1=1" as in
			// getLastIndexRecords, with the branches reversed.
			if (StringUtil.isNull((String) task.get("hql"))) {
				if(selectBlock!=null && selectBlock.trim().length()>0) {
					sb.append(selectBlock);
				}
				sb.append(" from " + task.get("id"));
				sb.append(" where 1=1");
			}else{
				sb.append(task.get("hql"));
			}
			sb.append(" and ");
			// Only rows whose time equals endDate and whose fdId sorts after lastFdId match,
			// ordered by fdId.
			sb.append(task.get("timeField") + " = :endDate");
			sb.append(" and fdId > :fdId");
			sb.append(" order by fdId ASC");

			if(logger.isDebugEnabled()){
				logger.debug("hsql:"+sb.toString());
				logger.debug("endDate--" + endDate);
			}
			Query query = baseDao.getHibernateSession().createQuery(sb.toString());
			query.setTimestamp("endDate", endDate);
			query.setString("fdId", lastFdId);
			// Here start is a page number: start 2 with maxblock 100 begins at row 200.
			query.setFirstResult(start * maxblock);
			query.setMaxResults(maxblock);

			return query.list();
		} finally {
			if(status !=null){
				if(!status.isRollbackOnly()){
					TransactionUtils.commit(status);
				}else{
					TransactionUtils.rollback(status);
				}
			}
		}
	}

	/**
	 * 获取model对象 （session级别）
	 * @param modelName  实体类的名称
	 * @param modelId	实体对象的fdId
	 * @return BaseModel
	 * @throws Exception
	 */
	@Override
	public BaseModel getBaseModel(String modelName, String modelId) throws Exception {
		// Session.get returns null when no row has this id. The loaded entity stays in the session
		// until clearSession.
		return (BaseModel) baseDao.getHibernateSession().get(modelName, modelId);
	}

	@Override
	public void clearSession(){
		// Detaches every entity loaded so far, for example after getBaseModel calls across a large
		// batch.
		baseDao.clearHibernateSession();
	}

	@Override
	public List getLastIndexRecordsForPerson(Map task, Date begin, Date end, int start, int maxblock)
			throws Exception {
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			StringBuilder hql = new StringBuilder();
			// Returns only fdIds of SysOrgPerson rows whose type equals the bound value and whose
			// alter time is strictly after begin, ordered by alter time then fdId.
			hql.append(" SELECT sysOrgPerson.fdId FROM SysOrgPerson sysOrgPerson WHERE ");
			hql.append(" sysOrgPerson.fdOrgType = :person ");
			hql.append(" AND sysOrgPerson.fdAlterTime > :begin ");
			hql.append(" ORDER BY sysOrgPerson.fdAlterTime ASC, sysOrgPerson.fdId ASC");

			Query query = baseDao.getHibernateSession().createQuery(hql.toString());
			query.setInteger("person", 8);
			// A null begin becomes the same fixed early timestamp, so all matching persons are
			// returned.
			if(begin==null) {
				begin = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", "1900-01-01 00:00:00");
				query.setTimestamp("begin",begin);
			}else {
				query.setTimestamp("begin",begin);
			}
			// start counts pages: start 1 with maxblock 50 skips the first 50 ids.
			query.setFirstResult(start * maxblock);
			query.setMaxResults(maxblock);

			return query.list();

		} finally {
			if (status != null) {
				if (!status.isRollbackOnly()) {
					TransactionUtils.commit(status);
				} else {
					TransactionUtils.rollback(status);
				}
			}
		}
	}

	@Override
	public List getLastIndexRecordsForPersonInfo(Map task, Date begin, Date end, int start,
			int maxblock) throws Exception {
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			StringBuilder hql = new StringBuilder();
			// Returns fdIds of SysZonePersonInfo rows whose linked person has the bound type and
			// whose last-modified time is after begin.
			hql.append(" SELECT sysZonePersonInfo.fdId FROM SysZonePersonInfo sysZonePersonInfo WHERE ");
			hql.append(" sysZonePersonInfo.person.fdOrgType = :person ");
			hql.append(" AND sysZonePersonInfo.fdLastModifiedTime > :begin ");
			hql.append(" ORDER BY sysZonePersonInfo.fdLastModifiedTime ASC, sysZonePersonInfo.fdId ASC");

			Query query = baseDao.getHibernateSession().createQuery(hql.toString());
			query.setInteger("person", 8);

			if(begin==null) {
				begin = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", "1900-01-01 00:00:00");
				query.setTimestamp("begin",begin);
			}else {
				query.setTimestamp("begin",begin);
			}
			// Paging by page number, as in getLastIndexRecordsForPerson.
			query.setFirstResult(start * maxblock);
			query.setMaxResults(maxblock);
			return query.list();
		} finally {
			if (status != null) {
				if (!status.isRollbackOnly()) {
					TransactionUtils.commit(status);
				} else {
					TransactionUtils.rollback(status);
				}
			}
		}
	}

	/**
	 * Builds an unsaved SysZonePersonInfo that reuses the requested fdId and takes the person's
	 * alter time as its last-modified time.
	 */
	private SysZonePersonInfo builderPersonInfo(SysOrgPerson orgPerson, String fdId) {
		SysZonePersonInfo sysZonePersonInfo = new SysZonePersonInfo();
		sysZonePersonInfo.setPerson(orgPerson);
		sysZonePersonInfo.setFdLastModifiedTime(orgPerson.getFdAlterTime());
		sysZonePersonInfo.setFdId(fdId);
		return sysZonePersonInfo;
	}

	@Override
	public IBaseModel getPersonInfo(String fdId) throws Exception {
		// Looks up the stored zone record first.
		IBaseModel model = sysZonePersonInfoService.findByPrimaryKey(fdId, null,
				true);
		if (model == null) {
			// model 为null,可能是新建时临时加入的ID，这时直接从sysOrgPerson 获取所需的数据
			// 组装成sysZonePersonInfo，供索引使用
			IBaseModel orgPerson = sysOrgPersonService.findByPrimaryKey(fdId);
			if(orgPerson!=null) {
				// Returns null when neither a zone record nor an org person exists for fdId.
				return builderPersonInfo((SysOrgPerson)orgPerson, fdId);
			}
		} else {
			return model;
		}
		return null;
	}

	@Override
	public List findProcessIdsByModelId(String modelId) throws Exception {
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			StringBuilder hql = new StringBuilder();
			// Lists fdIds of LbpmProcess rows tied to modelId. The list is empty when none match.
			hql.append(" SELECT lbpmProcess.fdId FROM LbpmProcess lbpmProcess WHERE ");
			hql.append(" lbpmProcess.fdModelId= :fdModelId ");
			Query query = baseDao.getHibernateSession().createQuery(hql.toString());
			query.setString("fdModelId", modelId);
			return query.list();
		} finally {
			if (status != null) {
				if (!status.isRollbackOnly()) {
					TransactionUtils.commit(status);
				} else {
					TransactionUtils.rollback(status);
				}
			}
		}
	}
}
