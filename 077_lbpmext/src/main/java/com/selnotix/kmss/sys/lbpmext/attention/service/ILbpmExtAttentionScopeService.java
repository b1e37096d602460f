/*
 * Service contract for attention scope records, adding no operations to the extend-data service it
 * extends.
 */
package com.selnotix.kmss.sys.lbpmext.attention.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ILbpmExtAttentionScopeService extends IExtendDataService {

}
