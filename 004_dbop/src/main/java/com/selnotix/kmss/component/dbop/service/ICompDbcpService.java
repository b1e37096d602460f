/*
 * Declares the data source configuration service: connection tests from a form or from a stored
 * CompDbcp, lookup by name, and reading a record's stored password by id.
 */
package com.selnotix.kmss.component.dbop.service;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.component.dbop.model.CompDbcp;

public interface ICompDbcpService extends IBaseService {
	public void testConnection(IExtendForm form) throws Exception;

	public BaseModel getCompDbcpByName(String fdName) throws Exception;

	public String getOriginalPassword(String fdId) throws Exception;

	public void testConnection(CompDbcp compDbcp) throws Exception;
}
