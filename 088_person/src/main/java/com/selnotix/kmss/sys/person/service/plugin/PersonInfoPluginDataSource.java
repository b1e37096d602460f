/*
 * Supplies the person-info plugin choices for a form field from the "infoBean" extensions, with no
 * default value.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.Map;

public class PersonInfoPluginDataSource implements ICustomizeDataSource {

	@Override
	public Map<String, String> getOptions() {
		return PersonZoneHelp.getOptions(PersonZoneHelp.POINT_ITEM);
	}

	@Override
	public String getDefaultValue() {
		return null;
	}

}
