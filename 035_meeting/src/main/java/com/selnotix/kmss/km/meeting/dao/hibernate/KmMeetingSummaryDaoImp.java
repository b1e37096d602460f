/*
 * Hibernate queries that return KmMeetingSummary rows linked to one meeting or to one template,
 * each id bound as a named parameter. A SysOrgPerson lookup from an id list is built the same way
 * as in the meeting DAO.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingSummaryDao;
import com.selnotix.kmss.util.HQLUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 数据访问接口实现
 */
public class KmMeetingSummaryDaoImp extends BaseCreateInfoDaoImp
        implements IKmMeetingSummaryDao {

    public List getKmMeetingSummaryByMeetingId(String kmMeetingId)
            throws Exception {
        List list = null;
        // There is no order by clause, so summaries come back in no fixed order; an unmatched id
        // gives an empty list.
        String hql = "from KmMeetingSummary km where km.fdMeetingMain.fdId=:meetingId";
        list = this.getHibernateSession().createQuery(hql)
                .setParameter("meetingId", kmMeetingId).list();
        return list;
    }

    public List getKmMeetingSummaryByMeetingTemplateId(
            String kmMeetingTemplateId) throws Exception {
        List list = null;
        String hql = "from KmMeetingSummary km where km.fdMeetingTemplate.fdId=:templateId";
        list = this.getHibernateSession().createQuery(hql)
                .setParameter("templateId", kmMeetingTemplateId).list();
        return list;
    }

    public List getPersons(String personIds) throws Exception {
        // personIds passes through HQLUtil.replaceToSQLString and is inserted into in(...)
        // unbound, so the result must already be a valid HQL value list.
        String hql = "from SysOrgPerson where fdId in("
                + HQLUtil.replaceToSQLString(personIds) + ")";
        Query query = this.getHibernateSession().createQuery(hql);
        return query.list();
    }
}
