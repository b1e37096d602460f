<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%>
<%@ page import="com.selnotix.kmss.util.StringUtil,net.sf.json.JSONArray,net.sf.json.JSONObject"%>
<%-- The readers of a producer (readerss): what each read, its link and module, and the reader. --%>
<%
	JSONArray readerss = (JSONArray) request.getAttribute("readerss");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>readers</title></head>
<body>
	<table id="list" border="1">
		<% if (readerss != null) for (Object o : readerss) { JSONObject r = (JSONObject) o; %>
		<tr>
			<td><a href="<%=StringUtil.XMLEscape(r.optString("url"))%>"><%=StringUtil.XMLEscape(r.optString("subject"))%></a></td>
			<td><%=StringUtil.XMLEscape(r.optString("module"))%></td>
			<td><%=StringUtil.XMLEscape(r.optString("readerId"))%></td>
		</tr>
		<% } %>
	</table>
</body>
</html>
