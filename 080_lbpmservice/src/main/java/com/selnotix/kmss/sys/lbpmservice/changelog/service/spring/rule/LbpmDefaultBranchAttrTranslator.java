/*
 * Rewrites a default-branch change so its old and new values, which hold line ids, become readable
 * text before the inherited formatting runs. Each value is matched against the lines of its own
 * process definition: the old value against the old definition and the new value against the new
 * one. A matched value becomes the end node's id and name joined by a dot, and an unmatched value
 * passes through unchanged.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 默认分支
 *
 */
public class LbpmDefaultBranchAttrTranslator extends AbstractLbpmAttrTranslator {

	@Override
	public String translate(
			LbpmChangeLogTranslateContext translateContext) {
		JSONObject changeLog = translateContext.getChangeLog();
		JSONObject attrConfig = translateContext.getAttrConfig();
		String oldVal = changeLog.getString("oldValue");
		String newVal = changeLog.getString("newValue");
		ProcessDefinitionInfo newDefinitionInfo = translateContext.getNewProcessDefinitionInfo();
		ProcessDefinitionInfo oldDefinitionInfo = translateContext.getOldProcessDefinitionInfo();
		// The old id is resolved against the old definition, because that line may no longer exist
		// in the new one.
		String oldText = getTextByValue(oldVal,oldDefinitionInfo);
		changeLog.put("oldValue",oldText);
		String newText = getTextByValue(newVal,newDefinitionInfo);
		changeLog.put("newValue",newText);
		// changeLog was changed in place above, so the inherited translate formats the resolved
		// text and not the raw ids.
		return translate(changeLog,attrConfig);
	}

	@Override
	public String translateValue(String messageKey, String value) {
		// Returns the value untouched, because the conversion to text already happened in
		// translate.
		return value;
	}
	
	private String getTextByValue(String value,ProcessDefinitionInfo processDefinitionInfo) {
		ProcessDefinition definition = processDefinitionInfo.getDefinition();
		List<LineTransition> lines = definition.getLines();
		for (LineTransition line : lines) {
			if(line.getId().equals(value)) {
				String endNodeId = line.getEndNodeId();
				NodeDefinitionInfo nodeInfo = processDefinitionInfo.getNodeInfo(endNodeId);
				// Example: a line ending at node "N5" whose definition is named "Approve" yields
				// "N5.Approve".
				return endNodeId+"."+nodeInfo.getDefinition().getName();
			}
		}
		// If no line has this id, the raw value is returned as it is.
		return value;
	}
	
}
