/*
 * Stores node test log entries from simulation runs, grouped by a log id, using the base service's
 * add, find and page helpers. Deletion comes in two forms. The entity-level delete and remove, and
 * deleteByLogId, set fdDeleteFlag and keep the rows, while removeByLogId physically deletes them.
 * Both finders return only rows whose flag is false, so flagged rows disappear from reads. The
 * by-log-id operations run HQL directly on the Hibernate session of the "KmssBaseDao" bean instead
 * of going through add.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeTestLogService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmSimulationNodeTestLogServiceImp extends BaseServiceImp  implements ILbpmSimulationNodeTestLogService{


	protected final Logger logger = LoggerFactory.getLogger(getClass());
	@Override
	public void save(LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog) throws Exception {
		add(lbpmSimulationNodeTestLog);
	}

	@Override
	public void update(LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog) throws Exception {
		add(lbpmSimulationNodeTestLog);
	}

	@Override
	public LbpmSimulationNodeTestLog getById(String id) throws Exception{
		return (LbpmSimulationNodeTestLog) findByPrimaryKey(id);
	}

	/**
	 * Returns every unflagged entry for one log id as an unpaged list. Entries flagged by delete
	 * or deleteByLogId are excluded by the fdDeleteFlag=false condition.
	 */
	@Override
	public List<LbpmSimulationNodeTestLog> findSimulationLogByLogId(String logId) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		StringBuffer sb =new StringBuffer();
		sb.append(" lbpmSimulationNodeTestLog.fdLogId=:fdLogId ");
		sb.append(" and lbpmSimulationNodeTestLog.fdDeleteFlag=:fdDeleteFlag ");
		hqlInfo.setWhereBlock(sb.toString());
		hqlInfo.setParameter("fdLogId", logId);
		hqlInfo.setParameter("fdDeleteFlag", false);
		List<LbpmSimulationNodeTestLog> lbpmSimulationNodeTestLogs=findList(hqlInfo);
		return lbpmSimulationNodeTestLogs;
	}

	@Override
	public void delete(LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog) throws Exception{
		// Soft delete: the flag is set on the entity and it is written back through add, so the
		// row stays in the table but drops out of both finders.
		lbpmSimulationNodeTestLog.setFdDeleteFlag(true);
		add(lbpmSimulationNodeTestLog);
	}

	@Override
	public void remove(LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog) throws Exception {
		// 逻辑删除数据
		delete(lbpmSimulationNodeTestLog);


	}


	@Override
	public void deleteByLogId(String LogId) throws Exception{
		// A single bulk HQL update flags every row with this log id, including rows never loaded
		// into the session. As with any Hibernate executeUpdate, entities already held in the
		// session keep their old flag value in memory.
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
		String strHqlUpdate ="update LbpmSimulationNodeTestLog lsnt set lsnt.fdDeleteFlag=:fdDeleteFlag where lsnt.fdLogId=:fdLogId";
		Query query = session.createQuery(strHqlUpdate);
		query.setParameter("fdDeleteFlag", true);
		query.setParameter("fdLogId", LogId);
		query.executeUpdate();
	};


	@Override
	public void removeByLogId(String LogId) throws Exception{
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
		// Unlike deleteByLogId, this removes the rows outright, so they cannot be recovered by
		// clearing the flag.
		String strHqlUpdate ="delete LbpmSimulationNodeTestLog lsnt where lsnt.fdLogId=:fdLogId";
		Query query = session.createQuery(strHqlUpdate);
		query.setParameter("fdLogId", LogId);
		query.executeUpdate();
	};


	@Override
	public void saveLogList(List<LbpmSimulationNodeTestLog> logList){
		// The try surrounds the whole loop, so the first failing add stops it. Entries before that
		// one stay added and later ones are skipped. The caller receives no exception; the failure
		// is only logged.
		try {
			for(LbpmSimulationNodeTestLog lbpmSimulationNodeTestLog : logList) {
				this.add(lbpmSimulationNodeTestLog);
			}
		} catch (Exception e) {
			logger.error("流程仿真日志明细保存失败",e);
		}
	};

	@Override
	public Page findSimulationLogByLogId(HQLInfo hqlInfo, String logId, Map<String, Object> parameter) throws Exception {
		StringBuffer sb =new StringBuffer();
		sb.append(" lbpmSimulationNodeTestLog.fdLogId=:fdLogId ");
		sb.append(" and lbpmSimulationNodeTestLog.fdDeleteFlag=:fdDeleteFlag ");
		// Any where block already on the caller's hqlInfo is replaced. The rest of that HQLInfo is
		// passed to findPage as given.
		hqlInfo.setWhereBlock(sb.toString());
		hqlInfo.setParameter("fdLogId", logId);
		hqlInfo.setParameter("fdDeleteFlag", false);
		Page findPage = this.findPage(hqlInfo);
		return findPage;
	}
}
