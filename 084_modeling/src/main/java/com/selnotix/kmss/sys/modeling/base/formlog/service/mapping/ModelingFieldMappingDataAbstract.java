/*
 * Base for models extending BaseCreateInfoModel that supply their own field mappings; the mapping
 * service finds createFieldMapping by name and calls it.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.service.mapping;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;

import java.util.List;

public abstract class ModelingFieldMappingDataAbstract extends BaseCreateInfoModel {
    
    
    public abstract List<ModelingFieldMapping>  createFieldMapping();
}
