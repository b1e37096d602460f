/*
 * Runs HQL against feedback records tied to a meeting through fdMeeting.fdId. It offers a bulk
 * delete of all feedback for one meeting, and count queries that total that meeting's feedback
 * overall, by a caller-given operation type, or by the fixed codes '01' and '02'. Each count takes
 * the single aggregate row from the result list and returns it as a Long, or null if the list
 * comes back empty.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingMainFeedbackDao;

import java.util.List;

import org.hibernate.query.Query;

public class KmImeetingMainFeedbackDaoImp extends BaseDaoImp implements
        IKmImeetingMainFeedbackDao {

    /**
     * This bulk delete runs directly in the database and removes every feedback row for the
     * meeting without loading any of them; the affected-row count is discarded.
     */
    @Override
    public void deleteFeedbackByMeeting(String meetingId) throws Exception {
        String hql = "delete from KmImeetingMainFeedback kmImeetingMainFeedback"
                + " where kmImeetingMainFeedback.fdMeeting.fdId=:fdId";
        Query query = this.getHibernateSession().createQuery(hql);
        query.setString("fdId", meetingId);
        query.executeUpdate();
    }

    /**
     * The operation type is bound as a parameter, so any code value can be counted; the other
     * count methods hard-code their type or apply no type at all.
     */
    @Override
    public Long getCountByMeetingAndType(String meetingId, String optType)
            throws Exception {
        StringBuffer hql = new StringBuffer();
        hql.append("select count(*) from KmImeetingMainFeedback kmImeetingMainFeedback ");
        hql.append(" where kmImeetingMainFeedback.fdMeeting.fdId=:fdId and kmImeetingMainFeedback.fdOperateType=:optType ");
        Query query = this.getHibernateSession().createQuery(hql.toString());
        // A count(*) query without grouping yields exactly one row, so this limit does not change
        // the result.
        query.setMaxResults(1);
        query.setString("fdId", meetingId);
        query.setString("optType", optType);
        List<Object> result = query.list();
        // A meeting with no matching feedback yields 0L here rather than null; null is returned
        // only when the list is empty.
        if (!result.isEmpty()) {
            return (Long) result.get(0);
        }
        return null;
    }

    @Override
    public Long getAttendCountByMeeting(String meetingId) throws Exception {
        StringBuffer hql = new StringBuffer();
        hql.append("select count(*) from KmImeetingMainFeedback kmImeetingMainFeedback ");
        // This works like getCountByMeetingAndType, except that the type '01' is written into the
        // query text instead of being bound.
        hql.append(" where kmImeetingMainFeedback.fdMeeting.fdId=:fdId and kmImeetingMainFeedback.fdOperateType='01' ");
        Query query = this.getHibernateSession().createQuery(hql.toString());
        query.setMaxResults(1);
        query.setString("fdId", meetingId);
        List<Object> result = query.list();
        if (!result.isEmpty()) {
            return (Long) result.get(0);
        }
        return null;
    }

    /**
     * This counts all feedback for the meeting regardless of type, so it equals the sum of the
     * '01' and '02' counts only when every row has one of those two types.
     */
    @Override
    public Long getFeedbackCountByMeeting(String meetingId) throws Exception {
        StringBuffer hql = new StringBuffer();
        hql.append("select count(*) from KmImeetingMainFeedback kmImeetingMainFeedback ");
        hql.append(" where kmImeetingMainFeedback.fdMeeting.fdId=:fdId ");
        Query query = this.getHibernateSession().createQuery(hql.toString());
        query.setString("fdId", meetingId);
        query.setMaxResults(1);
        List<Object> result = query.list();
        if (!result.isEmpty()) {
            return (Long) result.get(0);
        }
        return null;
    }

    @Override
    public Long getUnAttendCountByMeeting(String meetingId) throws Exception {
        StringBuffer hql = new StringBuffer();
        hql.append("select count(*) from KmImeetingMainFeedback kmImeetingMainFeedback ");
        // The type is fixed to '02'; for example, a meeting with 5 feedback rows, 3 of type '01'
        // and 2 of type '02', gives 5, 3 and 2 from the overall, '01' and '02' counts.
        hql.append(" where kmImeetingMainFeedback.fdMeeting.fdId=:fdId and kmImeetingMainFeedback.fdOperateType='02' ");
        Query query = this.getHibernateSession().createQuery(hql.toString());
        query.setString("fdId", meetingId);
        query.setMaxResults(1);
        List<Object> result = query.list();
        if (!result.isEmpty()) {
            return (Long) result.get(0);
        }
        return null;
    }
}
