/*
 * Hibernate queries that fetch KmMeetingMainExcute rows by the id of their linked meeting or their
 * linked template, binding each id as a named parameter. Neither query orders its results.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingMainExcuteDao;

import java.util.List;

/**
 * 数据访问接口实现
 */
public class KmMeetingMainExcuteDaoImp extends BaseDaoImp implements IKmMeetingMainExcuteDao {
    @SuppressWarnings({ "rawtypes", "unused" })
	public List getKmMeetingMainModelByMeetingMain(String kmMeetingMainId)
            throws Exception {
        List list = null;
        String hql = "";
        // Filters on the associated meeting's fdId; an id with no match gives an empty list.
        hql = "from KmMeetingMainExcute kmMeetingMainExcute"
                + " where kmMeetingMainExcute.fdMeetingMain.fdId=:meetingMainId";
        list = this.getHibernateSession().createQuery(hql)
                .setParameter("meetingMainId", kmMeetingMainId).list();
        return list;
    }

    public List getKmMeetingMainModelByMeetingTemplate(String kmMeetingTemplateId)
            throws Exception {
        List list = null;
        String hql = "";
        // Same shape as the meeting lookup but matched through fdMeetingTemplate, so only rows
        // whose template has this fdId are returned.
        hql = "from KmMeetingMainExcute kmMeetingMainExcute"
                + " where kmMeetingMainExcute.fdMeetingTemplate.fdId=:meetingTemplateId";
        list = this.getHibernateSession().createQuery(hql)
                .setParameter("meetingTemplateId", kmMeetingTemplateId).list();
        return list;
    }
}
