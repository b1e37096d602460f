/*
 * Radio filter markup with only the Dojo widget type swapped for the checkbox widget.
 */
package com.selnotix.kmss.sys.property.mobile.builder.filter;

public class MobileCheckBoxFilterBuilder extends MobileRadioFilterBuilder {

	@Override
	protected String getType() {
		return "mui/property/filter/FilterCheckBox";
	}

}
