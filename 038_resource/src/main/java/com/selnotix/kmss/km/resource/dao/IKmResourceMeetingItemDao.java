package com.selnotix.kmss.km.resource.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 会议资源事件 数据访问接口
 * 
 */
public interface IKmResourceMeetingItemDao extends IBaseDao {

}
