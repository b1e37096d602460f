<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="com.selnotix.kmss.common.model.IBaseModel,com.sunbor.web.tag.Page,java.util.Map"%>
<%-- The business templates whose rules use the rule set sysRuleSetDocId (queryPage), with the page
     that edits each (urls) and whether each uses the set's current version (relationStates). --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rule");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Page queryPage = (Page) request.getAttribute("queryPage");
	Map urls = (Map) request.getAttribute("urls");
	Map states = (Map) request.getAttribute("relationStates");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysRuleTemplate.relationData")%></title>
</head>
<body>
	<h1><%=msg("sysRuleTemplate.relationData")%></h1>
	<% if (queryPage == null || queryPage.getList().isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysRuleTemplate.template")%></th>
			<th><%=msg("sysRuleTemplate.model")%></th>
			<th><%=msg("sysRuleTemplate.relationState")%></th>
		</tr>
		<% for (Object o : queryPage.getList()) {
			IBaseModel model = (IBaseModel) o;
			Object url = urls.get(model.getFdId()); %>
		<tr>
			<td><% if (url == null) { %><%=h(model.getFdId())%><% } else { %><a href="<%=request.getContextPath() + h(url)%>?method=edit&fdId=<%=h(model.getFdId())%>"><%=h(model.getFdId())%></a><% } %></td>
			<td><%=h(model.getClass().getName())%></td>
			<td><%=msg("sysRuleTemplate.relationState." + states.get(model.getFdId()))%></td>
		</tr>
		<% } %>
	</table>
	<p><%=queryPage.getPageno()%> / <%=queryPage.getTotal()%> (<%=queryPage.getTotalrows()%>)</p>
	<% } %>
</body>
</html>
