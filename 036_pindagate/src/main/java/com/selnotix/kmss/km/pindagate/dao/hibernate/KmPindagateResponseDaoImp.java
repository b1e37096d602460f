/*
 * Persists survey responses and computes answer statistics for a survey. add stamps the creator
 * and time, and update refreshes the time. statisticResultByActionId first deletes source rows
 * whose response no longer exists, then counts rows per question and option.
 * statisticParticipateNumber counts distinct responders per question among status '30' responses
 * with a non-empty answer. checkCurrentUserIsWithinTheScopeOfIndagate reports whether the current
 * user is listed in km_pindagate_absent for the survey or has a response to it.
 */
package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateResponseDao;
import com.selnotix.kmss.km.pindagate.model.KmPindagateResponse;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.springframework.util.CollectionUtils;

/**
 * 指的是一次调查行为
 * 
 * 
 */
public class KmPindagateResponseDaoImp extends BaseDaoImp implements
		IKmPindagateResponseDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmPindagateResponse kmPindagateResponse = (KmPindagateResponse) modelObj;
		kmPindagateResponse.setDocCreator(UserUtil.getUser());
		kmPindagateResponse.setFdCreateTime(new Date());
		return super.add(kmPindagateResponse);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmPindagateResponse kmPindagateResponse = (KmPindagateResponse) modelObj;
		// Overwritten on every update, so fdCreateTime holds the last save time, not the first
		// creation time.
		kmPindagateResponse.setFdCreateTime(new Date());
		super.update(kmPindagateResponse);
	}

	@Override
	public List<Object[]> statisticResultByActionId(String fdActionId) throws Exception {
		StringBuffer hqlDel = new StringBuffer();
		hqlDel.append("select fdResponseId ");
		hqlDel.append("from KmPindagateStatisticSources ");
		hqlDel.append("where fdActionId = :fdActionId ");
		Query queryDel = getHibernateSession().createQuery(hqlDel.toString());
		queryDel.setString("fdActionId", fdActionId);
		// Response ids referenced by source rows; an id repeats when its response has several
		// rows.
		List<String> list = queryDel.list();
		if (CollectionUtils.isEmpty(list)) {

			// Returns null, not an empty list, when the survey has no source rows.
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmPindagateResponse.fdId in  (select fdResponseId  from KmPindagateStatisticSources where fdActionId = :fdActionId) ");
		hqlInfo.setParameter("fdActionId", fdActionId);
		hqlInfo.setSelectBlock("fdId");
		// Ids of the referenced responses that still exist.
		List<String> kmPindagateResponseList = findList(hqlInfo);
		// removeAll drops every occurrence of each existing id, leaving only the ids of deleted
		// responses; for example [r1, r1, r2] minus [r1] leaves [r2].
		list.removeAll(kmPindagateResponseList);
		if (!CollectionUtils.isEmpty(list)) {
			// 删除已不存在的答卷对应的统计源数据
			String hql = "delete KmPindagateStatisticSources where fdResponseId in (:fdResponseIds)";
			Query query1 = getHibernateSession().createQuery(hql);
			query1.setParameterList("fdResponseIds", list);
			query1.executeUpdate();
			// Flush pushes pending changes, and clear detaches entities that may be stale after
			// the bulk delete.
			getHibernateSession().flush();
			getHibernateSession().clear();
		}
		StringBuffer hql = new StringBuffer();
		// Each row is [questionId, option, count], sorted by question and then by option.
		hql.append("select fdQuestionId ,fdOption , count(*) ");
		hql.append("from KmPindagateStatisticSources ");
		hql.append("where fdActionId = :fdActionId ");
		hql.append("group by fdQuestionId,fdOption ");
		hql.append("order by fdQuestionId,fdOption ");
		Query query1 = getHibernateSession().createQuery(hql.toString());
		query1.setString("fdActionId", fdActionId);
		return query1.list();
	}

	@Override
	public List<Object[]> statisticParticipateNumber(String fdActionId) throws Exception {
        String sql_and_cust = "";
        String sqlDialet = ResourceUtil.getKmssConfigString("hibernate.dialect");
        // SQL Server needs DATALENGTH where other dialects use LENGTH; a missing dialect setting
        // makes contains throw.
        if (sqlDialet.contains("SQLServer")) {
            sql_and_cust = " AND res.fd_answer IS NOT NULL AND DATALENGTH(res.fd_answer)>0 ";
        } else {
            sql_and_cust = " AND res.fd_answer IS NOT NULL AND LENGTH(res.fd_answer)>0 ";
        }
		StringBuffer sql = new StringBuffer();
		// Counting distinct responder ids means several responses from one person count once per
		// question.
		sql.append("select res.fd_question_id, count(distinct response.doc_responser_id) ");
		sql.append("from km_pindagate_question_res res ");
		sql.append("left join km_pindagate_response response ");
		sql.append("on res.fd_pindatate_response_id = response.fd_id ");
		// The where filter on response columns drops answer rows that have no matching response,
		// so the left join acts as an inner join.
		sql.append("where response.fd_pindatate_id = ? and response.doc_status='30' ");
        sql.append(sql_and_cust);
		sql.append("group by res.fd_question_id ");

		Query query = getHibernateSession().createSQLQuery(
				sql.toString());
		query.setParameter(0, fdActionId);
		return query.list();
	}


	/***
	 * 当前人是否在调查范围内
	 */
	@Override
	public boolean  checkCurrentUserIsWithinTheScopeOfIndagate(String fdActionId) throws  Exception{
		//是否被指定为未参与提示的人员(问卷举报人，问卷拒绝阅读人)
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) ");
		sql.append("from km_pindagate_absent ");
		sql.append("where org_person_id = ? ");
		sql.append("and pindagate_id = ? ");
		Query query =  getHibernateSession().createSQLQuery(sql.toString());
		query.setParameter(0, UserUtil.getUser().getFdId());
		query.setParameter(1, fdActionId);

		//是否已提交过答案
		StringBuffer sql2 = new StringBuffer();
		sql2.append("select count(*) ");
		sql2.append("from km_pindagate_response ");
		sql2.append("where doc_responser_id = ? ");
		sql2.append("and fd_pindatate_id = ? ");
		Query query2 =  getHibernateSession().createSQLQuery(sql2.toString());
		query2.setParameter(0, UserUtil.getUser().getFdId());
		query2.setParameter(1, fdActionId);
		// Both counts must be zero to return false; for example, an absent count of 0 and a
		// response count of 1 gives true.
		if (Integer.parseInt(query.list().get(0).toString()) <= 0
				&&  Integer.parseInt(query2.list().get(0).toString()) <= 0) {
			return false;
		}
		return true;
	}


}
