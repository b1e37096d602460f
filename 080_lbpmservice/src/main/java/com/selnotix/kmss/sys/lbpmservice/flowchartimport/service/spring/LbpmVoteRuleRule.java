/*
 * Converts the vote-rule setting between an import value and attributes of a flowchart XML node.
 * Values are either a lone code, 0 or 4, or code;param for codes 1, 2 and 3, whose param is a pass
 * rate, a pass count or a veto rate. setValue splits a value into voteRule plus one parameter
 * attribute, and getValue joins them back, so "1;80" writes voteRule=1 and votePassRate=80 and
 * reads back as "1;80".
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * 流程绘制 > 投票规则
 */
public class LbpmVoteRuleRule extends AbstractFlowchartImportRule {

	private final String name = "投票规则";
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		list.add(new LbpmFlowchartImportAttribute("达到通过率","1;80"));
		list.add(new LbpmFlowchartImportAttribute("达到通过数","2;80"));
		list.add(new LbpmFlowchartImportAttribute("达到否决率","3;20"));
		list.add(new LbpmFlowchartImportAttribute("一票否决","4"));
		list.add(new LbpmFlowchartImportAttribute("所有人都投票","0",true));
		return list;
	}

	@Override
	public void setValue(Node node, String value) {
		if (value.contains(";")) {
			// The -1 limit keeps a trailing empty part, so "1;" writes an empty votePassRate
			// instead of failing on operations[1].
			String[] operations = value.split(";", -1);
			XMLUtils.setAttrValue(node, "voteRule", operations[0]);
			if ("1".equals(operations[0])) {
				XMLUtils.setAttrValue(node, "votePassRate", operations[1]);
			} else if ("2".equals(operations[0])) {
				XMLUtils.setAttrValue(node, "votePassNum", operations[1]);
			} else {
				// Any code other than 1 or 2 lands here; for example, "3;20" writes
				// voteVetoRate=20.
				XMLUtils.setAttrValue(node, "voteVetoRate", operations[1]);
			}
		} else {
			XMLUtils.setAttrValue(node, "voteRule", value);
		}

	}

	@Override
	public boolean check(String value) {
		// Coded values are checked by prefix only, so "2;abc" passes, while "0;5" fails because 0
		// must stand alone.
		if ("0".equals(value) || "4".equals(value) || value.startsWith("1;")
				|| value.startsWith("2;") || value.startsWith("3;")) {
			return true;
		}
		return false;
	}

	@Override
	public String getValue(Node node) {
		String voteRule = XMLUtils.getAttrValue(node, "voteRule");
		if ("0".equals(voteRule) || "4".equals(voteRule)) {	
			return voteRule;
		} else if ("1".equals(voteRule)) {
			String votePassRate = XMLUtils.getAttrValue(node, "votePassRate");
			if (StringUtil.isNotNull(votePassRate)) {
				return voteRule + ";" + votePassRate;
			}
		} else if ("2".equals(voteRule)) {
			String votePassNum = XMLUtils.getAttrValue(node, "votePassNum");
			if (StringUtil.isNotNull(votePassNum)) {
				return voteRule + ";" + votePassNum;
			}
		} else if ("3".equals(voteRule)) {
			String voteVetoRate = XMLUtils.getAttrValue(node, "voteVetoRate");
			if (StringUtil.isNotNull(voteVetoRate)) {
				return voteRule + ";" + voteVetoRate;
			}
		}
		// Also returned when rule 1, 2 or 3 lacks its parameter attribute, so a bare "1" never
		// comes back.
		return "";
	}
}
