/*
 * Hibernate-backed meeting data access that stamps the creation time and the current user on
 * insert, and loads SysOrgPerson rows for a list of ids.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingMainDao;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;

/**
 * 数据访问接口实现
 */
public class KmMeetingMainDaoImp extends BaseCreateInfoDaoImp implements IKmMeetingMainDao {
    public List getPersons(String personIds) throws Exception {
        // The string from HQLUtil.replaceToSQLString is inserted into in(...) unbound, so it must
        // already form a valid HQL value list; rows come back in no fixed order.
        String hql = "from SysOrgPerson where fdId in("
                + HQLUtil.replaceToSQLString(personIds) + ")";
        Query query = this.getHibernateSession().createQuery(hql);
        return query.list();
    }

    public String add(IBaseModel modelObj) throws Exception {
        KmMeetingMain kmMeetingMain = (KmMeetingMain) modelObj;
        // Both stamps overwrite whatever the caller set before the base add persists the object
        // and returns its result.
        kmMeetingMain.setDocCreateTime(new Date());
        kmMeetingMain.setDocCreator(UserUtil.getUser());
        return super.add(kmMeetingMain);
    }

}
