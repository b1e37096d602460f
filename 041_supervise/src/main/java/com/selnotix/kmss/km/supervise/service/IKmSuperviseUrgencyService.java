/*
 * Declares the urgency service with nothing beyond IExtendDataService.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IKmSuperviseUrgencyService extends IExtendDataService {

}
