package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingTemplateDao;

/**
 * 数据访问接口实现
 */
public class KmMeetingTemplateDaoImp extends BaseCreateInfoDaoImp
        implements IKmMeetingTemplateDao {

}
