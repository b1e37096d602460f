package com.selnotix.kmss.km.resource.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.resource.dao.IKmResourceMeetingItemDao;

/**
 * 会议资源事件 数据访问接口实现
 * 
 */
public class KmResourceMeetingItemDaoImp extends BaseDaoImp implements IKmResourceMeetingItemDao {

}
