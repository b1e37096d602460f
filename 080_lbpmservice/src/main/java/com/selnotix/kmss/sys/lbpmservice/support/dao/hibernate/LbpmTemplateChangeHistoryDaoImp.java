/*
 * Runs two HQL queries over LbpmTemplateChangeHistory: one fetches the open history entry of a
 * main record, the other counts the closed entries sharing a common id; neither changes data.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmTemplateChangeHistoryDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplateChangeHistory;

import java.util.List;

public class LbpmTemplateChangeHistoryDaoImp extends BaseDaoImp implements ILbpmTemplateChangeHistoryDao {


	/**
	 * An entry whose fdEndDate is null counts as open; if several match, the first row of the
	 * unordered list is returned, and null when none match.
	 */
	@Override
	public LbpmTemplateChangeHistory findLastLbpmTemplateChangeHistory(String fdMainId) {
		StringBuffer hqlBuffer = new StringBuffer();
		hqlBuffer.append("from LbpmTemplateChangeHistory");
		hqlBuffer.append(" where fdMain.fdId = :mianId");
		hqlBuffer.append(" and fdEndDate is null");
		String hql = hqlBuffer.toString();
		List<?> lists = this.getHibernateSession().createQuery(hql)
				.setString("mianId", fdMainId).list();
		if(lists == null || lists.isEmpty()) {
			return null;
		}else {
			return (LbpmTemplateChangeHistory)lists.get(0);
		}
	}

	
	/**
	 * Entries with a null fdEndDate are left out; the Long from count is narrowed to int, which
	 * wraps above Integer.MAX_VALUE.
	 */
	@Override
	public int getCountByCommonId(String commonId) {
		StringBuffer hqlBuffer = new StringBuffer();
		hqlBuffer.append("select count(fdId) from LbpmTemplateChangeHistory");
		hqlBuffer.append(" where fdCommon.fdId = :commonId");
		hqlBuffer.append(" and fdEndDate is not null");
		String hql = hqlBuffer.toString();
		Long count = (Long)this.getHibernateSession().createQuery(hql)
				.setString("commonId",commonId).uniqueResult();
		return count.intValue();
	}

}
