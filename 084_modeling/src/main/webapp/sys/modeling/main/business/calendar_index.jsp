<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil"%>
<%-- A calendar view: its title and the records found (datas: start, title, id of each). --%>
<%!
	static String h(Object o) {
		return o == null ? "" : StringUtil.XMLEscape(o.toString());
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%=h(request.getAttribute("calendarTitle"))%></title></head>
<body>
	<h1 id="calendarTitle"><%=h(request.getAttribute("calendarTitle"))%></h1>
	<table id="list" border="1">
		<% Object datas = request.getAttribute("datas");
		if (datas != null) for (Object o : (java.util.List<?>) datas) {
			com.alibaba.fastjson.JSONObject d = (com.alibaba.fastjson.JSONObject) o; %>
		<tr id="<%=h(d.get("id"))%>"><td><%=h(d.get("start"))%></td><td><%=h(d.get("title"))%></td></tr>
		<% } %>
	</table>
</body>
</html>
