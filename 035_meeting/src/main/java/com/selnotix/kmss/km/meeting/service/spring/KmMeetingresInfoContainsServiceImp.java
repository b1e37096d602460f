package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoContainsService;

/**
 * 会议资源服务类包含
 */
public class KmMeetingresInfoContainsServiceImp extends BaseServiceImp
        implements IKmMeetingresInfoContainsService {

}
