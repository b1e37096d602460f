/*
 * Supplies the image-plugin choices for a form field from the "imageBean" extensions, with no
 * default value.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.Map;

public class PersonImagePluginDataSource implements ICustomizeDataSource {

	@Override
	public Map<String, String> getOptions() {
		return PersonZoneHelp.getOptions(PersonZoneHelp.IMG_POINT_ITEM);
	}

	@Override
	public String getDefaultValue() {
		return null;
	}

}
