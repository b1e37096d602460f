/*
 * Adds nothing to the inherited base data access methods.
 */
package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmMeetingresMeetingItemDao extends IBaseDao {

}
