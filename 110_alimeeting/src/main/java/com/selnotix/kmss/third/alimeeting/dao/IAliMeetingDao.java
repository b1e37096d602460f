/*
 * Data access type for meeting records; it adds nothing beyond the base DAO.
 */
package com.selnotix.kmss.third.alimeeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IAliMeetingDao extends IBaseDao {

}
