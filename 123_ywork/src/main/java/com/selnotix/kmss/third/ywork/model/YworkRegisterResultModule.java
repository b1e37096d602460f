/*
 * Holds the result of a registration call: the raw JSON response, a YworkToken and a list of
 * system template objects. All three start null and are filled only through the setters, so
 * readers must check each one.
 */
package com.selnotix.kmss.third.ywork.model;

import java.util.List;

import net.sf.json.JSONObject;

/**
*  访问成功后，返回一个协同办公密钥和token
*/
public class YworkRegisterResultModule {
	
	// 返回的json数据
	private JSONObject resultJson;
	
	// 访问成功后，返回一个协同办公密钥和token
	private YworkToken yworkToken;
	
	// 系统模板
	private List<YworkSystemTemplateModuleDto> systemTemplates;

	public List<YworkSystemTemplateModuleDto> getSystemTemplates() {
		return systemTemplates;
	}

	public void setSystemTemplates(List<YworkSystemTemplateModuleDto> systemTemplates) {
		this.systemTemplates = systemTemplates;
	}

	public JSONObject getResultJson() {
		return resultJson;
	}

	public void setResultJson(JSONObject resultJson) {
		this.resultJson = resultJson;
	}

	public YworkToken getYworkToken() {
		return yworkToken;
	}

	public void setYworkToken(YworkToken yworkToken) {
		this.yworkToken = yworkToken;
	}
}
