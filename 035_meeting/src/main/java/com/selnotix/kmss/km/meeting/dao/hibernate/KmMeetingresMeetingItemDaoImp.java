/*
 * Adds nothing to BaseDaoImp; all data access for meeting items is inherited.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingresMeetingItemDao;

public class KmMeetingresMeetingItemDaoImp extends BaseDaoImp implements
        IKmMeetingresMeetingItemDao {

}
