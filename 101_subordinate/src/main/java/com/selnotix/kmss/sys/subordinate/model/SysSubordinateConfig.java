/*
 * App configuration holding two string switches. The constructor reads each stored value and
 * writes back a default when it is empty: "false" for isSubordinateEnable and "true" for
 * isAllLeaderSupport. The two readers are not symmetric: the subordinate switch is on only for the
 * exact string "true", while the all-leader switch is off only for the exact string "false".
 */
package com.selnotix.kmss.sys.subordinate.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

public class SysSubordinateConfig extends BaseAppConfig {

	public SysSubordinateConfig() throws Exception {
		super();
		String isSubordinateEnable = super.getValue("isSubordinateEnable");
		if(StringUtil.isNull(isSubordinateEnable)){
			isSubordinateEnable = "false";
		}
		super.setValue("isSubordinateEnable", isSubordinateEnable);
		String isAllLeaderSupport = super.getValue("isAllLeaderSupport");
		if(StringUtil.isNull(isAllLeaderSupport)){
			isAllLeaderSupport = "true";
		}
		super.setValue("isAllLeaderSupport", isAllLeaderSupport);
	}

	@Override
	public String getJSPUrl() {
		return null;
	}
	
	public boolean isSubordinateEnable(){
		String isSubordinateEnable = this.getDataMap().get("isSubordinateEnable");
		// Any value other than exactly "true" (for example "TRUE") reads as disabled.
		if(StringUtil.isNotNull(isSubordinateEnable) && "true".equals(isSubordinateEnable)){
			return true;
		}
		return false;
	}
	
	public boolean isAllLeaderSupport(){
		String isAllLeaderSupport = this.getDataMap().get("isAllLeaderSupport");
		// Any value other than exactly "false" reads as enabled, including "no".
		if(StringUtil.isNotNull(isAllLeaderSupport) && "false".equals(isAllLeaderSupport)){
			return false;
		}
		return true;
	}
	
	/**
	 * The string is stored unchecked. The readers above decide how it is interpreted.
	 */
	public void setSubordinateEnable(String isSubordinateEnable){
		this.setValue("isSubordinateEnable", isSubordinateEnable);
	}
	
	public void setAllLeaderSupport(String isAllLeaderSupport){
		this.setValue("isAllLeaderSupport", isAllLeaderSupport);
	}
}
