/*
 * Marker interface that adds no methods to the extended data service contract it inherits.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysAtt3rdDownloadQueueService extends IExtendDataService {
	
}
