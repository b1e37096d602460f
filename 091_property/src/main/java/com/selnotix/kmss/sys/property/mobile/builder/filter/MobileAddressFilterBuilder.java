/*
 * Renders the address filter as an empty div carrying a Dojo type and props; the props take their
 * subject and name from the filter setting and their type from the item that the setting's filter
 * bean returns.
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

public class MobileAddressFilterBuilder extends AbstractMobileFilterBuilder implements IFilterBuilder {
	
	protected String getType() {
		return "mui/property/filter/FilterAddress";
	}

	@Override
	public StringBuilder build(SysPropertyFilterSetting sysPropertyFilterSetting, 
			SysPropertyFilter sysPropertyFilter, SysDictModel sysDictModel) throws Exception {
		StringBuilder results = new StringBuilder();
		results.append("<div");
		prepareDojoType(results, getType());
		// Props are appended inside the still-open tag, after the type attribute, so the div
		// carries both before it is closed.
		prepareDojoProperties(results, buildProps(sysPropertyFilterSetting, results, sysDictModel));
		results.append(">");
		results.append("</div>");
		return results;
	}
	
	private JSONObject buildProps(SysPropertyFilterSetting sysPropertyFilterSetting,
			StringBuilder jsp, SysDictModel sysDictModel) throws Exception{
		String filterBean = sysPropertyFilterSetting.getFdFilterBean();
		// Resolves the bean named by the setting from the Spring context and asks it for the
		// filter item; only the item's type is used here.
		ISysPropertyFilter filter = (ISysPropertyFilter)SpringBeanUtil.getBean(filterBean);
		FilterItem filterItem = filter.doOptionFilter(sysDictModel,sysPropertyFilterSetting);
		JSONObject props = new JSONObject();
		props.element("subject",sysPropertyFilterSetting.getFdName());
		// Field name is the setting id behind the _prop_. prefix, e.g. id abc gives _prop_.abc.
		props.element("name", "_prop_."+sysPropertyFilterSetting.getFdId());
		props.element("type", filterItem.getType());
		props.element("key", "!{key}");
		return props;
	}
}
