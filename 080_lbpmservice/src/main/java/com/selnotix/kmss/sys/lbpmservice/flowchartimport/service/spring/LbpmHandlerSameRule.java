/*
 * Encodes the pair of boolean attributes ignoreOnHandlerSame and onAdjoinHandlerSame on a
 * flowchart node as one three-way import code. check accepts "0", "1" or "2". setValue expands a
 * code into both attributes and getValue collapses them back, so the two methods must keep the
 * same mapping.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class LbpmHandlerSameRule extends AbstractFlowchartImportRule {
	private final String name = "身份重复跳过配置";

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		// The "1" option carries the extra true flag and is also what the final else branch of
		// setValue produces.
		list.add(new LbpmFlowchartImportAttribute("仅相邻处理人身份重复跳过", "1", true));
		list.add(new LbpmFlowchartImportAttribute("处理人身份重复跳过", "2"));
		list.add(new LbpmFlowchartImportAttribute("处理人身份重复不跳过", "0"));
		return list;
	}

	@Override
	public void setValue(Node node, String value) {
		// The code table, giving ignoreOnHandlerSame first, is: "0" gives false/false, "2" gives
		// true/false, and "1" or any other input gives true/true.
		if ("0".equals(value)) {
			XMLUtils.setAttrValue(node, "ignoreOnHandlerSame", "false");
			XMLUtils.setAttrValue(node, "onAdjoinHandlerSame", "false");
		} else if ("2".equals(value)) {
			XMLUtils.setAttrValue(node, "ignoreOnHandlerSame", "true");
			XMLUtils.setAttrValue(node, "onAdjoinHandlerSame", "false");
		} else {
			XMLUtils.setAttrValue(node, "ignoreOnHandlerSame", "true");
			XMLUtils.setAttrValue(node, "onAdjoinHandlerSame", "true");
		}
	}

	@Override
	public boolean check(String value) {
		if ("0".equals(value) || "1".equals(value) || "2".equals(value)) {
			return true;
		}
		return false;
	}

	@Override
	public String getValue(Node node) {
		String ignoreOnHandlerSame = XMLUtils
				.getAttrValue(node, "ignoreOnHandlerSame");
		String onAdjoinHandlerSame = XMLUtils.getAttrValue(node,
				"onAdjoinHandlerSame");
		// The fourth combination, ignoreOnHandlerSame false with onAdjoinHandlerSame true, falls
		// through to an empty string. So does any attribute that is neither "true" nor "false".
		if ("false".equals(ignoreOnHandlerSame) && "false".equals(onAdjoinHandlerSame)) {
			return "0";
		} else if ("true".equals(ignoreOnHandlerSame) && "false".equals(onAdjoinHandlerSame)) {
			return "2";
		} else if ("true".equals(ignoreOnHandlerSame) && "true".equals(onAdjoinHandlerSame)) {
			return "1";
		}
		return "";
	}

}
