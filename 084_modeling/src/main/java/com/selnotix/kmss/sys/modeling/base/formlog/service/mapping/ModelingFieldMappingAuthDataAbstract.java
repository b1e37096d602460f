/*
 * Base for models extending BaseAuthModel that supply their own field mappings; the mapping
 * service finds createFieldMapping by name and calls it.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.service.mapping;

import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

import java.util.List;

public abstract class ModelingFieldMappingAuthDataAbstract extends BaseAuthModel {
    public abstract List<ModelingFieldMapping> createFieldMapping();
}
