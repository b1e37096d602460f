/*
 * Renders a choice filter as a div whose Dojo props name the filter and whose children are one li
 * item per option from the setting's filter bean. Subclasses change the widget type through
 * getType and the item type through getOptionType, while the build order stays fixed.
 */
package com.selnotix.kmss.sys.property.mobile.builder.filter;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.FilterItem;
import com.selnotix.kmss.sys.property.filter.FilterOption;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.mobile.builder.IFilterBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import javax.servlet.jsp.JspException;

import net.sf.json.JSONObject;

public class MobileRadioFilterBuilder extends AbstractMobileFilterBuilder implements IFilterBuilder {

	protected String getType() {
		return "mui/property/filter/FilterRadio";
	}

	@Override
	public StringBuilder build(SysPropertyFilterSetting sysPropertyFilterSetting,
			SysPropertyFilter sysPropertyFilter, SysDictModel sysDictModel) throws Exception {
		StringBuilder results = new StringBuilder();
		results.append("<div");
		prepareDojoType(results, getType());
		// Unlike the address and date-time builders, the props here need no filter bean; the bean
		// is queried only when the option items are built.
		prepareDojoProperties(results, buildProps(sysPropertyFilterSetting, results));
		results.append(">");
		// Options are written after the opening tag is closed so the li items become children of
		// the div.
		buildSources(results, sysPropertyFilterSetting, sysDictModel);
		results.append("</div>");
		return results;
	}
	
	private JSONObject buildProps(SysPropertyFilterSetting sysPropertyFilterSetting,
			StringBuilder jsp) throws Exception{
		JSONObject props = new JSONObject();
		props.element("subject",sysPropertyFilterSetting.getFdName());
		props.element("name", "_prop_."+sysPropertyFilterSetting.getFdId());
		props.element("key", "!{key}");
		return props;
	}
	
	/**
	 * 构建option
	 */
	protected void buildSources(StringBuilder results, SysPropertyFilterSetting sysPropertyFilterSetting, SysDictModel sysDictModel) throws Exception {
		String filterBean = sysPropertyFilterSetting.getFdFilterBean();
		ISysPropertyFilter filter = (ISysPropertyFilter)SpringBeanUtil.getBean(filterBean);
		FilterItem filterItem = filter.doOptionFilter(sysDictModel,sysPropertyFilterSetting);
		List<FilterOption> options = filterItem.getOptions();
		// Each option becomes one li in list order; an empty list leaves the div with no children.
		for (FilterOption option : options) {
			buildSource(results, option);
		}
	}
	
	protected void buildSource(StringBuilder results, FilterOption option) throws JspException {
		results.append("<li");
		prepareDojoType(results, this.getOptionType());
		JSONObject jsonObject = new JSONObject();
		// Value and name go through prepareDojoProperties, so quotes and angle brackets in option
		// names are escaped.
		jsonObject.element("value", option.getValue());
		jsonObject.element("name", option.getName());
		prepareDojoProperties(results, jsonObject);
		results.append("></li>");
	}
	
	protected String getOptionType(){
		return "mui/property/filter/FilterItem";
	}
	
}
