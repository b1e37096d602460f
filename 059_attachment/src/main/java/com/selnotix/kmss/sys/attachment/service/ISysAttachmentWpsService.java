/*
 * Marker interface that inherits the extended data service contract and adds nothing.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysAttachmentWpsService extends IExtendDataService {


}
