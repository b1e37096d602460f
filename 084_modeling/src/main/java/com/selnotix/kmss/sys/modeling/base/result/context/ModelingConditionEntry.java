/*
 * Extends the generic search condition by classifying its dictionary property into a short type
 * label that callers use to decide how the condition is handled. getType computes the label once
 * and caches it.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.util.StringUtil;

public class ModelingConditionEntry extends SearchConditionEntry {

	private static final long serialVersionUID = -5956206313285740850L;

	public ModelingConditionEntry(SysDictCommonProperty property) {
		super(property);
	}

	private String type;

	public String getType() {
		// The label is cached after the first call, so later changes to the property are not
		// reflected.
		if (type == null) {
			type = getTypeString();
		}
		return type;
	}

	public String getTypeString() {
		SysDictCommonProperty property = getProperty();
		// An enum type takes precedence over the declared type. For example, a "Long" property
		// with no enum gives "number", and any declared type not listed below gives "foreign".
		if (!StringUtil.isNull(property.getEnumType())) {
			return "enum";
		}
		String type = property.getType();
		if ("String".equals(type)
				|| "RTF".equals(type)) {
			return "string";
		}
		if ("Integer".equals(type)
				|| "Long".equals(type)
				|| "Double".equals(type)
				|| "BigDecimal".equals(type)) {
			return "number";
		}
		if ("Date".equals(type)) {
			return "Date";
		}
		if ("Time".equals(type)) {
			return "Time";
		}
		if ("DateTime".equals(type)) {
			return "DateTime";
		}

		if ("com.selnotix.kmss.sys.organization.model.SysOrgElement".equals(
				type)) {
			return "dept";
		}
		if ("com.selnotix.kmss.sys.organization.model.SysOrgPerson".equals(
				type)) {
			return "person";
		}
		if ("com.selnotix.kmss.sys.organization.model.SysOrgPost".equals(
				type)) {
			return "post";
		}
		return "foreign";
	}

}
