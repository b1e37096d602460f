/*
 * Maps the auto-commission time column. Import switches the node to timed handling with
 * dayOfPassRule 1 and dayOfPassType 2, and stores the commission day, hour and minute. Export
 * returns those times only when the node's pass settings mean a timed commission.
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
public class LbpmAutoCommunicateTimeRule extends AbstractFlowchartImportRule {

	private final String name = "事物自动转办时间";
	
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
		XMLUtils.setAttrValue(node, "dayOfPassRule", "1");
		XMLUtils.setAttrValue(node, "dayOfPassType", "2");
		// Only the commission times come from the value; the dayOfPass fields are not written
		// here.
		Map<String, String> dateMap = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfCommission", dateMap.get("d"));
		XMLUtils.setAttrValue(node, "hourOfCommission", dateMap.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfCommission", dateMap.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String dayOfPassRule = XMLUtils.getAttrValue(node, "dayOfPassRule");
		String dayOfPassType = XMLUtils.getAttrValue(node, "dayOfPassType");
		String dayOfPass = XMLUtils.getAttrValue(node, "dayOfPass");
		String hourOfPass = XMLUtils.getAttrValue(node, "hourOfPass");
		String minuteOfPass = XMLUtils.getAttrValue(node, "minuteOfPass");
		String dayOfCommission = XMLUtils.getAttrValue(node, "dayOfCommission");
		String hourOfCommission = XMLUtils.getAttrValue(node, "hourOfCommission");
		String minuteOfCommission = XMLUtils.getAttrValue(node, "minuteOfCommission");
		// 1.是否处理 2.处理类型为时间 3.时间是否都为0
		if ("1".equals(dayOfPassRule) && 
				("0".equals(dayOfPass) && "0".equals(hourOfPass) && "0".equals(minuteOfPass) && 
						(!"0".equals(dayOfCommission) || !"0".equals(hourOfCommission) || !"0".equals(minuteOfCommission)) 
						|| "2".equals(dayOfPassType))) {
			// Because && binds tighter than ||, the test above needs dayOfPassRule 1 plus either
			// type 2, or pass times all "0" with some commission time non-zero. For example, rule
			// 1, type 1, pass 0/0/0 and commission 1/0/0 yields "1d;0h;0m". Rule 0 yields an empty
			// cell, as does a blank commission part.
			if (StringUtil.isNotNull(dayOfCommission) && StringUtil.isNotNull(hourOfCommission) && StringUtil.isNotNull(minuteOfCommission)) {
				return formatDateString(dayOfCommission, hourOfCommission, minuteOfCommission);
			}
		} 
		return "";
	}
}
