/*
 * Converts an imported day/hour/minute value into the node attributes tranNotifyDraft,
 * hourOfTranNotifyDraft and minuteOfTranNotifyDraft, and rebuilds the text from them for export.
 * setValue splits the input with the inherited getDateMap, check validates it through
 * checkByDateSting, and getValue joins the parts with formatDateString. Unlike the limit and pass
 * rules, this rule writes and checks no flag attribute, so the three attributes are read whenever
 * they are present.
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

public class LbpmNotifyDrafterRule extends AbstractFlowchartImportRule {

	/**
	 * Rule name returned by getName and used as the label of the sole import attribute.
	 */
	private final String name = "\u901a\u77e5\u8d77\u8349\u4eba";
	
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
		// The map's d, h and m entries fill the day, hour and minute attributes in that order.
		Map<String, String> map = getDateMap(value);
		XMLUtils.setAttrValue(node, "tranNotifyDraft", map.get("d"));
		XMLUtils.setAttrValue(node, "hourOfTranNotifyDraft", map.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfTranNotifyDraft", map.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String d = XMLUtils.getAttrValue(node, "tranNotifyDraft");
		String h = XMLUtils.getAttrValue(node, "hourOfTranNotifyDraft");
		String m = XMLUtils.getAttrValue(node, "minuteOfTranNotifyDraft");
		// Only a complete triple is exported. If any of the three attributes is missing or empty,
		// the result is an empty string.
		if(StringUtil.isNotNull(d) && StringUtil.isNotNull(h) && StringUtil.isNotNull(m)) {
			return formatDateString(d,h,m);
		}
		return "";
	}

}
