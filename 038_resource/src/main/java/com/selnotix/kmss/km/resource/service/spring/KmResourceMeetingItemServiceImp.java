/*
 * Binds the meeting item service interface to BaseServiceImp; KmResourceInfoServiceImp calls
 * findList on it.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.resource.service.IKmResourceMeetingItemService;

public class KmResourceMeetingItemServiceImp extends BaseServiceImp implements
		IKmResourceMeetingItemService {

}
