<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- The teams' points ranking portlet (getScorePortletTeam): the settings the ranking is asked with. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<div class="scorePortletTeam">
	<% for (String name : new String[] { "type", "rowsize", "orderby", "showProp", "fdTotalScore", "fdTotalRiches" }) { %>
	<span id="<%=name%>"><%=h(request.getAttribute(name))%></span>
	<% } %>
</div>
