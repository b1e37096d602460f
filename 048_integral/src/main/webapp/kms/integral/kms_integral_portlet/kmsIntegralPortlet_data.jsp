<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%-- The points ranking portlet (getScorePortlet): one tab per rank type, the selected tab and the settings the ranking is asked with. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	JSONArray tabs = (JSONArray) request.getAttribute("showArray");
%>
<div class="scorePortlet" data-selected="<%=h(request.getAttribute("selectedIndex"))%>" data-multi="<%=h(request.getAttribute("isMulti"))%>">
	<ul>
	<% for (int i = 0; tabs != null && i < tabs.size(); i++) { JSONObject tab = tabs.getJSONObject(i); %>
		<li data-type="<%=h(tab.get("type"))%>"><%=h(tab.get("title"))%></li>
	<% } %>
	</ul>
	<% for (String name : new String[] { "personId", "deptId", "rowsize", "orderby", "showProp", "showStar", "starType", "fdTotalScore", "fdTotalRiches" }) { %>
	<span id="<%=name%>"><%=h(request.getAttribute(name))%></span>
	<% } %>
</div>
