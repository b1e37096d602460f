<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.ResourceUtil,com.selnotix.kmss.util.StringUtil"%>
<%@ page import="java.util.List,java.util.Map"%>
<%-- The rule sets that the rule settings of the template modelId quote (refContents): the kind of
     quote, the rule set, the fact and the template fields given to the set's parameters. --%>
<%!
	static String msg(String key) {
		return ResourceUtil.getString(key, "sys-rule");
	}
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	List<Map<String, Object>> refs = (List<Map<String, Object>>) request.getAttribute("refContents");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%=msg("sysRuleTemplate.referenceInfo")%></title>
</head>
<body>
	<h1><%=msg("sysRuleTemplate.referenceInfo")%></h1>
	<% if (refs == null || refs.isEmpty()) { %>
	<p id="empty"><%=msg("list.empty")%></p>
	<% } else { %>
	<table id="list" border="1">
		<tr>
			<th><%=msg("sysRuleQuoteInfo.fdType")%></th>
			<th><%=msg("table.sysRuleSetDoc")%></th>
			<th><%=msg("sysRuleQuoteInfo.fact")%></th>
			<th><%=msg("sysRuleQuoteInfo.maps")%></th>
		</tr>
		<% for (Map<String, Object> ref : refs) { %>
		<tr>
			<td><%=h(ref.get("type"))%></td>
			<td class="sysRuleSetDocName"><%=h(ref.get("sysRuleSetDocName"))%></td>
			<td><%=h(ref.get("factId"))%> <%=h(ref.get("desc"))%></td>
			<td><% for (Object m : (List) ref.get("maps")) { Map map = (Map) m; %>
				<%=h(map.get("paramName"))%> = <%=h(map.get("fieldName"))%> (<%=h(map.get("fieldId"))%>)<br>
			<% } %></td>
		</tr>
		<% } %>
	</table>
	<% } %>
</body>
</html>
