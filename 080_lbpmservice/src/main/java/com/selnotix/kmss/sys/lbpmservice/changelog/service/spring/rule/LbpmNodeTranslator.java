/*
 * Gives a short description of a node change. It returns the resource text for "add" when
 * changeType is "0", for "delete" when it is "1", and otherwise the node's own name.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.util.ResourceUtil;

import net.sf.json.JSONObject;

public class LbpmNodeTranslator implements INodeTranslator,ILbpmTemplateChangeLogConstant{

	/**
	 * Resource keys are built as this prefix followed by MESSAGE_ADD or MESSAGE_DELETE.
	 */
	public static final String MESSAGE_PREFIX = "sys-lbpmservice-changelog:lbpmTemplateChangeLog.";
	public static final String MESSAGE_ADD = "add";
	public static final String MESSAGE_DELETE = "delete";
	@Override
	public String translate(JSONObject changeLog, JSONObject config) {
		String changeType = changeLog.getString("changeType");
		String name = changeLog.getString("name");
		// For any other changeType the node name is kept. config is never read.
		String desc = name;
		if("0".equals(changeType)) {
			String messageKey = MESSAGE_PREFIX + MESSAGE_ADD;
			desc = ResourceUtil.getString(messageKey);
		}
		if("1".equals(changeType)) {
			String messageKey = MESSAGE_PREFIX + MESSAGE_DELETE;
			desc = ResourceUtil.getString(messageKey);
		}
		return desc;
	}

}
