package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.sys.attachment.service.ISysAtt3rdDownloadQueueService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

/**
 * Download tasks of third-party stores (SysAtt3rdDownloadQueue) through the extend data service.
 */
public class SysAtt3rdDownloadQueueServiceImp extends ExtendDataServiceImp implements ISysAtt3rdDownloadQueueService {
}
