/*
 * Device service that adds nothing beyond the base service contract.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmImeetingDeviceService extends IBaseService {

}
