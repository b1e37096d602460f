/*
 * Adds nothing to BaseDaoImp; every operation is the inherited generic Hibernate data access.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingresInfoContainsDao;

public class KmMeetingresInfoContainsDaoImp extends BaseDaoImp implements
        IKmMeetingresInfoContainsDao {

}
