/*
 * Contract for a relation mapping: give the parameter template for a relation id, and run the
 * relation with a filled template to get a result template.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relation;

/**
 * 表单关联映射的交互接口
 * 
 */
public interface SysFormRelation {

	RelationParamsTemplate execute(String relationId, RelationParamsTemplate paramsTemplate);

	RelationParamsTemplate getParamsTemplate(String relationId);

}
