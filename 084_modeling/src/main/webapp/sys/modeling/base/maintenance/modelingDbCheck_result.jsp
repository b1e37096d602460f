<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.List,java.util.Map"%>
<%-- What the check found: per level, per module, each result. --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<%
	Map<?, ?> result = (Map<?, ?>) request.getAttribute("checkResultDetailMap");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>db check</title></head>
<body>
	<table id="result" border="1">
		<% if (result != null) for (Map.Entry<?, ?> level : result.entrySet()) {
			for (Map.Entry<?, ?> module : ((Map<?, ?>) level.getValue()).entrySet()) { %>
		<tr><td><%=h(level.getKey())%></td><td><%=h(module.getKey())%></td><td><%=((List<?>) module.getValue()).size()%></td></tr>
		<% } } %>
	</table>
</body>
</html>
