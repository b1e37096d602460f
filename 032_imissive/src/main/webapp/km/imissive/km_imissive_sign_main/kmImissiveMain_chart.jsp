<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,java.util.Map"%>
<%-- The share of the approved documents of each kind (datas: name, value in percent). --%>
<%
	Iterable<?> datas = (Iterable<?>) request.getAttribute("datas");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>chart</title>
</head>
<body>
	<table id="datas" border="1">
		<% if (datas != null) for (Object o : datas) {
			Map<?, ?> data = (Map<?, ?>) o; %>
		<tr>
			<td><%=StringUtil.XMLEscape(String.valueOf(data.get("name")))%></td>
			<td><%=data.get("value")%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
