package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 数据访问接口
 */
public interface IKmMeetingTemplateDao extends IBaseDao {

}
