/*
 * Catelog service; declares nothing beyond IExtendDataService.
 */
package com.selnotix.kmss.sys.help.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysHelpCatelogService extends IExtendDataService {

}
