/*
 * Declares three extended-field operations: building a JSONObject from a model, a service and a
 * person; listing field names; and loading a model by extended field id through the given service.
 */
package com.selnotix.kmss.kms.lservice.extend.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

import net.sf.json.JSONObject;

public interface IExtendedFieldService {

	public JSONObject findExtendedField(IBaseModel model,IBaseService service,SysOrgPerson person) throws Exception;

	public List findExtendedFieldName() throws Exception;

	public IBaseModel findCustomer(String extendedFieldId, IBaseService service)
			throws Exception;

}
