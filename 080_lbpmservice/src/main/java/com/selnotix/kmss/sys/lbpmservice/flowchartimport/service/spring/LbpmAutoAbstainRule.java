/*
 * Maps the auto-abstain column of the import sheet onto a node's vote timeout attributes and marks
 * the vote type as 3. The agree and disagree rules write the same attributes with types 1 and 2.
 * Whichever of the three sets a node last therefore decides its vote action.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 流程Excel导入规则
 *
 */
public class LbpmAutoAbstainRule extends AbstractFlowchartImportRule {

	private final String name = "自动弃权";
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		list.add(new LbpmFlowchartImportAttribute(name, "0d;0h;0m"));
		return list;
	}
	
	@Override
	public void setValue(Node node, String value) {
		// Expects a value that passed check. Otherwise the date map is empty and all three times
		// are set from null lookups.
		XMLUtils.setAttrValue(node, "dayOfVoteType", "3");
		Map<String, String> dateMap = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfVote", dateMap.get("d"));
		XMLUtils.setAttrValue(node, "hourOfVote", dateMap.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfVote", dateMap.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String dayOfVoteType = XMLUtils.getAttrValue(node, "dayOfVoteType");
		// Only type 3 with all three parts present is exported; for example 1, 2, 0 gives
		// "1d;2h;0m". Anything else gives an empty cell.
		if ("3".equals(dayOfVoteType)) {
			String dayOfVote = XMLUtils.getAttrValue(node, "dayOfVote");
			String hourOfVote = XMLUtils.getAttrValue(node, "hourOfVote");
			String minuteOfVote = XMLUtils.getAttrValue(node, "minuteOfVote");
			if (StringUtil.isNotNull(dayOfVote) && StringUtil.isNotNull(hourOfVote) && StringUtil.isNotNull(minuteOfVote)) {
				return formatDateString(dayOfVote, hourOfVote, minuteOfVote);
			}
		} 
		return "";
	}

}
