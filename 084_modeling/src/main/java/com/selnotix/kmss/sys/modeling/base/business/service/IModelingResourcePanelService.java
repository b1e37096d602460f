/*
 * Resource-panel service contract whose only added method copies documents by id.
 */
package com.selnotix.kmss.sys.modeling.base.business.service;

public interface IModelingResourcePanelService extends
		IModelingBusinessService {

	public void copyDoc(String[] ids) throws Exception;

}
