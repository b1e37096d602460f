<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,com.selnotix.kmss.sys.config.dict.SysDictCommonProperty,java.util.Map"%>
<%-- The data-dictionary properties asked for (rtnMap: name to property), offered as search conditions. --%>
<%
	Map<?, ?> rtnMap = (Map<?, ?>) request.getAttribute("rtnMap");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>conditions</title>
</head>
<body>
	<table id="conditions" border="1">
		<% if (rtnMap != null) for (Map.Entry<?, ?> e : rtnMap.entrySet()) {
			SysDictCommonProperty property = (SysDictCommonProperty) e.getValue(); %>
		<tr>
			<td><%=StringUtil.XMLEscape(String.valueOf(e.getKey()))%></td>
			<td><%=StringUtil.XMLEscape(String.valueOf(property.getType()))%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
