/*
 * Hibernate queries over KmMeetingMainFeedback that consider only operate types '01' and '02' and
 * ignore every other type. One query returns each person's most recent such feedback for a
 * meeting. The other returns the newest such feedback as an int code, either for one user or for
 * anyone on the meeting.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingMainFeedbackDao;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 数据访问接口实现
 */
public class KmMeetingMainFeedbackDaoImp extends BaseCreateInfoDaoImp
        implements IKmMeetingMainFeedbackDao {
    /*
     * @see com.selnotix.kmss.km.meeting.dao.IKmMeetingMainFeedbackDao
     * #getAttendAndNoAttendPerson(java.lang.String)
     * 获取参加人员与不参加人员
     */
    public List getAttendAndNoAttendPerson(String fdMeetingId) throws Exception {
        List list = null;
        String hql = "";
        // A correlated subquery finds the latest 01/02 docCreateTime for the same docCreator on
        // this meeting, and the outer query keeps rows at that time. E.g. a person who sends 01 at
        // 9:00 and 02 at 10:00 yields only the 10:00 row; two rows sharing the latest time both
        // return.
        hql = "from KmMeetingMainFeedback km "
                + "where docCreateTime=(select max(docCreateTime) from KmMeetingMainFeedback where fdMeetingMain.fdId=:meetingId";
        hql += " and fdOperateType in ('";
        hql += "01" + "','"
                + "02" + "')";
        hql += " and docCreator=km.docCreator"
                + ") and fdMeetingMain.fdId=:meetingId";
        // The outer query repeats the meeting and type conditions, so a row of another type that
        // shares the latest timestamp is not returned.
        hql += " and fdOperateType in ('"
                + "01" + "','"
                + "02" + "')";
        list = this.getHibernateSession().createQuery(hql)
                .setParameter("meetingId", fdMeetingId).list();
        return list;
    }

    /*
     * @see com.selnotix.kmss.km.meeting.dao.IKmMeetingMainFeedbackDao
     * #checkAttendPerson(java.lang.String, java.lang.String)
     * 查询该人最新的会议反馈结果
     */
    public int checkAttendPerson(String fdMeetingId, String userId)
            throws Exception {
        List resList = null;
        String hql = "";
        hql = "select kmMeetingMainFeedback.fdOperateType"
                + " from KmMeetingMainFeedback kmMeetingMainFeedback where ";
        hql += "kmMeetingMainFeedback.fdMeetingMain.fdId=:meetingId";
        hql += " and kmMeetingMainFeedback.fdOperateType in (";
        hql += "'" + "01" + "',";
        hql += "'" + "02" + "') ";
        // Without a usable userId, both the creator clause and its parameter are left out, so the
        // code then reflects the newest 01/02 feedback from anyone on the meeting.
        boolean hasUser = StringUtil.isNotNull(userId);
        if (hasUser)
            hql += " and kmMeetingMainFeedback.docCreator.fdId = :userId";
        hql += " order by kmMeetingMainFeedback.docCreateTime desc";
        Query query = this.getHibernateSession().createQuery(hql);
        query.setParameter("meetingId", fdMeetingId);
        if (hasUser)
            query.setParameter("userId", userId);
        // Newest first and capped at one row, so only the latest answer decides the return code.
        query.setFirstResult(0);
        query.setMaxResults(1);
        resList = query.list();
        if (resList != null && !resList.isEmpty()) {
            String optType = (String) resList.get(0);
            if ("01"
                    .equalsIgnoreCase(optType))//'01'则已反馈为参加
                return 1;
            return 2;//02则已反馈为不参加
        } else {
            return -1;//查找不到，未反馈
        }
    }
}
