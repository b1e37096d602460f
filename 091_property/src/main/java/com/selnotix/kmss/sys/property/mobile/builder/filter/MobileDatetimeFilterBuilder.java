/*
 * Renders the date-time filter as an empty div carrying a Dojo type and props; the props name the
 * filter from its setting and take a lowercased type from the item that the setting's filter bean
 * returns.
 */
package com.selnotix.kmss.sys.property.mobile.builder.filter;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.FilterItem;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.mobile.builder.IFilterBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONObject;

public class MobileDatetimeFilterBuilder extends AbstractMobileFilterBuilder implements IFilterBuilder {
	
	protected String getType() {
		return "mui/property/filter/FilterDatetime";
	}

	@Override
	public StringBuilder build(SysPropertyFilterSetting sysPropertyFilterSetting,
			SysPropertyFilter sysPropertyFilter, SysDictModel sysDictModel) throws Exception {
		StringBuilder results = new StringBuilder();
		results.append("<div");
		prepareDojoType(results, getType());
		prepareDojoProperties(results, buildProps(sysPropertyFilterSetting, results, sysDictModel));
		results.append(">");
		results.append("</div>");
		return results;
	}
	
	
	private JSONObject buildProps(SysPropertyFilterSetting sysPropertyFilterSetting,
			StringBuilder jsp, SysDictModel sysDictModel) throws Exception{
		String filterBean = sysPropertyFilterSetting.getFdFilterBean();
		// Resolves the filter bean named in the setting and queries it with the dictionary model;
		// only the returned type feeds the props.
		ISysPropertyFilter filter = (ISysPropertyFilter)SpringBeanUtil.getBean(filterBean);
		FilterItem filterItem = filter.doOptionFilter(sysDictModel,sysPropertyFilterSetting);
		JSONObject props = new JSONObject();
		props.element("subject",sysPropertyFilterSetting.getFdName());
		props.element("name", "_prop_."+sysPropertyFilterSetting.getFdId());
		// Unlike the address builder, the item's type is lowercased, e.g. DateTime becomes
		// datetime; a null type throws NullPointerException here, before any props are returned.
		props.element("type", filterItem.getType().toLowerCase());
		props.element("key", "!{key}");
		return props;
	}
}
