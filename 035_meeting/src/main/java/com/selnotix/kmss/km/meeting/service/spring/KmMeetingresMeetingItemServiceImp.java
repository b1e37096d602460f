/*
 * Meeting-resource item service that adds no behaviour beyond the inherited base service.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMeetingItemService;

public class KmMeetingresMeetingItemServiceImp extends BaseServiceImp implements IKmMeetingresMeetingItemService{

}
