/*
 * Widget tag for top navigation whose type, when unset, defaults to the navTop NavTop script
 * module and kept for later calls. It also passes its selectedItem attribute into the widget's
 * JSON configuration.
 */
package com.selnotix.kmss.sys.profile.taglib;

import com.selnotix.kmss.sys.ui.taglib.widget.WidgetTag;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

public class SysProfileNavTopTag extends WidgetTag {

	private static final long serialVersionUID = 1L;
	
	protected String selectedItem;
	
	public String getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
	}

	public String getType() {
		if (StringUtil.isNull(type)) {
			type = "sys/profile/resource/js/widget/navTop!NavTop";
		}
		return type;
	}

	/**
	 * selectedItem is put into the config before the superclass's own post-processing runs.
	 */
	@Override
	protected void postBuildConfigJson(JSONObject config) {
		putConfigValue(config, "selectedItem", getSelectedItem());
		super.postBuildConfigJson(config);
	}

}
