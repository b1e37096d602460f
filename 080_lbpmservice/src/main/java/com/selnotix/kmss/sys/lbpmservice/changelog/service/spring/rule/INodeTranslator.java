/*
 * Contract that turns a change entry and its attribute configuration into text.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import net.sf.json.JSONObject;

public interface INodeTranslator {
	
	public String translate(JSONObject changeLog,JSONObject attrConfig);

}
