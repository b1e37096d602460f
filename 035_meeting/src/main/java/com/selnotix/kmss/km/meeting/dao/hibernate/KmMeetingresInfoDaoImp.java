/*
 * Hibernate queries for meeting resources. One returns the largest resource number within a
 * category. The other returns the status of the KmMeetingresMain row with the greatest fdId for a
 * resource, loaded by primary key.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.meeting.MeetingConstant;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingresInfoDao;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;

import java.util.List;

import org.hibernate.Query;

public class KmMeetingresInfoDaoImp extends BaseCreateInfoDaoImp implements
        IKmMeetingresInfoDao {

    public Long getCurrentFlowNumber(String CategoryId) throws Exception {
        Long tmp = new Long(0);
        String hql = "SELECT max(m.fdResourceNo) FROM KmMeetingresInfo AS m WHERE m.docCategory.fdId=:categoryId";
        Query query = this.getHibernateSession().createQuery(hql);
        query.setParameter("categoryId", CategoryId);
        List list = query.list();
        // The max aggregate returns one row holding null when no resource matches, and that null
        // maps to 0. FLOW_NUMBER_START is used only when the list is empty. The cast needs
        // fdResourceNo to be mapped as Long.
        if (list != null && list.size() > 0) {
            tmp = (Long) list.get(0) == null ? new Long(0) : (Long) list.get(0);
            return tmp;
        }
        return MeetingConstant.FLOW_NUMBER_START;
    }

    // 返回最新流程的状态作为资源的状态
    public String searchBlock(String id) throws Exception {
        // max over fdId picks the greatest id by the column's ordering, and that row is taken as
        // the resource's latest process.
        String hql = "select max(k.fdId) from KmMeetingresMain k where k.fdResourceInfo.id =:resourceId";
        String fdId = null;
        Query query = this.getHibernateSession().createQuery(hql);
        query.setParameter("resourceId", id);
        List list = query.list();
        if (list != null) {
            fdId = (String) list.get(0);
        }
        // 根据流程的最新id查询当前流程的状态
        KmMeetingresMain kmMeetingresMain = (KmMeetingresMain) this
                .findByPrimaryKey(fdId, KmMeetingresMain.class, true);
        // If no record is loaded for that id, the status is null.
        if (kmMeetingresMain == null) {
            return null;
        }
        return kmMeetingresMain.getDocStatus();
    }

}
