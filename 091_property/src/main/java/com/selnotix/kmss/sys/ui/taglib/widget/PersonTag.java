/*
 * Builds an HTML anchor whose href does nothing and whose text is the map's fdName. With layer on,
 * it also adds an ajax-href to the zone info page and a mouseover hook.
 */
package com.selnotix.kmss.sys.ui.taglib.widget;

import java.util.Map;

/**
 * 人员链接: 人员名称（fdName, 已转义的HTML）, layer为true时鼠标移上显示人员的个人空间信息（fdId）
 */
public class PersonTag {

	public static StringBuffer render(String contextPath, Map<String, String> person,
			boolean layer) {
		StringBuffer sb = new StringBuffer("<a href=\"javascript:void(0)\"");
		if (layer) {
			// Only this branch reads fdId from the map; without layer, fdName is the only key
			// used.
			sb.append(" ajax-href=\"").append(contextPath)
					.append("/sys/zone/resource/zoneInfo.jsp?fdId=").append(person.get("fdId"))
					.append("\" onmouseover=\"if(window.lbpm && lbpm.person)lbpm.person(event,this);\"");
		}
		return sb.append(">").append(person.get("fdName")).append("</a>");
	}
}
