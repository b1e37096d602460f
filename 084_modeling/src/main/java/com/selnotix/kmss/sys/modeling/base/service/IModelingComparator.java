/*
 * Declares two steps over form database columns against a property map keyed by string: validate
 * records its findings in the given JSONObject, and updateColumns applies the map to typed columns
 * of one table.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface IModelingComparator {

	void validate(List columns, Map<String, SysDictCommonProperty> propertyMap,
			JSONObject json);

	void updateColumns(List<SysFormDbColumn> list, Map<String, SysDictCommonProperty> propertyMap,
			SysFormDbTable sysFormDbTable);

}
