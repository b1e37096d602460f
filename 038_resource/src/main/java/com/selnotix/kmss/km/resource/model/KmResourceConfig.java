/*
 * Stores the resource module's switches as string values under the keys unDraw, draw, unApprove
 * and unShow, reading and writing each one through the inherited getValue and setValue.
 */
package com.selnotix.kmss.km.resource.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

public class KmResourceConfig extends BaseAppConfig {

	public String getUnDraw() {
		return getValue("unDraw");
	}

	public void setUnDraw(String unDraw) {
		this.setValue("unDraw", unDraw);
	}
	
	public String getDraw() {
		return getValue("draw");
	}

	public void setDraw(String draw) {
		this.setValue("draw", draw);
	}
	
	/**
	 * Fills only unDraw, draw and unApprove when StringUtil.isNull reports them unset; unShow gets
	 * no default, so getUnShow returns only what was stored.
	 */
	public KmResourceConfig() throws Exception {
		// 未设置的开关默认为 true
		if(StringUtil.isNull(super.getValue("unDraw"))){
			super.setValue("unDraw", "true");
		}
		
		if(StringUtil.isNull(super.getValue("draw"))){
			super.setValue("draw", "true");
		}
		
		if(StringUtil.isNull(super.getValue("unApprove"))){
			super.setValue("unApprove", "true");
		}

	}

	public String getUnApprove() {
		return getValue("unApprove");
	}

	public void setUnApprove(String unApprove) {
		this.setValue("unApprove", unApprove);
	}
	
	public String getUnShow() {
		return getValue("unShow");
	}

	public void setUnShow(String unShow) {
		this.setValue("unShow", unShow);
	}
	
	@Override
	public String getJSPUrl() {
		// Path of the page that edits these settings.
		return "/km/resource/km_resource_config/kmResourceConfig.jsp";
	}
	
}
