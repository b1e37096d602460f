/*
 * Binds the base DAO implementation to the meeting DAO type and adds no behavior of its own.
 */
package com.selnotix.kmss.third.alimeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.third.alimeeting.dao.IAliMeetingDao;

public class AliyunDaoImp extends BaseDaoImp implements IAliMeetingDao {

}
