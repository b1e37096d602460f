/*
 * Dispatches by the define's display type: one method finds the matching mobile tag builder and
 * the other the matching filter builder, both in the MobileBuilderContext singleton, and hands the
 * whole call to it.
 */
package com.selnotix.kmss.sys.property.mobile.builder.filter;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.IFilterBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.MobileBuilderContext;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;

public class MobileFilterBuilder implements IFilterBuilder {

	public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {
		ITagBuilder tagBuilder = MobileBuilderContext.getInstance().getTagBuilder(
				sysPropertyReference.getFdDefine().getFdDisplayType());
		// An unregistered display type yields an empty buffer rather than null, so callers can
		// append the result without a check.
		if (tagBuilder == null) {
			return new StringBuilder();
		}
		return tagBuilder.build(sysPropertyReference);
	}

	@Override
	public StringBuilder build(SysPropertyFilterSetting sysPropertyFilterSetting,
			SysPropertyFilter sysPropertyFilter, SysDictModel sysDictModel) throws Exception {
		IFilterBuilder filterBuilder = MobileBuilderContext.getInstance().getFilterBuilder(
				sysPropertyFilterSetting.getFdDefine().getFdDisplayType());
		// With no filter builder registered for the type the filter produces empty markup and is
		// simply left out.
		if (filterBuilder == null) {
			return new StringBuilder();
		}
		return filterBuilder.build(sysPropertyFilterSetting, sysPropertyFilter, sysDictModel);
	}
}
