/*
 * Service for field-level modification log entries; it inherits all behaviour from
 * ExtendDataServiceImp and adds nothing.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.service.spring;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldModifiedLogService;

public class ModelingFieldModifiedLogServiceImp extends ExtendDataServiceImp
		implements IModelingFieldModifiedLogService {

}
