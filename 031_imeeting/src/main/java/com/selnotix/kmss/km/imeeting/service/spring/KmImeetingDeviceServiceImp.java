/*
 * Gives the device service contract the base service implementation, adding no members or
 * behaviour of its own.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingDeviceService;

public class KmImeetingDeviceServiceImp extends BaseServiceImp implements IKmImeetingDeviceService {
	
}
